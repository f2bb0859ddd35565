/*
 * Writes data to files, creating missing parent directories first. writeStreamToFile copies an
 * input stream in 8 KiB chunks and reports success, while writeBytesToFile replaces a file with a
 * byte array and only prints errors.
 */
package com.gartatia.chain.common.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    /**
     * False when the stream could not be written in full; a partly written file is deleted.
     */
    public static boolean writeStreamToFile(String directory, String fileName, InputStream in) {
        File file = new File(directory + File.separator + fileName);
        File parentDirectory = file.getParentFile();
        if (!parentDirectory.exists()) {
            parentDirectory.mkdirs();
        }
        FileOutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            int length = 0;
            out = new FileOutputStream(file);
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } catch (FileNotFoundException e) {
            // Opening the output failed here, so there is no partial file to delete.
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The input stream is closed here whether the copy succeeds or fails, so callers must
            // not reuse it afterwards.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Deletes any existing file first so the new bytes replace it fully; failures are only
     * printed, so the caller cannot tell whether the write succeeded.
     */
    public static void writeBytesToFile(String fileName, byte[] b) {
        File file = new File(fileName);
        File parentDirectory = file.getParentFile();
        if (!parentDirectory.exists()) {
            parentDirectory.mkdirs();
        }
        file.delete();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(b);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
