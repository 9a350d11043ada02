/*
 * Keeps integer download and install state flags, public mutable strings shared across the app,
 * and request addresses built by joining fixed prefixes with endpoint paths or query parameters.
 */
package cn.ixvanor.guangyulol.constant;

public class Constans {
	/**
	 * Download states use 0 to 6, with 3 for an installed app, and install states use 33 and 301 to 303, so one int holds either
	 * without overlap.
	 */
	public static final int FLAG_UNDOWNLOAD = 0;
	public static final int FLAG_DOWNLOADING = 1;
	public static final int FLAG_DOWNLOADPAUSE = 2;
	public static final int FLAG_INSTALLED = 3;
	public static final int FLAG_UNPREPARES = 4;
	public static final int FLAG_WAITING = 5;
	public static final int FLAG_ERROR = 6;
	public static final int FLAG_DOWNLOADED = 33;
	public static final int FLAG_INSTALLING = 301;
	public static final int FLAG_INSTALLFINISH = 302;
	public static final int FLAG_INSTALLFAIL= 303;
	

	
	/**
	 * These five are public, static and not final, so any code can overwrite them, and every
	 * reader then sees the new value; each starts as an empty string.
	 */
	public static String USERPICTUREDIR = "";
	public static String DEVICEID = "";
	public static String version = "";
	public static String author_nj_name= "";
	public static String anchor_name= "";
	public static final String AUTHOR_NJ = "author_nj";
	public static final String APPEURI = "http://api.appstore.example/app/";
	public static final String USERURI = "http://app.appstore.example/app/";
	public static final String BASEURI = "http://api.appstore.example/";
	public static final String CHECKUPDATE_URI = APPEURI + "GetVersion";
	/**
	 * Kept apart from the flag values above, although both hold 0.
	 */
	public static final int RESPONSE_SUCCESS = 0;
	public static final String UPDATESTATUS_URI = APPEURI + "UpdateStatus";
	public static final String STARSELECT_URI = APPEURI + "IndexRecommand";
	public static final String MYGAME_URI = APPEURI + "CheckExist";
	public static final String RANKLIST_URI= APPEURI + "Rank";
	public static final String MUSTPLAY_URI= APPEURI +  "Play";
	public static final String MUSTPLAY_INFO_URI= APPEURI + "PlayList";
	public static final String GAMEDETAIL_URI = APPEURI + "GameDetail";
	
	public static final String BASE_URI = "http://lol.gamesite.example/";
	public static final String XIAOZHI_FULI_URI = "http://bbs.gamesite.example/forum.php?mod=forumdisplay&fid=2";
	public static final String LOL_URI = BASE_URI+"index.php?m=app";
	public static final String HERO_VIDEO_URI = LOL_URI+"&c=index&a=hero";
	/**
	 * Ends with "name=", so callers must append the name value; a name containing characters such
	 * as "&" or spaces would need URL encoding first.
	 */
	public static final String CARED_URI = LOL_URI+"&c=index&name=";
	public static final String ADD_CARED_URI = LOL_URI+"&c=index&a=guanzhu";
	public static final String ANCHOR_INFO_URI = LOL_URI+"&a=home&name=";
	/**
	 * The six news addresses share one pattern and differ only in the catid value.
	 */
	public static final String STATEGY_URI = LOL_URI+"&a=news&catid=11";
	public static final String INFORMATION_URI = LOL_URI+"&a=news&catid=7";
	public static final String MATCH_AGENDA_URI = LOL_URI+"&a=bisai";
	public static final String MATCH_URI = LOL_URI+"&a=news&catid=3";
	public static final String VIDEO_URI = LOL_URI+"&a=news&catid=2";
	public static final String LIVE_URI =LOL_URI+"&a=news&catid=12";
	public static final String IMAGE_URI = LOL_URI+"&a=news&catid=10";
	
	
	/**
	 * These five addresses are complete literals that none of the prefixes above produce, so
	 * changing a prefix leaves them as they are.
	 */
	public static final String online_GAME_URI = "http://m.appstore.example/h5?lol";
	public static final String BOUTIQUE_GAME_URI = "http://m.appstore.example/app.html?lol";
	public static final String POWER_URI ="http://lol.gamesite.example/html/search.htm";
	public static final String SPEICAL_URI = "http://api.appstore.example//mobile/lol/indexrecommand";
	public static final String FIND_GAME_URI ="http://api.appstore.example//mobile/lol/find";
	
	
}
