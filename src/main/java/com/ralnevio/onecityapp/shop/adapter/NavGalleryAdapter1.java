/*
 * Builds a tab strip of menu titles in the same way as the other nav adapter, but from its own row
 * layout. The selected entry gets black text and a visible selection image, while the others get
 * normal text with that image invisible. Each getView call inflates a new row, and setSelectedPos
 * needs a later refresh to show.
 */
package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.model.HomeItem;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;
import java.util.List;

public class NavGalleryAdapter1 extends BaseAdapter {
  private List<HomeItem.MenuItem> items;
  private int selectedPos = 0;
  private Context context;

  public NavGalleryAdapter1(ArrayList<HomeItem.MenuItem> items, Context context) {
    this.items = items;
    this.context = context;
  }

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
    // The recycled view is ignored and a new row is inflated every time.
    View view = inflater.inflate(R.layout.ec_nav_list_item1, null);

    TextView name = (TextView) view.findViewById(R.id.name);
    name.setText(item.getTitle());

    if (selectedPos == position) {
      name.setTextColor(context.getResources().getColor(android.R.color.black));
      view.findViewById(R.id.ec_gallery_selected_bg).setVisibility(View.VISIBLE);
    } else {
      name.setTextColor(context.getResources().getColor(R.color.tab_normal_text));
      // INVISIBLE rather than GONE keeps the image's space, so rows stay the same size whether
      // selected or not.
      view.findViewById(R.id.ec_gallery_selected_bg).setVisibility(View.INVISIBLE);
    }

    return view;
  }

}
