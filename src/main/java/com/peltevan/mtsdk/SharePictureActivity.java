/*
 * A full-screen DialogFragment for writing a post with a title, body text and one screenshot. When
 * the view is created, a background thread triggers a capture. It tries Unity's UnitySendMessage
 * first, then Cocos2dx queueEvent, and finally Utils.takeScreenShot. The captured picture reaches
 * setScreenshot, which keeps the bitmap and its file path in static fields. The mosaic button
 * hands that bitmap to ScreenShootActivity, which returns the edited one through
 * self.setScreenshot. Send validates the input, shows a loading dialog, goes through
 * MtCore.jump2GRing and on success posts imagePath with GquanLibrary.sendPhotoTopic.
 */
package com.peltevan.mtsdk;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.peltevan.gulu.gquan.GquanLibrary;

import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.mtsdk.core.interfaces.functions.Func0;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.utils.Utils;

import java.lang.reflect.Method;

public class SharePictureActivity extends DialogFragment {

    /**
     * A static handle assigned in onCreate. Static code and ScreenShootActivity reach this
     * fragment through it.
     */
    public static SharePictureActivity self = null;
    private ImageButton closeImageButton = null;
    private ImageView screenImageView = null;
    private ImageView rectangleImageView = null;
    /**
     * The attached picture, or null when there is none. It is static, so it outlives the view and
     * is re-read in onResume and checked by send and mosaic.
     */
    protected static Bitmap screenShoot = null;
    private EditText etPostContent;
    private EditText titleEditText;
    /**
     * The file path uploaded by postTopic. It is set together with screenShoot in setScreenshot.
     */
    private static String imagePath = null;
    protected MTPLog log;
    /**
     * Shown when a valid send starts, and hidden on cancel, on failure and in postSuccess.
     */
    private Dialog _loadingDialog;

