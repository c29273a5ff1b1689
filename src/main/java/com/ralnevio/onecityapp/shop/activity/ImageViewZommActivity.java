/*
 * Shows an image, passed as encoded bytes in the "bitmap" extra, in a zoomable view, or a default
 * drawable when the extra is missing or empty.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.widget.imagezoomview.GestureImageView;
import com.ralnevio.wanbotongcheng.R;

public class ImageViewZommActivity extends BaseActivity {

	private GestureImageView imageZoomView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageviewzoom_layout);
		imageZoomView=(GestureImageView)findViewById(R.id.zoomView);
		byte[] buff=getIntent().getByteArrayExtra("bitmap");
		if(buff!=null&&buff.length!=0){
	       try {
	    	   // A decode failure is printed and leaves the view without an image; decodeByteArray
	    	   // returns null for bytes it cannot read.
	    	   imageZoomView.setImageBitmap(BitmapFactory.decodeByteArray(buff, 0, buff.length));
		}catch (Exception e) {
			e.printStackTrace();
		}
		}else{
			imageZoomView.setBackgroundResource(R.drawable.info_default);
		}
	}
}
