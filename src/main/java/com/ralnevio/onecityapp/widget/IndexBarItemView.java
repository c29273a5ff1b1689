package com.ralnevio.onecityapp.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.ralnevio.wanbotongcheng.R;

/**
 * One entry of the index bar: centred text, drawn in the highlight colour when the entry is
 * marked (type -2 in IndexerBarAdapter).
 */
public class IndexBarItemView extends TextView {

	public IndexBarItemView(Context context, boolean highlighted) {
		super(context);
		setGravity(Gravity.CENTER);
		int padding = getResources().getDimensionPixelSize(R.dimen.index_bar_item_padding);
		setPadding(padding, padding, padding, padding);
		setTextColor(getResources().getColor(highlighted ? R.color.index_bar_item_highlight
				: R.color.index_bar_item_text));
	}
}
