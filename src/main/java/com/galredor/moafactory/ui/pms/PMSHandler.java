/*
 * Holds the permission list the app wants, plus two static helpers over it. check returns true
 * when at least one listed permission is not yet granted. request collects only the missing
 * permissions and asks for them in one system dialog under CHECK_PERMISSION_REQUEST. The answer
 * comes back through the activity's onRequestPermissionsResult, which PMSActivity matches against
 * that code.
 */
package com.galredor.moafactory.ui.pms;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PMSHandler {

    /**
     * Request code the system echoes back to onRequestPermissionsResult so the activity can
     * recognise this request.
     */
    public static final int CHECK_PERMISSION_REQUEST = 1000;

    public static final String[] Permissions = {
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
    };

    public static boolean check(Activity activity) {

        boolean needPermission = false;

        // The loop does not stop at the first missing permission, but the result is the same: a
        // single ungranted entry makes it true.
        for (String permission : Permissions) {

            int check = ActivityCompat.checkSelfPermission(activity, permission);
            if(check != PackageManager.PERMISSION_GRANTED) {

                needPermission = true;

            }
        }

        return needPermission;
    }

    /**
     * Always returns true, whether or not a request was sent; when nothing is missing no dialog
     * appears and no result callback follows.
     */
    public static boolean request(Activity activity) {

        List<String> permissionsRequest = new ArrayList<String>();

        for (String permission : Permissions) {

            int check = ActivityCompat.checkSelfPermission(activity, permission);
            if(check != PackageManager.PERMISSION_GRANTED) {

                permissionsRequest.add(permission);
            }
        }

        if(!permissionsRequest.isEmpty()) {

            // The list is copied into a String array of exactly its size, as requestPermissions
            // takes an array.
            ActivityCompat.requestPermissions(activity, permissionsRequest.toArray(new String[permissionsRequest.size()]), CHECK_PERMISSION_REQUEST);
        }

        return true;
    }

}
