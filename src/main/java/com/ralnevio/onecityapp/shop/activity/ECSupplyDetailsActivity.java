/*
 * Shows one product's detail page and lets the user buy it or add it to the cart. onCreate builds
 * the views, then a background thread requests the product whose id comes from the launching
 * intent. On success mItem is replaced by the returned entity and bindData fills in the prices,
 * stock, shipping, description, comments and an image pager. Buy-now and add-to-cart open a bottom
 * popup built by setBuyPopWindow, where one option per attribute and a quantity are picked;
 * PopDisLisetenr handles its controls and its confirm button calls setSubmit, which branches on
 * popFlag. isPanicbuy, read once from the intent, switches most price and stock readings between
 * the flash-sale fields and the normal ones.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnevio.onecityapp.bbs.model.CommentEntity;
import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.RecommendProductEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.adapter.DetailsCommentAdapter;
import com.ralnevio.onecityapp.shop.model.AttrNode;
import com.ralnevio.onecityapp.shop.protocol.action.AddCartAction;
import com.ralnevio.onecityapp.shop.protocol.action.ProductNewDetailAction;
import com.ralnevio.onecityapp.shop.protocol.result.AddCartResult;
import com.ralnevio.onecityapp.shop.protocol.result.GoodsAttrResult;
import com.ralnevio.onecityapp.shop.protocol.result.ProductNewDetailsResult;
import com.ralnevio.onecityapp.utils.CollectionListUtils;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.utils.Log;
import com.ralnevio.onecityapp.utils.ShareUtils;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.CustomDialog;
import com.ralnevio.onecityapp.widget.DisplayViewGroup;
import com.ralnevio.onecityapp.widget.VerticalImageSpan;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces itself: onClick routes every page button by view id, and
 * onItemClick handles taps on comment rows.
 */
public class ECSupplyDetailsActivity extends BaseActivity implements OnClickListener,OnItemClickListener {

	/** 立即购买 */
	private static final int BUY_IT_NOW_FLAG = 1;
	/** 加入购物车 */
	private static final int ADD_TO_CAT_FLAG = 2;
	
	private ViewPager shopImageViewPager;
	private TextView pictureAddText;
	private TextView pictureCountText;
	private ImageView buyItNowView;
	private ImageView addToCatView;
	private TextView shopTitleName;
	private TextView display_shipping_text,display_sumcount_text;
	private TextView display_price_text;
	private TextView display_oldprice_text;
	private TextView display_saled_text;
	private TextView display_description_tv;
	private ImageView returnBtn;
	private ImageView catchBtn;
	private ImageView display_seller_img;
	private ImageView display_online_img;
	private ImageView display_collect_img;
	private ImageView display_share_img;
	private FrameLayout one;
	private RelativeLayout comment_rrlyout;
	private LinearLayout two;
	/**
	 * Quantity shown in the popup: reset to 1 each time setBuyPopWindow builds it, then stepped by
	 * PopDisLisetenr. setSubmit writes this field into goodsJson but parses its own local quantity
	 * from buy_Number for everything else.
	 */
	private int count;
	/**
	 * Maps an attribute row's index in mItem.attrs to that row's option buttons; rebuilt on every
	 * popup build and read by the option buttons' click handler to find the row they belong to.
	 */
	HashMap<Integer,List<Button>>  mapBtnLists;
	private DisplayViewGroup displayViewGroup;
	private List<CommentEntity> commentList;
	private DetailsCommentAdapter commentAdapter;
	private ListView lv_goods_comment;
	private ScrollView scrollView_main;
	/**
	 * Uses the same small placeholder icon for the loading, empty-URI and failure states; shared
	 * by the comment adapter, the pager images and the popup thumbnail.
	 */
	private DisplayImageOptions mDisplayImageOptions;
	private TextView buy_Number;
	/**
	 * Created in onCreate so messages run on the main thread: what 1 hides the content, 2 shows
	 * the buy popup, GET_TEXTVIEW_LINES collapses or expands the description.
	 */
	private Handler handler;
	private TextView displayStretch;
	private static final int GET_TEXTVIEW_LINES = 10;
	/**
	 * Product id, read from "intent.id" (default -1) inside the request thread; later sent as
	 * goodsid in the buy-now JSON.
	 */
	private int id;
	private int type;
	/** 判断是否展开或是收起的标识 */
	private boolean isShowAll = false;
	
	/**
	 * An empty entity until the detail request succeeds; bindData, the popup and every click
	 * handler read product fields from here.
	 */
	private RecommendProductEntity mItem = new RecommendProductEntity();

	
	/**
	 * 1 means buy now and 2 means add to cart; set just before setBuyPopWindow and read only when
	 * the popup's confirm button calls setSubmit.
	 */
	private int popFlag = 1;
	private TextView qian;
	
	/**
	 * Quantity times unit price, computed in setSubmit; set to 0 when the quantity or price text
	 * cannot be parsed.
	 */
	private float goodsAmount = 0f;
	
