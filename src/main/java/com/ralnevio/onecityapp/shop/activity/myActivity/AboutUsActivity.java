/*
 * Shows an about screen filled from the about item of the home result cached on the application:
 * company name, phone, email, website, description and a logo. onCreate reads that item and builds
 * the logo image options, then runs the setup steps in a fixed order, because initText sizes the
 * logo from the banner height that initParams computes. Tapping the phone row asks for
 * confirmation and then places a call. Tapping the website row opens WebViewActivity with the URL
 * shown on screen, and the back icon finishes the activity.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.onecityapp.utils.DensityUtil;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.widget.CustomDialog;
import com.ralnevio.onecityapp.shop.activity.WebViewActivity;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AboutUsActivity extends BaseActivity {

	/**
	 * Banner width and height in pixels, both set in initParams and reused by initText to size the
	 * logo.
	 */
	private int loginWidth;
	private int longinHeight;
	private FrameLayout mBaseBgLayout;
	private TextView mCompanyText;
	private TextView mPhoneText;
	private TextView mEmailText;
	private TextView mIntentText;
	private TextView mAboutMeText;
	private DisplayImageOptions mImageOptions;
	/**
	 * Can be null, in which case initText leaves every text and the logo unset.
	 */
	private HomeResult.AboutItem aboutItem;
	private ImageView baseIconIv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		WiseSiteApplication application = (WiseSiteApplication) WiseSiteApplication.getContext();
		aboutItem = application.getHomeResult().getAbout();
		ImageLoaderOptions options = new ImageLoaderOptions();
		// The same default head icon is passed for all three drawable slots of the loader options.
		mImageOptions = options.getLoaderOptions(R.drawable.my_head_default_icon, R.drawable.my_head_default_icon, R.drawable.my_head_default_icon);

		// initParams must run before initText, since initText reads longinHeight to size the logo.
		initParams();
		initText();
		initTop();
		callPhone();
		toIntent();

	}

	private void initParams() {
		int screenWidth = DensityUtil.getDisplayMetrics(this).widthPixels;
		loginWidth = screenWidth;
		// Keeps the banner at a 740:193 aspect ratio using integer division, so a 1080 px wide
		// screen gives 1080 * 193 / 740 = 281 px.
		longinHeight = loginWidth * 193 / 740;
		mBaseBgLayout = (FrameLayout) findViewById(R.id.about_me_bg);
		LinearLayout.LayoutParams layoutLp = new LinearLayout.LayoutParams(loginWidth, longinHeight);
		mBaseBgLayout.setLayoutParams(layoutLp);
	}

	private void initText() {
		mCompanyText = (TextView) findViewById(R.id.about_show_company);
		mPhoneText = (TextView) findViewById(R.id.about_show_phone);
		mEmailText = (TextView) findViewById(R.id.about_show_email);
		mIntentText = (TextView) findViewById(R.id.about_show_intent);
		mAboutMeText = (TextView) findViewById(R.id.about_me_text);
		if (aboutItem != null) {
			mCompanyText.setText(aboutItem.name);
			mPhoneText.setText(aboutItem.phone);
			mEmailText.setText(aboutItem.email);
			mIntentText.setText(aboutItem.officialWebsite);
			mAboutMeText.setText(aboutItem.description);
			baseIconIv = (ImageView) findViewById(R.id.base_icon_iv);
			// The logo is a centred square two thirds of the banner height, so a 281 px banner
			// gives 281 * 2 / 3 = 187 px.
			FrameLayout.LayoutParams layoutIp = new FrameLayout.LayoutParams(longinHeight * 2 / 3,longinHeight * 2 / 3);
			layoutIp.gravity = Gravity.CENTER;
			baseIconIv.setLayoutParams(layoutIp);
			ImageLoader.getInstance().displayImage(aboutItem.logoImageUrl, baseIconIv, mImageOptions);
		}
	}

	private void toIntent() {
		RelativeLayout mToIntent = (RelativeLayout) findViewById(R.id.rl_intent);
		mToIntent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the URL back from the displayed text, so when aboutItem was null the text
				// is empty and the tap does nothing.
				String intentUri = mIntentText.getText().toString().trim();
				if(!intentUri.isEmpty()) {
					Intent intent = new Intent(AboutUsActivity.this, WebViewActivity.class);
					intent.putExtra("uri_key", intentUri);
					intent.putExtra("name", "官网");
					startActivity(intent);
				}
			}
		});
	}

	private void callPhone() {
		RelativeLayout mCallPhone = (RelativeLayout) findViewById(R.id.rl_callPhone);
		mCallPhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty or blank number skips the dialog entirely.
				String phomeStr = mPhoneText.getText().toString().trim();
				if(!phomeStr.isEmpty()) {
					callPhone(phomeStr);
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
private void callPhone(final String number) {
		final CustomDialog callDialog = new CustomDialog(this, R.style.mystyle);
		callDialog.setCancelable(true);
		callDialog.setDialogTitle("是否拨打该电话");
		callDialog.setDialogContent("电话:"+number);
		callDialog.setCancelBtn("取消");
		callDialog.setConfirmBtn("拨打");
		callDialog.setCancelClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				callDialog.dismiss();
			}
		});
		callDialog.setConfirmClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				callDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));
				startActivity(intent);
			}
		});
		callDialog.show();
	}

	private void initTop() {

		ImageView ec_back = (ImageView) this.findViewById(R.id.return_iv);
		ec_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}
