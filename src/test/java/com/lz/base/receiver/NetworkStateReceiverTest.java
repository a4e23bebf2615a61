/*
 * Robolectric tests that send connectivity broadcasts and check which SystemEvent types reach the
 * default EventBus. Each test builds fake network state on the shadow ConnectivityManager, sends
 * CONNECTIVITY_ACTION, drains the main looper, then compares the collected types. The test
 * instance subscribes in setUp and unsubscribes in tearDown. While subscribed, onEvent fills the
 * shared received list, which broadcast clears before each send.
 */
package com.lz.base.receiver;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.net.NetworkInfo.DetailedState.CONNECTED;
import static android.net.NetworkInfo.DetailedState.DISCONNECTED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;

import com.lz.base.eventbus.SystemEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    /**
     * broadcast returns this same list rather than a copy, so each assertion runs before the next
     * broadcast clears it.
     */
    private final List<Integer> received = new ArrayList<>();
    private ShadowConnectivityManager connectivity;

    @Subscribe
    public void onEvent(SystemEvent event) {
        received.add(event.getType());
    }

    @Before
    public void setUp() {
        connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        // Starts every test from an empty network set.
        connectivity.clearAllNetworks();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Keeps this instance from collecting events posted on the shared default bus after the
        // test ends.
        EventBus.getDefault().unregister(this);
    }

    private void network(int id, int type, boolean connected) {
        // Both the detailed state and isConnected follow the connected flag.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? CONNECTED : DISCONNECTED, type, 0, true, connected);
        connectivity.addNetwork(ShadowNetwork.newInstance(id), info);
        // Also makes this info the one returned for its type, so lookups by network and by type
        // see the same state.
        connectivity.setNetworkInfo(type, info);
    }

    private List<Integer> broadcast() {
        received.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is queued on the main looper, so idling it delivers the broadcast and any
        // event posting before the list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return received;
    }

    @Test
    public void postsConnectionTypeOnEachChange() {
        network(1, TYPE_WIFI, true);
        // One connected wifi network yields exactly one event, type 101.
        assertEquals(List.of(101), broadcast());
        network(1, TYPE_WIFI, false);
        network(2, TYPE_MOBILE, true);
        // Wifi was re-added as disconnected and mobile as connected, so the expected type becomes
        // 102.
        assertEquals(List.of(102), broadcast());
        connectivity.clearAllNetworks();
        assertEquals(List.of(100), broadcast());
    }

    @Test
    public void belowApi23WifiOnlyDevicePostsNoneAndWifiWins() {
        // Forces SDK_INT to 22 by reflection, so the broadcast is handled as on that API level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        network(1, TYPE_WIFI, false);
        // Null mobile info leaves wifi, which is disconnected, as the only network, so 100 is
        // expected.
        connectivity.setNetworkInfo(TYPE_MOBILE, null);
        assertEquals(List.of(100), broadcast());
        network(2, TYPE_MOBILE, true);
        network(1, TYPE_WIFI, true);
        // With mobile and wifi both connected, the single expected event is 101.
        assertEquals(List.of(101), broadcast());
    }
}
