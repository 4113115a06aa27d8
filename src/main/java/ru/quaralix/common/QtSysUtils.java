/*
 * Thin static wrappers over Android system services for power control, uptime, build date, memory
 * figures, clock setting, a device identifier and a logcat dump. The methods are independent and
 * keep no state. Most of them catch and print or log their failures, while the memory getters and
 * setDateTime(long) let exceptions reach the caller.
 */
package ru.quaralix.common;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

// Класс вспомогательных системных функций
class QtSysUtils {
    public static void reboot(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A null reason requests a plain reboot; without the system permission this needs, the
            // call throws and the exception is only printed.
            powerManager.reboot(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void poweroff(Context context) {
        try {
            // Sends the shutdown request action with confirmation turned off, started as a new
            // task because the context may not be an Activity.
            Intent intent = new Intent("android.intent.action.ACTION_REQUEST_SHUTDOWN");
            intent.putExtra("android.intent.extra.KEY_CONFIRM", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String uptime() {
        // Milliseconds since boot, deep sleep included, formatted as a decimal string.
        return String.format("%d", SystemClock.elapsedRealtime());
    }

    public static String osBuildDate() {
        // Build.TIME is milliseconds since the epoch; it is formatted in the device's default time
        // zone.
        Date dt = new Date(Build.TIME);
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        return df.format(dt);
    }

    public static long getTotalSystemMemory(Context ctx) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Both memory getters fill a fresh MemoryInfo; totalMem and availMem are byte counts.
        activityManager.getMemoryInfo(mi);
        return mi.totalMem;
    }

    public static long getAvailableSystemMemory(Context ctx) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.availMem;
    }

    public static void setDateTime(Context ctx, long dateTime) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Takes wall-clock milliseconds since the epoch; nothing is caught here, so a permission
        // failure propagates to the caller.
        am.setTime(dateTime);
    }

    public static String getIMEI(Context ctx) {
        String deviceUniqueIdentifier = null;
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != tm) {
                try {
                    // Each source sits in its own try so that a throwing source falls through to
                    // the next: IMEI, then the legacy device id, then ANDROID_ID. An empty string
                    // counts as missing, and null comes back only when every source fails.
                    deviceUniqueIdentifier = tm.getImei();
                } catch (Exception e) {
                }
                if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
                    try {
                        deviceUniqueIdentifier = tm.getDeviceId();
                    } catch (Exception e) {
                    }
                }
            }
            if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
                deviceUniqueIdentifier = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
        }
        return deviceUniqueIdentifier;
    }

    public static boolean setDateTime(Context ctx, int year, int month, int day, int hour, int minute, int sec) {
        boolean result = false;
        try {
            Calendar c = Calendar.getInstance();
            // Calendar months are zero-based, so month 3 becomes index 2 (March). Fields are read
            // in the default time zone, and the milliseconds keep the current value because set
            // does not clear them.
            c.set(year, month - 1, day, hour, minute, sec);
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            am.setTime(c.getTimeInMillis());
            // Reached only when setTime did not throw, so true means the clock change was
            // accepted.
            result = true;
        } catch (Exception e) {
            Log.e("GH_LOG", e.toString());
        }
        return result;
    }

    public static void writeLogcat(Context ctx, String filename) {
        try {
            // "-d" makes logcat print its current buffer and exit, so the read loop ends instead
            // of following new entries.
            Process process = Runtime.getRuntime().exec("logcat -d");
            try (BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
                 BufferedWriter writer = new BufferedWriter(new FileWriter(filename))) {
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    writer.write(line);
                    writer.newLine();
                }
                writer.flush();
            }

        } catch (IOException e) {
            Log.e("GH_LOG", e.toString());
        }
    }
}
