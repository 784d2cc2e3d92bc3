/*
 * Full-screen viewer that pages through a list of topic media passed in the launching Intent. It
 * opens at the page given by the "position" extra, and the counter label follows page changes.
 * onCreate fills static state (the media list, a per-position list of page views and one shared
 * spinner) that the adapter and the button listeners read. Pages are PhotoViews loaded through
 * Glide, either as an animated GIF or as a bitmap. The save button writes the current image to a
 * JPEG under external storage and adds it to the gallery. The original button reloads the current
 * page from the media's unsuffixed URL, and tapping a photo closes the screen.
 */
package cn.peltevan.gulu.gquan.module.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.peltevan.gulu.gquan.model.Media;
import cn.peltevan.gulu.gquan.util.ResUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class TopicImagesShowAty extends Activity {

    /**
     * This is the activity itself, kept so the anonymous listeners and Glide targets can reach a
     * Context for toasts and image loads.
     */
    Context _context;

    ViewPager pager;
    TextView tvCount;
    Button btnSave;
    Button btnOrigin;
    private ImageAdapter imageAdapter;

    /**
     * Both values are passed as integers. For example, zero-based page 2 of 5 media is shown as "3
     * / 5".
     */
    private final String countFormat = "%s / %s";
    /**
     * One progress bar is shared by every page load and by the original-image loads. Whichever
     * load finishes first hides it.
     */
    static  ProgressBar spinner;

    /**
     * The media list and start position are static and set in onCreate. getImageUris and the
     * adapter read the list, so it must be set before the adapter is built.
     */
    private static List<Media> medias;

    private static String position;

    /**
     * Has one slot per media, filled by instantiateItem at the page's position. A slot stays null
     * until that page has been created.
     */
    private static List<ImageView> ivChildren; // 存放在 Pager里面的 ImageView
    /**
     * instantiateItem appends the shared spinner on every call, so this list only grows. The
     * original button uses it only to test that it is non-empty.
     */
    private static List<ProgressBar> pbChildren; // 存放在 Pager里面的 ProgressBar
    /**
     * ViewPager keeps this many pages on each side of the current one, so the current page and its
     * direct neighbours are instantiated.
     */
    private int cachePagers = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayout("widget_image_view"));

        _context = this;
        // Unchecked cast of the serializable extra. A missing extra leaves medias null, and the
        // size call below then fails.
        medias = (List<Media>) this.getIntent().getSerializableExtra("medias");

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.position = extras.getString("position");
        }

        // nCopies gives a fixed-size list of nulls, copied into an ArrayList so instantiateItem
        // can set(position). Its size must equal the adapter's count, which also comes from
        // medias.
        ivChildren = new ArrayList<>(Collections.nCopies(medias.size(), (ImageView) null));
        pbChildren = new ArrayList<>();

        tvCount = (TextView) findViewById(ResUtil.getId("tv_images_count"));
        pager = (ViewPager) findViewById(ResUtil.getId("vp_image_container"));
        btnSave = (Button) findViewById(ResUtil.getId("btn_save_image"));
        btnOrigin = (Button) findViewById(ResUtil.getId("btn_show_original"));
        spinner = (ProgressBar)findViewById(ResUtil.getId("pb_loading"));

        // getImageUris reads the static medias, so it must run after medias is assigned above.
        imageAdapter = new ImageAdapter(this, getImageUris());
        pager.setAdapter(imageAdapter);
        pager.addOnPageChangeListener(new DetailOnPageChangeListener());
        pager.setOffscreenPageLimit(cachePagers);

        // The extra must be a decimal integer string. For example, "2" selects the third page and
        // the label reads "3 / N". A null or non-numeric value throws NumberFormatException.
        int curPosition = Integer.valueOf(position);
        pager.setCurrentItem(curPosition);
        tvCount.setText(String.format(countFormat, curPosition + 1, medias.size()));

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until a cached GIF path is found or the bitmap
                // download completes.
                btnSave.setEnabled(false);
                if (medias.size() > 0) {
                    Toast.makeText(_context, _context.getString(ResUtil.getString("gulu_gquan_image_tips_saving")),
                            Toast.LENGTH_SHORT).show();
                    // 获得原图的地址
                    final String saveUri = medias.get(pager.getCurrentItem()).getUrl();
                    Log.i("TopicImagesShowFragment", "saveUri: " + saveUri);
                    // A GIF is not re-encoded. The adapter's url-to-path map is consulted and the
                    // existing file is pushed to the gallery directly.
                    if (saveUri.endsWith(".gif")) {
                        String path = imageAdapter.getGifPath(saveUri);
                        if (path != null) {
                            btnSave.setEnabled(true);
                            pushImage(new File(path));
                        }
                    } else {
                        // Other images are downloaded through Glide as a Bitmap, then compressed
                        // to JPEG by savePicture.
                        Glide.with(_context)
                                .load(Uri.parse(saveUri))
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(Bitmap resource,
                                                                GlideAnimation<? super Bitmap> glideAnimation) {
                                        btnSave.setEnabled(true);
                                        savePicture(resource);
                                    }
                                });
                    }
                }
            }
        });

        btnOrigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-enabled only when the original image has loaded.
                btnOrigin.setEnabled(false);
                // Requires the current page to have been instantiated, since the current view is
                // taken from ivChildren, which holds each page's view at its position.
                if (medias.size() > 0 && ivChildren.size() > 0 && pbChildren.size() > 0) {

                    String originUri = medias.get(pager.getCurrentItem()).getUrl();

                    Log.i("TopicImagesShowFragment", "original url: " + originUri);

                    // The PhotoView of the current page, as recorded by instantiateItem. It is
                    // null if that page has not been instantiated.
                    final ImageView currentPhotoView = ivChildren.get(pager.getCurrentItem());

                    // Matches ".gif" anywhere after the first character, so "a.gif?x=1" is also
                    // treated as an animated image.
                    if (originUri.indexOf(".gif") > 0) {
                        spinner.setVisibility(View.VISIBLE);
                        // DiskCacheStrategy.SOURCE keeps the downloaded source data in Glide's
                        // disk cache.
                        Glide.with(_context)
                                .load(Uri.parse(originUri))
                                .asGif()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .error(ResUtil.getDrawable("default_img"))
                                .into(new ImageViewTarget<GifDrawable>(currentPhotoView) {
                                    // Holds the drawable so that Glide's lifecycle calls to
                                    // onStart and onStop can start and stop the animation.
                                    private GifDrawable resource;

                                    @Override
                                    public void onResourceReady(GifDrawable resource,
                                                                GlideAnimation<? super GifDrawable> glideAnimation) {
                                        super.onResourceReady(resource, glideAnimation);
                                        spinner.setVisibility(View.GONE);
                                        btnOrigin.setEnabled(true);
                                        this.resource = resource;
                                        // Starts the animation as soon as the drawable arrives,
                                        // without waiting for a lifecycle start.
                                        onStart();
                                    }

                                    @Override
                                    protected void setResource(GifDrawable resource) {
                                        // Sets the drawable on the PhotoView captured from the
                                        // current page, which is the view this target wraps.
                                        currentPhotoView.setImageDrawable(resource);
                                    }

                                    @Override
                                    public void onStart() {
                                        if (resource != null) {
                                            resource.start();
                                        }
                                    }

                                    @Override
                                    public void onStop() {
                                        if (resource != null) {
                                            resource.stop();
                                        }
                                    }
                                });
                    } else {
                        spinner.setVisibility(View.VISIBLE);
                        Glide.with(_context)
                                .load(Uri.parse(originUri))
                                .asBitmap()
                                .error(ResUtil.getDrawable("default_img"))
                                .into(new SimpleTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(Bitmap resource,
                                                                GlideAnimation<? super Bitmap> glideAnimation) {
                                        spinner.setVisibility(View.GONE);
                                        btnOrigin.setEnabled(true);
                                        // Replaces the page's suffixed image with the bitmap
                                        // loaded from the unsuffixed URL.
                                        currentPhotoView.setImageBitmap(resource);

                                    }
                                });
                    }
                }
            }
        });

    }

    /**
     * Appends "@!l_2x" to each media URL, so "a.jpg" becomes "a.jpg@!l_2x". An empty list gives a
     * zero-length array, which makes a pager with no pages. Because the suffix is appended, ".gif"
     * stays inside the URL and the adapter's indexOf test still finds it.
     */
    private static String[] getImageUris() {

        String imageUris[] = new String[0];
        if (medias.size() > 0) {
            imageUris = new String[medias.size()];

            for (int i = 0; i < medias.size(); ++i) {
                imageUris[i] = medias.get(i).getUrl() + "@!l_2x";
            }
        }
        return imageUris;
    }

    private void savePicture(Bitmap bmp) {
        // Uses a "Gulu" directory at the external storage root. mkdir creates only this last
        // level, and on failure the method logs and returns with no toast.
        File targetFile = new File(Environment.getExternalStorageDirectory(), "Gulu");
        if (!targetFile.exists()) {
            if (!targetFile.mkdir()) {
                Log.i("TopicImagesShowFragment", "create dir failure. path: " + targetFile.getPath());
                return;
            }
        }

        // The name uses whole seconds. For example, 1234567 ms gives "gulu_topic_1234.jpg", so two
        // saves in the same second map to the same file name.
        String fileName = "gulu_topic_" + System.currentTimeMillis() / 1000 + ".jpg";
        File file = new File(targetFile, fileName);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            // Writes JPEG at quality 80 straight into the file stream.
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e("TopicImagesShowFragment", e.getMessage());
            return;
        } catch (IOException e) {
            Log.e("TopicImagesShowFragment", e.getMessage());
            return;
        }

        // push image
        pushImage(file);
    }

    /**
     * 把图像推入图库
     */
    private void pushImage(File file) {
        // push image
        try {
            // Adds the image to MediaStore as a gallery entry. A failure here is logged, and the
            // scan broadcast and toast still follow.
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (FileNotFoundException e) {
            Log.e("TopicImagesShowFragment", e.getMessage());
        }

        // Asks the media scanner to index the file at its path, so gallery apps can see it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        TopicImagesShowAty.this.sendBroadcast(intent);

        // The success toast appends the saved file's absolute path on a new line.
        Toast.makeText(TopicImagesShowAty.this, getString(ResUtil.getString("gulu_gquan_image_tips_saved")) + "\n" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs an exit animation with no enter animation for the screen below.
        overridePendingTransition(0, ResUtil.getAnim("out_alpha"));
    }

    private class DetailOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // position is zero-based while the label is one-based.
            tvCount.setText(String.format(countFormat, position + 1, medias.size()));
        }
    }

    private class ImageAdapter extends PagerAdapter {
        /**
         * These are the suffixed URLs from getImageUris. The count of pages is this array's
         * length.
         */
        private String[] IMAGE_URLS;
        private LayoutInflater inflater;

        /**
         * getGifPath returns null for any URL without an entry here.
         */
        private Map<String, String> gifMapPath; // key - gif url, value - gif path

        ImageAdapter(Context context, String[] imageUrls) {

            this.gifMapPath = new HashMap<>();
            IMAGE_URLS = imageUrls;
            inflater = LayoutInflater.from(context);
        }

        public String getGifPath(String gifUri) {
            return gifMapPath.containsKey(gifUri) ? gifMapPath.get(gifUri) : null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.i("TopicImagesShowFragment", "ImageAdapter::destroyItem->pos: " + position);
            // The page view is removed from the pager, while its ivChildren slot keeps the
            // reference.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return IMAGE_URLS.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // A new PhotoView is created for each instantiation, and the same object is returned
            // as the page key.
            final PhotoView photoView = new PhotoView(view.getContext());

            // Records the view at its position, so the original button can find the current page's
            // view.
            ivChildren.set(position, photoView);
            pbChildren.add(spinner);

            String imgUri = IMAGE_URLS[position];
            Log.i("TopicImagesShowFragment", "url: " + imgUri);

            if (imgUri.indexOf(".gif") > 0) {
                try {
                    // Shows the shared spinner. The first load to finish on any page hides it.
                    spinner.setVisibility(View.VISIBLE);
                    Glide.with(_context)
                            .load(Uri.parse(imgUri))
                            .asGif()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .error(ResUtil.getDrawable("default_img"))
                            .into(new ImageViewTarget<GifDrawable>(photoView) {
                                // Kept so onStart and onStop can control the GIF animation of this
                                // page.
                                private GifDrawable resource;

                                @Override
                                public void onResourceReady(GifDrawable resource,
                                                            GlideAnimation<? super GifDrawable> glideAnimation) {
                                    super.onResourceReady(resource, glideAnimation);
                                    spinner.setVisibility(View.GONE);
                                    this.resource = resource;
                                    onStart();
                                }

                                @Override
                                protected void setResource(GifDrawable resource) {
                                    photoView.setImageDrawable(resource);
                                }
                                @Override
                                 public void onStart() {
                                    if (resource != null) {
                                        resource.start();
                                    }
                                }

                                @Override
                                 public void onStop() {
                                    if (resource != null) {
                                        resource.stop();
                                    }
                                }
                                });
                } catch (Exception ex) {
                    Log.e("Load Image ", "url (" + imgUri + ")", ex);
                }
            } else {

                spinner.setVisibility(View.VISIBLE);
                Glide.with(_context)
                        .load(Uri.parse(imgUri))
                        .asBitmap()
                        .error(ResUtil.getDrawable("default_img"))
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource,
                                                        GlideAnimation<? super Bitmap> glideAnimation) {
                                spinner.setVisibility(View.GONE);
                                // Sets the decoded bitmap on the PhotoView directly. SimpleTarget
                                // is not bound to any view.
                                photoView.setImageBitmap(resource);
                            }
                        });
            }

            // A tap on the photo or outside it closes the viewer, running onBackPressed (with its
            // exit animation) and then finish.
            photoView.setOnPhotoTapListener                              (new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    Log.i("ShowImage", "onPhotoTap");
                    TopicImagesShowAty.this.onBackPressed();
                    TopicImagesShowAty.this.finish();
                }

                @Override
                public void onOutsidePhotoTap() {
                    Log.i("ShowImage", "onOutsidePhotoTap");
                    TopicImagesShowAty.this.onBackPressed();
                    TopicImagesShowAty.this.finish();
                }
            });
            // Added at full size. The view is the object returned, which isViewFromObject matches
            // by equality.
            view.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

    }
}
