/*
 * Exercises publishing a share post against two stubs: the SOAP server, which also takes picture
 * uploads, and a socket server seeded with account 1. For the class, the socket stub's address
 * replaces the socket.host and socket.port properties, which are restored afterwards. Each test
 * logs in through DataCache and opens the main screen so the app joins the socket, then drives the
 * publish screen. publish feeds pictures in through the picker's result, types the text and taps
 * publish, returning the service intent started; run executes that service as the system would.
 * Outcomes come from toasts, the screen's finishing state and the post list broadcast after a
 * forum fetch.
 */
package com.ralnevio.onecityapp.bbs.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.bbs.service.UploadPicService;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.ForumBBS;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.getForumBBS;
import com.ralnevio.onecityapp.core.protobuf.sendRequest;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.wanbotongcheng.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.soap.SoapServer;
import stubs.soap.Uploads;
import stubs.socket.SocketServer;

/** A share post ("说说"): pictures to the upload script, the post over the socket channel. */
@RunWith(RobolectricTestRunner.class)
public class SharePublishActivityTest {

	private static SoapServer soap;
	private static SocketServer socket;
	/**
	 * The socket host and port in force before this class, put back in stopServers; either may be
	 * null.
	 */
	private static String[] socketSetting;

	@BeforeClass
	public static void startServers() throws Exception {
		soap = TestSupport.startSoap();
		// Points the app's picture uploads at the SOAP stub's upload path.
		System.setProperty("upload.url", "http://127.0.0.1:" + soap.getPort() + Uploads.PATH);
		// Port 0 lets the socket stub take any free port; it is built on the SOAP stub's data
		// store.
		socket = new SocketServer(0, soap.getData());
		// The nickname 三哥 differs from the 张三 in the login entity, which lets enterLoggedIn tell
		// when the socket join has answered.
		socket.putAccount(1, "zhangsan", "三哥");
		socket.start();
		// Read before the two setProperty calls below overwrite them.
		socketSetting = new String[] { System.getProperty("socket.host"), System.getProperty("socket.port") };
		System.setProperty("socket.host", "127.0.0.1");
		System.setProperty("socket.port", String.valueOf(socket.getPort()));
	}

	@AfterClass
	public static void stopServers() {
		socket.stop();
		soap.stop();
		// later classes must not reach a port this server no longer holds
		restore("socket.host", socketSetting[0]);
		restore("socket.port", socketSetting[1]);
	}

