/*
 * Builds the home screen's shortcut menu: a pager with one or two grid pages of icon buttons,
 * filled from the shortcut list in a HomeResult. The constructor inflates the root view and image
 * options. It then has initView look up the indicator and the pager and inflate both pages, and
 * only after that runs initShortcut, which uses those views. initShortcut loads each shortcut's
 * image into its slot and gives the slot a click handler. A click sends a shortcut with a
 * non-empty url to mappingJumpTOWeb, and any other shortcut to mappingJump, which turns the
 * mapping's type, id and parent ids into an activity start or a broadcast. The host takes the
 * finished view from mView.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ralnevio.onecityapp.bbs.activity.ForumDetailActivity;
import com.ralnevio.onecityapp.bbs.activity.ForumSortActivity;
import com.ralnevio.onecityapp.shop.activity.ECMainContainerActivity;
import com.ralnevio.onecityapp.shop.activity.ECShopsDetailsActivity;
import com.ralnevio.onecityapp.shop.activity.ECYellowPageDetailActivity;
import com.ralnevio.onecityapp.shop.activity.ECYellowPageMainActivity;
import com.ralnevio.onecityapp.shop.activity.WebViewActivity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.ShortcutItem;
import com.ralnevio.onecityapp.shop.activity.infoActivity.InfoLocalActivity;
import com.ralnevio.onecityapp.shop.activity.infoActivity.InfodetailsActivity;
import com.ralnevio.onecityapp.shop.adapter.HomeViewPagerAdapter;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity_MenuItem {
	
	private Context mContext;
	/**
	 * Root view holding the page indicator image and the pager. It is built even when initShortcut
	 * returns early, and in that case the pager is left without an adapter.
	 */
	public View mView;
	
	
	private LayoutInflater mInflater;
	private ImageView mImageviewMenu;
	/**
	 * First grid page, holding the slots for shortcuts at indices 0 to 7.
	 */
	private View mMenu_item1;
	/**
	 * Second grid page, holding the slots for shortcuts at indices 8 to 15. It is inflated every
	 * time but only added to the pager when there are more than eight shortcuts.
	 */
	private View mMenu_item2;
	private ViewPager mViewPager;
	/**
	 * Pages handed to the adapter: one page for four to eight shortcuts, two pages for nine or
	 * more.
	 */
	private List<View> menuList;
	private HomeViewPagerAdapter mHomeViewPagerAdapter;
	private HomeResult home;
	private DisplayImageOptions mImageOptions;
	
	public HomeActivity_MenuItem(Context context,HomeResult home) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.home = home;
		// Inflated with no parent, so the root's layout parameters only take effect once the host
		// attaches mView to a container.
		mView = mInflater.inflate(R.layout.csl_item_tab_home_short_pager, null);
		ImageLoaderOptions options = new ImageLoaderOptions();
		// The same drawable is passed for all three arguments, so every image state of a shortcut
		// icon shows this one picture.
		mImageOptions = options.getLoaderOptions(R.drawable.cs_home_short_food, R.drawable.cs_home_short_food, R.drawable.cs_home_short_food);
		// initView must run before initShortcut, because initShortcut reads mViewPager,
		// mImageviewMenu and both page views, and those are null until initView sets them.
		initView();
		initShortcut(this.home);
	}
	
	/**
	 * 初始化菜单指示图、ViewPager和两页菜单
	 */
	private void initView() {
		mImageviewMenu = (ImageView) mView.findViewById(R.id.menu_img);
		mViewPager = (ViewPager) mView.findViewById(R.id.menu_viewpager);
		mMenu_item1 = mInflater.inflate(R.layout.csl_item_tab_menuitem1, null);
		mMenu_item2 = mInflater.inflate(R.layout.csl_item_tab_menuitem2, null);
	}

	/**
	 * 设置button的图标和点击跳转
	 * @param home
	 */
	protected void initShortcut(HomeResult home) {
		// A fresh page list is made on each call, so calling again rebuilds the pages rather than
		// appending to the old list.
		menuList = new ArrayList<View>();

		final ArrayList<ShortcutItem> items = home.shortcuts;
		
		// Slots 0 to 3 are read below without a size check, so fewer than four shortcuts ends
		// setup here. No adapter or listener is set, and every slot keeps its layout default with
		// no image and no click.
		if(items==null || items.size()<4){
			return;
		}
		
		menuList.add(mMenu_item1);

		// The second page and the first-page indicator image are set only for nine or more
		// shortcuts. With exactly eight, one page is shown and the indicator keeps its layout
		// background.
		if (items.size() > 8) {
			menuList.add(mMenu_item2);
			mImageviewMenu.setBackgroundResource(R.drawable.menu_first);
		}

		mHomeViewPagerAdapter = new HomeViewPagerAdapter(menuList);
		mViewPager.setAdapter(mHomeViewPagerAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Swaps the indicator image to match the page now showing. Only positions 0 and 1
				// can occur, because the adapter holds at most two pages.
				switch (position) {
				case 0:
					mImageviewMenu.setBackgroundResource(R.drawable.menu_first);
					break;

				case 1:
					mImageviewMenu.setBackgroundResource(R.drawable.menu_secod);
					break;

				default:
					break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		
		// 添加Pager图标
		if (mMenu_item1.findViewById(R.id.item1_menu1) != null  && items.get(0).getImageUrl()!=null) {
			ImageLoader.getInstance().displayImage(items.get(0).getImageUrl(), (ImageView) mMenu_item1.findViewById(R.id.item1_menu1),mImageOptions);
			mMenu_item1.findViewById(R.id.item1_menu1).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The handler reads the captured final list when the click happens. A
					// non-empty url takes precedence over the mapping, and the mapping may be
					// null, which mappingJump ignores.
					ShortcutItem item =  items.get(0);
					if(item!=null && item.getUrl()!=null && item.getUrl().length()!=0){
						mappingJumpTOWeb(item);
					}else{
						mappingJump(items.get(0).getMapping());
					}
				}
			});
		}
		if (mMenu_item1.findViewById(R.id.item1_menu2) != null  && items.get(1).getImageUrl()!=null) {
			ImageLoader.getInstance().displayImage(items.get(1).getImageUrl(), (ImageView) mMenu_item1.findViewById(R.id.item1_menu2),mImageOptions);
			mMenu_item1.findViewById(R.id.item1_menu2).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShortcutItem item =  items.get(1);
					if(item!=null && item.getUrl()!=null && item.getUrl().length()!=0){
						mappingJumpTOWeb(item);
					}else{
						mappingJump(items.get(1).getMapping());
					}
				}
			});
		}
		if (mMenu_item1.findViewById(R.id.item1_menu3) != null  && items.get(2).getImageUrl()!=null) {
			ImageLoader.getInstance().displayImage(items.get(2).getImageUrl(), (ImageView) mMenu_item1.findViewById(R.id.item1_menu3),mImageOptions);
			mMenu_item1.findViewById(R.id.item1_menu3).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShortcutItem item =  items.get(2);
					if(item!=null && item.getUrl()!=null && item.getUrl().length()!=0){
						mappingJumpTOWeb(item);
					}else{
						mappingJump(items.get(2).getMapping());
					}
				}
			});
		}
		if (mMenu_item1.findViewById(R.id.item1_menu4) != null  && items.get(3).getImageUrl()!=null) {
			ImageLoader.getInstance().displayImage(items.get(3).getImageUrl(), (ImageView) mMenu_item1.findViewById(R.id.item1_menu4),mImageOptions);
			mMenu_item1.findViewById(R.id.item1_menu4).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShortcutItem item =  items.get(3);
					if(item!=null && item.getUrl()!=null && item.getUrl().length()!=0){
						mappingJumpTOWeb(item);
					}else{
						mappingJump(items.get(3).getMapping());
					}
				}
			});
		}
		// From index 4 on, each block checks the list size first so that get stays in range. For
		// example, with six shortcuts, indices 4 and 5 fill slots five and six of page one, while
		// slots seven and eight stay blank.
		if (items.size() > 4 && mMenu_item1.findViewById(R.id.item1_menu5) != null  && items.get(4).getImageUrl()!=null) {
			ImageLoader.getInstance().displayImage(items.get(4).getImageUrl(), (ImageView) mMenu_item1.findViewById(R.id.item1_menu5),mImageOptions);
			mMenu_item1.findViewById(R.id.item1_menu5).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShortcutItem item =  items.get(4);
					if(item!=null && item.getUrl()!=null && item.getUrl().length()!=0){
						mappingJumpTOWeb(item);
					}else{
						mappingJump(items.get(4).getMapping());
					}
				}
			});
		}
		if (items.size() > 5 && mMenu_item1.findViewById(R.id.item1_menu6) != null  && items.get(5).getImageUrl()!=null) {
			ImageLoader.getInstance().displayImage(items.get(5).getImageUrl(), (ImageView) mMenu_item1.findViewById(R.id.item1_menu6),mImageOptions);
			mMenu_item1.findViewById(R.id.item1_menu6).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShortcutItem item =  items.get(5);
					if(item!=null && item.getUrl()!=null && item.getUrl().length()!=0){
						mappingJumpTOWeb(item);
					}else{
						mappingJump(items.get(5).getMapping());
					}
				}
			});
		}
		if (items.size() > 6 && mMenu_item1.findViewById(R.id.item1_menu7) != null  && items.get(6).getImageUrl()!=null) {
			ImageLoader.getInstance().displayImage(items.get(6).getImageUrl(), (ImageView) mMenu_item1.findViewById(R.id.item1_menu7),mImageOptions);
			mMenu_item1.findViewById(R.id.item1_menu7).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShortcutItem item =  items.get(6);
					if(item!=null && item.getUrl()!=null && item.getUrl().length()!=0){
						mappingJumpTOWeb(item);
					}else{
						mappingJump(items.get(6).getMapping());
					}
				}
			});
		}
		
		// An eighth shortcut (index 7) completes page one. Without it, the single page keeps one
		// empty slot.
		if (items.size() > 7) {
			if (mMenu_item1.findViewById(R.id.item1_menu8) != null  && items.get(7).getImageUrl()!=null) {
				ImageLoader.getInstance().displayImage(items.get(7).getImageUrl(), (ImageView) mMenu_item1.findViewById(R.id.item1_menu8),mImageOptions);
				mMenu_item1.findViewById(R.id.item1_menu8).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ShortcutItem item =  items.get(7);
						if(item!=null && item.getUrl()!=null && item.getUrl().length()!=0){
							mappingJumpTOWeb(item);
						}else{
							mappingJump(items.get(7).getMapping());
						}
					}
				});
			}
		}
			
		// Indices 8 to 15 fill page two. These guards match the size test that added mMenu_item2
		// to the pager, so page two is only filled when it is shown. Shortcuts past index 15 are
		// never displayed.
		if (items.size() > 8) {
			
			if (mMenu_item2.findViewById(R.id.item2_menu1) != null && items.get(8).getImageUrl()!=null) {
				ImageLoader.getInstance().displayImage(items.get(8).getImageUrl(), (ImageView) mMenu_item2.findViewById(R.id.item2_menu1),mImageOptions);
				mMenu_item2.findViewById(R.id.item2_menu1).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ShortcutItem item =  items.get(8);
						if(item!=null && item.getUrl()!=null && item.getUrl().length()!=0){
							mappingJumpTOWeb(item);
						}else{
							mappingJump(items.get(8).getMapping());
						}
					}
				});
			}
		}
		if (items.size() > 9) {
			if (mMenu_item2.findViewById(R.id.item2_menu2) != null  && items.get(9).getImageUrl()!=null) {
				ImageLoader.getInstance().displayImage(items.get(9).getImageUrl(), (ImageView) mMenu_item2.findViewById(R.id.item2_menu2),mImageOptions);
				mMenu_item2.findViewById(R.id.item2_menu2).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ShortcutItem item =  items.get(9);
						if(item!=null && item.getUrl()!=null && item.getUrl().length()!=0){
							mappingJumpTOWeb(item);
						}else{
							mappingJump(items.get(9).getMapping());
						}
					}
				});
			}
		}
		if (items.size() > 10) {
			if (mMenu_item2.findViewById(R.id.item2_menu3) != null  && items.get(10).getImageUrl()!=null) {
				ImageLoader.getInstance().displayImage(items.get(10).getImageUrl(), (ImageView) mMenu_item2.findViewById(R.id.item2_menu3),mImageOptions);
				mMenu_item2.findViewById(R.id.item2_menu3).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ShortcutItem item =  items.get(10);
						if(item!=null && item.getUrl()!=null && item.getUrl().length()!=0){
							mappingJumpTOWeb(item);
						}else{
							mappingJump(items.get(10).getMapping());
						}
					}
				});
			}
		}
		
		if (items.size() > 11) {
			if (mMenu_item2.findViewById(R.id.item2_menu4) != null  && items.get(11).getImageUrl()!=null) {
				ImageLoader.getInstance().displayImage(items.get(11).getImageUrl(), (ImageView) mMenu_item2.findViewById(R.id.item2_menu4),mImageOptions);
				mMenu_item2.findViewById(R.id.item2_menu4).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ShortcutItem item =  items.get(11);
						if(item!=null && item.getUrl()!=null && item.getUrl().length()!=0){
							mappingJumpTOWeb(item);
						}else{
							mappingJump(items.get(11).getMapping());
						}
					}
				});
			}
		}
		
		if (items.size() > 12) {
			if (mMenu_item2.findViewById(R.id.item2_menu5) != null  && items.get(12).getImageUrl()!=null) {
				ImageLoader.getInstance().displayImage(items.get(12).getImageUrl(), (ImageView) mMenu_item2.findViewById(R.id.item2_menu5),mImageOptions);
				mMenu_item2.findViewById(R.id.item2_menu5).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ShortcutItem item =  items.get(12);
						if(item!=null && item.getUrl()!=null && item.getUrl().length()!=0){
							mappingJumpTOWeb(item);
						}else{
							mappingJump(items.get(12).getMapping());
						}
					}
				});
			}
		}
		
		if (items.size() > 13) {
			if (mMenu_item2.findViewById(R.id.item2_menu6) != null  && items.get(13).getImageUrl()!=null) {
				ImageLoader.getInstance().displayImage(items.get(13).getImageUrl(), (ImageView) mMenu_item2.findViewById(R.id.item2_menu6),mImageOptions);
				mMenu_item2.findViewById(R.id.item2_menu6).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ShortcutItem item =  items.get(13);
						if(item!=null && item.getUrl()!=null && item.getUrl().length()!=0){
							mappingJumpTOWeb(item);
						}else{
							mappingJump(items.get(13).getMapping());
						}
					}
				});
			}
		}
		
		if (items.size() > 14) {
			if (mMenu_item2.findViewById(R.id.item2_menu7) != null  && items.get(14).getImageUrl()!=null) {
				ImageLoader.getInstance().displayImage(items.get(14).getImageUrl(), (ImageView) mMenu_item2.findViewById(R.id.item2_menu7),mImageOptions);
				mMenu_item2.findViewById(R.id.item2_menu7).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ShortcutItem item =  items.get(14);
						if(item!=null && item.getUrl()!=null && item.getUrl().length()!=0){
							mappingJumpTOWeb(item);
						}else{
							mappingJump(items.get(14).getMapping());
						}
					}
				});
			}
		}
		
		if (items.size() > 15) {
			if (mMenu_item2.findViewById(R.id.item2_menu8) != null  && items.get(15).getImageUrl()!=null) {
				ImageLoader.getInstance().displayImage(items.get(15).getImageUrl(), (ImageView) mMenu_item2.findViewById(R.id.item2_menu8),mImageOptions);
				mMenu_item2.findViewById(R.id.item2_menu8).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ShortcutItem item =  items.get(15);
						if(item!=null && item.getUrl()!=null && item.getUrl().length()!=0){
							mappingJumpTOWeb(item);
						}else{
							mappingJump(items.get(15).getMapping());
						}
					}
				});
			}
		}
	}
	

	/**
	 * 跳转到网页
	 * @param item
	 */
	private void mappingJumpTOWeb(ShortcutItem item) {
		// Opens the shortcut's url in the in-app web view, passing the url and title as string
		// extras named "url" and "title".
		Intent intent = new Intent(mContext, WebViewActivity.class);
		intent.putExtra("url", item.getUrl()); 
		intent.putExtra("title", item.getTitle()); 
		mContext.startActivity(intent);
	}
	
	/**
	 * Decodes a shortcut mapping into navigation. A null map, or a type that Util.isEmpty rejects,
	 * does nothing. A type outside "1" to "5" also does nothing.
	 */
	private void mappingJump(ShortcutItem.Mapping map) {
		if (map != null) {
			// All three ids start at 0, and 0 means absent. Each type branch below chooses its
			// target from whether detailId is 0 and whether parent_id is positive.
			int detailId = 0;
			int parent_id = 0;
			int parent_item_id = 0;
			String type = map.getType();
			ArrayList<Integer> parntList = map.getParent_id();
			if (!Util.isEmpty(type)) {
				// The id is parsed only when it is non-empty and all digits. Otherwise detailId
				// stays 0. For example, "12" gives 12, while "a12" gives 0, and 0 routes the click
				// to a list screen instead of a detail screen.
				if (!TextUtils.isEmpty(map.getId()) && TextUtils.isDigitsOnly(map.getId())) {
					detailId = Integer.valueOf(map.getId());
				}
				
				// Only lists of size 1 or 2 are read. For example, [3] gives parent_id 3, and [3,
				// 7] gives parent_id 3 and parent_item_id 7. An empty list or a list of three or
				// more leaves both at 0.
				if (parntList != null && parntList.size() == 1) { // 一级ID
					parent_id = parntList.get(0);
				} else if (parntList != null && parntList.size() == 2) {
					parent_id = parntList.get(0);
					parent_item_id = parntList.get(1);
				}
				
				if (type.equalsIgnoreCase("1")) {
					// Type 1 with no detail id but a positive parent broadcasts "main_find" with
					// showtype 0 and both parent ids. The "intent.id" extra is always 0 on this
					// path.
					if (detailId == 0 && parent_id > 0) {
						Intent i = new Intent("main_find");
						i.putExtra("intent.id", detailId);
						i.putExtra("showtype", 0);
						i.putExtra("parent_id", parent_id);
						i.putExtra("parent_item_id",parent_item_id);
						mContext.sendBroadcast(i);
					} else if (detailId == 0) {
						// With no detail id and no positive parent, the tab is switched through
						// the container's static instance. If that instance is null, the click
						// does nothing.
						ECMainContainerActivity mParentActivity = ECMainContainerActivity.getInstance();
						if (null != mParentActivity) {
							mParentActivity.toIntentTable("main_find", 0);
							System.gc();
						}
					} else {
						// A non-zero detail id is broadcast as "main_detail" without any parent
						// ids.
						Intent i = new Intent("main_detail");
						i.putExtra("intent.id", detailId);
						i.putExtra("showtype", 0);
						mContext.sendBroadcast(i);
					}
				} else if (type.equalsIgnoreCase("4")) { // 同城资讯
					// Type 4 starts activities directly instead of broadcasting. A positive
					// parent_id is passed as an int extra, and the detail id is passed as a string
					// under "values".
					if (detailId == 0 && parent_id > 0) {
						Intent i = new Intent(mContext,
								InfoLocalActivity.class);
						i.putExtra("parent_id", parent_id);
						mContext.startActivity(i);
					} else if (detailId == 0) {
						Intent i = new Intent(mContext,
								InfoLocalActivity.class);
						mContext.startActivity(i);
					} else {
						Intent i = new Intent(mContext,
								InfodetailsActivity.class);
						i.putExtra("values", detailId + "");
						mContext.startActivity(i);
					}
				} else if (type.equalsIgnoreCase("2")) { // 商城
					// Type 2 sends the same "main_find" broadcast as type 1, but with showtype 1
					// and without parent_item_id or "intent.id".
					if (detailId == 0 && parent_id > 0) {
						Intent intent = new Intent("main_find");
						intent.putExtra("showtype", 1);
						intent.putExtra("parent_id", parent_id);
						mContext.sendBroadcast(intent);
					} else if (detailId == 0) {
						Intent intent = new Intent("main_find");
						intent.putExtra("showtype", 1);
						mContext.sendBroadcast(intent);
					} else {
						// A non-zero detail id opens the shop detail screen with the id as an int
						// extra named "intent.id".
						Intent i = new Intent(mContext,
								ECShopsDetailsActivity.class);
						i.putExtra("intent.id", detailId);
						mContext.startActivity(i);
					}
				} else if (type.equalsIgnoreCase("3")) { // 黄页
					// Type 3 passes its ids as strings. The parent id becomes "mType" on the main
					// screen, and the detail id becomes "shop_id" on the detail screen.
					if (detailId == 0 && parent_id > 0) {
						Intent huangyeIntent = new Intent(mContext,
								ECYellowPageMainActivity.class);
						huangyeIntent.putExtra("mType", parent_id + "");
						mContext.startActivity(huangyeIntent);
					} else if (detailId == 0) {
						Intent huangyeIntent = new Intent(mContext,
								ECYellowPageMainActivity.class);
						mContext.startActivity(huangyeIntent);
					} else {
						Intent huangyeIntent = new Intent(mContext,
								ECYellowPageDetailActivity.class);
						huangyeIntent.putExtra("shop_id", detailId + "");
						mContext.startActivity(huangyeIntent);
					}
				} else if (type.equalsIgnoreCase("5")) { // 论坛
					// Type 5 tests a positive detail id second. Any case with detailId 0 and a
					// parent_id of 0 or less falls to the "main_bbs" broadcast. For example,
					// parents [0] with id "0" broadcasts, while parents [5] with id "0" opens the
					// sort screen for 5.
					if (detailId == 0 && parent_id > 0) {
						Intent intent = new Intent(mContext,
								ForumSortActivity.class);
						intent.putExtra("forumSortId", parent_id);
						mContext.startActivity(intent);
					} else if (detailId > 0) {
						Intent intent = new Intent(mContext,
								ForumDetailActivity.class);
						intent.putExtra("forumId", detailId);
						mContext.startActivity(intent);
					} else {
						Intent i = new Intent("main_bbs");
						mContext.sendBroadcast(i);
					}
				}
			
			}
		}
	}
}
