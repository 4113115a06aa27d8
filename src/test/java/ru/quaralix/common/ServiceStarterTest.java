/*
 * Checks which services and activities ServiceStarter's boot handling starts. boot() sends
 * BOOT_COMPLETED, idles the main looper so the receiver runs, then drains the started-service
 * queue, so each call returns only that boot's starts. Tests set their conditions before booting:
 * a nonfisc folder, the Build model, installed packages or an existing EEPROM file.
 */
package ru.quaralix.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ServiceStarterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File cashboxData = new File(ServiceStarter.getSdCardPath(), "quaralix/cashboxdata");

    private List<String> boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            started.add(service.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void bootStartsTheFiscalServices() {
        List<String> expected = new ArrayList<>();
        for (Class<?> c : new Class<?>[] {AppBusService.class, FrPrintService.class, FrCoreService.class,
                FrMqttService.class, FrHttpService.class, CashboxCoreService.class}) {
            expected.add(c.getName());
        }
        // List equality also checks order, so the services must start in exactly this sequence.
        assertEquals(expected, boot());
        // With Robolectric's default model no activity starts at boot.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void nonfiscFlagSelectsTheNonFiscalCore() {
        // mkdirs must return true, so the folder is new; its presence swaps FrCoreService for
        // NonFiscalFrCoreService.
        assertTrue(new File(cashboxData, "nonfisc").mkdirs());
        List<String> started = boot();
        assertTrue(started.contains(NonFiscalFrCoreService.class.getName()));
        assertFalse(started.contains(FrCoreService.class.getName()));
    }

    @Test
    public void listedModelLaunchesTheAppStoreOnlyWhenInstalled() {
        ShadowBuild.setModel("NEVA-01-F");
        boot();
        // For this model the store starts only when its package is installed.
        assertNull(shadowOf(app).getNextStartedActivity());

        ComponentName store = Apps.installLaunchable("org.fdroid.fdroid", "1");
        boot();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(store, started.getComponent());
        assertTrue(started.getBooleanExtra("extraTab", false));
        assertTrue(started.getBooleanExtra("onSystemStart", false));
        // The flags are exactly NEW_TASK, which a start from a non-activity context requires.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void mhrModelCreatesTheEepromFileAndKeepsAnExistingOne() throws Exception {
        ShadowBuild.setModel("mhr-01-f-3");
        File eeprom = new File(cashboxData, "eeprom");
        boot();
        assertTrue(eeprom.isFile());
        // The first boot creates an empty file; the second finds content 1, 2, 3 and leaves it as
        // is.
        assertEquals(0, eeprom.length());

        Files.write(eeprom.toPath(), new byte[] {1, 2, 3});
        boot();
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(eeprom.toPath()));
    }
}
