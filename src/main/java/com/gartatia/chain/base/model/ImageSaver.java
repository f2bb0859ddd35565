/*
 * Downloads a remote image into the shared storage root on a background thread, then decodes a
 * bitmap from that file and hands it to a ShareView to share. saveAndShare runs one AsyncTask per
 * call: onPreExecute shows progress on the UI thread, doInBackground writes the file under the
 * fixed name "image", and onPostExecute hides progress, decodes the file and passes the bitmap on
 * with the caller's type, title, content and extra unchanged.
 */
package com.gartatia.chain.base.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.gartatia.chain.base.view.ShareView;
import com.gartatia.chain.common.config.StoragePaths;
import com.gartatia.chain.common.util.BitmapUtils;
import com.gartatia.chain.common.util.DownloadUtils;

/**
 * 保存图片
 */
public class ImageSaver extends UserLoader {

    Context context;
    ShareView view;

    public ImageSaver(Context context, ShareView shareView) {
        this.context = context;
        this.view = shareView;
    }

    public void saveAndShare(final int type,
                             final String title,
                             final String content,
                             final String imageUrl,
                             final String extra) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
                view.showProgress();
            }

            @Override
            protected Void doInBackground(Void... params) {

                downloadImage();
                return null;
            }

            protected void downloadImage() {

                // Every call writes to the same file name, so a later save replaces the image from
                // an earlier one.
                DownloadUtils.downloadFile(imageUrl, StoragePaths.rootDir, "image");
            }

            @Override
            protected void onPostExecute(Void result) {

                onDownloaded(result);
            }

            protected void onDownloaded(Void result) {

                super.onPostExecute(result);
                view.hideProgress();

                // This path has to match the directory and file name given to downloadFile above,
                // or the decode reads the wrong file.
                String filePath = StoragePaths.rootDir + "image";
                Bitmap bmp = BitmapUtils.decodeSampledFile(filePath, 200, 200);
                if (view != null) {
                    view.showShareImage(type, title, content, bmp, extra);
                }
            }
        }.execute();
    }
}
