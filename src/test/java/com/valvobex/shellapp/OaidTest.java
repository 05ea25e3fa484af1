/*
 * Checks that the application's OAID prefetch, run from onCreate, saves an id under "oaid" in the
 * "shell_app" preferences, chosen by the manufacturer Robolectric reports. The Meizu and vivo
 * cases register IdProvider at each maker's authority, so the saved value names the provider that
 * was read. The Huawei case binds a Binder to the open-ids action. fetch clears the preferences,
 * sets the maker, reruns onCreate and waits for the key, so each case starts with no saved id. An
 * unknown maker or an unbindable service must still save an empty string.
 */
package com.valvobex.shellapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class OaidTest {
    private static final String HUAWEI_ACTION = "com.uodis.opendevice.OPENIDS_SERVICE";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the prefetch writes, read and seeded directly by the tests.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("shell_app", Context.MODE_PRIVATE);

    /** A maker's id provider: answers its own authority as the OAID. */
    public static class IdProvider extends ContentProvider {
        @Override public boolean onCreate() {
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            // One row whose only column holds the provider's own authority, so the test can tell
            // which maker's provider the app queried.
            cursor.addRow(new Object[]{uri.getAuthority()});
            return cursor;
        }

        @Override public String getType(Uri uri) {
            // The write and type methods are not reached by the reads under test; each returns
            // null or zero.
            return null;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void meizuAndVivoProvidersGiveTheOaid() throws Exception {
        // Both authorities are served by the same class, and the maker given to fetch decides
        // which one is queried.
        Robolectric.setupContentProvider(IdProvider.class, "com.meizu.flyme.openidsdk");
        Robolectric.setupContentProvider(IdProvider.class, "com.vivo.vms.IdProvider");
        assertEquals("com.meizu.flyme.openidsdk", fetch("Meizu"));
        assertEquals("com.vivo.vms.IdProvider", fetch("vivo"));
    }

    @Test
    public void huaweiServiceGivesTheOaid() throws Exception {
        Binder service = new Binder() {
            @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Throws a SecurityException unless the app's request parcel starts with this
                // interface descriptor.
                data.enforceInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                reply.writeNoException();
                // Only transaction code 1 yields the expected id, so the test also pins which
                // transaction the app sends.
                reply.writeString(code == 1 ? "huawei-oaid" : "wrong transaction");
                return true;
            }
        };
        // The binding matches on the action plus an explicit package, so the app must target that
        // package for this Binder to come back.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(HUAWEI_ACTION).setPackage("com.huawei.hwid"), new ComponentName("com.huawei.hwid", "OpenIdsService"), service);
        assertEquals("huawei-oaid", fetch("HUAWEI"));
    }

    @Test
    public void unknownMakerOrMissingServiceSavesEmpty() throws Exception {
        assertEquals("", fetch("SOMEBRAND"));
        // With the action unbindable the bind fails, and the prefetch must still finish by saving
        // an empty string.
        shadowOf(app).declareActionUnbindable(HUAWEI_ACTION);
        assertEquals("", fetch("HUAWEI"));
    }

    @Test
    public void savedOaidIsNotFetchedAgain() throws Exception {
        Robolectric.setupContentProvider(IdProvider.class, "com.vivo.vms.IdProvider");
        // If the prefetch ran again, the vivo provider would overwrite "saved" with its authority,
        // so keeping "saved" shows no second fetch.
        prefs.edit().putString("oaid", "saved").commit();
        ShadowBuild.setManufacturer("vivo");
        app.onCreate();
        assertEquals("saved", prefs.getString("oaid", null));
    }

    /** MyApplication's prefetch on a device of that maker, waited on until it saves. */
    private String fetch(String maker) throws Exception {
        // Clearing first matters: a leftover "oaid" from an earlier call would satisfy the wait at
        // once and return a stale id.
        prefs.edit().clear().commit();
        ShadowBuild.setManufacturer(maker);
        app.onCreate();
        // The save may land after onCreate returns, so the key is awaited rather than read at
        // once.
        AppHarness.await(() -> prefs.contains("oaid"));
        return prefs.getString("oaid", null);
    }
}
