/*
 * Robolectric tests that drive the game screens through taps and read back their state: the game
 * center pages, the detail screen, the install buttons in several lists, and game management.
 * Setup resets singletons, starts a StubServer and prepares the host through Start.
 * TestSupport.deliver creates DownloadService once the app has started it, and waitFor calls
 * deliver on every poll, so service starts made by a tap are served while a condition is awaited.
 * Checks read on-screen text through ScreensTest, the server's request log for paging and ranged
 * downloads, and DownLoadUtils and DownLoadDao for task state.
 */
package cn.ixvanor.guangyulol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ixvanor.guangyulol.bean.AppInfo;
import cn.ixvanor.guangyulol.db.DBHelper;
import cn.ixvanor.guangyulol.db.DownLoadDao;
import cn.ixvanor.guangyulol.download.DownLoadUtils;
import cn.ixvanor.guangyulol.download.DownloadService;
import cn.ixvanor.guangyulol.download.StorageUtils;
import cn.ixvanor.guangyulol.xz.R;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;
import support.TestSupport;

/**
 * The game center, game detail, install buttons and game management, driven from their taps,
 * with Robolectric creating DownloadService when the app starts it, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameJobsTest {

	private StubServer server;
	private Application app;
	/**
	 * Null until the app first starts the download service; deliver fills it in, and tearDown and
	 * the restart test use it.
	 */
	private DownloadService service;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		server = StubServer.start();
		app = RuntimeEnvironment.getApplication();
		Start.prepareHost();
		TestSupport.clearDownloads();
	}

	@After
	public void tearDown() {
		if (service != null) {
			// tearDown sends the same action with type 7 that the restart test uses to end the
			// service, before the server goes away.
			service.onStartCommand(new Intent("cn.ixvanor.guangyulol.downloadservice.action")
					.putExtra("type", 7), 0, 0);
		}
		server.stop();
	}

	private void deliver() {
		// The result replaces the field, so a service created by this call becomes the one that
		// later calls and tearDown use.
		service = TestSupport.deliver(app, service);
	}

	private void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		TestSupport.waitFor(() -> {
			// Delivering on each poll lets a service start issued by the tap under test be handled
			// while its effect is awaited.
			deliver();
			return condition.getAsBoolean();
		});
	}

	/** Every text the button shows from now on. */
	private static List<String> texts(TextView button) {
		// The watcher appends after every change, so the list keeps the button's texts in order;
		// the detail test searches it for what came just before 安装中.
		final List<String> texts = new ArrayList<String>();
		button.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				texts.add(s.toString());
			}
		});
		return texts;
	}

	/** The row's button; the lists overwrite its id with the row's position. */
	private static Button button(View row) {
		// CompoundButton is excluded so that check boxes in a row are passed over; the search is
		// depth-first, so the first plain Button in child order wins.
		if (row instanceof Button && !(row instanceof android.widget.CompoundButton)) {
			return (Button) row;
		}
		if (row instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
				Button b = button(((ViewGroup) row).getChildAt(i));
				if (b != null) {
					return b;
				}
			}
		}
		// Null when the subtree holds no plain Button.
		return null;
	}

	/** The shown row of a list that names the game. */
	private static View row(ListView list, String game) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// ScreensTest.all ends every text with '|', so wrapping the name in bars matches a
			// whole text and never part of a longer name.
			if (ScreensTest.all(list.getChildAt(i)).contains("|" + game + "|")) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(game + " is not shown");
	}

	private static String text(View button) {
		return ((TextView) button).getText().toString();
	}

	private static Fragment page(FragmentActivity screen, int pager, int i) {
		// FragmentPagerAdapter tags each page as android:switcher: plus the pager id, a colon and
		// the position; the result is null until that page has been created.
		return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + i);
	}

	private boolean requested(String request) {
		// Requests are logged as method, path, then body or header, so a prefix match ignores
		// whatever follows, such as extra parameters.
		return server.requests.stream().anyMatch(r -> r.startsWith(request));
	}

	/** Android's part when a game is installed: the package, its launcher, the broadcast. */
	private Intent install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = 10;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// The package comes first, then a launcher activity the app can resolve, then
		// ACTION_PACKAGE_ADDED with a package: URI; the launch intent is returned so tests can
		// compare it with what the app starts.
		shadowOf(app.getPackageManager()).installPackage(info);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		ResolveInfo resolve = new ResolveInfo();
		resolve.activityInfo = new ActivityInfo();
		resolve.activityInfo.packageName = pkg;
		resolve.activityInfo.name = pkg + ".Main";
		resolve.activityInfo.applicationInfo = info.applicationInfo;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, resolve);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		return launch;
	}

	@Test
	public void gameCenterPagesItsListsAndOpensDetailCollectionsAndManagement() throws Exception {
		FragmentActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		deliver();
		waitFor(() -> page(game, R.id.viewpager, 0) != null && ScreensTest.shown(game).contains("星辰传说"));
		ListView recommend = (ListView) page(game, R.id.viewpager, 0).getView().findViewById(R.id.inf_list);
		int before = recommend.getAdapter().getCount();
		// This drag is a pull-down on the list; it is proven by the op=down request reaching the
		// server, not by a change in the rows.
		TestSupport.drag(recommend, 100, 300, 0, 300);
		waitFor(() -> requested("POST /app/IndexRecommand author_nj=&op=down&id=1"));
		// Lets the refresh finish before the last row is tapped, so the page load below is not
		// overlapped by it.
		TestSupport.settle(2);
		// Tapping the last row loads a page: the adapter must grow by exactly ten and the server
		// must see op=up with id=10.
		recommend.getAdapter().getView(recommend.getAdapter().getCount() - 1, null, recommend).performClick();
		waitFor(() -> recommend.getAdapter().getCount() == before + 10);
		assertTrue(requested("POST /app/IndexRecommand author_nj=&op=up&id=10"));
		// Row 1 of the adapter opens the detail for game 1.
		recommend.getAdapter().getView(1, null, recommend).findViewById(R.id.root).performClick();
		assertEquals(1, TestSupport.started(game, GameInfoActivity.class).getIntExtra("gameid", 0));

		// the tabs and a swipe; the must-play page pages by create_time and opens a collection
		((LinearLayout) game.findViewById(R.id.headlayout)).getChildAt(2).performClick();
		// Tab 2 is the must-play page; its collections are loaded once it shows.
		waitFor(() -> ScreensTest.shown(game).contains("必玩合集12：周末必玩"));
		ListView must = (ListView) page(game, R.id.viewpager, 2).getView().findViewById(R.id.play_list);
		int collections = must.getAdapter().getCount();
		// Tapping the last row pages older collections; here the list grows by two and the request
		// carries a numeric create_time.
		must.getAdapter().getView(collections - 1, null, must).performClick();
		waitFor(() -> must.getAdapter().getCount() == collections + 2);
		assertTrue(server.requests.stream().anyMatch(r -> r.matches("POST /app/Play author_nj=&op=up&create_time=\\d+")));
		must.performItemClick(null, 2, 0);
		assertEquals(2, TestSupport.started(game, MustPlayInfoActivity.class).getIntExtra("id", 0));
		// a newer collection: a pull down puts it on top, and the next pull finds nothing newer
		JsonObject newer = server.content.mustPlay.get(0).deepCopy();
		newer.addProperty("id", 13);
		newer.addProperty("create_time", newer.get("create_time").getAsLong() + 86400);
		server.content.mustPlay.add(0, newer);
		TestSupport.drag(must, 100, 300, 0, 300);
		waitFor(() -> must.getAdapter().getCount() == collections + 3);
		// After the pull the new collection sits at position 1, so that tap opens id 13.
		must.performItemClick(null, 1, 0);
		assertEquals(13, TestSupport.started(game, MustPlayInfoActivity.class).getIntExtra("id", 0));
		TestSupport.settle(1);
		TestSupport.drag(must, 100, 300, 0, 300);
		// Nothing newer exists, so there is no change to wait for; settle gives the pull time to
		// finish before the count is checked.
		TestSupport.settle(3);
		assertEquals(collections + 3, must.getAdapter().getCount());
		// A horizontal swipe on the pager moves it to page 1, the ranking, shown once 三国烽火
		// appears.
		TestSupport.drag((ViewPager) game.findViewById(R.id.viewpager), 200, 300, 500, 0);
		waitFor(() -> ((ViewPager) game.findViewById(R.id.viewpager)).getCurrentItem() == 1
				&& ScreensTest.shown(game).contains("三国烽火"));
		game.findViewById(R.id.editor).performClick();
		TestSupport.started(game, ManageActivity.class);
	}

	@Test
	public void aShortRecommendListTakesANewerGameOnTop() throws Exception {
		// The full list is kept so that the first game can be added back after the screen has
		// loaded only the games at positions 1 and 2.
		List<JsonObject> all = new ArrayList<JsonObject>(server.content.games);
		server.content.games.clear();
		server.content.games.addAll(all.subList(1, 3));
		FragmentActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		deliver();
		waitFor(() -> page(game, R.id.viewpager, 0) != null && ScreensTest.shown(game).contains("龙域远征"));
		ListView recommend = (ListView) page(game, R.id.viewpager, 0).getView().findViewById(R.id.inf_list);
		int before = recommend.getAdapter().getCount();
		// Putting the first game back at the head means the next pull finds exactly one newer
		// game.
		server.content.games.add(0, all.get(0));
		TestSupport.drag(recommend, 100, 300, 0, 300);
		waitFor(() -> recommend.getAdapter().getCount() == before + 1);
	}

	@Test
	public void gameDetailExpandsItsDescriptionShowsScreenshotsAndOpensRelatedGames() throws Exception {
		Activity detail = Robolectric.buildActivity(GameInfoActivity.class,
				new Intent().putExtra("gameid", 5)).setup().get();
		waitFor(() -> ScreensTest.shown(detail).contains("剑影江湖是一款竞速手游"));
		String shown = ScreensTest.shown(detail);
		assertTrue(shown, shown.contains("剑影江湖|竞速 | 2.5M | 8.6万 人安装|"));
		// The rating bar must show exactly 3.0, with a delta of 0.
		assertEquals(3.0f, ((android.widget.RatingBar) detail.findViewById(R.id.score)).getRating(), 0);
		LinearLayout expand = (LinearLayout) detail.findViewById(R.id.lay_expand);
		expand.performClick();
		// Each tap on the expander toggles its first child's text between 点击收起 and 点击展开.
		assertEquals("点击收起", text(expand.getChildAt(0)));
		expand.performClick();
		assertEquals("点击展开", text(expand.getChildAt(0)));

		View viewer = detail.findViewById(R.id.backrel);
		((ViewGroup) detail.findViewById(R.id.hScroll)).getChildAt(1).performClick();
		assertEquals(View.VISIBLE, viewer.getVisibility());
		assertEquals(1, ((ViewPager) detail.findViewById(R.id.backiamge)).getCurrentItem());
		// Back while the viewer is showing hides it and keeps the activity open.
		detail.onBackPressed();
		assertEquals(View.GONE, viewer.getVisibility());
		assertFalse(detail.isFinishing());
		((ViewGroup) detail.findViewById(R.id.hScroll)).getChildAt(0).performClick();
		// Gives the viewer's pager time to lay out its pages before one of them is read.
		TestSupport.settle(1);
		ViewPager pictures = (ViewPager) detail.findViewById(R.id.backiamge);
		// Tapping the picture itself also hides the viewer.
		pictures.getChildAt(0).findViewById(R.id.image).performClick();
		assertEquals(View.GONE, viewer.getVisibility());

		// Related games load asynchronously and may be scrolled out, so all is used instead of
		// shown.
		TestSupport.waitFor(() -> ScreensTest.all(detail.findViewById(R.id.viewpager)).contains("王城守卫"));
		detail.findViewById(R.id.viewpager).findViewById(R.id.image1).performClick();
		// A related game opens a new detail with gameid 12, and the current detail finishes.
		assertEquals(12, TestSupport.started(detail, GameInfoActivity.class).getIntExtra("gameid", 0));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void detailInstallButtonDownloadsPausesContinuesInstallsAndOpens() throws Exception {
		ActivityController<GameInfoActivity> screen = Robolectric.buildActivity(GameInfoActivity.class,
				new Intent().putExtra("gameid", 1)).setup();
		GameInfoActivity detail = screen.get();
		Button button = (Button) detail.findViewById(R.id.install);
		waitFor(() -> button.getVisibility() == View.VISIBLE && text(button).equals("安装"));
		// Recording starts only after the button shows 安装, so every text recorded comes from the
		// taps below.
		List<String> shown = texts(button);

		button.performClick();
		// The pattern matches 1% to 99%, so the download has started but not yet finished.
		waitFor(() -> text(button).matches("[1-9][0-9]?%"));
		button.performClick();
		waitFor(() -> text(button).equals("继续"));
		// At the pause, the length of the .download file is the offset from which the resumed
		// download must ask.
		long paused = new File(StorageUtils.getApkPath("http://down.example/apk/game1.apk") + ".download").length();
		button.performClick();
		waitFor(() -> text(button).equals("安装中"));
		// The continue tap must request the remainder, with a Range header starting at exactly
		// that length.
		assertTrue(requested("GET /apk/game1.apk Range: bytes=" + paused + "-"));
		int installing = shown.indexOf("安装中");
		// The text must read 安装 just before 安装中, and at least one percentage must appear earlier
		// in the list.
		assertEquals("安装", shown.get(installing - 1));
		assertTrue(shown.subList(0, installing - 1).stream().anyMatch(t -> t.matches("\\d+%")));

		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		// The installer intent is ACTION_VIEW on the file URI of the finished package path, the
		// same shape installNormal builds.
		assertEquals(Uri.fromFile(new File(StorageUtils.getApkPath("http://down.example/apk/game1.apk"))),
				installer.getData());
		// back from the system installer, which installed the game
		Intent launch = install("com.example.game1");
		TestSupport.settle(1);
		// After a pause and a resume, the button reads 打开 for the package that is now installed.
		screen.pause().resume();
		assertEquals("打开", text(button));
		button.performClick();
		Intent opened = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.example.game1", opened.getComponent().getPackageName());
		// The opened intent must target the installed package with the launcher's action.
		assertEquals(launch.getAction(), opened.getAction());
	}

	@Test
	public void listInstallButtonsStartDownloadsAndShowTheirProgress() throws Exception {
		// two games the app counts as installed, though they have no launcher now
		for (String pkg : new String[] { "com.example.game30", "com.example.game5" }) {
			AppInfo gone = new AppInfo();
			gone.setPackagename(pkg);
			// Both packages are put in the app's install map only, with no PackageManager entry
			// and no launcher.
			gone.setVersion("99");
			((LOLApplication) app).getAppInstall().put(pkg, gone);
		}
		FragmentActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		deliver();
		waitFor(() -> ScreensTest.shown(game).contains("星辰传说"));
		ListView recommend = (ListView) page(game, R.id.viewpager, 0).getView().findViewById(R.id.inf_list);
		button(recommend.getChildAt(1)).performClick();
		// The row is looked up again on each poll, because the list may rebind its children as
		// progress updates.
		waitFor(() -> text(button(recommend.getChildAt(1))).matches("[1-9]\\d?%"));
		button(recommend.getChildAt(1)).performClick();
		// A second tap pauses the download, and the row then reads 继续.
		waitFor(() -> text(button(recommend.getChildAt(1))).equals("继续"));

		((LinearLayout) game.findViewById(R.id.headlayout)).getChildAt(1).performClick();
		waitFor(() -> ScreensTest.shown(game).contains("龙域远征"));
		ListView rank = (ListView) page(game, R.id.viewpager, 1).getView().findViewById(R.id.ranking_list);
		// game 1 is in the ranking too, and shows its paused download
		waitFor(() -> text(button(row(rank, "星辰传说"))).equals("继续"));
		// A second game started from the ranking must become a downloading task of its own.
		button(row(rank, "龙域远征")).performClick();
		waitFor(() -> text(button(row(rank, "龙域远征"))).matches("[1-9]\\d?%"));
		assertTrue(DownLoadUtils.isIndownloadingTask("http://down.example/apk/game2.apk"));
		// its open button has nothing to start, and the screen stays
		button(row(rank, "水果连连看")).performClick();

		FragmentActivity collection = Robolectric.buildActivity(MustPlayInfoActivity.class,
				new Intent().putExtra("id", 2)).setup().get();
		waitFor(() -> ScreensTest.shown(collection).contains("三国烽火"));
		ListView games = (ListView) collection.findViewById(R.id.searchinfo_list);
		// Child 2 is the 三国烽火 row, checked by name before its button is tapped.
		View row = games.getChildAt(2);
		assertEquals("三国烽火", text(row.findViewById(R.id.name)));
		button(row).performClick();
		// The child is read again after the tap, since the list may have rebound the row.
		waitFor(() -> text(button(games.getChildAt(2))).matches("[1-9]\\d?%"));
		assertTrue(DownLoadUtils.isIndownloadingTask("http://down.example/apk/game4.apk"));
		// 剑影江湖 is game 5, one of the packages in the install map without a launcher; its tap must
		// leave the screen open.
		button(row(games, "剑影江湖")).performClick();
		assertFalse(collection.isFinishing());
	}

	@Test
	public void failedDownloadFreesItsSlotAndItsButtonStartsItAgain() throws Exception {
		FragmentActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		deliver();
		waitFor(() -> ScreensTest.shown(game).contains("星辰传说"));
		ListView recommend = (ListView) page(game, R.id.viewpager, 0).getView().findViewById(R.id.inf_list);
		// the stand-in answers 404 for the package for a while
		JsonObject star = server.content.games.stream().filter(g -> g.get("id").getAsInt() == 1).findFirst().get();
		String url = star.get("game_url").getAsString();
		star.addProperty("game_url", url + ".gone");
		button(recommend.getChildAt(1)).performClick();
		waitFor(() -> "Error: HTTP 404".equals(ShadowToast.getTextOfLatestToast())
				&& text(button(recommend.getChildAt(1))).equals("安装"));
		// The failed task must no longer count as downloading, or its button could not start it
		// again.
		assertFalse(DownLoadUtils.isIndownloadingTask(url));
		// With the working URL restored, the same button must start a download that makes
		// progress.
		star.addProperty("game_url", url);
		button(recommend.getChildAt(1)).performClick();
		waitFor(() -> text(button(recommend.getChildAt(1))).matches("[1-9]\\d?%"));
	}

	@Test
	public void managementListsMyGamesDownloadsAndUpdates() throws Exception {
		// an installed game the stand-in knows, in an older version
		AppInfo installed = new AppInfo();
		installed.setPackagename("com.example.game3");
		// Version 10 matches the versionCode that install gives the package, so the server's newer
		// release counts as an update.
		installed.setVersion("10");
		((LOLApplication) app).getAppInstall().put(installed.getPackagename(), installed);
		Intent launch = install("com.example.game3");
		// a download paused halfway and a finished one
		DownLoadUtils.addDownLoadTask(app, "", "com.example.game10", "魔塔勇士", "http://down.example/apk/game10.apk");
		waitFor(() -> DownLoadUtils.isIndownloadingTask("http://down.example/apk/game10.apk")
				&& new File(StorageUtils.getApkPath("http://down.example/apk/game10.apk") + ".download").length() > 0);
		DownLoadUtils.pauseDownLoadTask(app, "http://down.example/apk/game10.apk");
		waitFor(() -> DownLoadUtils.isInPauseTask("http://down.example/apk/game10.apk"));
		DownLoadUtils.addDownLoadTask(app, "", "com.example.game22", "冰雪跑酷", "http://down.example/apk/game22.apk");
		// The second download counts as finished once the final file, without the .download
		// suffix, exists.
		waitFor(() -> new File(StorageUtils.getApkPath("http://down.example/apk/game22.apk")).exists());
		// The update list must exist before management opens, or its updates page would have
		// nothing to show.
		waitFor(() -> ((LOLApplication) app).getUpdateDataSource() != null);

		FragmentActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
		waitFor(() -> ScreensTest.shown(manage).contains("幻境奇兵"));
		ListView mine = (ListView) page(manage, R.id.root, 0).getView().findViewById(R.id.pinnedListView);
		View row = mine.getChildAt(1);
		// On an installed game the row's button uninstalls: ACTION_DELETE on the package: URI.
		row.findViewById(R.id.install).performClick();
		Intent uninstall = shadowOf(manage).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.game3", uninstall.getDataString());
		// Tapping the row opens a popup; its details entry opens the detail screen for game 3.
		row.findViewById(R.id.root).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.details_check).performClick();
		assertEquals(3, TestSupport.started(manage, GameInfoActivity.class).getIntExtra("gameid", 0));
		row.findViewById(R.id.root).performClick();
		// The popup is looked up again because the second row tap makes a new one; its open entry
		// starts the installed launcher.
		shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.details_open).performClick();
		assertEquals(launch.getPackage(), shadowOf(manage).getNextStartedActivity().getComponent().getPackageName());

		// downloads: both sections, edit mode, select all, delete
		LinearLayout tabs = (LinearLayout) manage.findViewById(R.id.headlayout);
		tabs.getChildAt(1).performClick();
		// The downloading section must list 魔塔勇士, followed by the finished section with 冰雪跑酷, in
		// that order.
		waitFor(() -> ScreensTest.shown(manage).matches(".*下载中\\|.*魔塔勇士.*已经下载\\|.*冰雪跑酷.*"));
		View downloads = page(manage, R.id.root, 1).getView();
		// The editor switches the page into edit mode, which shows the bottom bar with select-all
		// and delete.
		manage.findViewById(R.id.editor).performClick();
		assertEquals(View.VISIBLE, downloads.findViewById(R.id.bottom).getVisibility());
		downloads.findViewById(R.id.allcheck).performClick();
		// the rows show their ticks before the next tap
		TestSupport.settle(1);
		downloads.findViewById(R.id.delete).performClick();
		// The delete is done once the paused task is gone; both download tables must then be empty
		// and both files removed.
		waitFor(() -> !DownLoadUtils.isInPauseTask("http://down.example/apk/game10.apk"));
		assertTrue(DownLoadDao.getRecordList(DBHelper.getInstance(app)).isEmpty());
		assertTrue(DownLoadDao.getFinishList(DBHelper.getInstance(app)).isEmpty());
		assertFalse(new File(StorageUtils.getApkPath("http://down.example/apk/game22.apk")).exists());
		assertFalse(new File(StorageUtils.getApkPath("http://down.example/apk/game10.apk") + ".download").exists());
		// shown again, the page has nothing to edit
		tabs.getChildAt(0).performClick();
		tabs.getChildAt(1).performClick();
		// With no downloads left, the editor stays hidden after the page is shown again.
		assertFalse(manage.findViewById(R.id.editor).isShown());

		// updates: the installed game has a newer version; its change log; its update
		tabs.getChildAt(2).performClick();
		waitFor(() -> ScreensTest.shown(manage).contains("幻境奇兵|v1.3.0|"));
		View updates = page(manage, R.id.root, 2).getView();
		ListView list = (ListView) updates.findViewById(R.id.inf_list);
		View update = list.getChildAt(1);
		// Expanding the update row shows its change log.
		update.findViewById(R.id.expand).performClick();
		assertEquals(View.VISIBLE, update.findViewById(R.id.content).getVisibility());
		button(update).performClick();
		// The update button downloads the game3 package.
		waitFor(() -> DownLoadUtils.isIndownloadingTask("http://down.example/apk/game3.apk"));
		// the update row shows pause and a progress bar while it downloads
		waitFor(() -> text(button(list.getChildAt(1))).equals("暂停") && ((android.widget.ProgressBar)
				list.getChildAt(1).findViewById(R.id.progressBar)).getProgress() > 0);
	}

	@Test
	public void downloadSurvivesARestartOfTheServiceAndContinuesWhereItStopped() throws Exception {
		String url = "http://down.example/apk/game10.apk";
		// The first argument is empty here, as in the management test.
		DownLoadUtils.addDownLoadTask(app, "", "com.example.game10", "魔塔勇士", url);
		File temp = new File(StorageUtils.getApkPath(url) + ".download");
		waitFor(() -> temp.length() > 0);
		DownLoadUtils.pauseDownLoadTask(app, url);
		List<Intent> paused = new ArrayList<Intent>();
		// The length is read only after a type 3 broadcast arrives for the pause, so that it gives
		// the offset the restart must resume from.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("type", -1) == 3) {
					paused.add(intent);
				}
			}
		}, new IntentFilter("cn.ixvanor.guangyulol.download.action"));
		waitFor(() -> !paused.isEmpty());
		long stopped = temp.length();
		// the service ends and Android creates it again
		service.onStartCommand(new Intent("cn.ixvanor.guangyulol.downloadservice.action").putExtra("type", 7), 0, 0);
		service = null;
		TestSupport.resetSingletons();
		DownLoadUtils.startService(app);
		deliver();
		// The paused task must be restored from stored state alone.
		assertTrue(DownLoadUtils.isInPauseTask(url));

		// The tag extra of 1 opens management on its downloads page.
		FragmentActivity manage = Robolectric.buildActivity(ManageActivity.class,
				new Intent().putExtra("tag", 1)).setup().get();
		waitFor(() -> ScreensTest.shown(manage).contains("继续"));
		ListView list = (ListView) page(manage, R.id.root, 1).getView().findViewById(R.id.pinnedListView);
		button(list.getChildAt(1)).performClick();
		waitFor(() -> new File(StorageUtils.getApkPath(url)).exists());
		// The resumed request must start at the stopped length, and the finished file must be 3 ×
		// 1024 × 1024 = 3145728 bytes.
		assertTrue(requested("GET /apk/game10.apk Range: bytes=" + stopped + "-"));
		assertEquals((long) (3.0 * 1024 * 1024), new File(StorageUtils.getApkPath(url)).length());
	}
}
