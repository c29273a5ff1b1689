/*
 * Lists push messages fetched from the server and lets the user open the ones that carry a link.
 * Creating PushAdapter sends a msg_getmsg request tagged with the device's Android id. Its
 * parseJson fills the adapter's list, stores it in FileCache under "push" and posts to handle,
 * whose handleMessage refreshes the ListView. If the request fails, the cached list is loaded
 * instead. Tapping a linked row reports the click with msg_clickurl and opens the link. A progress
 * dialog covers loading and closes on the result or after 16 seconds.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.FileCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.PushEntryData;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 消息列表
 * 
 */

public class NotificationActivity extends BaseActivity {
	private PushAdapter adapter;
	private String androidId;
	private ProgressDialog mProgressDialog;
	/**
	 * Created with the activity, so handleMessage runs on that thread's looper; parseJson reaches
	 * the adapter only through this handler and never calls notifyDataSetChanged itself.
	 */
	private Handler handle = new Handler() {

		public void handleMessage(android.os.Message msg) {
			adapter.notifyDataSetChanged();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_more_push);
		// Read before the adapter is built, because the PushAdapter constructor sends it as UUID
		// right away.
		androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		ListView list = (ListView) findViewById(R.id.list);
		((TextView) findViewById(R.id.ec_title)).setText(R.string.push_title);
		((ImageButton) findViewById(R.id.ec_back))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		adapter = new PushAdapter();
		list.setAdapter(adapter);
		list.setBackgroundColor(Color.WHITE);
	}

	public class PushAdapter extends BaseAdapter {
		/**
		 * Replaced wholesale by the cached copy on error; getCount treats a null list as empty.
		 */
		private ArrayList<PushEntryData> list = new ArrayList<PushEntryData>();
		private View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final PushEntryData e = (PushEntryData) v.getTag();
				// The click report is fire-and-forget: no listener is set and the parsed flag is
				// not read here.
				SoapAction<Integer> sAction = new SoapAction<Integer>(
						SoapAction.ACTION_TYPE.ACTION_COMMON, "msg_clickurl") {

					@Override
					protected Integer parseJson(String json) throws Exception {
						JSONObject object = new JSONObject(json);
						int flag = 0;
						if (!object.isNull("flag")) {
							flag = object.getInt("flag");
						}
						return flag;
					}
				};
				sAction.addJsonParam("AccountID", Constants.INDUSTRY_ID + "");
				sAction.addJsonParam("PhoneType", 1);
				sAction.addJsonParam("msgid", e.id);
				ProtocolManager.getProtocolManager().submitAction(sAction);
				// The link opens whatever the report's outcome; any exception, such as no app
				// being able to view the URI, is ignored.
				try {
					if (e.url != null) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(e.url)));
					}
				} catch (Exception e2) {
				}

			}
		};

		public PushAdapter() {
			SoapAction<Integer> sAction = new SoapAction<Integer>(
					SoapAction.ACTION_TYPE.ACTION_COMMON, "msg_getmsg") {

				@Override
				protected Integer parseJson(String json) throws Exception {
					JSONObject object = new JSONObject(json);
					int flag = 0;
					// A missing flag yields 0 and leaves the list untouched. msg is parsed
					// whenever flag is present, but entries are added only for flag 1 with a
					// non-empty array; for example, flag 1 with two objects adds two entries,
					// caches them and posts one refresh.
					if (!object.isNull("flag")) {
						flag = object.getInt("flag");
						JSONArray array = new JSONArray(
								object.getString("msg"));
						if (flag == 1 && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								object = array.getJSONObject(i);
								PushEntryData e = new PushEntryData();
								e.id = object.getInt("id");
								e.content = object.getString("content");
								// url is optional and stays null when it is absent or JSON null,
								// which getView treats as not clickable.
								if (!object.isNull("url")) {
									e.url = object.getString("url");
								}
								e.date = object.getString("time");
								list.add(e);
							}
							FileCache.getInstance().put("push", list, true);
							handle.sendEmptyMessage(1);
						}
					}
					return flag;
				}
			};
			sAction.addJsonParam("AccountID", Constants.INDUSTRY_ID + "");
			sAction.addJsonParam("UUID", androidId);
			sAction.addJsonParam("PhoneType", 1);
			sAction.addJsonParam("IP", "");
			sAction.setActionListener(new SoapAction.ActionListener<Integer>() {

				@Override
				public void onSucceed(Integer result) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}

				@Override
				public void onError(int errorCode) {
					try {
						list = (ArrayList<PushEntryData>) FileCache
								.getInstance().get("push");
						handle.sendEmptyMessage(1);
					} catch (Exception e) {
					}
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			});
			// The dialog is shown before submitting so that mProgressDialog is already set when
			// either callback checks isShowing.
			showProgress();
			ProtocolManager.getProtocolManager().submitAction(sAction);
		}

		/**
		 * Reuses one dialog as in the activity's other screens, with a 16000 ms self-dismiss timer
		 * and exceptions from dismiss ignored.
		 */
		protected void showProgress() {
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(NotificationActivity.this,
						null, getString(R.string.loading));
			} else {
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			}
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						mProgressDialog.dismiss();
					} catch (Exception e) {
					}
				}
			}, 16000);
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the entry; rows read their entries from list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View v = getLayoutInflater().inflate(R.layout.list_push_item, null);
			PushEntryData e = list.get(position);
			((TextView) v.findViewById(R.id.title)).setText(e.content);
			((TextView) v.findViewById(R.id.snipping)).setText(e.date);
			// The tag carries the entry to clickListener, which reads it back from the clicked
			// view.
			v.setTag(e);
			// Only urls longer than five characters make a row clickable; for null, empty or short
			// ones such as "www" the arrow is hidden instead.
			if (e.url != null && e.url.length() > 5) {
				v.setOnClickListener(clickListener);
			} else {
				v.findViewById(R.id.right_arrow).setVisibility(View.INVISIBLE);
			}
			return v;
		}

	}
}
