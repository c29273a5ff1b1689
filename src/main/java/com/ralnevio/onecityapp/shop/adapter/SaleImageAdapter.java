/*
 * Shows a list of images fetched through the protocol layer, one image view per entry. loadData
 * submits an image-items request and, on success, hands the result list to setList from the base
 * adapter. getView then reads each entry's iconURL as an integer drawable resource id.
 */
package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.core.protocol.SoapItem;
import com.ralnevio.onecityapp.shop.protocol.action.ImageItemsAction;
import com.ralnevio.onecityapp.shop.protocol.result.ImageItem;
import com.ralnevio.onecityapp.shop.protocol.result.ImageItemsResult;
import com.ralnevio.wanbotongcheng.R;

public class SaleImageAdapter extends ArrayListAdapter<SoapItem> {
	private LayoutInflater mInflater;
	public SaleImageAdapter(Context context) {
		super(context);
		  mInflater = (LayoutInflater)context.getSystemService   
		            (Context.LAYOUT_INFLATER_SERVICE);  
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		View view = mInflater.inflate(R.layout.sale_view_image,null);
		ImageView image = (ImageView)view.findViewById(R.id.image);
		ImageItem item = (ImageItem) mList.get(position);
		// iconURL must hold a numeric resource id; Integer.parseInt throws NumberFormatException
		// on any other text.
		image.setImageResource(Integer.parseInt(item.iconURL));
		return view;
	}
	
	/**
	 * The request runs through ProtocolManager and the list changes only when the success callback
	 * delivers a result.
	 */
	public void loadData(){
		ImageItemsAction action = new ImageItemsAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"getImageItems");
		action.setActionListener(new SoapAction.ActionListener<ImageItemsResult>() {

			@Override
			public void onSucceed(ImageItemsResult result) {
				setList(result.getList());
			}

			@Override
			public void onError(int resultCode) {
				
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	@Override
	public void moveToNextPage() {
		
	}

	@Override
	public void moveToFristPage() {
		
	}

	
}
