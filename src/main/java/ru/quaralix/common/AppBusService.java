/*
 * Startable but not bindable: onBind returns null, so bindService gets no binder.
 */
package ru.quaralix.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Started by ServiceStarter at boot
public class AppBusService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
