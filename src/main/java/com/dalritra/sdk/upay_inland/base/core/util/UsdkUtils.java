/*
 * Static helpers for the permission activities. The main part is a manifest scan that splits
 * requested permissions into settings-screen permissions and ordinary runtime ones, drops those
 * already granted, and then either asks the user or goes on to SDK init or login. Both request
 * methods stop at the first special permission that is not granted and start its settings screen
 * with request code 1 (overlay) or 2 (write settings); the calling activity must route that result
 * back into the same method. Runtime permissions are requested with code 123, and the caller
 * decodes that result with getMapForDeniedPermission. Small shared-preferences accessors complete
 * the class.
 */
package com.dalritra.sdk.upay_inland.base.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dalritra.sdk.upay_inland.base.commonparams.UPayGameGloableParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UsdkUtils {
    /**
     * 判断权限是否属于运行时权限列表
     *
     * @param permission
     */
    public static boolean isRuntimePermission(String permission) {

        // Membership is decided by ConstantValues.runTimePermissionList, so a manifest permission
        // not in that list is never requested or checked by the scans below.
        return ConstantValues.runTimePermissionList.contains(permission);
    }

    /**
     * 获取没有授权的权限组
     *
     * @param context
     * @param permissions
     */
    public static ArrayList<String> getDeniedPermissionList(Context context, ArrayList<String> permissions) {
        // Filters the given list in place and returns that same list, so the caller's list loses
        // its granted entries; for example, [CAMERA, READ_PHONE_STATE] with CAMERA granted returns
        // [READ_PHONE_STATE].
        Iterator<String> iteratorPermissions = permissions.iterator();

        while (iteratorPermissions.hasNext()) {
            String permission = iteratorPermissions.next();
            // Granted entries are removed through the iterator, which lets them be dropped during
            // the loop without a ConcurrentModificationException.
            int permissionStatus = ContextCompat.checkSelfPermission(context, permission);
            if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                // 删除已授权的权限
                iteratorPermissions.remove();
            }
        }
        return permissions;
    }

    /**
     * 获取权限清单，请求所有运行时权限
     *
     * @param activity        当前Activity的实例
     * @param permissions 用于收集运行时权限的列表
     */
    public static void requestRunTimePermission(Activity activity, ArrayList<String> permissions) {

        try {
            // GET_PERMISSIONS fills requestedPermissions from the manifest. Any exception in this
            // method is caught and only printed, which leaves the calling activity open with
            // nothing further happening.
            PackageInfo packInfo = activity.getPackageManager().getPackageInfo(
                    activity.getApplicationInfo().packageName, PackageManager.GET_PERMISSIONS);

            String[] requestedPermissions = packInfo.requestedPermissions;
            boolean isRuntimePermission = false;
            int length = requestedPermissions.length;
            for (int i = 0; i < length; i++) {
                System.out.println("清单文件权限：" + requestedPermissions[i]);
                isRuntimePermission = isRuntimePermission(requestedPermissions[i]);
                if (isRuntimePermission) {
                    System.out.println("添加运行时权限到List集合：" + requestedPermissions[i]);
                    // Overlay and write-settings access cannot be granted through
                    // requestPermissions. They are checked with their Settings calls instead, and
                    // when missing, the matching settings screen opens and the scan stops until
                    // onActivityResult calls this method again.
                    if (requestedPermissions[i].equals("android.permission.SYSTEM_ALERT_WINDOW")) {
                        boolean allow = Settings.canDrawOverlays(activity);
                        System.out.println("alertwindow：boolean" + allow);
                        if (!allow) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivityForResult(intent, 1);
                            return;
                        }
                    } else if (requestedPermissions[i].equals("android.permission.WRITE_SETTINGS")) {
                        boolean allow = Settings.System.canWrite(activity);
                        System.out.println("writeSetting:cao:" + allow);
                        if (!allow) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivityForResult(intent, 2);
                            return;
                        }
                    } else {
                        // Only ordinary runtime permissions are collected; special permissions
                        // that are already granted are skipped.
                        permissions.add(requestedPermissions[i]);
                    }
                }
            }

            ArrayList<String> deniyedPermissionList = getDeniedPermissionList(activity, permissions);

            // Nothing is left to ask. This path finishes the permission activity and calls
            // channel.initActivity directly, without going through onRequestPermissionsResult.
            if(0 == deniyedPermissionList.size()){
                activity.finish();
                UPayGameGloableParams.channel.initActivity(UPayGameGloableParams.gameActivity, UPayGameGloableParams.init);
                return;
            }
            System.out.println("请求权限数组：" + deniyedPermissionList);

            // requestPermissions takes an array, so the list is copied into one of exactly its
            // size.
            String[] deniedPermissionStr = new String[deniyedPermissionList.size()];
            deniyedPermissionList.toArray(deniedPermissionStr);

            // Code 123 is the value both permission activities check in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, deniedPermissionStr, 123);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scan as requestRunTimePermission, but it ends in a login call chosen by tag instead of
     * channel init. Here any tag other than loginByGoogle, including an empty one, leads to Login.
     */
    public static void requestFloatPermission(Activity activity, ArrayList<String> permissions, String tag) {

        try {
            PackageInfo packInfo = activity.getPackageManager().getPackageInfo(
                    activity.getApplicationInfo().packageName, PackageManager.GET_PERMISSIONS);

            String[] requestedPermissions = packInfo.requestedPermissions;
            boolean isRuntimePermission = false;
            int length = requestedPermissions.length;
            for (int i = 0; i < length; i++) {
                System.out.println("清单文件权限：" + requestedPermissions[i]);
                isRuntimePermission = isRuntimePermission(requestedPermissions[i]);
                if (isRuntimePermission) {
                    if (requestedPermissions[i].equals("android.permission.SYSTEM_ALERT_WINDOW")) {
                        boolean allow = Settings.canDrawOverlays(activity);
                        System.out.println("alertwindow：boolean" + allow);
                        if (!allow) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivityForResult(intent, 1);
                            return;
                        }
                    } else if (requestedPermissions[i].equals("android.permission.WRITE_SETTINGS")) {
                        boolean allow = Settings.System.canWrite(activity);
                        System.out.println("writeSetting:cao:" + allow);
                        if (!allow) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivityForResult(intent, 2);
                            return;
                        }
                    } else {
                        System.out.println("添加运行时权限到List集合：" + requestedPermissions[i]);
                        permissions.add(requestedPermissions[i]);
                    }
                }
            }
            System.out.println("权限过滤ok");

            ArrayList<String> deniyedPermissionList = getDeniedPermissionList(activity, permissions);

            if(0 == deniyedPermissionList.size()){
                System.out.println("都已经授权");
                //调用SDK逻辑
                if ("loginByGoogle".equals(tag)) {
                    UPayGameGloableParams.channel.loginByGooglePlus(UPayGameGloableParams.loginActivity, UPayGameGloableParams.login);
                } else {
                    UPayGameGloableParams.channel.Login(UPayGameGloableParams.loginActivity, UPayGameGloableParams.login);
                }
                // Here the channel call happens before finish, the reverse of the order in
                // requestRunTimePermission.
                activity.finish();
                return;
            }
            System.out.println("请求权限数组：" + deniyedPermissionList);

            String[] deniedPermissionStr = new String[deniyedPermissionList.size()];
            deniyedPermissionList.toArray(deniedPermissionStr);

            ActivityCompat.requestPermissions(activity, deniedPermissionStr, 123);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs each permission with its result by index and then drops the granted ones; for example,
     * [A, B] with [GRANTED, DENIED] returns {B=DENIED}. A repeated permission name keeps only its
     * last result, and empty arrays give an empty map.
     */
    public static HashMap<String, Integer> getMapForDeniedPermission(String[] permissions, int[] grantResults) {
        HashMap<String, Integer> permissionResult = new HashMap<String, Integer>();
        for (int i = 0; i < permissions.length; i++) {
            permissionResult.put(permissions[i], grantResults[i]);
        }
        Iterator<Map.Entry<String, Integer>> iterator = permissionResult.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> next = iterator.next();
            Integer status = next.getValue();
            // status is an Integer that is unboxed for the comparison with the int constant, so
            // values are compared, not references.
            if (status == PackageManager.PERMISSION_GRANTED) {
                // 删除已授权的权限
                iterator.remove();
            }
        }
        return permissionResult;
    }

    public static void setValueforSP(Context context, String name, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        // commit writes synchronously and returns only after the value has been stored.
        edit.commit();
    }

    public static String getValuefromSP(Context context, String name, String key) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);

        // The fixed default is returned when the key was never written. Callers compare against
        // specific values such as "no", so the default only needs to differ from those values.
        return sp.getString(key, "UQSDK Is Default Null");
    }
}
