package com.alibaba.ailabs.genie.assistant.sdk.asr;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ailabs.genie.assistant.sdk.agis.AgisManager;
import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.utils.Utils;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class GenieApi {

    /**
     * Request URIs are built from this authority plus the GenieApi table, and TTS observers add a
     * trailing "/<sessionId>" segment.
     */
    public final static String AUTHORITY = "com.alibaba.ailabs.genie.assistant.provider";
    /**
     * GenieClient also passes this name to Router.getInstance when it registers for gesture-server
     * connection changes.
     */
    public final static String AGIS_SERVER = "com.alibaba.ailabs.genie.assistant.server"; // 提供服务的service
    private static final String TABLE_GENIEAP_NAME = "GenieApi";

    /**
     * Keys for the ContentValues or JSON sent to the provider. METHOD always carries one of the
     * METHOD_* codes below, and DATA carries the payload or, in a reply, the result.
     */
    private final static String METHOD = "method";
    private final static String RET = "ret";
    private final static String DATA = "data";
    private final static String PARAM = "param";
    private final static String TYPE = "type";
    private final static String IS_SHOW = "isShow";
    private final static String KEY_EVENTNS = "eventNs";
    private final static String KEY_EVENTNAME = "eventName";
    private final static String KEY_ATTACHCNT = "attachmentCnt";
    private final static String KEY_PAYLOAD = "payload";
    private final static String SESSION_ID = "sessionId";
    private final static String TTS = "tts";
    private final static String IS_OPEN_MIC = "isOpenMic";
    private final static String IGNORE_MUTE = "ignoreMute";
    private final static String FEEDBACK = "feedback";
    private final static String SECRET_KEY="secretKey";
    private final static String ORAL_APP_KEY="oralAppKey";
    private final static String WAKEUP_TYPE="wakeupType";
    private final static String STATUS = "status";
    private final static String PKG = "pkg";
    private final static String SOURCE = "source";
    private final static String DESTINATION = "destination";

    /**
     * Operation codes placed under the METHOD key so the provider can tell requests apart on the
     * same URI.
     */
    private final static int METHOD_showUi = 1;
    private final static int METHOD_isShown = 2;
    private final static int METHOD_setGenieText = 3;
    private final static int METHOD_playTTS = 4;
    private final static int METHOD_stopTTS = 5;
    private final static int METHOD_updatePageWakeupWordType = 6;
    private final static int METHOD_ALARM_STATUS_SYNC = 7;
    private final static int METHOD_getServerSessionId = 8;
    private final static int METHOD_setGenieTextEx = 9;
    private final static int METHOD_updateCorpusData = 10;
    private final static int METHOD_exitSession = 11;
    private final static int METHOD_isONLINE = 12;
    private final static int METHOD_getWakeupType = 13;
    private final static int METHOD_getMediaPolicy = 14;
    private final static int METHOD_skillAttempt = 15;
    private final static int METHOD_callStatus = 16;
    private final static int METHOD_SENDTOGW = 17;
    private final static int METHOD_skillAttemptByButton = 18;
    private final static int METHOD_cancelMultiDialog = 19;
    private final static int METHOD_userHistoryReport = 20;
    private final static int METHOD_wakeupLcMoudle = 21;
    private final static int METHOD_getOrangeConfig = 22;
    private final static int METHOD_informJump = 23;
    private final static int METHOD_getLanConnectinfo = 24;
    private final static int METHOD_sendLanPacket = 25;
    private final static int METHOD_STANBY = 26;
    private final static int METHOD_playTTSEx = 30;


    // deprecated!!!
    @Deprecated
    public static final int GENIE_TEXT_TYPE_NORMAL = 10001;
    @Deprecated
    public static final int GENIE_TEXT_TYPE_TIPS = 10002;
    @Deprecated
    public static final int GENIE_TEXT_TYPE_MESSAGE = 10003;

    public static final int GENIE_SINGLE_TEXT_TYPE_MESSAGE = 10004;

    public static final int GENIE_TEXT_TYPE_MAX = 20000;


    public static final int ALARM_SATRT_STATUS = 1004;
    public static final int ALARM_FINISH_STATUS = 1005;
    public static final int ALARM_FOREGROUND_STATUS = 1006;
    public static final int ALARM_BACKGROUND_STATUS = 1007;

    public static final int WAKEUP_CONTIUNITY = 1;
    public static final int WAKEUP_VOICEPRINT = 3;
    public static final int WAKEUP_ORAL_EVALUATION = 15;


    public final static int NO_WAKEUP = -1;
    public final static int ACTIVE = 0;
    public final static int CONTIUNITY = 1;
    public final static int CLOUD = 2;
    public final static int VOICEPRINT = 3;
    public final static int SHORTCUT = 4;
    public final static int VOICEMESSAGE = 5;
    public final static int DOMAINDIRECT = 6;
    public final static int PRESS = 7;


    /**
     * volatile so the double-checked lock in getInstance cannot publish a half-constructed
     * instance to another thread.
     */
    private static volatile GenieApi gInstance;

    /**
     * Double-checked lazy singleton. Only the first caller's context is used, reduced to the
     * application context.
     */
    private static GenieApi getInstance(Context context) {
        if (null == gInstance) {
            synchronized (GenieApi.class) {
                if (null == gInstance) {
                    gInstance = new GenieApi(context);
                }
            }
        }

        return gInstance;
    }

    private GenieApi(Context context) {
        // Only the application context is kept, so the process-wide singleton never holds on to an
        // Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Posted to Router's handler, so it returns at once and any failure is only printed. It
     * inserts the page name under WAKEUP_TYPE together with the caller's package and code 6.
     */
    public static void updatePageWakeupWordType(final Context context, final String pageName) {
        Router.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ContentProviderClient client = null;
                try {
                    ContentResolver resolver = context.getContentResolver();
                    Uri connectUri = Uri.parse("content://" + AUTHORITY + "/" + TABLE_GENIEAP_NAME);
                    // An unstable client means a crash of the provider process does not kill this
                    // one. If no provider matches, the client is null and the insert throws into
                    // the catch below.
                    client = resolver.acquireUnstableContentProviderClient(connectUri);
                    ContentValues values = new ContentValues();
                    values.put(WAKEUP_TYPE, pageName);
                    values.put(PKG, context.getPackageName());
                    values.put(METHOD, METHOD_updatePageWakeupWordType);
                    client.insert(connectUri, values);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally so the client is released whether the insert succeeded or
                    // threw.
                    Utils.releaseQuietly(client);
                }
            }
        });
    }

    /**
     * Same posted insert pattern as updatePageWakeupWordType, with the status integer under DATA
     * and code 16.
     */
    public static void updateCallStatus(final Context context, final int status) {
        Router.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ContentProviderClient client = null;
                try {
                    ContentResolver resolver = context.getContentResolver();
                    Uri connectUri = Uri.parse("content://" + AUTHORITY + "/" + TABLE_GENIEAP_NAME);
                    client = resolver.acquireUnstableContentProviderClient(connectUri);
                    ContentValues values = new ContentValues();
                    values.put(DATA, status);
                    values.put(METHOD, METHOD_callStatus);
                    client.insert(connectUri, values);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.releaseQuietly(client);
                }
            }
        });
    }

    /**
     * Convenience overload that passes ignoreMute = false and feedback = false.
     */
    public static int playTTS(Context context, int sessionId, String tts, boolean isOpenMic,
                              int wakeupType, String secretKey, onTtsListener listener) {
        return playTTS(context, sessionId, tts, isOpenMic, false, false, wakeupType, secretKey, listener);
    }

    /**
     * Synchronous: builds {"method":4,"data":{...}}, sends it as the query selection string, and
     * returns the id the provider puts in the cursor extras under "data". Any exception, including
     * a null cursor or null extras, ends in -1. A null secretKey is sent as "".
     */
    public static int playTTS(Context context, int sessionId, String tts, boolean isOpenMic, boolean ignoreMute, boolean feedback,
            int wakeupType, String secretKey, onTtsListener listener) {
        ContentProviderClient client = null;
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri connectUri = Uri.parse("content://" + AUTHORITY + "/" + TABLE_GENIEAP_NAME);
            client = resolver.acquireUnstableContentProviderClient(connectUri);
            JSONObject obj = new JSONObject();
            obj.put(METHOD, METHOD_playTTS);
            JSONObject payload = new JSONObject();
            payload.put(SESSION_ID, sessionId);
            payload.put(TTS, tts);
            payload.put(IS_OPEN_MIC, isOpenMic);
            payload.put(IGNORE_MUTE, ignoreMute);
            payload.put(FEEDBACK, feedback);
            payload.put(SECRET_KEY, secretKey != null ? secretKey : "");
            payload.put(PKG, context.getPackageName());
            payload.put(WAKEUP_TYPE, wakeupType);
            obj.put(DATA, payload);

            // The JSON request travels as the selection argument. Projection, selection args and
            // sort order are all unused.
            cursor = client.query(connectUri, null, obj.toString(), null, null);
            Bundle bundle = cursor.getExtras();
            // A reply without the key yields -1, the same value used for failure.
            int id = bundle.getInt(DATA, -1);
            Log.e("AliTVASRManager", "sessionId = " + sessionId + ", id = " + id + ",isOpenMic = " + isOpenMic + ", tts=" + tts);
            // An observer is registered only for a positive id with a listener. It replaces, and
            // reports STATUS_EXCEPTION to, any observer already active.
            if (id > 0 && null != listener) {
                GenieApi api = GenieApi.getInstance(context);
                api.setOnTtsInfo(id, listener);
            }
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before its client is released.
            Utils.closeQuietly(cursor);
            Utils.releaseQuietly(client);
        }

        // Reached only when the try block threw.
        return -1;
    }

    /**
     * 播放TTS，并附带oralAppKey
     * @param context
     * @param sessionId 会话ID
     * @param tts 播放内容
     * @param oralAppKey appKey
     * @param listener 回调
     * @return 服务端返回的id，失败时为 -1
     */
    public static int playTTSEx(Context context, int sessionId, String tts, boolean isOpenMic,
        boolean ignoreMute, boolean feedback, int wakeupType, String secretKey, String oralAppKey,
        onTtsListener listener) {
        // Same request and reply flow as playTTS, but with code 30 and an extra oralAppKey field
        // that is sent as "" when null.
        ContentProviderClient client = null;
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri connectUri = Uri.parse("content://" + AUTHORITY + "/" + TABLE_GENIEAP_NAME);
            client = resolver.acquireUnstableContentProviderClient(connectUri);
            JSONObject obj = new JSONObject();
            obj.put(METHOD, METHOD_playTTSEx);
            JSONObject payload = new JSONObject();
            payload.put(SESSION_ID, sessionId);
            payload.put(TTS, tts);
            payload.put(IS_OPEN_MIC, isOpenMic);
            payload.put(IGNORE_MUTE, ignoreMute);
            payload.put(FEEDBACK, feedback);
            payload.put(SECRET_KEY, secretKey != null ? secretKey : "");
            payload.put(ORAL_APP_KEY, oralAppKey != null ? oralAppKey : "");
            payload.put(PKG, context.getPackageName());
            payload.put(WAKEUP_TYPE, wakeupType);

            obj.put(DATA, payload);

            cursor = client.query(connectUri, null, obj.toString(), null, null);
            Bundle bundle = cursor.getExtras();
            int id = bundle.getInt(DATA, -1);
            Log.e("AliTVASRManager", "sessionId = " + sessionId + ", id = " + id + ",isOpenMic = " + isOpenMic + ", tts=" + tts);
            if (id > 0 && null != listener) {
                GenieApi api = GenieApi.getInstance(context);
                api.setOnTtsInfo(id, listener);
            }
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(cursor);
            Utils.releaseQuietly(client);
        }

        return -1;
    }

    /**
     * Ignores a non-positive id, a null listener or a null context. If
     * AgisManager.getPreviousEndTts() already equals sessionId, the listener gets STATUS_STOP
     * synchronously on the caller's thread and nothing is registered. Otherwise it installs an
     * observer like playTTS does.
     */
    public static void registerTtsCallback(Context context, int sessionId, onTtsListener listener) {
        if (sessionId > 0 && null != listener && null != context) {
            AgisManager agisManager = AgisManager.getInstance(context);
            int previousEndTts = agisManager.getPreviousEndTts();
            if (previousEndTts == sessionId) {
                Log.d("AliTVASRManager", "registerTtsCallback is end:" + sessionId);
                listener.onTtsCallback(sessionId, onTtsListener.STATUS_STOP);
            } else {
                GenieApi api = GenieApi.getInstance(context);
                api.registerTtsCallback(sessionId, listener);
            }
        }
    }


    /**
     * Delegates to stopTTS, so besides dropping the observer it also sends a stop request for that
     * id.
     */
    public static void unregisterTtsCallback(Context context, int sessionId) {
        stopTTS(context, sessionId);
    }

    /**
     * Runs on the caller's thread. First drops the local observer for ttsId without any callback,
     * then inserts a code-5 stop request carrying the id.
     */
    public static void stopTTS(Context context, int ttsId) {
        ContentProviderClient client = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            GenieApi api = GenieApi.getInstance(context);
            // Done before the request so that no status arriving later for this id reaches the old
            // listener. This only takes effect if ttsId is the currently active observer.
            api.setOnTtsInfo(ttsId);
            Uri connectUri = Uri.parse("content://" + AUTHORITY + "/" + TABLE_GENIEAP_NAME);
            client = resolver.acquireUnstableContentProviderClient(connectUri);
            ContentValues values = new ContentValues();
            values.put(SESSION_ID, ttsId);
            values.put(METHOD, METHOD_stopTTS);
            client.insert(connectUri, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.releaseQuietly(client);
        }
    }

    private Context                 mContext;
    /**
     * Observers are created with this handler, so their onChange and listener callbacks run on the
     * main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public Handler getMainHandler() {
        return mMainHandler;
    }

    /**
     * Wraps the id and listener in a new observer and installs it as the current one, registering
     * it on the session URI.
     */
    private void setOnTtsInfo(int sessionId, onTtsListener listener) {
        onTtsInfo ttsInfo = new onTtsInfo(getMainHandler(), sessionId, listener);
        setOnTtsInfo(ttsInfo, false, true);
    }

    /**
     * Observer bound to one TTS session. A null listener marks it as finished and stops it from
     * delivering further callbacks.
     */
    private class onTtsInfo extends ContentObserver {
        int     sessionId;
        onTtsListener listener;

        public onTtsInfo(Handler handler, int sessionId, onTtsListener listener) {
            super(handler);
            this.sessionId = sessionId;
            this.listener = listener;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d("AliTVASRManager", "onChange selfChange = " + selfChange + ", uri = " + uri.toString());
            // Read once into a local, because another thread may null the field while this runs.
            onTtsListener listener = this.listener;
            if (null == listener) {
                return;
            }
            try {
                // The status comes from the "status" query parameter of the notified URI, while
                // the id comes from the observer. For example, a notification on
                // .../GenieApi/7?status=2 calls back (7, 2) and then retires the observer. A
                // missing or non-numeric value throws and is only printed.
                int status = Integer.valueOf(uri.getQueryParameter(STATUS));
                listener.onTtsCallback(sessionId, status);
                if (status == onTtsListener.STATUS_STOP ||
                        status == onTtsListener.STATUS_EXCEPTION) {
                    // A terminal status clears the listener and retires the observer with end =
                    // true, which suppresses the extra STATUS_EXCEPTION callback.
                    this.listener = null;
                    setOnTtsInfo(this, true, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Status values handed to onTtsCallback. STATUS_STOP and STATUS_EXCEPTION are final for a
     * session.
     */
    public interface onTtsListener {
        int STATUS_NORMAL = 0;
        int STATUS_START = 1;
        int STATUS_STOP = 2;
        int STATUS_EXCEPTION = 3;

        void onTtsCallback(int sessionId, int status);
    }

    /**
     * The single active TTS observer, guarded by synchronized(this).
     */
    private onTtsInfo mOnTtsInfo;

    /**
     * Removes the current observer only if it belongs to sessionId; otherwise it does nothing. No
     * callback is made.
     */
    private void setOnTtsInfo(final int sessionId) {
        onTtsInfo tmp = null;
        synchronized (this) {
            if (null != mOnTtsInfo && mOnTtsInfo.sessionId == sessionId) {
                tmp = mOnTtsInfo;
                mOnTtsInfo = null;
            }
        }
        if (null != tmp) {
            try {
                tmp.listener = null;
                // Unregistering happens outside the lock; only the slot swap needs it.
                mContext.getContentResolver().unregisterContentObserver(tmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Two modes. With end = true, ttsInfo is retired and the slot is cleared only if it still
     * holds ttsInfo. With end = false, ttsInfo becomes current, is registered on its session URI
     * when addListener is set, and the previous observer is retired.
     */
    private void setOnTtsInfo(onTtsInfo ttsInfo, boolean end, boolean addListener) {
        onTtsInfo tmp = null;
        synchronized (this) {
            if (end) {
                tmp = ttsInfo;
                if (mOnTtsInfo == ttsInfo) {
                    mOnTtsInfo = null;
                }
            } else {
                tmp = mOnTtsInfo;
                mOnTtsInfo = ttsInfo;
                if (addListener && null != ttsInfo) {
                    try {
                        String uri = "content://" + AUTHORITY + "/" + TABLE_GENIEAP_NAME + "/" + ttsInfo.sessionId;
                        Uri connectUri = Uri.parse(uri);
                        Log.d("AliTVASRManager", "register observer url = " + uri);
                        // notifyForDescendants is false, and the path ends in this session's id.
                        mContext.getContentResolver().registerContentObserver(connectUri, false, ttsInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Callbacks and unregistering run after the lock is released, so listener code never runs
        // while it is held.
        if (null != tmp) {
            try {
                if (!end) {
                    onTtsListener listener = tmp.listener;
                    if (null != listener) {
                        // Only on replacement: a superseded session whose listener is still set
                        // learns it ended through STATUS_EXCEPTION.
                        listener.onTtsCallback(tmp.sessionId, onTtsListener.STATUS_EXCEPTION);
                    }
                }
                tmp.listener = null;
                Log.d("AliTVASRManager", "unregister observer sessionId = " + tmp.sessionId);
                mContext.getContentResolver().unregisterContentObserver(tmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Instance-side registration used by the static registerTtsCallback. It repeats the argument
     * check, then installs like setOnTtsInfo(int, onTtsListener).
     */
    private void registerTtsCallback(int sessionId, onTtsListener listener) {
        if (sessionId > 0 && null != listener) {
            onTtsInfo ttsInfo = new onTtsInfo(getMainHandler(), sessionId, listener);
            setOnTtsInfo(ttsInfo, false, true);
        }
    }

    /**
     * Posted to Router's handler and fire-and-forget. The payload is sent as a JSON string under
     * DATA with code 20. secondType is left out when empty, and dataDetail and extendInfo when
     * null. With org.json, a null firstType also leaves its key out.
     */
    public static void userHistoryReport(final Context context, final String firstType,
                                         final String secondType, final JSONObject dataDetail, final JSONObject extendInfo) {
        Router.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ContentProviderClient client = null;
                try {
                    ContentResolver resolver = context.getContentResolver();
                    Uri connectUri = Uri.parse("content://" + AUTHORITY + "/" + TABLE_GENIEAP_NAME);
                    client = resolver.acquireUnstableContentProviderClient(connectUri);
                    JSONObject payload = new JSONObject();
                    payload.put("firstType", firstType);
                    if (!TextUtils.isEmpty(secondType)) {
                        payload.put("secondType", secondType);
                    }
                    if (null != dataDetail) {
                        payload.put("dataDetail", dataDetail);
                    }
                    if (null != extendInfo) {
                        payload.put("extendInfo", extendInfo);
                    }
                    ContentValues values = new ContentValues();
                    values.put(DATA, payload.toString());
                    values.put(METHOD, METHOD_userHistoryReport);
                    client.insert(connectUri, values);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.releaseQuietly(client);
                }
            }
        });
    }
}
