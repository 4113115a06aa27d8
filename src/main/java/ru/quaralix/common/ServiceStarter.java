/*
 * Broadcast receiver that runs device-specific startup steps and then starts the app's background
 * services in a fixed order. The lowercased device model decides whether a launcher app is opened,
 * fiscal hardware is powered or an EEPROM check runs. A marker path on external storage decides
 * whether the non-fiscal or the fiscal core service is started, and only one of the two ever is.
 */
package ru.quaralix.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import ru.quaralix.activity.MainActivity;

// Запускает все нужные сервисы
public class ServiceStarter extends BroadcastReceiver
{
    /**
     * Root of primary external storage as a string; used below to build the marker path.
     */
    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().toString();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        GhLogger.addLogString("sss", "sstarter: I LIVE");
        String devModel = Build.MODEL.toLowerCase();
        // Mixes exact matches with one substring match, so any model containing "sanstar82"
        // qualifies.
        if (devModel.equals("mhr-01-f-3")
                || devModel.contains("sanstar82")
                || devModel.equals("meshera-03-f")
                || devModel.equals("meshera-02-f")
                || devModel.equals("meshera-02-f-mts")
                || devModel.equals("meshera-02-f-ltb")
                || devModel.equals("mhr-01-f-2")
                || devModel.equals("neva-01-f")
                || devModel.equals("neva-01-f-mts")
                || devModel.equals("neva-01-f-ltb")
                || devModel.equals("p1000")){
            // The launch intent is null when that package is not installed, and in that case
            // nothing is opened.
            Intent fdroidIntent = context.getPackageManager().getLaunchIntentForPackage("org.fdroid.fdroid");
            if (fdroidIntent != null){
                fdroidIntent.putExtra("extraTab", true);
                fdroidIntent.putExtra("onSystemStart", true);
                fdroidIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(fdroidIntent);
            }
        }

        if (devModel.equals("cs10")){
            // Holds up this receiver for about five seconds because cs10FiscalPowerOn sleeps after
            // writing, so the services below start only afterwards.
            SettingsHelper.cs10FiscalPowerOn();
        }

        if (devModel.equals("mhr-01-f-3")){
            MainActivity.checkEepromEmul("");
        }

        Intent serviceIntent = new Intent("ru.quaralix.common.AppBusService");
        // setClass makes the intent explicit, so the service is found by its class rather than by
        // the action string.
        serviceIntent.setClass(context,AppBusService.class);
        context.startService(serviceIntent);

        serviceIntent = new Intent("ru.quaralix.common.FrPrintService");
        serviceIntent.setClass(context,FrPrintService.class);
        context.startService(serviceIntent);

        String sdPath = getSdCardPath() + "/quaralix/cashboxdata/nonfisc";
        File file = new File(sdPath);
        // exists is true for either a file or a directory at that path, so creating either one
        // switches the next start to the non-fiscal core.
        if (file.exists()) {
            serviceIntent = new Intent("ru.quaralix.common.NonFiscalFrCoreService");
            serviceIntent.setClass(context,NonFiscalFrCoreService.class);
            context.startService(serviceIntent);

            GhLogger.log("ma", "START_NONFISCAL");
        }
        else{
            serviceIntent = new Intent("ru.quaralix.common.FrCoreService");
            serviceIntent.setClass(context,FrCoreService.class);
            context.startService(serviceIntent);

            GhLogger.log("ma", "START_FISCAL");
        }

        serviceIntent = new Intent("ru.quaralix.common.FrMqttService");
        serviceIntent.setClass(context,FrMqttService.class);
        context.startService(serviceIntent);

        serviceIntent = new Intent("ru.quaralix.common.FrHttpService");
        serviceIntent.setClass(context,FrHttpService.class);
        context.startService(serviceIntent);

        serviceIntent = new Intent("ru.quaralix.common.CashboxCoreService");
        serviceIntent.setClass(context,CashboxCoreService.class);
        context.startService(serviceIntent);

    }

}
