/*
 * Builds a tab strip of menu titles in which the entry at selectedPos is drawn with highlight text
 * on a white background, and all others with normal text on the divider color. Each getView call
 * inflates a new row and never reuses the recycled view. setSelectedPos only stores the index, so
 * the caller must refresh the view to see the change.
 */
package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.model.HomeItem;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;
import java.util.List;

public class NavGalleryAdapter extends BaseAdapter {
  private List<HomeItem.MenuItem> items;
  /**
   * Defaults to 0, so the first entry is highlighted until another is chosen.
   */
  private int selectedPos = 0;
  private Context context;

  public NavGalleryAdapter(ArrayList<HomeItem.MenuItem> items, Context context) {
    this.items = items;
    this.context = context;
  }

  /**
   * Does not call notifyDataSetChanged, so the highlight moves only on the next redraw.
   */
  public void setSelectedPos(int pos) {
    selectedPos = pos;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View v, ViewGroup parent) {
    HomeItem.MenuItem item = items.get(position);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A new view is inflated on every call and the passed-in view is ignored, so no row state
    // carries over between items.
    View view = inflater.inflate(R.layout.ec_nav_list_item, null);

    TextView name = (TextView) view.findViewById(R.id.name);
    name.setText(item.getTitle());

    if (selectedPos == position) {
      name.setTextColor(context.getResources().getColor(R.color.ec_tab_selected_text));
      ImageView bg_v = (ImageView) view.findViewById(R.id.ec_gallery_selected_bg);
      // The selected-background image is hidden in both branches, and selection shows only through
      // text color and row background.
      bg_v.setVisibility(View.GONE);
      RelativeLayout rl_layout = (RelativeLayout) view.findViewById(R.id.nav_item);
      rl_layout.setBackgroundResource(R.color.White);
    } else {
      name.setTextColor(context.getResources().getColor(R.color.tab_normal_text));
      ImageView bg_v = (ImageView) view.findViewById(R.id.ec_gallery_selected_bg);
      bg_v.setVisibility(View.GONE);
      RelativeLayout rl_layout = (RelativeLayout) view.findViewById(R.id.nav_item);
      rl_layout.setBackgroundResource(R.color.divider_bg);
    }

    return view;
  }

}
