/*
 * Wraps the check-then-request pattern for four runtime permissions. Each public method passes its
 * permission and its own request code to one shared helper, and the distinct codes let
 * onRequestPermissionsResult tell the answers apart.
 */
package priretro.in.model;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions. Each check returns true when the permission is held; otherwise it asks for
 * it and returns false, and the activity gets the answer in onRequestPermissionsResult under the
 * request code below.
 */
public class Utility {

    public static final int MY_PERMISSIONS_REQUEST_GET_ACCOUNTS = 124;
    public static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 126;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 127;
    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 129;

    public static boolean checkPermissionGET_ACCOUNTS(Activity context) {
        return checkPermission(context, Manifest.permission.GET_ACCOUNTS, MY_PERMISSIONS_REQUEST_GET_ACCOUNTS);
    }

    public static boolean checkPermissionRead_PhoneState(Activity context) {
        return checkPermission(context, Manifest.permission.READ_PHONE_STATE, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
    }

    public static boolean checkPermissionCAMERA(Activity context) {
        return checkPermission(context, Manifest.permission.CAMERA, MY_PERMISSIONS_REQUEST_CAMERA);
    }

    public static boolean checkPermissionCALL_PHONE(Activity context) {
        return checkPermission(context, Manifest.permission.CALL_PHONE, MY_PERMISSIONS_REQUEST_CALL_PHONE);
    }

    private static boolean checkPermission(Activity context, String permission, int requestCode) {
        // Before Android 6.0, manifest permissions are granted at install, so this check passes
        // there.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous: false comes back at once, before the user answers, so the
        // caller must resume the action from onRequestPermissionsResult. Each call made while the
        // permission is missing asks again.
        ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
        return false;
    }
}
