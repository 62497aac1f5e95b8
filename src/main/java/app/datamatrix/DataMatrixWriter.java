/*
 * Encodes a string as an ECC200 Data Matrix symbol and renders it as a BitMatrix sized for the
 * requested width and height. encode runs four steps in a fixed order, each consuming the previous
 * step's output. It encodes the text to codewords, looks up a symbol size from the codeword count
 * and the hints, appends error-correction codewords, and places the modules in the data area.
 * renderBitMatrix then wraps every data region in its solid and alternating border lines inside a
 * ByteMatrix. scaleMatrix enlarges that matrix by a whole-number factor and centres it with
 * padding.
 */
package app.datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.qrcode.encoder.ByteMatrix;

public final class DataMatrixWriter implements Writer {

    /**
     * 根据BitMatrix缩放放大，例如原大小4x4，各值依次为[[0,0,0,0],[1,1,1,1],[0,0,0,0],[1,1,1,1]]
     * 缩放为8x8，各值依次为[[0,0,0,0,0,0,0,0],[0,0,0,0,0,0,0,0],[1,1,1,1,1,1,1,1],[1,1,1,1,1,1,1,1],
     *  [0,0,0,0,0,0,0,0],[0,0,0,0,0,0,0,0],[1,1,1,1,1,1,1,1],[1,1,1,1,1,1,1,1]]
     * @param matrix 生成的BitMatrix
     * @param width 初始宽度
     * @param height 初始高度
     */
    private static BitMatrix scaleMatrix(ByteMatrix matrix, int width, int height) {
        //image 的宽度、高度
        int codeWidth = matrix.getWidth();
        int codeHeight = matrix.getHeight();
        //取初始大小和缩放后大小的最大值，主要应用在缩小时，尽量保持大小在原大小
        int outputWidth = Math.max(width, codeWidth);
        // Clamping each size to at least the symbol size keeps the scale factor at one or more.
        int outputHeight = Math.max(height, codeHeight);

        //取缩放比例
        int multiple = Math.min(outputWidth / codeWidth, outputHeight / codeHeight);
        // The scale factor is the largest whole factor that fits both dimensions, and the leftover
        // space is split evenly for centring. Example: a 10x10 symbol requested at 45x32 gives a
        // factor of min(4,3) = 3, left padding (45-30)/2 = 7 and top padding (32-30)/2 = 1.
        int leftPadding = (outputWidth - codeWidth * multiple) / 2;
        int topPadding = (outputHeight - codeHeight * multiple) / 2;

        BitMatrix output;
        //请求尺寸小于码本身时，按原尺寸输出且不留边距
        if (height < codeHeight || width < codeWidth) {
            // If either requested dimension is too small, the output is the bare symbol at one
            // pixel per module. The clamped dimension has already forced the factor to one, even
            // when the other dimension was large. Otherwise the output has exactly the requested
            // size, with the padding inside it.
            output = new BitMatrix(codeWidth, codeHeight);
            leftPadding = 0;
            topPadding = 0;
        } else {
            //扩容的时候，创建新的矩阵
            output = new BitMatrix(width, height);
        }

        //从左上角开始，依次遍历BitMatrix，如果值为1，则将会放大的区域写成1，
        output.clear();
        // Each dark module becomes a factor-by-factor square at its padded position, and
        // zero-valued modules stay as background.
        for (int inputY = 0, outputY = topPadding; inputY < codeHeight; inputY++, outputY += multiple) {
            // Write the contents of this row of the bitmap
            for (int inputX = 0, outputX = leftPadding; inputX < codeWidth; inputX++, outputX += multiple) {
                if (matrix.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }
        return output;
    }

    /**
     * 将数据编码转换成矩阵
     * @param placement 数据代码字
     * @param symbolInfo 数据码信息
     */
    private static BitMatrix renderBitMatrix(DefaultPlacement placement,
                                              SymbolInfo symbolInfo, int width, int height) {
        // The data width and height exclude the border modules, while getSymbolWidth and
        // getSymbolHeight include them.
        int symbolWidth = symbolInfo.getSymbolDataWidth();
        int symbolHeight = symbolInfo.getSymbolDataHeight();

        ByteMatrix matrix =
                new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

        // The output row advances separately from y because border rows are inserted between data
        // rows.
        int row = 0;
        for (int y = 0; y < symbolHeight; y ++) {
            //每个数据区顶部的交替点线
            if (y % symbolInfo.matrixHeight == 0) {
                // Writes the top edge of each data region, with dark modules at even columns
                // across the full symbol width. Example: with regions 8 rows high, data rows 0 and
                // 8 each get such a row above them.
                int matrixX = 0;
                //这边matrixX代表的是绘制一行
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x ++) {
                    matrix.set(matrixX, row, x % 2 == 0);
                    matrixX++;
                }
                row++;
            }

            //左侧实线、编码数据、右侧交替点线
            int offset = 0;
            for (int x = 0; x < symbolWidth; x ++) {
                // The first column of each region gets a solid dark module to its left before the
                // data bit is written.
                if (x % symbolInfo.matrixWidth == 0) {
                    matrix.set(offset, row, true);
                    offset++;
                }
                matrix.set(offset, row, placement.getBit(x, y));
                offset++;

                // After a region's last data column, the right edge alternates with the parity of
                // the data row.
                if (x % symbolInfo.matrixWidth == symbolInfo.matrixWidth - 1) {
                    matrix.set(offset, row, y % 2 == 0);
                    offset++;
                }
            }
            row++;

            //这边绘制的是底部线
            if (y % symbolInfo.matrixHeight == symbolInfo.matrixHeight - 1) {
                // After a region's last data row, a full dark row forms its bottom edge. Example:
                // one 8x8 region renders as 1 + 8 + 1 = 10 rows and 10 columns.
                int matrixX = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x ++) {
                    matrix.set(matrixX, row, true);
                    matrixX++;
                }
                row++;
            }
        }
        // The bordered matrix must already be complete here, because scaling reads it only once.
        return scaleMatrix(matrix, width, height);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents,
                                    BarcodeFormat format,
                                    int width,
                                    int height,
                                    Map<EncodeHintType,?> hints) {
        // Empty contents are rejected before any encoding work.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }

        // Zero dimensions are allowed and yield the bare, unscaled symbol.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions can't be negative: " + width + 'x' + height);
        }

        // Try to get force shape & min / max size
        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
        Dimension minSize = null;
        Dimension maxSize = null;
        if (hints != null) {
            // Hint values are cast directly, so a value of the wrong type throws
            // ClassCastException.
            SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shape = requestedShape;
            }
            Dimension requestedMinSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
            if (requestedMinSize != null) {
                minSize = requestedMinSize;
            }
            Dimension requestedMaxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
            if (requestedMaxSize != null) {
                maxSize = requestedMaxSize;
            }
        }

        //1、计算数据的输出码
        String encoded = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);

        // The final true argument makes lookup throw instead of returning nothing when no symbol
        // of the allowed shape and size fits the codewords.
        SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(),
                shape, minSize, maxSize, true);

        //2、生成纠错码字
        String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);

        //3、设定矩阵行列数，将文件按照数据编码规则填充到矩阵中
        DefaultPlacement placement = new DefaultPlacement(codewords,
                symbolInfo.getSymbolDataWidth(),
                symbolInfo.getSymbolDataHeight());
        // place() must run before renderBitMatrix reads bits through getBit.
        placement.place();

        //4、将填充后的矩阵，按照打印规则转换为位矩阵
        return renderBitMatrix(placement, symbolInfo, width, height);
    }
}
