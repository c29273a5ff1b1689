/*
 * Shows the user's credits page in an embedded WebView. onCreate reads the user id from the
 * launching intent and builds the page address from Constants.INDUSTRY_ID and that id. initviews
 * then binds the title, back button and WebView before loadWebView loads the address; that order
 * matters because loadWebView uses the webview field that initviews sets. The title text is chosen
 * from the numeric app theme and the industry id. A progress dialog helper shows a message and
 * closes itself after six seconds.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.protocol.action.GetCreditsAction;
import com.ralnevio.onecityapp.shop.protocol.result.CreditsResult;
import com.ralnevio.wanbotongcheng.R;

/**
 * 
 * Description: 我的积分 
 */
public class MyCreditsActivity extends BaseActivity implements View.OnClickListener {
	private TextView ec_title;
	private ImageButton ec_back;
	private WebView webview;
	private TextView tv_credits,tv_usedpoints;
	private ProgressDialog mProgressDialog;
	private int version;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_credits_layout);
		version = Integer.valueOf(WiseSiteApplication.getContext().getWiseTheme());
		
		// Falls back to 0 when the intent carries no userid extra, and that 0 is then sent in the
		// query.
		int uid = getIntent().getIntExtra("userid", 0);
		
		// The query carries the industry id, a fromApp flag of 1 and the user id; for uid 42 it
		// ends with userid=42.
		url = "http://www.score-host.example/wweb35/score.php?accid="+Constants.INDUSTRY_ID+"&fromApp=1&userid="+uid;
		initviews();
		loadWebView();
	}

	/**
	 * 加载webview
	 */
	private void loadWebView(){
		try {
			// JavaScript is enabled before loadUrl so it applies to the first page; failures here
			// are only printed, and the method goes on to set the client.
			webview.getSettings().setJavaScriptEnabled(true);
			webview.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Returning true after loading the link into the same view keeps every followed link
		// inside this WebView instead of handing it to another app.
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
		});
	}

	/**
	 * 获取白金币
	 */
	private void getcredits() {
		showProgress(R.string.getcredits);
		LoginEntity loginResult = (LoginEntity)DataCache.getInstance().get("isLogined");
		GetCreditsAction action = new GetCreditsAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "getjifen");
		action.setUserId(String.valueOf(loginResult.id));
		action.setActionListener(new SoapAction.ActionListener<CreditsResult>() {
			
			@Override
			public void onSucceed(CreditsResult baseResult) {
				if(baseResult.flag == 1){
					if(baseResult.credicts != null && baseResult.usedPoints != null){
						tv_credits.setText(String.valueOf(Double.valueOf(baseResult.credicts).intValue())+"个");
						tv_usedpoints.setText(String.valueOf(Double.valueOf(baseResult.usedPoints).intValue())+"个");
					}
				}else{
					Toast.makeText(MyCreditsActivity.this, baseResult.msg, Toast.LENGTH_SHORT).show();
				}
				if(mProgressDialog!=null&&mProgressDialog.isShowing())
					mProgressDialog.dismiss();
			}
			
			@Override
			public void onError(int statusCode) {
				if(mProgressDialog!=null&&mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				Toast.makeText(MyCreditsActivity.this, "获取白金币失败！", Toast.LENGTH_SHORT).show();
			}
			
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	
	}

	/**
	 * Reuses a single dialog: the first call creates a cancelable one, and later calls update its
	 * message and show it again only if it is hidden; a dialog already on screen keeps its old
	 * text.
	 */
	protected void showProgress(int resid) {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null, getString(resid));
			mProgressDialog.setCancelable(true);
		} else {
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.setMessage(getString(resid));
				mProgressDialog.show();
			}
		}
		// 6秒后自动关闭
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Each call schedules its own dismissal 6000 ms after that call; exceptions from
				// dismiss are swallowed.
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 6000);
	}
	/**
	 * 初始化控件和数据
	 */
	private void initviews() {
		ec_title = (TextView) this.findViewById(R.id.ec_title);
		ec_back = (ImageButton) this.findViewById(R.id.ec_back);
		// The theme string must parse as an integer, otherwise Integer.valueOf throws
		// NumberFormatException and the screen fails to start.
		String wiseTheme = WiseSiteApplication.getContext().getWiseTheme();
		int version = Integer.valueOf(wiseTheme);
		switch (version) {
		// Theme 5 picks one of two titles by industry id, with 35 getting its own wording; theme 6
		// uses the general title; any other theme leaves the title from the layout.
		case 5:
			if(Constants.INDUSTRY_ID == 35){
				ec_title.setText("我的白金币");
			}else{
				ec_title.setText("我的积分");
			}
			break;
		case 6:
			ec_title.setText("我的积分");
			break;

		default:
			break;
		}
		ec_back.setOnClickListener(this);
		webview = (WebView)findViewById(R.id.wv_credits);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ec_back:
			finish();
			break;
		default:
			break;
		}
	}
}
