/*
 * One Robolectric test that opens WebViewActivity with the uri_key and name extras and checks the
 * title and the first loaded address. It then asks the page's WebViewClient about a link to
 * confirm the link loads in the same WebView rather than going to another activity.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralnevio.wanbotongcheng.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/** The callers outside the home tab (My tab, terms, about us) name the page uri_key and name. */
	@Test
	public void bothKeysOfTheCallersWorkAndLinksStayInThePage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.putExtra("uri_key", "http://www.example.com/terms");
		intent.putExtra("name", "服务条款");
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("服务条款", ((TextView) page.findViewById(R.id.ec_title)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.webview_wv);
		assertEquals("http://www.example.com/terms", shadowOf(web).getLastLoadedUrl());

		// Returning true means the client handled the link itself, loading it into this WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/terms/2"));
		assertEquals("http://www.example.com/terms/2", shadowOf(web).getLastLoadedUrl());
		// No activity was started for the link.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
