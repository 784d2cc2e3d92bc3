/*
 * Hosts one publish screen, chosen by the "publishType" extra, and gives it shared services. These
 * are a static handle to the live activity, callbacks that fragments register for back presses and
 * activity results, and a date picker for poll end dates. Fragments reach the activity through
 * getInstance, register their callbacks, and call showDateDialog with a TextView to fill. The
 * picked date is kept in static fields and checked by the date listener. updateDisplay then turns
 * it into a count of whole days and writes that count into the TextView. onDestroy clears the
 * static handle and both result callbacks.
 */
package cn.peltevan.gulu.gquan.module.publish;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import cn.peltevan.gulu.gquan.module.gquan.GquanTopticCommentFragment;
import cn.peltevan.gulu.gquan.module.gquan.GquanTopticReplayFragment;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.ToastUtils;
import cn.peltevan.gulu.gquan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import rx.functions.Func0;
import rx.functions.Func2;

public class PublishActivity extends AppCompatActivity {


	private static PublishActivity instance;

	public static PublishActivity getInstance() {
		return instance;
	}

	public void setCallActivityResult(Func2<Integer, Intent, Void> callActivityResult) {
		this.callActivityResult = callActivityResult;
	}

	private Func2<Integer, Intent, Void> callActivityResult;


	public void setCallActivitySelectAResult(Func2<Integer, Intent, Void> callActivitySelectAResult) {
		this.callActivitySelectAResult = callActivitySelectAResult;
	}

	private Func2<Integer, Intent, Void> callActivitySelectAResult;


	public void setCallActivityBack(Func0 callBack) {
		this.callActivityBack = callBack;
	}

	private Func0 callActivityBack;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(ResUtil.getLayout("fragment_publish_test"));
		// This is set before the saved-state return, so getInstance also works after the activity
		// is recreated.
		instance = this;
		// A recreated activity gets its fragment back from the saved state.
		if(savedInstanceState != null){
			return;
		}

