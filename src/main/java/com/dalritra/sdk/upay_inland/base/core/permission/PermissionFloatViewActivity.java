/*
 * Runs the same permission loop as the init flow but ends in a login call. After an optional
 * notice dialog, requestNextPermission picks a tag from the launching intent's flags and passes it
 * to UsdkUtils.requestFloatPermission. Control comes back through onActivityResult for the
 * settings screens (codes 1 and 2) and through onRequestPermissionsResult for runtime permissions
 * (code 123). Each of these calls requestFloatPermission again with the same tag. When everything
 * is granted, the tag selects channel.loginByGooglePlus or channel.Login with the stored
 * loginActivity and login. A shared-preferences entry records whether the notice dialog is skipped
 * on later launches.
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

public class PermissionFloatViewActivity extends AppCompatActivity {

	public static final int REQUEST_CODE = 1;// Request Code
	public static final int REQUEST_CODE_WRITE_SETTINGS = 2;// Request Code
	/**
	 * Set once by requestNextPermission and read by every later callback; it stays empty if the
	 * intent flags are neither 456 nor 123.
	 */
	private String tag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the exact value "no" skips the notice. A missing key returns getValuefromSP's
		// default string, so a first launch shows the dialog.
		if ("no".equals(UsdkUtils.getValuefromSP(this, "PermissionFloatView", "notice")))
			requestNextPermission();
		else
			showNoticeDialog();
	}

	/**
	 * 悬浮窗权限说明
	 */
	private void showNoticeDialog() {
		//动态获取资源名id
		Resources resources = getResources();

		int titleID = resources.getIdentifier("usdk_permission_note_title", "string", getPackageName());
		String usdk_permission_note_title = resources.getString(titleID);

		int infoID = resources.getIdentifier("usdk_permission_note_info", "string", getPackageName());
		String usdk_permission_note_info = resources.getString(infoID);

		int yesID = resources.getIdentifier("usdk_permission_note_yes", "string", getPackageName());
		String usdk_permission_note_yes = resources.getString(yesID);

		int noID = resources.getIdentifier("usdk_permission_note_no", "string", getPackageName());
		String usdk_permission_note_no = resources.getString(noID);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(usdk_permission_note_title);
		builder.setMessage(usdk_permission_note_info);
		builder.setPositiveButton(usdk_permission_note_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The yes button stores "no" so the notice is skipped from now on. The no button
				// proceeds without storing anything, so the notice appears again on the next
				// launch.
				UsdkUtils.setValueforSP(PermissionFloatViewActivity.this, "PermissionFloatView", "notice", "no");
				requestNextPermission();
			}
		});
		builder.setNegativeButton(usdk_permission_note_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestNextPermission();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	private void requestNextPermission() {
		System.out.println("启动权限授予");
		Intent intent = getIntent();
		// The intent's whole flags value is compared, not single bits; for example, flags 456 give
		// tag loginByGoogle, 123 gives login, and any other value leaves the tag empty.
		int flags = intent.getFlags();
		System.out.println("PermissionFloatViewActivity intent flags == " + flags);
		if (flags == 456) {
			tag = "loginByGoogle";
		} else if (flags == 123) {
			tag = "login";
		}
		UsdkUtils.requestFloatPermission(this, new ArrayList<String>(), tag);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 123) {
			HashMap<String, Integer> permissionDenied = UsdkUtils.getMapForDeniedPermission(permissions, grantResults);
			if (permissionDenied.size() == 0) {
				System.out.println("权限授予完毕");
				//授权成功，调用SDK逻辑
				if ("loginByGoogle".equals(tag)) {
					UPayGameGloableParams.channel.loginByGooglePlus(UPayGameGloableParams.loginActivity, UPayGameGloableParams.login);
				} else if ("login".equals(tag)) {
					UPayGameGloableParams.channel.Login(UPayGameGloableParams.loginActivity, UPayGameGloableParams.login);
				}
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
						// Retries with the same tag, rescanning the manifest so only permissions
						// that are still denied are requested.
						UsdkUtils.requestFloatPermission(PermissionFloatViewActivity.this, new ArrayList<String>(), tag);
					}
				});
				builder.setNegativeButton(deny, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Refusing closes this activity and UPayGameGloableParams.gameActivity;
						// loginActivity is not closed here.
						PermissionFloatViewActivity.this.finish();
						UPayGameGloableParams.gameActivity.finish();
					}
				});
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
			// Reopens the overlay settings screen until canDrawOverlays is true, then resumes the
			// scan with the stored tag.
			if (!Settings.canDrawOverlays(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, REQUEST_CODE);
			} else {
				UsdkUtils.requestFloatPermission(this, new ArrayList<String>(), tag);
			}
		}
		if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
			System.out.println("writeSetting：boolean:fanhui" + Settings.System.canWrite(this));
			// Same loop for the write-settings screen, resuming with the stored tag once
			// Settings.System.canWrite is true.
			if (!Settings.System.canWrite(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
			} else {
				UsdkUtils.requestFloatPermission(this, new ArrayList<String>(), tag);
			}
		}
	}
}
