/*
 * Static helpers that load the app's list and detail data over HTTP, parse the JSON with one
 * shared Gson into beans, and hand each result to a DataSourceListener. Most public getters choose
 * between an asynchronous request through AsyncHttpRunner and a read of the last stored response
 * from DataSourceCacheDao. When a request throws, they fall back to that stored copy if there is
 * one. A private parser per feed turns the raw string into a bean, calls the listener, then stores
 * the same raw string, so fresh and cached replies take one path. httpOperation and
 * updateOperation instead do blocking HttpURLConnection calls and return the body text.
 */
package cn.ixvanor.guangyulol.constant;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.ixvanor.guangyulol.LOLApplication;
import cn.ixvanor.guangyulol.bean.AddCaredBean;
import cn.ixvanor.guangyulol.bean.AnchorBean;
import cn.ixvanor.guangyulol.bean.CaredBean;
import cn.ixvanor.guangyulol.bean.FindGameBean;
import cn.ixvanor.guangyulol.bean.GameDetailBean;
import cn.ixvanor.guangyulol.bean.InformationBean;
import cn.ixvanor.guangyulol.bean.MustPlayBean;
import cn.ixvanor.guangyulol.bean.MustPlayInfoBean;
import cn.ixvanor.guangyulol.bean.NewStarSelectBean;
import cn.ixvanor.guangyulol.bean.RankBean;
import cn.ixvanor.guangyulol.bean.SelfUpdataInfo;
import cn.ixvanor.guangyulol.bean.SpeicalBean;
import cn.ixvanor.guangyulol.bean.UpdateInfo;
import cn.ixvanor.guangyulol.db.DBHelper;
import cn.ixvanor.guangyulol.db.DataSourceCacheDao;
import cn.ixvanor.guangyulol.http.AsyncHttpRunner;
import cn.ixvanor.guangyulol.http.RequestListener;
import cn.ixvanor.guangyulol.http.RequestParams;
import cn.ixvanor.guangyulol.util.AndroidUtils;
import cn.ixvanor.guangyulol.util.LogUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-call state; apart from the shared Gson, every method works only on its arguments
 * and the database behind DBHelper.getInstance.
 */
public class DataSourceUtil {
	/**
	 * One Gson reused by every parser and callback; Gson instances are thread-safe, so callbacks
	 * on any thread can share it.
	 */
	static Gson gson = new Gson();

