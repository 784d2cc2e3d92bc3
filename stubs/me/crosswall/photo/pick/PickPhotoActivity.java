/*
 * Stand-in for the photo picker's screen (me.crosswall.photo.pick), a library not served by Maven
 * Central. Lists the device's images from MediaStore, newest first, in a grid; the user taps to
 * pick (single mode returns at once, multiple mode up to the maximum, then "完成"). The result is
 * RESULT_OK with the picked files' paths in PickConfig.EXTRA_STRING_ARRAY_LIST, or RESULT_CANCELED
 * on back.
 */
package me.crosswall.photo.pick;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads its options from the launching intent in onCreate, loads the matching MediaStore paths
 * into photos once, and builds the title bar and grid in code. The photos list feeds the grid
 * adapter, and picked, the current choice, both dims cells and becomes the result list. Taps go
 * through toggle. In single mode the tapped path replaces the choice and the screen finishes at
 * once. In multiple mode a tap removes a picked path, or adds one while fewer than maxPickSize are
 * picked, then redraws the grid and the count title. When nothing is picked, finishWithPicked
 * answers RESULT_CANCELED, including from the done button.
 */
public class PickPhotoActivity extends Activity {

    private final List<String> photos = new ArrayList<String>();
    private final ArrayList<String> picked = new ArrayList<String>();
    private int pickMode;
    private int maxPickSize;
    private TextView title;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        pickMode = intent.getIntExtra(PickConfig.EXTRA_PICK_MODE, PickConfig.MODE_SINGLE_PICK);
        maxPickSize = pickMode == PickConfig.MODE_SINGLE_PICK ? 1 : intent.getIntExtra(PickConfig.EXTRA_MAX_SIZE, 1);
        loadPhotos(intent.getBooleanExtra(PickConfig.EXTRA_SHOW_GIF, false),
                intent.getBooleanExtra(PickConfig.EXTRA_CHECK_IMAGE, false));

        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * density);
        bar.setPadding(padding, padding, padding, padding);
        int toolbarColor = intent.getIntExtra(PickConfig.EXTRA_TOOLBAR_COLOR, 0);
        bar.setBackgroundColor(toolbarColor != 0 ? getResources().getColor(toolbarColor) : Color.DKGRAY);
        title = new TextView(this);
        title.setTextColor(Color.WHITE);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (pickMode != PickConfig.MODE_SINGLE_PICK) {
            TextView done = new TextView(this);
            done.setText("完成");
            done.setTextColor(Color.WHITE);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithPicked();
                }
            });
            bar.addView(done);
        }
        root.addView(bar);

        final int spanCount = intent.getIntExtra(PickConfig.EXTRA_SPAN_COUNT, 3);
        final int cellSize = getResources().getDisplayMetrics().widthPixels / spanCount;
        GridView grid = new GridView(this);
        grid.setNumColumns(spanCount);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = (ImageView) convertView;
                if (cell == null) {
                    cell = new ImageView(PickPhotoActivity.this);
                    cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                }
                String path = photos.get(position);
                // A picked photo is shown dimmed.
                cell.setAlpha(picked.contains(path) ? 0.4f : 1f);
                Glide.with(PickPhotoActivity.this).load(new File(path)).centerCrop().into(cell);
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(photos.get(position));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        showCount();
    }

    private void loadPhotos(boolean showGif, boolean checkImage) {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                String mimeType = cursor.getString(1);
                if (path == null || (!showGif && "image/gif".equals(mimeType))) {
                    continue;
                }
                if (checkImage && !isImage(path)) {
                    continue;
                }
                photos.add(path);
            }
        } finally {
            cursor.close();
        }
    }

    private static boolean isImage(String path) {
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    private void toggle(String path) {
        if (pickMode == PickConfig.MODE_SINGLE_PICK) {
            picked.clear();
            picked.add(path);
            finishWithPicked();
            return;
        }
        if (picked.contains(path)) {
            picked.remove(path);
        } else if (picked.size() < maxPickSize) {
            picked.add(path);
        }
        adapter.notifyDataSetChanged();
        showCount();
    }

    private void showCount() {
        title.setText("选择图片 (" + picked.size() + "/" + maxPickSize + ")");
    }

    private void finishWithPicked() {
        Intent data = new Intent();
        data.putStringArrayListExtra(PickConfig.EXTRA_STRING_ARRAY_LIST, picked);
        setResult(picked.isEmpty() ? RESULT_CANCELED : RESULT_OK, data);
        finish();
    }
}
