/*
 * Static helpers that move bitmaps between files, byte arrays and PNG output. They also include a
 * pass that whitens fully transparent pixels and a reader for stroke files. The readers return
 * null on missing files or IO errors instead of throwing. decodeStrokeFile chains decodeStroke
 * into decode, so an absent image arrives as a null bitmap.
 */
package com.evtania.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片读写工具
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * 解码图片文件，失败时返回 null
     */
    public static Bitmap decodeFile(File file) {
        // A missing file returns null early instead of letting FileInputStream throw.
        if (file == null || !file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            // BitmapFactory returns null for data it cannot decode, so a null result covers both
            // IO and format failures.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            // Closing in finally releases the file whether decoding returns or throws.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    public static Bitmap decode(byte[] data) {
        // Rejects a null array before it reaches decodeByteArray, and returns null for empty input
        // without calling the decoder.
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * PNG 编码
     */
    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value is ignored and every pixel, alpha included, is
        // kept.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * 以 PNG 写入文件
     */
    public static boolean saveToDisk(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // Opening the stream creates the file or truncates an existing one.
            out = new FileOutputStream(file);
            // compress can report false without throwing. That flag is returned after flushing.
            boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return result;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * 透明像素的颜色置为白色（保留透明度），不识别透明度的渲染器据此显示白底而非黑底
     */
    public static Bitmap white(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Uses one int per pixel, so a 1000 by 1000 bitmap needs a 4 MB array.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Only fully transparent pixels change; partly transparent ones keep their colour.
            if (Color.alpha(pixels[i]) == 0) {
                pixels[i] = 0x00FFFFFF;
            }
        }
        // Writes into a new ARGB_8888 bitmap, so the source is left unchanged and alpha is kept.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * 读取笔迹文件中的图片数据。文件格式见 StylusViewPad.saveToFile：
     * 一个 boolean 表示是否有图片，随后是大端 int 长度和图片字节。无图片或读取失败返回 null。
     */
    public static byte[] decodeStroke(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            // readBoolean reads one byte, and zero means the file holds no image.
            if (!in.readBoolean()) {
                return null;
            }
            int length = in.readInt();
            // A zero or negative length counts as no image, and no array is allocated.
            if (length <= 0) {
                return null;
            }
            byte[] data = new byte[length];
            // readFully throws EOFException if the file is shorter than the stated length, and the
            // catch turns that into null.
            in.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    public static Bitmap decodeStrokeFile(File file) {
        // decode accepts the null from decodeStroke, so any failure along the way yields a null
        // bitmap.
        return decode(decodeStroke(file));
    }
}
