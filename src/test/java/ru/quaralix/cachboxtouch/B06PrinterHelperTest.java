/*
 * Tests B06PrinterHelper against the in-memory printer: printing once bound, logging and returning
 * 0 when nothing is bound, and the QR raster compared bit by bit with ZXing's own matrix.
 */
package ru.quaralix.cachboxtouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.xcheng.printerservice.StandInPrinterService;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ru.quaralix.common.Apps;

@RunWith(RobolectricTestRunner.class)
public class B06PrinterHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetThePreviousTestsPrinter() {
        // Clears the static pHelper so a printer bound in an earlier test cannot carry over.
        ReflectionHelpers.setStaticField(B06PrinterHelper.class, "pHelper", null);
    }

    @Test
    public void printsThroughTheBoundPrinterService() {
        StandInPrinterService printer = Apps.bindStandInPrinter();
        B06PrinterHelper.initPrinter(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("init"), printer.paper);

        B06PrinterHelper.printString("total 10.00", new byte[0]);
        assertEquals(11, B06PrinterHelper.sTotalLength);
        B06PrinterHelper.printFeed();
        B06PrinterHelper.printQrCodeFromString("t=20261215");
        // printFeed prints three newlines; printQrCodeFromString re-runs printerInit, prints the
        // data with moduleSize 0 and errorLevel 200, then one newline.
        assertEquals(Arrays.asList("init", "total 10.00", "\n \n \n", "init", "QR t=20261215 0 200", "\n"),
                printer.paper);
        assertEquals(1, B06PrinterHelper.sCurrentLength);
        assertEquals(1, B06PrinterHelper.sTotalLength);
    }

    @Test
    public void printingWithoutAPrinterLogsAndReturnsZero() throws Exception {
        File logs = Apps.logsDir();
        // With nothing bound both calls return 0 instead of throwing and log under tag b06pr.
        assertEquals(0, B06PrinterHelper.printString("x", new byte[0]));
        assertEquals(0, B06PrinterHelper.printQrCodeFromString("x"));
        String log = new String(Files.readAllBytes(new File(logs, "log_java_b06pr.txt").toPath()));
        assertTrue(log.contains("printText exception"));
        assertTrue(log.contains("printQrCodeFromString exception"));
    }

    @Test
    public void qrRasterMatchesTheEncodedMatrix() throws Exception {
        byte[] raster = B06PrinterHelper.createQrCode("hello", 0, 0, 11);
        BitMatrix matrix = new MultiFormatWriter().encode("hello", BarcodeFormat.QR_CODE, 0, 0,
                Map.of(EncodeHintType.MARGIN, 1));
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // An 8-byte header leads the raster: width, then height, as big-endian ints, ByteBuffer's
        // default order.
        ByteBuffer header = ByteBuffer.wrap(raster);
        assertEquals(width, header.getInt());
        assertEquals(height, header.getInt());
        // Rows are padded to whole bytes: a 23-module-wide matrix needs (23 + 7) / 8 = 3 bytes,
        // the last holding one padding bit.
        int bytesPerRow = (width + 7) / 8;
        assertEquals(bytesPerRow * height + 8, raster.length);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Module x is bit 7 - x % 8 of its row's byte x / 8; x = 10 uses mask 0x20 in the
                // row's second byte.
                boolean bit = (raster[8 + y * bytesPerRow + x / 8] & (0x80 >> (x % 8))) != 0;
                assertEquals("x=" + x + " y=" + y, matrix.get(x, y), bit);
            }
        }
    }

    @Test
    public void qrFailuresGiveAnEmptyHeaderOrThrow() {
        // Content ZXing cannot encode, such as an empty string, yields only the zeroed 8-byte
        // header.
        assertArrayEquals(new byte[8], B06PrinterHelper.createQrCode("", 0, 0, 11));
        // An out-of-range fourth argument, 99 here, is not caught and surfaces as
        // ArrayIndexOutOfBoundsException.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> B06PrinterHelper.createQrCode("x", 0, 0, 99));
    }
}
