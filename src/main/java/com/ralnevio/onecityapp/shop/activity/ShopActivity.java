/*
 * Shows a filterable shop list built from the home data cached in the application, reloading it
 * whenever the category, area or sort order changes. Three filter bars open a ShopPopupWindow that
 * reuses the shared `adapter` field, which initGallery rebuilds with the remembered selection just
 * before each popup is created. A pick in a popup reports a click count through mCountAction,
 * reloads the list and updates the bar label. A "main_shop" broadcast, received only between
 * onStart and onStop, reruns init, and onWindowFocusChanged records the status bar height used to
 * place the popups.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.adapter.ECInfoListAdatper;
import com.ralnevio.onecityapp.shop.adapter.NavGalleryAdapter;
import com.ralnevio.onecityapp.shop.model.HomeItem;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.onecityapp.shop.protocol.result.ShopItem;
import com.ralnevio.wanbotongcheng.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

@TargetApi(19)
public class ShopActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_search;
	private ImageView img_LBS;
	private TextView ec_title_city;
	private TextView tv_shop_nearest;
	/**
	 * Current category id, sent as typeId by init, the category and order handlers, and
	 * onActivityResult; the area handler sends 0 instead.
	 */
	private int type;
	/**
	 * Area id picked from the area popup; it stays 0 until a pick, and init passes it as it
	 * stands.
	 */
	private int lbsid;
	private LinearLayout ll_shop_catagory;
	private LinearLayout ll_shop_address;
	private LinearLayout ll_shop_nearest;
	private WindowManager wm;
	private ArrayList<HomeItem.MenuItem> items = new ArrayList<HomeItem.MenuItem>();
	/**
	 * Last picked position per popup (this one, lbsPos and orderPos), so that reopening a popup
	 * highlights the previous choice.
	 */
	private int itemsPos = 0;
	/**
	 * Rebuilt by every initGallery call and handed to the next popup, so the item handlers mark
	 * the selection on the adapter of the popup just opened.
	 */
	private NavGalleryAdapter adapter;
	private ArrayList<HomeItem.MenuItem> lbs = new ArrayList<HomeItem.MenuItem>();
	private int lbsPos = 0;
	private ArrayList<HomeItem.MenuItem> orderLists = new ArrayList<HomeItem.MenuItem>();
	private HomeResult home;
	private ShopPopupWindow popupwindow;
	private int orderPos = 0;

	/**
	 * Sort order sent to the list; theme 6 starts it at 1, and init's default branch also forces
	 * 1.
	 */
	private int ordertype = 0;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("main_shop".equals(action)) {

				init();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_main_shop);

		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// Integer.valueOf throws NumberFormatException if the theme string is not numeric, and
		// initViews parses it the same way.
		if (Integer.valueOf(WiseSiteApplication.getContext().getWiseTheme()) == 6) {

			ordertype = 1;
		}
		// initViews must run first because init writes to tv_shop_nearest.
		initViews();
		init();
	}

	@Override
	protected void onStart() {
		// Registration is paired with onStop, so a broadcast sent while the screen is stopped does
		// not rerun init.
		IntentFilter filter = new IntentFilter("main_shop");
		registerReceiver(mBroadcastReceiver, filter);
		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(mBroadcastReceiver);
		super.onStop();
	}

	private void setOrderList() {
	}

	/**
	 * A single action instance reused by every uploadCount call; its reply is read only for the
	 * integer "flag" field.
	 */
	private SoapAction<Integer> mCountAction = new SoapAction<Integer>(
			SoapAction.ACTION_TYPE.ACTION_COMMON, "flowcount") {
		@Override
		public Integer parseJson(String json) throws Exception {
			return (new JSONObject(json)).getInt("flag");
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect frame = new Rect();
		// frame.top is where the visible area starts below the status bar, so it serves as the
		// status bar height added to the popup offsets.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		Constants.StatusBarHeight = frame.top;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 (city picker) and request 2 (map) are handled the same way: refresh the city
		// title and reload with area 0.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				ec_title_city.setText(Constants.LBS_CITY + "");
				updateListView(type, 0, ordertype);
				break;
			case 2:
				ec_title_city.setText(Constants.LBS_CITY + "");
				updateListView(type, 0, ordertype);
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ec_title_city.setText(Constants.LBS_CITY);
	}

	private void initViews() {
		ec_title_city = (TextView) findViewById(R.id.ec_title_city);
		tv_shop_nearest = (TextView) findViewById(R.id.tv_shop_nearest);
		ec_title_city.setText(Constants.LBS_CITY);

		ec_title_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ShopActivity.this,
						LbsAreaActivity.class);
				startActivityForResult(i, 1);
			}
		});

		et_search = (EditText) findViewById(R.id.ec_title_search);
		img_LBS = (ImageView) findViewById(R.id.ec_title_lbs);
		String theme = WiseSiteApplication.getContext().getWiseTheme();
		int themeId = Integer.valueOf(theme);
		// Only theme 6 changes the layout here.
		switch (themeId) {
		case 6:
			// 模版6隐藏城市选择
			ec_title_city.setVisibility(View.GONE);
			break;
		}

		// Gaining focus opens the search screen as well as clicking, so the field works as a
		// button rather than as an input.
		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Intent intent = new Intent(ShopActivity.this,
							SearchActivity.class);
					startActivity(intent);

				}

			}
		});

		et_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopActivity.this,
						SearchActivity.class);
				startActivity(intent);
			}
		});

		img_LBS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopActivity.this, MapActivity.class);
				intent.setClass(getApplicationContext(), MapActivity.class);
				intent.putExtra("LBS", true);
				startActivityForResult(intent, 2);
			}
		});

		ll_shop_catagory = (LinearLayout) findViewById(R.id.ll_shop_catagory);
		ll_shop_address = (LinearLayout) findViewById(R.id.ll_shop_address);
		ll_shop_nearest = (LinearLayout) findViewById(R.id.ll_shop_nearest);

		ll_shop_catagory.setOnClickListener(this);
		ll_shop_address.setOnClickListener(this);
		ll_shop_nearest.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		RelativeLayout top = (RelativeLayout) findViewById(R.id.top);
		LinearLayout top_catagory = (LinearLayout) findViewById(R.id.top_catagory);
		// These listeners are rebuilt on each click so that they read the lists as they stand when
		// the popup opens.
		AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				uploadCount(
						items.get(pos).getParentId(),
						items.get(pos).getId(),
						items.get(pos).getTitle());
				type = items.get(pos).getId();
				updateListView(type, 0, ordertype);
				adapter.setSelectedPos(pos);
				adapter.notifyDataSetChanged();
				initGallery(items, pos);
				itemsPos = pos;
				((TextView) findViewById(R.id.tv_shop_catagory)).setText(items
						.get(pos).getTitle());
				popupwindow.dismiss();
			}
		};

		AdapterView.OnItemClickListener lbsitemsOnClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				uploadCount(lbs.get(pos)
						.getParentId(), lbs.get(pos).getId(),
						lbs.get(pos).getTitle()
						);
				lbsid = lbs.get(pos).getId();
				// An area pick reloads with category 0 and order 1, whatever category or order was
				// chosen before.
				updateListView(0, lbsid, 1);
				System.out.println("lbsid: " + lbsid);
				adapter.setSelectedPos(pos);
				adapter.notifyDataSetChanged();
				initGallery(lbs, pos);
				lbsPos = pos;
				((TextView) findViewById(R.id.tv_shop_address)).setText(lbs
						.get(pos).getTitle());
				popupwindow.dismiss();
			}
		};

		AdapterView.OnItemClickListener orderitemsOnClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				uploadCount(orderLists.get(pos)
						.getParentId(), orderLists.get(pos).getId(),
						orderLists.get(pos).getTitle()
						);
				ordertype = orderLists.get(pos).getId();
				updateListView(type, 0, ordertype);
				adapter.setSelectedPos(pos);
				adapter.notifyDataSetChanged();
				initGallery(orderLists, pos);
				orderPos = pos;
				((TextView) findViewById(R.id.tv_shop_nearest))
						.setText(orderLists.get(pos).getTitle());
				popupwindow.dismiss();
			}
		};
		switch (v.getId()) {
		case R.id.ll_shop_catagory:
			initGallery(items, itemsPos);
			popupwindow = new ShopPopupWindow(this, items, itemsOnClick,
					adapter);
			// Only the category popup is sized, filling the screen below the filter bar; for
			// example, 1920 − (150 + 100 + 75) = 1595. The other popups keep the constructor's
			// WRAP_CONTENT height.
			popupwindow.setHeight(wm.getDefaultDisplay().getHeight()
					- (top.getHeight() + top_catagory.getHeight() + Constants.StatusBarHeight));
			popupwindow.showAtLocation(ll_shop_catagory, Gravity.NO_GRAVITY, 0,
					top.getHeight() + top_catagory.getHeight()
							+ Constants.StatusBarHeight);
			break;
		case R.id.ll_shop_address:
			// The area and order popups read from home, so they do nothing until init has found
			// cached data.
			if (home == null)
				break;
			lbs = home.getLbs().getMenus();
			// Copies each area name into its title, because the handler labels the bar with
			// getTitle.
			for (HomeItem.MenuItem i : lbs) {
				i.setTitle(i.getName());
			}
			initGallery(lbs, lbsPos);
			popupwindow = new ShopPopupWindow(this, lbs, lbsitemsOnClick,
					adapter);
			popupwindow.showAtLocation(top_catagory, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
					top.getHeight() + top_catagory.getHeight()
							+ Constants.StatusBarHeight);
			break;
		case R.id.ll_shop_nearest:
			if (home == null)
				break;
			orderLists = home.getShop().getOrdermenus();
			initGallery(orderLists, orderPos);
			popupwindow = new ShopPopupWindow(this, orderLists,
					orderitemsOnClick, adapter);
			popupwindow.showAtLocation(top_catagory, Gravity.TOP | Gravity.RIGHT, 0,
					top.getHeight() + top_catagory.getHeight()
							+ Constants.StatusBarHeight);
			break;
		default:
			break;
		}
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("该功能暂未开放，敬请期待！");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Leaves the list unloaded when there is no cached home data or the shop menu list is null
		// or empty.
		home = WiseSiteApplication.getContext().getHomeResult();
		if (home != null) {
			items = home.getShop().getMenus();
			if (items == null || items.isEmpty()) {
				return;
			}
			@SuppressWarnings("unchecked")
			ArrayList<Integer> levels = (ArrayList<Integer>) getIntent()
					.getIntegerArrayListExtra("levels");

			int detailId = getIntent().getIntExtra("detailId", 0);
			// When the intent carries a "levels" list, its first entry is the category to open;
			// findIndexById turns it into the highlighted gallery position.
			if (levels != null && !levels.isEmpty()) {
				int infoId = levels.get(0);
				int index = home.getShop().findIndexById(infoId);
				initGallery(items, index);
				type = infoId;
				updateListView(type, lbsid, 0);
				// A nonzero detailId also opens that shop's detail screen on top of the list.
				if (detailId != 0) {
					Intent intent = new Intent(this,
							ECShopsDetailsActivity.class);
					intent.putExtra("intent.id", detailId);
					intent.putExtra("isHome", "true");
					startActivity(intent);
				}
			} else {
				// Without levels, the first menu entry is shown with sort order 1, and the order
				// label is set to match.
				initGallery(items, 0);
				type = items.get(0).getId();
				ordertype = 1;
				tv_shop_nearest.setText("销量最高");
				updateListView(type, lbsid, ordertype);

			}

		}
	}

	/**
	 * 数据加载
	 * 
	 * @param typeId
	 * @param lbsid
	 * @param ordertype
	 */
	private void updateListView(int typeId, int lbsid, int ordertype) {
		// A new adapter is built on every call and given the filters, and loadData fetches the
		// rows; nothing happens if the list view is not in the layout.
		ListView list = (ListView) findViewById(R.id.shop_list);
		if (list == null)
			return;
		ECInfoListAdatper infoAdapter = new ECInfoListAdatper(
				ECInfoListAdatper.ITEM_TYPE.SHOP_TYPE, this);
		infoAdapter.setListView(list);
		infoAdapter.setTypeId(typeId);
		infoAdapter.setOrderType(ordertype);
		infoAdapter.setLBSId(lbsid);
		infoAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row stores its ShopItem under R.id.tag_item; a click on a row without that
				// tag is ignored.
				ShopItem item = (ShopItem) v.getTag(R.id.tag_item);
				if (item != null) {
					Intent intent = new Intent(getApplicationContext(),
							ECShopsDetailsActivity.class);
					intent.putExtra("intent.id", item.shopId);
					startActivity(intent);
				}
			}
		});
		infoAdapter.loadData();
	}

	/**
	 * Fills the shared action with the picked menu's parent id, id and title, phone type 1, empty
	 * address fields and the local time formatted as "yyyy-MM-dd HH:mm:ss", then submits it.
	 */
	public void uploadCount(String tabId, int titleId, String titleName) {
		mCountAction.addJsonParam("ParentId", tabId);
		mCountAction.addJsonParam("TitleId", titleId);
		mCountAction.addJsonParam("TitleName", titleName);
		mCountAction.addJsonParam("PhoneType", 1);
		mCountAction.addJsonParam("IpAddress", "");
		mCountAction.addJsonParam("areaname", "");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mCountAction.addJsonParam("createdate", sdf.format(new Date()));
		ProtocolManager.getProtocolManager().submitAction(mCountAction);
	}

	private void initGallery(ArrayList<HomeItem.MenuItem> items, int selectedPos) {
		// Replaces the shared adapter rather than updating it, so anything still holding the old
		// one no longer follows later selection changes.
		adapter = new NavGalleryAdapter(items, this);
		adapter.setSelectedPos(selectedPos);
		adapter.notifyDataSetChanged();
	}
}
