package com.calrenor.gold.genhosting.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

public class Utils {
    /**
     * The hardware address of the first network interface that has one, as "aa:bb:cc:dd:ee:ff";
     * "02:00:00:00:00:00", Android's answer when the address is hidden, if none can be read.
     */
    public static String getPhoneMac(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length != 6) continue;
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) builder.append(':');
                    builder.append(String.format("%02x", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            // no readable interface
        }
        return "02:00:00:00:00:00";
    }

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
