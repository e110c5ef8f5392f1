// Stand-in for MPermissions (com.zhy.m.permission): asks Android for permissions and hands the
// result to the target's generated <Target>$$PermissionProxy.
package com.zhy.m.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MPermissions {
    private static final String SUFFIX = "$$PermissionProxy";
    private static final Map<Class<?>, PermissionProxy> PROXIES = new HashMap<>();

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        String[] denied = findDenied(activity, permissions);
        if (denied.length == 0) {
            findProxy(activity).grant(activity, requestCode);
            return;
        }
        if (showRationale(activity, activity, requestCode, denied)) {
            return;
        }
        ActivityCompat.requestPermissions(activity, denied, requestCode);
    }

    public static void requestPermissions(Fragment fragment, int requestCode, String... permissions) {
        Activity activity = fragment.getActivity();
        String[] denied = findDenied(activity, permissions);
        if (denied.length == 0) {
            findProxy(fragment).grant(fragment, requestCode);
            return;
        }
        if (showRationale(fragment, activity, requestCode, denied)) {
            return;
        }
        fragment.requestPermissions(denied, requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        dispatch(activity, requestCode, grantResults);
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        dispatch(fragment, requestCode, grantResults);
    }

    @SuppressWarnings("unchecked")
    private static void dispatch(Object target, int requestCode, int[] grantResults) {
        // A null or empty result array counts as denied in this stub, while MPermissions finds no
        // denied permission in it and calls grant.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        PermissionProxy proxy = findProxy(target);
        if (granted) {
            proxy.grant(target, requestCode);
        } else {
            proxy.denied(target, requestCode);
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean showRationale(Object target, Activity activity, int requestCode, String[] denied) {
        PermissionProxy proxy = findProxy(target);
        if (!proxy.needShowRationale(requestCode)) {
            return false;
        }
        for (String permission : denied) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                proxy.rationale(target, requestCode);
                return true;
            }
        }
        return false;
    }

    private static String[] findDenied(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[denied.size()]);
    }

    private static PermissionProxy findProxy(Object target) {
        Class<?> targetClass = target.getClass();
        synchronized (PROXIES) {
            PermissionProxy proxy = PROXIES.get(targetClass);
            if (proxy == null) {
                try {
                    proxy = (PermissionProxy) Class.forName(targetClass.getName() + SUFFIX).newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("can not find " + targetClass.getName() + SUFFIX, e);
                }
                PROXIES.put(targetClass, proxy);
            }
            return proxy;
        }
    }
}
