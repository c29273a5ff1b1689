/*
 * Shows the cart being submitted as a read-only expandable list: each CartOrder is a shop group,
 * and each item in its detail list is a child row. The group and item layouts are the same ones
 * the cart screen uses, but this adapter hides their checkbox area. It shows no attribute line and
 * sets no click handlers. Groups show the shop name; items show the name, price, quantity and an
 * image from ImageLoader. refreshAdapter swaps the backing list and triggers a full redraw.
 */
package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.model.CartOrder;
import com.ralnevio.onecityapp.shop.model.CartOrder_detail;
import com.ralnevio.onecityapp.utils.ImageLoader;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

/**
 * 订单提交adapter，展示用户提交的购物车界面
 */
public class OrderSubmitCartAdapter extends BaseExpandableListAdapter {

	public OnGroupCheckListener onGroupCheckListener;
	public OnChildrenListener onChildrenListener;

	public void setListener(OnGroupCheckListener checkListener,
			OnChildrenListener childrenListener) {
		this.onGroupCheckListener = checkListener;
		this.onChildrenListener = childrenListener;
	}

	private LayoutInflater inflater;
	private List<CartOrder> cartOrderList;

	@SuppressWarnings("unused")
	private Context context;

	/**
	 * Stores the caller's list reference; later changes to it show after notifyDataSetChanged or
	 * refreshAdapter.
	 */
	public OrderSubmitCartAdapter(Context context, List<CartOrder> cartOrederLists) {
		this.context = context;
		this.cartOrderList = cartOrederLists;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return cartOrderList.get(groupPosition).getCartOrdet_DetailsLists()
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastPositoin, View convertView, ViewGroup viewGroup) {
		childViewHolder holder;
		// The item is looked up by group and child position in the current list, so positions must
		// be within the CartOrder's detail list.
		final CartOrder_detail cartOrder = cartOrderList.get(groupPosition)
				.getCartOrdet_DetailsLists().get(childPosition);
		// Only the views this screen fills are looked up; the cached holder leaves the attribute
		// and check fields unset.
		if (convertView == null) {
			holder = new childViewHolder();
			convertView = inflater.inflate(R.layout.ec_cart_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.cart_title);
			holder.price = (TextView) convertView
					.findViewById(R.id.cart_price);
			holder.number = (TextView) convertView
					.findViewById(R.id.cart_number);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_image);
			holder.checkLayout = (RelativeLayout) convertView
					.findViewById(R.id.checkLayout);
			convertView.setTag(holder);
		} else {
			holder = (childViewHolder) convertView.getTag();
		}

		holder.title.setText(cartOrder.getGoods_name());
		holder.price.setText(cartOrder.getGoods_price());
		// Concatenation turns the number into text, so setText shows the digits rather than
		// treating the value as a resource id.
		holder.number.setText(cartOrder.getGoods_number() + "");

		ImageLoader.getInstance().DisplayImage(
				new ImageLoader.Imager(cartOrder.getPicture(), holder.icon));
		// Hidden on every bind so no row ever shows the shared layout's checkbox area, whether the
		// row is new or recycled.
		holder.checkLayout.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A shop whose detail list is empty is shown as a header with no rows.
		return cartOrderList.get(groupPosition).getCartOrdet_DetailsLists()
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return cartOrderList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return cartOrderList.size();
	}

	@Override
	public long getGroupId(int grouPosition) {
		return grouPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isPositon,
			View convertView, ViewGroup parent) {
		ParentViewHolder holder;
		final CartOrder shopParent = cartOrderList.get(groupPosition);
		if (convertView == null) {
			holder = new ParentViewHolder();
			convertView = inflater.inflate(R.layout.shop_parent_item, null);
			holder.cart_shop = (TextView) convertView.findViewById(R.id.cart_shop);
			holder.check = (ImageView) convertView.findViewById(R.id.check);
			holder.checkLayout = (RelativeLayout) convertView.findViewById(R.id.checkLayout);
			convertView.setTag(holder);
		} else {
			holder = (ParentViewHolder) convertView.getTag();
		}
		// The shop header keeps only its name; the checkbox area of the shared layout is hidden on
		// each bind.
		holder.checkLayout.setVisibility(View.GONE);
		holder.cart_shop.setText(shopParent.getShopName());
		return convertView;
	}

	private static class ParentViewHolder {
		TextView cart_shop;
		ImageView check;
		RelativeLayout checkLayout;
	}

	private static class childViewHolder {
		TextView title;
		TextView shop;
		TextView price;
		ImageView icon;
		TextView number;
		ImageView check;
		RelativeLayout checkLayout;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Replaces the list reference and asks the list to rebuild all group and child rows.
	 */
	public void refreshAdapter(List<CartOrder> cartOrderList) {
		this.cartOrderList = cartOrderList;
		notifyDataSetChanged();
	}

	public interface OnGroupCheckListener {
		public void gourpCheck(String shopId, boolean isCheck);
	}

	public interface OnChildrenListener {
		public void childCheck(String shopId, int rec_id, boolean isCheck);
	}

}
