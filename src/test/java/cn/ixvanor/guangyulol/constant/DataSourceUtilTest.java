/*
 * Exercises DataSourceUtil end to end under Robolectric against a StubServer started fresh for
 * every test, with singletons reset first so no cache or database state carries over between
 * tests. Each request goes through call(), which hands over a recording Answers listener, waits
 * for pending requests, and requires exactly one callback of the expected name. Paging tests drive
 * the op and id arguments ("", "up", "down") and trace the ids and cursors from one page to the
 * next. Offline tests stop the server and clear the active network, so any answer must come from
 * what earlier calls stored. One test builds a version-1 database by hand to check that the
 * upgrade still leaves the follow list and page caching working.
 */
package cn.ixvanor.guangyulol.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import cn.ixvanor.guangyulol.LOLApplication;
import support.TestSupport;
import cn.ixvanor.guangyulol.bean.AddCaredBean;
import cn.ixvanor.guangyulol.bean.AnchorBean;
import cn.ixvanor.guangyulol.bean.AppBean;
import cn.ixvanor.guangyulol.bean.AppInfo;
import cn.ixvanor.guangyulol.bean.CaredBean;
import cn.ixvanor.guangyulol.bean.FindGameBean;
import cn.ixvanor.guangyulol.bean.FocusList;
import cn.ixvanor.guangyulol.bean.GameDetailBean;
import cn.ixvanor.guangyulol.bean.InformationBean;
import cn.ixvanor.guangyulol.bean.MustPlayBean;
import cn.ixvanor.guangyulol.bean.MustPlayInfoBean;
import cn.ixvanor.guangyulol.bean.NewStarSelectBean;
import cn.ixvanor.guangyulol.bean.RankBean;
import cn.ixvanor.guangyulol.bean.SelfUpdataInfo;
import cn.ixvanor.guangyulol.bean.SpeicalBean;
import cn.ixvanor.guangyulol.bean.StarSelectBean;
import cn.ixvanor.guangyulol.bean.UpdateBean;
import cn.ixvanor.guangyulol.bean.UpdateInfo;
import cn.ixvanor.guangyulol.db.DBHelper;
import cn.ixvanor.guangyulol.db.DataSourceCacheDao;
import cn.ixvanor.guangyulol.http.RequestParams;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DataSourceUtilTest {

	/**
	 * News list endpoint shared by news() and the tests that read it back offline.
	 */
	private static final String NEWS = "http://lol.example/index.php?m=app&a=news&catid=7";
	/**
	 * Feed of one anchor; test listCallsPageByOpAndId expects getZhubo().getName() to equal the
	 * name carried here.
	 */
	private static final String FEED = "http://api.example/index.php?m=app&c=index&name=LOL五杀,";

	private StubServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Runs before the server and activity exist so this test starts without instances built by
		// the previous one.
		TestSupport.resetSingletons();
		server = StubServer.start();
		// The activity is the Context passed to every DataSourceUtil call and the source of the
		// shadowed ConnectivityManager.
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Records each callback the listener gets, by name. */
	static class Answers extends DataSourceListener {
		/**
		 * Pairs of callback name and value, in arrival order; call() accepts a list of exactly one
		 * entry.
		 */
		final List<Object[]> got = new ArrayList<Object[]>();

		/**
		 * Synchronized so entries added from a thread other than the test's are not lost.
		 */
		private synchronized void got(String name, Object value) {
			got.add(new Object[] { name, value });
		}

		@Override public void onNewStarSelectBean(NewStarSelectBean b) { got("star", b); }
		/**
		 * getMustPlayList and getRanklist both answer here, so both are checked under "list".
		 */
		@Override public <E> void onComplete(List<E> list) { got("list", list); }
		@Override public void onGameDetail(GameDetailBean b) { got("detail", b); }
		@Override public void onMustPlayInfoBeanResult(MustPlayInfoBean b) { got("playlist", b); }
		@Override public void onSpeicalBean(SpeicalBean b) { got("special", b); }
		@Override public void onCaredBean(CaredBean b) { got("cared", b); }
		@Override public void onInformationBean(InformationBean b) { got("news", b); }
		@Override public void onAddCaredBean(AddCaredBean b) { got("follows", b); }
		@Override public void onFindGameBean(FindGameBean b) { got("find", b); }
		@Override public void onAnchorBean(AnchorBean b) { got("anchor", b); }
		@Override public void onSelfCheck(SelfUpdataInfo b) { got("version", b); }
		/**
		 * Recording exceptions under their own name makes call() fail on the name check instead of
		 * returning an unrelated value.
		 */
		@Override public void onException(Exception e) { got("exception", e); }
	}

	/** Makes one call, waits for its answer, and checks that exactly that callback came. */
	@SuppressWarnings("unchecked")
	private <T> T call(String callback, Consumer<DataSourceListener> call) throws Exception {
		// A new Answers for every call, so callbacks from an earlier request are never counted.
		Answers answers = new Answers();
		call.accept(answers);
		// The answer arrives asynchronously; without this wait the size check would run on an
		// empty list.
		TestSupport.awaitRequests();
		assertEquals(1, answers.got.size());
		assertEquals(callback, answers.got.get(0)[0]);
		// The cast is unchecked: a wrong T only fails at the caller's assignment, as a
		// ClassCastException.
		return (T) answers.got.get(0)[1];
	}

	/**
	 * Fetches one page of the news list; op and id both "" ask for the newest page.
	 */
	private InformationBean news(String op, String id) throws Exception {
		return call("news", l -> DataSourceUtil.getInformationList(activity, NEWS, DBHelper.INFORMATION_TYPE_NEWS, op, id, l));
	}

	/**
	 * Keeps the server's order, so tests can compare whole pages and read the first or last id.
	 */
	private static List<Integer> newsIds(InformationBean bean) {
		List<Integer> ids = new ArrayList<Integer>();
		for (InformationBean.Information i : bean.getData()) {
			ids.add(i.getId());
		}
		return ids;
	}

	/**
	 * Both steps are needed: with the server stopped no request can succeed, and with no active
	 * network info the code sees no connection at all.
	 */
	private void goOffline() {
		server.stop();
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void listCallsPageByOpAndId() throws Exception {
		// The newest page holds ten ids, 1025 down to 1016.
		InformationBean first = news("", "");
		assertEquals(Arrays.asList(1025, 1024, 1023, 1022, 1021, 1020, 1019, 1018, 1017, 1016),
				newsIds(first));
		// "up" with the oldest shown id 1016 gives the next older ten, starting at 1015 (so 1015
		// to 1006).
		InformationBean older = news("up", "1016");
		assertEquals(1015, (int) newsIds(older).get(0));
		assertEquals(10, newsIds(older).size());
		// "down" from 1015 returns the ten newer ids, which is exactly the first page; "down" from
		// the newest id 1025 returns nothing.
		assertEquals(newsIds(first), newsIds(news("down", "1015")));
		assertTrue(newsIds(news("down", "1025")).isEmpty());

		NewStarSelectBean games = call("star", l -> DataSourceUtil.getstarlist(activity, "", "", l));
		assertEquals(10, games.getList().size());
		// "up" with "10" after a first page of ten games continues at game 11.
		NewStarSelectBean more = call("star", l -> DataSourceUtil.getstarlist(activity, "up", "10", l));
		assertEquals(11, more.getList().get(0).getGame_id());

		List<MustPlayBean> must = call("list", l -> DataSourceUtil.getMustPlayList(activity, "", 0, l));
		assertEquals(10, must.size());
		// The must-play list pages by create_time, not by id: the last item's time is the cursor
		// for the next page.
		long last = must.get(9).getCreate_time();
		List<MustPlayBean> older2 = call("list", l -> DataSourceUtil.getMustPlayList(activity, "up", last, l));
		// Ten items, then two older ones, so the list holds twelve in total.
		assertEquals(2, older2.size());
		assertTrue(older2.get(0).getCreate_time() < last);

		CaredBean feed = call("cared", l -> DataSourceUtil.getCaredList(activity, FEED, "", "", l));
		List<FocusList> items = feed.getFocuslist();
		assertEquals(20, items.size());
		assertEquals("LOL五杀", feed.getZhubo().getName());
		// The cared feed pages by the id of the twentieth item, passed as a string; 20 plus 5
		// gives 25 items.
		CaredBean rest = call("cared", l -> DataSourceUtil.getCaredList(activity, FEED, "up",
				"" + items.get(19).getId(), l));
		assertEquals(5, rest.getFocuslist().size());
	}

	@Test
	public void otherCallsAnswerWhatWasAskedFor() throws Exception {
		GameDetailBean detail = call("detail", l -> DataSourceUtil.getGameDetail(activity, 5, l));
		assertEquals(5, detail.getRs().getId());
		assertEquals("剑影江湖", detail.getRs().getTitle());
		assertEquals(3, detail.getRs_src().size());
		assertEquals(4, detail.getRs_related().size());

		MustPlayInfoBean collection = call("playlist",
				l -> DataSourceUtil.getMustPlayInfoList(activity, 2, 0, l));
		assertTrue(collection.getInfo().getTitle().startsWith("必玩合集11"));
		// getTotal() is a string, so it is parsed before being compared with the length of the
		// returned list.
		assertEquals(Integer.parseInt(collection.getInfo().getTotal()), collection.getList().size());

		AnchorBean anchor = call("anchor", l -> DataSourceUtil.getAnchorList(activity,
				"http://api.example/index.php?m=app&a=home&name=解说阿飞", l));
		// AnchorBean and AddCaredBean expose their data as public fields rather than getters.
		assertEquals("解说阿飞", anchor.people.name);

		List<RankBean> rank = call("list", l -> DataSourceUtil.getRanklist(activity, l));
		assertEquals(20, rank.size());

		AddCaredBean follows = call("follows", l -> DataSourceUtil.getAddCaredList(activity,
				"http://app.example/index.php?m=app&c=index&a=guanzhu", "", "", l));
		assertEquals(3, follows.jieshuo.size());
		assertEquals(2, follows.hero.size());

		SpeicalBean special = call("special", l -> DataSourceUtil.getSpecialList(activity, "", "", l));
		assertEquals(8, special.getGame().size());
		FindGameBean find = call("find", l -> DataSourceUtil.getFindGameList(activity, "", "", l));
		assertEquals(8, find.game.size());

		// checkUpdate takes no Context, unlike every other call here.
		SelfUpdataInfo version = call("version", l -> DataSourceUtil.checkUpdate(l));
		assertEquals(2, version.getVersioncode());
	}

	@Test
	public void installedAppsAreCheckedAgainstTheServer() throws Exception {
		// getAppInstall() is a map keyed by package name; installed() fills it before the requests
		// below.
		LOLApplication app = (LOLApplication) activity.getApplication();
		installed(app, "com.example.game3", "10");
		installed(app, "com.example.game4", "99");
		installed(app, "org.other.app", "1");

		// httpOperation returns the raw JSON text, parsed here into an UpdateBean.
		UpdateBean known = new Gson().fromJson(
				DataSourceUtil.httpOperation(activity, "http://api.example/app/CheckExist"),
				UpdateBean.class);
		// Of the three installed entries only the two com.example packages come back as known.
		assertEquals(Arrays.asList("com.example.game3", "com.example.game4"), packages(known));

		// The "array" parameter is a JSON list of package and version pairs, sent as the request
		// body text.
		RequestParams params = new RequestParams();
		params.put("array", new Gson().toJson(Arrays.asList(new UpdateInfo("com.example.game3", "10"),
				new UpdateInfo("com.example.game4", "99"))));
		UpdateBean newer = new Gson().fromJson(DataSourceUtil.updateOperation(activity,
				"http://api.appmarket.example/app/UpdateStatus", params.toString()), UpdateBean.class);
		// game3 at version 10 has a newer build, game4 at 99 does not.
		assertEquals(Arrays.asList("com.example.game3"), packages(newer));
	}

	private static void installed(LOLApplication app, String pkg, String version) {
		AppInfo info = new AppInfo();
		info.setPackagename(pkg);
		info.setVersion(version);
		app.getAppInstall().put(pkg, info);
	}

	private static List<String> packages(UpdateBean bean) {
		List<String> list = new ArrayList<String>();
		for (AppBean b : bean.getList()) {
			list.add(b.getPackagename());
		}
		// Sorted in natural order because the tests do not depend on the order the server uses.
		list.sort(null);
		return list;
	}

	@Test
	public void offlineListsServeTheLastFirstPageTheyStored() throws Exception {
		List<Integer> first = newsIds(news("", ""));
		// Loading an older page after the first must not replace the stored first page.
		news("up", "1016");
		goOffline();
		assertEquals(first, newsIds(news("", "")));
	}

	@Test
	public void cachedPagesOfDifferentCallsAreKeptApart() throws Exception {
		// Three different calls are each cached once while online, then all read back offline.
		call("star", l -> DataSourceUtil.getstarlist(activity, "", "", l));
		call("special", l -> DataSourceUtil.getSpecialList(activity, "", "", l));
		news("", "");
		goOffline();
		NewStarSelectBean games = call("star", l -> DataSourceUtil.getstarlist(activity, "", "", l));
		StarSelectBean game = games.getList().get(0);
		// Each offline answer must be that call's own page: first star game 1, three special
		// topics, newest news id 1025.
		assertEquals(1, game.getGame_id());
		SpeicalBean special = call("special", l -> DataSourceUtil.getSpecialList(activity, "", "", l));
		assertEquals(3, special.getTopic().size());
		assertEquals(1025, (int) newsIds(news("", "")).get(0));
	}

	@Test
	public void aFirstVersionDatabaseGainsTheFollowListAndPageCacheOnUpgrade() throws Exception {
		// Deleting first makes sure the version-1 file below is what DBHelper opens, not one left
		// from another test.
		activity.deleteDatabase("guangyubox.db");
		activity.getDatabasePath("guangyubox.db").getParentFile().mkdirs();
		// Only the two tables of the first schema exist, with no follow list and no page cache.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(activity.getDatabasePath("guangyubox.db"), null);
		old.execSQL("create table download_info(_id integer PRIMARY KEY AUTOINCREMENT,icon varchar,appname varchar,url varchar, packagename varchar,state integer, totalsize long)");
		old.execSQL("create table search_info(_id integer PRIMARY KEY AUTOINCREMENT,keywords varchar)");
		// Version 1 makes DBHelper's open run its upgrade before addAnchor can use the follow-list
		// table.
		old.setVersion(1);
		old.close();
		DataSourceCacheDao.addAnchor(DBHelper.getInstance(activity), "LOL五杀", 1);
		assertEquals(Arrays.asList("LOL五杀"), DataSourceCacheDao.getAnchor(DBHelper.getInstance(activity)));
		// A news page stored after the upgrade must be readable offline, which needs the
		// page-cache table.
		List<Integer> first = newsIds(news("", ""));
		goOffline();
		assertEquals(first, newsIds(news("", "")));
	}

	@Test
	public void offlineWithNothingStoredEachCallGetsItsOwnCallback() throws Exception {
		// Offline with nothing stored, each call still answers through its own callback, with null
		// rather than an exception.
		goOffline();
		assertNull(call("special", l -> DataSourceUtil.getSpecialList(activity, "", "", l)));
		assertNull(news("", ""));
		assertNull(call("follows", l -> DataSourceUtil.getAddCaredList(activity,
				"http://app.example/index.php?m=app&c=index&a=guanzhu", "", "", l)));
		assertNull(call("find", l -> DataSourceUtil.getFindGameList(activity, "", "", l)));
		assertNull(call("cared", l -> DataSourceUtil.getCaredList(activity, FEED, "", "", l)));
	}
}
