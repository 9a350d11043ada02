/*
 * Drives each tab of the main screen, the follow screen and the web page through clicks, drags and
 * Back presses, against a StubServer that is started fresh for every test. Each test checks the
 * requests the app sent, the row counts of its lists and the intents it started. Feed counts are
 * written as two leading rows, plus the items, plus one footer row. Tests that go offline stop the
 * server and clear the active network, then start a new server and restore the network before
 * tapping a retry. The helpers find pager fragments by the tag FragmentPagerAdapter gives them,
 * bind adapter rows directly and search the server's request log by prefix.
 */
package cn.ixvanor.guangyulol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvanor.guangyulol.db.DBHelper;
import cn.ixvanor.guangyulol.db.DataSourceCacheDao;
import cn.ixvanor.guangyulol.xz.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import android.content.pm.ActivityInfo;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;
import support.TestSupport;

/** The jobs of the four tabs, each driven from its tap, pull or Back, with the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TabJobsTest {

	/**
	 * Tests that restart the server reassign this field, so tearDown always stops the instance
	 * that is current.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Runs before the server starts, so that no state held in singletons by an earlier test
		// reaches this one's app.
		TestSupport.resetSingletons();
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The next activity the screen started, checked to be of the given class. */
	private static WebBean web(Activity from) {
		// Takes the next started intent, checked to target WebActivity, and returns the WebBean
		// extra the app put in it. The tests check only its url and title.
		return (WebBean) TestSupport.started(from, WebActivity.class).getSerializableExtra("WebBean");
	}

	/** Row i of a list's adapter (headers included), bound as the list would bind it. */
	private static View row(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row. Index 0 is the first leading
		// row, so row(feed, 2 + 2) is the third item.
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>". The
	 * lookup returns null until the pager has created that page.
	 */
	private static Fragment tab(Activity main, int i) {
		return ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
	}

	private static Activity showTab(int i) throws Exception {
		Activity main = Start.launch();
		((LinearLayout) main.findViewById(R.id.floorlayout)).getChildAt(i).performClick();
		// A fragment can be added before its onCreateView has run, so the wait checks both the
		// fragment and its view.
		TestSupport.waitFor(() -> tab(main, i) != null && tab(main, i).getView() != null);
		return main;
	}

	private boolean requested(String request) {
		// Iterates over an array copy of the log. Matching is by prefix, so any request that
		// begins with the given text counts, whatever parameters follow.
		for (String r : server.requests.toArray(new String[0])) {
			if (r.startsWith(request)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void homeFeedPagesAndItsItemsOpenTheirTargets() throws Exception {
		Activity main = Start.launch();
		ListView feed = (ListView) tab(main, 0).getView().findViewById(R.id.inf_list);
		// Two leading rows, 22 items and one footer give 25. Waiting for that exact count means
		// the first page has been bound.
		TestSupport.waitFor(() -> feed.getAdapter().getCount() == 2 + 22 + 1);
		ListAdapter rows = feed.getAdapter();

		// pull down: the default anchor is named now, and the feed comes back whole
		TestSupport.drag(feed, 100, 400, 0, 300);
		// A pull-down is a drag 300 px down from y=400. Only the start of the name parameter is
		// fixed, up to its comma.
		TestSupport.waitFor(() -> requested("GET /index.php?m=app&c=index&name=LOL五杀,"));
		TestSupport.settle(2);
		// The count is still 25 after the refresh, so the refreshed page replaced the items rather
		// than being added to them.
		assertEquals(2 + 22 + 1, feed.getAdapter().getCount());
		// pull up (a tap on the footer): older items after the last one, until there are none
		row(feed, rows.getCount() - 1).performClick();
		// The older page adds 5 items: 22 + 5 = 27.
		TestSupport.waitFor(() -> feed.getAdapter().getCount() == 2 + 27 + 1);
		assertTrue(requested("GET /index.php?m=app&c=index&name=LOL五杀,&op=up&id="));
		TestSupport.settle(2);
		row(feed, feed.getAdapter().getCount() - 1).performClick();
		// The second pull-up is counted by the requests that carry "&op=up&id=". It brings
		// nothing, so the count stays at 27.
		TestSupport.waitFor(() -> server.requests.stream().filter(r -> r.contains("&op=up&id=")).count() == 2);
		TestSupport.settle(2);
		assertEquals(2 + 27 + 1, feed.getAdapter().getCount());

		// a game item, a web item
		row(feed, 2 + 2).findViewById(R.id.root).performClick();
		assertEquals(3, TestSupport.started(main, GameInfoActivity.class).getIntExtra("gameid", 0));
		row(feed, 2 + 1).findViewById(R.id.root).performClick();
		assertEquals("http://web.example/anchor/0/1.html", web(main).url);
		// the banner
		ViewPager banner = (ViewPager) feed.findViewById(R.id.imagepager);
		// Child 0 is whichever banner page the pager laid out first, so only the URL prefix is
		// checked.
		banner.getChildAt(0).performClick();
		assertTrue(web(main).url.startsWith("http://web.example/banner/"));
		// the game strip at row 5 and its header
		ViewGroup games = (ViewGroup) row(feed, 2 + 5);
		((ViewGroup) games.findViewById(R.id.scroll)).getChildAt(0).performClick();
		assertEquals(3, TestSupport.started(main, GameInfoActivity.class).getIntExtra("gameid", 0));
		games.findViewById(R.id.head).performClick();
		assertEquals(0, TestSupport.started(main, GameActivity.class).getIntExtra("tag", 0));
		// the topic strip at row 16: a web topic, a collection, the header
		ViewGroup topics = (ViewGroup) row(feed, 2 + 16);
		ViewGroup strip = (ViewGroup) topics.findViewById(R.id.scroll);
		strip.getChildAt(0).performClick();
		assertEquals(1, TestSupport.started(main, MustPlayInfoActivity.class).getIntExtra("id", 0));
		strip.getChildAt(1).performClick();
		WebBean topic = web(main);
		assertEquals("http://web.example/topic/2.html", topic.url);
		assertEquals("专题", topic.title);
		topics.findViewById(R.id.head).performClick();
		assertEquals(2, TestSupport.started(main, GameActivity.class).getIntExtra("tag", 0));
		// the avatar and the add icon
		tab(main, 0).getView().findViewById(R.id.head).performClick();
		TestSupport.started(main, AddCaredActivity.class);
		tab(main, 0).getView().findViewById(R.id.addCared).performClick();
		TestSupport.started(main, AddCaredActivity.class);
	}

	@Test
	public void aShortFeedShowsAndRefreshesAndItsBannerTurnsAgainAfterAStop() throws Exception {
		// Keeps only the first three entries of the first anchor's feed before the app starts, so
		// the list holds 2 + 3 + 1 rows.
		JsonObject home = server.content.anchors.get(0);
		JsonArray three = new JsonArray();
		for (int i = 0; i < 3; i++) {
			three.add(home.getAsJsonArray("feed").get(i));
		}
		home.add("feed", three);
		Start.prepareHost();
		// The activity is built directly instead of through launch, so prepareHost runs first by
		// hand. The controller is kept so the lifecycle can be driven later.
		ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
		ListView feed = (ListView) tab(run.get(), 0).getView().findViewById(R.id.inf_list);
		TestSupport.waitFor(() -> feed.getAdapter().getCount() == 2 + 3 + 1);
		TestSupport.drag(feed, 100, 400, 0, 300);
		// Two index requests: the first load and the pull-down.
		TestSupport.waitFor(() -> server.requests.stream().filter(r -> r.contains("&c=index&name=")).count() == 2);
		TestSupport.settle(2);
		assertEquals(2 + 3 + 1, feed.getAdapter().getCount());
		// the app is left and comes back: the banner goes on turning
		run.pause().stop().start().resume();
		ViewPager banner = (ViewPager) feed.findViewById(R.id.imagepager);
		int shown = banner.getCurrentItem();
		TestSupport.waitFor(() -> banner.getCurrentItem() != shown);
	}

	@Test
	public void feedPullUpThatFailedStopsAndTheNextOneLoads() throws Exception {
		Activity main = Start.launch();
		ListView feed = (ListView) tab(main, 0).getView().findViewById(R.id.inf_list);
		TestSupport.waitFor(() -> feed.getAdapter().getCount() == 2 + 22 + 1);
		// The footer row is the list's own footer view, so its spinner shows the live state.
		View footer = row(feed, feed.getAdapter().getCount() - 1);
		View spinner = footer.findViewById(R.id.xlistview_footer_progressbar);
		// With the server gone, the footer's load fails. The spinner must show at once and then
		// hide once the failure is handled.
		server.stop();
		footer.performClick();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		TestSupport.waitFor(() -> spinner.getVisibility() == View.GONE);
		// A new server, then a second tap: the load now succeeds and adds the same 5 items, giving
		// 27.
		server = StubServer.start();
		footer.performClick();
		TestSupport.waitFor(() -> feed.getAdapter().getCount() == 2 + 27 + 1);
	}

	@Test
	public void followsAreStoredNamedInTheFeedAndTheAnchorProfileOpensItsPages() throws Exception {
		Start.prepareHost();
		Activity follows = Robolectric.buildActivity(AddCaredActivity.class).setup().get();
		// Waits for a name from the last group, which shows that the whole follow list has loaded.
		TestSupport.waitFor(() -> ScreensTest.all(follows.getWindow().getDecorView()).contains("雷霆枪手"));
		String list = ScreensTest.all(follows.findViewById(R.id.addCared));
		// Each group header must be followed directly by its first entry, and ".*" absorbs the
		// rows in between.
		assertTrue(list, list.matches("解说\\|解说阿飞\\|.*战队\\|风暴战队\\|.*赛事\\|冬季邀请赛\\|.*英雄\\|晨曦骑士\\|.*"));

		LinearLayout rows = (LinearLayout) follows.findViewById(R.id.addCared);
		// In the team row, the child with id 1 adds the team to the stored follows and the child
		// with id 2 removes it, as the asserted store shows.
		View team = rows.getChildAt(4);
		team.findViewById(1).performClick();
		assertEquals("[风暴战队]", DataSourceCacheDao.getAnchor(DBHelper.getInstance(follows)).toString());
		// A start made after the follow sends the team in the feed request's name parameter, and
		// the feed shows the team's entries.
		Activity main = Start.launch();
		TestSupport.waitFor(() -> ScreensTest.shown(main).contains("风暴战队动态"));
		assertTrue(requested("GET /index.php?m=app&c=index&name=,风暴战队,"));
		team.findViewById(2).performClick();
		assertTrue(DataSourceCacheDao.getAnchor(DBHelper.getInstance(follows)).isEmpty());

		// the profile of 解说阿飞
		rows.getChildAt(1).performClick();
		TestSupport.waitFor(() -> ScreensTest.all(follows.getWindow().getDecorView()).contains("解说阿飞视频1"));
		View profile = follows.findViewById(R.id.anchor_fragment_root);
		String shown = ScreensTest.all(profile);
		assertTrue(shown, shown.contains("解说阿飞|犀利|稳健|关注|解说阿飞的主页，分享解说视频。|微博|战绩|"));
		TestSupport.waitFor(() -> ScreensTest.all(profile).contains("游戏 〉|星辰传说|"));
		// The follow button toggles. The first tap stores the name and changes the label, and the
		// second tap further down removes it again.
		profile.findViewById(R.id.addCared).performClick();
		assertEquals("[解说阿飞]", DataSourceCacheDao.getAnchor(DBHelper.getInstance(follows)).toString());
		assertTrue(ScreensTest.all(profile).contains("已关注"));
		// The two link buttons open WebActivity with the profile's own addresses.
		profile.findViewById(R.id.weibo).performClick();
		assertEquals("http://weibo.example/2", web(follows).url);
		profile.findViewById(R.id.zhanji).performClick();
		assertEquals("http://rank.example/2", web(follows).url);
		((ViewGroup) profile.findViewById(R.id.anchor_video).findViewById(R.id.scroll)).getChildAt(0).performClick();
		assertEquals("http://web.example/video/1/0.html", web(follows).url);
		profile.findViewById(R.id.addCared).performClick();
		assertTrue(DataSourceCacheDao.getAnchor(DBHelper.getInstance(follows)).isEmpty());
		// Back removes the profile fragment, and the wait ends when its root view is gone.
		profile.findViewById(R.id.back).performClick();
		TestSupport.waitFor(() -> follows.findViewById(R.id.anchor_fragment_root) == null);

		// a profile closed by Back before its answers come
		rows.getChildAt(2).performClick();
		((FragmentActivity) follows).getSupportFragmentManager().executePendingTransactions();
		follows.onBackPressed();
		TestSupport.awaitRequests();
		TestSupport.settle(1);

		// a shop, on 星火战队's profile
		rows.getChildAt(5).performClick();
		TestSupport.waitFor(() -> ScreensTest.all(follows.getWindow().getDecorView()).contains("星火战队的店铺1"));
		((ViewGroup) follows.findViewById(R.id.body)).getChildAt(0).performClick();
		assertEquals("http://shop.example/5/1", web(follows).url);
	}

	@Test
	public void anchorVideoListOpensItsVideos() throws Exception {
		// one of the videos has no cover
		server.content.anchors.get(1).getAsJsonArray("feed").get(1).getAsJsonObject().remove("image");
		Start.prepareHost();
		Activity follows = Robolectric.buildActivity(AddCaredActivity.class).setup().get();
		TestSupport.waitFor(() -> ScreensTest.all(follows.getWindow().getDecorView()).contains("解说阿飞"));
		((LinearLayout) follows.findViewById(R.id.addCared)).getChildAt(1).performClick();
		TestSupport.waitFor(() -> follows.findViewById(R.id.anchor_video_title) != null);
		follows.findViewById(R.id.anchor_video_title).performClick();
		// The wait needs the adapter too, because the list view exists before its data is set.
		TestSupport.waitFor(() -> follows.findViewById(R.id.anchor_list) != null
				&& ((ListView) follows.findViewById(R.id.anchor_list)).getAdapter() != null);
		ListView videos = (ListView) follows.findViewById(R.id.anchor_list);
		// Row 1 opens 1.html, the entry whose image was removed.
		row(videos, 1).findViewById(R.id.root).performClick();
		WebBean video = web(follows);
		assertEquals("http://web.example/anchor/1/1.html", video.url);
		assertEquals("视频", video.title);
	}

	@Test
	public void anchorVideoListLeavesTheStoredFeedToAnOfflineStart() throws Exception {
		Start.prepareHost();
		ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitFor(() -> ScreensTest.shown(run.get()).contains("LOL五杀动态：精彩集锦1"));
		// The first start stores the home feed. That activity is destroyed before the anchor's
		// video list loads its own feed.
		run.pause().stop().destroy();
		Activity follows = Robolectric.buildActivity(AddCaredActivity.class).setup().get();
		TestSupport.waitFor(() -> ScreensTest.all(follows.getWindow().getDecorView()).contains("解说阿飞"));
		((LinearLayout) follows.findViewById(R.id.addCared)).getChildAt(1).performClick();
		TestSupport.waitFor(() -> follows.findViewById(R.id.anchor_video_title) != null);
		follows.findViewById(R.id.anchor_video_title).performClick();
		TestSupport.waitFor(() -> ScreensTest.shown(follows).contains("解说阿飞视频：对线教学2"));
		TestSupport.awaitRequests();

		// Offline restart, as a new process: singletons reset, no server and no active network.
		// The home feed shown must be the one stored first, not the anchor's list loaded since.
		TestSupport.resetSingletons();
		server.stop();
		ConnectivityManager cm = (ConnectivityManager) follows.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what getActiveNetworkInfo returns when there is no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity main = Start.launch();
		TestSupport.waitFor(() -> ScreensTest.shown(main).contains("LOL五杀动态：精彩集锦1"));
	}

	@Test
	public void newsCategoriesListTheirOwnItemsAndPage() throws Exception {
		Activity main = showTab(1);
		Fragment news = tab(main, 1);
		ViewPager pages = (ViewPager) news.getView().findViewById(R.id.viewPager);
		// Pairs of tab title and catid, in page order. Each page's row 1 must open <catid>/25.html
		// with the tab title as its page title.
		String[][] categories = { { "最新资讯", "7" }, { "视频", "2" }, { "赛事", "3" }, { "攻略", "11" },
				{ "美图", "10" } };
		LinearLayout tabs = (LinearLayout) news.getView().findViewById(R.id.sliding_title);
		for (int i = 0; i < categories.length; i++) {
			final int page = i;
			// Even pages are reached by tapping their title and odd pages by dragging 500 px left,
			// so both ways of switching pages are exercised.
			if (i % 2 == 0) {
				tabs.getChildAt(i).performClick();
			} else {
				TestSupport.drag(pages, 600, 300, -500, 0);
			}
			// More than 3 rows means items have been bound, not just the fixed rows.
			TestSupport.waitFor(() -> pages.getCurrentItem() == page && list(news, page) != null
					&& list(news, page).getAdapter().getCount() > 3);
			ListView list = list(news, page);
			row(list, 1).findViewById(R.id.root).performClick();
			WebBean item = web(main);
			assertEquals("http://web.example/news/" + categories[i][1] + "/25.html", item.url);
			assertEquals(categories[i][0], item.title);
		}
		tabs.getChildAt(0).performClick();
		ListView newest = list(news, 0);
		// With a promotion, row 1 is item 25 and row 2 is the promotion. Without one, as in the
		// next test, row 2 is the second item.
		row(newest, 2).findViewById(R.id.root).performClick();
		assertEquals("推广", web(main).title);

		// a newer item on the server: pull down brings it; pull up appends older ones
		JsonArray items = server.content.news.getAsJsonArray("7");
		// Prepends a copy of the first item with id 1026, making it the newest item on the server.
		JsonObject fresh = items.get(0).getAsJsonObject().deepCopy();
		fresh.addProperty("id", 1026);
		fresh.addProperty("url", "http://web.example/news/7/26.html");
		JsonArray newer = new JsonArray();
		newer.add(fresh);
		newer.addAll(items);
		server.content.news.add("7", newer);
		int before = newest.getAdapter().getCount();
		TestSupport.drag(newest, 100, 300, 0, 300);
		TestSupport.waitFor(() -> newest.getAdapter().getCount() == before + 1);
		// The pull-down asks only for items newer than id 1025, the top item shown, so exactly one
		// row is added.
		assertTrue(requested("GET /index.php?m=app&a=news&catid=7&op=down&id=1025"));
		row(newest, 1).findViewById(R.id.root).performClick();
		assertEquals("http://web.example/news/7/26.html", web(main).url);
		// once the refresh has ended (its list shows 1.5 s after the answer)
		TestSupport.settle(2);
		row(newest, newest.getAdapter().getCount() - 1).performClick();
		// The pull-up adds 10 older items: before + 1 + 10 = before + 11.
		TestSupport.waitFor(() -> newest.getAdapter().getCount() == before + 11);
	}

	@Test
	public void newsWithoutAPromotionOrWithFewItemsShowsAndRefreshes() throws Exception {
		// the feeds carry no promotion, four categories have two items and the matches none
		int[] pages = { 0, 1, 3, 4 };
		String[] categories = { "7", "2", "11", "10" };
		// The full arrays are kept so they can be put back for the pull-down.
		JsonArray[] whole = new JsonArray[pages.length];
		for (int i = 0; i < pages.length; i++) {
			whole[i] = server.content.news.getAsJsonArray(categories[i]);
			JsonArray two = new JsonArray();
			// Only items 1 and 2 of each category are kept (24 and 23), so row 2 is 23.html.
			two.add(whole[i].get(1));
			two.add(whole[i].get(2));
			server.content.news.add(categories[i], two);
		}
		server.content.news.remove("tuiguang");
		server.content.news.add("3", new JsonArray());
		Activity main = showTab(1);
		Fragment news = tab(main, 1);
		LinearLayout tabs = (LinearLayout) news.getView().findViewById(R.id.sliding_title);
		for (int i = 0; i < pages.length; i++) {
			final int page = pages[i];
			tabs.getChildAt(page).performClick();
			TestSupport.waitFor(() -> list(news, page) != null && ScreensTest.all(list(news, page)).contains("第23期"));
			ListView list = list(news, page);
			row(list, 2).findViewById(R.id.root).performClick();
			assertEquals("http://web.example/news/" + categories[i] + "/23.html", web(main).url);
			// a newer item on the server: a pull down puts it on top
			server.content.news.add(categories[i], whole[i]);
			int before = list.getAdapter().getCount();
			TestSupport.drag(list, 100, 300, 0, 300);
			TestSupport.waitFor(() -> list.getAdapter().getCount() == before + 1);
			row(list, 1).findViewById(R.id.root).performClick();
			assertEquals("http://web.example/news/" + categories[i] + "/25.html", web(main).url);
		}
		// a pull down on the empty matches ends
		tabs.getChildAt(2).performClick();
		TestSupport.waitFor(() -> list(news, 2) != null);
		ListView matches = list(news, 2);
		// A pull-down on an empty list must still end: afterwards its header shows the normal hint
		// again.
		TestSupport.drag(matches, 100, 300, 0, 300);
		TextView hint = (TextView) matches.findViewById(R.id.xlistview_header_hint_textview);
		TestSupport.settle(2);
		assertEquals(main.getString(R.string.xlistview_header_hint_normal), hint.getText());
	}

	/**
	 * News pages are nested in the tab fragment, so the lookup goes through its child fragment
	 * manager. Returns null until the page and its view exist.
	 */
	private static ListView list(Fragment news, int page) {
		Fragment f = news.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.inf_list);
	}

	@Test
	public void findOpensGamesTilesTheStoreAndTheGameCenter() throws Exception {
		Activity main = showTab(2);
		View find = tab(main, 2).getView();
		TestSupport.waitFor(() -> ScreensTest.all(find).contains("星辰传说"));
		((ViewGroup) find.findViewById(R.id.scroll)).getChildAt(1).performClick();
		assertEquals(4, TestSupport.started(main, GameInfoActivity.class).getIntExtra("gameid", 0));
		// tag_5 is left out here because it opens a store inside the tab, not a WebActivity.
		int[] tiles = { R.id.tag_1, R.id.tag_2, R.id.tag_3, R.id.tag_4, R.id.tag_6 };
		String[] titles = { "战力查询", "英雄视频", "赛事赛程", "小智福利", "在线游戏" };
		for (int i = 0; i < tiles.length; i++) {
			find.findViewById(tiles[i]).performClick();
			WebBean page = web(main);
			assertEquals(titles[i], page.title);
			assertTrue(page.url.startsWith("http://"));
		}
		find.findViewById(R.id.titel_games).performClick();
		TestSupport.started(main, GameActivity.class);
		find.findViewById(R.id.sliding_title).performClick();
		TestSupport.started(main, GameActivity.class);

		// The store's web view replaces the tab's content. Its loaded URL is also the one the
		// share text carries.
		find.findViewById(R.id.tag_5).performClick();
		TestSupport.waitFor(() -> find.findViewById(R.id.myWebView) != null);
		View store = find.findViewById(R.id.myWebView);
		assertEquals("http://m.gamesite.example/app.html?lol", shadowOf((WebView) store).getLastLoadedUrl());
		find.findViewById(R.id.share).performClick();
		// getNextStartedActivity removes the intent it returns, so later checks see only newer
		// starts.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://m.gamesite.example/app.html?lol"));
		// its play button turns the screen; leaving the store turns it back
		find.findViewById(R.id.play_video).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		find.findViewById(R.id.back).performClick();
		TestSupport.waitFor(() -> find.findViewById(R.id.myWebView) == null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
	}

	@Test
	public void mineOpensItsScreensAndSettingsChecksForUpdates() throws Exception {
		// Each tile is checked against the activity it starts, and tag_4 against the dialog it
		// shows.
		Activity main = showTab(3);
		View mine = tab(main, 3).getView();
		mine.findViewById(R.id.tag_1).performClick();
		TestSupport.started(main, AddCaredActivity.class);
		mine.findViewById(R.id.tag_3).performClick();
		TestSupport.started(main, ManageActivity.class);
		mine.findViewById(R.id.title_game).performClick();
		TestSupport.started(main, GameActivity.class);
		mine.findViewById(R.id.tag_4).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		mine.findViewById(R.id.tag_5).performClick();
		// tag_5 puts the settings screen into the main activity, so its views are found from main.
		TestSupport.waitFor(() -> main.findViewById(R.id.vervion) != null);
		assertEquals("V 1.0", ((android.widget.TextView) main.findViewById(R.id.vervion)).getText());
		main.findViewById(R.id.rel_1).performClick();
		assertEquals("缓存清理成功", ShadowToast.getTextOfLatestToast());

		// the check fails while the stand-in is out of reach, and says so
		server.stop();
		main.findViewById(R.id.rel_2).performClick();
		TestSupport.waitFor(() -> "糟糕，网络不给力啊".equals(ShadowToast.getTextOfLatestToast()));
		server = StubServer.start();
		// the same version on the server: already the latest
		server.content.home.getAsJsonObject("app").addProperty("versioncode", 1);
		main.findViewById(R.id.rel_2).performClick();
		TestSupport.waitFor(() -> main.getString(R.string.update_latest).equals(ShadowToast.getTextOfLatestToast()));
		// a newer one, over Wi-Fi: downloaded with a progress dialog, then the installer
		server.content.home.getAsJsonObject("app").addProperty("versioncode", 2);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active Wi-Fi network is set, so the check takes its Wi-Fi path.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		main.findViewById(R.id.rel_2).performClick();
		// peek leaves the intent in place, and the following get consumes it.
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent installer = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		// The installer is given the downloaded file, which was fetched from the server.
		assertTrue(installer.getData().getPath().endsWith("/gamebox.apk"));
		assertTrue(requested("GET /apk/gamebox.apk"));

		// rel_4 shares through a chooser. rel_3 opens a screen whose two links lead to
		// WebActivity.
		main.findViewById(R.id.rel_4).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
		main.findViewById(R.id.rel_3).performClick();
		TestSupport.waitFor(() -> main.findViewById(R.id.weibo_1) != null);
		main.findViewById(R.id.weibo_1).performClick();
		assertEquals("http://t.qq.example/gamebox", web(main).url);
		main.findViewById(R.id.weibo_2).performClick();
		assertEquals("http://weibo.example/gamebox", web(main).url);
	}

	@Test
	public void webPageGoesBackThroughItsHistoryThenClosesAndShares() throws Exception {
		WebBean bean = new WebBean();
		bean.url = "http://web.example/news/7/25.html";
		bean.title = "最新资讯";
		Activity page = ScreensTest.open(WebActivity.class, new Intent().putExtra("WebBean", bean));
		WebView view = (WebView) page.findViewById(R.id.myWebView);
		assertEquals(bean.url, shadowOf(view).getLastLoadedUrl());
		// the page's link, followed inside the web view, which keeps both in its history
		shadowOf(view).pushEntryToHistory(bean.url);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://web.example/news/7/24.html");
		shadowOf(view).pushEntryToHistory("http://web.example/news/7/24.html");
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, "第24期");
		page.findViewById(R.id.share).performClick();
		Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text joins the received title and the bean's first URL, not the link followed
		// since.
		assertEquals("第24期 " + bean.url, send.getStringExtra(Intent.EXTRA_TEXT));
		// the full-screen video, opened after the page moved on, is what Back closes first
		page.findViewById(R.id.play_video).performClick();
		// Back order: the first press only closes the full-screen video, without going back. The
		// second press goes back once in history and keeps the page open. The third press finishes
		// it.
		page.onBackPressed();
		assertEquals(View.GONE, page.findViewById(R.id.full_video).getVisibility());
		assertEquals(0, shadowOf(view).getGoBackInvocations());
		page.onBackPressed();
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(page.isFinishing());
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void offlineListsShowTheirStoredFirstPageOrARetryThatLoadsLater() throws Exception {
		Start.prepareHost();
		ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
		Activity first = run.get();
		TestSupport.waitFor(() -> ScreensTest.shown(first).contains("LOL五杀动态：精彩集锦1")
				&& ScreensTest.all(tab(first, 1).getView()).contains("最新资讯第25期：版本前瞻"));
		// the app leaves (its process ends) while the stand-in is out of reach
		run.pause().stop().destroy();
		TestSupport.resetSingletons();
		server.stop();
		ConnectivityManager cm = (ConnectivityManager) first.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The online network info is kept so it can be restored later.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);

		// the feed and the newest news were stored on the first start
		Activity main = Start.launch();
		TestSupport.waitFor(() -> ScreensTest.shown(main).contains("LOL五杀动态：精彩集锦1"));
		((LinearLayout) main.findViewById(R.id.floorlayout)).getChildAt(1).performClick();
		TestSupport.waitFor(() -> ScreensTest.shown(main).contains("最新资讯第25期：版本前瞻"));
		// the guides and the follow manager never loaded: their retry, which loads once the
		// stand-in is back
		Fragment news = tab(main, 1);
		((LinearLayout) news.getView().findViewById(R.id.sliding_title)).getChildAt(3).performClick();
		TestSupport.waitFor(() -> list(news, 3) != null);
		View guidesRetry = ((View) list(news, 3).getParent()).findViewById(R.id.netimage);
		TestSupport.waitFor(() -> guidesRetry.isShown());
		Activity follows = Robolectric.buildActivity(AddCaredActivity.class).setup().get();
		View retry = follows.findViewById(R.id.netimage);
		TestSupport.waitFor(() -> retry.isShown());
		// The server and the network come back before the retries are tapped, and each retry then
		// loads its list.
		server = StubServer.start();
		shadowOf(cm).setActiveNetworkInfo(online);
		retry.performClick();
		TestSupport.waitFor(() -> ScreensTest.shown(follows).contains("风暴战队"));
		guidesRetry.performClick();
		TestSupport.waitFor(() -> ScreensTest.all(news.getView()).contains("攻略第25期"));
	}
}
