/*
 * Shows a shopping cart as an expandable list: each CartOrder is a shop group, and each item in
 * its detail list is a child row. Group and child rows each carry a checkbox. A tap on a checkbox
 * flips the model's check flag in place and then reports the new state to the registered listener,
 * with the shop id (and the cart id for items). The row icons are redrawn only when the views are
 * bound again, for example after refreshAdapter. Both listeners come from setListener and are
 * called directly from the click handlers.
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

import com.ralnevio.onecityapp.shop.model.AttrNode;
import com.ralnevio.onecityapp.shop.model.CartOrder;
import com.ralnevio.onecityapp.shop.model.CartOrder_detail;
import com.ralnevio.onecityapp.utils.ImageLoader;
import com.ralnevio.onecityapp.utils.StringUtil;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

/**
 * 订单adapter
 */
public class OrderAdapter extends BaseExpandableListAdapter {

	/**
	 * Both listeners are called without a null check, so setListener must run before the user can
	 * tap a checkbox or long-press an item.
	 */
	public OnGroupCheckListener onGroupCheckListener;
	public OnChildrenListener onChildrenListener;

	public void setListener(OnGroupCheckListener checkListener,OnChildrenListener childrenListener) {
		this.onGroupCheckListener = checkListener;
		this.onChildrenListener =childrenListener;
	}

	private LayoutInflater inflater;
	private List<CartOrder> cartOrderList;

	@SuppressWarnings("unused")
	private Context context;

	/**
	 * Keeps the caller's list reference rather than a copy, so edits to that list show up once
	 * notifyDataSetChanged runs.
	 */
	public OrderAdapter(Context context, List<CartOrder> cartOrederLists) {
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
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastPositoin, View convertView, ViewGroup viewGroup) {
		childViewHolder holder;
		// The detail is resolved before the holder is bound so the click handlers below close over
		// this row's item and not a recycled one.
		final CartOrder_detail cartOrder = cartOrderList.get(groupPosition)
				.getCartOrdet_DetailsLists().get(childPosition);
		// A new row is inflated and its views cached in a holder stored as the tag; a recycled row
		// reuses that holder and skips findViewById.
		if (convertView == null) {
			holder = new childViewHolder();
			convertView = inflater.inflate(R.layout.ec_cart_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.cart_title);
			holder.goodAttr = (TextView) convertView
					.findViewById(R.id.cart_good_attr);
			holder.price = (TextView) convertView
					.findViewById(R.id.cart_price);
			holder.number = (TextView) convertView
					.findViewById(R.id.cart_number);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_image);
			holder.check = (ImageView) convertView.findViewById(R.id.check);
			holder.checkLayout = (RelativeLayout) convertView
					.findViewById(R.id.checkLayout);
			convertView.setTag(holder);
		} else {
			holder = (childViewHolder) convertView.getTag();
		}

		holder.title.setText(cartOrder.getGoods_name());
		// Joins each attribute name with its sub-values, e.g. one attribute "Color" with subs Red
		// and Blue gives "Color: Red  : Blue  ".
		String goodAttrStr = "";
		for (int i = 0; i < cartOrder.getAttrs().size(); i++) {
			goodAttrStr = goodAttrStr + cartOrder.getAttrs().get(i).getName();
			for (AttrNode bean : cartOrder.getAttrs().get(i).getSub()) {
				goodAttrStr = goodAttrStr + ": " + bean.getName() + "  ";
			}
		}
		// Both visibility states are set because a recycled row may still show the previous item's
		// attribute line.
		if (!StringUtil.isNullWithTrim(goodAttrStr)) {
			holder.goodAttr.setText(goodAttrStr);
			holder.goodAttr.setVisibility(View.VISIBLE);
		} else {
			holder.goodAttr.setVisibility(View.GONE);
		}

		holder.price.setText(cartOrder.getGoods_price());
		// Concatenation turns the number into text, so setText shows the digits instead of
		// treating the value as a resource id.
		holder.number.setText(cartOrder.getGoods_number() + "");

		ImageLoader.getInstance().DisplayImage(
				new ImageLoader.Imager(cartOrder.getPicture(), holder.icon));

		// Both branches are required; a recycled row would otherwise keep the previous item's
		// checkbox image.
		if (cartOrder.isCheck()) {
			holder.check.setBackgroundResource(R.drawable.checkbox_checked);
		} else {
			holder.check.setBackgroundResource(R.drawable.checkbox_normal);
		}

		// Flips the detail's flag first, then reports shop id, cart id and the new flag; the
		// checkbox image itself changes only on the next bind.
		holder.checkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (cartOrder.isCheck()) {
					cartOrder.setCheck(false);
				} else {
					cartOrder.setCheck(true);
				}
				onChildrenListener.childCheck(cartOrderList.get(groupPosition)
						.getShopId(), cartOrder.getCartid(),
						cartOrder.isCheck());
			}
		});

		// Returning false leaves the long press unconsumed, so other long-click handling on the
		// list can still run.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				onChildrenListener.childLongClick(cartOrderList.get(
						groupPosition).getShopId(), cartOrder.getCartid());
				return false;
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group's child count is the size of its detail list; an empty list gives a group with
		// no rows.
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
			holder.cart_shop = (TextView) convertView
					.findViewById(R.id.cart_shop);
			holder.check = (ImageView) convertView.findViewById(R.id.check);
			holder.checkLayout = (RelativeLayout) convertView
					.findViewById(R.id.checkLayout);
			convertView.setTag(holder);
		} else {
			holder = (ParentViewHolder) convertView.getTag();
		}
		// The shop name and the check icon are rebound on every call because group rows are
		// recycled too.
		holder.cart_shop.setText(shopParent.getShopName());
		if (shopParent.isCheck()) {
			holder.check.setBackgroundResource(R.drawable.checkbox_checked);
		} else {
			holder.check.setBackgroundResource(R.drawable.checkbox_normal);
		}
		// Only the shop's own flag is flipped here; its items' flags are left for the listener to
		// update.
		holder.checkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (shopParent.isCheck()) {
					shopParent.setCheck(false);
				} else {
					shopParent.setCheck(true);
				}
				onGroupCheckListener.gourpCheck(shopParent.getShopId(),
						shopParent.isCheck());
			}
		});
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
		TextView goodAttr;
		TextView price;
		ImageView icon;
		TextView number;
		ImageView check;
		RelativeLayout checkLayout;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Swaps in a new list and redraws all rows, rebinding every checkbox icon from the model
	 * flags.
	 */
	public void refreshAdapter(List<CartOrder> cartOrderList) {
		this.cartOrderList = cartOrderList;
		notifyDataSetChanged();
	}

	public interface OnGroupCheckListener {

		public void gourpCheck(String shopId, boolean isCheck);

	}

	/**
	 * Carries the shop id and cart id so the receiver can find the item without the list position.
	 */
	public interface OnChildrenListener {
		public void childCheck(String shopId, int cartId, boolean isCheck);

		public void childLongClick(String shopId, int cartId);
	}

}
