/*
 * Launcher activity with no lifecycle code of its own, and a static helper that makes sure the
 * EEPROM emulation file exists; the helper needs no Activity instance.
 */
package ru.quaralix.activity;

import android.app.Activity;

import java.io.File;

import ru.quaralix.common.GhLogger;
import ru.quaralix.common.ServiceStarter;

// Главный экран приложения
public class MainActivity extends Activity
{
    /**
     * Makes sure the file that emulates the fiscal module's EEPROM exists, so that the core
     * service finds it. An empty path means <sdcard>/quaralix/cashboxdata/eeprom. A missing file
     * is created empty with its folders; an existing one is left untouched. Failures are logged.
     */
    public static void checkEepromEmul(String path)
    {
        // A null path throws here, outside the try, so callers must pass a string; only the empty
        // string picks the default.
        if (path.length() == 0) {
            path = ServiceStarter.getSdCardPath() + "/quaralix/cashboxdata/eeprom";
        }
        try {
            File file = new File(path);
            if (file.exists()) {
                GhLogger.log("ma", "EEPROM_EMUL_FOUND: " + path);
            }
            else {
                // For a bare file name getParentFile is null; that exception, like an IOException
                // from createNewFile, is only logged.
                file.getParentFile().mkdirs();
                file.createNewFile();
                GhLogger.log("ma", "EEPROM_EMUL_CREATED: " + path);
            }
        }
        catch (Exception e) {
            GhLogger.log("ma", "checkEepromEmul error: " + e.toString());
        }
    }
}
