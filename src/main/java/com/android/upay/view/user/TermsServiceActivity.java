/*
 * Shows the terms-of-service screen and returns the user's choice to the activity that started it.
 * The agree button finishes with RESULT_OK and a boolean extra "flag" set to true, while the back
 * control and the system back key finish with RESULT_CANCELED.
 */
package com.android.upay.view.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.upay.util.CusRes;

/**
 * Terms of service activity.
 */
public class TermsServiceActivity extends Activity implements View.OnClickListener {

    private Button btn_agress;
    private RelativeLayout layout_btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name through CusRes at run time, so the named
        // resources must exist in the host app.
        int resId = CusRes.getIns().getResLayoutId("uq_term_service");
        setContentView(resId);

        resId = CusRes.getIns().getRestViewID("uq_btn_agress");
        btn_agress = (Button) findViewById(resId);
        resId = CusRes.getIns().getRestViewID("upay_sdk_back_to_game");
        layout_btn_back = (RelativeLayout) findViewById(resId);
        btn_agress.setOnClickListener(this);
        layout_btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity against the two fields found in onCreate.
        if (v == btn_agress) {
            Intent data = new Intent();
            data.putExtra("flag", true);
            setResult(RESULT_OK, data);
            finish();
        } else if (v == layout_btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }


}
