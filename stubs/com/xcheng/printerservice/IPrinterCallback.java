// Stand-in for the callback interface that the printer device's service publishes as AIDL; the
// device's own interface is not served by any registry. Only the members that B06PrinterHelper
// uses are here.
package com.xcheng.printerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinterCallback extends IInterface {

    void onException(int code, String msg) throws RemoteException;

    void onLength(long current, long total) throws RemoteException;

    void onComplete() throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, it lacks onTransact, so remote calls never reach these
     * methods.
     */
    abstract class Stub extends Binder implements IPrinterCallback {
        private static final String DESCRIPTOR = "com.xcheng.printerservice.IPrinterCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
