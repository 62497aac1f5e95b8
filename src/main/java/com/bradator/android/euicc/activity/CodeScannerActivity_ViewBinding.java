/*
 * Looks up the ZXingView with id zbarview in the given view tree and stores it in the activity's
 * mZXingView field. unbind clears that field and forgets the activity; a second unbind throws
 * IllegalStateException.
 */
package com.bradator.android.euicc.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.bradator.android.euicc.R;

public class CodeScannerActivity_ViewBinding implements Unbinder {
    private CodeScannerActivity target;

    @UiThread
    public CodeScannerActivity_ViewBinding(CodeScannerActivity target, View source) {
        this.target = target;

        // Throws if the view is missing or is not a ZXingView; the string names the field in that
        // message.
        target.mZXingView = Utils.findRequiredViewAsType(source, R.id.zbarview, "field 'mZXingView'", ZXingView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CodeScannerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mZXingView = null;
    }
}
