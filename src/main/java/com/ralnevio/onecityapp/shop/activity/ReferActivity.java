/*
 * Shows the signed-in user's favorites of one kind and lets the user open or delete them. The kind
 * comes from the "intent.collector" extra, and the screen closes at once when that extra is
 * missing. onCreate picks the title, the list adapter and the row listeners for that kind, and
 * gives the adapter the user id and a numeric Type code before the first load. A long press opens
 * a confirmation dialog. Its handler adds Type and SubjectId to the shared mAction, submits it,
 * and reloads the adapter when the call succeeds.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.adapter.ArrayListAdapter;
import com.ralnevio.onecityapp.shop.adapter.ECBusinessAdapter;
import com.ralnevio.onecityapp.shop.adapter.ECInfoListAdatper;
import com.ralnevio.onecityapp.shop.protocol.result.BussnissItem;
import com.ralnevio.onecityapp.shop.protocol.result.InfoItem;
import com.ralnevio.onecityapp.shop.protocol.result.ShopItem;
import com.ralnevio.wanbotongcheng.R;

public class ReferActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton back;
	private TextView backtitle;
	/**
	 * Holds the adapter built for the selected kind; each case assigns it after the first loadData
	 * call.
	 */
	private ArrayListAdapter referinformation;
	private ListView mListView;
	
	/**
	 * Values of the "intent.collector" extra. Each kind sends its own Type code to the server,
	 * both when listing and when deleting: INFO 3, SALE 1, BUY 2, SHOP 4.
	 */
	public static final int INFO_TYPE = 0;
	public static final int SALE_TYPE = 1;
	public static final int BUY_TYPE = 2;
	public static final int SHOP_TYPE = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_refer_member);
		backtitle=(TextView)findViewById(R.id.ec_title);
		back=(ImageButton)findViewById(R.id.ec_back);
		back.setOnClickListener(this);
		
		// Cached login entity. Its id is sent as CuserId on the list request and as UserId on the
		// delete action.
		LoginEntity lr = (LoginEntity) DataCache.getInstance().get("isLogined");
		// Yields -1 when the extra is absent.
		int type = getIntent().getIntExtra("intent.collector",-1);
		
		// finish() only schedules closing, so the else branch is what keeps the rest of the setup
		// from running without a kind.
		if(type == -1)finish();
		else{
			mListView=(ListView)findViewById(R.id.listview);
			// Lets the per-kind long-press listeners below receive events.
			mListView.setLongClickable(true);
			// UserId is set once on the shared delete action; each later confirmation adds Type
			// and SubjectId to that same action.
			mAction.addJsonParam("UserId",lr.id);
			switch (type) {
			case INFO_TYPE: {
				backtitle.setText(R.string.member_refer);
				final ECInfoListAdatper temp = new ECInfoListAdatper(
						ECInfoListAdatper.ITEM_TYPE.INFO_TYPE, this,"showcollection");
				
				temp.setListView(mListView);
				temp.addJsonParam("CuserId",lr.id);
				// Type 3 selects info favorites; the delete handler below must send the same code.
				temp.addJsonParam("Type",3);
				
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row's item is read from the R.id.tag_item tag; a row without one
						// opens nothing.
						InfoItem item = (InfoItem) view.getTag(R.id.tag_item);
						if(item!=null){
							Intent intent = new Intent(getApplicationContext(),ECInfoDetailsActivity.class);
							// The info detail screen receives the whole item, while the other
							// kinds pass only an id.
							intent.putExtra("info.entry", item);
							startActivity(intent);
						}
					}
				});
				
				mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						
						final InfoItem item = (InfoItem)view.getTag(R.id.tag_item);
						
						// Nothing is deleted on the long press itself; the request is built only
						// inside the dialog's click handler.
						showDialog("删除收藏","是否删除资讯收藏",R.string.cancel,R.string.sure,
								new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								mAction.addJsonParam("Type", 3);
								mAction.addJsonParam("SubjectId", item.id);
								// The listener is replaced on every confirmation. On success the
								// list reloads from loadData(false); an error leaves the list as
								// it was.
								mAction.setActionListener(new SoapAction.ActionListener<Integer>() {
									@Override
									public void onSucceed(Integer result) {
										temp.loadData(false);
									}
									@Override
									public void onError(int resultCode) {}
								});
								ProtocolManager.getProtocolManager().submitAction(mAction);							
							}
						});
						// Returning true marks the long press as consumed, so it is not also
						// handled as a click.
						return true;
					}
				});
				
				temp.loadData(false);
				referinformation=temp;
			}break;
			case SALE_TYPE: {
				backtitle.setText(R.string.member_produce);
				
				final ECBusinessAdapter temp = 
					new ECBusinessAdapter(ECBusinessAdapter.BUSINESS_TYPE.FAVORITE_TYPE, this,"showcollection");
				
				temp.setListView(mListView);
				temp.addJsonParam("CuserId",lr.id);
				temp.addJsonParam("Type", 1);
				// Resets the adapter to its first page before the first load.
				temp.moveToFristPage();
				
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						BussnissItem item = (BussnissItem) view.getTag(R.id.tag_item);
						if(item!=null){
							Intent intent = new Intent(getApplicationContext(),ECSupplyDetailsActivity.class);
							// The supply detail screen is opened by item id alone.
							intent.putExtra("intent.id", item.id);
							startActivity(intent);
						}
					}
				});
				mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(
							AdapterView<?> parent, View view,
							int position, long id) {
						final BussnissItem item = (BussnissItem)view.getTag(R.id.tag_item);
						showDialog("删除收藏","是否删除产品收藏",R.string.cancel,R.string.sure,
							new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mAction.addJsonParam("Type", 1);
								mAction.addJsonParam("SubjectId", item.id);
								mAction.setActionListener(new SoapAction.ActionListener<Integer>() {
									@Override
									public void onSucceed(Integer result) {
										temp.loadData(false);
									}
									@Override
									public void onError(int resultCode) {}
								});
								ProtocolManager.getProtocolManager().submitAction(mAction);							
							}
						});
						return true;
					}
				});
				temp.loadData(false);
				referinformation=temp;
			}break;
			case BUY_TYPE: {
				backtitle.setText(R.string.member_buy);
				final ECBusinessAdapter temp = 
					new ECBusinessAdapter(ECBusinessAdapter.BUSINESS_TYPE.BUY_TYPE, this,"showcollection");
				
				temp.setListView(mListView);
				temp.addJsonParam("CuserId",lr.id);
				temp.addJsonParam("Type", 2);
				temp.moveToFristPage();
				
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						BussnissItem tag = (BussnissItem)view.getTag(R.id.tag_item);
					}
				});
				
				mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,View view, 
							int position, long id) {
						
						// Buy rows carry their item as the plain tag (ECBusinessAdapter.buyView).
						final BussnissItem item = (BussnissItem)view.getTag();
						
						showDialog("删除收藏","是否删除求购收藏",R.string.cancel,R.string.sure,
							new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mAction.addJsonParam("SubjectId",item.id);
								mAction.addJsonParam("Type",2);
								mAction.setActionListener(new SoapAction.ActionListener<Integer>() {
									@Override
									public void onSucceed(Integer result) {
										temp.loadData(false);
									}
									@Override
									public void onError(int resultCode) {}
								});
								ProtocolManager.getProtocolManager().submitAction(mAction);							
							}
						});
						// Returning false leaves this long press unconsumed, unlike the other
						// kinds.
						return false;
					}
				});
				
				temp.loadData(false);
				referinformation=temp;
			}
			break;
			case SHOP_TYPE: {
				backtitle.setText(R.string.member_shop);
				final ECInfoListAdatper temp = new ECInfoListAdatper(
									ECInfoListAdatper.ITEM_TYPE.SHOP_TYPE, this,"showcollection");
				
				temp.setListView(mListView);
				temp.addJsonParam("CuserId",lr.id);
				temp.addJsonParam("Type", 4);
				temp.moveToFristPage();
				
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ShopItem item = (ShopItem) view.getTag(R.id.tag_item);
						if(item != null){
							Intent intent = new Intent(getApplicationContext(),ECShopsDetailsActivity.class);
							// Shop favorites are keyed by shopId; the delete below uses the same
							// field as SubjectId.
							intent.putExtra("intent.id", item.shopId);
							startActivity(intent);
						}
					}
				});
				
				mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,View view,
							int position, long id) {
						final ShopItem item = (ShopItem)view.getTag(R.id.tag_item);
						showDialog("删除收藏","是否删除店铺收藏",R.string.cancel,R.string.sure,
								new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mAction.addJsonParam("SubjectId",item.shopId);
								mAction.addJsonParam("Type",4);
								mAction.setActionListener(new SoapAction.ActionListener<Integer>() {
									@Override
									public void onSucceed(Integer result) {
										temp.loadData(false);
									}
									@Override
									public void onError(int resultCode) {}
								});
								ProtocolManager.getProtocolManager().submitAction(mAction);
							}
						});
						return true;
					}
				});
				
				temp.loadData(false);
				referinformation = temp;
			}break;	
			default:break;
			}//end of switch
		}
	}
	
	/**
	 * One action serves every delete on this screen and is built during construction, before
	 * onCreate adds UserId. parseJson never reads the response and always returns 1; the listeners
	 * ignore that value.
	 */
	private SoapAction<Integer> mAction = new SoapAction<Integer>(SoapAction.ACTION_TYPE.ACTION_COMMON,"delcollection") {
		@Override
		protected Integer parseJson(String json) throws Exception {
			return 1;
		}};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ec_back:
			// Sends the "sw.login" broadcast before closing.
			sendBroadcast(new Intent("sw.login"));
			finish();
			break;
		default:
			break;
		}
	}
	
}