		String publishType = getIntent().getStringExtra("publishType");
		// A missing or empty type falls back to the plain publish screen. An unrecognized type
		// adds no fragment at all.
		if(publishType == null || publishType.isEmpty() || publishType.equals("publish")){
			getSupportFragmentManager().beginTransaction().add(ResUtil.getId("contentPublish"), PublishFragment.newInstance()).commit();
		}else if(publishType.equals("comment")){
			// Missing id extras default to 0.
			long forumId = getIntent().getLongExtra("forumId", 0);
			long topicId = getIntent().getLongExtra("topicId", 0);
			getSupportFragmentManager().beginTransaction().add(ResUtil.getId("contentPublish"), GquanTopticCommentFragment.newInstance(forumId, topicId)).commit();
		}else if(publishType.equals("replay")){
			long forumId = getIntent().getLongExtra("forumId", 0);
			long topicId = getIntent().getLongExtra("topicId", 0);
			long commentId = getIntent().getLongExtra("commentId", 0);
			String commentAuthor = getIntent().getStringExtra("commentAuthor");
			getSupportFragmentManager().beginTransaction().add(ResUtil.getId("contentPublish"), GquanTopticReplayFragment.newInstance(forumId, topicId, commentId, commentAuthor)).commit();
		}else if(publishType.equals("poll")){
			getSupportFragmentManager().beginTransaction().add(ResUtil.getId("contentPublish"), PublishPollFragment.newInstance()).commit();
		}



	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first back press event, and only when a fragment has registered a callback,
			// goes to that callback and is consumed. Key repeats and other keys take the default
			// path.
			if (event.getRepeatCount() == 0 && callActivityBack != null) {
				callActivityBack.call();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public static final int DATE_DIALOG_ID = 1;
	/**
	 * These are static, so the last picked date survives across instances. pMonth is 0-based, as
	 * DatePicker reports it.
	 */
	public static int pYear = 0;
	public static int pMonth = 0;
	public static int pDay = 0;


	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
					Calendar c = Calendar.getInstance();
					// This chain accepts only dates after today in the current year. Example: with
					// today as 10 March, any date in another year is rejected, 10 March is
					// rejected, 11 March is accepted, and 1 April is accepted through the
					// later-month branch.
					if (year < c.get(Calendar.YEAR)) {
						ToastUtils.show(PublishActivity.this, ResUtil.getString("tip_poll_year_limit"));
					}else if(year > c.get(Calendar.YEAR)){
						ToastUtils.show(PublishActivity.this, ResUtil.getString("tip_poll_year_limit"));
					}else if (monthOfYear < c.get(Calendar.MONTH)) {
						ToastUtils.show(PublishActivity.this, ResUtil.getString("tip_poll_month_limit"));
					}else if (monthOfYear > c.get(Calendar.MONTH)) {
						pYear = year;
						pMonth = monthOfYear;
						pDay = dayOfMonth;
						updateDisplay();
					}else if (dayOfMonth <= c.get(Calendar.DAY_OF_MONTH)) {
						ToastUtils.show(PublishActivity.this, ResUtil.getString("tip_poll_day_limit"));
					}else{
						pYear = year;
						pMonth = monthOfYear;
						pDay = dayOfMonth;
						updateDisplay();
					}
				}
			};

	private TextView tv_date_show;

	/**
	 * The TextView is kept so updateDisplay can write the result into it. Calling showDialog
	 * builds the dialog once through onCreateDialog and refreshes it through onPrepareDialog on
	 * each showing.
	 */
	public void showDateDialog( TextView textView ) {
		tv_date_show = textView;
		showDialog(DATE_DIALOG_ID);
	}

	private void updateDisplay() {
		Calendar curC = Calendar.getInstance();
		int curYY = curC.get(Calendar.YEAR);
		int curMM = curC.get(Calendar.MONTH) + 1;
		int curDD = curC.get(Calendar.DAY_OF_MONTH);

		int curhh = curC.get(Calendar.HOUR_OF_DAY);
		int curmm = curC.get(Calendar.MINUTE);
		int curss = curC.get(Calendar.SECOND);

		int year = pYear;
		int month = pMonth;
		int day = pDay;

		//得到日期之后的第一天时间
		pMonth = pMonth + 1;
		switch (pMonth) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				if (pDay < 31) {
					pDay = pDay + 1;
				} else {
					pDay = 1;
					pMonth = pMonth + 1;
				}
				break;
			case 2:
				int curDay = 0;
				if (pYear % 4 == 0) {
					curDay = 29;
				} else {
					curDay = 28;
				}
				if (pDay < curDay) {
					pDay = pDay + 1;
				} else {
					pDay = 1;
					pMonth = pMonth + 1;
				}
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				if (pDay < 30) {
					pDay = pDay + 1;
				} else {
					pDay = 1;
					pMonth = pMonth + 1;
				}
				break;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String curDateString = curYY + "-" + curMM + "-" + curDD + " " + curhh + ":" + curmm + ":" + curss;
		// The end moment is midnight at the start of the day after the picked date, so the picked
		// day itself is counted.
		String lDateString = pYear + "-" + pMonth + "-" + pDay + " " + "0:0:0";
		try {
			Date curDate = sdf.parse(curDateString);
			Date lDate = sdf.parse(lDateString);
			// Integer division keeps only whole days. Example: now is 10 March 14:00:00 and the
			// picked date is 12 March. The end is 13 March 00:00:00, 2 days 10 hours away, which
			// gives 2.
			long days = (lDate.getTime() - curDate.getTime()) / (1000 * 60 * 60 * 24);
			if(days > 99){
				ToastUtils.show(this, ResUtil.getString("tip_set_poll_date_limit_99"), Toast.LENGTH_SHORT);
				tv_date_show.setText("");
			}else {
				tv_date_show.setText(days + Utils.getResource().getString(ResUtil.getString("vote_day")));
				// Puts back the picked 0-based date so that reopening the dialog shows it, not the
				// shifted next day.
				pYear = year;
				pMonth = month;
				pDay = day;
			}
		}catch (Exception e){}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case DATE_DIALOG_ID:
				((DatePickerDialog) dialog).updateDate(pYear, pMonth, pDay);
				break;
		}
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DATE_DIALOG_ID:
				dialog = new DatePickerDialog(this, mDateSetListener, pYear, pMonth, pDay);
				break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (instance != null) {
			instance = null;
		}
		// Drops the result callbacks so this activity no longer holds the fragments that
		// registered them.
		callActivityResult = null;
		callActivitySelectAResult = null;

		setContentView(ResUtil.getLayout("activity_empty_view"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		// Only RESULT_OK results are forwarded. Both registered callbacks receive the same
		// requestCode and data, so each one must check requestCode to find its own results.
		if (resultCode == android.app.Activity.RESULT_OK) {
			Log.d("main", "onActivityResult: success!");
			if (callActivityResult != null) {
				callActivityResult.call(requestCode, data);
			}
			if (callActivitySelectAResult != null) {
				callActivitySelectAResult.call(requestCode, data);
			}
		}
	}

}
