/*
 * Supports updating the app itself. checkUpdateFromServer fetches update info over HTTP and hands
 * either a parsed UpdateApp or a failure to an UpdateListener. getVersionName reads the installed
 * version name. download queues the package with the system DownloadManager and records its id
 * through PreferencesUtil.
 */
package com.dordara.shoporder.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dordara.shoporder.ApiServer.Constants;
import com.dordara.shoporder.ApiServer.OkHttpUtils;
import com.dordara.shoporder.model.UpdateApp;

import java.io.IOException;

public class UpdateManager {

    /**
     * Results arrive only through the listener; an exception thrown while starting the request is
     * printed, and the listener is not called.
     */
    public static void checkUpdateFromServer(final UpdateListener listener) {
        try {
            OkHttpUtils.get(Constants.UPDATE_APP,
                    new OkHttpUtils.HttpCallback() {
                        @Override
                        public void onFailure(IOException e) {
                            // A network failure is reported to the listener before the stack trace
                            // is printed.
                            listener.onFailure();
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String responseText) {
                            Gson gson = new Gson();
                            UpdateApp updateApp;
                            // Malformed JSON is turned into null so it takes the same onFailure
                            // path as a body that Gson maps to null.
                            try {
                                updateApp = gson.fromJson(responseText, UpdateApp.class);
                            } catch (JsonSyntaxException e) {
                                updateApp = null;
                            }
                            if (updateApp == null) {
                                listener.onFailure();
                            } else {
                                listener.onUpdate(updateApp);
                            }
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("msg", e.getMessage());
        }
        return versionName;
    }

    public static void download(Context context, String url) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // 设置下载路径和文件名
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "shopapp/shopapp.apk");
        // 设置允许的网络类型，以及漫游网络是否允许下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        // enqueue hands the download to the system service and returns its id, which is saved
        // under one key, so each call overwrites the previous id.
        long downloadId = downloadManager.enqueue(request);
        PreferencesUtil.saveDownloadId(context, downloadId);
    }

    /**
     * Receives the outcome of checkUpdateFromServer: a parsed UpdateApp, or onFailure for a
     * network or parse error.
     */
    public interface UpdateListener {
        void onUpdate(UpdateApp updateApp);
        void onFailure();
    }

}
