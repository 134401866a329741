/*
 * Checks one at a time, with no provider or other process, the smaller rules the routers rely on.
 * These are how the retry delay grows with the retry count, when a registration or a server record
 * counts as usable, and how event subscriptions and connection listeners are added and removed,
 * duplicates included. The last test shows that removing the last connection listener drops its
 * queued lookup.
 */
package com.alibaba.ailabs.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.ailabs.ipc.bean.RegisterInfo;
import com.alibaba.ailabs.ipc.bean.ServerInfo;
import com.alibaba.ailabs.ipc.conn.ISvrConn;
import com.alibaba.ailabs.ipc.conn.SvrConnInfo;
import com.alibaba.ailabs.ipc.conn.SvrConnInfos;
import com.alibaba.ailabs.ipc.conn.SvrConnMgr;
import com.alibaba.ailabs.ipc.event.Event;
import com.alibaba.ailabs.ipc.event.EventBus;
import com.alibaba.ailabs.ipc.event.OnEventListener;
import com.alibaba.ailabs.ipc.utils.Consts;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the router jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RouterRulesTest {

    @Test
    public void theBackOffGrowsWithTheRetryCountAndStopsGrowing() {
        // A negative count is raised so the next count is 1. The count grows by one, so 1 gives 2,
        // and it stops at RETRY_TIMEOUT.length - 2 however large the input.
        assertEquals(1, Consts.getNextRetryCount(-5));
        assertEquals(2, Consts.getNextRetryCount(1));
        assertEquals(Consts.RETRY_TIMEOUT.length - 2, Consts.getNextRetryCount(100));
        // The timeouts at indexes 0, 5 and 100 are checked 50 times and only as ranges. Index 4 is
        // checked once, as exactly 1500, and 100 falls in the range of the table's last steps.
        for (int i = 0; i < 50; i++) {
            long first = Consts.getRetryTimeout(0);
            assertTrue(first >= 50 && first < 1200);
            long middle = Consts.getRetryTimeout(5);
            assertTrue(middle >= 1700 && middle < 2000);
            long last = Consts.getRetryTimeout(100);
            assertTrue(last >= 15000 && last < 90000);
        }
        assertEquals(1500, Consts.getRetryTimeout(4));
    }

    @Test
    public void aRegistrationIsLocalOrRemoteOnlyWithWhatItNeeds() {
        // The (Object) cast picks the local-object constructor over the String one, which takes an
        // authority.
        assertTrue(new RegisterInfo((Object) "server").isLocalServer());
        assertFalse(new RegisterInfo((Object) null).isLocalServer());
        assertTrue(new RegisterInfo(true, new Binder()).isLocalServer());
        assertFalse(new RegisterInfo(true, new Binder()).isRemoteServer());
        // With true, a registration is local only if it has a binder; with false, it is remote
        // only if it has one.
        assertFalse(new RegisterInfo(true, null).isLocalServer());
        assertTrue(new RegisterInfo(false, new Binder()).isRemoteServer());
        assertFalse(new RegisterInfo(false, null).isRemoteServer());
        RegisterInfo byUri = new RegisterInfo("some.authority");
        assertTrue(byUri.isRemoteServer());
        assertFalse(byUri.isLocalServer());
        // An empty authority makes no remote registration, while a non-empty one is remote and not
        // local.
        assertFalse(new RegisterInfo("").isRemoteServer());
    }

    @Test
    public void aServerIsAvailableOnlyWithANameAndWhatItsTypeNeeds() {
        ServerInfo info = new ServerInfo();
        // A binder alone does not make a server available; it also needs a server name.
        info.setBinder(null, new Binder());
        assertFalse(info.isAvailable());
        info.setServerName("svc");
        assertTrue(info.isAvailable());
        info.setBinder(null, null);
        assertFalse(info.isAvailable());
        // With no binder, a content provider type needs a uri and a service type needs an action
        // as well as the package. The local object type counts as available here with its binder
        // still null.
        info.setType(Consts.TYPE_CONTENT_PROVIDER);
        assertFalse(info.isAvailable());
        info.setUri("some.authority");
        assertTrue(info.isAvailable());
        info.setType(Consts.TYPE_SERVICE);
        info.setPackageName("some.app");
        assertFalse(info.isAvailable());
        info.setAction("some.action");
        assertTrue(info.isAvailable());
        info.setType(Consts.TYPE_LOCAL_OBJECT);
        assertTrue(info.isAvailable());
    }

    @Test
    public void theEventBusCallsEachSubscriberOnceAndUnsubscribesByNameOrEverywhere() {
        EventBus bus = new EventBus();
        List<String> heard = new ArrayList<>();
        OnEventListener listener = event -> heard.add(event.getName());
        bus.subscribe("a", listener);
        // Subscribing the same listener twice to "a" still gives one call per event. The
        // subscription to the empty name hears neither "a" nor "c", so it does not catch all
        // names, and "c" has no subscriber.
        bus.subscribe("a", listener);
        bus.subscribe("b", listener);
        bus.subscribe("", listener);
        bus.publish(new Event("a"));
        bus.publish(new Event("c"));
        assertEquals(List.of("a"), heard);

        bus.unsubscribe("a", listener);
        bus.publish(new Event("a"));
        bus.publish(new Event("b"));
        assertEquals(List.of("a", "b"), heard);

        bus.subscribe("a", listener);
        // Unsubscribing with a null name removes the listener from every name, so neither "a" nor
        // "b" is heard afterwards.
        bus.unsubscribe(null, listener);
        bus.publish(new Event("a"));
        bus.publish(new Event("b"));
        assertEquals(List.of("a", "b"), heard);
    }

    @Test
    public void aConnectionListenerIsAddedOnceAndRemovedByIdentity() {
        SvrConnInfos infos = new SvrConnInfos(null, "svc");
        ISvrConn first = (name, binder) -> { };
        ISvrConn second = (name, binder) -> { };
        infos.add(first, false);
        // Adding the same listener again adds no entry; the entry it already has now reports
        // always alive.
        infos.add(first, true);
        infos.add(second, false);
        assertEquals(2, infos.getConnsInfos().size());
        assertTrue(infos.getConnsInfos().get(0).isAwaysAlive());

        // A collected listener's entry after the one removed does not stand in for it.
        infos.getConnsInfos().add(new SvrConnInfo(false, null));
        // remove returns the entry it removed, and a second remove of the same listener returns
        // null.
        assertEquals(first, infos.remove(first).getListener());
        assertNull(infos.remove(first));
        assertEquals(second, infos.remove(second).getListener());
        // The list counts as empty even though the entry with a null listener was added to it.
        assertTrue(infos.isEmpty());
    }

    @Test
    public void removingTheLastListenerCancelsItsQueuedRetry() {
        List<String> asked = new ArrayList<>();
        // The function given to SvrConnMgr looks up a server by name; it records each name it is
        // asked for and never finds one.
        SvrConnMgr mgr = new SvrConnMgr(new Handler(Looper.getMainLooper()), name -> {
            asked.add(name);
            return null;
        });
        ISvrConn first = (name, binder) -> { };
        mgr.add("svc", first, true);
        // Removing the only listener returns true. Neither the cancelled lookup from the first add
        // nor the later add with false asks for svc within five seconds.
        assertTrue(mgr.remove("svc", first));
        mgr.add("svc", (name, binder) -> { }, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(asked.isEmpty());
    }
}
