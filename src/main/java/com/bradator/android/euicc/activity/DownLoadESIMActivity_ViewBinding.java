/*
 * Connects DownLoadESIMActivity to its layout. The constructor looks up fifteen views by id and
 * writes them straight into the activity's fields. It then attaches a DebouncingOnClickListener to
 * each of seven buttons that forwards the click to the activity's onClick, and keeps each button
 * so unbind can reach it. Any missing id or wrong view type makes the constructor throw, so the
 * layout must contain every id used. unbind nulls the view fields, removes every listener and
 * forgets the activity; a second call throws IllegalStateException.
 */
package com.bradator.android.euicc.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradator.android.euicc.R;

public class DownLoadESIMActivity_ViewBinding implements Unbinder {
    /**
     * Cleared first in unbind; a null value marks the bindings as already released.
     */
    private DownLoadESIMActivity target;

    /**
     * Each button that got a listener is kept here so unbind can detach it; the activity holds no
     * field for these views.
     */
    private View activateBtn;
    private View activateOtherBtn;
    private View activateDoneBtn;
    private View errorCancelBtn;
    private View errorDoneBtn;
    private View failedCancelBtn;
    private View failedDoneBtn;

    @UiThread
    public DownLoadESIMActivity_ViewBinding(DownLoadESIMActivity target, View source) {
        this.target = target;

        // Reused for every button lookup in turn.
        View view;
        // findRequiredViewAsType throws IllegalStateException when the id is absent or the view is
        // not of the given class; the string names the field in that message.
        target.progressImg = Utils.findRequiredViewAsType(source, R.id.progress_img, "field 'progressImg'", ImageView.class);
        // findRequiredView checks only that the view is present, which suits fields typed as plain
        // View.
        target.progressView = Utils.findRequiredView(source, R.id.progress_view, "field 'progressView'");
        target.activateView = Utils.findRequiredView(source, R.id.activate_view, "field 'activateView'");
        target.activateDoneView = Utils.findRequiredView(source, R.id.activate_done_view, "field 'activateDoneView'");
        target.errorView = Utils.findRequiredView(source, R.id.error_view, "field 'errorView'");
        target.errorTitleText = Utils.findRequiredViewAsType(source, R.id.error_title, "field 'errorTitleText'", TextView.class);
        target.errorContentText = Utils.findRequiredViewAsType(source, R.id.error_content, "field 'errorContentText'", TextView.class);
        target.errorDetailText = Utils.findRequiredViewAsType(source, R.id.error_detail, "field 'errorDetailText'", TextView.class);
        target.activateFailedView = Utils.findRequiredView(source, R.id.activate_failed_view, "field 'activateFailedView'");
        target.activateTitleText = Utils.findRequiredViewAsType(source, R.id.activate_title, "field 'activateTitleText'", TextView.class);
        target.activateContentText = Utils.findRequiredViewAsType(source, R.id.activate_content, "field 'activateContentText'", TextView.class);
        target.activateDoneText = Utils.findRequiredViewAsType(source, R.id.done_title, "field 'activateDoneText'", TextView.class);
        target.queryEidTv = Utils.findRequiredViewAsType(source, R.id.query_eid_tv, "field 'queryEidTv'", TextView.class);
        target.failedQueryEidTv = Utils.findRequiredViewAsType(source, R.id.failed_query_eid_tv, "field 'failedQueryEidTv'", TextView.class);
        target.progressTitle = Utils.findRequiredViewAsType(source, R.id.insert_title, "field 'progressTitle'", TextView.class);
        // The description names the handler method instead of a field, for the same missing-view
        // message.
        view = Utils.findRequiredView(source, R.id.activate_btn, "method 'onClick'");
        activateBtn = view;
        // The debouncing listener drops repeat clicks that arrive before the main looper runs
        // again, so a quick double tap on activate_btn calls downloadProfile once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The listener captures the constructor's target, not this.target, so it keeps
                // calling the activity after unbind unless it is removed from the button.
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.activate_other_btn, "method 'onClick'");
        activateOtherBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // All seven buttons share one onClick, which tells them apart by view id.
        view = Utils.findRequiredView(source, R.id.activate_done_btn, "method 'onClick'");
        activateDoneBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.error_cancel_btn, "method 'onClick'");
        errorCancelBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.error_done_btn, "method 'onClick'");
        errorDoneBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.failed_cancel_btn, "method 'onClick'");
        failedCancelBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Last button wired; after this, every id in the activity's @OnClick list has a listener.
        view = Utils.findRequiredView(source, R.id.failed_done_btn, "method 'onClick'");
        failedDoneBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        DownLoadESIMActivity target = this.target;
        // A second unbind fails here rather than touching fields that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops this binding's hold on the activity's views.
        target.progressImg = null;
        target.progressView = null;
        target.activateView = null;
        target.activateDoneView = null;
        target.errorView = null;
        target.errorTitleText = null;
        target.errorContentText = null;
        target.errorDetailText = null;
        target.activateFailedView = null;
        target.activateTitleText = null;
        target.activateContentText = null;
        target.activateDoneText = null;
        target.queryEidTv = null;
        target.failedQueryEidTv = null;
        target.progressTitle = null;

        // Removing each listener drops the captured activity reference described above; each
        // button field is then cleared.
        activateBtn.setOnClickListener(null);
        activateBtn = null;
        activateOtherBtn.setOnClickListener(null);
        activateOtherBtn = null;
        activateDoneBtn.setOnClickListener(null);
        activateDoneBtn = null;
        errorCancelBtn.setOnClickListener(null);
        errorCancelBtn = null;
        errorDoneBtn.setOnClickListener(null);
        errorDoneBtn = null;
        failedCancelBtn.setOnClickListener(null);
        failedCancelBtn = null;
        failedDoneBtn.setOnClickListener(null);
        failedDoneBtn = null;

    }
}
