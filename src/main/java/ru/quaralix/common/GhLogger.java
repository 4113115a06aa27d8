/*
 * Static helpers that append timestamped lines to per-prefix text files on external storage and
 * mirror them to logcat, plus a few device queries and an APK install launcher. Most public entry
 * points funnel through log and addLogString, so the static logOn flag gates both file logging and
 * hex dumps, while log2 writes regardless of it. getPackageRmkName probes a fixed package list
 * once and caches the answer, failure markers included, in a static field for the life of the
 * process.
 */
package ru.quaralix.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class GhLogger {

    /**
     * Read by addLogString and byteArrayToString; when false, file logging stops and hex dumps
     * become empty strings. log2 does not consult it.
     */
    private static boolean logOn = true;
    /**
     * Cache for getPackageRmkName: empty means not yet computed; after the first call it holds
     * "name#version", "none" or "error".
     */
    private static String packageRmkName_ = "";
    /**
     * Probed in this order and the first entry with a launch intent wins, so order decides which
     * one is reported when several are installed.
     */
    private static final List<String> allowedRmkPackages = Arrays.asList
            ("ru.quaralix.cachboxtouchonly",
                    "ru.quaralix.cachboxrmk570",
                    "ru.quaralix.cachboxrmk390",
                    "ru.quaralix.cachboxrmkneva",
                    "ru.quaralix.cachboxrmkvolga",
                    "ru.quaralix.cachboxrmktzpro",
                    "ru.quaralix.cachboxrmkxac",
                    "ru.quaralix.cachboxrmkalpha",
                    "ru.intheflowoflife.myposoid",
                    "com.lifepay.ui",
                    "ru.android.litebox",
                    "ru.android.mtskassa",
                    "com.spectrum.suarm",
                    "ru.quaralix.umasrh90lbank",
                    "ru.quaralix.umasrh90paymob",
                    "ru.quaralix.umasrh390",
                    "ru.quaralix.strans390");

    public GhLogger(){

    }

    /**
     * Asks the system to open the file as an APK package; NEW_TASK is set because ctx may not be
     * an Activity.
     */
    public static void startApkFile(Context ctx, String fileName){
        log("ghl", "startApkFile: " + fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static String getPackageRmkName(Context context){
        try{
            // Any nonempty cached value short-circuits, so "none" and "error" stick too, and a
            // package installed later goes unnoticed until the process restarts.
            if (packageRmkName_.length() > 0) { return packageRmkName_; }

            PackageManager packageManager = context.getPackageManager();
            for(String name : allowedRmkPackages){
                Intent launchIntent = packageManager.getLaunchIntentForPackage(name);
                if (launchIntent != null){ packageRmkName_ = name; break; }
            }

            // Example: if only the third list entry is installed and its versionName is "2.1", the
            // result is that package name followed by "#2.1".
            if (packageRmkName_.length() == 0) { packageRmkName_ = "none"; }
            else{
                // getPackageInfo throws for a missing package; the catch then caches "error".
                PackageInfo pi = packageManager.getPackageInfo(packageRmkName_, PackageManager.GET_META_DATA);
                if (pi != null){
                    packageRmkName_ = packageRmkName_ + "#" + pi.versionName;
                }
            }
        }
        catch(Exception e){
            packageRmkName_ = "error";
            log("ghl", "getPackageRmkName error: " + e.toString());

        }
        return packageRmkName_;
    }

    public static String getBuildModel(Context context) {
        String devModel = "none";
        try{
            devModel = Build.MODEL.toLowerCase();
        }
        catch(Exception e){
            log("ghl", "getBuildModel error: " + e.toString());
        }
        return devModel;
    }

    /**
     * Appends one "HH:mm:ss.SSS: txt" line to quaralix/logs/log_java_<prefix>.txt under external
     * storage. FileOutputStream does not create the folder, and every failure is swallowed, so a
     * call never throws.
     */
    public static void addLogString(String prefix, String txt){
        if (logOn){
            try {
                // logcat gets the line before the file is touched, so it still appears there when
                // the file cannot be opened.
                Log.v(prefix, "GH_LOGGER: " + txt);
                // Only the time of day is written, so lines from different days in one file are
                // not told apart by their timestamp.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
                String currentDateandTime = sdf.format(new Date());

                String root = Environment.getExternalStorageDirectory().toString();

                // Append mode, one file per prefix: prefix "ghl" writes to log_java_ghl.txt.
                FileOutputStream fOut = new FileOutputStream(root + "/quaralix/logs/log_java_" + prefix + ".txt", true);
                BufferedWriter bw = new BufferedWriter ( new OutputStreamWriter (fOut));
                bw.write(currentDateandTime + ": " + txt);
                bw.newLine();
                bw.close();
                fOut.close();
            }
            catch(Exception e){
            }
        }
    }

    /**
     * Hex-encodes the bytes as two uppercase digits each, e.g. {10, -1} gives "0AFF". Returns ""
     * while logging is off or for an empty array, and null for null input.
     */
    public static String byteArrayToString(byte[]data){
        if (!logOn){
            return "";
        }
        if (data == null){
            return null;
        }
        String result = "";
        if (data.length == 0){
            return result;
        }

        for (int i = 0; i < data.length; ++i){
            String tempStr = byteToString(data[i]);
            // byteToString drops leading zeros, so values below 16, such as 10 ("A"), are padded
            // to keep every byte two characters wide.
            if (tempStr.length() == 1){
                tempStr = "0" + tempStr;
            }
            result += tempStr;
        }
        result = result.toUpperCase();
        return result;
    }

    /**
     * A null array reaches addLogString as null and is written as the text "null".
     */
    public static void baLog(String prefix, byte[]data){ log(prefix, byteArrayToString(data)); }
    public static void log(String prefix, String txt) { addLogString(prefix, txt); }

    private static String byteToString(byte b) {
        // Maps a signed byte into 0..255 before hex conversion: -128 becomes 128 and prints "80",
        // whereas toHexString(-128) alone would give "ffffff80".
        return Integer.toHexString((b >= 0)? b: b+256).toUpperCase();
    }

    /**
     * Same file path, format and logcat mirror as addLogString, but it ignores logOn and so writes
     * even when logging is turned off.
     */
    public static void log2(String prefix, String txt){
        try {
            Log.v(prefix, "GH_LOGGER: " + txt);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
            String currentDateandTime = sdf.format(new Date());


            String root = Environment.getExternalStorageDirectory().toString();

            FileOutputStream fOut = new FileOutputStream(root + "/quaralix/logs/log_java_" + prefix + ".txt", true);
            BufferedWriter bw = new BufferedWriter ( new OutputStreamWriter (fOut));
            bw.write(currentDateandTime + ": " + txt);
            bw.newLine();
            bw.close();
            fOut.close();
        }
        catch(Exception e){
        }
    }
}
