/*
 * Backs the ListView of poll options on the publish screen, one editable row per option with a
 * delete control and, for poll type 1, a photo slot. Option texts and photo paths live in static
 * lists on PublishPollFragment, matched by position, and the adapter reads and writes them
 * directly. Each bind wires a text watcher, a delete-confirm dialog, a photo picker launch and a
 * photo clear, all capturing the row's position. Picking registers a result callback on the
 * hosting PublishActivity before opening the picker, so the context must be that activity.
 */
package cn.peltevan.gulu.gquan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.peltevan.gulu.gquan.model.PollOption;
import cn.peltevan.gulu.gquan.module.publish.PublishActivity;
import cn.peltevan.gulu.gquan.module.publish.PublishPollFragment;
import cn.peltevan.gulu.gquan.util.ListViewUtils;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.ToastUtils;
import cn.peltevan.gulu.gquan.util.Utils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.crosswall.photo.pick.PickConfig;
import me.crosswall.photo.pick.util.UriUtil;

import rx.functions.Func2;

public class PollOptionAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * A value of 1 means options with photos and at most 10 characters; any other value hides
     * photos and allows 15. It is read at bind time and again on every edit.
     */
    private int pollType = 1;
    private ListView lv;

    /**
     * The given option list is not kept; counts and items come from
     * PublishPollFragment.optionList. The ListView is kept so its height can be refitted after a
     * delete.
     */
    public PollOptionAdapter(Context context, List<PollOption> optionList, ListView lv) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.lv = lv;
    }

    @Override
    public int getCount() {
        // The count follows the shared static list, so changes made elsewhere appear after
        // notifyDataSetChanged.
        return PublishPollFragment.optionList.size();
    }

    @Override
    public Object getItem(int position) {
        return PublishPollFragment.optionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an option's id drops by one when an earlier option is
        // deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(ResUtil.getLayout("item_poll_option"), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The first two options have no delete control, so a poll keeps at least two options.
        if (position == 0 || position == 1) {
            holder.lyDelItem.setVisibility(View.GONE);
        } else {
            holder.lyDelItem.setVisibility(View.VISIBLE);
        }
        // poll type 1 allows a photo per option and a shorter text
        if (pollType == 1) {
            holder.lyItemPollAddPhoto.setVisibility(View.VISIBLE);
            holder.etItemOptionContent.setHint(ResUtil.getString("option_text_limit_10"));
        } else {
            holder.lyItemPollAddPhoto.setVisibility(View.GONE);
            holder.etItemOptionContent.setHint(ResUtil.getString("option_text_limit_15"));
        }

        // A reused row drops the watcher of the option it showed before and shows this option's
        // text (and picture), so edits go to this option only.
        holder.etItemOptionContent.removeTextChangedListener(holder.watcher);
        holder.etItemOptionContent.setText(PublishPollFragment.optionList.get(position).getText());
        // The photo slot is filled only where the photo list has an entry for this position. An
        // empty path shows the add-photo image with the delete button hidden.
        if (pollType == 1 && position < PublishPollFragment.photos.size()) {
            if (TextUtils.isEmpty(PublishPollFragment.photos.get(position))) {
                holder.ivItemPollAddPhoto.setImageResource(ResUtil.getDrawable("addphoto"));
                holder.ivItemPollDelPhoto.setVisibility(View.GONE);
            } else {
                showPhoto(holder.ivItemPollAddPhoto, holder.ivItemPollDelPhoto, PublishPollFragment.photos.get(position));
            }
        }
        // The watcher is kept on the holder so the next bind of this recycled row can detach it
        // first.
        holder.etItemOptionContent.addTextChangedListener(holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (pollType == 1) {
                    // Over 10 characters, a toast appears and the stored text is cut to the first
                    // 10. For example, 12 typed characters store 10, while the field still shows
                    // all 12.
                    if (s.length() > 10) {
                        ToastUtils.show(context, ResUtil.getString("option_text_limit_10"), Toast.LENGTH_SHORT);
                        PublishPollFragment.optionList.get(position).setText(s.toString().substring(0, 10));
                    } else {
                        PublishPollFragment.optionList.get(position).setText(s.toString());
                    }
                } else {
                    // Over 15 characters, only the toast appears, and the stored text keeps its
                    // last accepted value.
                    if (s.length() > 15) {
                        ToastUtils.show(context, ResUtil.getString("option_text_limit_15"), Toast.LENGTH_SHORT);
                    } else {
                        PublishPollFragment.optionList.get(position).setText(s.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A final copy, so the click listeners below can reach this row's views.
        final ViewHolder finalHolder = holder;
        holder.lyDelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(ResUtil.getString("publish_text_close_poll_option"));
                // The negative button carries the OK label and performs the delete; the positive
                // button is labelled cancel and only closes the dialog.
                builder.setNegativeButton(ResUtil.getString("btn_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is cleared and the photo entry removed before the option
                        // itself, so both lists lose the same position.
                        if (pollType == 1) {
                            PublishPollFragment.optionList.get(position).setText("");
                            PublishPollFragment.photos.remove(position);
                        } else {
                            PublishPollFragment.optionList.get(position).setText("");
                            PublishPollFragment.photos.remove(position);
                        }
                        // Removing shifts the later options (and their photos) down by one. The list
                        // height is then recalculated to fit the remaining rows.
                        PublishPollFragment.optionList.remove(position);
                        notifyDataSetChanged();
                        ListViewUtils.setListViewHeightBasedOnChildren(lv);
                    }
                });
                builder.setPositiveButton(ResUtil.getString("btn_cancel"), null);
                builder.create().show();
            }
        });

        holder.ivItemPollAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is registered before the picker opens, so the pick result reaches
                // this row's views and this position's photo entry.
                setActivityResultCallBack((Activity) context, finalHolder.ivItemPollAddPhoto, finalHolder.ivItemPollDelPhoto, position);
                // Configures a single-image pick with a three-column grid and the toolbar tinted
                // from the nav background colour.
                new PickConfig.Builder((Activity) context)
                        .pickMode(PickConfig.MODE_SINGLE_PICK)
                        .maxPickSize(1)
                        .spanCount(3)
                        .checkImage(true)
                        .useCursorLoader(false)
                        .toolbarColor(ResUtil.getColor("gulu_colorNavBg"))
                        .build();
            }
        });

        holder.ivItemPollDelPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing sets an empty path instead of removing the entry, so later options keep
                // their photo positions.
                PublishPollFragment.photos.set(position, "");
                finalHolder.ivItemPollAddPhoto.setImageResource(ResUtil.getDrawable("addphoto"));
                finalHolder.ivItemPollDelPhoto.setVisibility(View.GONE);
            }
        });

        return convertView;
    }

    /**
     * Registers on the hosting activity a handler for this option's pick result. The handler acts
     * only on the picker's request code.
     */
    public void setActivityResultCallBack(Activity activity, ImageView addPhotoView, ImageView delPhotoView, int position) {
        ((PublishActivity) activity).setCallActivityResult(new Func2<Integer, Intent, Void>() {
            @Override
            public Void call(Integer requestCode, Intent data) {
                // result of the photo picker
                if (requestCode == PickConfig.PICK_REQUEST_CODE) {
                    // Only the first returned path is used, matching the single-pick setup.
                    ArrayList<String> pick = data.getStringArrayListExtra("extra_string_array_list");
                    if (!TextUtils.isEmpty(pick.get(0))) {
                        File file = new File(pick.get(0));
                        long filesize = Utils.getFileSize(file);
                        // Files larger than 4,000,000 bytes or reported as zero bytes are refused
                        // with a toast. For example, a 4.2 MB file is refused and a 3 MB file is
                        // accepted.
                        if (filesize > 4000000L || filesize == 0) {
                            ToastUtils.show(context, ResUtil.getString("tip_photo_file_size_limit"), Toast.LENGTH_SHORT);
                        } else {
                            // Picking the same file that is already set changes nothing.
                            if (!PublishPollFragment.photos.get(position).equals(pick.get(0))) {
                                // Inserting and then removing the next entry replaces the path at
                                // this position and keeps the list's length: [a, b] with c picked
                                // at 0 becomes [c, a, b], then [c, b].
                                PublishPollFragment.photos.add(position, pick.get(0));
                                PublishPollFragment.photos.remove(position + 1);
                                showPhoto(addPhotoView, delPhotoView, pick.get(0));
                            }
                        }
                    }
                }
                // Func2 needs a Void result, so the handler returns null.
                return null;
            }
        });
    }

    /** Shows the picture at path in the option's photo view, and its delete button. */
    private static void showPhoto(ImageView addPhotoView, ImageView delPhotoView, String path) {
        // The path becomes a file URI for Glide. A 0.3-scale thumbnail loads first, and the
        // placeholder image stands in while loading or on error.
        Uri uri = UriUtil.generatorUri(path, "file");
        Glide.with(addPhotoView.getContext()).load(uri)
                .placeholder(ResUtil.getDrawable("icon5_photo2"))
                .thumbnail(0.3f)
                .error(ResUtil.getDrawable("icon5_photo2"))
                .into(addPhotoView);
        delPhotoView.setVisibility(View.VISIBLE);
    }

    public void setPollType(int type) {
        pollType = type;
    }

    /**
     * Holds one row's views, found once per inflated row and reused through the view tag, plus the
     * text watcher currently attached to its field.
     */
    static class ViewHolder {
        ImageView ivItemPollAddPhoto, ivItemPollDelPhoto, ivDelItem;
        FrameLayout lyItemPollAddPhoto;
        LinearLayout lyDelItem;
        EditText etItemOptionContent;
        TextWatcher watcher;

        ViewHolder(View view) {
            ivItemPollAddPhoto = (ImageView) view.findViewById(ResUtil.getId("iv_item_poll_add_photo"));
            ivItemPollDelPhoto = (ImageView) view.findViewById(ResUtil.getId("iv_item_poll_del_photo"));
            lyItemPollAddPhoto = (FrameLayout) view.findViewById(ResUtil.getId("ly_item_poll_add_photo"));
            etItemOptionContent = (EditText) view.findViewById(ResUtil.getId("et_item_option_content"));
            ivDelItem = (ImageView) view.findViewById(ResUtil.getId("iv_del_item"));
            lyDelItem = (LinearLayout) view.findViewById(ResUtil.getId("ly_del_item"));
        }
    }

}
