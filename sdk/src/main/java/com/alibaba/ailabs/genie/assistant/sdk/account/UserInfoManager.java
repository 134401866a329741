/*
 * Client side of the user-info service that gets the server binder through Router, sends numbered
 * method calls with Bundle arguments, and reads a boolean reply under key "v". It also lets
 * callers watch a content URI for account changes. Each listener is wrapped in a ContentObserver
 * tied to the main looper and kept in a map, so unregistering can find that same observer again.
 * One instance is shared by the process, created on the first getInstance call.
 */
package com.alibaba.ailabs.genie.assistant.sdk.account;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.alibaba.ailabs.genie.assistant.sdk.agis.IResponseCallback;
import com.alibaba.ailabs.genie.assistant.sdk.agis.ResponseCallback;
import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.remote.AbstractCommu;
import com.alibaba.ailabs.ipc.remote.CommuClient;

import java.util.HashMap;

/**
 * 用户信息管理类
 *
 */
public class UserInfoManager extends CommuClient {

	public static final String SERVER_NAME = "com.alibaba.ailabs.genie.assistant.userinfo";

	private static final String TAG = "UserInfoManager";
	/**
	 * Method numbers passed to callMethod to select the remote operation; each public method sends
	 * exactly one of them.
	 */
	private static final int METHOD_GETINFO = 0;
	private static final int METHOD_UPDATEUSERINFO = 1;
	private static final int METHOD_GETIDENTIFICIATIONID = 2;
	/**
	 * Maps each listener to the observer currently registered for it, so re-registration and
	 * unregistration act on that exact observer instance.
	 */
	private HashMap<IUserInfoUpdate,UserInfoObserver> mUseinfoListeners = new HashMap<>();
	private static final String NOTIFY = "com.alibaba.ailabs.genie.assistant.provider/userinfo";
	private static volatile UserInfoManager sInstance;
	/**
	 * Observers built with this handler have onChange posted to the main looper, so listeners run
	 * on the UI thread whatever thread reports the change.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Wraps one listener; exceptions it throws are caught and printed so they do not escape into
	 * the main looper's dispatch.
	 */
	private class UserInfoObserver extends ContentObserver{
		IUserInfoUpdate listener;
		public UserInfoObserver(Handler handler, IUserInfoUpdate changer) {
			super(handler);
			listener = changer;
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			Log.d(TAG , "onChange selfChange = " + selfChange + ", uri = " + uri.toString());
			if(listener == null)return;
			try {
				listener.onUserinfUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Double-checked locking over the volatile field: only the first call builds the instance, so
	 * the context passed on any later call is ignored.
	 */
	public static UserInfoManager getInstance(Context context) {
		if (null == sInstance) {
			synchronized (UserInfoManager.class) {
				if (null == sInstance) {
					sInstance = new UserInfoManager(context);
				}
			}
		}

		return sInstance;
	}

	private UserInfoManager(Context context) {
		super(context);
	}

	@Override
	protected IBinder onGetCommu(Context context) {
		// Resolves the binder through the shared assistant server router, looked up by this
		// client's server name.
		Router router = Router.getInstance(context, "com.alibaba.ailabs.genie.assistant.server");
		return router.getServer(SERVER_NAME);
	}

	public static String getServerName() {
		return SERVER_NAME;
	}

	/**
	 * 主动更新账户信息
	 * @return 是否成功
	 */
	public boolean updateAccountInfo() {
		Bundle param = new Bundle();
		Bundle result = callMethod(METHOD_UPDATEUSERINFO, param);
		// The reply is read under key "v" with false as the default, so a reply lacking that key
		// counts as failure.
		Log.e(TAG, "updateAccountInfo isSuccess = " + result.getBoolean("v", false));
		return result.getBoolean("v", false);
	}

	/**
	 * 获取身份识别id
	 * @param idType id类型
	 * @param encodeKey 编码key
	 * @param encodeType 编码类型
	 * @param callback 回调函数
	 * @return 是否成功
	 */
	public boolean getIdentifciationID(String idType, String encodeKey, String encodeType, IResponseCallback callback) {
		ResponseCallback commuSvr = new ResponseCallback(getContext(), callback);
		// The callback's binder travels in the argument bundle so the service can later deliver
		// the result through ResponseCallback; the boolean returned here is only the immediate
		// reply under "v".
		Bundle param = AbstractCommu.getBundle(null, null, commuSvr.getBinder());
		param.putString("st", idType);
		param.putString("a", encodeKey);
		param.putString("at", encodeType);
		Bundle result = callMethod(METHOD_GETIDENTIFICIATIONID, param);
		Log.e(TAG, "getIdentifciationID isSuccess = " + result.getBoolean("v", false));
		return result.getBoolean("v", false);
	}

	/**
	 * 注册账户信息监听
	 */
	public boolean registerUserInfoListener(Context context, IUserInfoUpdate changer){
		// A new observer is created on every call; one that the listener already had is
		// unregistered, so the listener is told once.
		final UserInfoObserver observer = new UserInfoObserver(mMainHandler, changer);
		// put returns the observer this listener had before, or null on its first registration.
		UserInfoObserver earlier = mUseinfoListeners.put(changer, observer);
		Log.d(TAG, "register observer id = " + observer.hashCode());
		try {
			ContentResolver contentResolver = context.getContentResolver();
			if (null != earlier) {
				contentResolver.unregisterContentObserver(earlier);
			}
			final String url = "content://" + NOTIFY;
			final Uri uri = Uri.parse(url);
			Log.d(TAG, "register observer url = " + url);
			// notifyForDescendants is false, so only a change reported on this exact URI, not on
			// paths below it, reaches the observer.
			contentResolver.registerContentObserver(uri, false, observer);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 去注册账户信息监听
	 */
	public boolean unregisterUserInfoListener(Context context, IUserInfoUpdate changer){
		try {
			// A listener that was never registered yields null here; the hashCode call then
			// throws, the catch logs it, and the method returns false.
			ContentObserver observer = mUseinfoListeners.remove(changer);
			Log.d(TAG, "unregisterListener observer id = " + observer.hashCode());
			ContentResolver contentResolver = context.getContentResolver();
			contentResolver.unregisterContentObserver(observer);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
