/*
 * Performs one boot-to-print run and then copies every log line to standard output for a person to
 * read; it asserts nothing, so it fails only when a step throws.
 */
package ru.quaralix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.xcheng.printerservice.StandInPrinterService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quaralix.activity.MainActivity;
import ru.quaralix.cachboxtouch.B06PrinterHelper;
import ru.quaralix.common.Apps;

/**
 * Starts the app as a device does, with Robolectric as the device: boot broadcast, the services
 * that it asks for, the launcher's MainActivity, and the printer service bound for the B06 helper.
 * Run by the README's start command; surefire's default patterns leave it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File logs = Apps.logsDir();
        System.out.println("package: " + app.getPackageName());

        // The boot receiver runs only once the main looper idles, so the started-service queue is
        // read after the idle.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            // The cast is unchecked, hence the suppression; a class name that cannot be loaded
            // throws ClassNotFoundException and ends the run.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
            // Each queued start is consumed once: the service is created and given one start with
            // flags 0 and startId 1.
            Robolectric.buildService(type, service).create().startCommand(0, 1);
            System.out.println("service started: " + type.getName());
        }

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, MainActivity.class));
        // setup runs create, start, postCreate, resume and visible, so the activity should report
        // resumed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("MainActivity: " + (activity.isResumed() ? "resumed" : "not resumed"));

        StandInPrinterService printer = Apps.bindStandInPrinter();
        B06PrinterHelper.initPrinter(app);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("printer: " + (printer.paper.contains("init") ? "bound" : "not bound"));

        File[] files = logs.listFiles();
        // Sorted by name so the dump order does not depend on the file system.
        Arrays.sort(files);
        for (File log : files) {
            for (String line : Files.readAllLines(log.toPath())) {
                System.out.println(log.getName() + ": " + line);
            }
        }
    }
}
