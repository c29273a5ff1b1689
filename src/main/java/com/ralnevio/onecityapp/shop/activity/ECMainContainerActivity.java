/*
 * Hosts the app's main screen as an ActivityGroup: four bottom tabs whose labels and target
 * activities come from the cached home result's bottom menu list, with the chosen tab's child
 * activity window placed into a frame. On create it builds the tab bar, starts the shared client
 * thread, and launches a background version check and a background auto-login from saved
 * credentials. A tab switch always runs selectTab, which restyles the old and new tabs through
 * setDrawableById, resolves the child intent from the menu type, and hands it to showTabContent.
 * Broadcasts and the public toIntent methods can drive the same tab switch from elsewhere, and a
 * static instance reference lets other screens reach this container.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.ralnevio.onecityapp.bbs.activity.ForumActivity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.net.ClientThread;
import com.ralnevio.onecityapp.core.net.NettyClient;
import com.ralnevio.onecityapp.core.protobuf.sendRequest;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.service.UpdateService;
import com.ralnevio.onecityapp.shop.activity.findActivity.FindMainActivity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.HomeActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.MyActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.protocol.action.CheckVersionAction;
import com.ralnevio.onecityapp.shop.protocol.action.LoginAction;
import com.ralnevio.onecityapp.shop.protocol.result.CheckVersionResult;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.onecityapp.shop.protocol.result.LoginResult;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.CustomDialog;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Tab positions in home.bottomMenuList are fixed by the code: index 0 is the home tab, 1
 * discovery, 2 bbs and 3 my, so the list must hold at least four entries or initView and
 * setDrawableById throw.
 */
public class ECMainContainerActivity extends ActivityGroup {

	private FrameLayout mContainer; // hosts the content of the selected tab
	/**
	 * Starts on the home tab, so the first selectTab from initView shows home.
	 */
	private int mSelectedTabId = R.id.tab_layout_1; // currently selected tab
	private RelativeLayout mLayout_home, mLayout_discovery, mLayout_bbs,
			mLayout_my;
	private ImageView mIv_home, mIv_discovery, mIv_my, mIv_bbs;
	private TextView mTv_home, mTv_discovery, mTv_my, mTv_bbs;
	/**
	 * Set in onCreate only when a home result exists; startActivityForIntent uses it as the Intent
	 * context.
	 */
	private static ECMainContainerActivity mInstance = null;
	/**
	 * Created once at class load and shared by every instance of this activity; the auto-login
	 * checks its connection before sending a join.
	 */
	private static ClientThread cThread = new ClientThread();
	private Integer startVersion;
	private HomeResult home;
	private CustomDialog exitDialog;
	private ImageView mMoveToTop;

	public static ECMainContainerActivity getInstance() {

		return mInstance != null ? mInstance : null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no home result the activity sets no content view, starts nothing and registers no
		// receiver, leaving a blank window.
		home = WiseSiteApplication.getContext().getHomeResult();
		if (null != home) {
			// Must be assigned before initIndexer, because initView reaches
			// startActivityForIntent, which builds intents against mInstance.
			mInstance = this;
			initIndexer();
			ShareSDK.initSDK(this);
			checkLoginData();
			NettyClient.thread(cThread, true);
			checkVersionThread();

			// listen for tab switch broadcasts
			try {
				// The receiver branches on only some of these actions; for every received action
				// it first makes the tab bar visible.
				IntentFilter filter = new IntentFilter("sw.login");
				filter.addAction("main_catalog");
				filter.addAction("main_info");
				filter.addAction("main_lbs");
				filter.addAction("main_find");
				filter.addAction("main_detail");
				filter.addAction("main_bbs");
				registerReceiver(mBroadcastReceiver, filter);
			} catch (Exception e) {
				Log.e("container", e.toString());
			}
		}
	}

