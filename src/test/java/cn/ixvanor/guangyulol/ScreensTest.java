/*
 * Robolectric tests that build each screen against the StubServer and check the texts it shows.
 * shown and all flatten a view tree, depth-first, into its texts, each followed by '|'; shown
 * keeps only views with some visible area on screen, while all also keeps those scrolled away, and
 * GameJobsTest uses both. open prepares the host through Start before building an activity, and
 * page finds a tab fragment of MainActivity by its pager tag. Since data arrives asynchronously,
 * the tests poll with TestSupport.waitFor until a text appears.
 */
package cn.ixvanor.guangyulol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvanor.guangyulol.bean.AppInfo;
import cn.ixvanor.guangyulol.download.DownloadService;
import cn.ixvanor.guangyulol.xz.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;
import support.TestSupport;

/** Each screen built as the app builds it, its data from the stand-in, what it shows read back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreensTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The texts shown on screen, in tree order, joined by "|". */
	static String shown(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb, true);
		return sb.toString();
	}

	/** As shown, with the texts scrolled out of the screen too. */
	static String all(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb, false);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb, boolean onScreen) {
		// isShown fails when the view or any ancestor is hidden; with onScreen, a false
		// getGlobalVisibleRect means the view is fully clipped, as a scrolled-out row is. Either
		// way the whole subtree is skipped.
		if (!view.isShown() || onScreen && !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// Empty texts are skipped, so a row with a name and a size gives name|5.7M| and never a
		// doubled bar.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb, onScreen);
			}
		}
	}

	static String shown(Activity activity) {
		// Starting from the decor view takes in the title bar and every fragment in the window.
		return shown(activity.getWindow().getDecorView());
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		// The host must be prepared before the activity is created.
		Start.prepareHost();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The view of page i of MainActivity's tabs. */
	static View page(Activity main, int i) {
		Fragment f = ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
		// The fragment must already exist; callers wait for the page before using it.
		return f.getView();
	}

	@Test
	public void startShowsTheFeedAndTheTabBarSwitchesPages() throws Exception {
		Activity main = Start.launch();
		TestSupport.waitFor(() -> shown(main).contains("LOL五杀动态：精彩集锦1"));
		ListView feed = (ListView) page(main, 0).findViewById(R.id.inf_list);
		// More than 17 rows must exist before setSelection(17) can scroll to them.
		TestSupport.waitFor(() -> feed.getAdapter().getCount() > 17);
		assertTrue(shown(main).contains("焦点图"));
		// setSelection scrolls the row into view, so shown, which skips clipped views, can see its
		// texts.
		feed.setSelection(6);
		TestSupport.waitFor(() -> shown(main).contains("推荐你撸") && shown(main).contains("幻境奇兵"));
		feed.setSelection(17);
		TestSupport.waitFor(() -> shown(main).contains("精彩专题") && shown(main).contains("周末必玩"));

		LinearLayout tabs = (LinearLayout) main.findViewById(R.id.floorlayout);
		tabs.getChildAt(1).performClick();
		TestSupport.waitFor(() -> shown(main).contains("最新资讯第25期：版本前瞻"));
		tabs.getChildAt(2).performClick();
		TestSupport.waitFor(() -> shown(main).contains("战力查询") && shown(main).contains("星辰传说"));
		tabs.getChildAt(3).performClick();
		TestSupport.waitFor(() -> shown(main).contains("游戏管理") && shown(main).contains("设置"));
		// The game tab's text must be gone once the mine tab shows, which proves that shown
		// ignores pages that are off screen.
		assertFalse(shown(main).contains("战力查询"));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		Activity main = Start.launch();
		SecurityManager previous = System.getSecurityManager();
		// The second back press must end in a SecurityException from ExitRefused. The catch checks
		// that the activity is finishing, and finally restores the previous manager even when the
		// test fails.
		System.setSecurityManager(new TestSupport.ExitRefused());
		try {
			// the app's clock past the first two seconds, as on any device
			ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
			main.onBackPressed();
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(main.isFinishing());
			// One second after the first press is within the two-second window, so this press
			// leaves.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			main.onBackPressed();
			fail("the app did not leave");
		} catch (SecurityException e) {
			assertTrue(main.isFinishing());
		} finally {
			System.setSecurityManager(previous);
		}
	}

	@Test
	public void gameCenterShowsRecommendRankingAndMustPlay() throws Exception {
		Activity game = open(GameActivity.class, new Intent());
		TestSupport.waitFor(() -> shown(game).contains("星辰传说") && shown(game).contains("5.7M"));
		LinearLayout tabs = (LinearLayout) game.findViewById(R.id.headlayout);
		tabs.getChildAt(1).performClick();
		// the ranking goes by installs: game 4 comes before game 3, which is far down
		TestSupport.waitFor(() -> shown(game).contains("三国烽火"));
		String rank = shown(game);
		// The ranking shows 龙域远征 before 三国烽火, while 幻境奇兵 is far enough down to be off screen.
		assertTrue(rank, rank.indexOf("龙域远征") < rank.indexOf("三国烽火") && !rank.contains("幻境奇兵"));
		tabs.getChildAt(2).performClick();
		TestSupport.waitFor(() -> shown(game).contains("必玩合集12：周末必玩"));
	}

	@Test
	public void gameDetailShowsTheGameItsScreenshotsAndRelatedGames() throws Exception {
		Activity detail = open(GameInfoActivity.class, new Intent().putExtra("gameid", 5));
		TestSupport.waitFor(() -> shown(detail).contains("剑影江湖是一款竞速手游"));
		String texts = shown(detail);
		assertTrue(texts, texts.contains("剑影江湖|竞速 | 2.5M | 8.6万 人安装|"));
		// The screenshot strip holds one child per screenshot, three for game 5.
		assertEquals(3, ((LinearLayout) detail.findViewById(R.id.hScroll)).getChildCount());
		// The related games sit in a pager, partly off screen, so all is used.
		TestSupport.waitFor(() -> all(detail.findViewById(R.id.viewpager)).contains("王城守卫|冰雪跑酷|"));
	}

	@Test
	public void mustPlayCollectionListsItsGames() throws Exception {
		Activity must = open(MustPlayInfoActivity.class, new Intent().putExtra("id", 2));
		TestSupport.waitFor(() -> shown(must).contains("三国烽火"));
		String texts = shown(must);
		assertTrue(texts, texts.contains("必玩合集11：经典重温|") && texts.contains("5款|"));
	}

	@Test
	public void followManagerOpensAnAnchorAndItsVideos() throws Exception {
		Activity follows = open(AddCaredActivity.class, new Intent());
		TestSupport.waitFor(() -> shown(follows).contains("风暴战队"));
		LinearLayout rows = (LinearLayout) follows.findViewById(R.id.addCared);
		// Row 1 opens an anchor's profile with its videos.
		rows.getChildAt(1).performClick();
		TestSupport.waitFor(() -> shown(follows).contains("解说阿飞视频1"));
		assertTrue(shown(follows).contains("犀利|稳健|"));
		// Tapping the video title must show that anchor's other videos.
		follows.findViewById(R.id.anchor_video_title).performClick();
		TestSupport.waitFor(() -> shown(follows).contains("解说阿飞视频：对线教学2"));
	}

	@Test
	public void webPageShowsItsTitleAndLoadsTheAddress() throws Exception {
		WebBean bean = new WebBean();
		bean.url = "http://web.example/news/7/25.html";
		bean.title = "最新资讯";
		bean.type = 2;
		Activity web = open(WebActivity.class, new Intent().putExtra("WebBean", bean));
		assertEquals("最新资讯", ((TextView) web.findViewById(R.id.title_name)).getText());
		// The WebView must have loaded exactly the URL in the bean.
		assertEquals(bean.url, org.robolectric.Shadows.shadowOf((android.webkit.WebView) web
				.findViewById(R.id.myWebView)).getLastLoadedUrl());
	}

	@Test
	public void gameManagementShowsMyGamesDownloadsAndUpdates() throws Exception {
		LOLApplication app = (LOLApplication) org.robolectric.RuntimeEnvironment.getApplication();
		AppInfo installed = new AppInfo();
		installed.setPackagename("com.example.game3");
		installed.setVersion("10");
		app.getAppInstall().put(installed.getPackagename(), installed);
		// The service is created directly, since nothing here starts it, and the update list is
		// awaited before management opens.
		Robolectric.buildService(DownloadService.class).create();
		TestSupport.waitFor(() -> app.getUpdateDataSource() != null);

		Activity manage = open(ManageActivity.class, new Intent());
		TestSupport.waitFor(() -> shown(manage).contains("幻境奇兵"));
		LinearLayout tabs = (LinearLayout) manage.findViewById(R.id.headlayout);
		tabs.getChildAt(1).performClick();
		// The downloads page shows 可用空间 even with no downloads.
		TestSupport.waitFor(() -> shown(manage).contains("可用空间"));
		tabs.getChildAt(2).performClick();
		TestSupport.waitFor(() -> shown(manage).contains("幻境奇兵|v1.3.0|"));
	}

	@Test
	public void settingsShowTheVersionAndOpenTheContactPage() throws Exception {
		Activity main = Start.launch();
		((LinearLayout) main.findViewById(R.id.floorlayout)).getChildAt(3).performClick();
		TestSupport.waitFor(() -> page(main, 3) != null);
		page(main, 3).findViewById(R.id.tag_5).performClick();
		TestSupport.waitFor(() -> shown(main).contains("检查更新|V 1.0|"));
		// added over the mine tab, settings covers it whole
		ViewGroup mine = (ViewGroup) page(main, 3).findViewById(R.id.content);
		View settings = mine.getChildAt(mine.getChildCount() - 1);
		// Sizes are compared as one WxH string so that a failure shows both dimensions.
		assertEquals(mine.getWidth() + "x" + mine.getHeight(), settings.getWidth() + "x" + settings.getHeight());
		main.findViewById(R.id.rel_3).performClick();
		TestSupport.waitFor(() -> shown(main).contains("http://weibo.example/gamebox"));
	}

	@Test
	public void recreatedScreensShowTheirPagesAgain() throws Exception {
		// Needed here because the activity is built directly, not through Start.launch.
		Start.prepareHost();
		ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
		((LinearLayout) run.get().findViewById(R.id.floorlayout)).getChildAt(3).performClick();
		TestSupport.waitFor(() -> page(run.get(), 3) != null);
		page(run.get(), 3).findViewById(R.id.tag_5).performClick();
		TestSupport.waitFor(() -> shown(run.get()).contains("检查更新|V 1.0|"));
		// After recreate, the settings page must show again from restored state, without a new
		// tap.
		run.recreate();
		TestSupport.waitFor(() -> shown(run.get()).contains("检查更新|V 1.0|"));
		// an anchor's profile over the follow manager
		ActivityController<AddCaredActivity> follows = Robolectric.buildActivity(AddCaredActivity.class).setup();
		TestSupport.waitFor(() -> shown(follows.get()).contains("风暴战队"));
		((LinearLayout) follows.get().findViewById(R.id.addCared)).getChildAt(1).performClick();
		TestSupport.waitFor(() -> shown(follows.get()).contains("解说阿飞视频1"));
		follows.recreate();
		// The anchor fragment's root must come back, as well as its videos.
		TestSupport.waitFor(() -> follows.get().findViewById(R.id.anchor_fragment_root) != null
				&& shown(follows.get()).contains("解说阿飞视频1"));
		// a game's related games
		ActivityController<GameInfoActivity> detail = Robolectric.buildActivity(GameInfoActivity.class,
				new Intent().putExtra("gameid", 5)).setup();
		TestSupport.waitFor(() -> all(detail.get().findViewById(R.id.viewpager)).contains("王城守卫|冰雪跑酷|"));
		detail.recreate();
		// The related games must load again in the recreated detail.
		TestSupport.waitFor(() -> all(detail.get().findViewById(R.id.viewpager)).contains("王城守卫|冰雪跑酷|"));
	}

	@Test
	public void findOpensTheWebGameStoreInItsTab() throws Exception {
		Activity main = Start.launch();
		((LinearLayout) main.findViewById(R.id.floorlayout)).getChildAt(2).performClick();
		TestSupport.waitFor(() -> page(main, 2) != null);
		page(main, 2).findViewById(R.id.tag_5).performClick();
		TestSupport.waitFor(() -> shown(main).contains("精品游戏|"));
		assertEquals("http://m.gamesite.example/app.html?lol", org.robolectric.Shadows.shadowOf(
				(android.webkit.WebView) page(main, 2).findViewById(R.id.myWebView)).getLastLoadedUrl());
		// Back closes the store; then Back pops the entry its adding left, and reaches the feed tab
		main.onBackPressed();
		// The store is closed once its WebView is gone from the page.
		TestSupport.waitFor(() -> page(main, 2).findViewById(R.id.myWebView) == null);
		main.onBackPressed();
		main.onBackPressed();
		// The two further presses must land on page 0, the feed tab, and not leave the app.
		assertEquals(0, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
	}
}