	//获取新人精选
	public static void getstarlist(final Context context,final String op,final String id,
			final DataSourceListener listener) {
		// The network branch runs when there is no context to check connectivity with, when the
		// device is online, or when op is non-empty. A non-empty op goes to the network even
		// offline, because only replies with an empty op are ever cached; offline it then fails
		// through onException.
		if (context == null
				|| AndroidUtils.isNetworkConnected(context) || !op.equals("")) {
			RequestParams params = new RequestParams();
			params.put("author_nj", Constans.author_nj_name);
			// op and id are sent together or not at all; with an empty op the request carries only
			// author_nj.
			if (!op.equals("")) {
				params.put("op", op);
				params.put("id", id);
			}
			AsyncHttpRunner.doPost("http://api.sj.2144.cn/app/IndexRecommand", params,
					new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							LogUtil.e("--------response data is:" + response);
							// Fresh replies go through starlist, which both parses and caches, so
							// a cached copy is later replayed exactly like a new one.
							starlist(context, op, listener, response);
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							// The fallback is allowed only with a context and an empty op, the
							// same case in which starlist writes the cache; other failures go
							// straight to the listener.
							if (context != null && op.equals("")) {
								String response = DataSourceCacheDao.getCache(
										DBHelper.getInstance(context),
										DBHelper.CACHE_TYPE_STARSELECT);
								if (response == null) {
									listener.onException(e);
								} else {
									starlist(context, op, listener, response);
								}
							} else {
								listener.onException(e);
							}
							LogUtil.e("---------response exception is:"
									+ e);
						}

					});
		} else {
			// Offline with an empty op: the stored reply is served, and a missing one is reported
			// as a null bean rather than an exception.
			String response = DataSourceCacheDao.getCache(
					DBHelper.getInstance(context),
					DBHelper.CACHE_TYPE_STARSELECT);
			if (response == null) {
				listener.onNewStarSelectBean(null);
			} else {
				starlist(context, op, listener, response);
			}
		}
	}
	
	/**
	 * A bean whose status equals RESPONSE_SUCCESS goes to onNewStarSelectBean. Any other status, a
	 * null parse (Gson returns null for an empty string), or malformed JSON gives null. The
	 * listener is always called exactly once.
	 */
	private static void starlist(final Context context,final String op,final DataSourceListener listener,String response){
		NewStarSelectBean newstarbean;
		try {
			newstarbean = gson.fromJson(response, NewStarSelectBean.class);
			if (newstarbean != null && newstarbean.getStatus() == Constans.RESPONSE_SUCCESS) {
				listener.onNewStarSelectBean(newstarbean);
				// The cache is written only after a successful parse, so a failed or error reply
				// never replaces a good stored copy; a replayed cache entry is simply written back
				// unchanged.
				if (context != null && op.equals("")) {
					DataSourceCacheDao.addCache(DBHelper.getInstance(context),
							DBHelper.CACHE_TYPE_STARSELECT, response);
				}
			} else {
				listener.onNewStarSelectBean(null);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			listener.onNewStarSelectBean(null);
		}

	}

	public static void getRanklist(final Context context,
			final DataSourceListener listener) {
		// Rankings take no op, so every online call hits the network and every successful reply
		// may be cached.
		if (context == null || AndroidUtils.isNetworkConnected(context)) {
			RequestParams params = new RequestParams();
			params.put("author_nj", Constans.author_nj_name);
			AsyncHttpRunner.doGet("http://api.sj.2144.cn/app/Rank", params,
					new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							ranklist(context, listener, response);
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							// With a context the single CACHE_TYPE_RANK slot is tried before
							// reporting the error.
							if (context != null) {
								String response = DataSourceCacheDao
										.getCache(DBHelper.getInstance(context),
												DBHelper.CACHE_TYPE_RANK);
								if (response == null) {
									listener.onException(e);
								} else {
									ranklist(context, listener, response);
								}
							} else {
								listener.onException(e);
							}
							LogUtil.e("-------e is:" + e);
						}
					});
		} else {
			String response = DataSourceCacheDao.getCache(
					DBHelper.getInstance(context),
					DBHelper.CACHE_TYPE_RANK);
			// Rankings are delivered through onComplete as a List rather than a typed bean; null
			// means nothing is available offline.
			if (response == null) {
				listener.onComplete(null);
			} else {
				ranklist(context, listener, response);
			}
		}
	}

	/**
	 * The status is read from the raw JSON, and the "list" field is then re-parsed by Gson into a
	 * List of RankBean. The TypeToken subclass carries the generic element type that erasure would
	 * otherwise lose. A missing status or list field raises JSONException, and the listener gets
	 * null.
	 */
	private static void ranklist(final Context context,
			final DataSourceListener listener, String response) {
		JSONObject json;
		try {
			json = new JSONObject(response);
			// Only a status of 0 is treated as success; anything else gives the listener null and
			// leaves the cache untouched.
			if (json.getInt("status") == 0) {
				List<RankBean> list = gson.fromJson(json.getString("list"),
						new TypeToken<List<RankBean>>() {
						}.getType());
				LogUtil.e("------json is:" + list.size());
				// The listener is called before the cache write, so a slow database write does not
				// delay delivery.
				listener.onComplete(list);
				if (context != null) {
					DataSourceCacheDao.addCache(DBHelper.getInstance(context),
							DBHelper.CACHE_TYPE_RANK, response);
				}
			} else {
				listener.onComplete(null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onComplete(null);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			listener.onComplete(null);
		}
	}

	public static void getMustPlayList(final Context context, final String op,
			long create_time, final DataSourceListener listener) {
		// Same routing rule as getstarlist: no context, online, or a non-empty op all go to the
		// network.
		if (context == null || AndroidUtils.isNetworkConnected(context)
				|| !op.equals("")) {
			RequestParams params = new RequestParams();
			params.put("author_nj", Constans.author_nj_name);
			// create_time is sent only with op, as its decimal text, e.g. 12345 becomes "12345".
			if (op != null && !op.equals("")) {
				params.put("op", op);
				params.put("create_time", create_time + "");
			}
			AsyncHttpRunner.doPost("http://api.sj.2144.cn/app/Play", params,
					new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							LogUtil.e("--------response data is:" + response);
							mustplaylist(context, op, listener, response);
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							// Cache fallback only for the empty-op request, the only one
							// mustplaylist stores.
							if (context != null && op.equals("")) {
								String response = DataSourceCacheDao
										.getCache(DBHelper.getInstance(context),
												DBHelper.CACHE_TYPE_MUSTPLAYLIST);
								if (response == null) {
									listener.onException(e);
								} else {
									mustplaylist(context, op, listener,
											response);
								}
							} else {
								listener.onException(e);
							}
							e.printStackTrace();
						}
					});
		} else {
			String response = DataSourceCacheDao.getCache(
					DBHelper.getInstance(context),
					DBHelper.CACHE_TYPE_MUSTPLAYLIST);
			if (response == null) {
				listener.onComplete(null);
			} else {
				mustplaylist(context, op, listener, response);
			}
		}
	}

	/**
	 * Parses like ranklist, with 0 meaning success and "list" re-parsed into MustPlayBean items,
	 * but it stores the reply only when op is empty.
	 */
	private static void mustplaylist(Context context, String op,
			final DataSourceListener listener, String response) {
		JSONObject json;
		try {
			json = new JSONObject(response);
			if (json.getInt("status") == 0) {
				List<MustPlayBean> list = gson.fromJson(
						json.getString("list"),
						new TypeToken<List<MustPlayBean>>() {
						}.getType());
				listener.onComplete(list);
				if (context != null && op.equals("")) {
					DataSourceCacheDao.addCache(DBHelper.getInstance(context),
							DBHelper.CACHE_TYPE_MUSTPLAYLIST, response);
				}
			} else {
				listener.onComplete(null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onComplete(null);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			listener.onComplete(null);
		}
	}

	/**
	 * Game details are cached per game, keyed by CACHE_TYPE_GAMEDETAIL together with id, so each
	 * game keeps its own stored reply.
	 */
	public static void getGameDetail(final Context context, final int id,
			final DataSourceListener listener) {
		if (context == null || AndroidUtils.isNetworkConnected(context)) {
			RequestParams params = new RequestParams();
			params.put("id", id + "");
			params.put("author_nj", Constans.author_nj_name);
			AsyncHttpRunner.doGet("http://api.sj.2144.cn/app/GameDetail", params,
					new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							GameDetailBean detailbean;
							try {
								detailbean = gson.fromJson(response,
										GameDetailBean.class);
								// There is no status check here: any reply that Gson parses is
								// delivered and stored; a JSON syntax error gives the listener
								// null.
								listener.onGameDetail(detailbean);
								if (context != null) {
									// addCache takes the type before the id, while the getCache
									// calls in this method take the id before the type.
									DataSourceCacheDao.addCache(
											DBHelper.getInstance(context),
											DBHelper.CACHE_TYPE_GAMEDETAIL, id,
											response);
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								listener.onGameDetail(null);
							}
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							if (context != null) {
								String response = DataSourceCacheDao.getCache(
										DBHelper.getInstance(context),
										id, DBHelper.CACHE_TYPE_GAMEDETAIL);
								if (response == null) {
									listener.onException(e);
								} else {
									// Only replies that already parsed once are ever stored, so
									// the cached string is parsed the same way here.
									GameDetailBean detailbean = gson.fromJson(
											response, GameDetailBean.class);
									listener.onGameDetail(detailbean);
								}
							}
						}
					});
		} else {
			String response = DataSourceCacheDao
					.getCache(DBHelper.getInstance(context),
							id, DBHelper.CACHE_TYPE_GAMEDETAIL);
			if (response == null) {
				listener.onGameDetail(null);
			} else {
				// Offline path: the per-id stored reply, or a null bean when this game was never
				// loaded.
				GameDetailBean detailbean = gson.fromJson(response,
						GameDetailBean.class);
				listener.onGameDetail(detailbean);
			}
		}
	}

	/**
	 * Loads one must-play entry's list, cached per id. page is sent only when it is positive, so 0
	 * or a negative value asks for the server's default page.
	 */
	public static void getMustPlayInfoList(final Context context,
			final int id, final int page, final DataSourceListener listener) {
		if (context == null || AndroidUtils.isNetworkConnected(context)) {
			RequestParams params = new RequestParams();
			params.put("author_nj", Constans.author_nj_name);
			params.put("id", "" + id);

			if (page > 0) {
				params.put("page", page + "");
			}
			AsyncHttpRunner.doPost("http://api.sj.2144.cn/app/PlayList", params,
					new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							// Every successful page is stored under the same id key by
							// mustplaydetail, whichever page it was.
							mustplaydetail(context, id, listener, response);

						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							e.printStackTrace();
							if (context != null) {
								String response = DataSourceCacheDao.getCache(
										DBHelper.getInstance(context),
										id,
										DBHelper.CACHE_TYPE_MUSTPLAYDETAIL);
								if (response == null) {
									listener.onException(e);
								}else{
                                	// The fallback reply is delivered through
                                	// onMustPlayInfoBeanResult like a fresh one, but without being
                                	// stored again.
                                	MustPlayInfoBean mustPlayInfoBean = gson
    										.fromJson(response,
    												MustPlayInfoBean.class);
                                    listener.onMustPlayInfoBeanResult(mustPlayInfoBean);
								}
							} else {
								listener.onException(e);
							}
						}
					});
		} else {
			String response = DataSourceCacheDao
					.getCache(DBHelper.getInstance(context),
							id, DBHelper.CACHE_TYPE_MUSTPLAYDETAIL);
			if (response == null) {
				// Offline with nothing stored for this id gives the listener null.
				listener.onMustPlayInfoBeanResult(null);
			} else {
				MustPlayInfoBean mustPlayInfoBean = gson.fromJson(response,
						MustPlayInfoBean.class);
				listener.onMustPlayInfoBeanResult(mustPlayInfoBean);
			}
		}
	}

	/**
	 * A null or empty reply gives null without parsing. Otherwise there is no status check: any
	 * reply that parses is delivered and then stored under this id. A JSON syntax error gives null
	 * and stores nothing.
	 */
	private static void mustplaydetail(final Context context, final int id,
			final DataSourceListener listener, String response) {
		if (response == null || response.equals("")) {
			listener.onMustPlayInfoBeanResult(null);
		} else {
			MustPlayInfoBean mustPlayInfoBean = null;
			try {
				mustPlayInfoBean = gson.fromJson(response,
						MustPlayInfoBean.class);
				listener.onMustPlayInfoBeanResult(mustPlayInfoBean);
				if (context != null) {
					DataSourceCacheDao.addCache(
							DBHelper.getInstance(context),
							DBHelper.CACHE_TYPE_MUSTPLAYDETAIL, id,
							response);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				listener.onMustPlayInfoBeanResult(null);
			}
		}
	}

	/**
	 * Blocking call that returns the body text, and must not run on Android's main thread. Offline
	 * it returns the CACHE_TYPE_MYGAME copy, or "" when none is stored; this method never writes
	 * that slot. The context must be an Activity, since it is cast for getParams before the try
	 * block.
	 */
	public static String httpOperation(Context context, String theUrl_request) {
		String httpBackString = "";
		String result = "";
		if (!AndroidUtils.isNetworkConnected(context)) {// 无联网操作
			String response = DataSourceCacheDao.getCache(
					DBHelper.getInstance(context),
					DBHelper.CACHE_TYPE_MYGAME);
			if (response == null) {
				response = "";
			}
			result = response;
		} else {// 联网操作
				java.io.PrintWriter out = null;
				InputStream inStream = null;
				HttpURLConnection conn = null;
				ByteArrayOutputStream outputStream = null;
				String mParam = null;
				// getParams builds the form body from the application's installed-app map; it
				// returns either "" or the encoded parameters.
				mParam = getParams((Activity) context);
				LogUtil.e("-------httpOperation params is:" + mParam);
				try {
					URL url = new URL(theUrl_request);
					LogUtil.i(theUrl_request);
					conn = (HttpURLConnection) url.openConnection();
					// A null body means a plain GET; any non-null body, even "", makes a POST with
					// output enabled.
					if (mParam == null) {
						conn.setRequestMethod("GET");
						// Only the connect timeout is set, at 10000 ms, so a server that accepts
						// the connection but stalls can block reads with no limit set here.
						conn.setConnectTimeout(10000);
						conn.setRequestProperty("Accept", "*/*");
					} else {
						conn.setRequestMethod("POST");
						conn.setConnectTimeout(10000);
						conn.setDoOutput(true);
						conn.setDoInput(true);
						conn.setRequestProperty("Accept", "*/*");
					}
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					conn.setRequestProperty("Connection", "Keep-Alive");
					if (mParam != null) {
						// The body is written and flushed before getResponseCode, which sends the
						// request and blocks until the status line arrives.
						out = new java.io.PrintWriter(conn.getOutputStream());
						out.print(mParam);
						out.flush();
					}

					int code = conn.getResponseCode();
					LogUtil.e("------httpOperation responsecode is:" + code);
					// Only HTTP 200 reads a body. Any other status, or any exception caught below,
					// leaves the result as "", so callers cannot tell an error from an empty
					// reply.
					if (code == HttpURLConnection.HTTP_OK) {
						outputStream = new ByteArrayOutputStream();
						inStream = conn.getInputStream();
						// Reads in 8 KB chunks until read returns -1. new String then decodes with
						// the platform default charset, which is UTF-8 on Android.
						byte[] buffer = new byte[8192];
						int len = 0;
						while ((len = inStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, len);
						}
						byte[] data = outputStream.toByteArray();
						httpBackString = new String(data);
					}

				} catch (Exception e) {
					LogUtil.e(theUrl_request + ":" + e.toString());
				} finally {
					// The writer, buffer and stream are closed and the connection dropped on every
					// path; close failures are only printed.
					if (out != null) {
						out.close();
					}
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (inStream != null) {
						try {
							inStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
			}
			result = httpBackString;
		}
		return result;
	}

	/**
	 * Builds one UpdateInfo per key of the application's getAppInstall map, pairing the key with
	 * that entry's getVersion. The list is serialised to JSON under "array", e.g. a map with two
	 * keys gives a two-element array, and RequestParams.toString is returned as the form body.
	 * Returns "" when the map is null. It casts getApplication to LOLApplication, so the app must
	 * use that class.
	 */
	private static String getParams(final Activity activity) {
		RequestParams requestparams = new RequestParams();
		if (((LOLApplication) activity.getApplication()) != null
				&& ((LOLApplication) activity.getApplication())
						.getAppInstall() != null) {
			Set<String> keys = ((LOLApplication) activity.getApplication())
					.getAppInstall().keySet();
			List<UpdateInfo> ls = new ArrayList<UpdateInfo>();
			for (String key : keys) {
				ls.add(new UpdateInfo(key, ((LOLApplication) activity
						.getApplication()).getAppInstall().get(key)
						.getVersion()));
			}
			requestparams.put("array", new Gson().toJson(ls));
		} else {
			return "";
		}
		return requestparams.toString();
	}

	/**
	 * Same blocking request as httpOperation, but the body is the caller's mData instead of the
	 * installed-app list. Offline it returns the CACHE_TYPE_GAMEUPDATE copy or "".
	 */
	public static String updateOperation(Context context, String theUrl_request, String mData) {
		String httpBackString = "";
		String result = "";
		if (!AndroidUtils.isNetworkConnected(context)) {// 无联网操作
			String response = DataSourceCacheDao.getCache(
					DBHelper.getInstance(context),
					DBHelper.CACHE_TYPE_GAMEUPDATE);
			if (response == null) {
				response = "";
			}
			result = response;
		} else {// 联网操作
				java.io.PrintWriter out = null;
				InputStream inStream = null;
				HttpURLConnection conn = null;
				ByteArrayOutputStream outputStream = null;
				String mParam = mData;
				LogUtil.e("-------updateOperation params is:" + mParam);
				try {
					URL url = new URL(theUrl_request);
					LogUtil.i(theUrl_request);
					conn = (HttpURLConnection) url.openConnection();
					// A null mData makes a GET with no body; any non-null string, including "", is
					// sent as a POST.
					if (mParam == null) {
						conn.setRequestMethod("GET");
						conn.setConnectTimeout(10000);
						conn.setRequestProperty("Accept", "*/*");
					} else {
						conn.setRequestMethod("POST");
						conn.setConnectTimeout(10000);
						conn.setDoOutput(true);
						conn.setDoInput(true);
						conn.setRequestProperty("Accept", "*/*");
					}
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					conn.setRequestProperty("Connection", "Keep-Alive");
					if (mParam != null) {
						out = new java.io.PrintWriter(conn.getOutputStream());
						out.print(mParam);
						out.flush();
					}

					int code = conn.getResponseCode();
					LogUtil.e("------httpOperation responsecode is:" + code);
					// As above, only a 200 reply yields a body, and every failure returns "".
					if (code == HttpURLConnection.HTTP_OK) {
						outputStream = new ByteArrayOutputStream();
						inStream = conn.getInputStream();
						byte[] buffer = new byte[8192];
						int len = 0;
						while ((len = inStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, len);
						}
						byte[] data = outputStream.toByteArray();
						httpBackString = new String(data);
					}

				} catch (Exception e) {
					LogUtil.e(theUrl_request + ":" + e.toString());
				} finally {
					// Same cleanup order as httpOperation, run whether or not the request
					// succeeded.
					if (out != null) {
						out.close();
					}
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (inStream != null) {
						try {
							inStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
			}
			result = httpBackString;
		}
		return result;
	}
	
	
	/*关注页面数据接口*/
	public static void getCaredList(final Context context,String url,final String op,final String id,
			final DataSourceListener listener) {
		// Only the home feed, which names the home anchor and then the followed ones, is kept
		// for offline use; one anchor's own list is not stored under its key.
		final boolean feed = url.contains(",");
		// The URL comes from the caller. With a non-empty op, "&op=" and "&id=" are appended to
		// it, so they join whatever query string url already holds; the empty params object adds
		// nothing.
		if (context == null
				|| AndroidUtils.isNetworkConnected(context) || !op.equals("")) {
			RequestParams params = new RequestParams();
			if (!op.equals("")) {
				url = url + "&op=" + op +"&id="+id;
			}
			LogUtil.e("bai", "url:"+url);
			AsyncHttpRunner.doGet(url, params,
					new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							LogUtil.e("--------response data is:" + response);
							// feed is computed from the URL before op and id are appended, so
							// appended text cannot change it.
							caredList(context, feed, op, listener, response);
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							// The fallback reads the single CARED_TYPE slot, which only feed
							// replies with an empty op ever fill.
							if (context != null && op.equals("")) {
								String response = DataSourceCacheDao.getCache(
										DBHelper.getInstance(context),
										DBHelper.CARED_TYPE);
								if (response == null) {
									listener.onException(e);
								} else {
									caredList(context, feed, op, listener, response);
								}
							} else {
								listener.onException(e);
							}
							LogUtil.e("---------response exception is:"
									+ e);
						}

					});
		} else {
			String response = DataSourceCacheDao.getCache(
					DBHelper.getInstance(context),
					DBHelper.CARED_TYPE);
			if (response == null) {
				// Offline with nothing stored gives the listener a null CaredBean.
				listener.onCaredBean(null);
			} else {
				caredList(context, feed, op, listener, response);
			}
		}
	}
	
	/**
	 * Delivers the bean when its status equals RESPONSE_SUCCESS and null otherwise. It stores the
	 * reply only when there is a context, the request was the feed, and op is empty.
	 */
	private static void caredList(final Context context,final boolean feed,final String op,final DataSourceListener listener,String response){
		CaredBean mCaredBean;
		try {
			 mCaredBean = gson.fromJson(response, CaredBean.class);
			 Log.e("bai", "success");
			if (mCaredBean != null && mCaredBean.getStatus() == Constans.RESPONSE_SUCCESS) {
				listener.onCaredBean(mCaredBean);
				if (context != null && feed && op.equals("")) {
					DataSourceCacheDao.addCache(DBHelper.getInstance(context),
							DBHelper.CARED_TYPE, response);
				}
			} else {
				listener.onCaredBean(null);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			listener.onCaredBean(null);
		}

	}

	/*推荐页面数据接口*/
	public static void getSpecialList(final Context context,final String op,final String id,
			final DataSourceListener listener) {
		// op is not sent to the server; it only decides whether this call may read and refresh the
		// HOME_CARED cache.
		if (context == null
				|| AndroidUtils.isNetworkConnected(context) || !op.equals("")) {
			RequestParams params = new RequestParams();
			AsyncHttpRunner.doPost("http://api.sj.2144.cn//mobile/lol/indexrecommand", params,
					new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							LogUtil.e("--------response data is:" + response);
							SpecialList(context, op, listener, response);
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							// As elsewhere, only the empty-op request may fall back to the stored
							// reply.
							if (context != null && op.equals("")) {
								String response = DataSourceCacheDao.getCache(
										DBHelper.getInstance(context),
										DBHelper.HOME_CARED);
								if (response == null) {
									listener.onException(e);
								} else {
									SpecialList(context, op, listener, response);
								}
							} else {
								listener.onException(e);
							}
							LogUtil.e("---------response exception is:"
									+ e);
						}

					});
		} else {
			String response = DataSourceCacheDao.getCache(
					DBHelper.getInstance(context),
					DBHelper.HOME_CARED);
			if (response == null) {
				listener.onSpeicalBean(null);
			} else {
				SpecialList(context, op, listener, response);
			}
		}
	}
	
	/**
	 * Same rule as the other bean parsers: success status delivers and, with an empty op, stores
	 * the reply under HOME_CARED; everything else delivers null.
	 */
	private static void SpecialList(final Context context,final String op,final DataSourceListener listener,String response){
		SpeicalBean speicalBean;
		try {
			speicalBean = gson.fromJson(response, SpeicalBean.class);
			if (speicalBean != null && speicalBean.getStatus() == Constans.RESPONSE_SUCCESS) {
				listener.onSpeicalBean(speicalBean);
				if (context != null && op.equals("")) {
					DataSourceCacheDao.addCache(DBHelper.getInstance(context),
							DBHelper.HOME_CARED, response);
				}
			} else {
				listener.onSpeicalBean(null);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			listener.onSpeicalBean(null);
		}

	}
	
	/*自动升级接口数据*/
	public static void checkUpdate(final DataSourceListener listener){
		// No context and no cache: the version check always goes to the network. On status 0 it
		// builds a SelfUpdataInfo from versioncode and down; a missing field throws JSONException
		// and gives onSelfCheck(null).
		RequestParams params = new RequestParams();
		params.put("author_nj", Constans.author_nj_name);
		AsyncHttpRunner.doGet("http://api.sj.2144.cn/app/GetVersion", params, new RequestListener(){
			@Override
			public void onComplete(String response) {
				super.onComplete(response);
				try {
					JSONObject json = new JSONObject(response);
					if(json.getInt("status") == 0){
						SelfUpdataInfo update = new SelfUpdataInfo();
						update.setVersioncode(json.getInt("versioncode"));
						update.setDown(json.getString("down"));
						listener.onSelfCheck(update);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onSelfCheck(null);
				}
			}
			
			@Override
			public void onException(Exception e) {
				super.onException(e);
				// Network errors go straight to the listener with no fallback.
				listener.onException(e);
			}
		});
	}
	
	/*新闻数据接口*/
	public static void getInformationList(final Context context,String url,final int cache,final String op,final String id,
			final DataSourceListener listener) {
		// The caller picks the cache slot through cache, so each distinct value keeps its own
		// stored reply and several feeds can share this method.
		if (context == null
				|| AndroidUtils.isNetworkConnected(context) || !op.equals("")) {
			RequestParams params = new RequestParams();
			if (!op.equals("")) {
				url = url + "&op=" + op +"&id="+id;
			}
			AsyncHttpRunner.doGet(url, params,
					new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							LogUtil.e("--------response data is:" + response);
							informationList(context, cache, op, listener, response);
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							// The fallback reads the same caller-chosen slot that informationList
							// writes.
							if (context != null && op.equals("")) {
								String response = DataSourceCacheDao.getCache(
										DBHelper.getInstance(context),
										cache);
								if (response == null) {
									listener.onException(e);
								} else {
									informationList(context, cache, op, listener, response);
								}
							} else {
								listener.onException(e);
							}
							LogUtil.e("---------response exception is:"
									+ e);
						}

					});
		} else {
			String response = DataSourceCacheDao.getCache(
					DBHelper.getInstance(context),
					cache);
			if (response == null) {
				listener.onInformationBean(null);
			} else {
				informationList(context, cache, op, listener, response);
			}
		}
	}
	
	/**
	 * Reads status as a public field of the bean; on success with an empty op the reply is stored
	 * in the caller's slot.
	 */
	private static void informationList(final Context context,final int cache,final String op,final DataSourceListener listener,String response){
		InformationBean mInformationBean;
		try {
			mInformationBean = gson.fromJson(response, InformationBean.class);
			 Log.e("bai", "success");
			if (mInformationBean != null && mInformationBean.status == Constans.RESPONSE_SUCCESS) {
				listener.onInformationBean(mInformationBean);
				if (context != null && op.equals("")) {
					DataSourceCacheDao.addCache(DBHelper.getInstance(context),
							cache, response);
				}
			} else {
				listener.onInformationBean(null);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			listener.onInformationBean(null);
		}

	}
	
	/*关注数据接口*/
	public static void getAddCaredList(final Context context,String url,final String op,final String id,
			final DataSourceListener listener) {
		// Same pattern as getCaredList, but every empty-op reply is stored in the single ADD_CARED
		// slot with no feed test.
		if (context == null
				|| AndroidUtils.isNetworkConnected(context) || !op.equals("")) {
			RequestParams params = new RequestParams();
			if (!op.equals("")) {
				url = url + "&op=" + op +"&id="+id;
			}
			AsyncHttpRunner.doGet(url, params,
					new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							LogUtil.e("--------response data is:" + response);
							addCaredList(context, op, listener, response);
							
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							if (context != null && op.equals("")) {
								String response = DataSourceCacheDao.getCache(
										DBHelper.getInstance(context),
										DBHelper.ADD_CARED);
								if (response == null) {
									listener.onException(e);
								} else {
									addCaredList(context, op, listener, response);
								}
							} else {
								listener.onException(e);
							}
							LogUtil.e("---------response exception is:"
									+ e);
						}

					});
		} else {
			String response = DataSourceCacheDao.getCache(
					DBHelper.getInstance(context),
					DBHelper.ADD_CARED);
			if (response == null) {
				listener.onAddCaredBean(null);
			} else {
				addCaredList(context, op, listener, response);
			}
		}
	}
	
	/**
	 * Success status delivers the bean and, with an empty op, stores it under ADD_CARED; any other
	 * outcome gives null.
	 */
	private static void addCaredList(final Context context,final String op,final DataSourceListener listener,String response){
		AddCaredBean mAddCaredBean;
		try {
			mAddCaredBean = gson.fromJson(response, AddCaredBean.class);
			 Log.e("bai", "success");
			if (mAddCaredBean != null && mAddCaredBean.status == Constans.RESPONSE_SUCCESS) {
				listener.onAddCaredBean(mAddCaredBean);
				if (context != null && op.equals("")) {
					DataSourceCacheDao.addCache(DBHelper.getInstance(context),
							DBHelper.ADD_CARED, response);
				}
			} else {
				listener.onAddCaredBean(null);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			listener.onAddCaredBean(null);
		}

	}
	
	/*发现接口*/
	public static void getFindGameList(final Context context,final String op,final String id,
			final DataSourceListener listener) {
		// Fixed endpoint with empty parameters; op is not sent and only controls use of the
		// RECOMMEND_GAME cache.
		if (context == null
				|| AndroidUtils.isNetworkConnected(context) || !op.equals("")) {
			RequestParams params = new RequestParams();
			AsyncHttpRunner.doPost("http://api.sj.2144.cn//mobile/lol/find", params,
					new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							LogUtil.e("--------response data is:" + response);
							findGameList(context, op, listener, response);
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							if (context != null && op.equals("")) {
								String response = DataSourceCacheDao.getCache(
										DBHelper.getInstance(context),
										DBHelper.RECOMMEND_GAME);
								if (response == null) {
									listener.onException(e);
								} else {
									findGameList(context, op, listener, response);
								}
							} else {
								listener.onException(e);
							}
							LogUtil.e("---------response exception is:"
									+ e);
						}

					});
		} else {
			String response = DataSourceCacheDao.getCache(
					DBHelper.getInstance(context),
					DBHelper.RECOMMEND_GAME);
			if (response == null) {
				listener.onFindGameBean(null);
			} else {
				findGameList(context, op, listener, response);
			}
		}
	}
	
	/**
	 * Success status delivers the FindGameBean and, with an empty op, stores the reply; anything
	 * else gives null.
	 */
	private static void findGameList(final Context context,final String op,final DataSourceListener listener,String response){
		FindGameBean mFindGameBean;
		try {
			mFindGameBean = gson.fromJson(response, FindGameBean.class);
			if (mFindGameBean != null && mFindGameBean.status == Constans.RESPONSE_SUCCESS) {
				listener.onFindGameBean(mFindGameBean);
				if (context != null && op.equals("")) {
					DataSourceCacheDao.addCache(DBHelper.getInstance(context),
							DBHelper.RECOMMEND_GAME, response);
				}
			} else {
				listener.onFindGameBean(null);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			listener.onFindGameBean(null);
		}

	}
	
	/*主播数据接口*/
	public static void getAnchorList(final Context context,String url,
			final DataSourceListener listener) {
			// No connectivity check and no cache: anchor data always comes from the network, and
			// failures go straight to onException.
			RequestParams params = new RequestParams();
			AsyncHttpRunner.doGet(url, params,
					new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							LogUtil.e("--------response data is:" + response);
							anchorList(context,  listener, response);
							
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
						 
							listener.onException(e);
							 
							LogUtil.e("---------response exception is:"
									+ e);
						}

					});
	}
	
	/**
	 * Parses without storing anything: a success status delivers the AnchorBean, and a null parse,
	 * another status or bad JSON gives null.
	 */
	private static void anchorList(final Context context,final DataSourceListener listener,String response){
		AnchorBean mAnchorBean;
		try {
			mAnchorBean = gson.fromJson(response, AnchorBean.class);
			if (mAnchorBean != null && mAnchorBean.status == Constans.RESPONSE_SUCCESS) {
				listener.onAnchorBean(mAnchorBean);
			} else {
				listener.onAnchorBean(null);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			listener.onAnchorBean(null);
		}

	}
}
