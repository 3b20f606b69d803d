/*
 * Answers device questions from framework resources, display metrics, build fields and network
 * interfaces; every method is static and keeps no state. The two navigation-bar checks rely on
 * different evidence: a framework flag, or a gap between the real screen height and the height
 * given to apps.
 */
package com.mireto.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public class DeviceUtil {

    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the framework has no such bool, and the id > 0 test turns
        // that into false instead of a failed resource lookup.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    /** True when the screen's real height is larger than the height given to apps. */
    public static boolean checkDeviceHasNavigationBar2(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics shown = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(shown);
        // Example: a real height of 2340 px against 2210 px given to apps reports a bar; equal
        // heights report none.
        return real.heightPixels > shown.heightPixels;
    }

    /** An id made from the build's fields: the same on one device, needs no permission. */
    public static String getDeviceId() {
        // The UUID's two halves are the hash codes of the joined build fields and of the
        // fingerprint. Devices with identical build values get the same id, and String.valueOf
        // turns a null fingerprint into "null" instead of throwing.
        String board = "35" + Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return new UUID(board.hashCode(), String.valueOf(Build.FINGERPRINT).hashCode()).toString();
    }

    /** The first IPv4 address of this device that is not the loopback. */
    public static String getIPAddress(Context context) {
        try {
            // Interfaces and their addresses are walked in the order the system lists them. The
            // first IPv4 address that is not loopback wins, and IPv6 addresses are passed over.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both after an exception and when no interface has a qualifying address.
        return "127.0.0.1";
    }

    public static boolean isHUAWEI() {
        // The whole manufacturer string must match here, ignoring case, whereas getSystem only
        // needs the name to be contained in it.
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** "sys_miui", "sys_emui", "sys_flyme" or "sys_other", by maker. */
    public static String getSystem() {
        // String.valueOf guards against a null manufacturer, and contains lets a longer
        // manufacturer string still match.
        String maker = String.valueOf(Build.MANUFACTURER).toLowerCase();
        if (maker.contains("xiaomi")) {
            return "sys_miui";
        } else if (maker.contains("huawei")) {
            return "sys_emui";
        } else if (maker.contains("meizu")) {
            return "sys_flyme";
        }
        return "sys_other";
    }
}
