// Stand-in for the assistant host app, another program that can't be had here. start() sets it up
// in a Robolectric run as the host's process would be: the project's MultiProvider at the server
// authority, with a server (HostServer) registered through a LocalRouter of its own under each
// name that the SDK asks for; the host's provider (the GenieApi table and the change URIs of
// userinfo and datacenter/<key>); and the data center provider that answers gesturerecognize.
// The userinfo server answers success under "v" too, as the account calls read it.
// The host lives as long as the process, as the SDK's singletons do; each start() clears what it
// kept.
package com.alibaba.ailabs.genie.assistant.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.ailabs.ipc.bean.RegisterInfo;
import com.alibaba.ailabs.ipc.client.LocalRouter;
import com.alibaba.ailabs.ipc.server.MultiProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AssistantHost {
    public static final String SERVER_AUTHORITY = "com.alibaba.ailabs.genie.assistant.server";
    public static final String PROVIDER_AUTHORITY = "com.alibaba.ailabs.genie.assistant.provider";
    public static final String DATA_CENTER_AUTHORITY = "com.alibaba.ailabs.genie.datacenter.DataCenterProvider";
    public static final String PREFIX = "com.alibaba.ailabs.genie.assistant.";
    public static final String ALIVE = "com.ailabas.alibaba.genie.alive";
    private static final String[] NAMES = {PREFIX + "asr", PREFIX + "mmi", PREFIX + "agis",
            PREFIX + "userinfo", PREFIX + "datacenter", PREFIX + "gestures", PREFIX + "task",
            PREFIX + "vision", PREFIX + "childface", ALIVE};

    private static final int METHOD_STOP_TTS = 5;
    private static final int METHOD_PLAY_TTS = 4;
    private static final int METHOD_PLAY_TTS_EX = 30;

    private static AssistantHost sHost;

    private final Context mContext;
    private final LocalRouter mRouter;
    private final Map<String, HostServer> mServers = new HashMap<>();
    private final Map<String, String> mData = new ConcurrentHashMap<>();
    private final List<JSONObject> mQueries = new CopyOnWriteArrayList<>();
    private final List<ContentValues> mInserts = new CopyOnWriteArrayList<>();
    private int mLastTtsId;
    private int mLastEndedTts = -1;
    private int mGestureOpen;

    /** Starts the host, or clears what the running one kept; installs its providers each time. */
    public static synchronized AssistantHost start(Context context) {
        install(MultiProvider.class, SERVER_AUTHORITY);
        install(GenieProvider.class, PROVIDER_AUTHORITY);
        install(DataCenterProvider.class, DATA_CENTER_AUTHORITY);
        if (null == sHost) {
            sHost = new AssistantHost(context);
        } else {
            sHost.reset();
        }
        return sHost;
    }

    private static void install(Class<? extends ContentProvider> provider, String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        Robolectric.buildContentProvider(provider).create(info);
    }

    private AssistantHost(Context context) {
        mContext = context.getApplicationContext();
        mRouter = new LocalRouter(mContext, SERVER_AUTHORITY);
        for (String name : NAMES) {
            HostServer server = newServer(name);
            mServers.put(name, server);
            mRouter.registerServer(name, new RegisterInfo(false, server.getBinder()));
        }
    }

    private HostServer newServer(String name) {
        if ((PREFIX + "datacenter").equals(name)) {
            return new HostServer(mContext) {
                @Override
                protected Bundle answer(int method, Bundle data) {
                    return dataCenter(method, data);
                }
            };
        }
        if ((PREFIX + "userinfo").equals(name)) {
            return new HostServer(mContext) {
                @Override
                protected Bundle answer(int method, Bundle data) {
                    // The account calls read their success from "v".
                    Bundle answer = super.answer(method, data);
                    answer.putBoolean("v", true);
                    return answer;
                }
            };
        }
        if ((PREFIX + "agis").equals(name)) {
            return new HostServer(mContext) {
                @Override
                protected Bundle answer(int method, Bundle data) {
                    if (method != 2) {
                        return super.answer(method, data);
                    }
                    Bundle answer = new Bundle();
                    answer.putInt("s", mLastEndedTts);
                    return answer;
                }
            };
        }
        return new HostServer(mContext);
    }

    private synchronized void reset() {
        for (HostServer server : mServers.values()) {
            server.reset();
        }
        mData.clear();
        mQueries.clear();
        mInserts.clear();
        mLastTtsId = 0;
        mLastEndedTts = -1;
        mGestureOpen = 0;
    }

    /** The server of a full name, or of a name after "com.alibaba.ailabs.genie.assistant.". */
    public HostServer server(String name) {
        HostServer server = mServers.get(name);
        return null != server ? server : mServers.get(PREFIX + name);
    }

    /** Set ("k", "v", notify "n") and get ("k", answering "v") of the data center's values. */
    private Bundle dataCenter(int method, Bundle data) {
        String key = data.getString("k");
        if (method == 1) {
            String value = data.getString("v");
            if (null == value) {
                mData.remove(key);
            } else {
                mData.put(key, value);
            }
            if (data.getBoolean("n")) {
                notifyChange("datacenter/" + key);
            }
            return HostServer.getBundle(true);
        }
        Bundle answer = new Bundle();
        if (method == 2 && mData.containsKey(key)) {
            answer.putString("v", mData.get(key));
        }
        return answer;
    }

    private void notifyChange(String path) {
        mContext.getContentResolver().notifyChange(Uri.parse("content://" + PROVIDER_AUTHORITY + "/" + path), null);
    }

    /** Tells the listener of a TTS id its status; STOP (2) and EXCEPTION (3) end the id. */
    public void notifyTtsStatus(int ttsId, int status) {
        if (status == 2 || status == 3) {
            mLastEndedTts = ttsId;
        }
        notifyChange("GenieApi/" + ttsId + "?status=" + status);
    }

    public void notifyUserInfo() {
        notifyChange("userinfo");
    }

    /** The requests that GenieApi's queries carried (playTTS and playTTSEx), in order. */
    public List<JSONObject> getQueries() {
        return mQueries;
    }

    /** The values of every insert into GenieApi's table, in order. */
    public List<ContentValues> getInserts() {
        return mInserts;
    }

    public void setGestureOpen(int isOpen) {
        mGestureOpen = isOpen;
    }

    /** What the host's providers leave as it is. */
    private abstract static class HostProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The host's provider: GenieApi's table. */
    public static class GenieProvider extends HostProvider {
        /** A play request gets the next TTS id in the cursor's extras under "data". */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            AssistantHost host = sHost;
            MatrixCursor cursor = new MatrixCursor(new String[]{"data"});
            try {
                JSONObject request = new JSONObject(selection);
                host.mQueries.add(request);
                int method = request.optInt("method");
                if (method == METHOD_PLAY_TTS || method == METHOD_PLAY_TTS_EX) {
                    Bundle extras = new Bundle();
                    synchronized (host) {
                        extras.putInt("data", ++host.mLastTtsId);
                    }
                    cursor.setExtras(extras);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cursor;
        }

        /** Kept; a stopTTS ends its id. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            AssistantHost host = sHost;
            host.mInserts.add(values);
            Integer method = values.getAsInteger("method");
            if (null != method && method == METHOD_STOP_TTS) {
                host.mLastEndedTts = values.getAsInteger("sessionId");
            }
            return uri;
        }
    }

    /** The data center provider: gesturerecognize answers one row of "isopen". */
    public static class DataCenterProvider extends HostProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"isopen"});
            cursor.addRow(new Object[]{sHost.mGestureOpen});
            return cursor;
        }
    }
}
