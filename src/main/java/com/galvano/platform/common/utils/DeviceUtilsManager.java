/*
 * Reads device facts from the main context the game registered: the Android ID, the carrier name,
 * the MCC and MNC, and root traces. It packs them into a JSON header. Instance methods go through
 * the singleton and look the context up on every call, so they need the main context set first;
 * the static helpers use the activity passed in. Missing values come back as empty strings, never
 * null.
 */
package com.galvano.platform.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galvano.platform.common.JoypleGameInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/** What the SDK tells its servers about the device, read from the game's main context. */
public class DeviceUtilsManager {

    private static final DeviceUtilsManager INSTANCE = new DeviceUtilsManager();

    /**
     * Stays null until setTestMcc is called; while non-empty it wins over the network in getMcc,
     * and so in the header's mcc.
     */
    private String testMcc;

    public static DeviceUtilsManager GetInstance() {
        return INSTANCE;
    }

    private Context context() {
        return JoypleGameInfoManager.GetInstance().getMainContext();
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private String networkOperator() {
        TelephonyManager telephony = telephony();
        // No telephony service or no operator both read as an empty string.
        String operator = telephony == null ? null : telephony.getNetworkOperator();
        return operator == null ? "" : operator;
    }

    /** True when the app's manifest asks for the permission (full name). */
    public static boolean isExistPermission(Activity activity, String permission) {
        try {
            String[] requested = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest asks for no permissions; the match is
            // on the full name.
            return requested != null && Arrays.asList(requested).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The device's language code, e.g. "ko". */
    public static String getDeviceLanguage(Activity activity) {
        // Uses the JVM default locale's language and does not consult the activity.
        return Locale.getDefault().getLanguage();
    }

    public String getDeviceId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getVendor() {
        TelephonyManager telephony = telephony();
        String name = telephony == null ? null : telephony.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /** A country code that QA sets in place of the network's; empty for none. */
    public void setTestMcc(String mcc) {
        this.testMcc = mcc;
    }

    public String getMcc() {
        // The test value replaces only the MCC; the MNC still comes from the network.
        if (testMcc != null && !testMcc.isEmpty()) return testMcc;
        String operator = networkOperator();
        // The operator string is the MCC followed by the MNC, e.g. "45005" gives "450"; a string
        // shorter than three characters gives empty.
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    public String getMnc() {
        String operator = networkOperator();
        // Everything after the first three digits, e.g. "45005" gives "05"; exactly three digits
        // gives empty.
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    /** True when an su binary stands in one of the usual places. */
    public boolean isRooted() {
        for (String path : new String[] {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
            // Only existence is checked; nothing at the path is run.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** The Device-Info header: a JSON object describing this device. */
    public String getEntireDeviceInfo() {
        try {
            return new JSONObject()
                    .put("jdid", getDeviceId())
                    .put("os", "android")
                    .put("os_version", Build.VERSION.RELEASE)
                    .put("model", Build.MODEL)
                    .put("mcc", getMcc())
                    .put("mnc", getMnc())
                    .put("lang", Locale.getDefault().getLanguage())
                    .toString();
        } catch (JSONException e) {
            // On a JSON error the header falls back to an empty object rather than failing.
            return "{}";
        }
    }
}
