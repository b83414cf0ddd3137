/*
 * Maps Android permission names to Chinese display titles. For a list, it joins the titles into
 * one comma-separated string in which each title appears only once.
 */
package com.lorrato.guide.util;

import android.Manifest;

import java.util.List;

public class PermissionTextUtil {

    public static String PermissionTitle(String permission) {
        String title = "";

        // Any permission not handled below falls through and returns the empty string.
        switch (permission) {
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION: {
                title = "定位权限";
                break;
            }

            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE: {
                title = "存储权限";
                break;
            }

            case Manifest.permission.CAMERA: {
                title = "相机权限";
                break;
            }
        }

        return title;
    }

    public static String PermissionTitle(List<String> permission) {
        if (permission.isEmpty()) return "";

        String permissionTitle = "";
        for (String p : permission) {
            String displayTitle = PermissionTitle(p);
            // An unknown permission's empty title is found at index 0, so it is skipped just like
            // a title already added. For example, FINE_LOCATION, COARSE_LOCATION and CAMERA give
            // "定位权限,相机权限".
            if (permissionTitle.indexOf(displayTitle) != -1) {
                permissionTitle = permissionTitle.replace(displayTitle, displayTitle);
            } else {
                permissionTitle += PermissionTitle(p) + ",";
            }
        }

        if (permissionTitle.length() < 1) {
            return "";
        } else {
            // Drops the trailing comma. A list holding only unknown permissions ends in the empty
            // branch above.
            return permissionTitle.substring(0, permissionTitle.length() - 1);
        }
    }
}
