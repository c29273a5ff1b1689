/*
 * Displays a single image in a fragment, taking its URL from the arguments under INFO_IMAGES_KEY.
 * onAttach keeps the host activity, and onCreate reads the URL and builds the display options.
 * onCreateView then creates an AsyncImageView that fills its parent with center crop and passes it
 * to the shared ImageLoader to load the URL.
 */
package com.ralnevio.onecityapp.shop.activity.infoActivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.widget.AsyncImageView;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InfoImagesItemFragment extends Fragment {
    public static final String INFO_IMAGES_KEY = "image_value";


    /**
     * Stays an empty string when no arguments are set, and becomes null if the arguments lack the
     * key.
     */
    private String imageUrl="";

    private DisplayImageOptions mDisplayImageOptions;
    private Activity mActivity;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for onCreateView, which needs it as the context for the new image view.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            imageUrl = bundle.getString(INFO_IMAGES_KEY);
            ImageLoaderOptions options = new ImageLoaderOptions();
            // Options are built only when arguments exist, so without arguments displayImage
            // receives null options.
            mDisplayImageOptions = options.getLoaderOptions(R.drawable.cs_pub_default_pic,R.drawable.cs_pub_default_pic,R.drawable.cs_pub_default_pic);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AsyncImageView imageView = new AsyncImageView(mActivity);
        // MATCH_PARENT in both directions lets the image fill the page, and CENTER_CROP scales it
        // to cover that area and trims the overflow.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(imageUrl, imageView, mDisplayImageOptions);
        return imageView;
    }
}
