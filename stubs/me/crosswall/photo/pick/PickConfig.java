/*
 * Stand-in for the photo picker's PickConfig (me.crosswall.photo.pick), a library not served by
 * Maven Central; only the members the forum uses. build() opens PickPhotoActivity, the stand-in
 * picker, for result PICK_REQUEST_CODE; it answers RESULT_OK with the picked files' paths in
 * EXTRA_STRING_ARRAY_LIST.
 */
package me.crosswall.photo.pick;

import android.app.Activity;
import android.content.Intent;

public class PickConfig {
    public static final int MODE_SINGLE_PICK = 1;
    public static final int MODE_MULTIP_PICK = 2;

    public static final int PICK_REQUEST_CODE = 10607;
    public static final String EXTRA_STRING_ARRAY_LIST = "extra_string_array_list";

    static final String EXTRA_PICK_MODE = "extra_pick_mode";
    static final String EXTRA_MAX_SIZE = "extra_max_size";
    static final String EXTRA_SHOW_GIF = "extra_show_gif";
    static final String EXTRA_SPAN_COUNT = "extra_span_count";
    static final String EXTRA_CHECK_IMAGE = "extra_check_image";
    static final String EXTRA_TOOLBAR_COLOR = "extra_toolbar_color";

    private PickConfig() {
    }

    public static class Builder {
        private final Activity activity;
        private int pickMode = MODE_SINGLE_PICK;
        private int maxPickSize = 1;
        private boolean showGif = false;
        private int spanCount = 3;
        private boolean checkImage = false;
        private int toolbarColor = 0;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder pickMode(int pickMode) {
            this.pickMode = pickMode;
            return this;
        }

        public Builder maxPickSize(int maxPickSize) {
            this.maxPickSize = maxPickSize;
            return this;
        }

        public Builder showGif(boolean showGif) {
            this.showGif = showGif;
            return this;
        }

        public Builder spanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        /**
         * Leaves out files that are empty or do not decode as images.
         */
        public Builder checkImage(boolean checkImage) {
            this.checkImage = checkImage;
            return this;
        }

        /**
         * The stand-in always reads the gallery with one ContentResolver query.
         */
        public Builder useCursorLoader(boolean useCursorLoader) {
            return this;
        }

        /**
         * A colour resource id for the picker's title bar.
         */
        public Builder toolbarColor(int toolbarColor) {
            this.toolbarColor = toolbarColor;
            return this;
        }

        public PickConfig build() {
            Intent intent = new Intent(activity, PickPhotoActivity.class);
            intent.putExtra(EXTRA_PICK_MODE, pickMode);
            intent.putExtra(EXTRA_MAX_SIZE, maxPickSize);
            intent.putExtra(EXTRA_SHOW_GIF, showGif);
            intent.putExtra(EXTRA_SPAN_COUNT, spanCount);
            intent.putExtra(EXTRA_CHECK_IMAGE, checkImage);
            intent.putExtra(EXTRA_TOOLBAR_COLOR, toolbarColor);
            activity.startActivityForResult(intent, PICK_REQUEST_CODE);
            return new PickConfig();
        }
    }
}
