/*
 * Lists products fetched through one BusinessAction. Sale and favorite entries get a holder-based
 * row with price or points, distance and icon, and buy entries get a plain title-and-description
 * row. Query parameters pile up on that action, and loadData records whether results append, sets
 * the action type, user id and order type, then submits. A single listener replaces or appends
 * rows and caches each replacement in FileCache under a key made from the adapter type and the
 * type parameter; onError replays that cache when a first-page load fails. setListView ties
 * pull-to-refresh and footer clicks to these loads.
 */
package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.base.FileCache;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.core.protocol.SoapItem;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.protocol.action.BusinessAction;
import com.ralnevio.onecityapp.shop.protocol.result.BussinesItemsResult;
import com.ralnevio.onecityapp.shop.protocol.result.BussnissItem;
import com.ralnevio.onecityapp.utils.ImageLoader;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.PullRefenceList;
import com.ralnevio.wanbotongcheng.R;

public class ECBusinessAdapter extends ArrayListAdapter<SoapItem> {


	private BusinessAction mAction;
	private BUSINESS_TYPE type = BUSINESS_TYPE.SALE_TYPE;
	private int searchType = 0;
	/**
	 * This form takes the service method from the caller and adds no user id or type parameters up
	 * front. loadData still sets user id and order type before each submit.
	 */
	public ECBusinessAdapter(BUSINESS_TYPE type, Context ctx,String methodName) {
		super(ctx);
		this.type = type;
		mAction = new BusinessAction(SoapAction.ACTION_TYPE.ACTION_COMMON, methodName);
		// mActionListener is a field initializer, which Java runs before any constructor body, so
		// it is already non-null here even though it is declared below.
		mAction.setActionListener(mActionListener);
	}

