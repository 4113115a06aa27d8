/*
 * Static helpers that open OS settings screens, other installed apps and a file manager by a
 * string key, and that handle Wi-Fi: turning on an access point through a hidden API, joining a
 * network and reporting the result, and finding a 192.168 address. Most methods log failures
 * through GhLogger under one tag and return normally. Several block the calling thread with fixed
 * sleeps of five or seven seconds. showSettingsPage is the main dispatcher: most of its branches
 * only choose an Intent, which is started at the end with NEW_TASK, while a few act at once and
 * some return early.
 */
package ru.quaralix.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.RecoverySystem;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

import ru.quaralix.activity.MainActivity;

// Открывает страницы настроек ОС, сторонние приложения и системный файловый менеджер
public class SettingsHelper {
    /**
     * Set by every constructor call to the newest instance; the static methods here do not read
     * it.
     */
    private static SettingsHelper m_instance = null;
    /**
     * Prefix passed to GhLogger, so these lines land in log_java_stshlp.txt.
     */
    private static final String TAG = "stshlp";

    public SettingsHelper() {
        m_instance = this;
    }

    //возвращает false если на устройстве отсутствует приложение
    public static boolean checkPackage(Context ctx, String packageName)
    {
        // An intent restricted only to the package matches that package's activities; the result
        // is true if at least one resolves.
        final PackageManager packageManager = ctx.getPackageManager();
        Intent intent = new Intent().setPackage(packageName);
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        return (infos != null && infos.size() >= 1);
    }

