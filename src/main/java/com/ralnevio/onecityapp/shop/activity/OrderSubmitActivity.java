/*
 * Runs the shop's checkout and order-detail screen in one of three modes, chosen by the "type"
 * intent extra. "buy" is a single product bought now, "cart" is a set of shopping-cart lines, and
 * "order" is an existing order reopened from the order list. initData fills the address, goods and
 * total views for the mode, and onClick records the chosen address, coupon and payment method. The
 * confirm button runs toPay, which either creates the order on the server (addOrder, huoDaoFuKuan
 * or a cart-to-order action) and then continues to Alipay2, WXpay or the points payment, or pays
 * the existing order directly. The fields address, mCoupon, buyType, goodsAmount and order are
 * shared state: the screen writes them and the payment code reads them. Picker results come back
 * through onActivityResult and are applied to the views by the Handler.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.RecommendProductEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.MyCouponActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.MyOrderActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.Address;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.OrderListsEntity;
import com.ralnevio.onecityapp.shop.adapter.OrderSubmitAdapter;
import com.ralnevio.onecityapp.shop.adapter.OrderSubmitCartAdapter;
import com.ralnevio.onecityapp.shop.buy.alipay.Alipay2;
import com.ralnevio.onecityapp.shop.model.AddressEntity;
import com.ralnevio.onecityapp.shop.model.AttrNode;
import com.ralnevio.onecityapp.shop.model.CartOrder;
import com.ralnevio.onecityapp.shop.model.CartOrder_detail;
import com.ralnevio.onecityapp.shop.model.CouponEntity;
import com.ralnevio.onecityapp.shop.model.OrderDetail;
import com.ralnevio.onecityapp.shop.model.PayOrder;
import com.ralnevio.onecityapp.shop.model.WeiXin;
import com.ralnevio.onecityapp.shop.protocol.action.AddOrderAction;
import com.ralnevio.onecityapp.shop.protocol.action.CreditsPayAction;
import com.ralnevio.onecityapp.shop.protocol.action.PayAccountAction;
import com.ralnevio.onecityapp.shop.protocol.action.ShopCart2OrderAction;
import com.ralnevio.onecityapp.shop.protocol.action.UpdateOrderStatusAction;
import com.ralnevio.onecityapp.shop.protocol.result.AddOrderResult;
import com.ralnevio.onecityapp.shop.protocol.result.CreditsPayResult;
import com.ralnevio.onecityapp.shop.protocol.result.GoodsAttrResult;
import com.ralnevio.onecityapp.shop.protocol.result.PayAccountResult;
import com.ralnevio.onecityapp.shop.protocol.result.ShopCart2OrderResult;
import com.ralnevio.onecityapp.shop.protocol.result.UpdateOrderStatusResult;
import com.ralnevio.onecityapp.utils.ImageLoader;
import com.ralnevio.onecityapp.utils.MathExtendUtil;
import com.ralnevio.onecityapp.utils.StringUtil;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.wanbotongcheng.R;
import com.ralnevio.wanbotongcheng.wxapi.WXpay;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;

/**
 * Acts as its own click listener for every tappable row. Each server call is asynchronous, and its
 * ActionListener callback either shows a toast, finishes the screen or opens MyOrderActivity with
 * a "code" extra.
 */
public class OrderSubmitActivity extends BaseActivity implements View.OnClickListener {

	private TextView sum_total;

	private ImageView btn_left, img_goods_icon,onlineshop_pay_sure;

	private TextView tv_name, tv_address, tv_phone, tv_goods_name,
			tv_goods_attrs, tv_goods_count, tv_goods_price, btn_middle,gouwujuan;

	private LinearLayout ll_order_detail, ll_choose_address,gouwujuanlayout,ll_address_select;
	private RelativeLayout zongji;

	private RecommendProductEntity goods;// 商品

	private List<CartOrder> orderLists;// 购物车订单列表
	private List<OrderDetail> detailLists;// 购买商品属性列表

	private String goodsAmount,goodsJson,payOrderId;
	private String amountBeforeCoupon;// 选优惠券前的金额，换券时从它减
	
	private String payOrderNo;
	private RelativeLayout onlineshop_wxpay_layout;
	private RelativeLayout onlineshop_alipay_layout;
	private RelativeLayout onlineshop_cash_layout;
	
