/*
 * Groups static helpers that launch system screens and read app settings: dialer, SMS, installer
 * and camera intents, manifest meta-data lookups, runtime permission checks, a list dialog, a time
 * picker, and conversion of an implicit service intent to an explicit one. The meta-data getters
 * share getApplicationMetaData and fall back to an empty string, 0 or false when it or its bundle
 * is null. The camera entry points check the camera permission first and launch the capture only
 * when it is held; the result arrives in onActivityResult under TAKE_PICTURE.
 */
package com.bellebex.ultimatefram.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UltimateService {

    /**
     * Request code for the camera intent; callers match it in onActivityResult.
     */
    public static final int TAKE_PICTURE = 18;
    public static final int REQUEST_OVERLAY_PERMISSION = 8888;

    public static Object getSystemService(Context context, String name) {
        return context.getSystemService(name);
    }

    /**
     * Opens the dialer with the number filled in, so the user still places the call.
     */
    public static void callDial(Context c, String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNum));
        c.startActivity(intent);
    }

    /**
     * Does nothing for an empty number; otherwise opens a messaging app addressed to it with an
     * empty body.
     */
    public static void sendSMS(Context c, String phoneNum) {
        if (!UltimateUtils.isEmpty(phoneNum)) {
            Uri uri = Uri.parse("smsto:" + phoneNum);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra("sms_body", "");
            c.startActivity(intent);
        }
    }

    /**
     * A null file is ignored; otherwise the system installer is asked to open the APK through a
     * file Uri.
     */
    public static void installApk(Context context, File file) {
        if (file != null) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * Never returns null: missing package info, bundle or key, or an empty value, all give an
     * empty string.
     */
    public static String getStringMateData(Context context, String metaKey) {
        ApplicationInfo applicationInfo = getApplicationMetaData(context);
        String value = "";
        if (applicationInfo != null && applicationInfo.metaData != null) {
            // metaData is null when the manifest declares no meta-data at all, so it is checked too.
            value = applicationInfo.metaData.getString(metaKey);
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
        }
        return value;
    }

    /**
     * Missing info, bundle or key all yield 0, so a stored 0 cannot be told apart from an absent
     * key.
     */
    public static int getIntMateData(Context context, String metaKey) {
        ApplicationInfo applicationInfo = getApplicationMetaData(context);
        if (applicationInfo != null && applicationInfo.metaData != null) {
            return applicationInfo.metaData.getInt(metaKey, 0);
        }
        return 0;
    }

    /**
     * Returns false for missing info, bundle or key, the same as for a stored false.
     */
    public static boolean getBooleanMateData(Context context, String metaKey) {
        ApplicationInfo applicationInfo = getApplicationMetaData(context);
        if (applicationInfo != null && applicationInfo.metaData != null) {
            return applicationInfo.metaData.getBoolean(metaKey, false);
        }
        return false;
    }

    /**
     * Looks up this app's own ApplicationInfo together with its meta-data bundle; if the lookup
     * throws, it prints the trace and returns null.
     */
    public static ApplicationInfo getApplicationMetaData(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    /**
     * Offers two choices in this order, taking a photo and choosing one, and leaves the reaction
     * to the listener.
     */
    public static void showSimpleImageListDialog(Context context, IOSListDialog.OnIOSItemClickListener itemClickListener) {
        List<IOSListDialog.IOSListItem> datas = new ArrayList<>();
        datas.add(new IOSListDialog.IOSListItem(context.getString(R.string.text_take_photo), 0));
        datas.add(new IOSListDialog.IOSListItem(context.getString(R.string.text_choose_photo), 0));
        showIOSListDialog(context, datas, itemClickListener);
    }

    public static void showIOSListDialog(Context context, List<IOSListDialog.IOSListItem> datas, IOSListDialog.OnIOSItemClickListener itemClickListener) {
        new IOSListDialog(context)
                .setIOSListData(datas)
                .setOnIOSItemClickListener(itemClickListener).show();
    }

    /**
     * Shows the picker at the bottom of the parent's window, passing the current date, and returns
     * it so the caller can dismiss it.
     */
    public static TimePopupWindow showTimePick(View parent, TimePopupWindow.Type type, TimePopupWindow.OnTimeSelectListener onTimeSelectListener) {
        TimePopupWindow pwTime = new TimePopupWindow(parent.getContext(), type);
        pwTime.setOnTimeSelectListener(onTimeSelectListener);
        pwTime.showAtLocation(parent, Gravity.BOTTOM, 0, 0, new Date());
        return pwTime;
    }

    /*
        APP permission
     */
    public static boolean checkSelfHasPermissionIfNeed(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissionsIfNeedOnFrag(Fragment fragment, String[] permission, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        fragment.requestPermissions(permission, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissionsIfNeedOnAct(Activity activity, String[] permission, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        activity.requestPermissions(permission, requestCode);
    }

    /**
     * Launches the camera only when the permission is already held; it never requests it and shows
     * a toast instead.
     */
    public static void takePictureOnActivity(Activity context, String path) {
        if (checkCameraPermission(context)) {
            takePictureInner(context, path);
        }
    }

    public static void takePictureOnFragment(Fragment context, String path) {
        // The check uses the host activity, but the capture starts from the fragment so its own
        // onActivityResult receives TAKE_PICTURE.
        if (checkCameraPermission(context.getActivity())) {
            takePictureInner(context, path);
        }
    }

    private static boolean checkCameraPermission(Context context) {
        boolean has = checkSelfHasPermissionIfNeed(context, Manifest.permission.CAMERA);
        if (!has) {
            MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, "请开启照相机权限!", null), MessageHandler.WHAT_TOAST);
        }
        return has;
    }

    /**
     * Takes Object so one body serves both hosts; any other type is ignored. The camera app writes
     * the image to path.
     */
    private static void takePictureInner(Object c, String path) {
        Uri dir = Uri.fromFile(new File(path));
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, dir);
        if (c instanceof Activity) {
            ((Activity) c).startActivityForResult(i, TAKE_PICTURE);
        } else if (c instanceof Fragment) {
            ((Fragment) c).startActivityForResult(i, TAKE_PICTURE);
        }
    }

    /**
     * Resolves an implicit service intent to the first matching service, or returns null when none
     * matches; Android 5.0 and later require explicit intents to bind services.
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        // Retrieve all services that can match the given intent
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        // Make sure at least one match was found
        if (UltimateUtils.isListEmpty(resolveInfo))
            return null;
        // Get component info of the first match and create ComponentName
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        // Create a new intent. Use the old one for extras and such reuse
        Intent explicitIntent = new Intent(implicitIntent);
        // Set the component to be explicit
        explicitIntent.setComponent(component);
        return explicitIntent;
    }
}
