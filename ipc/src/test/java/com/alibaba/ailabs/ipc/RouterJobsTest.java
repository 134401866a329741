/*
 * Drives the IPC routers end to end inside one Robolectric process. A MultiProvider installed at
 * an authority answers queries with its MultiRouter binder. Router and LocalRouter instances reach
 * that MultiRouter through the authority, and a second LocalRouter registered under a made-up pid
 * plays the part of another process. Registration, connection listeners, event forwarding and
 * reconnection run on the router handler's looper, so each test steps that looper with idle() for
 * long enough to cover the delay it waits on before asserting.
 */
package com.alibaba.ailabs.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.alibaba.ailabs.ipc.bean.RegisterInfo;
import com.alibaba.ailabs.ipc.client.LocalRouter;
import com.alibaba.ailabs.ipc.event.Event;
import com.alibaba.ailabs.ipc.event.OnEventListener;
import com.alibaba.ailabs.ipc.remote.BaseClient;
import com.alibaba.ailabs.ipc.remote.BaseSvr;
import com.alibaba.ailabs.ipc.remote.BaseSvrMgr;
import com.alibaba.ailabs.ipc.remote.CommuClient;
import com.alibaba.ailabs.ipc.remote.CommuSvr;
import com.alibaba.ailabs.ipc.server.MultiProvider;
import com.alibaba.ailabs.ipc.server.MultiRouter;
import com.alibaba.ailabs.ipc.server.MultiRouters;
import com.alibaba.ailabs.ipc.utils.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One test per router job, through Router, LocalRouter, MultiProvider and MultiRouter as they join.
 * Each test has its own authority, since routers and MultiRouters are process-wide singletons.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterJobsTest {
    /**
     * A pid other than this process's own, so the MultiRouter takes the LocalRouter registered
     * under it for a different process.
     */
    private static final int OTHER_PID = 4242;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Robolectric creates the provider with this authority and registers it, so content queries to
     * the authority reach the provider from then on.
     */
    static void install(Class<? extends ContentProvider> provider, String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        Robolectric.buildContentProvider(provider).create(info);
    }

    /**
     * Runs only what the router handler's looper has queued within the next ms of fake time; a
     * retry or reconnect delay longer than ms stays pending.
     */
    static void idle(long ms) {
        shadowOf(Router.getHandler().getLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Installs a MultiProvider at the authority and returns the MultiRouter it hands out. */
    private IMultiRouter multiRouter(String authority) {
        install(MultiProvider.class, authority);
        // MultiProvider.query answers with the MultiRouter's cursor, Utils.getBinderFromProvider
        // takes the binder out of it, and asInterface wraps that binder as an IMultiRouter.
        return IMultiRouter.Stub.asInterface(Utils.getBinderFromProvider(context, authority));
    }

    /** A LocalRouter registered with the MultiRouter as another process's would be. */
    private LocalRouter otherProcess(IMultiRouter multiRouter, String uri) throws Exception {
        LocalRouter other = new LocalRouter(context, uri);
        // Registers straight with the MultiRouter under the other pid and package, which is how
        // the test makes this LocalRouter count as another process's.
        multiRouter.registerLocalRouter(OTHER_PID, "other.app", other, null);
        return other;
    }

    @Test
    public void localServersAreRegisteredFoundAndRemoved() {
        // No provider is installed for test.i1, so only the in-process registry is used. A
        // RegisterInfo around a plain object is a local server, stored and found under its class
        // key and gone after unregister.
        Router router = Router.getInstance(context, "test.i1/multiRouter");
        StringBuilder server = new StringBuilder("local");
        router.registerServer(StringBuilder.class, new RegisterInfo(server));
        assertSame(server, router.getServer(StringBuilder.class));
        router.unregisterServer(StringBuilder.class);
        assertNull(router.getServer(StringBuilder.class));
    }

    @Test
    public void aServerOfOneProcessReachesAnotherAndLeavesIt() throws Exception {
        IMultiRouter multiRouter = multiRouter("test.i2");
        Router owner = Router.getInstance(context, "test.i2/multiRouter");
        LocalRouter other = otherProcess(multiRouter, "test.i2/multiRouter");
        Binder server = new Binder();

        // A RegisterInfo with false and a binder is a remote server, so it is handed to the
        // MultiRouter, where the other process's LocalRouter finds it by name.
        owner.registerServer("svc", new RegisterInfo(false, server));
        assertSame(server, other.getServer("svc"));

        owner.unregisterServer("svc");
        // After unregister, both the MultiRouter and the other LocalRouter answer null, so the
        // other side may not answer from a copy it kept.
        assertNull(multiRouter.getServer("svc"));
        assertNull(other.getServer("svc"));
    }

    @Test
    public void aServerRegisteredByUriIsTakenFromThatProvider() throws Exception {
        // There are two providers. test.i3 hosts the router in use, and the MultiRouter binder
        // served at test.i3.provider is what a registration naming that authority should resolve
        // to.
        multiRouter("test.i3");
        IMultiRouter served = multiRouter("test.i3.provider");
        Router router = Router.getInstance(context, "test.i3/multiRouter");

        router.registerServer("svc", new RegisterInfo("test.i3.provider"));
        // A server registered by authority is the binder the provider at that authority hands out,
        // fetched when the name is looked up.
        assertSame(served.asBinder(), router.getServer("svc"));
    }

    @Test
    public void aConnectionListenerHearsOfTheServerOnceItIsThere() throws Exception {
        IMultiRouter multiRouter = multiRouter("test.i4");
        Router router = Router.getInstance(context, "test.i4/multiRouter");
        List<IBinder> heard = new ArrayList<>();
        com.alibaba.ailabs.ipc.conn.ISvrConn listener = (name, binder) -> heard.add(binder);

        // With the flag true the listener's entry is marked always alive; until a server of that
        // name exists, nothing is passed to it.
        router.registerServerConnection("svc", listener, true);
        // Nothing named svc is registered yet, so after 1500 ms of fake time the listener has
        // heard nothing, not even a null binder.
        idle(1500);
        assertTrue(heard.isEmpty());
        Binder server = new Binder();
        multiRouter.registerRemoteServer("svc", server, null);
        // After this further fake time the listener is told of the server now held by the
        // MultiRouter exactly once.
        idle(1600);
        assertEquals(List.of(server), heard);
        // A listener added while the server is held is told once; the first is not told again.
        List<IBinder> later = new ArrayList<>();
        com.alibaba.ailabs.ipc.conn.ISvrConn second = (name, binder) -> later.add(binder);
        router.registerServerConnection("svc", second, true);
        idle(1600);
        assertEquals(List.of(server), later);
        assertEquals(List.of(server), heard);

        // Both listeners go before the server is replaced, so the new binder registered afterwards
        // should reach neither list.
        router.unregisterServerConnection("svc", second);
        router.unregisterServerConnection("svc", listener);
        idle(10);
        multiRouter.unregisterRemoteServer("svc");
        multiRouter.registerRemoteServer("svc", new Binder(), null);
        // Five seconds of fake time is long enough for any lookup still queued for svc to run, and
        // heard still holds only the first server.
        idle(5000);
        assertEquals(1, heard.size());
    }

    @Test
    public void eventsReachSubscribersHereAndInTheOtherProcesses() throws Exception {
        IMultiRouter multiRouter = multiRouter("test.i5");
        // The publishing app is not the router's host: its package differs.
        Context app = new android.content.ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "publishing.app";
            }

            @Override
            public Context getApplicationContext() {
                // Returning this keeps the overridden package name even where the router takes the
                // application context instead of the given one.
                return this;
            }
        };
        LocalRouter router = new LocalRouter(app, "test.i5/multiRouter");
        List<Event> here = new ArrayList<>();
        List<Event> there = new ArrayList<>();
        OnEventListener listener = here::add;
        router.subscribe("ev", listener);
        LocalRouter other = otherProcess(multiRouter, "test.i5/multiRouter");
        // Runs the work posted by the first subscription and the other process's registration
        // before the other process subscribes.
        idle(300);
        other.subscribe("ev", there::add);
        idle(10);

        router.publish(new Event("ev"));
        idle(10);
        assertEquals(1, here.size());
        // The event was built with a name only; on arrival it holds the publishing context's
        // package and this process's pid, stamped while it was published.
        assertEquals("publishing.app", here.get(0).getPackageName());
        assertEquals(android.os.Process.myPid(), here.get(0).getPid());
        // The other LocalRouter hears it too, forwarded through the MultiRouter.
        assertEquals(1, there.size());

        router.unsubscribe("ev", listener);
        router.publish(new Event("ev"));
        idle(10);
        // Unsubscribing here stops only this router's listener; the other process keeps its
        // subscription and hears the second publish.
        assertEquals(1, here.size());
        assertEquals(2, there.size());
    }

    @Test
    public void aCommuClientCallsEachKindOfMethodOnACommuSvr() {
        List<Integer> calls = new ArrayList<>();
        Binder binder = new Binder();
        // A CommuSvr with version 7 whose onCommu records each method id and answers with one
        // result kind per id: 1 a boolean, 2 a string built from the in value, 3 a binder, 4 a
        // parcelable Event, and null for any other id.
        CommuSvr server = new CommuSvr(context, 7) {
            @Override
            protected Bundle onCommu(int m, Bundle bundle) {
                calls.add(m);
                switch (m) {
                    case 1: return getBundle(true);
                    case 2: return getBundle("text " + bundle.getString("in"));
                    case 3: return getBundle(null, null, binder);
                    case 4: return getBundle(new Event("parcel"));
                    default: return null;
                }
            }
        };
        Router router = Router.getInstance(context, "test.i6/multiRouter");
        // Registered as a local server (true), so getServer hands the same binder back in-process
        // without any provider.
        router.registerServer("commu", new RegisterInfo(true, server.getBinder()));
        CommuClient client = new CommuClient(context, router.<IBinder>getServer("commu"), null);
        Bundle in = new Bundle();
        in.putString("in", "hello");

        // getVersion reports the 7 given to the CommuSvr constructor.
        assertEquals(7, client.getVersion());
        assertTrue(client.callBooleanMethod(1, null));
        assertEquals("text hello", client.callStringMethod(2, in));
        assertSame(binder, client.callBinderMethod(3, null));
        assertEquals("parcel", client.<Event>callObjectMethod(4, null).getName());
        // Method 5 answers null, yet callVoidMethod reports true and callMethod gives an empty
        // Bundle, not null.
        assertTrue(client.callVoidMethod(5, null));
        assertTrue(client.callMethod(5, null).isEmpty());
        // The asynchronous call is only posted, so method 6 reaches the server once idle runs it.
        client.callAsynMethod(6, null);
        idle(10);
        // Method 5 shows up twice, once for each of the two synchronous calls of it, and 6 comes
        // last because it ran during idle.
        assertEquals(List.of(1, 2, 3, 4, 5, 5, 6), calls);
    }

    @Test
    public void aBaseClientHoldsASessionWithABaseSvrMgr() throws Exception {
        IMultiRouter multiRouter = multiRouter("test.i7");
        List<String> log = new ArrayList<>();
        // The router's thread tells of connections while a call may still be on its way.
        List<String> connections = new ArrayList<>();
        // Makes one BaseSvr session per registering client and logs its type. Each session answers
        // a call by calling its client back with method m + 1 and returns what the client gives.
        BaseSvrMgr manager = new BaseSvrMgr(context) {
            @Override
            public BaseSvr onClientCreate(Context ctx, String clientId, int type) {
                log.add("create type " + type);
                return new BaseSvr(ctx, clientId, type) {
                    @Override
                    public void onClientDied(boolean death) {
                        log.add("session died " + death);
                    }

                    @Override
                    public Bundle onCommu(int m, Bundle bundle) {
                        // The session answers through the client's own binder.
                        return callMethod(m + 1, bundle);
                    }
                };
            }

            @Override
            public void onClientDied(BaseSvr client, boolean death) {
                log.add("client died " + death);
            }
        };
        multiRouter.registerRemoteServer("mgr", manager.getBinder(), null);
        // A client of type 3 that reaches the manager registered as mgr through the router at
        // test.i7. Its onCommu logs the method and answers with the q string plus an exclamation
        // mark.
        BaseClient client = new BaseClient(context, "test.i7/multiRouter", "mgr", 3, 0) {
            @Override
            public void onConnectedChanged(boolean connected) {
                connections.add("first " + connected);
            }

            @Override
            protected Bundle onCommu(int m, Bundle bundle) {
                log.add("client got " + m);
                return getBundle(bundle.getString("q") + "!");
            }
        };

        client.register();
        idle(10);
        Bundle question = new Bundle();
        question.putString("q", "?");
        // Call 10 reaches the session, which calls method 11 on the client. The client answers
        // with "?!", and the session hands that back as the reply to call 10.
        assertEquals("?!", CommuClient.getString(client.callMethod(10, question)));
        // The asynchronous call takes the same path and shows up as client got 21 once idle runs
        // it.
        client.callAsynMethod(20, null);
        idle(10);
        // A second client of the held server is told it is connected; the first is not told again.
        BaseClient second = new BaseClient(context, "test.i7/multiRouter", "mgr", 4, 0) {
            @Override
            public void onConnectedChanged(boolean connected) {
                connections.add("second " + connected);
            }

            @Override
            protected Bundle onCommu(int m, Bundle bundle) {
                return null;
            }
        };
        second.register();
        // Enough fake time for the second client to register, be given its session and be told it
        // is connected.
        idle(1300);
        // Ending the first client's session logs client died before session died, each with false,
        // which is the flag an unregister gives.
        client.unregister();
        assertEquals(List.of("create type 3", "client got 11", "client got 21", "create type 4",
                "client died false", "session died false"), log);
        // Each client heard connected true once, and neither heard another change by the time of
        // this check.
        assertEquals(List.of("first true", "second true"), connections);
    }

    /** Refuses register, unregister and get of the names refuse0, refuse1 and refuse2. */
    public static class RefusingProvider extends MultiProvider {
        @Override
        public boolean onInterceptor(int type, String serverName) {
            // Type 0, 1 and 2 match the names refuse0, refuse1 and refuse2, which the test uses to
            // show that type 0 blocks register, type 1 unregister and type 2 get.
            return ("refuse" + type).equals(serverName);
        }
    }

    @Test
    public void aProviderInterceptorRefusesRegisterUnregisterAndGet() throws Exception {
        install(RefusingProvider.class, "test.i8");
        IMultiRouter multiRouter = IMultiRouter.Stub.asInterface(Utils.getBinderFromProvider(context, "test.i8"));
        Binder server = new Binder();
        for (int type = 0; type < 3; type++) {
            multiRouter.registerRemoteServer("refuse" + type, server, null);
        }
        multiRouter.unregisterRemoteServer("refuse1");
        assertNull(multiRouter.getServer("refuse0"));
        // refuse0 was never stored, refuse1 stays because its unregister was refused, and refuse2
        // is stored but its get is refused.
        assertSame(server, multiRouter.getServer("refuse1"));
        assertNull(multiRouter.getServer("refuse2"));
    }

    @Test
    public void theDefaultRouterReachesTheAppsOwnProvider() throws Exception {
        // The default router's authority is the app's package name plus Router.URI_SUFFIX, so a
        // MultiProvider installed there is enough for getDefault to reach it.
        String authority = context.getPackageName() + "." + Router.URI_SUFFIX;
        IMultiRouter multiRouter = multiRouter(authority);
        Binder server = new Binder();
        Router.getDefault(context).registerServer("svc", new RegisterInfo(false, server));
        assertSame(server, multiRouter.getServer("svc"));
    }

    /** Serves whichever MultiRouter the test says is the live one, as a restarted host would. */
    public static class RestartingProvider extends MultiProvider {
        /**
         * The MultiRouter whose cursor every query returns; pointing it at a new MultiRouter plays
         * a host process that has restarted.
         */
        static MultiRouter live;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return live.getCursor();
        }
    }

    @Test
    public void aLostMultiRouterIsFetchedAgainOnlyWhenKeepingTheConnection() throws Exception {
        MultiRouters routers = MultiRouters.getInstance(context);
        // Gets a plain MultiProvider, which refuses nothing, as its interceptor.
        RestartingProvider.live = new MultiRouter(new MultiProvider(), routers, "test.i10");
        install(RestartingProvider.class, "test.i10");
        LocalRouter keeping = new LocalRouter(context, "test.i10/multiRouter");
        LocalRouter leaving = new LocalRouter(context, "test.i10/multiRouter");
        // Only this router stops fetching the MultiRouter again once it is lost.
        leaving.setKeepConnection(false);
        Binder kept = new Binder();
        Binder left = new Binder();
        keeping.registerServer("kept", new RegisterInfo(false, kept));
        leaving.registerServer("left", new RegisterInfo(false, left));
        idle(500);

        MultiRouter restarted = new MultiRouter(new MultiProvider(), routers, "test.i10");
        RestartingProvider.live = restarted;
        // Calling binderDied by hand plays the death of the old MultiRouter. The keeping router
        // fetches the new one through the provider and registers its server there again, and the
        // leaving router does not.
        keeping.binderDied();
        leaving.binderDied();
        // Three seconds of fake time covers the wait before the keeping router fetches the
        // MultiRouter again.
        idle(3000);
        assertSame(kept, restarted.getServer("kept"));
        assertNull(restarted.getServer("left"));
    }
}
