// Stand-in for the printer device's service, which this machine does not have: it prints on a
// paper kept in memory and reports to the callback as the device's service would.
package com.xcheng.printerservice;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class StandInPrinterService extends IPrinterService.Stub {

    /**
     * One entry a call: "init" for printerInit, the text as given, "QR data moduleSize errorLevel".
     */
    public final List<String> paper = new ArrayList<>();

    @Override
    public void printerInit(IPrinterCallback callback) throws RemoteException {
        paper.add("init");
        callback.onComplete();
    }

    @Override
    public void printText(String text, IPrinterCallback callback) throws RemoteException {
        print(text, callback);
    }

    @Override
    public void printQRCode(String data, int moduleSize, int errorLevel, IPrinterCallback callback) throws RemoteException {
        print("QR " + data + " " + moduleSize + " " + errorLevel, callback);
    }

    private void print(String entry, IPrinterCallback callback) throws RemoteException {
        paper.add(entry);
        callback.onLength(entry.length(), entry.length());
        callback.onComplete();
    }
}
