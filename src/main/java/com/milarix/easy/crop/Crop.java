/*
 * Helpers for avatar cropping. cropSquare decodes a source image, cuts out its centred square,
 * writes it as JPEG and returns the file Uri. output and getOutput put that Uri into a result
 * Intent and read it back out, under MediaStore.EXTRA_OUTPUT.
 */
package com.milarix.easy.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 头像裁剪：取图片中间的正方形，结果的Uri放在 MediaStore.EXTRA_OUTPUT 里返回
 */
public class Crop {

    /** JPEG 质量 */
    private static final int QUALITY = 90;

    /**
     * 从返回的Intent取裁剪结果
     */
    public static Uri getOutput(Intent result) {
        // Returns null when the Intent has no such extra.
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    /**
     * 带裁剪结果的Intent（setResult用）
     */
    public static Intent output(Uri output) {
        Intent intent = new Intent();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    /**
     * 读取source图片，裁出居中的正方形，以JPEG写入out，返回out的Uri
     */
    public static Uri cropSquare(Context context, Uri source, File out) throws IOException {
        Bitmap bitmap;
        InputStream in = context.getContentResolver().openInputStream(source);
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            // The stream is closed even when decoding throws.
            in.close();
        }
        // BitmapFactory returns null for data it cannot decode, and that is turned into an
        // IOException here.
        if (bitmap == null) {
            throw new IOException("cannot decode " + source);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 边长取短边，从中间裁
        int size = Math.min(width, height);
        // Example: for 400x300 the side is 300, the x offset is (400-300)/2 = 50 and the y offset
        // is 0. A square image passes with offsets 0,0.
        Bitmap square = Bitmap.createBitmap(bitmap, (width - size) / 2, (height - size) / 2, size, size);
        FileOutputStream fos = new FileOutputStream(out);
        try {
            square.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            fos.flush();
        } finally {
            fos.close();
        }
        // createBitmap can hand back the source bitmap itself when the region covers all of it, so
        // this check keeps one bitmap from being recycled twice.
        if (square != bitmap) {
            square.recycle();
        }
        bitmap.recycle();
        return Uri.fromFile(out);
    }
}