	/**
	 * Attribute id to chosen option id, filled by the option buttons; cleared on each popup build
	 * so earlier choices never carry over.
	 */
	HashMap<Integer,Integer> checkedAttrs = new HashMap<Integer,Integer>();
	/**
	 * Attribute id to attribute name for every attribute of the product; setSubmit refuses to
	 * continue until each of these keys has an entry in checkedAttrs.
	 */
	HashMap<Integer,String> attrNames = new HashMap<Integer,String>();
	HashMap<String,String> names = new HashMap<String,String>();
	/**
	 * 判断是否为抢购商品
	 */
	private boolean isPanicbuy = false;
	private TextView supply_details_credits_lab;
    private int parent_id;
	private boolean isFindMain;
	/**
	 * Reset to "alipay" each time the popup is built and passed to the order screen as the "pay"
	 * extra.
	 */
	public String payWay;
	
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_supply_details_activity);
		isPanicbuy = getIntent().getBooleanExtra("isPanci",false);
		ImageLoaderOptions options = new ImageLoaderOptions();
		mDisplayImageOptions = options.getLoaderOptions(
					R.drawable.csl_pub_small_icon,
					R.drawable.csl_pub_small_icon,
					R.drawable.csl_pub_small_icon);
		initView();
		// Values 2 and GET_TEXTVIEW_LINES are posted from setBuyPopWindow and from the
		// description's post() callback, so the popup and the line count are handled on the UI
		// thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					two.setVisibility(View.GONE);
					scrollView_main.setVisibility(View.GONE);
					break;
				case 2:		
					RelativeLayout root = (RelativeLayout) findViewById(R.id.parent_layout);
					// Anchored to the bottom of the root layout so the popup slides up over the
					// page.
					popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
					break;
				case GET_TEXTVIEW_LINES:
					/**如果行数大于了4行，则显示展开全部这个textview，否则不显示*/
					if (msg.arg1 > 4) {
						display_description_tv.setMaxLines(4);
						displayStretch.setVisibility(View.VISIBLE);
					} else {
						// Integer.MAX_VALUE removes the line limit, so short descriptions show in
						// full with no expand button.
						display_description_tv.setMaxLines(Integer.MAX_VALUE);
						displayStretch.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// With payment switched off in the application, the whole buy panel is hidden, so the
		// purchase flow cannot be opened.
		if (!WiseSiteApplication.getContext().isEnablePay()) {
			findViewById(R.id.buy_panel).setVisibility(View.GONE);
		}
		// The progress indicator stays up until the request's callbacks or bindData dismiss it.
		showProgress();
		getSupplyDetailsThread();
		
	}
	
	/**
	 * 调取商品详情接口
	 */
	private void getSupplyDetailsThread(){
		
		// Builds and submits the "proddetail" request on a worker thread; the intent id is read
		// there too.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				id = getIntent().getIntExtra("intent.id", -1);
				ProductNewDetailAction action = new ProductNewDetailAction(
						SoapAction.ACTION_TYPE.ACTION_COMMON, "proddetail");
				action.addJsonParam("id",id);
				// Flash-sale items add panic_buy=1 so the response carries the flash-sale price,
				// stock and limit fields.
				if(isPanicbuy){
					action.addJsonParam("panic_buy",1);
				}
				action.setActionListener(new SoapAction.ActionListener<ProductNewDetailsResult>() {
							
							@Override
							public void onSucceed(ProductNewDetailsResult result) {
								// Only flag 1 with info 500 counts as success; anything else shows
								// a toast, opens the main container and closes this page. If
								// success comes with no product, nothing is bound and only the
								// progress is dismissed.
								if(result.flag==1&&result.info==500){
									if(result.recommendProduct!=null){
										// After a 200 ms delay the scroll view is moved back to
										// the top, once the newly bound content has been laid out.
										new Handler().postDelayed(new Runnable() {
											
											@Override
											public void run() {
												scrollView_main.scrollTo(0, 0);
											}
										}, 200);
										// mItem must be assigned before bindData, because bindData
										// reads most fields through mItem and only attrs and
										// comments from its parameter.
										mItem = result.recommendProduct;	
										bindData(result.recommendProduct);
									}
								}else{
									showToast("没有查找到商品");
									Intent intent = new Intent(ECSupplyDetailsActivity.this,ECMainContainerActivity.class);
									startActivity(intent);
									ECSupplyDetailsActivity.this.finish();
								}
								
								dismissProgress();
								
							}

							@Override
							public void onError(int resultCode) {
								// Any request error leaves this page the same way as a not-found
								// result.
								dismissProgress();
								Intent intent = new Intent(ECSupplyDetailsActivity.this,ECMainContainerActivity.class);
								startActivity(intent);
								ECSupplyDetailsActivity.this.finish();
								showToast("ShopDetailAction Error");
							}
						});

				ProtocolManager.getProtocolManager().submitAction(action);
			}
		}).start();
	
		
	}

	
	
	/**
	 * 初始化布局
	 */
	private void initView() {
		// parent_id and isFindMain are only used by the back button, to broadcast before
		// finishing.
		parent_id = getIntent().getIntExtra("parent_id", 0);
		isFindMain = getIntent().getBooleanExtra("isFindMain", false);
		display_shipping_text = (TextView) findViewById(R.id.display_shipping_text);
		display_sumcount_text = (TextView) findViewById(R.id.display_sumcount_text);
		shopTitleName = (TextView) findViewById(R.id.shopTitleName);
		comment_rrlyout = (RelativeLayout) findViewById(R.id.comment_rrlyout);
		comment_rrlyout.setOnClickListener(this);
		qian = (TextView) findViewById(R.id.qian);
		display_price_text = (TextView) findViewById(R.id.display_price_text);
		display_oldprice_text = (TextView) findViewById(R.id.display_oldprice_text);
		// ORs the strike-through flag into the existing paint flags so the others are kept and the
		// old price is shown crossed out.
		display_oldprice_text.getPaint().setFlags(display_oldprice_text.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		display_saled_text = (TextView) findViewById(R.id.display_saled_text);
		display_description_tv = (TextView) findViewById(R.id.display_description_tv);
		one = (FrameLayout) findViewById(R.id.one);
		two = (LinearLayout) findViewById(R.id.two);
		scrollView_main = (ScrollView) findViewById(R.id.scrollView_main);
		displayStretch = (TextView) findViewById(R.id.displayStretch);
		displayStretch.setOnClickListener(this);
		lv_goods_comment = (ListView) findViewById(R.id.lv_goods_comment);
		commentList = new ArrayList<CommentEntity>();
		// The adapter starts with an empty list; bindData later refreshes it with the product's
		// comments.
		commentAdapter = new DetailsCommentAdapter(this,commentList,mDisplayImageOptions);
		lv_goods_comment.setAdapter(commentAdapter);
		lv_goods_comment.setOnItemClickListener(this);
		returnBtn = (ImageView) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		findViewById(R.id.display_shopcart_view).setOnClickListener(this);
		shopImageViewPager = (ViewPager) findViewById(R.id.shopImageView);
		pictureAddText = (TextView) findViewById(R.id.pictureAdd);
		pictureCountText = (TextView) findViewById(R.id.pictureCount);
		buyItNowView = (ImageView) findViewById(R.id.buyItNowView);
		addToCatView = (ImageView) findViewById(R.id.addToCatView);
		buyItNowView.setOnClickListener(this);
		addToCatView.setOnClickListener(this);
		display_seller_img = (ImageView) findViewById(R.id.display_seller_img);
		display_seller_img.setOnClickListener(this);
		display_online_img = (ImageView) findViewById(R.id.display_online_img);
		display_online_img.setOnClickListener(this);
		display_collect_img = (ImageView) findViewById(R.id.display_collect_img);
		display_collect_img.setOnClickListener(this);
		display_share_img = (ImageView) findViewById(R.id.display_share_img);
		display_share_img.setOnClickListener(this);
		
		// The pager keeps a 640:440 aspect ratio with integer division; a 1080-pixel-wide window
		// gives a height of 1080*440/640 = 742.
		int viewWidth = Util.getWindowWidth(this);
		int viewHeight = viewWidth * 440 / 640;
		shopImageViewPager.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth, viewHeight));
	}

	
	/**
	 * Creates one ImageView per image URL up front and keeps all of them in an array, so pages are
	 * reused rather than rebuilt.
	 */
	class DisplayPagerAdapter extends PagerAdapter {

		private ImageView[] imageArray;
		private String[] imgUrls;
		
		public DisplayPagerAdapter(String[] imgUrls) {
			
			this.imgUrls = imgUrls;
			// Sizes the array from mItem's images, which bindData also passes in as imgUrls; with
			// no images a single slot holds the default picture.
			if(mItem.getImages().length > 0){
				imageArray = new ImageView[mItem.getImages().length];
			}else{
				imageArray = new ImageView[1];
			}
			
			if (imgUrls.length != 0) {
				for (int i = 0; i < imgUrls.length; i++) {
					ImageView imageView = new ImageView(
							ECSupplyDetailsActivity.this);
					imageArray[i] = imageView;
					imageView.setScaleType(ScaleType.CENTER_CROP);
					ImageLoader.getInstance().displayImage(imgUrls[i],
							imageView, mDisplayImageOptions);
				}
			} else {
				// No URLs: the one page shows the bundled default image.
				ImageView imageView = new ImageView(ECSupplyDetailsActivity.this);
				imageView.setImageResource(R.drawable.ec_image_default);
				imageArray[0] = imageView;
			}

		}

		@Override
		public int getCount() {
			return imageArray.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(imageArray[position]);
			// Tapping a page opens the full-screen gallery at that position; the default-image
			// page has no URLs, so its tap does nothing.
			imageArray[position].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if(imgUrls.length > 0){
						Intent intent = new Intent(ECSupplyDetailsActivity.this,ImagePagerActivity.class);
						intent.putExtra("imageUrls",imgUrls);
						intent.putExtra("image_position",position);
						startActivity(intent);
					}
				}
			});
			return imageArray[position];
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the array keeps it, so instantiateItem can add the same view
			// again later.
			container.removeView((View) object);
		}

	}
	
	
	
	/**
	 * 绑定数据
	 */
	private void bindData(final RecommendProductEntity result){
		// Stores the attributes on the application object; setBuyPopWindow and setSubmit read
		// attribute and option names and ids from there.
		GoodsAttrResult goodsAttrresult = new GoodsAttrResult();
		goodsAttrresult.setAttrs(result.attrs);
		WiseSiteApplication.getContext().setGoodsAttrResult(goodsAttrresult);
		commentList = result.comments;
		
		commentAdapter.refresh(commentList);
		
		// jfbuy_type 1 shows a points count instead of a money price, hides the cart button and
		// the currency sign, and always reads as free shipping.
		if(mItem.getJfbuy_type() == 1){
			addToCatView.setVisibility(View.GONE);
			qian.setVisibility(View.GONE);
			display_price_text.setText("积分:"+mItem.getJfcount());
			display_shipping_text.setText("运费：免运费");
		}else{
			if (mItem.getShipping_fee() <= 0) {
				display_shipping_text.setText("运费：免运费");
			}else {
				// Rounds the fee half up to two decimals, e.g. 3.456 becomes 3.46; doubleValue
				// drops trailing zeros, so 3.5 prints as "3.5".
				double f1 =new BigDecimal(mItem.getShipping_fee()).setScale( 2,BigDecimal.ROUND_HALF_UP ).doubleValue();
				display_shipping_text.setText("运费：¥ "+f1);
			}
			
			// Flash-sale items cannot be added to the cart and show the flash-sale price, sold
			// count and stock instead of the normal ones.
			if(isPanicbuy){
				addToCatView.setVisibility(View.GONE);
				display_price_text.setText(mItem.getPanic_buy_price());
				display_saled_text.setText("已售"+mItem.getPanic_saled_count()+"件");
				display_sumcount_text.setText("库存"+mItem.getPanic_onhand()+"件");
			}else{

				Log.i("info","价格"+mItem.getDiscount_price());
				display_price_text.setText(mItem.getDiscount_price());
				display_saled_text.setText("已售"+mItem.getSale_count()+"件");
				display_sumcount_text.setText("库存"+mItem.getOnhand()+"件");
				
			}
			

		}
		
		
		display_oldprice_text.setText("价格"+mItem.getPrice()+"元");
		shopTitleName.setText(mItem.getName());
		// Five leading spaces indent the first line of the description.
		display_description_tv.setText("     "+mItem.getDescription());
		// post() runs after layout, when getLineCount is meaningful; the count goes through the
		// handler, which collapses the text to 4 lines and shows the expand control when there are
		// more than 4.
		display_description_tv.post(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = display_description_tv.getLineCount();
				msg.what = GET_TEXTVIEW_LINES;
				handler.sendMessage(msg);
			}
		});
		
		// ":content" is an 8-character placeholder at the end of the name; the image span covers
		// exactly those characters so an icon appears after the title, replacing the plain text
		// set above.
		String str=mItem.getName()+" :content";
		SpannableString ss = new SpannableString(str);
		Drawable d  = getResources().getDrawable(R.drawable.s_onlineshop_xk);//图片
        d.setBounds(0,0, d.getIntrinsicWidth(), d.getIntrinsicHeight());//设置图片范围,不设置不显示
        VerticalImageSpan span = new VerticalImageSpan(d);
        ss.setSpan(span, str.length() - ":content".length(), str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        shopTitleName.setText(ss);//通过ss设置图片
        
        // Total image count; the current index beside it is updated by the page listener.
        pictureCountText.setText(String.valueOf(mItem.getImages().length));
        if(mItem.getImages().length > 0){
        	findViewById(R.id.ll_index).setVisibility(View.VISIBLE);
		}
        DisplayPagerAdapter displayPageAdapter = new DisplayPagerAdapter(mItem.getImages());
        shopImageViewPager.setAdapter(displayPageAdapter);
        shopImageViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based, so the first page shows "1".
				pictureAddText.setText(String.valueOf(arg0 + 1));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		dismissProgress();
	}
	
	
	/**
	 * Dispatches on the clicked view's id; purchase, cart, share and favourite actions all read
	 * the loaded mItem.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.displayStretch:
			// Toggles between 4 lines and unlimited and flips the button label; isShowAll holds
			// the current state.
			if (isShowAll) {
				display_description_tv.setMaxLines(4);
				displayStretch.setText("展开全部");
				isShowAll = false;
			}else {
				display_description_tv.setMaxLines(Integer.MAX_VALUE);
				displayStretch.setText("收起全部");
				isShowAll = true;
			}
			break;
		case R.id.buyItNowView:
			 
			// Records which action the popup's confirm button should perform before building it.
			popFlag = BUY_IT_NOW_FLAG;
			setBuyPopWindow();
			
			break;
		case R.id.addToCatView:
			
			popFlag = ADD_TO_CAT_FLAG;
			setBuyPopWindow();
			
			break;
		case R.id.display_seller_img://商家查看
			Intent shopIntent = new Intent(this,ECShopsDetailsActivity.class);
			shopIntent.putExtra("intent.id", mItem.getShopid());
			startActivity(shopIntent);
			break;
		case R.id.display_online_img://商家电话
			// With a phone number, a confirmation dialog dials it directly via ACTION_CALL;
			// without one, a dialog only says no phone number was entered.
			if(mItem.getPhone()!=null&&mItem.getPhone().length()>0){
				final CustomDialog callDialog = new CustomDialog(this, R.style.mystyle);
				callDialog.setCancelable(true);
				callDialog.setDialogTitle("卖家电话");
				callDialog.setDialogContent("是否拨打该电话:" + mItem.getPhone());
				callDialog.setCancelBtn("取消");
				callDialog.setConfirmBtn("拨打");
				callDialog.setCancelClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						callDialog.dismiss();
					}
				});
				callDialog.setConfirmClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						callDialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
								+ mItem.getPhone()));
						startActivity(intent);
					}
				});
				
				callDialog.show();
		    }else{   //弹框，暂无其他联系方式
		    	final CustomDialog infoDialog = new CustomDialog(this,R.style.mystyle);
   		        infoDialog.setCancelable(true);
   		        infoDialog.setDialogTitle("提示");
   		        infoDialog.setDialogContent("该卖家没有录入电话信息");
   		        infoDialog.setSubmitBtn("确定");
   		        infoDialog.setSubmitClickListener(new OnClickListener() {
 					@Override
 					public void onClick(View arg0) {
 						
 						infoDialog.dismiss();
 					}
 				});
 				
 		        infoDialog.show();
		    }
			
			break;
		// Opens the popup in buy-now mode, like the buy-now button.
		case R.id.display_goto:
			popFlag = BUY_IT_NOW_FLAG;
			setBuyPopWindow();
			break;
		// Opens the product's comment screen with the product id as "shop_id" and comment type 1.
		case R.id.comment_rrlyout:
			Intent commentIntent = new Intent(this,ECYellowPageDiscussActivity.class);
			commentIntent.putExtra("shop_id", String.valueOf(mItem.getId()));
			commentIntent.putExtra("comment_type", 1);
			startActivity(commentIntent);
			break;
		case R.id.returnBtn:
	        // When opened from the find screen, a "main_find" broadcast with showtype 0 and the
	        // parent_id is sent before the page closes.
	        if (isFindMain) {
				Intent i = new Intent("main_find");
				i.putExtra("showtype", 0);
				i.putExtra("parent_id", parent_id);
				sendBroadcast(i);
			}
			finish();
			System.gc(); 
			break;
		case R.id.display_shopcart_view://购物车
			// A missing "isLogined" entry in DataCache means no logged-in user, so the login
			// screen opens instead of the cart.
			LoginEntity result = (LoginEntity) DataCache.getInstance().get("isLogined");
			if(result ==null){
				// 没有直接登录
				Intent loginintent = new Intent(this,ECLoginActivity.class);
				startActivity(loginintent);
				break;
			}
			Intent intent_trolley = new Intent(this,CartActivity.class);
			startActivity(intent_trolley);
			break;

		case R.id.display_share_img://分享
			
			LoginEntity loginEntity = (LoginEntity) DataCache
                    .getInstance().get("isLogined");
            if (loginEntity == null) {// 没有直接登录
                Intent loginIntent_4 = new Intent(this,
                        ECLoginActivity.class);
                startActivity(loginIntent_4);
            } else {
            	// Sharing needs a logged-in user; the share carries the product page URL built
            	// from the industry id and product id, the name, the description, and the first
            	// image or null.
            	String shareUrl = "http://www.shop.example/wweb_8/product.php?accid="+Constants.INDUSTRY_ID+"&id="+mItem.getId();
        		ShareUtils.getInstance().showImgShare(this, mItem.getName(), mItem.getDescription(),
        				mItem.getImages().length > 0 ? mItem.getImages()[0] : null, 1,
        				loginEntity.id, String.valueOf(mItem.getId()), shareUrl);
            }
			break;
		case R.id.display_collect_img://收藏
			collect();
			break;
		default:
			break;
		}
	}

	/**
	 * 收藏
	 */
	private void collect(){
		// Without a logged-in user, opens login; otherwise saves the product as a type-1 favourite
		// for that user id.
		LoginEntity result = (LoginEntity) DataCache.getInstance().get("isLogined");
		if(result ==null){
			// 没有直接登录
			Intent intent = new Intent(this,ECLoginActivity.class);
			startActivity(intent);
			return;
		}
		CollectionListUtils.getInstance().collectionInfo(result.id, 1,  String.valueOf(mItem.getId()), this);

	}
	
	private PopupWindow popupWindow;
	
	/**
	 * 设定展示popwindow
	 */
	private void setBuyPopWindow(){
		// 判断是否为抢购 并还有库存
		if(isPanicbuy){
			// A flash-sale item counts as sold out only when the sold count exactly equals its
			// stock.
			if(mItem.getPanic_saled_count() == mItem.getPanic_onhand()){
				showToast("该商品已售完");
				return;
			}
		}else{
			// Normal items are sold out once sales reach stock, unless stock is -1, which this
			// code treats as unlimited; e.g. 10 sold of 10 blocks, any count with stock -1 passes.
			if(mItem.getSale_count() >= mItem.getOnhand() && mItem.getOnhand() != -1){
				showToast("该商品已售完");
				return;
			}
		}
		// Per-popup state is reset each time, so every opening starts with no chosen options and
		// quantity 1.
		payWay = "alipay";
		checkedAttrs.clear();
		attrNames.clear();
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View popView = layoutInflater.inflate(R.layout.display_style_layout, null);
		popupWindow = new PopupWindow(popView,android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable plus outside-touchable with a background drawable lets taps outside the popup
		// and the back key close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		count = 1;
		RelativeLayout animationLayout = (RelativeLayout) popView.findViewById(R.id.animationLayout);
		Animation mAnimation = AnimationUtils.loadAnimation(popView.getContext(), R.anim.activity_translate_in);
		animationLayout.setAnimation(mAnimation);
		RelativeLayout dismissLayout = (RelativeLayout) popView.findViewById(R.id.dismissLayout);
		// Only dismissLayout's id closes the popup; the panel's own id matches no case in
		// PopDisLisetenr, so tapping the panel does nothing.
		dismissLayout.setOnClickListener(new PopDisLisetenr());
		animationLayout.setOnClickListener(new PopDisLisetenr());
		ImageView imageView = (ImageView)popView.findViewById(R.id.product_img);
		if(mItem.getImages() != null && mItem.getImages().length > 0){
			ImageLoader.getInstance().displayImage(mItem.getImages()[0], imageView, mDisplayImageOptions);
		}
		String discountPrice ;
		// Price line in the popup follows the same rule as the page: points for jfbuy_type 1, else
		// the flash-sale or discount price.
		if(mItem.getJfbuy_type() == 1){
			popView.findViewById(R.id.moneyFlagText).setVisibility(View.GONE);
			discountPrice = mItem.getJfcount()+"积分";
		}else{
			
			if(isPanicbuy){
				discountPrice = mItem.getPanic_buy_price()+"";
			}else{
				discountPrice = mItem.getDiscount_price()+"";
			}
		}
		((TextView)popView.findViewById(R.id.shopPriceText)).setText(discountPrice);
		if(isPanicbuy){
			((TextView)popView.findViewById(R.id.stockNumberText)).setText("库存"+mItem.getPanic_onhand()+"件");
		}else{
			((TextView)popView.findViewById(R.id.stockNumberText)).setText("库存"+mItem.getOnhand()+"件");
		}

		ImageView redImageView = (ImageView) popView.findViewById(R.id.redImageView);
		ImageView addImageView = (ImageView) popView.findViewById(R.id.addImageView);
		// Kept in a field because PopDisLisetenr and setSubmit read and write the quantity text
		// after this method returns.
		buy_Number = (TextView) popView.findViewById(R.id.buy_Number);
		redImageView.setOnClickListener(new PopDisLisetenr());
		addImageView.setOnClickListener(new PopDisLisetenr());
		ImageView popDismissView = (ImageView) popView.findViewById(R.id.popDismissView);
		popDismissView.setOnClickListener(new PopDisLisetenr());
		ImageView yesBuyImage = (ImageView) popView.findViewById(R.id.yesBuyImage);
		yesBuyImage.setOnClickListener(new PopDisLisetenr());
		LinearLayout dynamicAddLayout = (LinearLayout) popView.findViewById(R.id.dynamicAddLayout);
		mapBtnLists  = new HashMap<Integer,List<Button>>();
		// One row per attribute: the row is tagged with its index i, which keys mapBtnLists, and
		// the attribute's id and name go into attrNames.
		for (int i = 0; i < mItem.attrs.size(); i++) {
			
			attrNames.put(Integer.parseInt(mItem.attrs.get(i).getId()),mItem.attrs.get(i).getName());
			LinearLayout childLayoutOne = (LinearLayout) LayoutInflater.from(popView.getContext()).inflate(R.layout.display_style_child, null);
			childLayoutOne.setTag(i);
			TextView typeTextName = (TextView) childLayoutOne.findViewById(R.id.typeTextName);
			typeTextName.setText(((AttrNode) WiseSiteApplication.getContext().getGoodsAttrResult().getAttrs().get(i)).getName());
			List<Button> btnLists = new ArrayList<Button>();
			btnLists.clear();
			
			for(int j =0;j<((AttrNode) WiseSiteApplication.getContext().getGoodsAttrResult().getAttrs().get(i)).getSub().size();j++){
				
				// The row's group is tagged with the attribute id; each button's id and tag are
				// its option id, which the click handler uses to compare and record.
				final DisplayViewGroup group = (DisplayViewGroup) childLayoutOne.findViewById(R.id.displayChildViewGroup);
				group.setTag(Integer.parseInt(((AttrNode) WiseSiteApplication.getContext().getGoodsAttrResult().getAttrs().get(i)).getId()));
				Button button = new Button(popView.getContext());
				button.setPadding(20, 20, 20, 20);
				button.setBackgroundResource(R.drawable.black_corners_layout);
				button.setId(Integer.parseInt(((AttrNode) ((AttrNode) WiseSiteApplication.getContext().getGoodsAttrResult().getAttrs().get(i)).getSub().get(j)).getId()));
				button.setText(((AttrNode) ((AttrNode) WiseSiteApplication.getContext().getGoodsAttrResult().getAttrs().get(i)).getSub().get(j)).getName());
				button.setTextSize(16f);
				button.setTag(Integer.parseInt(((AttrNode) ((AttrNode) WiseSiteApplication.getContext().getGoodsAttrResult().getAttrs().get(i)).getSub().get(j)).getId()));
				btnLists.add(button);
				group.addView(button);
				button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Finds the row containing the tapped button, turns it green and its
						// siblings black, and records the option under the attribute id; e.g.
						// attribute 7 with options 31 and 32, tapping 32 gives checkedAttrs
						// {7=32}, replacing any earlier pick.
						for(int x=0;x<mapBtnLists.size();x++){
							if(mapBtnLists.get(x).contains((Button)v)){
								for(Button btn:mapBtnLists.get(x)){
									if(v.getId()==btn.getId()){
										btn.setBackgroundResource(R.drawable.green_corners_layout);
										checkedAttrs.put((Integer) group.getTag(), (Integer)btn.getTag());
									}else{
										btn.setBackgroundResource(R.drawable.black_corners_layout);
									}
								}
							}
						}
						
					}
				});
			}
			// Added only after the row's buttons are built, so the lists are complete before any
			// tap can happen.
			mapBtnLists.put((Integer) childLayoutOne.getTag(), btnLists);
			dynamicAddLayout.addView(childLayoutOne);
		}
		// The popup is shown via handler message 2 rather than directly.
		handler.sendEmptyMessage(2);
	}
	
	/**
	 * 提交数据
	 * @param popFlag
	 */
	public void setSubmit(int popFlag){
		
		// A missing login or a user id of "0" sends the user to login, and nothing is submitted.
		LoginEntity result = (LoginEntity)DataCache.getInstance().get("isLogined");
		if (result == null || Integer.parseInt(result.id) == 0) {
			// 没有直接登录
			Intent intent = new Intent(this,ECLoginActivity.class);
			startActivity(intent);
			return;
		}
		StringBuilder attrsStrs = new StringBuilder();
		JSONObject jsongoods = new JSONObject();
		JSONArray jsonArray2 = new JSONArray();
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonOb = new JSONObject();
		try {
			// Each attribute must have a chosen option; the first missing one in HashMap iteration
			// order is named in a toast and the popup stays open.
			for(Integer key : attrNames.keySet()){
				if(!checkedAttrs.containsKey(key)){
					showToast("请选择"+attrNames.get(key));
					return;
				}else{
					int attrSize = WiseSiteApplication.getContext().getGoodsAttrResult().getAttrs().size();
					// Appends "name:option" for the chosen attribute to attrsStrs with no
					// separator between attributes, e.g. "颜色:红尺寸:L"; this text goes to the order
					// screen.
					for(int i=0;i<attrSize;i++){
						if(key == Integer.parseInt(((AttrNode) WiseSiteApplication.getContext().getGoodsAttrResult().getAttrs().get(i)).getId())){
							attrsStrs.append(((AttrNode) WiseSiteApplication.getContext().getGoodsAttrResult().getAttrs().get(i)).getName() + ":");
							for(int j=0;j<((AttrNode) WiseSiteApplication.getContext().getGoodsAttrResult().getAttrs().get(i)).getSub().size();j++){
								if(checkedAttrs.get(key) == Integer.parseInt(((AttrNode) ((AttrNode) WiseSiteApplication.getContext().getGoodsAttrResult().getAttrs().get(i)).getSub().get(j)).getId())){
									attrsStrs.append(((AttrNode) ((AttrNode) WiseSiteApplication.getContext().getGoodsAttrResult().getAttrs().get(i)).getSub().get(j)).getName());
								}
							}
							
						}
					}
				}
				
				// Each attribute id maps to a one-element array of its option id, e.g. {"7":[32]};
				// the same object is sent for both buy-now and add-to-cart.
				JSONArray value = new JSONArray();
				value.put(checkedAttrs.get(key));
				jsonOb.put(key + "",value);
				
			} 
			// The goods JSON with id, quantity and attributes is built only for buy-now.
			if(popFlag == 1){
				jsongoods.put("goodsid", id);
				jsongoods.put("counts", count);
				jsongoods.put("attrs", jsonOb);
				jsonArray.put(jsongoods);
			}
			
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// The local quantity hides the field; it is re-read from the popup's text.
		int count = 0;
		String strCount = buy_Number.getText().toString();
		try {
			// Non-numeric text makes valueOf throw, so the catch sets goodsAmount to 0 and
			// submission continues with quantity 0; a parsed value below 1 resets the text to "1"
			// and returns with the popup still open.
			count = Integer.valueOf(strCount);
			if(Util.isEmpty(strCount) || count < 1 ){
				buy_Number.setText("1");
				showToast("请填写正确的购买数量");
				return;
			}
			float price = 0f;
			
			if(isPanicbuy){
				 price = Float.valueOf(mItem.getPanic_buy_price());
				
			}else{
				price = Float.valueOf(mItem.getDiscount_price());
				
			}
			
			// E.g. quantity 3 at price "12.50" gives 37.5.
			goodsAmount = count * price;
			
		} catch (Exception e) {
			goodsAmount = 0f;
		}
		
		// The popup is closed before either branch, so the user cannot submit twice from it.
		popupWindow.dismiss();
		popupWindow = null;
		if(popFlag == 1){
			Intent intent = new Intent(this,OrderSubmitActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("goods", mItem);
			intent.putExtras(bundle);
			intent.putExtra("pay", payWay);
			intent.putExtra("isPanci", isPanicbuy);
			intent.putExtra("attrsStrs", attrsStrs.toString());
			intent.putExtra("type", "buy");
			intent.putExtra("goodsJson", jsonArray.toString());
			intent.putExtra("shipping_fee",mItem.getShipping_fee());
			// Total passed as text is goods amount plus shipping, e.g. 37.5 + 6.0 gives "43.5".
			intent.putExtra("goodsAmount",String.valueOf(goodsAmount+mItem.getShipping_fee()));
			intent.putExtra("goodsnumber",count);
			startActivity(intent);
		}else{
			// Add-to-cart sends the user, shop, product id, name, quantity and the attribute JSON,
			// showing a toast for success, failure or timeout.
			AddCartAction addCartAction = new AddCartAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"AddShopCar");
			addCartAction.addJsonParam("userid",result.id);
			addCartAction.addJsonParam("companyid",mItem.getShopid());
			addCartAction.addJsonParam("goodsid",mItem.getId());
			addCartAction.addJsonParam("goodsname",mItem.getName());
			addCartAction.addJsonParam("goodsprice",mItem.getPrice()+""+mItem.getShipping_fee());
			addCartAction.addJsonParam("goodsnumber",count);
			addCartAction.addJsonParam("goodsattr",jsonOb);
			showProgress();
			ProtocolManager.getProtocolManager().submitAction(addCartAction);
			addCartAction.setActionListener(new SoapAction.ActionListener<AddCartResult>() {
				@Override
				public void onSucceed(AddCartResult result) {
					dismissProgress();
					if(result.isSuccess()){
						showToast("加入购物车成功");
					}else{
						showToast("加入购物车失败");
					}
				}
				@Override
				public void onError(int resultCode) {
					dismissProgress();
					showToast("连接超时");
				}
			});
		}
	}
	
	
	/**
	 * Handles every control inside the buy popup by view id: close, confirm, and the minus and
	 * plus quantity buttons.
	 */
	class PopDisLisetenr implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dismissLayout:
				// The dim area can be tapped when the popup reference is already null, hence the
				// check.
				if(popupWindow != null){
					popupWindow.dismiss();
				}
				popupWindow = null;
				break;
			case R.id.popDismissView:
				popupWindow.dismiss();
				popupWindow = null;
				break;
			case R.id.yesBuyImage:
				// Confirm passes the mode set when the popup was opened.
				setSubmit(popFlag);
				break;
			case R.id.redImageView:
				// The quantity never drops below 1.
				count--;
				if(count <= 1){
					count = 1;
				}
				buy_Number.setText(String.valueOf(count));
				break;
			case R.id.addImageView:
				
				// Flash sale: after incrementing, the quantity is clamped first to the per-person
				// limit and then to the stock; both checks are skipped when stock is -1. E.g.
				// limit 2, stock 50, quantity 1: one tap gives 2 with the limit toast.
				if(isPanicbuy){
					count ++;
					if(count >= Integer.valueOf(mItem.getPanic_buy_max()) && Integer.valueOf(mItem.getPanic_onhand()) != -1){
						count = Integer.valueOf(mItem.getPanic_buy_max());
						buy_Number.setText(String.valueOf(count));
						showToast("此商品每人限购"+mItem.getPanic_buy_max()+"件");
						return;
					}
					
					if(count >= Integer.valueOf(mItem.getPanic_onhand()) && Integer.valueOf(mItem.getPanic_onhand()) != -1){
						count = Integer.valueOf(mItem.getPanic_onhand());
						showToast("库存不够");
						buy_Number.setText(String.valueOf(count));
						return;
					}
				}else{
					count ++;
					// Normal items clamp only to stock, skipped for -1; with stock 5 and quantity
					// 4, one tap gives 5 and already shows the not-enough-stock toast.
					if(count >= Integer.valueOf(mItem.getOnhand()) && Integer.valueOf(mItem.getOnhand()) != -1){
						count = Integer.valueOf(mItem.getOnhand());
						showToast("库存不够");
						buy_Number.setText(String.valueOf(count));
						return;
					}
				}
				buy_Number.setText(String.valueOf(count));
				
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * Any comment row opens the same comment screen as the comment header; the tapped position is
	 * ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent commentIntent = new Intent(this,ECYellowPageDiscussActivity.class);
		commentIntent.putExtra("shop_id", String.valueOf(mItem.getId()));
		commentIntent.putExtra("comment_type", 1);
		startActivity(commentIntent);
	}
}
