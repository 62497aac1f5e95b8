/*
 * Shows the pre-download screen with two actions: the dont_have_sim_rl row opens
 * DownLoadPreTwoActivity and closes this one, and the cancel button only closes it.
 */
package com.bradator.android.euicc.activity;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.OnClick;

import com.bradator.android.euicc.R;
import com.bradator.android.euicc.base.BaseActivity;

import intent.ActivityIntent;

public class DownLoadPreActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_pre;
    }

    @OnClick({R.id.dont_have_sim_rl, R.id.download_cancel_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dont_have_sim_rl:
                startActivity(new ActivityIntent(this, DownLoadPreTwoActivity.class));
                // Finishing here means Back from the next screen skips this one.
                finish();
                break;
            case R.id.download_cancel_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for a translucent window surface, so content behind the activity can show through
        // the transparent parts of the layout.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
