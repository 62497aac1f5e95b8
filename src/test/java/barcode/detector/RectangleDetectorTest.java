/*
 * Tests RectangleDetector on a 100x100 BitMatrix holding one filled rectangle, made with
 * setRegion(left, top, width, height). The detector finds the rectangle's corners, or throws
 * NotFoundException when the rectangle touches the image edge.
 */
package barcode.detector;

import static org.junit.Assert.assertArrayEquals;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;

public class RectangleDetectorTest {

    @Test
    public void findsTheCornersOfADarkRegion() throws NotFoundException {
        BitMatrix image = new BitMatrix(100, 100);
        image.setRegion(30, 35, 40, 30); // columns 30..69, rows 35..64
        ResultPoint[] corners = new RectangleDetector(image).detect();
        // Top-left, bottom-left, top-right, bottom-right, each one pixel inside the region.
        assertArrayEquals(new ResultPoint[] {new ResultPoint(31, 36), new ResultPoint(31, 63),
                new ResultPoint(68, 36), new ResultPoint(68, 63)}, corners);
    }

    @Test(expected = NotFoundException.class)
    public void aRegionReachingTheImageEdgeIsNotFound() throws NotFoundException {
        BitMatrix image = new BitMatrix(100, 100);
        // Width 70 from column 30 fills columns 30 through 99, so the region runs up to the
        // image's last column.
        image.setRegion(30, 35, 70, 30);
        new RectangleDetector(image).detect();
    }
}
