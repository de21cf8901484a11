/*
 * Runs the runtime-permission loop that has to finish before the SDK's channel.initActivity is
 * called. onCreate hands off to UsdkUtils.requestRunTimePermission, which does one of three
 * things: it opens a system settings screen and returns through onActivityResult with code 1 or 2,
 * it requests the denied permissions and returns through onRequestPermissionsResult with code 123,
 * or it initializes the channel itself when nothing is missing. Each return path calls
 * requestRunTimePermission again until every permission is granted or the user refuses in the
 * dialog.
 */
package com.dalritra.sdk.upay_inland.base.core.permission;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.dalritra.sdk.upay_inland.base.commonparams.UPayGameGloableParams;
import com.dalritra.sdk.upay_inland.base.core.util.UsdkUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosts the permission flow that UsdkUtils.requestRunTimePermission drives before SDK init.
 * UPayGameGloableParams.gameActivity and channel must be set before this activity starts.
 */
public class PermissionCheckActivity extends AppCompatActivity {

	/**
	 * Matches the request code 1 that requestRunTimePermission passes when it opens the overlay
	 * settings screen.
	 */
	public static final int REQUEST_CODE = 1;// Request Code
	/**
	 * Matches the request code 2 that requestRunTimePermission passes when it opens the
	 * write-settings screen.
	 */
	public static final int REQUEST_CODE_WRITE_SETTINGS = 2;// Request Code

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("启动权限授予");
		// A fresh empty list is passed each time because requestRunTimePermission appends to it,
		// and a reused list would collect duplicate entries.
		UsdkUtils.requestRunTimePermission(this, new ArrayList<String>());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 123 is the request code that requestRunTimePermission passes to
		// ActivityCompat.requestPermissions; results with any other code are ignored.
		if (requestCode == 123) {
			HashMap<String, Integer> permissionDenied = UsdkUtils.getMapForDeniedPermission(permissions, grantResults);
			// An empty map means every requested permission was granted; for example, results
			// {GRANTED, GRANTED} leave no entries. Empty result arrays also give an empty map.
			if (permissionDenied.size() == 0) {
				System.out.println("权限授予完毕");
				//授权成功，调用SDK初始化逻辑
				UPayGameGloableParams.channel.initActivity(UPayGameGloableParams.gameActivity, UPayGameGloableParams.init);
				finish();
			} else {
                //动态获取资源名id
                Resources resources = getResources();

                int titleID = resources.getIdentifier("usdk_permission_request_title", "string", getPackageName());
                String title = resources.getString(titleID);

                int infoID = resources.getIdentifier("usdk_permission_info", "string", getPackageName());
                String info = resources.getString(infoID);

                int allowID = resources.getIdentifier("usdk_permission_request_allow", "string", getPackageName());
                String allow = resources.getString(allowID);

                int denyID = resources.getIdentifier("usdk_permission_request_deny", "string", getPackageName());
                String deny = resources.getString(denyID);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(title);
				builder.setMessage(info);
				builder.setPositiveButton(allow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.out.println("继续请求用户权限");
						// Restarts the whole scan from the manifest, so permissions granted in the
						// meantime drop out and only those still denied are requested again.
						UsdkUtils.requestRunTimePermission(PermissionCheckActivity.this, new ArrayList<String>());
					}
				});
				builder.setNegativeButton(deny, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Refusing closes both this activity and the stored game activity, so the
						// game does not continue without the permissions.
						PermissionCheckActivity.this.finish();
						UPayGameGloableParams.gameActivity.finish();
					}
				});
				// Not cancelable, so the back key or a tap outside cannot dismiss the dialog
				// without a choice.
				builder.setCancelable(false);
				builder.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			System.out.println("alertwindow：boolean:fankui" + Settings.canDrawOverlays(this));
			// Coming back from the overlay settings screen without the grant reopens that screen,
			// so the user stays in this loop until canDrawOverlays is true.
			if (!Settings.canDrawOverlays(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, REQUEST_CODE);
			} else {
				// Once the overlay grant is present, the scan starts over and moves on to the next
				// special or runtime permission.
				UsdkUtils.requestRunTimePermission(this, new ArrayList<String>());
			}
		}
		if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
			System.out.println("writeSetting：boolean:fanhui" + Settings.System.canWrite(this));
			// Same loop as the overlay case, but for the write-settings screen and
			// Settings.System.canWrite.
			if (!Settings.System.canWrite(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
			} else {
				UsdkUtils.requestRunTimePermission(this, new ArrayList<String>());
			}
		}
	}
}
