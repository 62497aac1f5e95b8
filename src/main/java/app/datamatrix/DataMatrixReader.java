/*
 * Reads a Data Matrix symbol from a binarized image and returns its text, raw bytes, corner points
 * and any metadata as a zxing Result. With the PURE_BARCODE hint, extractPureBits samples the
 * black matrix on a grid whose cell size countModuleSize measures from the top-left set pixel.
 * Otherwise zxing's Detector locates the symbol, resamples it and reports its corner points.
 * Either path hands a one-bit-per-module matrix to the single shared Decoder. The reader keeps no
 * per-call state, so reset has nothing to clear.
 */
package app.datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.List;
import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;

import com.google.zxing.datamatrix.decoder.Decoder;
import com.google.zxing.datamatrix.detector.Detector;

public final class DataMatrixReader implements Reader {
    /**
     * Shared empty array used as the result points on the pure path, where no corners are located.
     */
    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];
    private final Decoder decoder = new Decoder();

    /**
     * Assumes the image holds only an axis-aligned symbol with square modules, and samples the
     * centre of each module. Example: set pixels spanning (10,10) to (49,49) with a module size of
     * 4 give 40/4 = 10 columns and 10 rows, sampled at pixels 12, 16, … 48 on each axis.
     */
    private static BitMatrix extractPureBits(BitMatrix matrix) throws NotFoundException {

        int[] leftTopBlack = matrix.getTopLeftOnBit();
        int[] rightBottomBlack = matrix.getBottomRightOnBit();

        // Both corners are null when the image has no set pixel, so there is nothing to sample.
        if (leftTopBlack == null || rightBottomBlack == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        //计算一个点的宽度
        int moduleSize = countModuleSize(leftTopBlack, matrix);

        int top = leftTopBlack[1];
        int bottom = rightBottomBlack[1];
        int left = leftTopBlack[0];

        //计算行列数
        int matrixWidth = (rightBottomBlack[0] - left + 1) / moduleSize;
        // Integer division drops any partial trailing module, and a span narrower than one module
        // gives zero, which the next check rejects.
        int matrixHeight = (bottom - top + 1) / moduleSize;
        if (matrixWidth <= 0 || matrixHeight <= 0) {
            throw NotFoundException.getNotFoundInstance();
        }

        // Push in the "border" by half the module width so that we start
        // sampling in the middle of the module. Just in case the image is a
        // little off, this will help recover.
        int nudge = moduleSize / 2;
        // Only the starting edge is nudged, because the sample count is already fixed and the
        // right and bottom edges are not read again.
        top += nudge;
        left += nudge;

        //创建一个行列数相同的bitmatrix
        BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);

        //这边就是算出每个点，然后从原来的点里面取出点写入到新的矩阵里面
        for (int y = 0; y < matrixHeight; y++) {
            int iOffset = top + y * moduleSize;
            for (int x = 0; x < matrixWidth; x++) {
                if (matrix.get(left + x * moduleSize, iOffset)) {
                    bits.set(x, y);
                }
            }
        }

        return bits;
    }

    //计算点的边长
    private static int countModuleSize(int[] leftTopBlack, BitMatrix matrix) throws NotFoundException {
        // Measures the dark run that starts at the top-left set pixel and goes right. The top
        // border drawn by DataMatrixWriter alternates dark and light modules starting dark, so for
        // such a symbol this run is one module wide.
        int width = matrix.getWidth();
        int x = leftTopBlack[0];
        int y = leftTopBlack[1];
        while (x < width && matrix.get(x, y)) {
            x++;
        }

        //如果直接到目标点了，说明错误了
        if (x == width) {
            // Reaching the image edge means the run never turned light, so no module width can be
            // measured.
            throw NotFoundException.getNotFoundInstance();
        }
        //计算一格长度
        int moduleSize = x - leftTopBlack[0];
        if (moduleSize == 0) {
            throw NotFoundException.getNotFoundInstance();
        }

        return moduleSize;
    }

    @Override
    public Result decode(BinaryBitmap image)
            throws NotFoundException, ChecksumException, FormatException {
        // Null hints select the detector path.
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
            throws NotFoundException, ChecksumException, FormatException {
        DecoderResult decoderResult;
        ResultPoint[] points;

        //pure impl
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            // Only the presence of the hint key matters; its value is never read.
            BitMatrix bits = extractPureBits(image.getBlackMatrix());
            decoderResult = decoder.decode(bits);
            points = NO_POINTS;
        } else {
            Detector detector = new Detector(image.getBlackMatrix());
            DetectorResult detectorResult = detector.detect();
            // The detector's bits are already resampled to one bit per module, the same form
            // extractPureBits produces.
            decoderResult = decoder.decode(detectorResult.getBits());
            points = detectorResult.getPoints();
        }

        //获取解析之后的结果
        Result result = new Result(
                decoderResult.getText(),
                decoderResult.getRawBytes(),
                points,
                BarcodeFormat.DATA_MATRIX);
        // Metadata is added only when the decoder supplied it, so callers must allow for missing
        // keys.
        List<byte[]> byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    @Override
    public void reset() {
        // do nothing
    }
}
