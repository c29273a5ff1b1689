/*
 * Image view that keeps one advert record and loads its image URL through the shared ImageLoader,
 * passing a corner radius read from a dimension resource.
 */
package com.ralnevio.onecityapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralnevio.onecityapp.shop.protocol.result.Adv;
import com.ralnevio.onecityapp.utils.ImageLoader;
import com.ralnevio.wanbotongcheng.R;

public class AdvView extends ImageView {
    private static final String TAG = "AdvView";
	private Adv mData;
	
	public AdvView(Context context) {
		super(context);
	}

	public AdvView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void bindData(Adv data){
		// Null data is ignored, so the previous record and image stay in place.
		if(data != null){
			mData = data;
			// The radius reuses the advert height dimension, already converted to whole pixels.
			int roundRadius = this.getResources().getDimensionPixelSize(R.dimen.flow_adv_height);
			ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(mData.imageUrl,this,roundRadius,0));
			
		}
	}
	
	public Adv getData(){
		return mData;
	}

}
