/*
 * Shows the logged-in user's shopping cart as an expandable list grouped by shop, tracks which
 * shops and lines are ticked, keeps a running price total and passes the selection to the order
 * submission screen. On create it reads the cached login and either opens the login screen or
 * requests the cart from the server, whose reply fills the adapter or shows an empty-cart view.
 * Tick events from the adapter arrive in gourpCheck and childCheck, which keep three pieces of
 * shared state in step: total with its label countTxt, the per-shop selection cartOrderMaps, and
 * the shipping fees in cart_Shipping_fee keyed by shop id. A long press asks for confirmation,
 * sends a delete request and, on the success code, removes the line locally through updateData.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.findActivity.FindMainActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.adapter.OrderAdapter;
import com.ralnevio.onecityapp.shop.model.CartOrder;
import com.ralnevio.onecityapp.shop.model.CartOrder_detail;
import com.ralnevio.onecityapp.shop.protocol.action.CartAction;
import com.ralnevio.onecityapp.shop.protocol.action.DelCartItemAction;
import com.ralnevio.onecityapp.shop.protocol.result.CartResult;
import com.ralnevio.onecityapp.shop.protocol.result.DelCartResult;
import com.ralnevio.onecityapp.utils.MathExtendUtil;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.CustomDialog;
import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;
import com.ralnevio.wanbotongcheng.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class CartActivity extends BaseActivity implements
		OrderAdapter.OnGroupCheckListener, OrderAdapter.OnChildrenListener
{
	private TextView countTxt;
	/**
	 * Sum of ticked line amounts, changed step by step by the tick callbacks and shown rounded to
	 * two decimals in countTxt.
	 */
	private double total = 0;
	private Button ok;

	private ArrayList<CartOrder> orders;
	/**
	 * Selection keyed by shop id; each value is either a clone of a whole shop or a new shop
	 * holding copies of its ticked lines, and submit accepts exactly one entry.
	 */
	private  Map<String, CartOrder> cartOrderMaps;
	private  Map<Integer,CartOrder_detail> productMaps;
	private HashSet<Integer> checkedIds = new HashSet<Integer>();

	/**
	 * Rebuilt on every submit tap from the values of cartOrderMaps and sent to the next screen.
	 */
	private ArrayList<CartOrder> finalOrders;
	/**
	 * Cart ids of every line in the selection, gathered on submit.
	 */
	private HashSet<Integer> payIds;

	private ExpandableListView listview;
	private OrderAdapter adapter;

	private ImageView check_all;
	private RelativeLayout checkallLayout;
	private CartAction cartAction;

	/**
	 * True while the select-all box is in its ticked state; toggled by checkallLayout and reset
	 * whenever any shop or line is unticked.
	 */
	private boolean isAllfalse = false;
	private ViewStub no_shop_view;
	private LinearLayout order_list;
	private RelativeLayout order_total;
	private ImageView no_order_default;//没有订单

	/**
	 * Shop id of the line awaiting deletion, parsed to int; set on long press, cleared on cancel,
	 * read by updateData.
	 */
	private int mDelParentKey;

	private int mDelCartId;
	private CustomDialog customDialog;

	private LoginEntity lr;

	private CustomTweenProgressDialog mCustomTween;

	/**
	 * init runs before setSubmit so that cartOrderMaps and countTxt exist before the submit
	 * listener can read them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_cart);
		productMaps = new HashMap<Integer, CartOrder_detail>();

		init();

		setSubmit();

		ImageView back = (ImageView) findViewById(R.id.ec_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView title = (TextView) findViewById(R.id.ec_title);
		title.setText(R.string.cart);
	}

    /**
     * A purchase flag set elsewhere makes the cart clear its selection and reload once; resetting
     * the flag stops a reload on every later resume.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
		if (Constants.isShopSuccess) {
			if (cartOrderMaps != null) {
				// changeCheckAll(false) unticks everything and zeroes the total before the fresh
				// list arrives.
				changeCheckAll(false);
			}
			updateOrderList(Integer.parseInt(lr.id));//更新购物车列表
			Constants.isShopSuccess = false;
		}
    }

	/**
	 * Wires the pay button, which turns the current selection into the extras of an
	 * OrderSubmitActivity intent.
	 */
	private void setSubmit() {
		payIds = new HashSet<Integer>();
		Button ok = (Button) findViewById(R.id.cart_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{		
				finalOrders = new ArrayList<CartOrder>();
				payIds = new HashSet<Integer>();
				// An empty selection gives a toast; more than one shop is refused, so an order
				// always holds the lines of a single shop.
				if (cartOrderMaps.isEmpty()) {
					Util.toast(CartActivity.this,
							R.string.select_goods_to_pay);
				} else {
					if (cartOrderMaps.size()>1) {
						Toast.makeText(CartActivity.this, "只能选择一个商家的商品", Toast.LENGTH_SHORT).show();
					}else {

						// Collects the selected shop and the cart id of each of its selected
						// lines.
						Collection<CartOrder> values = cartOrderMaps.values();
						Iterator<CartOrder> iterator = values.iterator();
						while (iterator.hasNext()) {
							CartOrder cartOrder = iterator.next();
							finalOrders.add(cartOrder);
							/**
							 * 获取购物车ID
							 */

							for (CartOrder_detail cartOrdet_DetailsList : cartOrder.getCartOrdet_DetailsLists()) {
								payIds.add(cartOrdet_DetailsList.getCartid());
							}

						}
						/**
						 * 获取运费
						 */
						double shippingfee= 0.0;
					// Shipping is the sum of every fee still held in cart_Shipping_fee, e.g. fees
					// 5.0 and 0.0 give 5.0.
					Collection<Double> shipping_values = cart_Shipping_fee.values();
						Iterator<Double> shipping_fee_it = shipping_values.iterator();
						while (shipping_fee_it.hasNext()) {
							shippingfee = shippingfee + shipping_fee_it.next();

						}
						// goodsAmount is the label text parsed as a double plus shipping, e.g.
						// label "12.5" with shipping 5.0 sends "17.5"; the label must therefore
						// hold a plain number.
						Intent intent = new Intent(CartActivity.this,OrderSubmitActivity.class);
						//采购类型为cart
						intent.putExtra("type", "cart");
						//传送购物车ID
						intent.putExtra("orders", payIds);
						intent.putExtra("ordersLists",finalOrders);
						//传送运费
						intent.putExtra("shipping_fee",shippingfee);
						//传送商品总金额
						intent.putExtra("goodsAmount",String.valueOf(Double.parseDouble(countTxt.getText().toString())+shippingfee));
						startActivity(intent);
					}
				}
			}
		});
	}
	private Map<String ,Double> cart_Shipping_fee;
	/**
	 * Creates the maps, finds the views, wires select-all and, if a user is logged in, starts the
	 * first cart request.
	 */
	private void init() {
		cart_Shipping_fee = new HashMap<String,Double>();
		cartOrderMaps = new HashMap<String, CartOrder>();
		no_shop_view = (ViewStub) findViewById(R.id.no_shop_view);
		order_list = (LinearLayout) findViewById(R.id.order_list);
		order_total = (RelativeLayout) findViewById(R.id.order_total);
		checkallLayout = (RelativeLayout) findViewById(R.id.checkallLayout);
		orders = new ArrayList<CartOrder>();
		countTxt = (TextView) findViewById(R.id.cart_total_price);
		ok = (Button) findViewById(R.id.cart_ok);
		check_all = (ImageView) findViewById(R.id.checkall);
		checkallLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// Each tap flips the select-all state; changeCheckAll rebuilds the selection and
				// total from scratch in either direction.
				if (!isAllfalse) {
					isAllfalse = true;
					changeCheckAll(isAllfalse);
				} else {
					isAllfalse = false;
					changeCheckAll(isAllfalse);
				}
				// The adapter exists only after the first successful load, so taps before that
				// only change the state.
				if (adapter != null) {
					adapter.refreshAdapter(orders);
				}
			}
		});

		check_all.setVisibility(View.VISIBLE);
		// No cached login or a user id of 0 opens the login screen and closes the cart, so no cart
		// request is sent; lr.id must parse as an integer.
		lr = (LoginEntity) DataCache.getInstance().get("isLogined");
		if (lr == null || Integer.parseInt(lr.id)==0)
		{
			Intent intent =new Intent(this, ECLoginActivity.class);
			startActivity(intent);
			finish();
		}
		else
		{
			listview = (ExpandableListView) findViewById(R.id.listview);
			// 消除google脚丫
			listview.setGroupIndicator(null);
			// Returning false leaves the long press unconsumed, so it can still reach other
			// handlers.
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View v,
						int pos, long arg3) {
					return false;
				}
			});
			updateOrderList(Integer.parseInt(lr.id));
		}
	}

	/**
	 * True shows the list and the total bar; false inflates the empty-cart stub, whose image opens
	 * the find screen and closes the cart. ViewStub.inflate works once per stub, so the false
	 * branch is expected to run at most once per activity.
	 */
	private void updateView(boolean isHaveShop) {
		if (isHaveShop) {
			order_list.setVisibility(View.VISIBLE);
			order_total.setVisibility(View.VISIBLE);
			no_shop_view.setVisibility(View.GONE);
		} else {
			order_list.setVisibility(View.GONE);
			order_total.setVisibility(View.GONE);
			no_shop_view.inflate();
			no_shop_view.setVisibility(View.VISIBLE);
			no_order_default = (ImageView) findViewById(R.id.no_order_default);

			no_order_default.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(CartActivity.this,FindMainActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}
	}
	/**
	 * Sends a ShopCarList request for the user with a progress dialog shown; the reply replaces
	 * orders and decides between list and empty view, and an error shows a timeout toast.
	 */
	private void updateOrderList(int userId) {
		cartAction = new CartAction(SoapAction.ACTION_TYPE.ACTION_COMMON,
				"ShopCarList");

		cartAction.addJsonParam("userid", userId);
		showProgress();
		ProtocolManager.getProtocolManager().submitAction(cartAction);
		cartAction.setActionListener(new SoapAction.ActionListener<CartResult>() {

			@Override
			public void onSucceed(CartResult returnResult) {
				dismissProgress();
				// Replacing orders means earlier tick flags are lost; setAdapterList then builds a
				// new adapter over the new list.
				CartActivity.this.orders = returnResult.getOrders();
				if (CartActivity.this.orders.size() > 0) {
					setAdapterList(CartActivity.this.orders);
					updateView(true);
				} else {
					updateView(false);
				}

			}

			@Override
			public void onError(int errorCode) {
				dismissProgress();
				Toast.makeText(CartActivity.this,R.string.connection_timeout,Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Registers this activity for both group and child callbacks and expands every shop so its
	 * lines are visible.
	 */
	private void setAdapterList(List<CartOrder> orders) {
		adapter = new OrderAdapter(this, orders);
		listview.setAdapter(adapter);
		adapter.setListener(this, this);
		// 展开所有group
		int groupCount = listview.getCount();
		for (int i = 0; i < groupCount; i++) {
			listview.expandGroup(i);
		}
	}

	/**
	 * False unticks every shop and line, empties the selection and fees and shows a zero total.
	 * True ticks everything, clones each shop into the selection, records every fee and sums all
	 * subtotals, e.g. "10.5" and "3.25" give 13.75.
	 */
	private void changeCheckAll(boolean ischeckAll) {
		int size = orders.size();
		if (!ischeckAll) {
			isAllfalse = false;
			cartOrderMaps.clear();
			cart_Shipping_fee.clear();
			for (int i = 0; i < size; i++) {
				orders.get(i).setCheck(false);
				List<CartOrder_detail> cartOrdet_DetailsLists =orders.get(i).getCartOrdet_DetailsLists();
				int childSize = cartOrdet_DetailsLists.size();
				for (int j = 0; j < childSize; j++) {
					total = MathExtendUtil.add(total, Double
							.valueOf(cartOrdet_DetailsLists.get(j)
									.getSubtotal()));					
					cartOrdet_DetailsLists.get(j).setCheck(false);
				}
			}
			check_all.setBackgroundResource(R.drawable.checkbox_normal);
			// Removing the set from itself empties it.
			checkedIds.removeAll(checkedIds);
			total = 0;
			countTxt.setText("" + total);
		} else {
			isAllfalse = true;
			check_all.setBackgroundResource(R.drawable.checkbox_checked);
			total = 0;
			if (orders != null && orders.size() > 0) {
				for (int i = 0; i < orders.size(); i++) {
					cart_Shipping_fee.put(orders.get(i).getShopId(),orders.get(i).getShipping_fee());
					orders.get(i).setCheck(true);
					List<CartOrder_detail> cartOrdet_DetailsLists =orders.get(i).getCartOrdet_DetailsLists();
					int childSize = cartOrdet_DetailsLists.size();
					CartOrder shopParent = null;
					try {
						shopParent = (CartOrder)orders.get(i).clone();
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
					cartOrderMaps.put(shopParent.getShopId(),shopParent);
					for (int j = 0; j < childSize; j++) {
						total = MathExtendUtil.add(total, 
								Double.valueOf(cartOrdet_DetailsLists.get(j).getSubtotal()));
						cartOrdet_DetailsLists.get(j).setCheck(true);
					}
				}
					// Going through BigDecimal with HALF_UP rounds away double noise, e.g.
					// 0.30000000000000004 is shown as 0.3.
					BigDecimal b = new BigDecimal(total);
					double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP)
							.doubleValue();
					countTxt.setText(f1 + "");
			}

		}
	}

	/**
	 * 商家全选
	 */
	@Override
	public void gourpCheck(String groupId, boolean isChecked) {
		if(isChecked){
			List<CartOrder> PreOrder = new ArrayList<CartOrder>();
			for (CartOrder cartOrder : orders) {
				// The fee is overwritten for each shop visited, but the loop stops at the matching
				// shop, so the stored value is that shop's fee.
				cart_Shipping_fee.put(groupId, cartOrder.getShipping_fee());
				if(groupId.equals(cartOrder.getShopId())){
					CartOrder shopParent = null;
					try {
						shopParent = (CartOrder)cartOrder.clone();
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
					cartOrderMaps.put(groupId,shopParent);
					for (CartOrder_detail cart_detail : cartOrder.getCartOrdet_DetailsLists()) {
						if (cart_detail.isCheck()) {
							total = MathExtendUtil.subtract(total, 
									Double.valueOf(cart_detail.getGoods_price())*cart_detail.getGoods_number());
						}
					}
					for (CartOrder_detail cart_detail : cartOrder.getCartOrdet_DetailsLists()) {
						total = MathExtendUtil.add(total,
								Double.valueOf(cart_detail.getGoods_price())*cart_detail.getGoods_number());
						cart_detail.setCheck(true);
					}
					break;
				}
			}
				BigDecimal b = new BigDecimal(total);
				double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				countTxt.setText(f1 + "");
			
		}
		else
		{
			// Unticking a shop drops its fee and selection entry and subtracts the amount of each
			// of its lines.
			cart_Shipping_fee.remove(groupId);
			for (CartOrder cartOrder : orders) {
				if(groupId.equals(cartOrder.getShopId())){
					cartOrderMaps.remove(groupId);
					for (CartOrder_detail cart_detail : cartOrder.getCartOrdet_DetailsLists()) {
						cart_detail.setCheck(false);
						total = total - (Double.valueOf(cart_detail.getGoods_price())*cart_detail.getGoods_number());
					}
					break;
				}
			}
				BigDecimal b = new BigDecimal(total);
				double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				countTxt.setText(f1 + "");
		}
		// Reads the shop flags as the caller left them; if every shop is ticked the whole
		// selection is rebuilt, otherwise the select-all box is shown unticked.
		boolean isCheckAll = true;
		for (CartOrder cartOrder : orders) {
			if(!cartOrder.isCheck()) 
				isCheckAll =false;
		}
		if (isCheckAll == true) {
			changeCheckAll(isCheckAll);
		} else {
			isAllfalse = false;
			check_all.setBackgroundResource(R.drawable.checkbox_normal);
		}
		adapter.refreshAdapter(orders);
	}
	
	/**
	 * Ticking a line records the shop fee, makes sure the shop has a selection entry, adds a copy
	 * of the line and its amount, and ticks the shop and select-all when all is ticked. Unticking
	 * removes the copy, drops the shop entry once empty, subtracts the amount and unticks the shop
	 * and select-all.
	 */
	@Override
	public void childCheck(String groupId,int childId,boolean isChecked) {

		if (isChecked) { // 选中
			boolean isGroupCheck = true;
			for (CartOrder cartOrder : orders) {
				if(groupId.equals(cartOrder.getShopId()))
				{
					cart_Shipping_fee.put(cartOrder.getShopId(),cartOrder.getShipping_fee());
					CartOrder shopParent = null;
					try {
						shopParent = (CartOrder)cartOrder.clone();
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				
					if(cartOrderMaps.get(groupId)==null)//map中key值为groupId的购物车
					{
						// A new shop gets only the header fields and an empty list, so it collects
						// just the lines ticked one by one.
						CartOrder shopParent2 = new CartOrder();
						shopParent2.setCartOrdet_DetailsLists(new ArrayList<CartOrder_detail>());
						shopParent2.setShipping_fee(cartOrder.getShipping_fee());
						shopParent2.setShopId(cartOrder.getShopId());
						shopParent2.setShopName(cartOrder.getShopName());
						cartOrderMaps.put(groupId,shopParent2);
						CartOrder cartderparent
								= cartOrderMaps.get(groupId);
						cartderparent.setCartOrdet_DetailsLists(new ArrayList<CartOrder_detail>());
					}
					for (CartOrder_detail cart_detail : cartOrder.getCartOrdet_DetailsLists()) {
						if(cart_detail.isCheck() == false){
							isGroupCheck = false;
						}
						if(childId == cart_detail.getCartid()){
							// A field-by-field copy keeps selection entries as objects apart from
							// the rows the adapter displays.
							CartOrder_detail tmpdetail = new CartOrder_detail();
							tmpdetail.setAttrs(cart_detail.getAttrs());
							tmpdetail.setGoods_id(cart_detail.getGoods_id());
							tmpdetail.setGoods_name(cart_detail.getGoods_name());
							tmpdetail.setSubtotal(cart_detail.getSubtotal());
							tmpdetail.setPicture(cart_detail.getPicture());
							tmpdetail.setGoods_price(cart_detail.getGoods_price());
							tmpdetail.setJfcount(cart_detail.getJfcount());
							tmpdetail.setGoods_number(cart_detail.getGoods_number());
							tmpdetail.setCartid(cart_detail.getCartid());

							cartOrderMaps.get(groupId).getCartOrdet_DetailsLists().add(tmpdetail);
							// Adds price times quantity, e.g. price "4.50" with quantity 3 adds
							// 13.5.
							total = MathExtendUtil.add(total,
									Double.valueOf(cart_detail.getGoods_price())
											* cart_detail.getGoods_number());
							BigDecimal b = new BigDecimal(total);
							double f1 = b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
							countTxt.setText(f1 + "");
							break;
						}
					}
					
					// Relies on the caller having already set this line's flag; any unticked line
					// keeps the shop unticked.
					for (CartOrder_detail cartOrderOrdet_DetailsList : cartOrder.getCartOrdet_DetailsLists()) {
						if (!cartOrderOrdet_DetailsList.isCheck()) {
							isGroupCheck = false;
						} 
					}
					break;
				}							
			}
			// Marks the shop ticked; if every shop is now ticked, changeCheckAll(true) rebuilds
			// the selection and total from scratch.
			if (isGroupCheck) {
				boolean isCheckAll = true;
				for (CartOrder shopParent : orders) {
					if(shopParent.getShopId().equals(groupId))
						shopParent.setCheck(true);
					if (!shopParent.isCheck()) {
						isCheckAll = false;
					}
				}
				if (isCheckAll) {
					changeCheckAll(true);
				}
			}
		} else {
			// Set when the shop has any unticked line, with shopId holding that shop for the fee
			// check below.
			boolean isHaveCheck = false; // 有子类未选
			String shopId="";
			for (CartOrder cartOrder : orders) {
				if(groupId.equals(cartOrder.getShopId())){
					for (CartOrder_detail cart_detail : cartOrder.getCartOrdet_DetailsLists()) {
						if(childId == cart_detail.getCartid()){
							// Expects the shop in cartOrderMaps, which holds whenever the line was
							// ticked earlier; removing the entry once empty keeps an empty shop
							// out of the submit check.
							for (int i = 0; i < cartOrderMaps.get(groupId).getCartOrdet_DetailsLists().size(); i++) {
								if(childId ==cartOrderMaps.get(groupId).getCartOrdet_DetailsLists().get(i).getCartid())
								{
									cartOrderMaps.get(groupId).getCartOrdet_DetailsLists().remove(i);
									if(cartOrderMaps.get(groupId).getCartOrdet_DetailsLists().size() <= 0){
										cartOrderMaps.remove(groupId);
									}
									break;
								}

							}
							total = MathExtendUtil.subtract(total, 
									Double.valueOf(cart_detail.getGoods_price())*cart_detail.getGoods_number());
							BigDecimal b = new BigDecimal(total);
							double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
							countTxt.setText(f1 + "");
						}
						if (!cart_detail.isCheck()) {
							isHaveCheck = true;
							shopId = cartOrder.getShopId();
						}
					}
				}
			}
			for (CartOrder shopParent : orders) {
				if(shopParent.getShopId().equals(groupId))
				{
					shopParent.setCheck(false);
					break;
				}
			}
			// The fee goes only when the shop has no selected line left.
			if(isHaveCheck && !cartOrderMaps.containsKey(shopId)){
				cart_Shipping_fee.remove(shopId);
			}
			isAllfalse = false;
			check_all.setBackgroundResource(R.drawable.checkbox_normal);
		}
		adapter.refreshAdapter(orders);
	}
	
    /**
     * Applies a confirmed deletion locally: finds the shop by numeric id and the line by cart id,
     * and unticks a ticked line through childCheck so the total and selection lose it. It then
     * removes the line and, if empty, the shop, and shows the empty view when no shop remains.
     */
    private void updateData() {  
    	Log.i("info","进入updateData"+mDelParentKey+"删除商品ID"+mDelCartId);
    	List<CartOrder_detail> cartOrdet_DetailsLists;
    	int parentSize  = orders.size();
        outer:
        for (int i = 0; i < parentSize; i++) {
        	CartOrder  shopParent= orders.get(i);
            // Shop ids must parse as integers to be compared with mDelParentKey.
            if(mDelParentKey==(Integer.parseInt(shopParent.getShopId()))) 
            {
            	cartOrdet_DetailsLists = shopParent.getCartOrdet_DetailsLists();
            	int childSize = cartOrdet_DetailsLists.size();
            	for (int j = 0; j < childSize; j++) {
					CartOrder_detail cart_detail = cartOrdet_DetailsLists.get(j);
            			if(mDelCartId == cart_detail.getCartid())
            			{
            				// A ticked line leaves the total and the selection, as when it is unticked.
            				if (cart_detail.isCheck()) {
            					cart_detail.setCheck(false);
            					childCheck(shopParent.getShopId(), mDelCartId, false);
            				}
            				shopParent.getCartOrdet_DetailsLists().remove(j);
            				if(shopParent.getCartOrdet_DetailsLists().size()==0){
            					orders.remove(i);
            				}
            				// The labelled break leaves both loops at once, which is needed
            				// because the removals above shift the indices being looped over.
            				break outer;
            			}	
            	}
            	
            }    
        }       
        if(orders.size()==0)  //没有商品
        {
        	changeCheckAll(false);//全选为未选
        	updateView(false);//显示没有商品页面
        }
        adapter.refreshAdapter(orders);
    }

	/**
	 * 长按商品时弹出删除确认框
	 * @param groupId
	 * @param childId
	 */
	@Override
	public void childLongClick(String groupId, int childId) {
		// The ids are stored in fields because the confirm listener reads them later, after the
		// dialog closes.
		mDelParentKey = Integer.parseInt(groupId);
		mDelCartId = childId;	
		showSelectDialog("操作提示", "确定删除这个商品", "取消", "确定", 0, cancelClickListener,confirmClickListener);
	}
	
	/**
	 * Clearing the ids leaves no deletion pending once the dialog is cancelled.
	 */
	View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			mDelParentKey =0;
			mDelCartId = 0;		
	
			if (customDialog != null && customDialog.isShowing()) {
				customDialog.cancel();
			}
		}
	};
	/**
	 * Closes the dialog and sends a DelShopCar request for this user with a JSON array holding
	 * only the pending cart id.
	 */
	View.OnClickListener confirmClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if (customDialog != null && customDialog.isShowing()) {
				customDialog.dismiss();
			}				
			
			DelCartItemAction action = new DelCartItemAction(
					SoapAction.ACTION_TYPE.ACTION_COMMON, "DelShopCar");

			action.setUserID(lr.id);

			JSONArray shopcarids = new JSONArray();
			shopcarids.put(mDelCartId);

			action.setshopcarid(shopcarids);

			action.setActionListener(new SoapAction.ActionListener<DelCartResult>() {

				@Override
				public void onSucceed(DelCartResult result) {
					// Only info 500 is taken as success and leads to local removal; any other
					// value leaves the list untouched and shows a toast.
					if (result.info == 500) {
						updateData();
					} else {
						Toast.makeText(CartActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onError(int errorCode) {
					Toast.makeText(CartActivity.this,R.string.connection_timeout,Toast.LENGTH_LONG).show();
				}
			});
			ProtocolManager.getProtocolManager().submitAction(action);
		}
	};
	/**
	 * Builds a new dialog on each call and keeps it in customDialog so the two listeners can close
	 * it; show_stype passes through to setShow_type, and showing waits for a one-second sleep on
	 * the calling thread.
	 */
	private void showSelectDialog(String dialog_title, String dialog_content,String cancelBtn,String confirmBtn,
			int show_stype, View.OnClickListener cancelClickListener,
			View.OnClickListener confirmClickListener) {

		customDialog = new CustomDialog(this, R.style.mystyle);
		customDialog.setDialogTitle(dialog_title);
		customDialog.setDialogContent(dialog_content);
		customDialog.setCancelBtn(cancelBtn);
		customDialog.setConfirmBtn(confirmBtn);
		customDialog.setShow_type(show_stype);
		customDialog.setCancelClickListener(cancelClickListener);
		customDialog.setConfirmClickListener(confirmClickListener);
		customDialog.setCancelable(true);
		if (!customDialog.isShowing()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			customDialog.show();
		} else {
			customDialog.dismiss();
		}
	}

}
