/*
 * Downloads an update APK with the system DownloadManager and opens the package installer on the
 * finished file. attach must run first to supply the Activity that startDownload needs, and detach
 * clears it and unregisters the completion receiver. The id of the current download is kept in the
 * "download_id" preference, so a later startDownload can tell whether that download is running,
 * finished or failed: it returns while running, installs a finished file, and otherwise starts a
 * new download. DownloadCompleteReceiver reacts to the system completion broadcast for that same
 * id and opens the installer.
 */
package com.gartatia.chain.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.gartatia.chain.R;
import com.gartatia.chain.event.Notification;
import com.gartatia.chain.event.NotificationCenter;

import java.io.File;

public class CheckVersionUtils {


    /**
     * Created lazily by startDownload and reused afterwards until detach unregisters it and sets
     * it back to null.
     */
    private static DownloadCompleteReceiver receiver = null;
    /**
     * Held statically between attach and detach; startDownload returns at once while it is null.
     */
    private static Activity activity = null;

    /**
     * Its callback is empty; it is only added in attach and removed in detach under "event update
     * version".
     */
    private static NotificationCenter.Observer listener = new NotificationCenter.Observer() {
        @Override
        public void onNotification(Notification notification) {
        }
    };

    public static void attach(Activity activity) {
        CheckVersionUtils.activity = activity;
        NotificationCenter.getInstance().addObserver("event update version", listener);
    }

    public static void detach(Context context) {
        NotificationCenter.getInstance().removeObserver("event update version", listener);

        if (receiver != null && context != null) {

            // The constructor and startDownload register the receiver on the application context.
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }

        activity = null;

    }


