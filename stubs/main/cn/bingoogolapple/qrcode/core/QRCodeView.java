/*
 * Stand-in for the QR code scanner library's QRCodeView (cn.bingoogolapple.qrcode), which no
 * registry here serves. There is no camera: a scan reads the image file that the system property
 * "qrcode.image" names and decodes the QR code in it with ZXing core.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

public abstract class QRCodeView extends View {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Delegate delegate;
    private boolean cameraOn;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        cameraOn = true;
    }

    public void stopCamera() {
        cameraOn = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** Decodes the configured image, and hands its text to the delegate on the main thread. */
    public void startSpotAndShowRect() {
        String path = System.getProperty("qrcode.image");
        if (!cameraOn || path == null || delegate == null) {
            return;
        }
        String text = QRCodeDecoder.syncDecodeQRCode(path);
        if (text != null) {
            handler.post(() -> {
                if (cameraOn) delegate.onScanQRCodeSuccess(text);
            });
        }
    }

    /** There is no flash to switch: the stand-in has no camera. */
    public void openFlashlight() {
    }

    public void closeFlashlight() {
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }
}