	private static void restore(String key, String value) {
		// A null saved value means the property was unset, and System.setProperty throws on a null
		// value, so clearing is the way back.
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	@Before
	public void newProcess() {
		TestSupport.newProcess();
	}

	/** Logged in, on the main screen, joined on the socket channel. */
	private static void enterLoggedIn() throws Exception {
		// The id "1" matches the account the socket stub was given.
		LoginEntity user = new LoginEntity(new JSONObject().put("id", "1").put("username", "zhangsan")
				.put("nickname", "张三"));
		DataCache.getInstance().put("isLogined", user);
		TestSupport.openMain();
		// The nickname changes to the server's 三哥 only after the socket join, so the channel is up
		// before any post is sent.
		TestSupport.waitFor(() -> "三哥".equals(user.nickname));
	}

	private static String picture(String name, String content) throws Exception {
		// The file holds plain text, not an image; the tests only compare bytes, so nothing ever
		// decodes it.
		File file = new File(WiseSiteApplication.getContext().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
		return file.getPath();
	}

	private static List<Intent> listen(String action) {
		final List<Intent> got = new ArrayList<Intent>();
		// The receiver stays registered for the rest of the test; the returned list grows as
		// broadcasts arrive, which is why callers poll its size.
		WiseSiteApplication.getContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter(action));
		return got;
	}

	/** Picks the pictures in the picker, types the text and taps publish; returns the started service. */
	private static Intent publish(SharePublishActivity share, ArrayList<String> pictures, String text) {
		ShadowActivity screen = shadowOf((Activity) share);
		// With no pictures the picker is never opened, as for a text-only post.
		if (!pictures.isEmpty()) {
			share.findViewById(R.id.rl_add_pic).performClick();
			ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
			assertEquals(SelectImageActivity.class.getName(), pick.intent.getComponent().getClassName());
			// Hands the paths back as the picker's OK result, as if the user had chosen them.
			screen.receiveResult(pick.intent, Activity.RESULT_OK,
					new Intent().putStringArrayListExtra(SelectImageActivity.KEY_IMAGEURLS, pictures));
		}
		EditText text1 = (EditText) share.findViewById(R.id.et_publish_text);
		text1.requestFocus();
		// Robolectric's activity tells only the focus a test sets; a device tells the focused view.
		screen.setCurrentFocus(text1);
		text1.setText(text);
		// Drains services started earlier, so the one read after the tap is the one publish
		// started, or null when it started none.
		while (screen.getNextStartedService() != null) {
		}
		share.findViewById(R.id.ec_title_right).performClick();
		return screen.getNextStartedService();
	}

	/** The system's part: the started IntentService handles the intent on its worker thread. */
	private static void run(Intent service) {
		assertEquals(UploadPicService.class.getName(), service.getComponent().getClassName());
		// startCommand delivers the intent as a system start with start id 1.
		Robolectric.buildService(UploadPicService.class, service).create().startCommand(0, 1);
	}

	private static List<ForumBBS> fetch(List<Intent> fetched, int answers) throws Exception {
		// The broadcast at index answers - 1 carries a serialized getForumBBS package with the
		// post list.
		TestSupport.waitFor(() -> fetched.size() == answers);
		return ((getForumBBS) fetched.get(answers - 1).getSerializableExtra("package")).getForumList();
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// read returns -1 at end of stream; the loop also stops on 0.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	@Test
	public void aPostWithTextAndPicturesUploadsThemAndGoesOverTheSocket() throws Exception {
		enterLoggedIn();
		ArrayList<String> pictures = new ArrayList<String>();
		// Two different contents let the test tell the two uploads apart after downloading them.
		pictures.add(picture("hill.png", "picture of a hill"));
		pictures.add(picture("lake.png", "picture of a lake"));
		List<Intent> fetched = listen("com.getforums.broadcast");

		SharePublishActivity share = Robolectric.buildActivity(SharePublishActivity.class).setup().get();
		Intent service = publish(share, pictures, "周末去爬山");
		// After pictures are picked the add label reads "继续添加...", and the grid shows both.
		assertEquals("继续添加...", ((TextView) share.findViewById(R.id.tv_add_pic)).getText().toString());
		assertEquals(2, ((GridView) share.findViewById(R.id.share_images)).getAdapter().getCount());
		run(service);

		// The screen finishes itself once the post has gone through, so its finishing marks that
		// upload and send are done.
		TestSupport.waitFor(share::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		ForumBBS post = fetch(fetched, 1).get(0);
		assertEquals("周末去爬山", post.getContent());
		assertEquals("zhangsan", post.getFrom());
		assertEquals(1, post.getUserId());
		Set<String> uploaded = new HashSet<String>();
		for (int i = 0; i < 2; i++) {
			String raw = post.getImageurl(i);
			int name = raw.lastIndexOf('/') + 1;
			// Each thumbnail URL is the full URL with thb_ in front of the file name: .../hill.png
			// would become .../thb_hill.png.
			assertEquals(raw.substring(0, name) + "thb_" + raw.substring(name), post.getThbImageurl(i));
			// Downloading each URL proves the bytes reached the server; collecting them in a set
			// ignores which URL holds which picture.
			uploaded.add(new String(get(raw), StandardCharsets.UTF_8));
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList("picture of a hill", "picture of a lake")), uploaded);
	}

	@Test
	public void nothingToPostOrAFailedUploadSendsNoPost() throws Exception {
		enterLoggedIn();
		SharePublishActivity share = Robolectric.buildActivity(SharePublishActivity.class).setup().get();
		// Whitespace-only text with no pictures counts as empty: no service starts and the screen
		// asks for content.
		assertNull(publish(share, new ArrayList<String>(), "   "));
		assertEquals("请输入内容或添加图片", ShadowToast.getTextOfLatestToast());

		ArrayList<String> pictures = new ArrayList<String>();
		// The path names a file that was never written, so its upload fails.
		pictures.add(new File(WiseSiteApplication.getContext().getFilesDir(), "gone.png").getPath());
		run(publish(share, pictures, "图片没了"));
		TestSupport.waitFor(() -> "上传失败,请重新上传!".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the screen stays open.
		assertFalse(share.isFinishing());

		// Listening only from here on ignores earlier broadcasts, so the fetch below yields the
		// one answer awaited.
		List<Intent> fetched = listen("com.getforums.broadcast");
		sendRequest.getForumBBS(0L);
		// None of the fetched posts may carry the failed post's text.
		for (ForumBBS post : fetch(fetched, 1)) {
			assertTrue(!"图片没了".equals(post.getContent()));
		}
	}
}
