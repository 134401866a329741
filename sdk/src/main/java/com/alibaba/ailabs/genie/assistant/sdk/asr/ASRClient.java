/*
 * Connects an app to a remote ASR server and turns the server's callbacks into calls on listeners
 * that the app supplies. init derives the client key, registers a Router server connection and
 * pushes the whole ASRClientInfo to ASRManager. onServerStatusChange pushes the info again, and
 * release unregisters by the same key. Setters update mAsrClientInfo first and forward the change
 * only when a manager is reachable, so settings made earlier still reach the server at
 * registration. Incoming calls arrive through onCommu and go to listeners held by weak references,
 * so a listener that has been garbage-collected simply stops receiving calls.
 */
package com.alibaba.ailabs.genie.assistant.sdk.asr;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.conn.ISvrConn;
import com.alibaba.ailabs.ipc.remote.CommuSvr;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ASRClient extends CommuSvr implements ISvrConn {
  public static final String TAG = "AliTVASRManager";

  public static final String KEY_DM_RESULT = "dm_result";
  public static final String KEY_ACTION = "action";
  public static final String KEY_ACTION_PARAM = "action_param";
  public static final String KEY_NLG_RESULT = "nlg_result";

  // 默认模式
  public static final int ASR_MODE_DEFAULT = 0;
  // 纯文本输入模式
  public static final int ASR_MODE_INPUT_TEXT = 1;

  private static final String ASR_STATUS_START_RECORDING = "start_recording";
  private static final String ASR_STATUS_STOP_RECORDING = "stop_recording";
  private static final String ASR_STATUS_START_RECOGNIZING = "start_recognizing";
  private static final String ASR_STATUS_STOP_RECOGNIZING = "stop_recognizing";
  private static final String ASR_STATUS_VOLUME_UPDATE = "volume_update";
  private static final String ASR_STATUS_ERROR = "error";

  /**
   * Stays DEFAULT_LISTENER unless setASRListenerType changes it; that value matches no case in
   * processAction, so every well-formed action is forwarded there.
   */
  private OnASRCommandListener.ASRListenerType mListenerType =
      OnASRCommandListener.ASRListenerType.DEFAULT_LISTENER;

  private WeakReference<Context> mCtx;
  /**
   * Unlike the other listener fields this one is package-private; each holder is a weak reference,
   * so the client does not keep a listener reachable on its own.
   */
  WeakReference<OnASRCommandListener> mASRCommandListener;
  private WeakReference<OnNluResultListener> mOnNluResultListener;
  private WeakReference<OnUserBindListener> mOnUserBindListener;
  private WeakReference<OnGetMediaPolicyListener> mOnGetMediaPolicyListener;
  private WeakReference<OnFocusChangeListener> mOnFocusChangeListener;
  private WeakReference<OnNotifyEvent> mOnNotifyEvent = null;
  /**
   * Holds every setting of this client; triggerAll sends it whole, so values stored here are sent
   * again when the server reconnects.
   */
  private final ASRClientInfo mAsrClientInfo = new ASRClientInfo();


  /**
   * Set by init and cleared by release; while it is false getASRManager returns null, so setters
   * only update local state and incoming context and command requests are refused.
   */
  private boolean mHasInit = false;

  public ASRClient(final Context context) {
    super(context);
  }

  /**
   * Passes a null context to the superclass; it cannot be called from outside this class.
   */
  private ASRClient() {
    super(null);
  }

  /**
   * Registers the full client info together with this object's binder. Returns false without
   * contacting anything when getASRManager yields null, that is before init, after release or once
   * the context has been collected.
   */
  private boolean triggerAll() {

    ASRManager asrManager = getASRManager();

    boolean ret = false;
    if (null != asrManager) {
      ret = asrManager.registerClient(mAsrClientInfo, getBinder());
    }
    Log.e(TAG, "triggerAll: ret = " + ret + ",key = " + "key" + ", client info ="
        + mAsrClientInfo.toString() + ", asrManager= " + asrManager);

    return ret;
  }

  public void init(final Context context, boolean showUI) {
    // The context is kept weakly and must be set before triggerAll, because getASRManager reads it
    // through getCtx.
    mCtx = new WeakReference<>(context);

    mAsrClientInfo.setPackageName(context.getPackageName());
    mAsrClientInfo.setShowUI(showUI);

    // mHasInit must be true before triggerAll below; otherwise getASRManager returns null and no
    // registration happens.
    mHasInit = true;
    // The key is computed only here, from the package name plus any class name from setActivity or
    // pkg from setPackageName, so those setters must run before init to affect it. Example:
    // setActivity on class "x.Main" in package "x" gives the key "x_x.Main".
    mAsrClientInfo.updateKey();
    // Router is looked up with the superclass's mContext, not the context passed to init.
    Router router = Router.getInstance(mContext, "com.alibaba.ailabs.genie.assistant.server");
    // Registering this object as a server connection is what lets onServerStatusChange run when
    // the server status changes.
    router.registerServerConnection(ASRManager.getServerName(), this, true);
    triggerAll();
  }

  public void release() {
    boolean ret = false;
    // Unregistering goes through getASRManager, so it must happen while mHasInit is still true;
    // the flag is cleared only at the end.
    ASRManager asrManager = getASRManager();
    if (null != asrManager) {
      ret = asrManager.unregisterClient(mAsrClientInfo.getKey());
    }
    Log.e(TAG,
        "release key =  " + mAsrClientInfo.getKey() + " ,ret = " + ret + ", init = " + mHasInit
            + ", self = " + this);

    Router router = Router.getInstance(mContext, "com.alibaba.ailabs.genie.assistant.server");
    router.unregisterServerConnection(ASRManager.getServerName(), this);
    mHasInit = false;
  }

  public ASRClient setASRListenerType(final OnASRCommandListener.ASRListenerType listenerType) {
    // Only processAction reads this, when a command arrives, so it can be changed at any time
    // without contacting the server.
    mListenerType = listenerType;
    return this;
  }

  /**
   * 设置ASR结果返回方式
   */
  public ASRClient setASRResultMode(final int mode) {
    // Stored before forwarding so that triggerAll resends it after a reconnect; handleASRCommand
    // also reads it and skips action parsing when it equals ASR_MODE_INPUT_TEXT. Before init the
    // manager is null and only the local copy changes.
    mAsrClientInfo.setResultMode(mode);
    ASRManager asrManager = getASRManager();
    if (null != asrManager) {
      asrManager.setResultMode(mAsrClientInfo.getKey(), mode);
    }

    return this;
  }

  /**
   * 设置ASR服务模式 ASR_MODE_DEFAULT 默认模式，ASR_MODE_INPUT_TEXT 纯文本输入模式
   */
  public ASRClient setASRServerMode(final int mode) {
    // Same pattern as setASRResultMode: the local copy is updated first, and the remote update
    // happens only when a manager is reachable.
    mAsrClientInfo.setServerMode(mode);
    ASRManager asrManager = getASRManager();
    if (null != asrManager) {
      asrManager.setServerMode(mAsrClientInfo.getKey(), mode);
    }

    return this;
  }

  /**
   * 显示语音界面 默认为显示
   */
  public ASRClient showASRUI(final boolean showUi) {
    // init also sets this from its showUI argument, so whichever of the two runs last wins
    // locally.
    mAsrClientInfo.setShowUI(showUi);
    ASRManager asrManager = getASRManager();
    if (null != asrManager) {
      asrManager.showASRUI(mAsrClientInfo.getKey(), showUi);
    }
    return this;
  }

  /**
   * 启用或暂停TV语音
   */
  public ASRClient setAliTVASREnable(final boolean enable) {
    mAsrClientInfo.setEnable(enable);
    ASRManager asrManager = getASRManager();
    if (null != asrManager) {
      asrManager.setEnable(mAsrClientInfo.getKey(), enable);
    }

    return this;
  }

  public ASRClient setBackgroundService(final boolean isBackgroundService) {
    // A call made before init is not lost, because the value goes along with the registration.
    mAsrClientInfo.setBackgroundService(isBackgroundService);
    ASRManager asrManager = getASRManager();
    if (null != asrManager) {
      asrManager.setBackgroundService(mAsrClientInfo.getKey(), isBackgroundService);
    }
    return this;
  }

  public ASRClient setIsWindowType(final boolean isWindowType) {
    mAsrClientInfo.setWindowType(isWindowType);
    ASRManager asrManager = getASRManager();
    if (null != asrManager) {
      asrManager.setWindowType(mAsrClientInfo.getKey(), isWindowType);
    }
    return this;
  }

  public ASRClient setPackageName(final String packageName) {
    // Fills pkg, not packageName; pkg becomes the whole key only when no activity class name is
    // set.
    mAsrClientInfo.setPkg(packageName);
    return this;
  }

  public ASRClient setActivity(final Activity activity) {
    if (null != activity) {
      try {
        // Any exception from reading the component name is printed and leaves the class name
        // unchanged, so the key falls back to pkg or the package name.
        mAsrClientInfo.setClassName(activity.getComponentName().getClassName());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return this;
  }

  private Context getCtx() {
    // Null until init runs, and null again once the referenced context has been collected.
    if (null != mCtx) {
      return mCtx.get();
    }

    return null;
  }

  @Override
  public void onServerStatusChange(String serverName, IBinder binder) {
    // After release, or once the context is gone, the notification is only logged; otherwise
    // triggerAll re-registers the full settings.
    if (!checkValid()) {
      Log.e(TAG, "onStatusChange: has expiration, serverName = " + serverName + ", binder = "
          + binder);
      return;
    }

    Log.e(TAG, "onStatusChange: serverName = " + serverName + ", binder = " + binder);

    triggerAll();
  }

  public ASRManager getASRManager() {
    // Returns null before init, after release, or when the weak context is gone; callers treat
    // null as keeping the change local.
    if (!mHasInit) {
      return null;
    }

    Context context = getCtx();
    if (context == null) {
      return null;
    }
    ASRManager asrManager = ASRManager.getInstance(context);
    return asrManager;
  }

  private boolean checkValid() {
    // True under the same conditions in which getASRManager can return a manager; used to reject
    // incoming server requests.
    return mHasInit && null != getCtx();
  }

  public static JSONObject getNlgJson(final Bundle nlpResultBundle) {
    // Static helper for listeners: it reads the "nlp" string, parses it and returns its nlg_result
    // object. It returns null for a missing or empty string and for any exception, such as
    // malformed JSON or a null bundle.
    try {
      String nlpResult = nlpResultBundle.getString("nlp");
      if (TextUtils.isEmpty(nlpResult)) {
        return null;
      }

      final JSONObject nlpJSON = new JSONObject(nlpResult);
      return JSONUtils.getJSONObject(nlpJSON, KEY_NLG_RESULT);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  private ASRCommandReturn onNLPResult(final Bundle nlpResultBundle) {
    ASRCommandReturn result = new ASRCommandReturn();

    String nlpResult = nlpResultBundle.getString("nlp");
    Log.e(TAG, "onNLPResult->nlpResult = " + nlpResult);

    if (!TextUtils.isEmpty(nlpResult)) {
      try {
        final JSONObject nlpJSON = new JSONObject(nlpResult);
        JSONObject dmResultJSON = JSONUtils.getJSONObject(nlpJSON, KEY_DM_RESULT);
        if (dmResultJSON != null) {
          String actionString = JSONUtils.getJSONString(dmResultJSON, KEY_ACTION);
          if (!TextUtils.isEmpty(actionString)) {
            Uri actionUri = Uri.parse(actionString);
            if ("Action".equalsIgnoreCase(actionUri.getScheme()) && !TextUtils.isEmpty(
                actionUri.getHost())) {
              return processAction(actionUri, dmResultJSON, nlpResultBundle);
            }
          }
        }
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }

    // 处理不规范的结果数据
    OnASRCommandListener listener = getOnASRCommandListener();
    if (listener != null) {
      // Malformed or non-action results still reach the listener, with the raw bundle as the only
      // payload; with no listener the empty ASRCommandReturn is returned.
      result = listener.onNLUResult("", "", "", nlpResultBundle);
    }
    return result;
  }

  private ASRCommandReturn processAction(final Uri actionUri, final JSONObject dmResult,
      final Bundle nlpBundle) {
    // Returned unchanged when there is no listener or no type, or when the listener type rejects
    // the host.
    ASRCommandReturn result = new ASRCommandReturn();

    OnASRCommandListener listener = getOnASRCommandListener();
    OnASRCommandListener.ASRListenerType type = mListenerType;

    // dmResult is non-null here because onNLPResult checks it before calling.
    Log.e(TAG, "processAction->dmResult = " + dmResult.toString());

    if (actionUri == null || listener == null || null == type) {
      return result;
    }

    String host = actionUri.getHost();
    String path = actionUri.getPath();

    Log.e(TAG, "processAction->actionUri =" + actionUri.toString() + " host:" + host + " path:"
        + path + " param:" + JSONUtils.getJSONString(dmResult, KEY_ACTION_PARAM));
    switch (type) {
      case MOVIE_LISTENER:
      case MUSIC_LISTENER:
        // Media listeners accept the four media hosts plus the playback-control hosts from
        // isMediaHost; these comparisons are case-sensitive, unlike the scheme check.
        if ("Multimedia".equals(host) || "Music".equals(host) || "Audio".equals(host)
            || "Video".equals(host) || isMediaHost(host)) {
          result = listener.onNLUResult(host, TextUtils.isEmpty(path) ? host : path,
              JSONUtils.getJSONString(dmResult, KEY_ACTION_PARAM), nlpBundle);
        }
        break;
      case TVSHOW_LISTENER:
        // A TV-show listener takes every Signal action, but from Multimedia only the exact
        // channel-switch path.
        if ("Signal".equals(host) || ("Multimedia".equals(host) && "/Tvchannel/Switch".equals(
            path))) {
          result = listener.onNLUResult(host, TextUtils.isEmpty(path) ? host : path,
              JSONUtils.getJSONString(dmResult, KEY_ACTION_PARAM), nlpBundle);
        }
        break;
      case ELECTRICAL_LISTENER:
        // Appliance listeners accept only these four host names.
        if ("air_conditioner".equals(host) || "air_cube".equals(host) || "air_cleaner".equals(host)
            || "water_heater".equals(host)) {
          result = listener.onNLUResult(host, TextUtils.isEmpty(path) ? host : path,
              JSONUtils.getJSONString(dmResult, KEY_ACTION_PARAM), nlpBundle);
        }
        break;
      // Any other type, including DEFAULT_LISTENER, receives every action unfiltered.
      default:
        // 保持Default Listener 行为
        result = listener.onNLUResult(host, TextUtils.isEmpty(path) ? host : path,
            JSONUtils.getJSONString(dmResult, KEY_ACTION_PARAM), nlpBundle);
    }
    return result;
  }

  private boolean isMediaHost(String host) {
    // Only exact, case-sensitive matches count: "Play" is accepted, while "play" is rejected.
    if (TextUtils.isEmpty(host)) {
      return false;
    }
    if ("Pause".equals(host) || "Stop".equals(host) || "Screen".equals(host) || "Play".equals(host)
        || "Select".equals(host) || "Continue".equals(host)) {
      return true;
    }
    return false;
  }

  private OnUserBindListener getOnUserBindListener() {
    WeakReference<OnUserBindListener> weakRefListener = mOnUserBindListener;
    return weakRefListener != null ? weakRefListener.get() : null;
  }

  private OnASRCommandListener getOnASRCommandListener() {
    WeakReference<OnASRCommandListener> weakRefListener = mASRCommandListener;
    return weakRefListener != null ? weakRefListener.get() : null;
  }

  public ASRClient setOnASRCommandListener(final OnASRCommandListener listener) {
    // Cleared first, so that passing null removes the listener instead of keeping the old one.
    this.mASRCommandListener = null;
    if (listener != null) {
      this.mASRCommandListener = new WeakReference<>(listener);
    }
    return this;
  }

  public ASRClient setOnNluResultListener(final OnNluResultListener listener) {
    // A null listener is wrapped too; getOnNluResultListener then returns null, which has the same
    // effect as clearing.
    mOnNluResultListener = new WeakReference<>(listener);
    return this;
  }

  private OnNluResultListener getOnNluResultListener() {
    WeakReference<OnNluResultListener> weakRefListener = mOnNluResultListener;
    return weakRefListener != null ? weakRefListener.get() : null;
  }

  public ASRClient setOnGetMediaPolicyListener(
      final OnGetMediaPolicyListener onGetMediaPolicyListener) {

    if (null != onGetMediaPolicyListener) {
      mOnGetMediaPolicyListener = new WeakReference<OnGetMediaPolicyListener>(
          onGetMediaPolicyListener);
    } else {
      mOnGetMediaPolicyListener = null;
    }
    Log.e(TAG, "setOnGetMediaPolicyListener = " + onGetMediaPolicyListener);

    return this;
  }

  public OnGetMediaPolicyListener getOnGetMediaPolicyListener() {
    final WeakReference<OnGetMediaPolicyListener> weakReference = mOnGetMediaPolicyListener;
    return null != weakReference ? weakReference.get() : null;
  }

  public ASRClient setOnFocusChangeListener(final OnFocusChangeListener onFocusChangeListener) {

    if (null != onFocusChangeListener) {
      mOnFocusChangeListener = new WeakReference<OnFocusChangeListener>(onFocusChangeListener);
    } else {
      mOnFocusChangeListener = null;
    }

    return this;
  }

  public OnFocusChangeListener getOnFocusChangeListener() {
    final WeakReference<OnFocusChangeListener> weakReference = mOnFocusChangeListener;
    return null != weakReference ? weakReference.get() : null;
  }

  public ASRClient setOnNotifyEvent(final OnNotifyEvent notifyEvent) {

    if (null != notifyEvent) {
      mOnNotifyEvent = new WeakReference<OnNotifyEvent>(notifyEvent);
    } else {
      mOnNotifyEvent = null;
    }

    return this;
  }

  public OnNotifyEvent getOnNotifyEvent() {
    final WeakReference<OnNotifyEvent> weakReference = mOnNotifyEvent;
    return null != weakReference ? weakReference.get() : null;
  }

  /**
   * Dispatches server calls by method id. Status updates and unknown ids return null; context and
   * command requests are answered with a bundle that getBundle builds from a string.
   */
  @Override
  protected Bundle onCommu(int method, Bundle data) {
    if (method == GenieClient.METHOD_ASR_STATUS_UPDATE) {
      onASRStatusUpdate(data);
    } else if (method == GenieClient.METHOD_GET_APP_CONTEXT_DATA) {
      String appContextData = getAppContextData();
      return getBundle(appContextData);
    } else if (method == GenieClient.METHOD_ASR_TO_CLIENT) {
      return asrToClient(data);
    } else if (method == GenieClient.METHOD_ASR_HANDLE_COMMAND) {
      ASRCommandReturn commandReturn = handleASRCommand(data);
      // handleASRCommand never returns null, so no null check is needed before getReturnEx.
      return getBundle(commandReturn.getReturnEx());
    }

    return null;
  }

  void onASRStatusUpdate(Bundle asrStatusInfo) {
    OnASRCommandListener listener = getOnASRCommandListener();
    if (null == listener) {
      Log.d(TAG, "no onASRStatusUpdate listener");
      return;
    }

    // Unknown or missing status strings stay ASR_STATUS_NULL, but the listener is still called
    // with the raw bundle, which may be null.
    OnASRCommandListener.ASRStatus status = OnASRCommandListener.ASRStatus.ASR_STATUS_NULL;
    if (asrStatusInfo != null) {
      String statusString = asrStatusInfo.getString("status");
      if (!TextUtils.isEmpty(statusString)) {
        // Matching ignores case, so "START_RECORDING" maps the same way as "start_recording".
        if (ASR_STATUS_START_RECORDING.equalsIgnoreCase(statusString)) {
          status = OnASRCommandListener.ASRStatus.ASR_STATUS_RECORD_START;
        } else if (ASR_STATUS_STOP_RECORDING.equalsIgnoreCase(statusString)) {
          status = OnASRCommandListener.ASRStatus.ASR_STATUS_RECORD_END;
        } else if (ASR_STATUS_START_RECOGNIZING.equalsIgnoreCase(statusString)) {
          status = OnASRCommandListener.ASRStatus.ASR_STATUS_RECOGNIZE_START;
        } else if (ASR_STATUS_STOP_RECOGNIZING.equalsIgnoreCase(statusString)) {
          status = OnASRCommandListener.ASRStatus.ASR_STATUS_RECOGNIZE_END;
        } else if (ASR_STATUS_VOLUME_UPDATE.equalsIgnoreCase(statusString)) {
          status = OnASRCommandListener.ASRStatus.ASR_STATUS_VOLUME_UPDATE;
        } else if (ASR_STATUS_ERROR.equalsIgnoreCase(statusString)) {
          status = OnASRCommandListener.ASRStatus.ASR_STATUS_ERROR;
        }
      }
    }

    Log.d(TAG, "onASRStatusUpdate status = " + status);
    listener.onASRStatusUpdated(status, asrStatusInfo);
  }

  String getAppContextData() {
    // Refused after release or once the context is gone; null is then handed to getBundle by
    // onCommu.
    if (!checkValid()) {
      Log.e(TAG, "getAppContextData: no valid");
      return null;
    }
    OnASRCommandListener listener = getOnASRCommandListener();
    if (listener != null) {
      try {
        // The listener fills a fresh AppContextData, which is then serialized to a string; any
        // exception from the listener or from serialization yields null.
        AppContextData result = new AppContextData();
        listener.getAppContextData(result);
        return AppContextData.toString(result);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  Bundle asrToClient(Bundle bundle) {
    Bundle result = null;
    try {
      // "id" selects the handler; any exception, including one from a null bundle, is caught below
      // and null is returned.
      int id = bundle.getInt("id");
      switch (id) {
        case CommonData.ID_IS_FOREGROUND:
          result = CommonUtils.isForegroundBundle(getContext());
          break;
        case CommonData.ID_ON_NLU_RESULT:
          OnNluResultListener listenerNluResult = getOnNluResultListener();
          if (null != listenerNluResult) {
            if (null != bundle) {
              // A null reply from the listener means that no bundle is returned, not an empty one.
              String data = listenerNluResult.onNluResult(bundle.getString("data"));
              if (null != data) {
                result = new Bundle();
                result.putString("data", data);
              }
            }
          }
          break;
        case CommonData.ID_CHECK_USER_BIND:
          OnUserBindListener listener = getOnUserBindListener();
          if (null != listener) {
            if (null != bundle) {
              // call_back_type selects the callback: the QR-code type passes "data" as a string,
              // and the bind type passes "data" as a boolean. Other types are ignored.
              int type = bundle.getInt("call_back_type");
              if (type == CommonData.SHOW_QRCODE_TYPE) {
                listener.onQrCodeCallBack(bundle.getString("data"));
              } else if (type == CommonData.BIND_USER_TYPE) {
                listener.onUserBind(bundle.getBoolean("data"));
              }
            }
          }
          break;
        case CommonData.ID_GET_MEDIA_POLICY: { // 获取媒体播报策略
          OnGetMediaPolicyListener getMediaPolicyListener = getOnGetMediaPolicyListener();
          if (null != getMediaPolicyListener) {
            // The policy integer is returned under "data"; with no listener the result stays null.
            int policy = getMediaPolicyListener.onGetMediaPolicy();
            result = new Bundle();
            result.putInt("data", policy);
          }
        }
        break;
        case CommonData.ID_ON_FOCUS_CHANGE: {
          OnFocusChangeListener focusChangeListener = getOnFocusChangeListener();
          if (null != focusChangeListener) {
            if (null != bundle) {
              boolean hasFocus = bundle.getBoolean("data");
              focusChangeListener.onFocusChange(hasFocus);
            }
          }
        }
        break;
        case CommonData.ID_ON_NOTIFY_EVENT: {
          OnNotifyEvent notifyEvent = getOnNotifyEvent();
          if (null != notifyEvent) {
            if (null != bundle) {
              // type and arg1 read as 0 when absent, as Bundle.getInt does.
              int type = bundle.getInt("type");
              int arg1 = bundle.getInt("arg1");
              String jsonObj = bundle.getString("data");
              notifyEvent.onNotifyEvent(type, arg1, jsonObj);
            }
          }
        }
        break;
        default:
          // Ids not handled above go to the command listener unchanged, and its exceptions are
          // printed so that they do not escape.
          OnASRCommandListener listenerDefault = getOnASRCommandListener();
          if (listenerDefault != null) {
            try {
              result = listenerDefault.asrToClient(bundle);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  ASRCommandReturn handleASRCommand(Bundle asrCommandBundle) {
    // Never returns null: an empty ASRCommandReturn is the answer when the client is invalid, when
    // there is no listener, or in text-input result mode.
    ASRCommandReturn result = new ASRCommandReturn();
    if (!checkValid()) {
      Log.e(TAG, "handleASRCommand -> asrCommandBundle no valid");
      return result;
    }

    OnASRCommandListener listener = getOnASRCommandListener();
    if (listener != null && asrCommandBundle != null
        && mAsrClientInfo.getResultMode() != ASR_MODE_INPUT_TEXT) {
      ASRCommandReturn nlpResult = onNLPResult(asrCommandBundle);
      if (nlpResult != null) {
        result = nlpResult;
      }
    }
    Log.e(TAG, "handleASRCommand process result = " + result.toString());
    return result;
  }

  ///////////////////// 以下为 Client 给 ASR 的接口////////////////

  private Bundle clientToAsr(int id, Bundle bundle) {
    // Goes through getCtx rather than getASRManager, so it needs only a live context, not
    // mHasInit.
    Context ctx = getCtx();
    if (null != ctx) {
      return ASRManager.getInstance(ctx).clientToAsr(id, bundle);
    }

    return null;
  }

  public boolean checkBindUser(OnUserBindListener onUserBindListener) {
    // Stored before the request so that a later ID_CHECK_USER_BIND call to asrToClient can reach
    // it. Returns is_need_bind from the reply, or false when there is no context or no reply.
    mOnUserBindListener = new WeakReference<>(onUserBindListener);
    Bundle bundle = clientToAsr(CommonData.ID_CHECK_USER_BIND, new Bundle());
    if (bundle != null) {
      return bundle.getBoolean("is_need_bind");
    }

    return false;
  }
}
