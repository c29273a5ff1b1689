package com.ralnevio.onecityapp.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralnevio.wanbotongcheng.R;

/**
 * 多级选择弹出框：全宽、半屏高，显示在标题栏下方。内容里的 LinearLayout R.id.multlevelLayout
 * 由调用者放入各级列表；点击框外关闭。
 */
public class MultlevelPopupWindow extends PopupWindow {

	public MultlevelPopupWindow(Activity context) {
		super(context);
		View contentView = LayoutInflater.from(context).inflate(R.layout.multlevel_popupwindow, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(Util.getWindowHeight(context) / 2);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background is needed for touches outside to dismiss the window.
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.multlevel_popup_bg)));
	}

	/**
	 * Shows the window just below the anchor (the title bar).
	 */
	public void showMultlevelWindow(RelativeLayout anchor) {
		showAsDropDown(anchor);
	}
}
