/*
 * Tests DataMatrixWriter with three cases. An encoded EID must decode back through
 * DataMatrixReader, both as a pure barcode and when the reader must locate it. A size request
 * below the symbol must not shrink or pad the matrix. A format other than Data Matrix is refused.
 */
package app.datamatrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

import org.junit.Test;

public class DataMatrixTest {
    /**
     * A 32-digit numeric EID used as the round-trip text.
     */
    private static final String EID = "89049032004008882600018273645510";

    /** The matrix as a black-on-white image with a white margin around it. */
    private static BinaryBitmap image(BitMatrix m, int margin) {
        // The margin is added on each side. For example, a 200-wide matrix with margin 20 gives a
        // 240-pixel-wide image.
        int w = m.getWidth() + 2 * margin;
        int h = m.getHeight() + 2 * margin;
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int mx = x - margin;
                int my = y - margin;
                // Pixels outside the matrix stay white, forming the quiet zone the detector needs.
                boolean on = mx >= 0 && my >= 0 && mx < m.getWidth() && my < m.getHeight() && m.get(mx, my);
                pixels[y * w + x] = on ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        // HybridBinarizer turns the luminance values back into black and white modules for the
        // reader.
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
    }

    @Test
    public void encodedTextDecodesBackPureAndDetected() throws Exception {
        BinaryBitmap image = image(new DataMatrixWriter().encode(EID, BarcodeFormat.DATA_MATRIX, 200, 200), 20);

        // The PURE_BARCODE hint tells the reader the image holds only the barcode, so it skips
        // locating the symbol.
        assertEquals(EID, new DataMatrixReader().decode(image,
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
        // Without hints, the reader must first find the symbol inside the white margin.
        assertEquals(EID, new DataMatrixReader().decode(image).getText());
    }

    @Test
    public void smallerRequestKeepsTheSymbolSizeWithoutPadding() {
        // "A" fits the 10x10 symbol; its solid finder corner sits at (0, 9) when there is no padding.
        BitMatrix m = new DataMatrixWriter().encode("A", BarcodeFormat.DATA_MATRIX, 5, 5);
        // The 5 by 5 request is below the smallest symbol that holds "A", so the matrix keeps the
        // symbol's 10 by 10 size.
        assertEquals(10, m.getWidth());
        assertEquals(10, m.getHeight());
        assertTrue(m.get(0, 9));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesOtherFormats() {
        // Asking for QR_CODE must throw IllegalArgumentException, as the test's expected exception
        // declares.
        new DataMatrixWriter().encode(EID, BarcodeFormat.QR_CODE, 100, 100);
    }
}
