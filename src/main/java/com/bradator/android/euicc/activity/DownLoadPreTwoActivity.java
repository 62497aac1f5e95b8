/*
 * Shows a pre-download step whose next button opens DownLoadPreCheckNetworkActivity and closes
 * this screen.
 */
package com.bradator.android.euicc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.OnClick;

import com.bradator.android.euicc.R;
import com.bradator.android.euicc.base.BaseActivity;

import intent.ActivityIntent;

public class DownLoadPreTwoActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_download_pre_two;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @OnClick(R.id.download_next_btn)
    public void onClick(View view){
        switch (view.getId()){
            case R.id.download_next_btn:
                // No extras are added, so the check screen reads operation as -1 and IS_SCAN as
                // true and, once online, opens the code scanner.
                Intent intent = new ActivityIntent(DownLoadPreTwoActivity.this,DownLoadPreCheckNetworkActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

}
