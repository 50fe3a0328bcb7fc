// Stand-in for the MSA device-identifier SDK (com.bun.miitmdid.core.MdidSdkHelper), which no
// package registry serves. Written from its caller LeyoCore. This device's OAID is a UUID made
// once and kept in the app's SharedPreferences.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    private static final String SP_NAME = "miitmdid_stand_in";

    /**
     * Calls listener.OnSupport(true, supplier) at once; returns 0.
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                // The OAID here is per app and is reset by clearing app data; the MSA SDK reads
                // one device-wide OAID from the system.
                String oaid = sp.getString("oaid", null);
                if (oaid == null) {
                    oaid = UUID.randomUUID().toString();
                    sp.edit().putString("oaid", oaid).apply();
                }
                return oaid;
            }
        });
        return 0;
    }
}
