/*
 * Shows a list of Adv items as AdvView images, each inflated from the image layout and bound to
 * its ad, with one optional click listener shared by every image. Paging does nothing, so rows
 * come only from items placed in the list directly.
 */
package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevio.onecityapp.shop.protocol.result.Adv;
import com.ralnevio.onecityapp.widget.AdvView;
import com.ralnevio.wanbotongcheng.R;

public class AdvListAdapter extends ArrayListAdapter<Adv> {
	
	private LayoutInflater mInflater;
	private View.OnClickListener adClick;

	public AdvListAdapter(Context context) {
		super(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call. The image's tag holds the ad, so the shared
		// listener can tell which one was clicked.
		View view = mInflater.inflate(R.layout.view_image, null);
		AdvView image = (AdvView) view.findViewById(R.id.image);
		image.setTag(getItem(position));
		image.bindData((Adv) getItem(position));
		if(adClick != null)
			image.setOnClickListener(adClick);
		return view;
	}

	@Override
	public void moveToNextPage() {
		
	}

	@Override
	public void moveToFristPage() {
		
	}
	
	public void setAdClick(View.OnClickListener listener) {
		adClick = listener;
	}

}
