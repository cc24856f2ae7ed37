/*
 * Unrelated static Android helpers: home-screen shortcut creation, soft-keyboard control, modal
 * dialogs that send the user back to LoginActivity, and starting the message service. It also
 * covers resource lookups, app version checks, SD-card folder and portrait paths, and small string
 * and file-name utilities. The methods keep no state of their own; state lives in
 * SharedPreferences, the IMSGlobalVariable flags and the file system. isNewVersion compares
 * against what saveNewVersion stored, and getTempPath fills a caller-supplied StringBuilder
 * instead of returning the path.
 */
package com.nd.android.u.cloud.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.utils.SdCardUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.activity.LoginActivity;
import com.nd.android.u.cloud.manager.OapLoginManager;
import com.nd.android.u.cloud.service.ReceiveMessageService;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.image.asyncImageView.DownUtils;
import com.nd.android.u.weibo.ui.TweetProfileActivity;
import com.nd.teamfile.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class PubFunction {

	private static final String TAG = "PubFunction";

	/**
	 * 创建快捷方式
	 * 
	 * @param act
	 * @param iconid
	 * @param appnameid
	 */
	public static void createShortCut(Activity act, int iconid, int appnameid) {
		// getPreferences is private to this activity class, so the hasCreateShortCut flag is
		// tracked per activity. It is written only after the broadcast, so later calls skip
		// sending it.
		SharedPreferences sp = act.getPreferences(Context.MODE_PRIVATE);
		boolean hasCreat = sp.getBoolean("hasCreateShortCut", false);
		if (!hasCreat){
			Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// 不允许重复创建
			shortcutintent.putExtra("duplicate", false);
			// 需要现实的名称
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, act.getString(appnameid));
			// 快捷图片
			Parcelable icon = Intent.ShortcutIconResource.fromContext(
					act.getApplicationContext(), iconid);
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			// 点击快捷图片，运行的程序主入口
			Intent main = new Intent(Intent.ACTION_MAIN);
			main.addCategory(Intent.CATEGORY_LAUNCHER);
			// The shortcut relaunches the calling activity's own class as the launcher entry.
			main.setClass(act, act.getClass());
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, main);
			// 发送广播出去
			act.sendBroadcast(shortcutintent);
			sp.edit().putBoolean("hasCreateShortCut",true).commit();
		}
	}
	
	/**
	 * 隐藏键盘
	 * @param v
	 */
	public static void hideKeyboard(final Context ctx,final View v) {
		// A null view makes this a no-op, since its window token is needed to close the keyboard.
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * 显示键盘
	 * @param context
	 * @param txt
	 */
	public static void showKeyboard(final Context context,final EditText txt) {
		// The request runs 100 ms later on the Timer's thread; cancelling inside run ends that
		// thread after its single use.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager m = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				m.showSoftInput(txt, 0);
				timer.cancel();
			}
		}, 100);
	}

	/**
	 * 强制下线，提示重新登录。
	 * @param context
	 */
	public static void dialogForceOffline(final Activity context) {
		// The dialog can't be cancelled and it swallows the search key, so OK is the only way out.
		// OK clears the force-offline flag, opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and
		// finishes this activity.
		new AlertDialog.Builder(context)
				.setTitle(
						com.nd.android.u.oap.sass.R.string.forced_offline_login_again)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								IMSGlobalVariable.getInstance().setForceOffline(
										false);
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(context, LoginActivity.class);
								context.startActivity(intent);
								context.finish();
							}
						}).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if(keyCode == KeyEvent.KEYCODE_SEARCH){
									return true;
								}
								return false;
							}
						})
				.show();
	}
	

	/**
	 * Same flow as dialogForceOffline, but OK clears the identity-expired flag and also the stored
	 * password through OapLoginManager before returning to login.
	 */
	public static void dialogIdentityExpired(final Activity context) {
		new AlertDialog.Builder(context)
				.setTitle(
						com.nd.android.u.oap.sass.R.string.identity_expired_login_again)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								IMSGlobalVariable.getInstance().setIdentityExpired(
										false);
								OapLoginManager.getInstance().clearUserPassWord();
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(context, LoginActivity.class);
								context.startActivity(intent);
								context.finish();
							}
						}).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if(keyCode == KeyEvent.KEYCODE_SEARCH){
									return true;
								}
								return false;
							}
						})
				.show();
	}

	/**
	 * 启动msgservice
	 * @param context
	 */
	public static void isStartService(Activity context) {
		// The stop flag is cleared before startService, so a second call does nothing until the
		// flag is set again.
		if(IMSGlobalVariable.getInstance().isStopService()){
			IMSGlobalVariable.getInstance().setStopService(false);
			Intent serviceIntent = new Intent(context,
					ReceiveMessageService.class);
			context.startService(serviceIntent);
		}
		
	}
	/**
	 * 获取资源字符串
	 * @param resid
	 * @return
	 */
	public static String getResourcesString(int resid){
		// Returns null when the lookup throws, for example for an unknown id.
		String sres = null;
		try {
			sres = OapApplication.getContext().getResources().getString(resid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sres;
	}
	
	/**
	 * 获取资源Drawable
	 * @param resid
	 * @return
	 */
	public static Drawable getResourcesDrawable(int resid){
		// Like getResourcesString, returns null on any failure.
		Drawable d = null;
		try {
			d = OapApplication.getContext().getResources().getDrawable(resid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return d;
	}
	
	
	public static void ShowSettingNetWork(final Context context){
		AlertDialog.Builder msgDlg = new AlertDialog.Builder(context);
		msgDlg.setTitle(com.nd.android.u.oap.sass.R.string.setting_network)
			  .setMessage(com.nd.android.u.oap.sass.R.string.please_enable_network);
		msgDlg.setPositiveButton(com.nd.android.u.oap.sass.R.string.setting_network,new DialogInterface.OnClickListener() 
        {
			@Override
            public void onClick(DialogInterface dialog, int whichButton) 
            {
				Intent mIntent;
				// API level 11 and above open the general Settings screen; older versions go
				// straight to the wireless settings activity by component name.
				if (Build.VERSION.SDK_INT > 10) {
					mIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
	            } else {
	                mIntent = new Intent();
	                ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
	                mIntent.setComponent(comp);
	                mIntent.setAction("android.intent.action.VIEW");
	            }
				context.startActivity(mIntent);
            }
		}).setNeutralButton(com.nd.android.u.oap.sass.R.string.cancel,new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) 
            {
                dialog.cancel();
            }
        }).create();
		msgDlg.show();
	}
	
	/**
	 * 判断是否是新的版本
	 * @param context
	 * @return false 是不一样。
	 *         true  版本是一样的。
	 */
	public static boolean isNewVersion(Context context) {
		// True only when a version was saved and its name equals the running version name, so an
		// unchanged version gives true, while a first run or an upgrade gives false.
		if (SharedPreferenceHelper.getInstance(context).loadBooleanKey(
				"version_code", false)) {
			String versionName = SharedPreferenceHelper.getInstance(context).loadKey("versionname");
			if (versionName.equals(getAppVersionName(context))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 保存版本号
	 * @param context
	 */
	public static void saveNewVersion(Context context) {
		// Stores the flag and the current version name that isNewVersion compares against.
		SharedPreferenceHelper.getInstance(context).saveBooleanKey(
				"version_code", true);
		SharedPreferenceHelper.getInstance(context).saveKey("versionname", getAppVersionName(context));
	}
	
	/**
	 * 获取GUID
	 * @return
	 */
	public static String GetGUID() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}
	
	/**
	 * 获取SD卡上的临时文件夹
	 * @param sbPath
	 * @return
	 */
	public static int getTempPath(StringBuilder sbPath) {
		// Returns 0 with sbPath holding <sdcard>/<PATH>/temp/ (trailing separator included), or
		// the sdcard_not_found string id when storage is not mounted or a step throws.
		return getNotePath("temp", sbPath);
	}
	
	
	/**
	 * 获取资源文件的SD Path
	 * @param resName
	 * @param sbPath
	 * @return
	 */
	private static int getNotePath(String resName, StringBuilder sbPath) {
		int ireturn = com.nd.android.u.oap.sass.R.string.sdcard_not_found;
		try {
			// The caller's builder is cleared first, so on failure it holds only what was appended
			// before the error, possibly nothing.
			sbPath.delete(0, sbPath.length());
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String sdcardpath = Environment.getExternalStorageDirectory().getAbsolutePath();
				sbPath.append(sdcardpath).append(Configuration.separatorChar).append(Configuration.PATH);
				File noteDir = new File(sbPath.toString());
				// mkdir makes one level only, so the PATH folder is created before the resource
				// folder inside it.
				if (!noteDir.exists()) {
					noteDir.mkdir();
				}
				sbPath.append(Configuration.separatorChar).append(resName);
				sbPath.append(Configuration.separatorChar);
				noteDir = new File(sbPath.toString());
				if (!noteDir.exists()) {
					noteDir.mkdir();
					// .nomedia is written only when the folder is new; Android's media scanner
					// skips folders that contain it.
					createNomedia(sbPath);
				}
				ireturn = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ireturn;
	}
	
	private static void createNomedia(StringBuilder sbPath) {
		// sbPath already ends with the separator, so this names a file inside the folder.
		File file = new File(sbPath.toString() + ".nomedia");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
  	public static String getFileExt(File file) {
  		if (file != null) {
  			String fileName = file.getName();
  			if (fileName.length() > 0) {
  				int i = fileName.lastIndexOf('.');
  				// Needs a dot that is not the last character: "a.tar.gz" gives "gz", ".nomedia"
  				// gives "nomedia", and "a." or "readme" give null.
  				if (i > -1 && i < fileName.length() - 1) {
  					return fileName.substring(i + 1);
  				}
  			}
  		}
  		return null;
  	}
  	
  	/**
  	 * 获取用于显示的短内容
  	 * @param word
  	 * @return
  	 */
  	public static String getShortWord(String word, int len) {
		if (word == null) {
			word = "";
		} else if (word.length() > len) {
			// Keeps len - 1 characters plus two dots, so the result is len + 1 long: "abcdef" with
			// len 4 becomes "abc..". null becomes "", and words no longer than len come back
			// unchanged.
			word = word.substring(0, len - 1) + "..";
		}
  		return word;
  	}

	/**
	 * 获取当前程序的版本名
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// A missing or empty versionName, or an unknown package, yields an empty string.
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取当前程序的版本号
	 * @param context
	 * @return
	 */
	public static int getAppVersionCode(Context context) {
		// 0 is returned when the package lookup fails.
		int versionCode = 0;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
			Log.v(TAG, "versionCode: " + versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * 根据网络路径，判断本地是否存在该图片
	 * @param rootUrl
	 * @param imagerelPath
	 * @return
	 */
	public static boolean seeImageExitSystem(String rootUrl, String imagerelPath){
		// The file name from DownUtils is joined to rootUrl with no separator, so rootUrl must
		// supply any trailing one. Without an SD card the answer is false whatever the path.
		String imagePath = rootUrl + DownUtils.getImageNameByURL(imagerelPath, false);
		File file;
		if(SdCardUtils.isSdCardExist()){
			file = new File(imagePath);
			if (file.exists()){
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * 获取头像文件路径（优先SD卡）
	 * @param ctx
	 * @param pathname
	 * @return
	 */
	private static String getSdCardFile(android.content.Context ctx,String pathname){
		// Builds <base>/<PATH>/portrait/<pathname>.jpg, where base is the SD card path when
		// present, else the package code path. The portrait folder and its parents are created if
		// missing; ctx must be a ContextWrapper or the cast throws.
		StringBuffer hashedUrl = new StringBuffer();
		if(SdCardUtils.isSdCardExist()){
			hashedUrl.append(SdCardUtils.getSdCardPath());
		}else{
			hashedUrl.append(((ContextWrapper)ctx).getPackageCodePath());
		}
		hashedUrl.append("/"+Configuration.PATH+"/portrait");
		File file = new File(hashedUrl.toString());
		if (!file.isDirectory()) {
			file.mkdirs();
		}
		hashedUrl.append("/"+pathname);
		hashedUrl.append(".jpg");

		return hashedUrl.toString();
	}
	
	/**
	 * 获取手机上的头像文件路径
	 * @param ctx
	 * @param pathname
	 * @return
	 */
	private static String getPhoneFile(android.content.Context ctx, String pathname){
		// Same layout as getSdCardFile, but always under the package code path.
		StringBuffer hashedUrl = new StringBuffer();
		hashedUrl.append(((ContextWrapper) ctx).getPackageCodePath()
				+ "/" + Configuration.PATH + "/portrait");
		File file = new File(hashedUrl.toString());
		if (!file.isDirectory()) {
			file.mkdirs();
		}
		hashedUrl.append("/" + pathname);
		hashedUrl.append(".jpg");
		return hashedUrl.toString();
	}
	
	/**
	 * 判断String是否空的
	 * @param str
	 * @return
	 */
	public static boolean isNull(String str){
		// Treats the four-character text "null" as empty, alongside null and "".
		return str == null || "".equals(str) || str.equals("null");
	}
	
	/**
	 * 更多跳转到微博
	 */
	public static void toTweetProfileActivity(Context ctx,Long uid){
		Intent intent = new Intent();
		intent.setClass(ctx, TweetProfileActivity.class);
		intent.putExtra("uid", uid);
		ctx.startActivity(intent);
	}
}
