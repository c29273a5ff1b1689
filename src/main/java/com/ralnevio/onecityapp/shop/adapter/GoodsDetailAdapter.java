/*
 * Shows a product's comments in a paged list backed by one reusable CommentAction that carries the
 * product and company IDs. loadData puts a fresh listener on that action and submits it through
 * ProtocolManager. The result either replaces or extends the list, and the page counter moves
 * forward only on success. setListView wires pull-to-refresh to a full reload and the footer click
 * to loading the next page.
 */
package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.core.protocol.SoapItem;
import com.ralnevio.onecityapp.shop.protocol.action.CommentAction;
import com.ralnevio.onecityapp.shop.protocol.result.BussnissItem;
import com.ralnevio.onecityapp.shop.protocol.result.CommentItem;
import com.ralnevio.onecityapp.shop.protocol.result.CommentItemsResult;
import com.ralnevio.onecityapp.widget.PullRefenceList;
import com.ralnevio.wanbotongcheng.R;

public class GoodsDetailAdapter extends ArrayListAdapter<SoapItem> {

	  /**
	   * The next page number to request. It starts at 1 and goes up by one after each successful
	   * load.
	   */
	  private int page = 1;
	  private CommentAction mAction;
	  
	  public GoodsDetailAdapter(Context context, BussnissItem goods) {
	    super(context);
	    // Built once and reused for every request, so only the page number and the listener change
	    // between calls.
	    mAction = new CommentAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "ProductAttr");
	    mAction.addJsonParam("ProductID", goods.id);
	    mAction.addJsonParam("CompanyID", goods.shopId);
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    if (convertView == null) {
	      convertView = inflater.inflate(R.layout.list_comment_item, null);
	    }

	    // Every list entry must be a CommentItem, or this cast throws ClassCastException.
	    CommentItem item = (CommentItem) mList.get(position);
	    convertView.setTag(item);

	    TextView nameTx = (TextView) convertView.findViewById(R.id.comment_userName);
	    nameTx.setText(item.getUserName());
	    
	    TextView dateTx = (TextView) convertView.findViewById(R.id.comment_date);
	    dateTx.setText(item.getDate());

	    TextView contentTx = (TextView) convertView.findViewById(R.id.comment_content);
	    contentTx.setText(item.getContent());

	    return convertView;
	  }

	  @Override
	  public void moveToFristPage() {
	    page = 1;
	    mAction.setPage(page);
	  }

	  @Override
	  public void moveToNextPage() {
	    // Does not advance page itself, because onSucceed already did. For example, after the
	    // first successful load page is 2, and the next footer click requests page 2 and appends
	    // it.
	    mAction.setPage(page);
	  }

	  public void loadData() {
	    loadData(false);
	  }

	  public void loadData(final boolean isAdd) {
	    showProgress();
	    mAction.setActionListener(new SoapAction.ActionListener<CommentItemsResult>() {

	      @Override
	      public void onSucceed(CommentItemsResult result) {
	        // isAdd true appends the results for paging, and false replaces the list for a first
	        // load or a refresh.
	        if (isAdd) {
	          addItems(result.list);
	        } else {
	          setList(result.list);
	        }

	        // After an error page is not incremented, so a retry asks for the same page again.
	        refenceComplete(result.list);
	        page++;
	      }

	      @Override
	      public void onError(int resultCode) {
	        refenceComplete(null);
	      }
	    });

	    ProtocolManager.getProtocolManager().submitAction(mAction);
	  }

	  public void setListView(ListView listView) {
	    super.setListView(listView);
	    listView.setAdapter(this);
	    // Refresh and footer wiring happens only when the list is a PullRefenceList. A plain
	    // ListView just gets the adapter.
	    if (mListView instanceof PullRefenceList) {
	    	
	      ((PullRefenceList) mListView).setonRefreshListener(new PullRefenceList.OnRefreshListener() {

	        @Override
	        public void onRefresh() {
	          // Clears the rows, resets to page 1 and reloads in replace mode.
	          removeAll();
	          moveToFristPage();
	          loadData();
	        }
	      });

	      ((PullRefenceList) mListView).setFootOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	          moveToNextPage();
	          loadData(true);
	        }
	      });
	    }
	  }
}
