/*
 * Drives the main screen against a local SOAP stub and a socket stub to check the socket channel.
 * It checks that the logged-in member JOINs, that chats pushed over the channel are broadcast and
 * stored in chatmsg_list, that a dropped connection rejoins, and that a failed connect is not
 * retried. The class-level setup starts both stubs once and points the socket.host and socket.port
 * properties at the socket stub. Each test then starts from TestSupport.newProcess. The helpers
 * play the other side: chat sends a framed CHAT over its own connection, listen collects
 * broadcasts, conversations reads the database, and joined waits for the JOIN answer cached in
 * DataCache.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.database.DBOpenHelper;
import com.ralnevio.onecityapp.core.protobuf.ProtoBasis.eChatObject;
import com.ralnevio.onecityapp.core.protobuf.ProtoBasis.eCommand;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.AccountAnswer;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.ChatData;
import com.ralnevio.onecityapp.core.protobuf.sendRequest;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.MyActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.wanbotongcheng.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import stubs.soap.SoapServer;
import stubs.socket.SocketServer;

/** The socket channel as the main screen starts it: a member who logs in joins, pushed chats, reconnect. */
@RunWith(RobolectricTestRunner.class)
public class ECMainContainerSocketTest {

	private static SoapServer soap;
	private static SocketServer socket;
	/**
	 * Holds the host and port properties as they were before this class ran (index 0 host, index 1
	 * port), so stopServers can put them back; a null entry means the property was unset.
	 */
	private static String[] socketSetting;