    /**
     * Clearing the static picture first stops a later instance from showing it in onResume. That
     * reset is posted, so it runs after dismiss.
     */
    private View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCloseImageClickListener.onClick(getView());
            dismiss();
        }
    };

    /**
     * The close button is made visible only by setScreenshot, so the album is opened only while no
     * picture is attached.
     */
    private View.OnClickListener onrRectangleImageViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!closeImageButton.isShown()) {
                Intent intent = new Intent(self.getActivity(), AlbumChooseActivity.class);
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener onSendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            log.i("onSendClickListener");

            // The title is trimmed for checkForm, but rule 1 below tests the raw text. For
            // example, a title of "   " passes rule 1 and is then rejected by checkForm as empty.
            String title = titleEditText.getText().toString().trim();

            if (MtCore.instance().isGuest()) {
                //访客不能发帖
                midToast(getString(ResUtil.getString("mtp_float_share_errTxt_rule0")), 250);
            }
            //规则1：标题不能为空
            else if ((titleEditText.getText().toString()).equals("")) {
                midToast(getString(ResUtil.getString("mtp_float_share_errTxt_rule1")), 250);
            }
            //规则2：必须有截屏图片
            else if (screenShoot == null) {
                midToast(getString(ResUtil.getString("mtp_float_share_errTxt_rule2")), 250);
            } else if (checkForm(title)) {
                _loadingDialog.show();
                try {
                    //检查登录情况
                    MtCore.instance().jump2GRing(getActivity(), new Func0() {
                        @Override
                        public Object call() {
                            //取消登陆、游客游戏或者访客登陆咕圈
                            _loadingDialog.hide();
                            return null;
                        }
                    }, new Func0() {
                        @Override
                        public Object call() {
                            //登陆成功
                            postTopic();
                            return null;
                        }
                    }, new Func0() {
                        @Override
                        public Object call() {
                            postFailure();
                            return null;
                        }
                    }, true);

                } catch (Exception e) {
                    postFailure();
                    log.e(e);
                }
            }
        }
    };

    /**
     * Guards the mosaic button against double taps. ScreenShootActivity.onCreate clears it, and so
     * does a tap with no picture.
     */
    protected Boolean isPaintClicked = false;

    /**
     * The bitmap is placed in ScreenShootActivity's static field before that activity starts,
     * because its onCreate reads it from there.
     */
    private View.OnClickListener onMosaicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isPaintClicked) {
                isPaintClicked = true;
                log.i("onMosaicClickListener");
                if (screenShoot != null) {
                    ScreenShootActivity.screenshoot = screenShoot;
                    Context context = v.getContext();
                    Intent intent = new Intent(context, ScreenShootActivity.class);
                    context.startActivity(intent);
                } else {
                    isPaintClicked = false;
                    midToast(getString(ResUtil.getString("mtp_float_share_errTxt_rule2")), 250);
                }
            }
        }
    };

    private View.OnClickListener onCloseImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The reset is posted to screenImageView so the view changes run on the UI thread.
            screenImageView.post(new Runnable() {
                @Override
                public void run() {
                    log.i("onCloseImageClickListener");
                    screenShoot = null;
                    closeImageButton.setVisibility(View.INVISIBLE);
                    rectangleImageView.setVisibility(View.VISIBLE);
                    screenImageView.setImageResource(ResUtil.getDrawable("tupian"));
                }
            });
        }
    };

    /**
     * DialogFragment requires a public no-argument constructor so the framework can recreate it.
     */
    public SharePictureActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        self = this;
        log = MTPLog.getInstance();
        // Created here so it exists before any send tap can show it.
        _loadingDialog = Hug.createLoadingDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        ResUtil.init(context);
        View view = inflater.inflate(ResUtil.getLayout("mtp_float_create_post"), container);

        TextView tvTitle = new TextView(context);
        ViewGroup.LayoutParams lpTitle = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvTitle.setLayoutParams(lpTitle);
        tvTitle.setTextColor(getResources().getColor(ResUtil.getColor("container_title")));
        // The dimension is fetched in pixels, converted back with Utils.px2dip and applied as an
        // SP size.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.px2dip(context, getResources().getDimension(ResUtil.getDimen("mtp_text_container_title_normal"))));
        tvTitle.setText(getString(ResUtil.getString("mtp_content_title_user_center_post")));
        ((RelativeLayout) view.findViewById(ResUtil.getId("rl_title_center"))).addView(tvTitle);
        TextView tvOp = (TextView) view.findViewById(ResUtil.getId("tv_operate"));

        etPostContent = (EditText) view.findViewById(ResUtil.getId("sendEditText"));
        titleEditText = (EditText) view.findViewById(ResUtil.getId("titleEditText"));
        closeImageButton = (ImageButton) view.findViewById(ResUtil.getId("closeImageButton"));
        screenImageView = (ImageView) view.findViewById(ResUtil.getId("screenImageView"));
        rectangleImageView = (ImageView) view.findViewById(ResUtil.getId("rectangleImageView"));
        view.findViewById(ResUtil.getId("but_back")).setOnClickListener(onCloseClickListener);
        view.findViewById(ResUtil.getId("but_close")).setOnClickListener(onSendClickListener);
        view.findViewById(ResUtil.getId("but_mosaic")).setOnClickListener(onMosaicClickListener);
        closeImageButton.setOnClickListener(onCloseImageClickListener);
        rectangleImageView.setOnClickListener(onrRectangleImageViewClickListener);

        closeImageButton.setVisibility(View.INVISIBLE);

        view.findViewById(ResUtil.getId("iv_close")).setVisibility(View.GONE);
        tvOp.setVisibility(View.VISIBLE);
        tvOp.setText(getString(ResUtil.getString("mtp_user_center_button_text_post")));

        startScreenShot();
        return view;
    }

    /**
     * Runs the capture attempts off the UI thread. Any Throwable, such as a missing engine class,
     * moves on to the next attempt. The Unity path only sends a message and reads no result here.
     */
    private void startScreenShot() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    Class<?> Unity = Class.forName("com.unity3d.player.UnityPlayer");
                    Method UnitySendMessage = Unity.getMethod("UnitySendMessage", String.class, String.class, String.class);
                    UnitySendMessage.invoke(null, "MtScreenShoot", "doScreenShoot", "");

                } catch (Throwable e) {

                    log.e(e);

                    try {
                        Class<?> Cocos2dxGLSurfaceView = Class.forName("org.cocos2dx.lib.Cocos2dxGLSurfaceView");

                        Method Cocos2dxGLSurfaceView_getInstance = Cocos2dxGLSurfaceView.getDeclaredMethod("getInstance");
                        Object Cocos2dxGLSurfaceView_Instance = Cocos2dxGLSurfaceView_getInstance.invoke(null);

                        Method Cocos2dxGLSurfaceView_queueEvent = Cocos2dxGLSurfaceView.getMethod("queueEvent", Runnable.class);
                        // queueEvent runs the ScreenShootListener capture on the Cocos2dx view's
                        // GL thread.
                        Cocos2dxGLSurfaceView_queueEvent.invoke(Cocos2dxGLSurfaceView_Instance, new Runnable() {
                            @Override
                            public void run() {
                                ScreenShootListener.doScreenShoot(self.getActivity());
                            }
                        });
                    } catch (Throwable e1) {
                        log.e(e1);
                        // If neither engine is present, the activity's own view is captured on the
                        // UI thread.
                        getActivity().runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                SharePictureActivity.setImageByShotScreenThread(Utils.takeScreenShot(getActivity()));
                            }
                        });

                    }

                }

            }
        });
        thread.start();
    }

    private void postTopic() {
        // Uploads the stored imagePath with the trimmed title and body. Success reports back and
        // then closes the dialog, and failure shows the failure toast.
        GquanLibrary.sendPhotoTopic(imagePath, titleEditText.getText().toString().trim(),
                etPostContent.getText().toString().trim(), new rx.functions.Func0() {
                    @Override
                    public Object call() {
                        postSuccess();
                        dismiss();
                        return null;
                    }
                }, new rx.functions.Func0() {
                    @Override
                    public Object call() {
                        postFailure();
                        return null;
                    }
                });
    }

    private void postSuccess() {
        _loadingDialog.hide();
        // After a post succeeds, MtCore.getGRing is called with MtConfig.forumId.
        MtCore.instance().getGRing(getActivity(), MtConfig.forumId);
    }

    private void postFailure() {
        _loadingDialog.hide();
        midToast(getString(ResUtil.getString("mtp_float_share_errTxt_rule3")), Toast.LENGTH_SHORT);
    }

    /**
     * Returns true only for a non-empty title with a Utils.getWordCount of at least 4. For
     * example, a count of 3 shows the length tip and returns false, and a count of 4 passes.
     */
    private boolean checkForm(String title) {
        boolean isReady = false;
        if (TextUtils.isEmpty(title)) {
            midToast(getString(ResUtil.getString("tips_post_title_valid_text_not_null")), 250);
        } else {
            log.i("title length: " + Utils.getWordCount(title));
            if (Utils.getWordCount(title) < 4) {
                midToast(getString(ResUtil.getString("tips_post_title_valid_text_limit")), 250);
            } else {
                isReady = true;
            }
        }
        return isReady;
    }

    public static void setImageByShotScreenThread(final Bitmap bitmap) {
        // Does nothing when no fragment is registered or the capture returned null.
        if (self == null || bitmap == null) return;
        self.screenImageView.post(new Runnable() {
            @Override
            public void run() {
                // Scales the picture toward about one million pixels. For example, 1920×1080 gives
                // 2,073,600 pixels and a ratio of about 0.694, while 800×600 gives a ratio of
                // about 1.443.
                int rule = 1000 * 1000;
                int picSize = bitmap.getHeight() * bitmap.getWidth();
                MtCore.log.i("picSize =" + picSize);
                float scaling_ratio = (float) Math.sqrt((float) rule / picSize);
                Bitmap newScreenShoot = Utils.BitmapChange(bitmap, scaling_ratio);
                //保存到相册
                MosaicView.saveImageToGallery(self.getActivity(), newScreenShoot);
                self.setScreenshot(newScreenShoot, MosaicView.savedPath);
            }
        });
    }

    void midToast(String str, int showTime) {
        Toast.makeText(this.getActivity(), str, showTime).show();
    }

    /**
     * Stores the path and bitmap in the static fields and swaps the placeholder for the picture
     * and its close button. This enables mosaic and send, and blocks the album tap.
     */
    public void setScreenshot(Bitmap bmp_screen_shoot_init, String path) {
        imagePath = path;
        screenShoot = bmp_screen_shoot_init;
        screenImageView.setImageBitmap(screenShoot);
        screenImageView.setVisibility(View.VISIBLE);

        closeImageButton.setVisibility(View.VISIBLE);
        rectangleImageView.setVisibility(View.INVISIBLE);
        closeImageButton.setClickable(true);
    }

    /**
     * Re-applies the static picture after returning from another activity, so the placeholder and
     * image match screenShoot.
     */
    @Override
    public void onResume() {
        super.onResume();
        rectangleImageView.setVisibility(screenShoot != null ? View.INVISIBLE : View.VISIBLE);
        if (screenShoot != null) {
            screenImageView.setImageBitmap(screenShoot);
        }
    }
}
