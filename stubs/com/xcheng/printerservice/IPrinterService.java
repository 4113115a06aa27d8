// Stand-in for the printer device service's published AIDL interface, which no registry serves.
// Only the members that B06PrinterHelper uses are here.
package com.xcheng.printerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinterService extends IInterface {

    void printerInit(IPrinterCallback callback) throws RemoteException;

    void printText(String text, IPrinterCallback callback) throws RemoteException;

    void printQRCode(String data, int moduleSize, int errorLevel, IPrinterCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPrinterService {
        private static final String DESCRIPTOR = "com.xcheng.printerservice.IPrinterService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrinterService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A remote binder gives null here, unlike an AIDL-generated Stub, which wraps it in a
            // Proxy.
            return (IPrinterService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
