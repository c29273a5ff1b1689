/*
 * A popup that shows a list of menu items through the NavGalleryAdapter and item click listener
 * supplied by the caller. It is one third of the window width, wraps its height unless the caller
 * resizes it, takes focus and has a white background. A touch released above the top of the list
 * dismisses it.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralnevio.onecityapp.shop.adapter.NavGalleryAdapter;
import com.ralnevio.onecityapp.shop.model.HomeItem;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;

public class ShopPopupWindow extends PopupWindow {

	private View mMenuView;
	private NavGalleryAdapter adapter;
	private ListView gallery;
	private ArrayList<HomeItem.MenuItem> catagory;

	@SuppressWarnings("deprecation")
	public ShopPopupWindow(Activity context, ArrayList<HomeItem.MenuItem> orderType,
			AdapterView.OnItemClickListener itemsOnClick, NavGalleryAdapter adapter) {
		super(context);
		catagory = orderType;
		this.adapter = adapter;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.shoppopupwindow_layout, null);

		gallery = (ListView) mMenuView.findViewById(R.id.nav_gallery);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		int width = Util.getWindowWidth(context);
		// For a window 1080 pixels wide, the popup is 360 pixels wide.
		this.setWidth(width / 3);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.White));
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The list's top is measured in the same coordinates as the touch's y, both
				// relative to mMenuView, so y < height means the touch ended in the space above
				// the list.
				int height =
						mMenuView.findViewById(R.id.nav_gallery).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returns true, so the root view consumes every touch it receives, not only the
				// ones that dismiss the popup.
				return true;
			}
		});

	}
}
