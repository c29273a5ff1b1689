/*
 * Searches products or shops by keyword and shows the results as pages in a pull-to-refresh list.
 * A button click or a pull-down asks for the page set in mPage, and a pull-up asks for the next
 * page only if the last page had 10 rows. searchInfoThread builds and submits a SearchAction on a
 * new thread. When it succeeds, parseData turns the JSON array into entities and clears or appends
 * the list for the current type. It then sets the list mode from the page size and attaches the
 * matching adapter. searchType, mPage and getSearchListSize are shared by the click handlers, the
 * pull handlers and the response callbacks.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.findActivity.adapter.FindProductListAdapter;
import com.ralnevio.onecityapp.shop.activity.findActivity.result.FindProdListEntity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.action.SearchAction;
import com.ralnevio.onecityapp.shop.activity.homeActivity.adapter.Recommend_shop_adapter;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.BusinessShopEntity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.result.SearchResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.wanbotongcheng.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener{

	private EditText keyWordEt;
	private Button searchBtn;
	
	private int searchType = 0;//0 => 产品搜索，1=>店铺搜索
	private TextView multBtnTv;
	private List<FindProdListEntity> productList;
	private List<BusinessShopEntity> shopList;
	private FindProductListAdapter productListAdapter;
	private Recommend_shop_adapter recomShopListAdapter;
	private String searchKeyWord;
	private String[] typeArray;
	private PullToRefreshListView setDataListView;
	/**
	 * Zero-based page index sent with each request. It is reset on pull-down or type change,
	 * raised on a pull-up, and lowered again if that request fails.
	 */
	private int mPage = 0;
	/**
	 * Row count of the last parsed page; exactly 10 is taken to mean more pages may follow.
	 */
	private int getSearchListSize = 0;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;
	private ImageView emptyEditText;
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.ec_search_activity);
	    ImageLoaderOptions options = new ImageLoaderOptions();
	    mImageOptions = options.getLoaderOptions(R.drawable.csl_pub_small_icon, R.drawable.csl_pub_small_icon,
				R.drawable.csl_pub_small_icon);
		initView();
	    
    }

	/**
	 * 初始化控件
	 */
	private void initView() {
	    ImageView returnIv = (ImageView) findViewById(R.id.return_iv);
	    keyWordEt = (EditText) findViewById(R.id.keyword);
	    searchBtn = (Button) findViewById(R.id.search_button);
	    multBtnTv = (TextView) findViewById(R.id.mult_button);
	    emptyEditText = (ImageView) findViewById(R.id.empty_edit_text);
	    setDataListView = (PullToRefreshListView) findViewById(R.id.keys_list);

	    typeArray = getResources().getStringArray(R.array.search_type_array);
	    // The label is the search_type_array entry at searchType, so that array's order must match
	    // 0 for products and 1 for shops.
	    multBtnTv.setText(typeArray[searchType]);
	    setPullToRefresh();
	    // Starts with both pull directions enabled; parseData narrows this after each page.
	    setDataListView.setMode(PullToRefreshBase.Mode.BOTH);
	    setDataListView.setOnRefreshListener(this);
	    setDataListView.getRefreshableView().setOnItemClickListener(this);

	    mImageLoader = ImageLoader.getInstance();

	    productList = new ArrayList<FindProdListEntity>();
	    shopList = new ArrayList<BusinessShopEntity>();
	    // Both adapters wrap the lists that parseData fills. The product adapter is attached first
	    // because searchType starts at 0.
	    productListAdapter = new FindProductListAdapter(SearchActivity.this, productList, mImageOptions, mImageLoader,
	    		2);
		recomShopListAdapter = new Recommend_shop_adapter(SearchActivity.this, shopList);
		setDataListView.setAdapter(productListAdapter);
	    returnIv.setOnClickListener(this);
	    searchBtn.setOnClickListener(this);
	    multBtnTv.setOnClickListener(this);
	    emptyEditText.setOnClickListener(this);

	    keyWordEt.addTextChangedListener(new TextWatcher() {

		    @Override
		    public void onTextChanged(CharSequence cs, int start, int before, int count) {
			    // The clear icon shows only while the field holds text.
			    if (cs == null || cs.length() == 0) {
				    emptyEditText.setVisibility(View.GONE);
			    } else {
				    if (emptyEditText.getVisibility() != View.VISIBLE)
					    emptyEditText.setVisibility(View.VISIBLE);
			    }
		    }

		    @Override
		    public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

		    }

		    @Override
		    public void afterTextChanged(Editable edt) {
		    }
	    });
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_iv:
			softHideDimmiss();
			finish();
			System.gc();
			break;
		case R.id.search_button:
			softHideDimmiss();
			// The trimmed keyword is stored here, and later pull-downs and pull-ups reuse it until
			// the button is pressed again.
			searchKeyWord = keyWordEt.getText().toString().trim();
			showProgress("搜索中...");
			searchInfoThread();
			break;
		case R.id.mult_button:
			softHideDimmiss();
			showTypeDialog();
			break;
		case R.id.empty_edit_text:
			keyWordEt.setText("");
			break;
		default:
			break;
		}
	}

	private void setPullToRefresh(){
			// (false, true) selects the end (pull-up) loading layout and (true, false) the start
			// (pull-down) one.
			setDataListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
			setDataListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
			setDataListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");
			setDataListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
			setDataListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
			setDataListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开刷新...");
	}
	
	/**
	 * 选择搜索类型，产品/商铺
	 */
	private void showTypeDialog(){
		AlertDialog.Builder typeDialog = new AlertDialog.Builder(this);
		typeDialog.setCancelable(true);
		typeDialog.setSingleChoiceItems(R.array.search_type_array, searchType,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Changing the type only resets the page; no request is sent until the
						// next search or pull.
						searchType = which;
						mPage = 0 ;
						multBtnTv.setText(typeArray[searchType]);
						dialog.dismiss();
					}
				});
		typeDialog.show();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: "+label);
		mPage = 0;
		searchInfoThread();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: page 0 returned 10 rows, so mPage becomes 1 and the next page is fetched. With
		// 7 rows no request is sent.
		if(getSearchListSize == 10){
			mPage++;
			searchInfoThread();
		} else {
			// onRefreshComplete is posted so it runs after this refresh callback returns rather
			// than inside it.
			setDataListView.post(new Runnable() {
				@Override
				public void run() {
					setDataListView.onRefreshComplete();
				}
			});
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(searchType == 0 ){
			Intent intent = new Intent(SearchActivity.this,ECSupplyDetailsActivity.class);
			// The list view's position counts one header row, so position 1 maps to index 0. The
			// product id string is parsed to an int, while the shop id is passed as returned.
			intent.putExtra("intent.id", Integer.parseInt(productList.get(position - 1).id));
			startActivity(intent);
		}else{
			Intent intent = new Intent(SearchActivity.this,ECShopsDetailsActivity.class);
			intent.putExtra("intent.id", shopList.get(position - 1).getShopid());
			startActivity(intent);
		}
	}
	

	private void searchInfoThread() {
	    new Thread(new Runnable() {

		    @Override
		    public void run() {
		    	SearchAction action = new SearchAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "searchlist");
		    	// The type is captured when the request is built, so a response that arrives after
		    	// the user switches type is dropped by the check in onSucceed.
		    	final int requestType = searchType;
				action.setKeyWord(searchKeyWord);
				action.setOrderType(1);
				action.setPage(mPage);
				// Server type codes run opposite to searchType: products (0) send 2 and shops (1)
				// send 1.
				if (requestType == 0) {
					action.setType(2);
				} else {
					action.setType(1);
				}
				LoginEntity entity = (LoginEntity) DataCache.getInstance().get("isLogined");
				// Guests search with user id "0".
				if (entity == null) {
					action.setUserId("0");
				} else {
					action.setUserId(entity.id);
				}
				ProtocolManager.getProtocolManager().submitAction(action);
				action.setActionListener(new SoapAction.ActionListener<SearchResult>() {
					@Override
					public void onSucceed(SearchResult result) {
						dismissProgress();
						setDataListView.onRefreshComplete();
						// Only info 500 is parsed; any other value just ends the progress dialog
						// and the refresh spinner.
						if (result.info == 500 && requestType == searchType) {
							String reusltMsg = result.getMsg();
							parseData(reusltMsg);
						}
					}

					@Override
					public void onError(int resultCode) {
						// Undoes the page raised by a pull-up. Example: page 2 fails, mPage
						// returns to 1, and the next pull-up asks for page 2 again.
						if (mPage > 0) {
							mPage--;
						}
						setDataListView.onRefreshComplete();
						dismissProgress();
					}
				});
		    }
	    }).start();
    }

	/**
	 * 解析数据
	 * @param msg
	 */
	private void parseData(String msg) {
		if(searchType == 0 ){	//parse product 
			try {
				JSONArray array = new JSONArray(msg);
				// Page 0 replaces the current list; later pages are appended after the parsed
				// rows.
				if (mPage == 0) {
					productList.clear();
				}
				List<FindProdListEntity> prodChildListSize = new ArrayList<FindProdListEntity>();
				for (int i = 0; i < array.length(); i++) {
					FindProdListEntity findProdListEntity = new FindProdListEntity(array.getJSONObject(i));
					prodChildListSize.add(findProdListEntity);
				}
				getSearchListSize = prodChildListSize.size();
				if (getSearchListSize == 0) {
					Toast.makeText(this, "抱歉,没有搜索到相对应的商品!",
							Toast.LENGTH_SHORT).show();
				}
				// Example: 10 rows keep pull-up enabled; 4 rows leave pull-down only, so no
				// further page is asked for. The labels are set again after each mode change.
				if (getSearchListSize == 10) {
					setDataListView.setMode(PullToRefreshBase.Mode.BOTH);
					setPullToRefresh();
				} else {
					setDataListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					setPullToRefresh();
				}
				productList.addAll(prodChildListSize);
				productListAdapter.searchSetList(productList);
				// The adapter is reattached after each parse, which also swaps the list back to
				// products after a shop search.
				setDataListView.setAdapter(productListAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else{		  //parse shops	 json==>bean
			try {
				// Shops follow the same steps as products: clear on page 0, parse, apply the
				// page-size rule, append, and attach the shop adapter.
				JSONArray businessShopArray = new JSONArray(msg);
				if (mPage == 0) {
					shopList.clear();
				}
				int businessShopLength = businessShopArray.length();
				List<BusinessShopEntity> shopChildList = new ArrayList<BusinessShopEntity>();
				BusinessShopEntity businessShop;
				for (int i = 0; i < businessShopLength; i++) {
					businessShop = new BusinessShopEntity(businessShopArray.getJSONObject(i));
					shopChildList.add(businessShop);
				}
				getSearchListSize = shopChildList.size();
				if (getSearchListSize == 0) {
					Toast.makeText(this, "抱歉,没有搜索到相对应的商铺!",
							Toast.LENGTH_SHORT).show();
				}
				if (getSearchListSize == 10) {
					setDataListView.setMode(PullToRefreshBase.Mode.BOTH);
					setPullToRefresh();
				} else {
					setDataListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					setPullToRefresh();
				}
				shopList.addAll(shopChildList);
				recomShopListAdapter.searchSetList(shopList);
				setDataListView.setAdapter(recomShopListAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
