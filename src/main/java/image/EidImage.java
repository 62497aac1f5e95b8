package image;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.datamatrix.DataMatrixWriter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

/**
 * The EID as a Data Matrix barcode image, for the EID dialog.
 */
public final class EidImage {

    private EidImage() {
    }

    /**
     * Encodes the EID with DataMatrixWriter at the requested size and paints its set modules
     * black on white. Returns null when the size is not positive or the EID cannot be encoded.
     */
    public static Bitmap create(String eid, int width, int height, int margin) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        BitMatrix matrix;
        try {
            matrix = new DataMatrixWriter().encode(eid, BarcodeFormat.DATA_MATRIX, width, height);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean set = x < matrix.getWidth() && y < matrix.getHeight() && matrix.get(x, y);
                pixels[y * width + x] = set ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
