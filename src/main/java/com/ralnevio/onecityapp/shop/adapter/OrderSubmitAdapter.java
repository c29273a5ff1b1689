/*
 * Shows the order's lines read-only in the cart row layout. Each bind sets the name, attributes,
 * price and count, loads the picture through the app's own ImageLoader, and hides the cart's check
 * area.
 */
package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.model.OrderDetail;
import com.ralnevio.onecityapp.utils.ImageLoader;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

/**
 * 确认订单页的商品列表（只读）：名称、所选属性、单价、数量，用购物车的行布局，隐藏勾选框。
 */
public class OrderSubmitAdapter extends BaseAdapter {

	private List<OrderDetail> detailList;
	private LayoutInflater inflater;

	public OrderSubmitAdapter(Context context, List<OrderDetail> detailList) {
		this.detailList = detailList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return detailList.size();
	}

	@Override
	public Object getItem(int position) {
		return detailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ec_cart_item, null);
		}
		// No holder is kept, so each view is looked up on every bind; the count is turned into
		// text with + "" because setText(int) would read it as a string resource id.
		OrderDetail detail = detailList.get(position);
		((TextView) convertView.findViewById(R.id.cart_title)).setText(detail.getGoodsName());
		((TextView) convertView.findViewById(R.id.cart_good_attr)).setText(detail.getAttrs());
		((TextView) convertView.findViewById(R.id.cart_price)).setText(detail.getPrice());
		((TextView) convertView.findViewById(R.id.cart_number)).setText(detail.getCount() + "");
		ImageLoader.getInstance().DisplayImage(
				new ImageLoader.Imager(detail.getPicture(), (ImageView) convertView.findViewById(R.id.icon_image)));
		// Hidden on every bind, since the cart layout's selection area has no role here and a
		// recycled row must not show it.
		convertView.findViewById(R.id.checkLayout).setVisibility(View.GONE);
		return convertView;
	}
}
