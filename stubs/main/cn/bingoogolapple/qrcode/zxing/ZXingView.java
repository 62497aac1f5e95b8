/*
 * Stand-in for the QR code scanner library's ZXingView (cn.bingoogolapple.qrcode): the scanner
 * view that CodeScannerActivity places as R.id.zbarview. All its work is in the QRCodeView
 * stand-in.
 */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