	@BeforeClass
	public static void startServers() throws Exception {
		soap = TestSupport.startSoap();
		// Port 0 lets the stub pick a free port. The stub is given the SOAP stub's data, so it
		// answers JOINs for the accounts the SOAP side serves.
		socket = new SocketServer(0, soap.getData());
		socket.start();
		socketSetting = new String[] { System.getProperty("socket.host"), System.getProperty("socket.port") };
		// The tests steer the app to the stub through these properties;
		// aFailedConnectIsNotRetriedInALoop overrides the port the same way.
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
		// Clears instead of setting, because System.setProperty throws NullPointerException on a
		// null value.
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	@Before
	public void newProcess() {
		// saveLogin uses the same step to end its earlier run, so each test starts without the
		// previous test's cached login or JOIN answer.
		TestSupport.newProcess();
	}

	/** zhangsan logs in on the login screen. */
	private static void logIn(ECLoginActivity login) throws Exception {
		((EditText) login.findViewById(R.id.registerInputNumber)).setText("zhangsan");
		((EditText) login.findViewById(R.id.regitsInputPass)).setText("123456");
		login.findViewById(R.id.submit_login_bt).performClick();
		// The tests take the login screen finishing as the sign that the login went through.
		TestSupport.waitFor(login::isFinishing);
	}

	/** An earlier run where zhangsan logged in on the login screen, which saves the login. */
	private static void saveLogin() throws Exception {
		logIn(Robolectric.buildActivity(ECLoginActivity.class).setup().get());
		// Ends the run in which the login happened, so the next openMain starts from what was
		// saved.
		TestSupport.newProcess();
	}

	/** The socket server's answer to the member's JOIN. */
	private static AccountAnswer joined() throws Exception {
		// Polls the cache key under which the JOIN answer appears; a null value means no answer
		// yet, which is why some tests reset it to null.
		TestSupport.waitFor(() -> DataCache.getInstance().get("protubufJoin") != null);
		return (AccountAnswer) DataCache.getInstance().get("protubufJoin");
	}

	/** Another user's phone: sends one chat over its own connection and reads the echo. */
	private static void chat(long from, String fromName, long to, String msg) throws Exception {
		byte[] dat = ChatData.newBuilder().setObject(eChatObject.Personal).setMsg(msg).setFrom(from)
				.setFromName(fromName).setTo(to).setTime(1700000000L).build().toByteArray();
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), socket.getPort())) {
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			// The length prefix counts the 4-byte command, an 8-byte field written as 0, and the
			// payload; for example, a 20-byte ChatData gives 4 + 8 + 20 = 32.
			out.writeInt(4 + 8 + dat.length);
			out.writeInt(eCommand.CHAT.getNumber());
			out.writeLong(0);
			out.write(dat);
			out.flush();
			DataInputStream in = new DataInputStream(s.getInputStream());
			// Reads the reply's length prefix and then exactly that many bytes, so the socket is
			// not closed before the stub has answered; the echo itself is discarded.
			in.readFully(new byte[in.readInt()]);
		}
	}

	private static List<Intent> listen(String action) {
		final List<Intent> got = new ArrayList<Intent>();
		// Registers on the application context, so broadcasts are caught whichever screen is in
		// front; the returned list fills as they arrive and callers poll its size.
		WiseSiteApplication.getContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter(action));
		return got;
	}

	/** Rows of chatmsg_list as "userId,fromID,nick_name,message,read_count,isRead". */
	private static List<String> conversations() {
		DBOpenHelper helper = new DBOpenHelper(WiseSiteApplication.getContext());
		List<String> rows = new ArrayList<String>();
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			// Ordering by _id gives insertion order, so a second conversation appears after the
			// first.
			Cursor c = db.rawQuery("select userId,fromID,nick_name,message,read_count,isRead from chatmsg_list order by _id", null);
			while (c.moveToNext()) {
				rows.add(c.getLong(0) + "," + c.getLong(1) + "," + c.getString(2) + "," + c.getString(3) + ","
						+ c.getInt(4) + "," + c.getInt(5));
			}
			c.close();
		} finally {
			// Closed in finally so the helper is released even if the query or cursor throws.
			helper.close();
		}
		return rows;
	}

	@Test
	public void startingWithASavedLoginJoinsAsTheMemberOfTheData() throws Exception {
		saveLogin();
		TestSupport.openMain();
		AccountAnswer join = joined();
		// The member id, login name and display name come from the stub's account data and are
		// joined with spaces.
		assertEquals("1 zhangsan 张三", join.getUserId() + " " + join.getUserName() + " " + join.getName());
	}

	@Test
	public void aPushedChatIsStoredUnderItsConversationUnread() throws Exception {
		saveLogin();
		// Registered before openMain so no push can arrive unobserved.
		List<Intent> pushed = listen("com.push_chat_content.broadcast");
		TestSupport.openMain();
		joined();

		chat(2, "李四", 1, "在吗?");
		TestSupport.waitFor(() -> pushed.size() == 1);
		assertEquals("在吗?", ((ChatData) pushed.get(0).getSerializableExtra("package")).getMsg());
		// One row: userId 1 (the receiver), fromID 2, the sender's name, the message, read_count 1
		// and isRead 0, meaning one unread message.
		assertEquals("[1,2,李四,在吗?,1,0]", conversations().toString());
	}

	@Test
	public void loggingInOnTheLoginScreenJoinsAndAPushedChatIsStored() throws Exception {
		List<Intent> pushed = listen("com.push_chat_content.broadcast");
		ECMainContainerActivity main = TestSupport.openMain();
		// The channel connects with nobody logged in; the login only follows through the My tab.
		TestSupport.waitFor(() -> count(ShadowLog.getLogsForTag("socket"), "通道已连接") == 1);
		main.findViewById(R.id.tab_layout_my).performClick();
		TestSupport.waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MyActivity);
		MyActivity my = (MyActivity) main.getLocalActivityManager().getCurrentActivity();
		my.findViewById(R.id.head_parent_rl).performClick();
		// Builds the login screen from the intent MyActivity started when its header was clicked,
		// as the app itself opens it.
		logIn(Robolectric.buildActivity(ECLoginActivity.class, shadowOf(my).getNextStartedActivity()).setup().get());
		// Logging in while the main screen is already running also sends a JOIN on the open
		// channel.
		assertEquals("张三", joined().getName());

		chat(2, "李四", 1, "你好");
		TestSupport.waitFor(() -> pushed.size() == 1);
		assertEquals("[1,2,李四,你好,1,0]", conversations().toString());
	}

	@Test
	public void chatsFromOneSenderAddUpAndAChatToEverybodyIsConversationZero() throws Exception {
		saveLogin();
		List<Intent> pushed = listen("com.push_chat_content.broadcast");
		TestSupport.openMain();
		joined();

		// One at a time: Robolectric mixes up ordered broadcasts queued together for one receiver.
		chat(2, "李四", 1, "一");
		TestSupport.waitFor(() -> pushed.size() == 1);
		chat(2, "李四", 1, "二");
		TestSupport.waitFor(() -> pushed.size() == 2);
		chat(3, "王五", 0, "大家好");
		TestSupport.waitFor(() -> pushed.size() == 3);
		// The two chats from sender 2 share one row, which holds the latest message and read_count
		// 2. The chat addressed to 0 gets its own row with fromID 0.
		assertEquals("[1,2,李四,二,2,0, 1,0,王五,大家好,1,0]", conversations().toString());
	}

	@Test
	public void whenTheConnectionDropsItConnectsAndJoinsAgain() throws Exception {
		saveLogin();
		List<Intent> pushed = listen("com.push_chat_content.broadcast");
		TestSupport.openMain();
		joined();
		// Keeps the cached login object itself, so the nickname can be seen changing on it after
		// the rejoin.
		LoginEntity user = (LoginEntity) DataCache.getInstance().get("isLogined");

		// The stub's display name is changed before connection 1 drops, so the new name reaching
		// user.nickname proves a second JOIN after reconnecting.
		socket.putAccount(1, "zhangsan", "张三丰");
		socket.drop(1);
		TestSupport.waitFor(() -> "张三丰".equals(user.nickname));
		chat(2, "李四", 1, "又连上了");
		TestSupport.waitFor(() -> pushed.size() == 1);
		// Puts the name back, because the stub lives for the whole class and other tests expect
		// the original name.
		socket.putAccount(1, "zhangsan", "张三");
	}

	@Test
	public void checkingTheLoginStateJoinsAgainOnlyWithACachedLogin() throws Exception {
		saveLogin();
		TestSupport.openMain();
		joined();
		Object user = DataCache.getInstance().get("isLogined");
		// The first call runs without a cached login. The login is then restored and the old
		// answer cleared, so the answer joined() waits for can only come from the second call.
		DataCache.getInstance().put("isLogined", null);
		sendRequest.checkloginstate();

		DataCache.getInstance().put("isLogined", user);
		DataCache.getInstance().put("protubufJoin", null);
		sendRequest.checkloginstate();
		assertEquals("张三", joined().getName());
	}

	@Test
	public void aFailedConnectIsNotRetriedInALoop() throws Exception {
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			// The port is bound and then released, so a connect to it is refused.
			closed = s.getLocalPort();
		}
		System.setProperty("socket.port", String.valueOf(closed));
		try {
			saveLogin();
			TestSupport.openMain();
			// the auto-login ends too: no JOIN goes on the channel that never connected
			TestSupport.waitFor(() -> count(ShadowLog.getLogsForTag("socket"), "通道已断开") == 1
					&& DataCache.getInstance().get("isLogined") != null);
			// Gives a retry time to log a second disconnect before the count is checked.
			Thread.sleep(300);
			assertEquals(1, count(ShadowLog.getLogsForTag("socket"), "通道已断开"));
			assertTrue(DataCache.getInstance().get("protubufJoin") == null);
		} finally {
			// Restored even on failure, since the other tests in the class connect through this
			// property.
			System.setProperty("socket.port", String.valueOf(socket.getPort()));
		}
	}

	/**
	 * Counts log items whose message equals msg exactly.
	 */
	private static int count(List<ShadowLog.LogItem> logs, String msg) {
		int n = 0;
		for (ShadowLog.LogItem item : logs) {
			if (msg.equals(item.msg)) {
				n++;
			}
		}
		return n;
	}
}
