/*
 * Checks QtSysUtils' device queries and system actions against Robolectric's shadows. The nested
 * ClockShadow replaces AlarmManager only in the test that names it in @Config.
 */
package ru.quaralix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QtSysUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void imeiFallsBackToDeviceIdThenAndroidId() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // Sources are added one at a time to prove precedence: ANDROID_ID alone is returned, a
        // device id overrides it, and an IMEI overrides both.
        assertEquals("a1b2", QtSysUtils.getIMEI(app));
        shadowOf(tm).setDeviceId("device7");
        assertEquals("device7", QtSysUtils.getIMEI(app));
        shadowOf(tm).setImei("356938035643809");
        assertEquals("356938035643809", QtSysUtils.getIMEI(app));
    }

    @Test
    public void deviceFigures() {
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // uptime is elapsedRealtime in milliseconds as a decimal string, read after the shadow
        // clock moves on an hour.
        assertEquals(String.valueOf(SystemClock.elapsedRealtime()), QtSysUtils.uptime());

        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // 86,400,000 ms is one day and 3,723,000 ms is 1 h 2 min 3 s, so in UTC the result is the
        // epoch's second day, day first, at 01:02:03.
        ReflectionHelpers.setStaticField(Build.class, "TIME", 86_400_000L + 3_723_000L);
        assertEquals("02.01.1970 01:02:03", QtSysUtils.osBuildDate());
        // The default zone is put back so later code in this JVM formats in the usual zone.
        TimeZone.setDefault(zone);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = 2048;
        mi.availMem = 512;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        // Both figures come straight from MemoryInfo, with no unit scaling.
        assertEquals(2048, QtSysUtils.getTotalSystemMemory(app));
        assertEquals(512, QtSysUtils.getAvailableSystemMemory(app));
    }

    @Test
    public void rebootAndPoweroff() {
        QtSysUtils.reboot(app);
        assertEquals(1, shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getTimesRebooted());
        QtSysUtils.poweroff(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        // poweroff starts the ACTION_REQUEST_SHUTDOWN activity; KEY_CONFIRM false asks the system
        // to shut down without a confirmation dialog.
        assertEquals("android.intent.action.ACTION_REQUEST_SHUTDOWN", started.getAction());
        assertFalse(started.getBooleanExtra("android.intent.extra.KEY_CONFIRM", true));
    }

    /** Keeps the time that the app sets, which Robolectric's AlarmManager drops. */
    @Implements(AlarmManager.class)
    public static class ClockShadow extends ShadowAlarmManager {
        /**
         * Static so the test can read what QtSysUtils passed to the system's AlarmManager.
         */
        static long time;

        @Implementation
        protected void setTime(long millis) {
            time = millis;
        }
    }

    @Test
    @Config(shadows = ClockShadow.class)
    public void setDateTimeTakesMonthsFromOne() {
        // Month 3 is 1-based and must come back as Calendar.MARCH, which is 2; reading back in the
        // default zone assumes the helper builds the time in that zone.
        assertTrue(QtSysUtils.setDateTime(app, 2026, 3, 15, 20, 30, 0));
        Calendar set = Calendar.getInstance();
        set.setTimeInMillis(ClockShadow.time);
        assertEquals(Calendar.MARCH, set.get(Calendar.MONTH));
        assertEquals(15, set.get(Calendar.DAY_OF_MONTH));
    }
}
