/*
 * Puts the Robolectric device into states the app looks for: an installed package with a launcher
 * activity, a printer service answering the bind intent, and the log folder. Each call changes the
 * current test's application and lasts until Robolectric resets it for the next test.
 */
package ru.quaralix.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.xcheng.printerservice.StandInPrinterService;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Test helpers: installs packages as a device has them and makes the folders the app writes to. */
public final class Apps {
    private Apps() {
    }

    /** Installs packageName with one MAIN/LAUNCHER activity, packageName + ".Main". */
    public static ComponentName installLaunchable(String packageName, String versionName) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        // installPackage alone registers no activity; the activity and its MAIN/LAUNCHER filter
        // are what launch-intent and activity queries match.
        packages.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
        return main;
    }

    /** Binds a printer stand-in for the intent that B06PrinterHelper.initPrinter builds. */
    public static StandInPrinterService bindStandInPrinter() {
        StandInPrinterService printer = new StandInPrinterService();
        // Must match the helper's bind intent in package and action, or its bindService gets no
        // service.
        Intent bind = new Intent().setPackage("com.xcheng.printerservice")
                .setAction("com.xcheng.printerservice.IPrinterService");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.xcheng.printerservice", "PrinterService"), printer);
        return printer;
    }

    /** Makes <external storage>/quaralix/logs, which GhLogger writes into, and returns it. */
    public static File logsDir() {
        // Same root as ServiceStarter.getSdCardPath; mkdirs just returns false when the folder
        // already exists.
        File logs = new File(ServiceStarter.getSdCardPath(), "quaralix/logs");
        logs.mkdirs();
        return logs;
    }
}