	private RelativeLayout onlineshop_jifen_layout;
	private HashSet<Integer> payIds;// 支付的购物车id list
	private String type;// 购买类型
	private ExpandableListView lv_pay_order;
	private final static String ADDRESS_PREFIX = "收货地址：";
	private ImageView onlineshop_alipay_arrow,onlineshop_cash_arrow,onlineshop_wxpay_arrow,onlineshop_jifen_arrow;
	private OrderSubmitAdapter adapter;
	private OrderSubmitCartAdapter cartAdapter;
	private boolean isPanicbuy = false;
	private AddressEntity address;
	/**
	 * shipping_fee is read as an int only in buy mode. count is the quantity from the
	 * "goodsnumber" extra, or -1 when the extra is missing.
	 */
	private int shipping_fee,count;
	private CouponEntity mCoupon;
	/**
	 * Static handle to the live screen, set in onCreate and cleared in onDestroy.
	 */
	public static OrderSubmitActivity orderSubmitInstanse = null;
	private SharedPreferences sp;
	//支付方式
	private int CASH = 1,JIFENPAY = 2,WX_PAY = 3,AI_BUY = 0;
	/**
	 * Holds one of the plain int codes CASH, JIFENPAY, WX_PAY or AI_BUY, compared only with ==.
	 * The value -1 means no method has been picked, and the confirm button refuses to pay in that
	 * state.
	 */
	private int buyType = -1;
	private GoodsAttrResult detail;
	/**
	 * Message codes for the Handler: 0 redraws the coupon and total, 1 redraws the address block.
	 */
	private static final int UPDATA_YOUHUIQUAN = 0,UPDATE_ADDRESS = 1;
	private AddressEntity resultAddress;
	/**
	 * Stays null unless type is "order"; showPayWay, toPay, huoDaoFuKuan and mappingJumpTOWeb read
	 * it in that mode.
	 */
	private OrderListsEntity myOrder;//获取orderlist列表页传递的订单对象
	private View myWlTVLy,myOrderLy;
	private TextView myWlTV,myOrdernoTV,myWLNameTV;
	private ImageView myWlIV;
	/**
	 * Filled only by showPayWay for an order whose pay_way is "weixin", then handed to WXpay by
	 * toPay.
	 */
	private WeiXin weixin;
	private Handler handler;
	/**
	 * Login snapshot read once in onCreate from DataCache "isLogined"; its id goes out as "userid"
	 * in the add-order, cart, status-update and pay-account calls.
	 */
	private LoginEntity result;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the layout is built, so the static handle points at this screen for its whole
		// life.
		orderSubmitInstanse = this;
		setContentView(R.layout.onlineshop_pay_layout);
		result = (LoginEntity) DataCache
				.getInstance().get("isLogined");
		// Created on the main thread, so handleMessage runs on the UI thread and may touch views
		// directly.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATA_YOUHUIQUAN:
					// The coupon amount is parsed from its string and rounded half-up to two
					// places only for the label, e.g. "12.345" shows as 12.35.
					double f1 = new BigDecimal(mCoupon.getMoney()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					gouwujuan.setText(mCoupon.getCoupon_name()+"抵扣"+f1+"元");
					// The pre-coupon amount is saved only on the first pick, so a later pick
					// subtracts from the original total: with 100, a 30 coupon gives 70, then
					// switching to a 50 coupon gives 50, not 20.
					if (amountBeforeCoupon == null) amountBeforeCoupon = goodsAmount;
					goodsAmount = String.valueOf(MathExtendUtil.subtract(Double.parseDouble(amountBeforeCoupon), Double.parseDouble(mCoupon.getMoney())));
					// A coupon larger than the total clamps it, e.g. a 120 coupon on 100 shows
					// ¥0.00 instead of a negative amount.
					if (Double.parseDouble(goodsAmount) < 0) {
						goodsAmount = "0.00";
					}
					sum_total.setText("¥" + goodsAmount);
					break;
				case UPDATE_ADDRESS:
					tv_name.setText(address.getContact());
					tv_phone.setText(address.getMobile());
					tv_address.setText(ADDRESS_PREFIX + address.getProvince()
							+ address.getCity() + address.getDistrict() + "  "
							+ address.getAddress());
					// Same visibility switch as showAddress: the "choose address" prompt is hidden
					// and the filled address block is shown.
					ll_choose_address.setVisibility(View.GONE);
					ll_address_select.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		initView();
		initData();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Clears the handle only if it still points here, so destroying an older screen never
		// wipes the reference to a newer one.
		if (orderSubmitInstanse == this) {
			orderSubmitInstanse = null;
		}
		super.onDestroy();
	}

	/**
	 * Public so that code holding orderSubmitInstanse can close this screen.
	 */
	public void exit() {
		finish();
	}

	/**
	 * Only looks up views and attaches listeners. It must run before initData, because initData
	 * and showAddress write into these views.
	 */
	private void initView() {
		onlineshop_wxpay_arrow = (ImageView)findViewById(R.id.onlineshop_wxpay_arrow);
		onlineshop_wxpay_layout = (RelativeLayout) findViewById(R.id.onlineshop_wxpay);

		onlineshop_wxpay_layout.setOnClickListener(this);
		
		onlineshop_jifen_layout = (RelativeLayout) findViewById(R.id.onlineshop_jifen);
		onlineshop_jifen_layout.setOnClickListener(this);
		
		
		onlineshop_alipay_layout = (RelativeLayout) findViewById(R.id.onlineshop_alipay);
		onlineshop_alipay_layout.setOnClickListener(this);
		
		onlineshop_cash_layout = (RelativeLayout) findViewById(R.id.onlineshop_cash);
		onlineshop_cash_layout.setOnClickListener(this);
		// Hides the cash-on-delivery row for this industry build. In buy mode for a money-priced
		// product, initData makes the row visible again.
		if(Constants.INDUSTRY_ID == Constants.Industry.ID_WANBOONECITY){
			onlineshop_cash_layout.setVisibility(View.GONE);
		}
		gouwujuanlayout = (LinearLayout)findViewById(R.id.gouwujuanlayout);
		gouwujuanlayout.setOnClickListener(this);
		gouwujuan = (TextView)findViewById(R.id.youhuijuan);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		btn_middle = (TextView) findViewById(R.id.title);
		onlineshop_alipay_arrow = (ImageView)findViewById(R.id.onlineshop_alipay_arrow);
		onlineshop_cash_arrow = (ImageView)findViewById(R.id.onlineshop_cash_arrow);
		onlineshop_jifen_arrow = (ImageView)findViewById(R.id.onlineshop_jifen_arrow);
		sum_total = (TextView) findViewById(R.id.sum_total);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_phone = (TextView) findViewById(R.id.tv_phone);

		ll_choose_address = (LinearLayout) findViewById(R.id.ll_choose_address);
		ll_choose_address.setOnClickListener(this);
		ll_address_select = (LinearLayout) findViewById(R.id.ll_address_select);
		ll_address_select.setOnClickListener(this);
		ll_order_detail = (LinearLayout) findViewById(R.id.ll_order_detail);
		zongji = (RelativeLayout) findViewById(R.id.zongji);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		img_goods_icon = (ImageView) findViewById(R.id.img_goods_icon);
		tv_goods_attrs = (TextView) findViewById(R.id.tv_goods_attrs);
		tv_goods_count = (TextView) findViewById(R.id.tv_goods_count);
		tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
		lv_pay_order = (ExpandableListView) findViewById(R.id.lv_pay_order);
		// Removes the default group arrow; setAdapterList expands every group instead.
		lv_pay_order.setGroupIndicator(null);
		onlineshop_pay_sure = (ImageView)findViewById(R.id.onlineshop_pay_sure);
		onlineshop_pay_sure.setOnClickListener(this);
		//快递信息布局
		myOrdernoTV = (TextView) findViewById(R.id.tv_my_orderno);
		myOrderLy = findViewById(R.id.tv_my_orderno_ly);
		myWlTV = (TextView) findViewById(R.id.tv_my_wl);
		myWlTVLy = findViewById(R.id.my_wl);
		myWlIV = (ImageView) findViewById(R.id.iv_my_wl);
		myWLNameTV = (TextView) findViewById(R.id.tv_my_wlname);
	}

