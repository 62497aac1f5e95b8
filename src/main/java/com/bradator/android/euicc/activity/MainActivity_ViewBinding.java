/*
 * Connects MainActivity's layout to its fields and click handler. The constructor looks up three
 * views into the activity's fields and gives five buttons a debounced listener that forwards to
 * onClick. unbind clears those fields and listeners and may run only once, since it nulls target
 * and throws on a second call.
 */
package com.bradator.android.euicc.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradator.android.euicc.R;

public class MainActivity_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind; null marks the bindings as cleared.
     */
    private MainActivity target;

    /**
     * The button views are kept so unbind can remove their listeners.
     */
    private View scanBtnView;
    private View inputBtnView;
    private View toluiBtnView;
    private View chooseBtnView;
    private View helpBtnView;

    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails, quoting the field name, when the id is missing or the view
        // has another type, so the layout must contain all three views.
        target.mEidBarCodeImg = Utils.findRequiredViewAsType(source, R.id.eidImg, "field 'mEidBarCodeImg'", ImageView.class);
        target.mEidTv = Utils.findRequiredViewAsType(source, R.id.eidtv, "field 'mEidTv'", TextView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.scanbtn, "method 'onClick'");
        scanBtnView = view;
        // DebouncingOnClickListener drops a click that follows another too closely, so a double
        // tap runs onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.input_btn, "method 'onClick'");
        inputBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.toluibtn, "method 'onClick'");
        toluiBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.choose_btn, "method 'onClick'");
        chooseBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.help_btn, "method 'onClick'");
        helpBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // target is cleared before the fields, so a second unbind hits the exception above.
        this.target = null;

        target.mEidBarCodeImg = null;
        target.mEidTv = null;
        target.mToolbar = null;

        // Removing the listeners drops the buttons' references to the activity.
        scanBtnView.setOnClickListener(null);
        scanBtnView = null;
        inputBtnView.setOnClickListener(null);
        inputBtnView = null;
        toluiBtnView.setOnClickListener(null);
        toluiBtnView = null;
        chooseBtnView.setOnClickListener(null);
        chooseBtnView = null;
        helpBtnView.setOnClickListener(null);
        helpBtnView = null;
    }
}
