/*
 * Shows the detail screen for one info item: an optional picture, the title, a date-and-source
 * subtitle and the body text. The item either comes serialized in the launching intent or, when
 * absent, is fetched by id through the protocol manager, and in both cases bindData fills the
 * views once it is known. The mItem field is shared by the share and collect buttons, which do
 * nothing until it has been set. Collecting also needs a cached login entry and otherwise opens
 * the login screen.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.protocol.action.InfoListAction;
import com.ralnevio.onecityapp.shop.protocol.result.InfoItem;
import com.ralnevio.onecityapp.shop.protocol.result.InfoItemsResult;
import com.ralnevio.onecityapp.shop.utils.CollectorUtils;
import com.ralnevio.onecityapp.utils.ImageLoader;
import com.ralnevio.wanbotongcheng.R;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * 资讯详情页
 * 
 */
public class ECInfoDetailsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Stays null until the intent supplies an item or the asynchronous lookup returns one, so
	 * every use checks it first.
	 */
	private InfoItem mItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ec_info_details_activity);
		this.findViewById(R.id.ec_back).setOnClickListener(this);

		((TextView) this.findViewById(R.id.ec_title)).setText(R.string.detail);
		this.findViewById(R.id.title_share).setOnClickListener(this);
		this.findViewById(R.id.title_collect).setOnClickListener(this);

		Intent intent = this.getIntent();
		mItem = (InfoItem) intent.getSerializableExtra("info.entry");
		// Fallback path when the caller passed only an id; a missing "intent.id" still sends -1 as
		// the subject id.
		if (mItem == null) {
			int id = intent.getIntExtra("intent.id", -1);

			JSONArray subjectIds = new JSONArray();
			subjectIds.put(id);
	
			InfoListAction action = new InfoListAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "getmessinfo");

			action.addJsonParam("subjectid", subjectIds);
			action.moveToFristPage();
			// On an empty list or an error, the same toast is shown and the views stay unbound,
			// leaving share and collect inert.
			action.setActionListener(new SoapAction.ActionListener<InfoItemsResult>() {
				@Override
				public void onSucceed(InfoItemsResult result) {
					if (result.list.size() > 0) {
						// Only the first returned entry is used, even if the lookup returns
						// several.
						mItem = (InfoItem) result.list.get(0);
						bindData(mItem);
					} else {
						Toast.makeText(ECInfoDetailsActivity.this, "没有找到资讯", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onError(int resultCode) {
					Toast.makeText(ECInfoDetailsActivity.this, "没有找到资讯", Toast.LENGTH_SHORT).show();
				}
			});
			ProtocolManager.getProtocolManager().submitAction(action);
		} else {
			this.bindData(mItem);
		}
	}

	/**
	 * 数据绑定
	 */
	private void bindData(final InfoItem item) {
		// URLs of five characters or fewer are treated as no picture, so the icon view is neither
		// sized nor made visible.
		if (item.iconURL != null && item.iconURL.length() > 5) {
			ImageView icon = (ImageView) this.findViewById(R.id.info_icon);
			measureSize(icon);
			icon.setVisibility(View.VISIBLE);
			final ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.DisplayImage(new ImageLoader.Imager(item.iconURL, icon));
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the locally cached copy of the picture in an external viewer via its
					// file path from ImageLoader.
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setDataAndType(Uri.fromFile(imageLoader.getImgPath(item.iconURL)), "image/*");
					startActivity(intent);
				}
			});
		}

		((TextView) this.findViewById(R.id.info_title)).setText(item.tilte);
		((TextView) this.findViewById(R.id.info_sub_title)).setText(getString(R.string.info_detail_subtitle,
				item.date, item.source));
		((TextView) this.findViewById(R.id.info_content)).setText(item.content.replace("<p>", "").replace("</p>", ""));
	}

	private void showShare(boolean silent, String platform, boolean captureView) {
		if (mItem != null) {
			WiseSiteApplication.getContext();
			OnekeyShare oks = new OnekeyShare();
			oks.setTitle(mItem.tilte);
			oks.setTitleUrl("http://www.shareportal.example");
			oks.setText(mItem.content);
			oks.setImageUrl(mItem.iconURL);

			oks.setDialogMode();
			oks.disableSSOWhenAuthorize();

			oks.setUrl("http://www.shareportal.example/SampleDetail.php?id=" + Constants.INDUSTRY_ID);
			oks.setSite(getString(R.string.app_name));
			oks.show(this);

			oks.setCallback(new PlatformActionListener() {
				@Override
				public void onError(Platform platform, int arg1, Throwable arg2) {
				}

				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
				}
			});
		}
	}

	/**
	 * Contains no key-specific handling and passes every event straight to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ec_back:
			this.finish();
			break;
		// A comment click with no cached login only broadcasts "sw.login" and does nothing else.
		case R.id.info_comment:
			if (DataCache.getInstance().get("isLogined") == null) {
				sendBroadcast(new Intent("sw.login"));
			}
			break;
		case R.id.title_share:
			showShare(false, null, false);
			break;
		// Ignored until mItem is loaded, so a tap during the fetch or after a failed lookup has no
		// effect.
		case R.id.title_collect:
			if (mItem != null) {
				// The "isLogined" cache entry holds the LoginEntity. A null entry means no user is
				// logged in.
				LoginEntity loginResult = (LoginEntity) DataCache.getInstance().get("isLogined");
				if (loginResult == null) {
					intent.setClass(this, ECLoginActivity.class);
					startActivity(intent);
				} else {
					// Sends the item id with type 3 and the numeric user id; Integer.parseInt
					// throws if the cached login id is not an integer.
					CollectorUtils.getInstance().uploadData(
							new CollectorUtils.UploadData(mItem.id, 3, Integer.parseInt(loginResult.id), 0), ECInfoDetailsActivity.this);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sizes the view from the screen width with a 4:3 aspect ratio. For example, a 1080 px wide
	 * screen gives a width of 980 and a height of 980 * 60 / 80 = 735.
	 */
	public void measureSize(View v) {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// Assumes the view already has layout params; a null value here would throw.
		lp.width = width - 100;
		lp.height = lp.width * 60 / 80;
		v.requestLayout();
	}

}