	/**
	 * Shows the shop groups with their goods, with all groups expanded.
	 */
	private void setAdapterList(List<CartOrder> orderLists) {
		cartAdapter = new OrderSubmitCartAdapter(this, orderLists);
		lv_pay_order.setAdapter(cartAdapter);
		// Right after setAdapter every group is collapsed, so the flat item count equals the
		// number of groups.
		int groupCount = lv_pay_order.getCount();
		for(int i=0;i<groupCount;i++){
			lv_pay_order.expandGroup(i);
		}
	}

	private void initData() {
		// Created before the mode switch because toPay, addOrder, huoDaoFuKuan and pay all write
		// to or read from it in every mode.
		order = new PayOrder();
		type = getIntent().getStringExtra("type");
		detail = WiseSiteApplication.getContext().getGoodsAttrResult();
		goodsAmount = getIntent().getStringExtra("goodsAmount");
		// Buy mode: the product, its attributes, quantity and goods JSON all come from the intent
		// extras of the product page.
		if (type.equalsIgnoreCase("buy")) {
			showAddress();
			// Read as an int here, whereas cart mode reads the same extra as a double.
			shipping_fee = getIntent().getIntExtra("shipping_fee", 0);
			isPanicbuy = getIntent().getBooleanExtra("isPanci", false);
			goods = (RecommendProductEntity) getIntent().getSerializableExtra("goods");
			String attrsStrs = getIntent().getStringExtra("attrsStrs");
			goodsJson = getIntent().getStringExtra("goodsJson");
			count = getIntent().getIntExtra("goodsnumber",-1);
			// Points-only product: only the points row stays, already selected, so the user cannot
			// pick a money payment or a coupon.
			if(goods.getJfbuy_type() ==1){
				gouwujuanlayout.setVisibility(View.GONE);
				onlineshop_alipay_layout.setVisibility(View.GONE);
				onlineshop_cash_layout.setVisibility(View.GONE);
				onlineshop_wxpay_layout.setVisibility(View.GONE);
				onlineshop_jifen_layout.setVisibility(View.VISIBLE);
				buyType = JIFENPAY;
				onlineshop_jifen_arrow.setBackgroundResource(R.drawable.badminton_reserve_04);
				// Only the arrow loses its listener; the points row itself still reacts in onClick
				// and simply keeps JIFENPAY.
				onlineshop_jifen_arrow.setOnClickListener(null);
				tv_goods_price.setText(goods.getJfcount()+"积分");
				sum_total.setText(goods.getJfcount()+"积分");
			}else{
				onlineshop_cash_layout.setVisibility(View.VISIBLE);
				onlineshop_wxpay_layout.setVisibility(View.VISIBLE);
				onlineshop_alipay_layout.setVisibility(View.VISIBLE);
				onlineshop_jifen_layout.setVisibility(View.GONE);
				// The fee is formatted through BigDecimal, e.g. shipping_fee 8 gives f1 8.0 and
				// the label "¥ 120(含运费¥ 8.0)" when goodsAmount is "120".
				BigDecimal b = new BigDecimal(shipping_fee);
				double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				if(shipping_fee>0){
					sum_total.setText("¥ "+goodsAmount +"(含运费¥ "+f1+")");
				}else{
					sum_total.setText("¥ "+goodsAmount);
				}
				// A flash-sale purchase shows the panic-buy price; otherwise the discount price is
				// shown.
				if(isPanicbuy){
					tv_goods_price.setText("¥" + goods.getPanic_buy_price());
				}else{
					tv_goods_price.setText("¥" + goods.getDiscount_price());
				}
			}
			tv_goods_count.setText("X"+count);
			tv_goods_attrs.setText(attrsStrs);
			tv_goods_name.setText(goods.getName());
			ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(goods.getImages()[0],img_goods_icon));
		} else if (type.equalsIgnoreCase("cart")) {
			showAddress();
			// This local double hides the int field; only the label uses it, and toPay sends the
			// fee from detail instead.
			double shipping_fee = getIntent().getDoubleExtra("shipping_fee", 0);
			gouwujuanlayout.setVisibility(View.VISIBLE);
			ll_order_detail.setVisibility(View.GONE);
			onlineshop_jifen_layout.setVisibility(View.GONE);
			zongji.setVisibility(View.VISIBLE);
			// Cart ids chosen on the cart screen; toPay sends them as the "carid" array.
			payIds = (HashSet<Integer>) getIntent().getSerializableExtra("orders");
			orderLists = new ArrayList<CartOrder>();
			orderLists = (List<CartOrder>) getIntent().getSerializableExtra("ordersLists");
			// Unlike buy mode, no "¥" is added here, e.g. "88.00(含运费¥ 5.0)".
			if(shipping_fee>0){
				sum_total.setText(goodsAmount +"(含运费¥ "+shipping_fee+")");
			}else{
				sum_total.setText(goodsAmount);
			}
			// The list must be filled and expanded before its height is fixed by
			// Util.setListViewHeightBasedOnChildren below.
			setAdapterList(orderLists);
			lv_pay_order.setVisibility(View.VISIBLE);
			Util.setListViewHeightBasedOnChildren(lv_pay_order);
		} else if (type.equalsIgnoreCase("order")){
			
			// Order mode is read-only: the address and coupon rows lose their listeners, and only
			// the payment method preset by showPayWay is offered.
			btn_middle.setText("订单详情");
			//地址选择不可点击
			ll_choose_address.setOnClickListener(null);
			ll_address_select.setOnClickListener(null);
			//优惠卷不可点击
			gouwujuanlayout.setOnClickListener(null);
			
			//订单对象
			myOrder = (OrderListsEntity) getIntent().getSerializableExtra("myOrder");
			//订单状态
			int orderstats = getIntent().getIntExtra("orderstats", -1);
			//订单详情中固定控件为显示状态
			myOrderLy.setVisibility(View.VISIBLE);
			myOrdernoTV.setText("订单号: " +  myOrder.order_no);
			
			//订单状态不同，显示等布局签收信息不同
			if (orderstats == 3 || orderstats == 4) {
				// Express rows appear for status 3 or 4. Tapping them opens tracking only when
				// express_type is non-blank, since the link is built from it.
				myWlTVLy.setVisibility(View.VISIBLE);
				myWlTV.setText("快递单号: " + myOrder.express_no);
				myWLNameTV.setText("快递公司: " + myOrder.express_company);
				if (StringUtil.isNullWithTrim(myOrder.express_type)) {
					myWlTVLy.setOnClickListener(null);
					myWlIV.setVisibility(View.GONE);
				}else{
					myWlTVLy.setOnClickListener(this);
					myWlIV.setVisibility(View.VISIBLE);
				}
			}
			
			// The confirm button appears only for status 1; any other status shows the order
			// without a way to pay.
			if (orderstats != 1) {
				onlineshop_pay_sure.setVisibility(View.GONE);
			}else{
				onlineshop_pay_sure.setVisibility(View.VISIBLE);
			}
			// Placeholder address that holds just the address text, so the address check on the
			// confirm button passes; the order already carries its consignee on the server.
			address = new AddressEntity();
			address.setAddress(myOrder.address);
			tv_name.setText(myOrder.consignee);
			tv_phone.setText(myOrder.mobile);
			tv_address.setText(myOrder.address);
			// Picks the only visible payment row and presets buyType from the order's stored
			// pay_way.
			showPayWay(myOrder.pay_way);
			
			// coupon_id is parsed as an int; a null id or a value of 0 or below hides the coupon
			// row.
			if(myOrder.coupon_id != null && Integer.parseInt(myOrder.coupon_id) > 0){
				//优惠卷操作
				mCoupon = new CouponEntity();
				mCoupon.setId(Integer.parseInt(myOrder.coupon_id));
				mCoupon.setMoney(myOrder.money);
				mCoupon.setCoupon_name(myOrder.coupon_name);
				gouwujuan.setText(mCoupon.getCoupon_name()+"抵扣"+mCoupon.getMoney()+"元");
			}else{
				//隐藏优惠卷布局
				gouwujuanlayout.setVisibility(View.GONE);
			}
			ll_order_detail.setVisibility(View.GONE);
			zongji.setVisibility(View.VISIBLE);
			//订单信息封装
			payOrderId = myOrder.orderid;
			// Both ids are kept for paying this order through pay, jifenpay or the status update.
			payOrderNo = myOrder.order_no;
			orderLists = new ArrayList<CartOrder>();
		
			
			// Rebuilds the order as one CartOrder group so the same cart adapter can draw it. Each
			// Sub becomes a CartOrder_detail with a two-level AttrNode tree.
			CartOrder cartOrder = new CartOrder();
			cartOrder.setShopName(myOrder.shop_name);
			List<CartOrder_detail> detailList = new ArrayList<CartOrder_detail>();
			for(OrderListsEntity.Sub sub : myOrder.sub){
				CartOrder_detail detail = new CartOrder_detail();
				detail.setGoods_number(Integer.parseInt(sub.goods_number));
				detail.setGoods_name(sub.goods_name);
				detail.setGoods_price(sub.goods_price);
				detail.setPicture(sub.picture1);
				List<AttrNode> attrList = new ArrayList<AttrNode>();
				// Each goods attribute becomes a parent AttrNode, and its sub entries become child
				// nodes keeping display order and name.
				for(OrderListsEntity.GoodsAttr goodsAttr : sub.goods_attr){
					AttrNode attrNode = new AttrNode();
					attrNode.setDisplayOrder(goodsAttr.display_order);
					attrNode.setName(goodsAttr.name);
					
					List<AttrNode> childAttr = new ArrayList<AttrNode>();
					for(OrderListsEntity.GoodsSub childGoodsAttr:goodsAttr.sub){
						AttrNode childNode = new AttrNode();
						childNode.setDisplayOrder(childGoodsAttr.display_order);
						childNode.setName(childGoodsAttr.name);
						childAttr.add(childNode);
					}
					attrNode.setSub(childAttr);
					attrList.add(attrNode);
				}
				detail.setAttrs(attrList);
				detailList.add(detail);
				// The same list object is set again on each pass, so after the loop the group
				// holds every item.
				cartOrder.setCartOrdet_DetailsLists(detailList);
			}
			orderLists.add(cartOrder);
			// shipping_fee is a string parsed as a double; "0" or "0.00" shows only the actual
			// fee, e.g. "¥56.00".
			if(Double.parseDouble(myOrder.shipping_fee)>0){
				sum_total.setText("¥" + myOrder.actual_fee +"(含运费¥ "+myOrder.shipping_fee+")");
			}else{
				sum_total.setText("¥" + myOrder.actual_fee);
			}
			setAdapterList(orderLists);
			Util.setListViewHeightBasedOnChildren(lv_pay_order);
		}
		
	}

	/**
	 * Loads the saved default address from the "orderAddress" preferences into address and the
	 * views.
	 */
	private void showAddress(){
		sp = getSharedPreferences("orderAddress", 0);
		if(sp.getBoolean("has_default_address", false)){
			// The saved address is used only when it was stored for the logged-in user. If the
			// flag is set but the user differs, address stays null and neither block changes
			// visibility, so paying asks for an address.
			if(result!=null && sp.getString("userid", "")!=null && sp.getString("userid", "").equals(result.id)){
				address = new AddressEntity();
				address.setAddress_id(sp.getString("address_id",""));
				address.setAddress(sp.getString("address",""));
				address.setContact(sp.getString("contact", ""));
				address.setMobile(sp.getString("mobile", ""));
				address.setCity(sp.getString("city", ""));
				address.setProvince(sp.getString("province", ""));
				address.setDistrict(sp.getString("district", ""));
				address.setProvince_id(sp.getString("provinceId", ""));
				address.setCity_id(sp.getString("cityId", ""));
				address.setDistrict_id(sp.getString("districtId", ""));
				address.setZipcode(sp.getString("postcode", ""));
				tv_name.setText(sp.getString("contact",""));
				tv_phone.setText(sp.getString("mobile",""));
				tv_address.setText(ADDRESS_PREFIX+address.getProvince()+address.getCity()+address.getDistrict() + "  " + address.getAddress());
				ll_choose_address.setVisibility(View.GONE);
				ll_address_select.setVisibility(View.VISIBLE);
			}
		}else{
			// No saved default: the prompt to choose an address is shown.
			ll_choose_address.setVisibility(View.VISIBLE);
			ll_address_select.setVisibility(View.GONE);
		}
	}
