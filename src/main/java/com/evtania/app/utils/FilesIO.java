/*
 * Byte-stream copy helpers. copyLarge moves an InputStream into an OutputStream through a 4 KB
 * buffer, copy narrows its byte count to int, and readBytes builds on copy to collect a whole
 * stream in memory. CopyTask runs a file-to-file copyLarge on an AsyncTask background thread.
 */
package com.evtania.app.utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilesIO {

    /**
     * Returns null for a null stream or on IOException; the input stream is not closed here.
     */
    public static byte[] readBytes(InputStream is) {
        if (null == is) {
            return null;
        }

        //noinspection IOResourceOpenedButNotSafelyClosed
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            copy(is, baos);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return baos.toByteArray();
    }

    public static int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        // Streams larger than Integer.MAX_VALUE bytes report -1 instead of overflowing, but all
        // their bytes are still copied.
        if (count > Integer.MAX_VALUE) {
            return -1;
        } else {
            return (int) count;
        }
    }

    public static long copyLarge(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024 * 4];
        long count = 0L;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        // Flushes the output but closes neither stream.
        output.flush();
        return count;
    }

    public static class CopyTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            FileInputStream fis = null;
            FileOutputStream fos = null;

            // Expects two paths, source then destination; with fewer it throws
            // ArrayIndexOutOfBoundsException. The destination file is created or truncated.
            String srcPath = params[0];
            String dstPath = params[1];
            try {
                fis = new FileInputStream(srcPath);
                fos = new FileOutputStream(dstPath);
                FilesIO.copyLarge(fis, fos);
                // Closing explicitly means a failing close is reported as false; the finally block
                // then closes both streams again, quietly.
                fos.close();
            } catch (IOException e) {
                return false;
            } finally {
                closeQuietly(fis);
                closeQuietly(fos);
            }
            return true;
        }

        private static void closeQuietly(Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