	private void initView() {

		mContainer = (FrameLayout) findViewById(R.id.container);
		// find View
		mLayout_home = (RelativeLayout) findViewById(R.id.tab_layout_1);
		mLayout_home.setOnClickListener(tabClick);
		mMoveToTop = (ImageView) findViewById(R.id.move_to_top);
		
		mLayout_discovery = (RelativeLayout) findViewById(R.id.tab_layout_discovery);
		mLayout_discovery.setOnClickListener(tabClick);
		mLayout_bbs = (RelativeLayout) findViewById(R.id.tab_layout_bbs);
		mLayout_bbs.setOnClickListener(tabClick);
		mLayout_my = (RelativeLayout) findViewById(R.id.tab_layout_my);
		mLayout_my.setOnClickListener(tabClick);

		// find image
		mIv_home = (ImageView) findViewById(R.id.tab_home);
		mIv_bbs = (ImageView) findViewById(R.id.tab_bbs);
		mIv_discovery = (ImageView) findViewById(R.id.tab_discovery);
		mIv_my = (ImageView) findViewById(R.id.tab_my);
		// find text
		mTv_home = (TextView) findViewById(R.id.tab_home_txt);
		// Labels come from menu positions, not tab order in the layout: bbs reads index 2 and
		// discovery index 1.
		mTv_home.setText(home.bottomMenuList.get(0).getTitle());
		mTv_bbs = (TextView) findViewById(R.id.tab_bbs_txt);
		mTv_bbs.setText(home.bottomMenuList.get(2).getTitle());
		mTv_discovery = (TextView) findViewById(R.id.tab_discovery_txt);
		mTv_discovery.setText(home.bottomMenuList.get(1).getTitle());
		mTv_my = (TextView) findViewById(R.id.tab_my_txt);
		mTv_my.setText(home.bottomMenuList.get(3).getTitle());

		// Runs the full tab switch, so the home child activity is started as part of building the
		// view.
		selectTab(mSelectedTabId);

		initOnclick();
	}

	private void initOnclick() {
	}

	public void toIntentTable(String action) {

		Intent intent = new Intent();
		// The tab bar is made visible even when the action is not "main_find" and nothing else
		// happens.
		findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
		if ("main_find".equals(action)) {
			intent.setClass(this, FindMainActivity.class);
			selectTab(R.id.tab_layout_discovery, intent);

		}
	}

	public void toIntentTable(String action, int showtype) {

		Intent intent = new Intent();
		findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
		if ("main_find".equals(action)) {
			// The extra stays on the intent even though setDrawableById later replaces its class
			// with the one for the discovery menu type.
			intent.putExtra("showtype", showtype);
			intent.setClass(this, FindMainActivity.class);
			selectTab(R.id.tab_layout_discovery, intent);

		}
	}

