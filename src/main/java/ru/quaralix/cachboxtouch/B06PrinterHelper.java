/*
 * Wraps a bound Android printer service behind static calls. initPrinter creates one shared
 * instance, stores the context, builds the callback, then starts and binds the service; when the
 * connection arrives, the service handle is stored and the printer is initialised with that
 * callback. The static print methods reach the service through the shared instance, send failures
 * only to the log and return 0. Callers must call initPrinter and wait for the connection before
 * printing; until then a print call only logs the exception. createQrCode separately turns a
 * barcode into a packed monochrome byte packet.
 */
package ru.quaralix.cachboxtouch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.xcheng.printerservice.IPrinterCallback;
import com.xcheng.printerservice.IPrinterService;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ru.quaralix.common.GhLogger;

public class B06PrinterHelper {

    private static final String TAG = "b06pr";
    /**
     * Print progress as last reported by the service through onLength, together with sTotalLength.
     */
    public static long sCurrentLength;
    public static long sTotalLength;
    /**
     * Single shared instance created by initPrinter; the static methods and the connection
     * callback all go through it.
     */
    private static B06PrinterHelper pHelper = null;
    private static String printVersion = "";
    private static int printGray = 7;
    private static boolean nopaper = false;
    private static boolean overheat = false;
    private static boolean another = false;
    private static int counter = 0;
    /**
     * call back of aidl
     */
    private IPrinterCallback mCallback = null;
    /**
     * the printer service
     */
    private IPrinterService mPrinterService;   //aidl
    private Context mContext = null;
    private boolean mPrinterServiceConnected = false;
    /**
     * On connect, the binder becomes the service interface and the printer is initialised. On
     * disconnect the handle is cleared, so later print calls throw and end in their logging catch
     * blocks.
     */
    private ServiceConnection mConnectionService = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            GhLogger.log(TAG, "onServiceDisconnected");
            mPrinterService = null;
            mPrinterServiceConnected = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            GhLogger.log(TAG, "onServiceConnected");
            mPrinterService = IPrinterService.Stub.asInterface(service);
            mPrinterServiceConnected = true;
            // pHelper is the instance that bound this connection, because initPrinter is the only
            // place that creates one.
            pHelper.printerInit();
        }
    };

    private void setContext(Context context) {
        mContext = context;
    }

    /**
     * Registers mCallback with the service so progress and errors come back through it. Called
     * before the connection exists, the null handle throws, and the exception is only logged.
     */
    public void printerInit() {
        try {
            mPrinterService.printerInit(mCallback);
        } catch (Exception e) {
            e.printStackTrace();
            GhLogger.log(TAG, "printerInit error=" + e);
        }
    }

    private static void saveBitmap(Bitmap bitmap, int seed) {
    }

    public static void printFeed() {
        // formats is passed empty, and printString does not read it.
        printString("\n \n \n", new byte[0]);
    }

    /**
     * Returns the packet or, if encoding fails, 8 zero bytes, which is a header of width 0 and
     * height 0. Example: a 21-dot-wide matrix needs 3 bytes per row, so the packet is 3 × height +
     * 8 bytes.
     */
    public static byte[] createQrCode(String str, int requestedWidth, int requestedHeight, int formatIndex) {
        BarcodeFormat qrCodeFormat;
        // formatIndex picks the barcode format by its ordinal in BarcodeFormat.values(). An
        // out-of-range value throws here, before the try, so the caller gets the exception instead
        // of the 8-byte fallback.
        qrCodeFormat = BarcodeFormat.values()[formatIndex];

        // Layout: 4 bytes width, 4 bytes height (big-endian), then 1-bit-per-pixel rows, MSB first
        byte[] qrPacket;
        try {

            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.MARGIN, 1);
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix result = writer.encode(str, qrCodeFormat, requestedWidth, requestedHeight, hints);
            int width = result.getWidth();
            int height = result.getHeight();
            Log.v("GH_TOZED_TAGET_SIZE", String.format("%dx%d", width, height));
            int bytesPerRow;
            // Ceiling division, so a partial last byte still holds the right-hand columns, for
            // example 21 gives 3.
            if (width % 8 == 0) bytesPerRow = (width / 8); else bytesPerRow = ((width / 8) + 1);
            qrPacket = new byte[bytesPerRow * height + 8];
            Arrays.fill(qrPacket, (byte) 0);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (result.get(x, y)) {
                        // The 8 skips the size header. For x = 10 on row 0, the index is 8 + 1 =
                        // 9.
                        int byteIndex = y * bytesPerRow + 8 + (x / 8);
                        // 0x80 shifted right by x % 8 sets the column's bit, so x = 10 sets 0x20.
                        qrPacket[byteIndex] |= (byte) ((1 << 7) >> (x % 8));
                    }
                }
            }

            // ByteBuffer writes big-endian by default, which gives the header byte order.
            byte[] widthBytes = ByteBuffer.allocate(4).putInt(width).array();
            byte[] heightBytes = ByteBuffer.allocate(4).putInt(height).array();
            qrPacket[0] = widthBytes[0];
            qrPacket[1] = widthBytes[1];
            qrPacket[2] = widthBytes[2];
            qrPacket[3] = widthBytes[3];
            qrPacket[4] = heightBytes[0];
            qrPacket[5] = heightBytes[1];
            qrPacket[6] = heightBytes[2];
            qrPacket[7] = heightBytes[3];
        } catch (Exception e) {
            qrPacket = new byte[8];
            Arrays.fill(qrPacket, (byte) 0);
            Log.v("GH_TOZED", "I_CANT" + e.toString());
        }
        return qrPacket;

    }

    /**
     * Repeat calls keep the first context but build a new callback and bind again.
     */
    public static void initPrinter(Context ctx) {
        GhLogger.addLogString("ma", "ITNI_REQUESTED");
        if (pHelper == null) {
            pHelper = new B06PrinterHelper();
            pHelper.setContext(ctx);
        }
        pHelper.onPrinterStart();
    }

    private void onPrinterStart() {

        // The service calls these from binder threads; only onLength keeps data, in the static
        // progress fields.
        mCallback = new IPrinterCallback.Stub() {

            @Override
            public void onException(int code, final String msg)
                    throws RemoteException {
                GhLogger.log(TAG, "onException code=" + code + " msg=" + msg);
            }

            @Override
            public void onLength(long cur, long total) throws RemoteException {
                sCurrentLength = cur;
                sTotalLength = total;
            }

            @Override
            public void onComplete() throws RemoteException {
                Log.i(TAG, "onComplete");
            }

        };

        Intent intent = new Intent();
        intent.setPackage("com.xcheng.printerservice");
        intent.setAction("com.xcheng.printerservice.IPrinterService");
        // Starting the service before binding keeps it running on its own account, apart from this
        // binding.
        mContext.startService(intent);
        mContext.bindService(intent, mConnectionService, Context.BIND_AUTO_CREATE);

    }

    /**
     * The argument is not read; the stored version string is returned as it stands.
     */
    public static String getPrinterVersion(String something) {
        GhLogger.addLogString("ma", "PRINTER_VERSION_REQUESTED");
        return printVersion;
    }

    /**
     * Returns 0 without asking the service.
     */
    public static int getPrinterStatus() {
        GhLogger.addLogString("ma", "PRINTER_STATUS_REQUESTED");
        return 0;
    }

    public static void stopPrinter() {
        GhLogger.addLogString("ma", "STOP_PRINTER_REQUESTED");
    }

    /**
     * Returns 0 whether or not printing succeeded; a null instance or handle ends in the logged
     * exception.
     */
    public static int printString(String data, byte[] formats) {
        GhLogger.addLogString(TAG, "PRINT_REQUESTED printText: " + data);
        try {
            pHelper.mPrinterService.printText(data, pHelper.mCallback);
        } catch (Exception e) {
            GhLogger.addLogString(TAG, "printText exception: " + e.toString());
        }
        return 0;
    }

    public static int printQrCodeFromString(String data) {
        GhLogger.addLogString(TAG, "PRINT_QR_STRING_REQUESTED");
        GhLogger.addLogString(TAG, "QR: " + data);

        try {
            // Re-initialises the printer before each code, then prints the code and a newline so
            // the output moves past it.
            pHelper.mPrinterService.printerInit(pHelper.mCallback);
            pHelper.mPrinterService.printQRCode(data, 0, 200, pHelper.mCallback);
            pHelper.mPrinterService.printText("\n", pHelper.mCallback);
        } catch (Exception e) {
            GhLogger.addLogString(TAG, "printQrCodeFromString exception: " + e.toString());
        }

        return 0;
    }

    /**
     * Only logs the requested text area height; nothing is sent to the printer.
     */
    public static void printBitMap(Context ctx, byte[] data, int textAreaHeight) {
        GhLogger.addLogString("ma", "PRINT_REQUESTED: " + String.format("%d", textAreaHeight));
    }

    public static void doPrint(byte[] data, int textAreaHeight) {
    }

}
