/*
 * Covers the flag dispatch of SettingsHelper.showSettingsPage, which also depends on devName and
 * the Build model, plus the file-manager, package-check, hotspot and Wi-Fi helpers. show() calls
 * the dispatcher with the application and returns the next started activity, or null when nothing
 * started, so one assertion checks both the routing and a silent flag.
 */
package ru.quaralix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import ru.quaralix.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent show(String flag, String devName) {
        SettingsHelper.showSettingsPage(flag, devName, app);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void keywordOpensItsSettingsPageInANewTask() {
        Intent started = show("wifi", "");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started.getAction());
        // Started from the application, so NEW_TASK is set and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void securityAndEthPickTheirComponentByDevice() {
        // devName tps570 gets the explicit ChooseLockGeneric screen; any other name falls back to
        // ACTION_SECURITY_SETTINGS with no component.
        assertEquals("com.android.settings.ChooseLockGeneric", show("security", "tps570").getComponent().getClassName());
        Intent security = show("security", "other");
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, security.getAction());
        assertNull(security.getComponent());
        assertEquals("com.android.settings.Settings$EthernetSettingsActivity",
                show("eth", "tps570").getComponent().getClassName());
        // For eth, tps570 gets the Ethernet settings activity, while tps390 gets the top-level
        // ACTION_SETTINGS without a component.
        Intent eth = show("eth", "tps390");
        assertEquals(Settings.ACTION_SETTINGS, eth.getAction());
        assertNull(eth.getComponent());
    }

    @Test
    public void showMeBringsBackMainActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsHelper.showSettingsPage("showMe", "", activity);
        // Started from the activity context, so the intent is recorded on the activity's shadow,
        // not the application's.
        assertEquals(new ComponentName(app, MainActivity.class), shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void tvqsPicksTheRemoteSupportAppByModel() {
        ComponentName isl = Apps.installLaunchable("com.islonline.isllight.mobile.android", "1");
        ComponentName teamViewer = Apps.installLaunchable("com.teamviewer.quicksupport.market", "1");
        // With both support packages installed, the default model gets the second one installed
        // here, while model MHR-01-F-3-LTB gets the first.
        assertEquals(teamViewer, show("tvqs", "").getComponent());
        ShadowBuild.setModel("MHR-01-F-3-LTB");
        assertEquals(isl, show("tvqs", "").getComponent());
    }

    @Test
    public void otherFlagsLaunchThatPackageAndHkbOrEmptyNothing() {
        ComponentName app1 = Apps.installLaunchable("com.example.shop", "1");
        // A flag that is no keyword is taken as a package name and started through its launcher
        // activity.
        assertEquals(app1, show("com.example.shop", "").getComponent());
        // An uninstalled package, hkb and the empty flag all start nothing.
        assertNull(show("com.example.missing", ""));
        assertNull(show("hkb", ""));
        assertNull(show("", ""));
    }

    @Test
    public void fileManagerAndStoreKeywordsOpenNothingWithoutTheirPackage() {
        assertNull(show("mtkFileManager", ""));
        assertNull(show("appStore", ""));
        Apps.installLaunchable("com.mediatek.filemanager", "1");
        Apps.installLaunchable("org.fdroid.fdroid", "1");
        // Once installed, mtkFileManager opens the file manager at /storage/emulated/0 and
        // appStore sets extraTab, as the boot-time store launch does.
        assertEquals("/storage/emulated/0", show("mtkFileManager", "").getStringExtra("saved_path"));
        assertTrue(show("appStore", "").getBooleanExtra("extraTab", false));
    }

    @Test
    public void fileManagerGetsThePathOnlyWhenGivenAndNeedsThePackage() {
        SettingsHelper.showSystemFileManager("/sdcard", app);
        // Without the file manager package nothing starts, even with a path.
        assertNull(shadowOf(app).getNextStartedActivity());

        ComponentName manager = Apps.installLaunchable("com.mediatek.filemanager", "1");
        SettingsHelper.showSystemFileManager("/sdcard/Download", app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(manager, started.getComponent());
        assertEquals("/sdcard/Download", started.getStringExtra("saved_path"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        SettingsHelper.showSystemFileManager(null, app);
        // A null path leaves saved_path out entirely instead of storing null.
        assertFalse(shadowOf(app).getNextStartedActivity().hasExtra("saved_path"));
    }

    @Test
    public void checkPackageNeedsAnInstalledActivity() {
        Apps.installLaunchable("com.example.shop", "1");
        assertTrue(SettingsHelper.checkPackage(app, "com.example.shop"));
        // checkPackage is true for a package installed with a launcher activity and false for one
        // never installed.
        assertFalse(SettingsHelper.checkPackage(app, "com.example.missing"));
    }

    @Test
    public void startHotspotLimitsClientsAndAddsTheNetwork() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        SettingsHelper.startHotspot(app, "kassa", "secret12", "1");
        // The fourth argument "1" stores a client limit of 1, while "0" stores 5, in
        // Settings.System.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "wifi_hotspot_max_client_num"));
        // The given SSID is saved as the first configured network.
        assertEquals("kassa", wifi.getConfiguredNetworks().get(0).SSID);
        SettingsHelper.startHotspot(app, "kassa", "secret12", "0");
        assertEquals(5, Settings.System.getInt(app.getContentResolver(), "wifi_hotspot_max_client_num"));
    }

    @Test
    public void checkWifiOnlyReportsWhenWifiIsOn() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // With Wi-Fi already on, checkWifi returns a Russian notice saying it was already on,
        // ending in a newline, and adds no network.
        assertEquals("WiFi уже был включен до этого\n", SettingsHelper.checkWifi(app, "kassa", "secret12"));
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }
}