	/**
	 * The caller's intent is used as is, keeping its extras and flags, and only its target class
	 * is rewritten.
	 */
	public void toIntent(String action, Intent intent) {

		findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
		if ("main_find".equals(action)) {

			intent.setClass(this, FindMainActivity.class);
			selectTab(R.id.tab_layout_discovery, intent);

		}

	}
	/**
	 * Clicking the button sends the empty message what to the caller's handler; showTabContent
	 * hides the button on every tab switch, so a child must call this again after each switch.
	 */
	public void showMoveToTop(final Handler handler, final int what) {
		mMoveToTop.setVisibility(View.VISIBLE);
		mMoveToTop.setEnabled(true);
		mMoveToTop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				handler.sendEmptyMessage(what);
			}
		});
	}
	
	public void hintMoveToTop() {
		mMoveToTop.setVisibility(View.GONE);
		mMoveToTop.setEnabled(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only clears the reference when it still points here, so a newer instance created
		// meanwhile is not wiped.
		if (mInstance == this) {
			mInstance = null;
		}
		try {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.clearMemoryCache();
			// If onCreate skipped registration because no home result existed, unregisterReceiver
			// throws IllegalArgumentException, which the empty catch swallows.
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
	}

	// switches tabs or opens details on broadcast
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			if ("main_catalog".equals(action)) {
				// R.id.tab_catalog matches no case in setDrawableById, so the intent keeps this
				// class, no tab icon changes, and the content is started under that id.
				intent.setClass(ECMainContainerActivity.this, ECSupplyDetailsActivity.class);
				selectTab(R.id.tab_catalog, intent);
			} else if ("main_info".equals(action)) {
				
			} else if ("main_bbs".equals(action)) {
				intent.setClass(ECMainContainerActivity.this, ForumActivity.class);
				selectTab(R.id.tab_layout_bbs, intent);
			} else if ("main_find".equals(action)) {
				intent.setClass(ECMainContainerActivity.this, FindMainActivity.class);
				selectTab(R.id.tab_layout_discovery, intent);
			} else if ("main_detail".equals(action)) {
				intent.setClass(ECMainContainerActivity.this, ECSupplyDetailsActivity.class);
				// Opens as a normal activity over the container rather than inside a tab.
				startActivity(intent);
			}
		}
	};

	private void initIndexer() {
		// Integer.valueOf throws NumberFormatException if the stored theme is not a decimal
		// number, which would abort onCreate.
		startVersion = Integer.valueOf(WiseSiteApplication.getContext().getWiseTheme());
		setContentView(R.layout.ec_main_container);
		initView();

		
		home = WiseSiteApplication.getContext().getHomeResult();
		mContainer = (FrameLayout) findViewById(R.id.container);
		LinearLayout bottom = (LinearLayout) findViewById(R.id.tab_container);
		// Measuring with UNSPECIFIED specs gives the bar's natural height before any layout pass,
		// which is stored for other screens to use.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		bottom.measure(w, h);
		Constants.BottomHeight = bottom.getMeasuredHeight();
	}

	private void selectTab(int tabId) {
		// Restyles the previous tab as normal; the intent it resolves is discarded, though it
		// still clears the image memory cache and calls System.gc.
		setDrawableById(mSelectedTabId, true, null);
		Intent force = setDrawableById(tabId, false, null);
		showTabContent(tabId + "", force);
		mSelectedTabId = tabId;
	}

	@SuppressWarnings("deprecation")
	private void selectTab(int tabId, Intent intent) {

		// Both calls receive the same intent object, so the old tab's setClass is overwritten by
		// the new tab's call; for example a "main_bbs" broadcast sets ForumActivity, then the bbs
		// tab's menu type decides the final class, and a type outside 1 to 4 leaves ForumActivity
		// in place.
		setDrawableById(mSelectedTabId, true, intent);
		Intent force = setDrawableById(tabId, false, intent);
		showTabContent(tabId + "", force);
		mSelectedTabId = tabId;
	}

	private View.OnClickListener tabClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectTab(v.getId());
		}
	};

	/**
	 * Sets the tab icon and text color for the given tab and resolves the
	 * intent of the activity shown in it.
	 * 
	 * @param tabId
	 * @param isNormal
	 */
	private Intent setDrawableById(int tabId, boolean isNormal, Intent intent) {

		// Returns the passed intent, or a new one when it is null, with its class chosen by the
		// tab's menu type; an unknown tab id returns the argument unchanged, possibly null.
		int normalColor = getResources().getColor(
				R.color.main_tab_selecter_normal_color);
		int selectedColor = getResources().getColor(
				R.color.main_tab_selecter_press_color);

		switch (tabId) {
		case R.id.tab_layout_1:
			if (isNormal) {
				mIv_home.setBackgroundResource(R.drawable.ec_home_normal);
				mTv_home.setTextColor(normalColor);
			} else {
				mIv_home.setBackgroundResource(R.drawable.ec_home_press);
				mTv_home.setTextColor(selectedColor);
			}
			intent = startActivityForIntent(home.bottomMenuList.get(0)
					.getType(), intent);
			System.gc();
			break;
		case R.id.tab_layout_discovery:
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			if (isNormal) {
				mIv_discovery.setBackgroundResource(R.drawable.ec_discovery_normal);
				mTv_discovery.setTextColor(normalColor);
			} else {
				mIv_discovery.setBackgroundResource(R.drawable.ec_discovery_press);
				mTv_discovery.setTextColor(selectedColor);
			}
			intent = startActivityForIntent(home.bottomMenuList.get(1)
					.getType(), intent);
			System.gc();
			break;
		case R.id.tab_layout_bbs:
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			if (isNormal) {
				mIv_bbs.setBackgroundResource(R.drawable.ec_bbs_normal);
				mTv_bbs.setTextColor(normalColor);
			} else {
				mIv_bbs.setBackgroundResource(R.drawable.ec_bbs_press);
				mTv_bbs.setTextColor(selectedColor);
			}
			intent = startActivityForIntent(home.bottomMenuList.get(2)
					.getType(), intent);
			System.gc();
			break;
		case R.id.tab_layout_my:
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			if (isNormal) {
				mIv_my.setBackgroundResource(R.drawable.ec_my_noraml);
				mTv_my.setTextColor(normalColor);
			} else {
				mIv_my.setBackgroundResource(R.drawable.ec_my_press);
				mTv_my.setTextColor(selectedColor);
			}
			intent = startActivityForIntent(home.bottomMenuList.get(3)
					.getType(), intent);
			System.gc();
			break;

		default:
			break;
		}
		return intent;
	}

	private void showTabContent(String id, Intent subWindows) {
		
		hintMoveToTop();
		// A null intent, which only the default case can return, leaves the current content in
		// place.
		if (subWindows != null) {
			try {
				// The home tab's child is destroyed first so it always starts afresh; other tabs
				// are started under their id string, the tab resource id in decimal.
				if (id.equals(R.id.tab_layout_1 + "")) {
					getLocalActivityManager().destroyActivity(id, true);
				}
				Window localWindow = getLocalActivityManager().startActivity(id,
						subWindows);
				if (mContainer.hasFocus()) {
					mContainer.clearFocus();
				} else {
					mContainer.requestFocus();

				}
				// The frame holds only one child window at a time, so the previous tab's decor
				// view is removed before the new one is added.
				mContainer.removeAllViews();
				mContainer.addView(localWindow.getDecorView());
			} catch (Exception e) {
				// Any failure while starting or attaching the child is logged and the frame keeps
				// whatever state it reached.
				Log.w("MainIndexActivity", null, e);
			}
		}
	}

	/**
	 * For diff type request activity
	 * 
	 * @param type
	 * @param _intent
	 * @return
	 */
	private Intent startActivityForIntent(int type, Intent _intent) {
		Intent intent = null;
		if (null != _intent) {
			intent = _intent;
		} else {
			intent = new Intent();
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Clears the shared image memory cache on every call, including the one made for the tab
		// being deselected.
		imageLoader.clearMemoryCache();
		switch (type) {
		case 1:
			intent.setClass(mInstance, HomeActivity.class);
			break;
		case 2:
			intent.setClass(mInstance, FindMainActivity.class);
			break;
		case 3:
			intent.setClass(mInstance, ForumActivity.class);
			break;
		case 4:
			intent.setClass(mInstance, MyActivity.class);
			break;

		// Types other than 1 to 4 leave the intent's class unchanged, so a new intent returned
		// here has no target class.
		default:
			break;
		}
		return intent;
	}

	public static ClientThread getcThread() {
		return cThread;
	}

	public static void setcThread(ClientThread cThread) {
		ECMainContainerActivity.cThread = cThread;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Repeat count 0 keeps a held back key from reacting more than once, and the null check
		// stops a second dialog while one is open.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (exitDialog == null) {
				exitDialog = new CustomDialog(this, R.style.mystyle);
				exitDialog.setCancelable(false);
				exitDialog.setDialogTitle("\u63d0\u793a");
				exitDialog.setDialogContent("\u60a8\u786e\u5b9a\u8981\u9000\u51fa\u5417?");
				exitDialog.setCancelBtn("\u53d6\u6d88");
				exitDialog.setConfirmBtn("\u786e\u5b9a");

				exitDialog.setCancelClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						exitDialog.dismiss();
						// Both buttons null the field so the next back press builds a new dialog.
						exitDialog = null;
					}
				});
				exitDialog.setConfirmClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						exitDialog.dismiss();
						exitDialog = null;
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.clearMemoryCache();
						WiseSiteApplication.getContext().exitActivity();
						System.gc();
						// Ends the whole process after the application closes its activities,
						// rather than just finishing this one.
						Runtime.getRuntime().exit(0);
					}
				});
				exitDialog.show();
			}
		}

		// Back events return false without reaching super, so the default back handling that would
		// finish this activity never runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	private void checkVersionThread() {

		// Read on the calling thread and captured by the background runnable.
		final String mVersion = Util.getVersion(this);
		// ask the server for a newer version in the background
		new Thread(new Runnable() {
			@Override
			public void run() {
				CheckVersionAction action = new CheckVersionAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "checkversion");
				action.setVerion(mVersion);
				ProtocolManager.getProtocolManager().submitAction(action);

				action.setActionListener(new SoapAction.ActionListener<CheckVersionResult>() {
					@Override
					public void onSucceed(CheckVersionResult result) {
						// The update dialog is built only when flag is 1 and info is 500; any
						// other combination just logs.
						if (result.flag == 1 && result.info == 500) {
							final CheckVersionResult.PhoneVersion pVersion = result.getmPhoneVersion();
							final CustomDialog updateDialog = new CustomDialog(ECMainContainerActivity.this, R.style.mystyle);
							updateDialog.setCancelable(true);
							updateDialog.setDialogTitle("\u7248\u672c\u66f4\u65b0\u63d0\u793a!");
							updateDialog.setDialogContent("\u68c0\u6d4b\u5230\u65b0\u7248\u672c" + pVersion.version + "! \u60a8\u662f\u5426\u9700\u8981\u66f4\u65b0?");
							updateDialog.setCancelBtn("\u4ee5\u540e\u518d\u8bf4");
							updateDialog.setConfirmBtn("\u7acb\u5373\u66f4\u65b0");

							updateDialog.setCancelClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									updateDialog.dismiss();
								}
							});

							// start downloading the new version
							updateDialog.setConfirmClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(
											ECMainContainerActivity.this,
											UpdateService.class);
									intent.putExtra("Key_App_Name",
											getResources().getString(
													R.string.app_name));
									// The service receives the app name and the download URL from
									// the server result.
									intent.putExtra("Key_Down_Url",
											pVersion.downloadurl);
									startService(intent);
									updateDialog.dismiss();
								}
							});
							updateDialog.show();
						} else {
							Log.i("TAG", "\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c!");
						}
					}

					@Override
					public void onError(int resultCode) {

					}
				});
			}
		}).start();
	}

	/**
	 * Logs in automatically with the saved credentials.
	 */
	private void checkLoginData() {
		
		SharedPreferences sharedPreference = getSharedPreferences("login_data",
				Context.MODE_PRIVATE);
		final String userName = sharedPreference.getString("userName", "");
		final String userPassWord = sharedPreference.getString("userPassWord",
				"");
	
		// Auto-login runs only when both saved values are non-empty; a missing key reads as an
		// empty string and skips it.
		if (!"".equals(userName) && !"".equals(userPassWord)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					LoginAction action = new LoginAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "memberlogin");
					action.setUserName(userName);
					action.setPassword(userPassWord);
					ProtocolManager.getProtocolManager().submitAction(action);
					action.setActionListener(new SoapAction.ActionListener<LoginResult>() {

						@Override
						public void onSucceed(LoginResult result) {
							if (result.flag == 1) {
								if (result.info == 500) {
									LoginEntity loginEntity = result.loginEntity;
									// Later screens can read the logged-in entity from the shared
									// cache under this key.
									DataCache.getInstance().put(
											"isLogined",
											loginEntity);
									// Joins over the shared client thread only if it is already
									// connected; otherwise no join is sent here.
									if (cThread.isConnected()) sendRequest.sendJoin();
									SharedPreferences sharedPreference = getSharedPreferences(
											"login_data", Context.MODE_PRIVATE);
									// Writes back the same credentials that were just read,
									// leaving the stored values unchanged.
									SharedPreferences.Editor editor = sharedPreference.edit();
									editor.putString("userName", userName);
									editor.putString("userPassWord",
											userPassWord);
									editor.commit();

									// notify other screens that the login state changed
									Intent intent = new Intent();
									intent.setAction("csl.loginchangstate.broadcast");
									sendBroadcast(intent);

								} else {
									Log.d("info", "\u767b\u5f55\u5931\u8d25.........");
								}
							}
						}

						@Override
						public void onError(int resultCode) {
							// Any login error shows a toast; a reply whose flag is not 1 does
							// nothing.
							Toast.makeText(ECMainContainerActivity.this, "\u8fde\u63a5\u8d85\u65f6\uff01", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}).start();
		}
	}
}
