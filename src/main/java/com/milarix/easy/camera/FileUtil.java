/*
 * Writes a Bitmap into the camera folder as a JPEG named after the current time in milliseconds
 * and returns the full path, or an empty string if writing fails. initPath creates the folder
 * first when it does not exist.
 */
package com.milarix.easy.camera;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    private static final String TAG = "FileUtil";
    static final String camera_path="/storage/emulated/0/DCIM/Camera/";
 
    private static String initPath(){
        if(!camera_path.equals("")){
            File f = new File(camera_path);
            if(!f.exists()){
                f.mkdirs();
            }
        }
        return camera_path;
    }
 
    public static String saveBitmap(Bitmap b){
 
        String path = initPath();
        long dataTake = System.currentTimeMillis();
        String jpegName = path + "/" + dataTake +".jpg";
        FileOutputStream fout = null;
        BufferedOutputStream bos = null;
        try {
            fout = new FileOutputStream(jpegName);
            bos = new BufferedOutputStream(fout);
            // JPEG quality 90 on the 0 to 100 scale.
            b.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // An empty string tells the caller that no file was written.
            jpegName = "";
        } finally {
            try {
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
                if (fout != null) {
                    fout.flush();
                    fout.close();
                }
            } catch (IOException e) {
            }
            // The bitmap is recycled whether or not the write succeeded, so callers must not use
            // it after this returns.
            if (b != null){
                b.recycle();
            }
        }
        return jpegName;
    }
}
