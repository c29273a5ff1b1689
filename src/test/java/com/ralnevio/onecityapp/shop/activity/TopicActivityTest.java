/*
 * Robolectric tests of the topic gallery and the topic detail pages against a stub SOAP server,
 * each run in a fresh process after InfoActivityTest.loadHome. tapTopic builds a TopicActivity and
 * returns the intent that a gallery tap starts. openTopic feeds that intent to TopicDetailActivity
 * and waits for its ViewFlow pages. broadcast finds the newest application broadcast with a given
 * action. The tests follow a topic from the gallery to its pages, and from its last page to the
 * main_info or main_catalog broadcast it sends.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.shop.protocol.result.TopicItem;
import com.ralnevio.onecityapp.widget.taptwo.ViewFlow;
import com.ralnevio.wanbotongcheng.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import stubs.soap.SoapServer;

/** Topics: TopicActivity's gallery, TopicDetailActivity's pages and their "more" page. */
@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {

	/**
	 * Static for the class-level hooks that start it once and stop it after the last test.
	 */
	private static SoapServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startSoap();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newProcess() throws Exception {
		TestSupport.newProcess();
		// loadHome follows newProcess, so each test starts from a reset process with the home data
		// loaded.
		InfoActivityTest.loadHome();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The intent a tap on the gallery's topic at pos starts. */
	private static Intent tapTopic(int pos) throws Exception {
		// A new TopicActivity is built per call, so each returned intent comes from its own
		// screen.
		TopicActivity a = Robolectric.buildActivity(TopicActivity.class).setup().get();
		Gallery gallery = (Gallery) a.findViewById(R.id.gallery);
		gallery.performItemClick(gallery.getAdapter().getView(pos, null, gallery), pos, pos);
		// Null when the tap started no activity.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The topic's screen once its pages have come. */
	private static TopicDetailActivity openTopic(Intent intent) throws Exception {
		TopicDetailActivity d = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
		ViewFlow flow = (ViewFlow) d.findViewById(R.id.viewflow);
		// The pages arrive asynchronously, so the screen is returned once the flow has its first
		// child.
		TestSupport.waitFor(() -> flow.getChildCount() > 0);
		return d;
	}

	private static Intent broadcast(String action) {
		List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Walks back from the newest intent, so the latest broadcast with the action wins; returns
		// null when none matches.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	@Test
	public void theGalleryShowsTheTopicsAndATapOpensOne() throws Exception {
		TopicActivity a = Robolectric.buildActivity(TopicActivity.class).setup().get();
		Gallery gallery = (Gallery) a.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		// The counter reads 1/2 once the gallery has reported its first selection; setSelection(1)
		// moves it to 2/2.
		TestSupport.waitFor(() -> "1/2".equals(text(a, R.id.topic_cur_num)));
		assertEquals("秦淮夜游", text(a, R.id.topic_title));
		gallery.setSelection(1);
		TestSupport.waitFor(() -> "2/2".equals(text(a, R.id.topic_cur_num)));
		assertEquals("夏日美食", text(a, R.id.topic_title));

		gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
		// The intent carries the topic id, its name and its mapping, here of type supply_demand.
		assertEquals(2, next.getIntExtra("topicId", 0));
		assertEquals("夏日美食", next.getStringExtra("themeName"));
		assertEquals("supply_demand", ((TopicItem.Mapping) next.getSerializableExtra("mapping")).getType());
	}

	@Test
	public void aTopicShowsItsPagesThenAMorePage() throws Exception {
		TopicDetailActivity d = openTopic(tapTopic(0));
		assertEquals("秦淮夜游", text(d, R.id.ec_title));
		ViewFlow flow = (ViewFlow) d.findViewById(R.id.viewflow);
		// Two content pages, numbered 1/2 and 2/2, plus the closing more page make three children.
		assertEquals(3, flow.getChildCount());
		assertEquals("1/2", ((Button) flow.getChildAt(0).findViewById(R.id.number_button)).getText().toString());
		assertEquals("夜游画舫从夫子庙码头出发。", ((TextView) flow.getChildAt(0).findViewById(R.id.topic_content)).getText().toString());
		assertEquals("2/2", ((Button) flow.getChildAt(1).findViewById(R.id.number_button)).getText().toString());
		assertEquals("查看更多秦淮夜游", ((TextView) flow.getChildAt(2).findViewById(R.id.topic_more)).getText().toString());
	}

	@Test
	public void theMorePageOfANewsTopicTakesTheUserToTheNews() throws Exception {
		InfoActivity news = Robolectric.buildActivity(InfoActivity.class).setup().get();
		ListView list = (ListView) news.findViewById(R.id.info_list);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		// The news adapter is kept so the wait below can tell when the broadcast has replaced it.
		ListAdapter before = list.getAdapter();

		TopicDetailActivity d = openTopic(tapTopic(0));
		ViewFlow flow = (ViewFlow) d.findViewById(R.id.viewflow);
		flow.getChildAt(2).findViewById(R.id.view_more_btn).performClick();
		TestSupport.waitFor(d::isFinishing);
		Intent sent = broadcast("main_info");
		// The news topic's broadcast carries levels [1] and detailId 0.
		assertEquals(Arrays.asList(1), sent.getIntegerArrayListExtra("levels"));
		assertEquals(0, sent.getIntExtra("detailId", -1));
		// The news screen takes it and shows its news again.
		TestSupport.waitFor(() -> list.getAdapter() != before && list.getAdapter().getCount() == 2);
		assertNotSame(before, list.getAdapter());
	}

	@Test
	public void aCatalogTopicAsksForItsLevelsAndAnUnknownTopicHasOnlyTheMorePage() throws Exception {
		TopicDetailActivity d = openTopic(tapTopic(1));
		ViewFlow flow = (ViewFlow) d.findViewById(R.id.viewflow);
		// Topic 2 has one content page and the more page.
		assertEquals(2, flow.getChildCount());
		flow.getChildAt(1).findViewById(R.id.view_more_btn).performClick();
		TestSupport.waitFor(d::isFinishing);
		Intent sent = broadcast("main_catalog");
		// Its main_catalog broadcast carries levels [1, 2] and detailId 1.
		assertEquals(Arrays.asList(1, 2), sent.getIntegerArrayListExtra("levels"));
		assertEquals(1, sent.getIntExtra("detailId", 0));

		// Topic 0's intent with topicId changed to 99, which the stub does not know; only the more
		// page shows, and the screen stays open.
		Intent unknown = tapTopic(0).putExtra("topicId", 99);
		TopicDetailActivity none = openTopic(unknown);
		flow = (ViewFlow) none.findViewById(R.id.viewflow);
		assertEquals(1, flow.getChildCount());
		assertTrue(flow.getChildAt(0).findViewById(R.id.view_more_btn) != null);
		assertFalse(none.isFinishing());
	}
}
