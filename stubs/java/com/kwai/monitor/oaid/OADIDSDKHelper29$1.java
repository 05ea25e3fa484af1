package com.kwai.monitor.oaid;

/**
 * Stand-in for the tracking SDK's probe of the MSA device-id SDK 1.0.29: like the real one it
 * fails to load when that SDK's classes are absent.
 */
public class OADIDSDKHelper29$1 {
    static {
        try {
            Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public void onSupport(Object supplier) {
    }
}