    /**
     * 开始下载新app
     *
     * @param url
     */
    public static void startDownload(String url) {
        // A null activity or an empty URL returns silently.
        if (activity == null || AppUtils.isEmptyString(url))
            return;

        if (url.startsWith("http://") || url.startsWith("https://")) {
            //检查下载管理器状态
            DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // 0 is read back when no download was saved; when no row is found for the id, the
            // status comes back as failed and a new download starts.
            long downloadId = (Long) AppUtils.getPreference(activity, "download_id", Long.valueOf(0));
            DownloadStatus status = queryDownloadStatus(activity, downloadManager, downloadId);

            // A paused, pending or running download is left alone and no second one is queued.
            if (status == DownloadStatus.STATUS_RUNNING) {
                return;
            } else if (status == DownloadStatus.STATUS_SUCCESSFUL) {
                DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                Intent install = new Intent(Intent.ACTION_VIEW);
                Cursor cursor = null;
                try {
                    // Reads the local URI of the finished download to hand to the installer.
                    cursor = dm.query(new DownloadManager.Query().setFilterById(downloadId));
                    cursor.moveToFirst();
                    Uri downloadFileUri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                    //直接进入文件选择页面安装
                    install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(install);
                    // The saved id is dropped only after the installer starts, so if reading the
                    // URI throws, the next call finds the same finished download again.
                    AppUtils.removePreference(activity, "download_id");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return;
            } else {
                // Built once and reused; a second startDownload registers the same receiver
                // object.
                if (receiver == null)
                    receiver = new DownloadCompleteReceiver(activity.getApplicationContext());

                // Registered on the application context, so the registration is not tied to the
                // Activity.
                activity
                        .getApplicationContext()
                        .registerReceiver(receiver, new IntentFilter(
                                DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));
                // Allows both Wi-Fi and mobile networks.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE);
                request.setShowRunningNotification(true);
                request.setVisibleInDownloadsUi(true);
                request.setTitle(activity.getString(R.string.app_name));
                String fileName = AppInfo.getAppPackageName() + ".apk";
                String filePath = "Download/" + fileName;
                File file = activity.getExternalFilesDir(filePath);
                try {
                    // Whatever exists at the returned path is deleted before the destination is
                    // set.
                    if (file != null && file.exists()) {
                        file.delete();
                    }

                    // If setting the destination or MIME type throws, the catch shows a toast and
                    // returns without queueing anything.
                    request.setDestinationInExternalFilesDir(activity, "Download", fileName);

                    request.setMimeType("application/vnd.android.package-archive");
                } catch (Exception e) {
                    AppUtils.showLongToast(activity, "需要SD卡权限");
                    return;
                }


                // Media scanning is only enabled above API 10.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
                    request.allowScanningByMediaScanner();

                request.setVisibleInDownloadsUi(true);
                // -1 stays as the marker for a failed enqueue.
                long downId = -1;
                try {
                    downId = downloadManager.enqueue(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                /**
                 * 把当前下载的ID保存起来
                 */
                if (downId != -1) {
                    // Saved so later calls and the completion receiver can match this download by
                    // id.
                    AppUtils.putPreference(activity, "download_id", Long.valueOf(downId));
                } else {
                    // When enqueue fails, a dialog tells the user and no id is stored.
                    new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.more_version_check_download_failed))
                            .setMessage(activity.getString(R.string.more_version_check_please_open_download_server_title))
                            .setPositiveButton(activity.getString(R.string.xyb_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }
                            )
                            .setCancelable(true)
                            .show();
                }


            }
        } else {
            AppUtils.showShortToast(activity, "\u4E0B\u8F7D\u5730\u5740\u9519\u8BEF\uFF01");
        }
    }

    /**
     * 获取下载器download状态
     */
    private static DownloadStatus queryDownloadStatus(Context context, DownloadManager downloadManager,
                                                      final long downloadId) {

        Cursor c = null;
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            // Filters on the given id and also on id 0.
            query.setFilterById(downloadId, 0);
            c = downloadManager.query(query);
            // No matching row, or any exception, falls through to STATUS_FAILED at the end.
            if (c != null && c.moveToFirst()) {
                int status = c.getInt(c .getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_FAILED:
                        // A failed download is removed from DownloadManager and its saved id
                        // cleared, so the next startDownload enqueues afresh.
                        downloadManager.remove(downloadId);
                        AppUtils.removePreference(context, "download_id");
                        return DownloadStatus.STATUS_FAILED;
                    case DownloadManager.STATUS_PAUSED:
                    // Paused and pending are reported as running, so startDownload does not queue
                    // a duplicate.
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        return DownloadStatus.STATUS_RUNNING;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        return DownloadStatus.STATUS_SUCCESSFUL;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return DownloadStatus.STATUS_FAILED;
    }


    /**
     * download的下载状态
     */
    private enum DownloadStatus {
        STATUS_RUNNING, STATUS_SUCCESSFUL, STATUS_FAILED
    }

    /**
     * Receiver for the system completion broadcast; it only acts on the download whose id is saved
     * under "download_id".
     */
    public static class DownloadCompleteReceiver extends BroadcastReceiver {

        /**
         * The context the receiver registers itself on and reads preferences from; startDownload
         * passes the application context.
         */
        Context context;

        /**
         * 用于接收系统返回的 DownloadManager.ACTION_DOWNLOAD_COMPLETE 信息
         */
        public DownloadCompleteReceiver(Context context) {
            super();
            this.context = context;
            // Registers itself at construction, so creating an instance already starts listening.
            registerAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        }

        /**
         * 为receiver注册ACTION
         */
        private void registerAction(String action) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            context.registerReceiver(this, filter);
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // Defaults are -1 for a broadcast without an id and 0 for no saved id, so the two
                // defaults never match; a broadcast for id 42 while 17 is saved is ignored.
                long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                long downId = (Long) AppUtils.getPreference(this.context, "download_id", Long.valueOf(0));
                if (downId == downloadApkId) {

                    DownloadStatus downloadStatus = queryDownloadStatus(this.context, (DownloadManager) context
                            .getSystemService(Context.DOWNLOAD_SERVICE), downId);

                    // Only a successful status goes on to install.
                    if (downloadStatus == DownloadStatus.STATUS_RUNNING)
                        return;
                    if (downloadStatus == DownloadStatus.STATUS_FAILED)
                        return;

                    DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    Cursor cursor = null;
                    try {
                        // Opens the installer but leaves the saved id in place; the next
                        // startDownload then sees it as successful, reopens the installer and
                        // clears the id.
                        cursor = dm.query(new DownloadManager.Query().setFilterById(downloadApkId));
                        cursor.moveToFirst();
                        Uri downloadFileUri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                        //直接进入文件选择页面安装
                        install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(install);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }

    }

}
