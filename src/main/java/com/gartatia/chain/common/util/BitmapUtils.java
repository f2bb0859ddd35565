/*
 * Decodes, downscales and saves bitmaps from file paths. decodeSampledFile and compressImage both
 * read the image bounds first without allocating pixels, then pick a power-of-two inSampleSize and
 * decode again. compressImage writes its JPEG result into StoragePaths.downloadDir through
 * saveBitmap and FileUtils, while loadBitmap decodes at full size.
 */
package com.gartatia.chain.common.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gartatia.chain.common.config.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

@SuppressLint("NewApi")
public class BitmapUtils {

    /**
     * Takes height before width. inSampleSize doubles while both sides still exceed their targets
     * and stops as soon as one fits: 4000x3000 with 1000x1000 goes 1, 2, 4 and decodes at
     * 1000x750. An OutOfMemoryError gives null after requesting garbage collection.
     */
    public static Bitmap decodeSampledFile(String pathName, int reqHeight, int reqWidth) {
        Bitmap img = null;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        final int rawheight = options.outHeight;
        final int rawwidth = options.outWidth;
        int inSampleSize = 1;
        if (rawheight > reqHeight || rawwidth > reqWidth) {
            while (rawheight / inSampleSize > reqHeight &&
                    rawwidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        try {
            img = BitmapFactory.decodeFile(pathName, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            img = null;
            System.gc();
        }
        return img;
    }

    /**
     * Compresses in memory first, then writeBytesToFile replaces any file at filePath;
     * qualityPercentage is the JPEG quality from 0 to 100.
     */
    public static void saveBitmap(Bitmap bitmap, String filePath, int qualityPercentage) {
        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, qualityPercentage, outstr);
        byte[] dataStr = outstr.toByteArray();
        FileUtils.writeBytesToFile(filePath, dataStr);
    }

    /**
     * Rewrites only files of at least 600 KiB (614400 bytes) with a side of at least maxSize;
     * otherwise, including a missing file whose length is 0, the original path is returned. The
     * copy keeps the file name, goes to StoragePaths.downloadDir at quality 80, and its path is
     * returned. A side exactly equal to maxSize keeps inSampleSize 1 but is still re-encoded;
     * 4000x3000 with maxSize 1280 decodes at a factor of 4, giving 1000x750.
     */
    public static String compressImage(String imagepath, final int maxSize) {
        Bitmap bitmap = null;
        int rawheight = 0;
        int rawwidth = 0;
        int inSampleSize = 1;
        File imageFile = new File(imagepath);
        if (imageFile.length() >= 600 * 1024) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagepath, options);
            rawwidth = options.outWidth;
            rawheight = options.outHeight;
            if (rawwidth >= maxSize || rawheight >= maxSize) {
                if (rawheight > maxSize || rawwidth > maxSize) {
                    while (rawheight / inSampleSize > maxSize &&
                            rawwidth / inSampleSize > maxSize) {
                        inSampleSize *= 2;
                    }
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = inSampleSize;
                bitmap = BitmapFactory.decodeFile(imagepath, options);
                File originFile = new File(imagepath);
                imagepath = StoragePaths.downloadDir + originFile.getName();
                BitmapUtils.saveBitmap(bitmap, imagepath, 80);
                // Frees the pixel memory once the file is written; the bitmap must not be used
                // afterwards.
                bitmap.recycle();
            }
        }
        return imagepath;
    }

    /**
     * Full-size decode with no sampling; returns null if the file is missing or cannot be decoded,
     * and closes the stream in every case.
     */
    public static Bitmap loadBitmap(String imagePath) {
        Bitmap result = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(imagePath);
            result = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
