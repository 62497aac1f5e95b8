/*
 * Stand-in for the QR code scanner library's QRCodeDecoder (cn.bingoogolapple.qrcode): decodes
 * the QR code in an image file with ZXing core. The file is read with the JVM's ImageIO, since
 * the host here is Robolectric on a JVM.
 */
package cn.bingoogolapple.qrcode.zxing;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class QRCodeDecoder {

    private QRCodeDecoder() {
    }

    /** The QR code's text, or null when the file is missing, unreadable or holds no QR code. */
    public static String syncDecodeQRCode(String path) {
        try {
            BufferedImage image = ImageIO.read(new File(path));
            if (image == null) {
                return null;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new QRCodeReader().decode(bitmap).getText();
        } catch (IOException | ReaderException e) {
            return null;
        }
    }
}
