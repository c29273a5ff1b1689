/*
 * Shows a list of keyword strings, each with a delete control, and sends both row clicks and
 * delete clicks to one shared listener. The paging hooks inherited from ArrayListAdapter do
 * nothing here.
 */
package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevio.wanbotongcheng.R;

public class KeywordAdapter extends ArrayListAdapter<String> {
  private View.OnClickListener mOnClickListener;

  public void setOnClickListener(View.OnClickListener onClickListener) {
    mOnClickListener = onClickListener;
  }

  public KeywordAdapter(Context context) {
    super(context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.list_item_history, null);
      // The listener is attached only when a row is first inflated, so it must be set before the
      // list builds rows, or those rows never get one.
      if (mOnClickListener != null) {
        convertView.findViewById(R.id.tab_del).setOnClickListener(mOnClickListener);
        convertView.setOnClickListener(mOnClickListener);
      }
    }
    TextView tv = (TextView) convertView.findViewById(R.id.tab_tx);
    tv.setText(mList.get(position));

    // The delete button's tag holds the keyword so the shared listener can tell which entry was
    // tapped.
    convertView.findViewById(R.id.tab_del).setTag(mList.get(position));
    return convertView;
  }

  /**
   * Keywords are not paged, so both paging hooks are left empty.
   */
  @Override
  public void moveToNextPage() {

  }

  @Override
  public void moveToFristPage() {

  }
}
