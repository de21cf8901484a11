package com.cybelio.googleplus.achievement.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Sign-in helpers for the Play Games client. Messages are string resource names; a name the app
 * does not hold is shown as it is.
 */
public class BaseGameUtils {

    /**
     * Starts the resolution of a failed connection, whose result comes back to the activity with
     * requestCode. Without a resolution an error dialog is shown.
     *
     * @return true when a resolution was started
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
            ConnectionResult result, int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The resolution is gone; try connecting again.
                client.connect();
                return false;
            }
        }

        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), activity, requestCode);
        if (dialog == null)
            dialog = makeSimpleDialog(activity, getText(activity, fallbackErrorMessage));
        dialog.show();
        return false;
    }

    /**
     * Tells the user why the activity started for requestCode came back with resultCode.
     */
    public static void showActivityResultError(Activity activity, int requestCode, int resultCode,
            String errorDescription) {
        makeSimpleDialog(activity, getText(activity, errorDescription) + " (" + requestCode + "/" + resultCode + ")").show();
    }

    private static String getText(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
        return id != 0 ? activity.getString(id) : name;
    }

    private static Dialog makeSimpleDialog(Activity activity, String message) {
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .create();
    }
}
