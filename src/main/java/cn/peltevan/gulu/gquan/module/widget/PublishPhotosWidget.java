/*
 * Builds the horizontal photo strip used when publishing. builder inflates the layout and finds
 * its views, bind attaches a photo adapter made from the activity, and toParentView adds the panel
 * to a container. setPhotoUploadStatus and getResult only forward to that adapter, so they work
 * only after bind.
 */
package cn.peltevan.gulu.gquan.module.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.peltevan.gulu.gquan.adapter.publish.PhotosAdaper;
import cn.peltevan.gulu.gquan.util.ResUtil;

import java.util.List;

import rx.functions.Func1;

public class PublishPhotosWidget {

    private View view;
    PhotosAdaper photosAdaper;
    RecyclerView photosView;
    LinearLayout layoutPhotos;
    private Func1<String, Void> mCallback;
    private LinearLayout panelView;

    public PublishPhotosWidget() {
    }

    public static PublishPhotosWidget builder(Context context) {
        PublishPhotosWidget publishPhotosWidget = new PublishPhotosWidget();


        publishPhotosWidget.SetView(
                LayoutInflater.from(context).inflate(
                        ResUtil.getLayout("widget_publish_photos"), null));
        return publishPhotosWidget;
    }

    public void SetView(View view) {
        this.view = view;
        photosView = (RecyclerView) view.findViewById(ResUtil.getId("photosView"));
        layoutPhotos = (LinearLayout) view.findViewById(ResUtil.getId("layoutPhotos"));
    }

    public PublishPhotosWidget bind(Activity activity) {

        // A new adapter is made on every bind, so each bind starts from a fresh adapter and
        // discards the earlier one.
        photosAdaper = new PhotosAdaper(activity);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        photosView.setLayoutManager(linearLayoutManager);

        photosView.setAdapter(photosAdaper);

        return this;
    }

    public void setPhotoUploadStatus(String photo, boolean status) {
        // The photo is named by the same string the adapter's list holds; the flag marks whether
        // its upload succeeded.
        photosAdaper.setUploadStatus(photo, status);
    }

    public List<String> getResult() {

        // Gives back the adapter's photo list as it stands when called.
        return photosAdaper.getData();
    }

    public void toParentView(LinearLayout panelView) {

        this.panelView = panelView;
        panelView.addView(view);
    }

}
