package com.cybelio.googleplus.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.upay.util.Constants;

/**
 * The screen behind Google login, logout and RevokeAccess. Opened by class name with the extras
 * clientId, clientSecret and LoginType (Constants.ACTION_*); it hands itself, its lifecycle and
 * its results to GooglePlusAccount, which finishes it when the action is done.
 */
public class GooglePlusControlActivity extends Activity {

    private GooglePlusAccount account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String actionType = intent.getStringExtra(Constants.ACTION_TYPE);
        if (actionType == null)
            actionType = Constants.ACTION_LOGIN;

        account = GooglePlusAccount.getInstance();
        account.initParmeter(intent.getStringExtra("clientId"), intent.getStringExtra("clientSecret"),
                this, actionType);
        account.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        account.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        account.onStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        account.onActivityResult(requestCode, resultCode, data, this);
    }

    /**
     * Logout and revoke reconnect the client before finishing; the connection is dropped here so
     * that reconnect does not run the same action again once the screen is gone.
     */
    @Override
    public void finish() {
        super.finish();
        account.onStop(this);
    }
}
