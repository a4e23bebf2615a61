/*
 * Turns each connectivity broadcast into one SystemEvent posted on the default EventBus. Below API
 * 23 it asks for the legacy Wi-Fi and mobile entries by type; from API 23 it walks every Network
 * the ConnectivityManager reports. Any exception is caught and printed, and then no event is
 * posted for that broadcast.
 */
package com.lz.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.lz.base.eventbus.SystemEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts a {@link SystemEvent} with the current connection type:
 * 101 for Wi-Fi, 102 for mobile data, 100 for no connection.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT < 23) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // Wi-Fi is tested first, so when both Wi-Fi and mobile are connected only the
                // Wi-Fi event is posted.
                if (wifiNetworkInfo.isConnected()) {
                    EventBus.getDefault().post(new SystemEvent(101));
                    return;
                }
                // getNetworkInfo returns null for a network type the device does not support, so a
                // device without mobile data falls through to the no-connection event.
                if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) {
                    EventBus.getDefault().post(new SystemEvent(102));
                    return;
                }

                EventBus.getDefault().post(new SystemEvent(100));
                return;
            } else {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // These flags record whether the loop already posted, so the fallback below never
                // posts a second event.
                boolean isWifiState = false;
                boolean isMobileState = false;
                Network[] networks = connectivityManager.getAllNetworks();
                NetworkInfo networkInfo;
                // The first connected Wi-Fi or mobile network decides the event.
                for (int i = 0; i < networks.length; i++) {
                    networkInfo = connectivityManager.getNetworkInfo(networks[i]);
                    // A network can disappear between getAllNetworks and this lookup, which yields
                    // null, so it is skipped rather than ending the scan.
                    if (networkInfo == null) continue;
                    // List order decides, not type: with networks [mobile, Wi-Fi], both connected,
                    // the mobile event is posted.
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                        isWifiState = true;
                        EventBus.getDefault().post(new SystemEvent(101));
                        break;
                    }
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected()) {
                        isMobileState = true;
                        EventBus.getDefault().post(new SystemEvent(102));
                        break;
                    }
                }
                // Reached with an empty array, or when only other types such as Ethernet are
                // connected.
                if (!isWifiState && !isMobileState) {
                    EventBus.getDefault().post(new SystemEvent(100));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