	public ECBusinessAdapter(BUSINESS_TYPE type, Context ctx) {
		super(ctx);
		this.type = type;
		mAction = new BusinessAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "prodlist");
		mAction.setActionListener(mActionListener);
		// With no cached login the request carries userid "0".
		LoginEntity loginEntity=(LoginEntity) DataCache.getInstance().get("isLogined");
		if(loginEntity==null){
			mAction.addJsonParam("userid", "0");
		}else{
			mAction.addJsonParam("userid", loginEntity.id);
		
		}
		// Sale sends type 0 and buy sends type 1, both with ordertype 1; favorite adds neither
		// here.
		if (BUSINESS_TYPE.SALE_TYPE == type) {
			mAction.addJsonParam("type", "0");
			mAction.addJsonParam("ordertype", "1");
		} else if (BUSINESS_TYPE.BUY_TYPE == type) {
			mAction.addJsonParam("type", "1");
			mAction.addJsonParam("ordertype", "1");
		}

	}
	public void addJsonParam(String name,Object value){
		mAction.addJsonParam(name, value);
		
	}

	private SoapAction.ActionListener<BussinesItemsResult> mActionListener = new SoapAction.ActionListener<BussinesItemsResult>() {

		@Override
		public void onSucceed(BussinesItemsResult result) {
			// A null result, which onError's cache replay can pass in, leaves the rows and
			// completion untouched.
			if (result != null) {
				if (isAdd){
					addItems(result.list);
				}else{
					setList(result.list);
					// Only full replacements are cached. For example, a SALE_TYPE adapter whose
					// type parameter reads 0 stores under SALE_TYPE_0, the same key onError reads
					// back.
					FileCache.getInstance().put(String.valueOf(type)+"_"+mAction.getJsonParam("type"), result, true);
				}
					refenceComplete(result.list);
			}
		}

		@Override
		public void onError(int resultCode) {
			// On a first-page failure the cached list for the same key is replayed as a success;
			// a next-page failure replays nothing. If nothing is cached, result is null and the
			// list is left unchanged. Completion is then reported once more with null.
			BussinesItemsResult result = (BussinesItemsResult) FileCache.getInstance().get(String.valueOf(type)+"_"+mAction.getJsonParam("type"));
			if (!isAdd) {
				onSucceed(result);
			}
			refenceComplete(null);
		}
	};

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Favorite rows reuse the sale layout and holder, while buy rows use the simple two-text
		// layout.
		if (BUSINESS_TYPE.SALE_TYPE == type || BUSINESS_TYPE.FAVORITE_TYPE == type) {
			convertView = saleView(position, convertView);
		} else if (BUSINESS_TYPE.BUY_TYPE == type) {
			convertView = buyView(position, convertView);
		}
		return convertView;
	}
	public void setKeyword(String keyword) {
		mAction.setKeyword(keyword);
	}
	public void setStype(int stype){
		mAction.setStype(stype);
	}
	public void setShopId(int shopid){
		addJsonParam("ShopId", shopid);
	}

	public BUSINESS_TYPE getType() {
		return type;
	}

	/**
	 * Rows are cleared when the type changes because each type draws with a different layout.
	 */
	public void setType(BUSINESS_TYPE mType) {
		this.type = mType;
		mList.clear();
		removeAll();
	}
	
	public void setMemberID(int MemberID) {
		mAction.setMemberID(MemberID);
	}

	public void setOrderType(int OrderType) {
		mAction.setOrderType(OrderType);
	}

	public void setListView(ListView listView) {
		super.setListView(listView);
		listView.setAdapter(this);
		if (mListView instanceof PullRefenceList) {
			((PullRefenceList) mListView).setonRefreshListener(new PullRefenceList.OnRefreshListener() {
				@Override
				public void onRefresh() {
					ECBusinessAdapter.this.removeAll();
					// The footer is hidden while a refresh reloads the first page.
					moveToFristPage();
					((PullRefenceList) mListView).hiddenFoot();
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

	public class ViewHolder {
		private ImageView img_icon;

		private TextView tv_title;

		private TextView tv_price;

		private TextView tv_buy_number;

		private TextView tv_distance;

		private TextView tv_discount_price;
		
		private TextView tv_jifen;
		
		private LinearLayout rl_price;
		private ImageView btn_catagory_catch;
	}

	private View buyView(int position, View convertView) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_buy_item, null);
		}
		BussnissItem item =  (BussnissItem)mList.get(position);
		convertView.setTag(item);
		((TextView)convertView.findViewById(R.id.title)).setText(item.title);
		((TextView)convertView.findViewById(R.id.snipping)).setText(item.description);
		return convertView;
	
	}

	private View saleView(int position, View convertView) {
		// A position past the end of the list returns null instead of throwing.
		if (mList.size() > position) {
			final BussnissItem item = (BussnissItem) mList.get(position);
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.ec_business_list_item, null);
				// Item and holder sit under separate tag ids. The item tag is rewritten on every
				// bind, while the holder stays with the view for reuse.
				convertView.setTag(R.id.tag_item, item);
				convertView.setTag(R.id.tag_ViewHolder, vh);
				vh.img_icon = (ImageView) convertView.findViewById(R.id.icon);
				Util.measureSize(inflater.getContext(), vh.img_icon);
				
				vh.tv_title = (TextView) convertView.findViewById(R.id.title);
				vh.tv_price = (TextView) convertView.findViewById(R.id.price);
				vh.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
				vh.tv_discount_price = (TextView) convertView.findViewById(R.id.discount_price);
				vh.tv_buy_number = (TextView) convertView.findViewById(R.id.tv_buy_number);
				vh.btn_catagory_catch=(ImageView)convertView.findViewById(R.id.btn_catagory_catch);
				vh.tv_jifen = (TextView) convertView.findViewById(R.id.tv_jifen);
				vh.rl_price = (LinearLayout)convertView.findViewById(R.id.rl_price);
			} else {
				vh = (ViewHolder) convertView.getTag(R.id.tag_ViewHolder);
				// A reused row must get the new item tag, or a click would read the item it showed
				// before.
				convertView.setTag(R.id.tag_item, item);
			}
			vh.tv_title.setText(item.title);
			vh.tv_buy_number.setText(item.saleCount + "人已买到");
			// jfbuy_type 1 marks a points item. The price row is hidden and the points count is
			// shown in its place; any other item shows the price row without them.
			if (item.jfbuy_type==1) {
				vh.rl_price.setVisibility(View.GONE);
				vh.tv_jifen.setVisibility(View.VISIBLE);
				// INDUSTRY_ID 35 gets a fixed currency suffix; every other value uses the credits
				// string resource.
				if(Constants.INDUSTRY_ID==35){
					vh.tv_jifen.setText(item.jfcount + "个白金币"); 
				}else{
					vh.tv_jifen.setText(item.jfcount + WiseSiteApplication.getContext().getResources().getString(R.string.credits));
				}
				vh.btn_catagory_catch.setVisibility(View.VISIBLE);
			} else {
				vh.rl_price.setVisibility(View.VISIBLE);
				vh.tv_jifen.setVisibility(View.GONE);
				vh.btn_catagory_catch.setVisibility(View.GONE);
				vh.tv_price.setText(item.price);
				vh.tv_discount_price.setText(item.discountPrice);
			}
			
			if (item != null) {
				// Distance shows only when a latitude is known (non-zero). The parsed distance is
				// truncated and divided by 1000, so 2500 shows 2km and 999 shows 0km.
				if(Constants.LBS_LATITUDE!=0){
				String distances=Util.getDistance(Constants.LBS_LONGITUDE,Constants.LBS_LATITUDE,Double.valueOf(item.longitude),Double.valueOf(item.latitude));
				vh.tv_distance.setText(Double.valueOf(distances).intValue()/1000 + "km");
				}else{
					vh.tv_distance.setVisibility(View.GONE);
				}
			}

			// An icon loads only when the first URL exceeds five characters. Otherwise the default
			// drawable replaces whatever a reused row still showed.
			if (item.iconURL != null && item.iconURL.length>0 && item.iconURL[0].length()>5) {
				if (vh.img_icon != null) {// 加载图片
					ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(""+item.iconURL[0], vh.img_icon));
					
				}

			} else {
				vh.img_icon.setImageResource(R.drawable.info_default);
				vh.img_icon.invalidate();
			}
		}
		else{
			convertView=null;
		}
		return convertView;
	}

	@Override
	public void moveToNextPage() {
		// Paging state lives in the action, so this adapter keeps no page counter.
		mAction.moveToNextPage();
	}
	
	@Override
	public void moveToFristPage() {
		mAction.moveToFristPage();
	}

	/**
	 * The shared listener reads this when a response arrives, so it reflects the latest loadData
	 * call, not necessarily the one that sent the request.
	 */
	private boolean isAdd=false;

	public void loadData(boolean isAdd) {
		this.isAdd=isAdd;
		showProgress();
		// searchType 0 derives the action type from the adapter type: sale gives 0, favorite gives
		// 1, and buy leaves it unchanged. Any other searchType is used directly.
		if(searchType==0){
			if (type == BUSINESS_TYPE.SALE_TYPE) {
				mAction.setType(0);
			} else if (type == BUSINESS_TYPE.FAVORITE_TYPE) {
				mAction.setType(1);
			}
		}else{
			mAction.setType(searchType);
		}
		// User id is re-read on each load, so a login after construction is used.
		LoginEntity loginEntity=(LoginEntity) DataCache.getInstance().get("isLogined");
		if(loginEntity==null){
			mAction.addJsonParam("userid", "0");
		}else{
			mAction.addJsonParam("userid", loginEntity.id);
		
		}
		mAction.setOrderType(1);
		ProtocolManager.getProtocolManager().submitAction(mAction);
	}
	
	public void setSearchType(int searchType){
		this.searchType = searchType;
	}
	
	public void loadData() {
		loadData(false);
	}

	public enum BUSINESS_TYPE {
		SALE_TYPE, BUY_TYPE, FAVORITE_TYPE
	}
}