//获取返回的优惠卷或地址
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Dispatches on resultCode, not requestCode: 1 means a coupon came back, 2 an address.
		// Other codes, such as RESULT_CANCELED (0) from pressing back, change nothing.
		switch (resultCode) {
		case 1:
			mCoupon = (CouponEntity) intent.getSerializableExtra("coupon");
			handler.sendEmptyMessage(UPDATA_YOUHUIQUAN);
			break;
		case 2:
			Address getAddress = (Address) intent.getSerializableExtra("address");
			// Converts the picker's Address into an AddressEntity, turning the numeric ids into
			// strings with ""+ so toPay can send them as given.
			address = new AddressEntity();
			address.setAddress(getAddress.getAddress());
			address.setAddress_id(""+getAddress.getAddress_id());
			address.setCity(getAddress.getCity());
			address.setCity_id(""+getAddress.getCity_id());
			address.setDistrict(""+getAddress.getDistrict());
			address.setDistrict_id(""+getAddress.getDistrict_id());
			address.setContact(getAddress.getContact());
			address.setMobile(getAddress.getMobile());
			address.setProvince(getAddress.getProvince());
			address.setProvince_id(getAddress.getProvince_id()+"");
			address.setZipcode(getAddress.getZipcode()+"");
			handler.sendEmptyMessage(UPDATE_ADDRESS);
			break;
		}
	}
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		// Both address rows open the same address list in order-submit mode with request code 0;
		// the pick returns through onActivityResult with result code 2.
		case R.id.ll_address_select:
			Intent addressintent = new Intent(
					OrderSubmitActivity.this,
					com.ralnevio.onecityapp.shop.activity.myActivity.AddressListActivity.class);
			addressintent.putExtra("isOrderSubmit", true);
			startActivityForResult(addressintent,0);
			break;
		case R.id.ll_choose_address:
			Intent intent = new Intent(
					OrderSubmitActivity.this,
					com.ralnevio.onecityapp.shop.activity.myActivity.AddressListActivity.class);
			intent.putExtra("isOrderSubmit", true);
			startActivityForResult(intent,0);
			break;
		case R.id.gouwujuanlayout:
			//跳转页面,优惠卷的选择
			Intent counponIntent = new Intent(OrderSubmitActivity.this,MyCouponActivity.class);
			// Passes the current goodsAmount, which is already reduced if a coupon was applied
			// before.
			counponIntent.putExtra("useCoupon", true);
			counponIntent.putExtra("goodsAmount", String.valueOf(goodsAmount));
			startActivityForResult(counponIntent,1);
			break;
		case R.id.my_wl:
			mappingJumpTOWeb(myOrder);
			break;
			
		// Each money-payment row stores its code and marks its own arrow as selected while
		// resetting the other two.
		case R.id.onlineshop_alipay:
			buyType = AI_BUY;
			onlineshop_alipay_arrow.setBackgroundResource(R.drawable.badminton_reserve_04);
			onlineshop_cash_arrow.setBackgroundResource(R.drawable.badminton_reserve_07);
			onlineshop_wxpay_arrow.setBackgroundResource(R.drawable.badminton_reserve_07);
			break;
		case R.id.onlineshop_wxpay:
			buyType = WX_PAY;
			onlineshop_wxpay_arrow.setBackgroundResource(R.drawable.badminton_reserve_04);
			onlineshop_alipay_arrow.setBackgroundResource(R.drawable.badminton_reserve_07);
			onlineshop_cash_arrow.setBackgroundResource(R.drawable.badminton_reserve_07);
			break;
		case R.id.onlineshop_cash:
			buyType = CASH;
			onlineshop_alipay_arrow.setBackgroundResource(R.drawable.badminton_reserve_07);
			onlineshop_cash_arrow.setBackgroundResource(R.drawable.badminton_reserve_04);
			onlineshop_wxpay_arrow.setBackgroundResource(R.drawable.badminton_reserve_07);
			break;
		// Only the points arrow is set, because the points row is shown alone whenever it is
		// visible.
		case R.id.onlineshop_jifen:
			buyType = JIFENPAY;
			onlineshop_jifen_arrow.setBackgroundResource(R.drawable.badminton_reserve_04);
			break;
		case R.id.onlineshop_pay_sure:
			// Order mode passes this check through the placeholder address set in initData.
			if(address == null){
				Toast.makeText(OrderSubmitActivity.this, "请选择地址", 0).show();
				return;
			}
			if(buyType<0){
				Toast.makeText(OrderSubmitActivity.this, "请选择付款方式", 0).show();
				return;
			}
			toPay();
			break;
		}
	}

	/**
	 * @method 调用第三方快递信息的链接
	 * @param item
	 */
	private void mappingJumpTOWeb(OrderListsEntity item) {
		// url = 快递查询 + 快递type + 订单编号
		StringBuilder b = new StringBuilder("http://m.kuaidi100.com/index_all.html?type=");
		// The tracking page address is made of express_type and express_no and opened in
		// WebViewActivity.
		String url = b.append(item.express_type).append("&postid=").append(item.express_no).toString();
		Intent intent = new Intent(OrderSubmitActivity.this, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "快递单号");
		startActivity(intent);
	}

	/**
	 * Order being built for the buy and order modes; pay later turns it into the Alipay2 payment
	 * string with toPayString.
	 */
	private PayOrder order;

	/**
	 * @method 支付方式的展示
	 * @param payway
	 */
	private void showPayWay(String payway) {
		// Every row is hidden first. An unknown payway leaves all rows hidden and buyType
		// unchanged, so confirming shows the "choose payment" toast.
		onlineshop_alipay_layout.setVisibility(View.GONE);
		onlineshop_cash_layout.setVisibility(View.GONE);
		onlineshop_wxpay_layout.setVisibility(View.GONE);
		onlineshop_jifen_layout.setVisibility(View.GONE);
		if (payway.equals("alipay")) {
			onlineshop_alipay_layout.setVisibility(View.VISIBLE);
			buyType = AI_BUY;
			onlineshop_alipay_arrow.setBackgroundResource(R.drawable.badminton_reserve_04);
			onlineshop_alipay_arrow.setOnClickListener(null);
		}else if (payway.equals("jifen")) {
			onlineshop_jifen_layout.setVisibility(View.VISIBLE);
			buyType = JIFENPAY;
			onlineshop_jifen_arrow.setBackgroundResource(R.drawable.badminton_reserve_04);
			onlineshop_jifen_arrow.setOnClickListener(null);
		}
		else if (payway.equals("weixin")) {
			onlineshop_wxpay_layout.setVisibility(View.VISIBLE);
			buyType = WX_PAY;
			onlineshop_wxpay_arrow.setBackgroundResource(R.drawable.badminton_reserve_04);
			onlineshop_wxpay_arrow.setOnClickListener(null);
			// The order already carries its WeChat prepay fields from the server, so no new order
			// is needed to pay it.
			weixin = new WeiXin();
			weixin.appid = myOrder.wx_appid;
			weixin.apikey = myOrder.wx_apikey;
			weixin.noncestr = myOrder.wx_noncestr;
			weixin.partnerid = myOrder.wx_partnerid;
			weixin.prepayid = myOrder.wx_prepayid;
			weixin.sign = myOrder.wx_sign;
			weixin.timestamp = myOrder.wx_timestamp;
			// Overwrites the global Constants.APP_ID with this order's app id before WXpay runs.
			Constants.APP_ID = weixin.appid;
		}else if (payway.equals("cash")) {
			onlineshop_cash_layout.setVisibility(View.VISIBLE);
			buyType = CASH;
			onlineshop_cash_arrow.setBackgroundResource(R.drawable.badminton_reserve_04);
			onlineshop_cash_arrow.setOnClickListener(null);
		}
	}

	/**
	 * Chooses the payment path from type and buyType; address and buyType were checked by onClick.
	 */
	private void toPay() {
		if (type.equalsIgnoreCase("buy")) {
			// Copies the product, shop and address into order so that addOrder or huoDaoFuKuan can
			// send them.
			order.setAccountID(String.valueOf(Constants.INDUSTRY_ID));
			order.setShopId(String.valueOf(goods.getShopid()));
			order.setShopPhone(goods.getPhone());
			order.setTitle(goods.getName());
			order.setReceiver(address.getContact());
			order.setPhone(address.getMobile());
			order.setCountry("0");
			order.setProvince(address.getProvince_id());
			order.setCity(address.getCity_id());
			order.setDistrict((address.getDistrict_id()));
			order.setAddress(address.getAddress());
			order.setZipCode(address.getZipcode());
			// The shipping fee comes from the GoodsAttrResult held by the application, not from
			// the intent extra.
			order.setShippingFee(detail.getFee());
			order.setGoodsAmount(goodsAmount);
			order.setGoodsJson(goodsJson);
			order.setCounts(count);
			if(mCoupon != null){
				order.setCoupon_id(mCoupon.getId());
			}
			// Cash goes straight to huoDaoFuKuan; every other method creates the order first and
			// pays in addOrder's callback.
			if(buyType == AI_BUY){
				addOrder("alipay");
			}else if(buyType == CASH){
				huoDaoFuKuan();
			}else if(buyType == JIFENPAY){
				addOrder("jifen");
			}else if(buyType == WX_PAY){
				addOrder("weixin");
			}
		//购物车列表进行支付操作
		} else if (type.equalsIgnoreCase("cart")) {
			
			// Cart mode sends one ShopCarOrder request that turns the chosen cart lines into
			// orders; no PayOrder is used.
			ShopCart2OrderAction addOrderAction = new ShopCart2OrderAction(
					SoapAction.ACTION_TYPE.ACTION_COMMON, "ShopCarOrder");
			
			// payIds is a HashSet, so each cart id appears once, in no set order.
			JSONArray ids = new JSONArray();
			for(Integer id : payIds){
				ids.put(id);
			} 
			addOrderAction.addJsonParam("carid", ids);
			
			addOrderAction.addJsonParam("userid", result.id);
			addOrderAction.addJsonParam("consignee", address.getContact());
			addOrderAction.addJsonParam("mobile", address.getMobile());
			addOrderAction.addJsonParam("country", "0");
			addOrderAction.addJsonParam("province", address.getProvince_id());
			addOrderAction.addJsonParam("city", address.getCity_id());
			addOrderAction.addJsonParam("district", address.getDistrict_id());
			addOrderAction.addJsonParam("address", address.getAddress());
			addOrderAction.addJsonParam("zipcode", address.getZipcode());
			//优惠卷
			if(mCoupon != null){
				addOrderAction.addJsonParam("coupon_id", mCoupon.getId());
			}
			//设置支付方式
			if(buyType == AI_BUY){
				addOrderAction.addJsonParam("pay_way", "alipay");
			}else if(buyType == CASH){
				addOrderAction.addJsonParam("pay_way", "cash");
			}else if(buyType == WX_PAY){
				addOrderAction.addJsonParam("pay_way", "weixin");
			}
			// orderstatus "3" and goodsamount "0" are always sent here. pay_way is added only for
			// the three money methods, since the points row is hidden in cart mode.
			addOrderAction.addJsonParam("orderstatus", "3");
			// Falls back to a fee of "0" when no GoodsAttrResult is held.
			if(detail != null){
				addOrderAction.addJsonParam("shippingfee", detail.getFee());
			}else{
				addOrderAction.addJsonParam("shippingfee", "0");
			}
			addOrderAction.addJsonParam("goodsamount", "0");
			showProgress();
			ProtocolManager.getProtocolManager().submitAction(addOrderAction);
			addOrderAction.setActionListener(new SoapAction.ActionListener<ShopCart2OrderResult>() {
						@Override
						public void onSucceed(ShopCart2OrderResult result) {
							
							dismissProgress();
							if (!result.isSuccess()) {
								Toast.makeText(OrderSubmitActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
								return;
							}
							if (type.equalsIgnoreCase("order")) {
								setResult(202);
							} else {
								// Server status 2 or 3 opens the order list with code 2; any other
								// status opens it with code 1.
								if (result.order_status == 2 || result.order_status == 3) {
									Intent intent = new Intent(
											OrderSubmitActivity.this,
											MyOrderActivity.class);
									intent.putExtra("code", 2);
									startActivity(intent);
								} else {
									Intent intent = new Intent(
											OrderSubmitActivity.this,
											MyOrderActivity.class);
									intent.putExtra("code", 1);
									startActivity(intent);
								}
								finish();
								System.gc();
							}
						}

						@Override
						public void onError(int resultCode) {
							dismissProgress();
							Toast.makeText(OrderSubmitActivity.this,R.string.connection_timeout, Toast.LENGTH_LONG).show();
							System.gc();
						}
					});

		} else if (type.equalsIgnoreCase("order")) {
			// The amount to pay is the order's stored actual fee; pay later builds the payment
			// string from it.
			order.setGoodsAmount(myOrder.actual_fee);
			if(buyType == AI_BUY){
				// Pays the existing order id and number directly, without creating a new order.
				pay("alipay",Integer.valueOf(myOrder.orderid),myOrder.order_no);
			}else if(buyType == CASH){
				huoDaoFuKuan();
			}else if(buyType == JIFENPAY){
				jifenpay(myOrder.orderid);
			}else if(buyType == WX_PAY){
				// Uses the WeiXin data built by showPayWay from the stored order.
				WXpay wxPay = new WXpay();
				wxPay.pay(OrderSubmitActivity.this, myOrder.goodscount,"支付订单",String.valueOf(myOrder.orderid), weixin);
			}
		}
	}

	
	
	/**
	 * 选择货到付款方式
	 */
	private void huoDaoFuKuan(){
		// Buy mode creates a cash-on-delivery order with status 3 and the same fields that
		// addOrder sends.
		if (type.equalsIgnoreCase("buy")) {
			order.setPayWay("cash");
			order.setOrderstatus(3);
			order.setUserId(result.id + "");
			AddOrderAction addOrderAction = new AddOrderAction(
					SoapAction.ACTION_TYPE.ACTION_COMMON, "AddOrder");
			addOrderAction.addJsonParam("userid", order.getUserId());
			addOrderAction.addJsonParam("consignee", order.getReceiver());
			addOrderAction.addJsonParam("mobile", order.getPhone());
			addOrderAction.addJsonParam("province", order.getProvince());
			addOrderAction.addJsonParam("city", order.getCity());
			addOrderAction.addJsonParam("district", order.getDistrict());
			addOrderAction.addJsonParam("address", order.getAddress());
			addOrderAction.addJsonParam("zipcode", order.getZipCode());
			addOrderAction.addJsonParam("orderstatus", order.getOrderstatus());
			addOrderAction.addJsonParam("pay_way", order.getPayWay());
			// panic_buy is 1 for a flash-sale purchase and 2 otherwise.
			if(isPanicbuy){
				addOrderAction.addJsonParam("panic_buy", 1);
			}else{
				addOrderAction.addJsonParam("panic_buy", 2);
			}
			addOrderAction.addJsonParam("goodsid", order.getGoodsid());
			addOrderAction.addJsonParam("counts", order.getCounts());
			addOrderAction.addJsonParam("attrs", order.getAttrs());
			addOrderAction.addJsonParam("coupon_id", order.getCoupon_id());
			showProgress();
			ProtocolManager.getProtocolManager().submitAction(addOrderAction);
			addOrderAction
					.setActionListener(new SoapAction.ActionListener<AddOrderResult>() {
						@Override
						public void onSucceed(AddOrderResult addOrderResult) {
							dismissProgress();
							// flag 1 means the order was created; any other flag shows the
							// server's message and keeps the screen open.
							if (addOrderResult.flag == 1) {
								Toast.makeText(OrderSubmitActivity.this,
										"购买成功", Toast.LENGTH_SHORT)
										.show();
								Intent intent = new Intent(
										OrderSubmitActivity.this,
										MyOrderActivity.class);
								intent.putExtra("code", 2);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(OrderSubmitActivity.this,
										addOrderResult.msg, Toast.LENGTH_SHORT)
										.show();
							}
						}

						@Override
						public void onError(int resultCode) {
							dismissProgress();
							Toast.makeText(OrderSubmitActivity.this,
									R.string.connection_timeout,
									Toast.LENGTH_LONG).show();
						}
					});
		} else if (type.equalsIgnoreCase("order")) {
				// Order mode: the existing order is moved to status 3 instead of creating a new
				// one.
				UpdateOrderStatusAction updateOrderStatusAction = new UpdateOrderStatusAction(
						SoapAction.ACTION_TYPE.ACTION_COMMON, "Upgradeorders");
				updateOrderStatusAction.addJsonParam("orderid", payOrderId);
				updateOrderStatusAction.addJsonParam("orderstatus", 3);
				updateOrderStatusAction.addJsonParam("userid", result.id);
				showProgress();
				ProtocolManager.getProtocolManager().submitAction(updateOrderStatusAction);
				updateOrderStatusAction
						.setActionListener(new SoapAction.ActionListener<UpdateOrderStatusResult>() {
							@Override
							public void onSucceed(
									UpdateOrderStatusResult result) {
								if (type.equalsIgnoreCase("order")) {
									setResult(202);
									finish();
									System.gc();
								} else {
									Intent intent = new Intent(
											OrderSubmitActivity.this,
											MyOrderActivity.class);
									intent.putExtra("code", 2);
									startActivity(intent);
									finish();
									System.gc();
								}
							}
							@Override
							public void onError(int resultCode) {
								dismissProgress();
								Toast.makeText(OrderSubmitActivity.this,
										R.string.connection_timeout,
										Toast.LENGTH_LONG).show();
							}
						});
		}
	}

	/**
	 * Pays an order with points. It re-reads the login so that a missing login opens
	 * ECLoginActivity instead of sending the request.
	 */
	private void jifenpay(String orderId){
		LoginEntity result = (LoginEntity) 
				DataCache.getInstance().get("isLogined");
		if(result == null){
			Intent intent = new Intent(this,ECLoginActivity.class);
			startActivity(intent);
		}else{
			// The user id is set on the action, and the order id goes in the JSON parameters.
			CreditsPayAction payAction = new CreditsPayAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "jifenpay");
			payAction.setUserId(String.valueOf(result.id));
			payAction.addJsonParam("orderid", orderId);
			payAction.setActionListener(new SoapAction.ActionListener<CreditsPayResult>() {
				
				@Override
				public void onSucceed(CreditsPayResult result) {
					dismissProgress();
					Toast.makeText(OrderSubmitActivity.this, result.msg, 0).show();
					// The server message is shown in every case. In order mode the screen closes
					// with result 202; in buy mode it moves to the order list only when flag is 1.
					if (type.equalsIgnoreCase("order")) {
						setResult(202);
						finish();
						System.gc();
					} else {
						if(result.flag ==1){
							Intent intent = new Intent(
									OrderSubmitActivity.this,
									MyOrderActivity.class);
							intent.putExtra("code", 2);
							startActivity(intent);
							finish();
						}
					}
				}
				
				@Override
				public void onError(int resultCode) {
					dismissProgress();
					Toast.makeText(OrderSubmitActivity.this,
							R.string.connection_timeout,
							Toast.LENGTH_LONG).show();
				}
			});
			// Submitted only after the listener is attached.
			ProtocolManager.getProtocolManager().submitAction(payAction);
		}
		
	}

	/**
	 * Fetches the merchant's pay account for the given pay type, then starts Alipay2 with a
	 * payment string built from order.
	 */
	private void pay(String type,int orderId,String orderno) {
		PayAccountAction payAccountAction = new PayAccountAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON, "GetPayAccount");
		// This type parameter hides the field and is the pay-way name, "alipay" in every call
		// shown.
		payAccountAction.addJsonParam("type", type);
		payAccountAction.addJsonParam("userid", result.id);
		showProgress();
		ProtocolManager.getProtocolManager().submitAction(payAccountAction);
		payAccountAction.setActionListener(new SoapAction.ActionListener<PayAccountResult>() {

			@Override
			public void onSucceed(PayAccountResult result) {
				dismissProgress();
				// Payment starts only when partner id, account and public key are all non-empty;
				// otherwise a get_alipay_failed toast is shown.
				if (!Util.isEmpty(result.getPartnerId()) &&
					!Util.isEmpty(result.getAccount()) &&
					!Util.isEmpty(result.getBusinessPublicKey())) {
					try {
						// The public key is stored on the application before paying, where Alipay2
						// can reach it.
						WiseSiteApplication.getContext().setBusinessPublicKey(result.getBusinessPublicKey());
						Alipay2 alipay2 = new Alipay2();
						// Any exception while building the string or starting Alipay2 is caught
						// and reported with a toast, leaving the screen open.
						alipay2.pay(OrderSubmitActivity.this,
								order.toPayString(result.getPartnerId(),
										result.getAccount(),
										result.getBusinessPrivateKey(),orderId,orderno),
								order,orderId);
					} catch (Exception e) {
						e.printStackTrace();
						showToast("获取支付宝失败，请联系后台");
					}
				} else {
					Util.toast(OrderSubmitActivity.this,
							R.string.get_alipay_failed);
				}
			}

			@Override
			public void onError(int resultCode) {
				dismissProgress();
				Toast.makeText(OrderSubmitActivity.this,
						R.string.connection_timeout, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Creates a buy-mode order on the server, then continues to the payment that matches type.
	 */
	private void addOrder(final String type) {
		// Sets the order status sent with each pay way: points send 0, Alipay and WeChat send 1.
		if (type.equalsIgnoreCase("jifen")) {
			order.setPayWay("jifen");
			order.setOrderstatus(0);
		}else if(type.equalsIgnoreCase("alipay")){
			order.setOrderstatus(1);
			order.setPayWay("alipay");
		}else if (type.equalsIgnoreCase("weixin")) {
			order.setOrderstatus(1);
			order.setPayWay("weixin");
		}
		// The user id comes from the login snapshot in result, so a user must be logged in to
		// reach this point.
		order.setUserId(result.id + "");
		AddOrderAction addOrderAction = new AddOrderAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON, "AddOrder");
		addOrderAction.addJsonParam("userid", order.getUserId());
		addOrderAction.addJsonParam("consignee", order.getReceiver());
		addOrderAction.addJsonParam("mobile", order.getPhone());
		addOrderAction.addJsonParam("province", order.getProvince());
		addOrderAction.addJsonParam("city", order.getCity());
		addOrderAction.addJsonParam("district", order.getDistrict());
		addOrderAction.addJsonParam("address", order.getAddress());
		addOrderAction.addJsonParam("zipcode", order.getZipCode());
		addOrderAction.addJsonParam("orderstatus", order.getOrderstatus());
		addOrderAction.addJsonParam("pay_way", order.getPayWay());
		if(isPanicbuy){
			addOrderAction.addJsonParam("panic_buy", 1);
		}else{
			addOrderAction.addJsonParam("panic_buy", 2);
		}
		addOrderAction.addJsonParam("goodsid", order.getGoodsid());
		addOrderAction.addJsonParam("counts", order.getCounts());
		addOrderAction.addJsonParam("attrs", order.getAttrs());
		addOrderAction.addJsonParam("coupon_id", order.getCoupon_id());
		showProgress();
		ProtocolManager.getProtocolManager().submitAction(addOrderAction);
		addOrderAction.setActionListener(new SoapAction.ActionListener<AddOrderResult>() {
			@Override
			public void onSucceed(AddOrderResult addOrderResult) {
				dismissProgress();
				if (addOrderResult.flag == 1) {
					if ("alipay".equals(type)) {
						// A returned order_status of 1 means payment is due, and the amount comes
						// from order_money computed by the server. Any other status just opens the
						// order list with code 2.
						if (addOrderResult.order_status == 1) {
							order.setGoodsAmount(addOrderResult.order_money);
							pay(type,addOrderResult.getOrderId(),addOrderResult.getOrderNo());
						} else {
							Intent intent = new Intent(
									OrderSubmitActivity.this,
									MyOrderActivity.class);
							intent.putExtra("code", 2);
							startActivity(intent);
							finish();
						}
					} else if ("jifen".equals(type)) {
						// A points order is paid at once by order id through jifenpay.
						jifenpay(String.valueOf(addOrderResult.getOrderId()));
					} else if ("weixin".equals(type)) {
						if (addOrderResult.order_status == 1) {
							order.setGoodsAmount(addOrderResult.order_money);
							WXpay wxPay = new WXpay();
							// WXpay gets the server's amount, the new order id and the WeChat data
							// returned with the order.
							wxPay.pay(OrderSubmitActivity.this, addOrderResult.order_money,"支付订单",String.valueOf(addOrderResult.getOrderId()), addOrderResult.wexin);
						} else {
							Intent intent = new Intent(
									OrderSubmitActivity.this,
									MyOrderActivity.class);
							intent.putExtra("code", 2);
							startActivity(intent);
							finish();
						}
					}
				} else {
					// The order was not created, so the server message is shown and the user can
					// try again.
					Toast.makeText(OrderSubmitActivity.this,
							addOrderResult.msg, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onError(int resultCode) {
				dismissProgress();
				Toast.makeText(OrderSubmitActivity.this,
						R.string.connection_timeout, Toast.LENGTH_LONG).show();
			}
		});
	}
	


}
