/*
 * Builds the emoticon picker panel used when publishing. builder inflates the layout and finds its
 * list, bind fills the list with the emoticon set, callback hands the pick handler to the adapter,
 * and toParentView places the panel in a container. bind has to run before callback, because the
 * adapter exists only after bind.
 */
package cn.peltevan.gulu.gquan.module.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.peltevan.gulu.gquan.adapter.publish.FaceAdaper;
import cn.peltevan.gulu.gquan.util.Faces;
import cn.peltevan.gulu.gquan.util.ResUtil;

import rx.functions.Func1;

public class PublishFaceWidget {

    RecyclerView faceView;
    FaceAdaper faceAdaper;
    private View view;

    public PublishFaceWidget() {
    }

    public static PublishFaceWidget builder(Context context) {
        PublishFaceWidget publishFaceWidget = new PublishFaceWidget();


        publishFaceWidget.SetView(
                LayoutInflater.from(context).inflate(
                        ResUtil.getLayout("widget_publish_face"), null));
        return publishFaceWidget;
    }

    public void SetView(View view) {
        this.view = view;

        faceView = (RecyclerView) view.findViewById(ResUtil.getId("faceView"));

    }

    public PublishFaceWidget bind() {

        // Three rows laid out horizontally, so the picker scrolls sideways.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL);
        faceView.setLayoutManager(staggeredGridLayoutManager);
        faceAdaper = new FaceAdaper();
        faceAdaper.setData(Faces.emoticons);
        faceView.setAdapter(faceAdaper);
        return this;
    }

    public PublishFaceWidget callback(Func1<String, Void> callback) {
        // The adapter receives the handler here and is the one that calls it with a picked
        // emoticon string.
        faceAdaper.setCallback(callback);

        return this;
    }

    public void toParentView(LinearLayout panelView) {
        panelView.addView(view);
    }

}
