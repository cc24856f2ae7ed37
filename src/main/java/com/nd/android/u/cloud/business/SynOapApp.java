/*
 * Connects the server's per-user app catalog with the device. It refreshes apps and app categories
 * from the remote component into the local database and publishes the app list into the
 * GlobalVariable singleton. Lookups read that in-memory list, and the database stands in until
 * getAppInfoByDB or initAppInfo has published one. It also builds icon URLs, checks whether an
 * entry can be opened, and launches entries either in WebViewActivity from a URL template or as an
 * installed package through an Intent carrying session data as JSON. When a package is missing, a
 * dialog offers a download through DownloadModule.
 */
package com.nd.android.u.cloud.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.bean.OapAppType;
import com.nd.android.u.cloud.com.base.OapConfiguration;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.DownloadModule;
import com.nd.android.u.cloud.helper.utils.PackUtils;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class SynOapApp {
	private static final String TAG = "SynOapApp";

	/**
	 * 初始化手机端应用信息
	 */
	public static void getAppInfoByDB() {
		// Reads only the stored rows for the current uid, with no network call.
		Vector<OapApp> unitAppList = DaoFactory.getInstance().getOapAppDao().searchOapApps(GlobalVariable.getInstance().getUid());
		// A null result becomes an empty vector, so this method never sets the globals to null.
		if (unitAppList == null) {
			unitAppList = new Vector<OapApp>();
		}
		GlobalVariable.getInstance().setAppList(unitAppList);
		GlobalVariable.getInstance().setAppAndTypeList(unitAppList);
	}

	/**
	 * Fetches the list for uid from the remote component, which may throw HttpException. Only a
	 * non-null result replaces that uid's stored rows: they are all deleted, then each fetched app
	 * is inserted in order. Returns true as soon as the background thread starts, before version
	 * info is loaded or the globals are updated.
	 */
	public static boolean initAppInfo(long uid) throws HttpException {
		Vector<OapApp> unitAppList = OapComFactory.getInstance().getOapAppCom().getApplist(uid);
		if (unitAppList != null) {
			DaoFactory.getInstance().getOapAppDao().deleteOapApp(uid);
			for (OapApp app : unitAppList) {
				DaoFactory.getInstance().getOapAppDao().insertOapApp(app);
			}
		}
		// Version info is fetched off the calling thread, and both global lists are set only after
		// that call returns, so readers see the previous list until then.
		new Thread(){
			@Override
			public void run() {
				OapComFactory.getInstance().getOapAppCom().getAppVerInfo(unitAppList);
				GlobalVariable.getInstance().setAppList(unitAppList);
				GlobalVariable.getInstance().setAppAndTypeList(unitAppList);
			}
		}.start();		
		return true;
	}

	
	// 获取应用分类信息并保存到数据库
	public static boolean initAppType() {
		// A null fetch leaves the stored categories untouched; otherwise all of them are deleted
		// and each fetched one is inserted. The method returns false in both cases.
		List<OapAppType> list = OapComFactory.getInstance().getOapAppCom().getMenuTypeList();
		if (list != null) {
			DaoFactory.getInstance().getOapAppTypeDao().deleteOapAppType();
			for (OapAppType o : list) {
				DaoFactory.getInstance().getOapAppTypeDao().insertOapAppType(o);
			}
		}
		return false;
	}

	/**
	 * Checks the in-memory list first for an entry matching both appid and code. When none
	 * matches, it returns whatever the database lookup for the current uid gives.
	 */
	public static OapApp getOapApp(int appid, String code) {
		Vector<OapApp> unitAppList = GlobalVariable.getInstance().getAppList();
		if (unitAppList == null) {
			unitAppList = new Vector<OapApp>();
		}
		OapApp a;
		for (Iterator<OapApp> iterator = unitAppList.iterator(); iterator.hasNext();) {
			a = iterator.next();
			if (appid == a.appid && (code.equals(a.code))) {
				return a;
			}
		}
		a = DaoFactory.getInstance().getOapAppDao().findOapApp(GlobalVariable.getInstance().getUid(), appid, code);
		return a;
	}

	// 构造应用icon地址
	public static String getMenuIconUrl(int appid, String code, String size) {
		// Example: appid 7, code "abc" and size "48" give <service
		// url>/app/menuicon?appid=7&code=abc&unit_id=<unit id>&size=48. unit_id is omitted when no
		// system configuration is set, and size is omitted when it is null or empty. Values are
		// appended without URL encoding.
		String url = OapConfiguration.getOAPServiceUrl() + "/app/menuicon?appid=" + appid + "&code=" + code;
		if (GlobalVariable.getInstance().getSysconfiguration() != null) {
			url += "&unit_id=" + GlobalVariable.getInstance().getSysconfiguration().getOapUnitId();
		}
		if (size != null && !"".equals(size))
			url += "&size=" + size;
		return url;
	}

	// 构造应用分类icon地址
	public static String getMenuTypeIconUrl(String code, String size) {
		// Same pattern as the app icon URL, except that no unit_id is added.
		String url = OapConfiguration.getOAPServiceUrl() + "app/typeicon?code=" + code;
		if (size != null && !"".equals(size))
			url += "&size=" + size;
		return url;

	}

	// 获得应用
	public static ArrayList<OapApp> getApplistById(int appid, Context context) {
		// Uses the in-memory list, or the stored rows for the current uid when that list is null.
		// It keeps only entries with this appid that have a package name or an open URL.
		Vector<OapApp> unitAppList = GlobalVariable.getInstance().getAppList();
		ArrayList<OapApp> mylist = new ArrayList<OapApp>();
		if (unitAppList == null) {
			unitAppList = DaoFactory.getInstance().getOapAppDao().searchOapApps(GlobalVariable.getInstance().getUid());
		}
		if (unitAppList != null) {
			for (OapApp a : unitAppList) {
				if (appid == a.appid && ((!TextHelper.isEmpty(a.packet_name)) || (!TextHelper.isEmpty(a.open_url)))) {
					mylist.add(a);
				}
			}
		}
		// A sentinel entry with appid -1 and the localized clear text is always appended, so the
		// result is never empty. jumpActivity returns at once for appid -1.
		OapApp delapp = new OapApp();
		delapp.setName(context.getResources().getString(com.nd.android.u.oap.sass.R.string.clears_message));
		delapp.setAppid(-1);
		mylist.add(delapp);
		return mylist;
	}

	// 判断是否存在
	public static boolean isExist(int appid, String code) {
		boolean flag = false;
		// 特殊处理我的应用
		if (appid == Configuration.MYAPPID || appid == Configuration.SECRETLOVEAPPID) {
			return true;
		}
		// Unlike getApplistById, an empty in-memory list also triggers the database read here; a
		// null database result means not found.
		Vector<OapApp> unitAppList = GlobalVariable.getInstance().getAppList();
		if (unitAppList == null || unitAppList.isEmpty()) {
			unitAppList = DaoFactory.getInstance().getOapAppDao().searchOapApps(GlobalVariable.getInstance().getUid());
			if (unitAppList == null) {
				return flag;
			}
		}
		OapApp a;
		for (Iterator<OapApp> iterator = unitAppList.iterator(); iterator.hasNext();) {
			a = iterator.next();
			if (appid == a.appid && (code.equals(a.code))) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Any entry with a non-empty open URL counts as available without checking the device.
	 * Otherwise it needs a pkg value in packet_name that PackUtils reports as installed. A null
	 * app, or a null or empty packet_name, gives false.
	 */
	public static boolean isInstallApp(OapApp app) {
		boolean flag = false;
		if (app != null) {
			if (!(app.getOpen_url() == null || "".equals(app.getOpen_url()))) {
				return true;
			}
			String packet_name = app.getPacket_name();
			if ("".equals(packet_name) || packet_name == null) {
				return flag;
			} else {
				String pkg = "";
				// packet_name is a query-like string, e.g. "pkg=a.b&view=a.b.Main". Parts without
				// '=' are skipped, and the -1 limit keeps an empty value, so "pkg=" yields "". If
				// pkg appears twice, the last one wins. With no pkg pair, pkg stays "" for the
				// install check.
				String[] params = packet_name.split("&");
				for (int i = 0; i < params.length; i++) {
					String a = params[i];
					if (a != null && a.contains("=")) {
						String[] b = a.split("=", -1);

						if (b[0].equals("pkg")) {
							pkg = b[1];
						}
					}
				}
				// 判断是否安装
				if (PackUtils.hasPackageName(pkg)) {
					flag = true;
				}
				return flag;
			}
		}
		return flag;
	}
	public static void jumpActivity(int appid, String permcode, int bussid, Context ctx, boolean returndesk) {
		// Delegates with bottomHide false; the appid/permcode rule in the full overload may still
		// force it to true.
		jumpActivity(appid, permcode, bussid, ctx, returndesk, false);
	}
	
	/**
	 * 跳转到应用
	 */
	public static void jumpActivity(int appid, String permcode, int bussid, Context ctx, boolean returndesk, boolean bottomHide) {
		// appid -1 is the sentinel from getApplistById. A null or empty permcode also stops here,
		// before any database work.
		if (appid == -1 || permcode == null || "".equals(permcode))
			return;
		// appid为15且权限码为2011时强制设置bottomHide
		if(appid == 15 && "2011".equals(permcode)){
			bottomHide = true;
		}

		// The entry comes from the database for the current uid, not from the in-memory list.
		OapApp app = DaoFactory.getInstance().getOapAppDao().findOapApp(GlobalVariable.getInstance().getUid(), appid, permcode);
		if (app == null)
			return;
		String buss_url = app.getBuss_url();
		// A business URL takes priority over every other route when bussid is not -1 and the URL
		// is non-empty and not the literal text "null". Example:
		// "...?sid={SID}&uid={UID}&id={BUSSID}" with bussid 42 gets the session id, the OAP uid
		// and 42 put in place; every occurrence is replaced.
		if (bussid != -1 && !(buss_url == null || "".equals(buss_url) || buss_url.equals("null"))) {
			buss_url = buss_url.replaceAll("\\{SID\\}", GlobalVariable.getInstance().getSysconfiguration().getSessionId());
			buss_url = buss_url.replaceAll("\\{UID\\}", GlobalVariable.getInstance().getSysconfiguration().getOapUid() + "");
			buss_url = buss_url.replaceAll("\\{BUSSID\\}", bussid + "");
			Intent intent = new Intent(ctx, WebViewActivity.class);
			intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_RETURN, returndesk);
			intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, buss_url);
			intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_BOTTOMHIDE, bottomHide);
			ctx.startActivity(intent);
		} else {
			// A non-empty open_url goes to WebViewActivity in the final branch. Only when it is
			// empty is packet_name used to launch a native app.
			String openurl = app.getOpen_url();
			if (openurl == null || "".equals(openurl)) {
				String packet_name = app.getPacket_name();
				if (packet_name == null || "".equals(packet_name)) {
					return;
				}
				JSONObject json = new JSONObject();
				String pkg = "";
				String view = "";
				String func = "";
				// Same key=value parsing as isInstallApp, here also collecting view and func;
				// absent keys stay empty.
				String[] params = packet_name.split("&");
				for (int i = 0; i < params.length; i++) {
					String a = params[i];
					if (a != null && a.contains("=")) {
						String[] b = a.split("=", -1);

						if (b[0].equals("pkg")) {
							pkg = b[1];
						}
						if (b[0].equals("view")) {
							view = b[1];
						}
						if (b[0].equals("func")) {
							func = b[1];
						}
					}
				}
				// 内部app不需要去启动功能模块
				if (pkg.equals("SELF")) {
					// For pkg SELF, view is a class name resolved against ctx's own package, with
					// no JSON and no install check. An empty view launches nothing.
					if (view == null || "".equals(view)) {
						return;
					}
					Intent intent = new Intent();
					intent.setClassName(ctx, view);
					ctx.startActivity(intent);
					return;
				}
				// 判断是否安装
				if (PackUtils.hasPackageName(pkg)) {
					// The JSON passed to the target app carries user name, session id, both uids
					// and func, plus bussid only when it is not -1. comm_src receives the string
					// resource id, an int. A JSONException is only printed, and the launch
					// continues with the fields already put.
					try {
						json.put("comm_src", com.nd.weibo.R.string.app_name);
						json.put("func", func);
						json.put("username", GlobalVariable.getInstance().getSysconfiguration().getUserName());
						json.put("sid", GlobalVariable.getInstance().getSysconfiguration().getSessionId());
						json.put("oap_uid", GlobalVariable.getInstance().getSysconfiguration().getOapUid());
						json.put("uap_uid", GlobalVariable.getInstance().getSysconfiguration().getUapUid());
						if (bussid != -1)
							json.put("bussid", bussid);
						if (pkg.equals("com.momo.market")) {
							// For this one package only: an is_phone of 1 sends the user name as
							// the mobile number, flagged "1". Any other value sends the current
							// user's stored mobile number, flagged "0".
							int is_phone = GlobalVariable.getInstance().getSysconfiguration().getIs_phone();
							if (is_phone == 1) {
								json.put("mobile", GlobalVariable.getInstance().getSysconfiguration().getUserName());
								json.put("mobile_is_valid", "1");
							} else {
								json.put("mobile", GlobalVariable.getInstance().getCurrentUser().getMobilephone());
								json.put("mobile_is_valid", "0");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent();
					// With a view, the explicit pkg/view component is used only if the package
					// manager finds it. Otherwise, and whenever no view is given, the first
					// launcher activity found in pkg is chosen. If that query finds nothing, the
					// intent is started without a chosen component.
					if (view != null && !"".equals(view)) {
						intent.setAction(Intent.ACTION_MAIN);
						PackageManager pm = OapApplication.getContext().getPackageManager();
						ComponentName cn = new ComponentName(pkg, view);
						try {
							// Called only for its NameNotFoundException; the returned info is
							// unused.
							pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
							intent.setClassName(pkg, view);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
							// 直接通过包名启动
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							intent.setPackage(pkg);
							List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
							if (apps != null && !apps.isEmpty()) {
								ResolveInfo ri = apps.iterator().next();
								if (ri != null) {
									String packageName = ri.activityInfo.packageName;
									String className = ri.activityInfo.name;
									ComponentName componentName = new ComponentName(packageName, className);
									intent.setComponent(componentName);
								}
							}
						}

					} else {
						// 直接通过包名启动
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.setPackage(pkg);
						// 获得PackageManager 的实例
						PackageManager pm = OapApplication.getContext().getPackageManager();
						// 查询该包中的启动Activity
						List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
						if (apps != null && !apps.isEmpty()) {
							ResolveInfo ri = apps.iterator().next();
							if (ri != null) {
								String packageName = ri.activityInfo.packageName;
								String className = ri.activityInfo.name;
								ComponentName cn = new ComponentName(packageName, className);
								intent.setComponent(cn);
							}
						}
					}
					// The JSON travels as a single string extra, which the receiving app must
					// parse.
					Bundle bundle = new Bundle();
					bundle.putString("callFrom91U", json.toString());
					intent.putExtras(bundle);
					ctx.startActivity(intent);
				} else {
					// Package not installed, so a download is offered instead of a launch.
					showLoadDialog(app, ctx);
				}
			} else {
				// Only {SID} and {UID} are substituted on this route, and the entry name is passed
				// as the page title.
				openurl = openurl.replaceAll("\\{SID\\}", GlobalVariable.getInstance().getSysconfiguration().getSessionId());
				openurl = openurl.replaceAll("\\{UID\\}", GlobalVariable.getInstance().getSysconfiguration().getOapUid() + "");
				Intent intent = new Intent(ctx, WebViewActivity.class);
				intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_RETURN, returndesk);
				intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, openurl);
				intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, app.name);
				intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_BOTTOMHIDE, bottomHide);
				ctx.startActivity(intent);
			}
		}
	}

	/**
	 * 跳转到应用
	 */
	public static void jumpActivity(OapApp app, Activity ctx) {
		// Unlike the id-based overload, this one uses only packet_name: open_url, buss_url and a
		// pkg of SELF get no special handling, and the JSON has no bussid or mobile fields. The
		// launch-intent choice and the download fallback are the same.
		if (app == null || ctx == null) {
			return;
		}
		String packet_name = app.getPacket_name();
		if ("".equals(packet_name) || packet_name == null) {
			return;
		}
		JSONObject json = new JSONObject();
		String pkg = "";
		String view = "";
		String func = "";
		String[] params = packet_name.split("&");
		for (int i = 0; i < params.length; i++) {
			String a = params[i];
			if (a != null && a.contains("=")) {
				String[] b = a.split("=", -1);
				if (b[0].equals("pkg")) {
					pkg = b[1];
				}
				if (b[0].equals("view")) {
					view = b[1];
				}
				if (b[0].equals("func")) {
					func = b[1];
				}
			}
		}
		// 判断是否安装
		if (PackUtils.hasPackageName(pkg)) {
			try {
				json.put("comm_src", com.nd.weibo.R.string.app_name);
				json.put("func", func);
				json.put("username", GlobalVariable.getInstance().getSysconfiguration().getUserName());
				json.put("sid", GlobalVariable.getInstance().getSysconfiguration().getSessionId());
				json.put("oap_uid", GlobalVariable.getInstance().getSysconfiguration().getOapUid());
				json.put("uap_uid", GlobalVariable.getInstance().getSysconfiguration().getUapUid());

			} catch (JSONException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent();
			if (view != null && !"".equals(view)) {
				intent.setAction(Intent.ACTION_MAIN);
				PackageManager pm = OapApplication.getContext().getPackageManager();
				ComponentName cn = new ComponentName(pkg, view);
				try {
					pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
					intent.setClassName(pkg, view);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					// 直接通过包名启动
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setPackage(pkg);
					List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
					if (apps != null && !apps.isEmpty()) {
						ResolveInfo ri = apps.iterator().next();
						if (ri != null) {
							String packageName = ri.activityInfo.packageName;
							String className = ri.activityInfo.name;
							ComponentName componentName = new ComponentName(packageName, className);
							intent.setComponent(componentName);
						}
					}
				}

			} else {
				// 直接通过包名启动
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setPackage(pkg);
				// 获得PackageManager 的实例
				PackageManager pm = OapApplication.getContext().getPackageManager();
				// 查询该包中的启动Activity
				List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
				if (apps != null && !apps.isEmpty()) {
					ResolveInfo ri = apps.iterator().next();
					if (ri != null) {
						String packageName = ri.activityInfo.packageName;
						String className = ri.activityInfo.name;
						ComponentName cn = new ComponentName(packageName, className);
						intent.setComponent(cn);
					}
				}
			}
			Bundle bundle = new Bundle();
			bundle.putString("callFrom91U", json.toString());
			intent.putExtras(bundle);
			ctx.startActivity(intent);
		} else {
			showLoadDialog(app, ctx);
		}
	}

	// 显示下载应用的对话框
	public static void showLoadDialog(final OapApp app, final Context ctx) {
		// Nothing is shown unless both an app and a context are given.
		if (app == null || ctx == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(app.getName());
		// The message is a format string filled with the app name.
		builder.setMessage(String.format(ctx.getResources().getString(R.string.uninstall_app_download_now), app.getName()));
		builder.setNeutralButton(ctx.getResources().getString(com.nd.teamfile.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				HashMap<Integer, DownloadModule> downTaskMap = DownloadModule.getDownTaskMap();
				// Downloads are keyed by appid in DownloadModule's shared task map, so tapping
				// again while one is running only shows a toast.
				if (downTaskMap.containsKey(app.appid)) {
					ToastUtils.display(ctx, app.name + ctx.getResources().getString(R.string.downloading));
				} else {
					// Saves under the configured download directory, with the app name as the file
					// name, from the entry's down_url.
					DownloadModule downloadMdl = new DownloadModule(ctx);
					downloadMdl.setSoftName(app.getName());
					downloadMdl.setAppId(app.appid);
					downloadMdl.setDownloadDirPath(Configuration.DOWNLOAD_PATH);
					downloadMdl.setDownloadFileName(app.getName());
					downloadMdl.setIntentClassName(null);
					downloadMdl.setSoftUrl(app.down_url);
					downloadMdl.setDownloadIco(R.drawable.icon_sys_bar_download);
					downloadMdl.setSoftUid(10001);
					downloadMdl.Start();
				}
			}
		});
		// Cancel only closes the dialog.
		builder.setNegativeButton(ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog myAlertDialog = builder.create();
		myAlertDialog.show();
	}
}
