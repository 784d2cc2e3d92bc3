/*
 * Shows one image full size with a text label, both taken from the fragment arguments. newInstance
 * stores the media and the label, and onCreate reads them back into fields. onCreateView then
 * inflates the layout, loads the image URL into the ImageView and sets the label. Both clickable
 * areas send their clicks to onCustomClick.
 */
package cn.peltevan.gulu.gquan.module.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.BaseFragment;
import cn.peltevan.gulu.gquan.model.Media;
import cn.peltevan.gulu.gquan.util.Images;
import cn.peltevan.gulu.gquan.util.ResUtil;

public class TopicBigImageFragment extends BaseFragment {

    Media media;
    String title;


    /**
     * The media goes under the key "medias" and the string under "position". onCreate reads the
     * same keys, so both places must change together.
     */
    public static TopicBigImageFragment newInstance(Media medias, String position) {
        TopicBigImageFragment f = new TopicBigImageFragment();
        Bundle args = new Bundle();
        args.putSerializable("medias", medias);
        args.putString("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields stay null when no arguments were set. onCreateView dereferences media, so the
        // fragment must be created through newInstance.
        if (getArguments() != null) {
            media = (Media) getArguments().getSerializable("medias");
            title = getArguments().getString("position");
        }
    }

    ImageView imageshowIV;
    TextView imageIvPage;
    RelativeLayout imageIvSave;
    RelativeLayout viewBigImage;
    TextView viewBigImageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                ResUtil.getLayout("widget_image_view_item"),
                container, false);

        // Views are looked up by resource names that ResUtil resolves at runtime. A wrong name
        // gives a null view, and the listener setup below then fails.
        imageshowIV = (ImageView) rootView.findViewById(ResUtil.getId("imageshowIV"));
        imageIvPage = (TextView) rootView.findViewById(ResUtil.getId("imageIvPage"));
        imageIvSave = (RelativeLayout) rootView.findViewById(ResUtil.getId("imageIvSave"));
        viewBigImageText = (TextView) rootView.findViewById(ResUtil.getId("viewBigImageText"));
        viewBigImage = (RelativeLayout) rootView.findViewById(ResUtil.getId("viewBigImage"));

        viewBigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCustomClick(v);
            }
        });
        imageIvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCustomClick(v);
            }
        });

        Images.loadImage(getContext(), media.getUrl(), imageshowIV);
        // The "position" argument is shown as-is as the page label text.
        imageIvPage.setText(title);

        return rootView;
    }

    /**
     * Both listeners send clicks here. The view id is compared against ids resolved by name, so
     * the names must match those used in onCreateView.
     */
    public void onCustomClick(View v) {
        if (v.getId() == ResUtil.getId("viewBigImage")) {

        } else if (v.getId() == ResUtil.getId("imageIvSave")) {

        }
    }
}
