/*
 * Exercises GhLogger's file logging, hex formatting, package and model lookups and APK install
 * intent. The @Before empties the static packageRmkName_ so a name found in an earlier test cannot
 * be returned.
 */
package ru.quaralix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GhLoggerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetTheCachedPackage() {
        ReflectionHelpers.setStaticField(GhLogger.class, "packageRmkName_", "");
    }

    @Test
    public void logLinesAreAppendedWithTheirTime() throws Exception {
        File logs = Apps.logsDir();
        GhLogger.log("t", "first");
        GhLogger.log2("t", "second");
        GhLogger.baLog("t", new byte[] {0x0A, -1});
        // Tag t selects log_java_t.txt, and all three calls append to that one file.
        List<String> lines = Files.readAllLines(new File(logs, "log_java_t.txt").toPath());
        assertEquals(3, lines.size());
        // Each line is the time as HH:mm:ss.SSS, a colon and a space, then the message.
        assertTrue(lines.get(0), lines.get(0).matches("\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d: first"));
        assertTrue(lines.get(1).endsWith(": second"));
        // baLog writes the bytes as uppercase hex: 0x0A and -1 give 0AFF.
        assertTrue(lines.get(2).endsWith(": 0AFF"));
    }

    @Test
    public void loggingWithoutTheFolderDoesNotThrow() {
        GhLogger.addLogString("t", "lost");
        GhLogger.log2("t", "lost");
        // Without the logs folder these calls neither throw nor create it.
        assertFalse(new File(ServiceStarter.getSdCardPath(), "quaralix/logs").exists());
    }

    @Test
    public void byteArraysBecomeHex() {
        // Each byte becomes two hex digits of its unsigned value: -1 is FF and -128 is 80.
        assertEquals("0010FF7F80", GhLogger.byteArrayToString(new byte[] {0, 0x10, -1, 0x7F, -128}));
        assertEquals("", GhLogger.byteArrayToString(new byte[0]));
        assertNull(GhLogger.byteArrayToString(null));
    }

    @Test
    public void firstLaunchablePackageOfTheListWins() {
        Apps.installLaunchable("ru.quaralix.strans390", "2.0");
        Apps.installLaunchable("ru.quaralix.cachboxrmkneva", "1.5");
        // cachboxrmkneva wins though installed second, so GhLogger's own list order decides; the
        // result is package#versionName.
        assertEquals("ru.quaralix.cachboxrmkneva#1.5", GhLogger.getPackageRmkName(app));
    }

    @Test
    public void noListedPackageGivesNone() {
        // With no listed package installed the literal none comes back.
        assertEquals("none", GhLogger.getPackageRmkName(app));
    }

    @Test
    public void buildModelIsLowerCase() {
        ShadowBuild.setModel("MHR-01-F-3");
        assertEquals("mhr-01-f-3", GhLogger.getBuildModel(app));
    }

    @Test
    public void startApkFileOpensTheInstaller() {
        GhLogger.startApkFile(app, "/sdcard/Download/app.apk");
        // Only the recorded intent is checked; Robolectric resolves no installer for it.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/Download/app.apk")), started.getData());
        assertEquals("application/vnd.android.package-archive", started.getType());
    }
}