    public static String getHotspotAddress(Context ctx) {
        String hotspotAddress = "";
        try {
            // Scans every address of every interface and keeps the last one starting with
            // "192.168.", so with several matches the result depends on enumeration order. It
            // returns "" if nothing matches or enumeration throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface anInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = anInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    String hostAddress = inetAddress.getHostAddress();
                    if (hostAddress.startsWith("192.168.")) {
                        hotspotAddress = hostAddress;
                    }
                }
            }
        }
        catch (Exception ex) {
        }
        return hotspotAddress;
    }

    public static String startHotspot(Context ctx, String ssidName, String pwd, String singleMode) {
        GhLogger.log(TAG, "BEFORE_APP_HOTSPOT: " + ssidName);
        // The client limit goes into a system setting: 1 when singleMode is "1", otherwise 5. This
        // runs before any Wi-Fi change and outside any try, so an exception here is not caught.
        Settings.System.putInt(ctx.getContentResolver(), "wifi_hotspot_max_client_num", singleMode.equals("1") ? 1 : 5);
        WifiConfiguration wifiConfiguration;
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);

        // Station Wi-Fi is switched off and given five seconds before the access point is
        // configured; if it is already off there is no wait.
        if(wifiManager != null && wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
            try {
                Thread.sleep(5000);
            }
            catch(Exception e){
            }
        }

        wifiConfiguration = new WifiConfiguration();

        // SSID and key are set as given, without the surrounding quotes that checkWifi adds for
        // client networks.
        wifiConfiguration.SSID = ssidName;
        wifiConfiguration.preSharedKey = pwd;
        GhLogger.log(TAG, "INIT_CONF " + wifiConfiguration.SSID);
        wifiConfiguration.hiddenSSID = false;
        wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        // 4 - WPA2_PSK (скрытая константа KeyMgmt)
        wifiConfiguration.allowedKeyManagement.set(4);
        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

        try {
            // setWifiApEnabled is not part of the public SDK, so it is looked up by reflection. A
            // missing method or a refused call is logged, and the method still returns "".
            wifiManager.addNetwork(wifiConfiguration);
            Method setWifiApEnabled = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            setWifiApEnabled.invoke(wifiManager, wifiConfiguration, true);
        }
        catch (Exception e) {
            GhLogger.log(TAG, e.toString());
        }
        return "";
    }

    /**
     * Returns a newline-separated report in Russian. Only when Wi-Fi is off does it enable Wi-Fi,
     * add and connect to the given network and test connectivity, waiting seven seconds after each
     * of the two steps. Otherwise it only reports that Wi-Fi was already on.
     */
    public static String checkWifi(Context ctx, String ssidName, String pwd){
        String res = "";
        try {
            WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && wifiManager.isWifiEnabled() == false){
                res += "WiFi был выключен. Включение WiFi" + "\n";
                wifiManager.setWifiEnabled(true);
                Thread.sleep(7000);
                res += "Пытаюсь подключиться к сети examplenet" + "\n";

                WifiConfiguration conf = new WifiConfiguration();
                // Client configurations expect SSID and passphrase wrapped in double quotes, so an
                // ssidName of lab is stored with its quotes as five characters.
                conf.SSID = "\"".concat(ssidName).concat("\"");
                conf.preSharedKey = "\"".concat(pwd).concat("\""); // WPA-2 password
                int networkId = wifiManager.addNetwork(conf);
                wifiManager.saveConfiguration();
                wifiManager.disconnect();
                // Disconnecting, then enableNetwork with true, then reconnect makes the new
                // network the one the device joins.
                wifiManager.enableNetwork(networkId, true);
                wifiManager.reconnect();

                Thread.sleep(7000);
                boolean isConnected = false;
                ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // Checks the active network of any type, so a working wired or mobile link also
                // reports internet as present.
                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()){
                    isConnected = true;
                }

                res += "Интернет: " + (isConnected ? "есть" : "нет") + "\n";
            }
            else{
                res += "WiFi уже был включен до этого" + "\n";
            }
        }
        catch (Exception e) {
            // Any exception replaces the whole report with the exception text, dropping the
            // earlier lines.
            res = e.toString();
        }
        GhLogger.log(TAG, "WIFI_CHECK_RESULT: " + res);
        return res;
    }

    /**
     * Dispatches on stsFlag: fixed keys open specific screens or apps, any other nonempty value is
     * launched as a package name, and an empty string or "hkb" does nothing. devName is compared
     * exactly as passed, not lowercased.
     */
    public static void showSettingsPage(String stsFlag, String devName, Context ctx){
        GhLogger.log(TAG, "showSettingsPage " + stsFlag);
        Intent intent = null;

        if (stsFlag.equals("showMe")) {
            try {
                Intent launchIntent = new Intent(ctx, MainActivity.class);
                // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity forward
                // instead of stacking a new copy; NEW_TASK is not set on this path.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ctx.startActivity(launchIntent);
            }
            catch (Exception e) {
                GhLogger.log(TAG, "NOT_FOUND: " + e.toString());
            }
        }
        else if (stsFlag.equals("hitob")) {
            try {
                Intent hitsIntent = ctx.getPackageManager().getLaunchIntentForPackage("org.lanter.hits");
                // Any failure, including a missing app with no launch intent, is caught and logged
                // as NOT_FOUND.
                ctx.startActivity(hitsIntent);
            }
            catch (Exception e) {
                GhLogger.log(TAG, "NOT_FOUND: " + e.toString());
            }
        }
        else if (stsFlag.equals("storka")){
            try {
                // StatusBarManager.expandSettingsPanel is hidden, so it is reached by reflection
                // on the "statusbar" system service; failures are logged.
                Object statusBarService = ctx.getSystemService("statusbar");
                Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
                Method expandSettingsPanel = statusbarManager.getMethod("expandSettingsPanel");
                expandSettingsPanel.invoke(statusBarService);
            }
            catch (Exception e) {
                GhLogger.log(TAG, "NOT_FOUND: " + e.toString());
            }
        }
        else if (stsFlag.equals("rtest")) {
            try{
                File testFile = new File("/sdcard/Download/ota/update.zip");
                // installPackage hands the zip at this fixed path to recovery and reboots the
                // device to apply it; failures are logged.
                RecoverySystem.installPackage(ctx, testFile);
            }
            catch(Exception e){
                GhLogger.log(TAG, "RECOVERY_INSTALL_FAILED: " + e.toString());
            }
        }
        else if (stsFlag.equals("fullSts")){
            intent = new Intent(Settings.ACTION_SETTINGS);
        }
        else if (stsFlag.equals("mtkFileManager")){
            intent = ctx.getPackageManager().getLaunchIntentForPackage("com.mediatek.filemanager");
            if (intent != null){
                intent.putExtra("saved_path", "/storage/emulated/0");
            }
        }
        else if (stsFlag.equals("appStore")){
            intent = ctx.getPackageManager().getLaunchIntentForPackage("org.fdroid.fdroid");
            if (intent != null){
                intent.putExtra("extraTab", true);
            }
        }
        else if (stsFlag.equals("tvqs")){
            String devModel = Build.MODEL.toLowerCase();
            // Matching here uses the lowercased system model, unlike the devName checks further
            // down.
            if (devModel.equals("mhr-01-f-3")
                    || devModel.equals("mhr-01-f-3-dev")
                    || devModel.equals("mhr-01-f-3-ltb")
                    || devModel.equals("mhr-01-f-3-lfp")){
                intent = ctx.getPackageManager().getLaunchIntentForPackage("com.islonline.isllight.mobile.android");
            }
            else{
                intent = ctx.getPackageManager().getLaunchIntentForPackage("com.teamviewer.quicksupport.market");
            }
        }
        else if (stsFlag.equals("myself")){
            intent = ctx.getPackageManager().getLaunchIntentForPackage("ru.quaralix.org.sdklauncher");
        }
        else if (stsFlag.equals("date")) {
            intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        }
        else if (stsFlag.equals("wifi")) {
            intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        }
        else if (stsFlag.equals("inputMethod")) {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The picker is shown directly; intent stays null, so nothing is started at the end.
            imm.showInputMethodPicker();
        }
        else if (stsFlag.equals("display")) {
            intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
        }
        else if (stsFlag.equals("security")) {
            if (devName.equals("tps570") || devName.equals("tps390") || devName.equals("limon")|| devName.equals("irbis") || devName.equals("i80alpha")){
                intent = new Intent(Settings.ACTION_SETTINGS);
                // setClassName makes the intent explicit, so the lock-type chooser opens directly
                // regardless of the action.
                intent.setClassName("com.android.settings", "com.android.settings.ChooseLockGeneric");
            }
            else {
                intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            }
        }
        else if (stsFlag.equals("eth")) {
            if (devName.equals("tps570")){
                intent = new Intent(Settings.ACTION_SETTINGS);
                intent.setClassName("com.android.settings", "com.android.settings.Settings$EthernetSettingsActivity");
            }
            else {
                // Every device name other than that one gets the general settings screen.
                intent = new Intent(Settings.ACTION_SETTINGS);
            }
        }
        else if (stsFlag.equals("mobileData")) {
            intent = new Intent(Settings.ACTION_SETTINGS);
            intent.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
        }
        else if (stsFlag.equals("gsm")) {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }
        else if (stsFlag.equals("bluetooth")) {
            intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        }
        else if (stsFlag.equals("hkb")){
            // ничего не открываем
        }
        else if (stsFlag.length() > 0){
            try {
                // Treated as a package name. This path returns right away, so NEW_TASK is never
                // added, and any failure, including an unknown package, is silently dropped.
                intent = ctx.getPackageManager().getLaunchIntentForPackage(stsFlag);
                ctx.startActivity(intent);
                return;
            }
            catch(Exception e){
                return;
            }
        }

        // Reached by the branches that only chose an intent; null means the target app is missing
        // or the branch already acted on its own.
        if (intent != null){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    /**
     * Opens the file manager app at path if it is installed and does nothing otherwise; a null
     * path opens it without the saved_path extra.
     */
    public static void showSystemFileManager(String path, Context ctx){
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage("com.mediatek.filemanager");
        if (intent == null){
            return;
        }

        if (path != null){
            intent.putExtra("saved_path", path);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static void cs10FiscalPowerOn() {
        GhLogger.log(TAG, "cs10FiscalPowerOn detected");

        String data = "1";

        try {
            // Writes the single character "1" to that sysfs node, then sleeps five seconds on the
            // calling thread before logging success; any failure is logged and printed, not
            // thrown.
            FileOutputStream fps = new FileOutputStream(new File("/sys/devices/platform/tax_dev/taxdev_pwren"));
            fps.write(data.getBytes());
            fps.close();
            Thread.sleep(5000);
            GhLogger.log(TAG, "cs10FiscalPowerOn after power on");
        }
        catch (Exception e) {
            GhLogger.log(TAG, "cs10FiscalPowerOn exception: " + e.toString());
            e.printStackTrace();
        }
    }

}
