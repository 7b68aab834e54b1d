/*
 * Turns a Uri into a File: content Uris are resolved through the provider's DATA column, and any
 * other scheme uses the Uri path as it stands.
 */
package com.milarix.easy.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Uri 转 File
 */
public class FileUri {

	/**
	 * file:// 直接取路径；content:// 从媒体库查文件路径
	 */
	public static File getFile(Context context, Uri uri) {
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			String path = null;
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Null comes back when the query gives no cursor, no row or a null value. A
					// provider without that column makes getColumnIndexOrThrow throw.
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
				cursor.close();
			}
			return path == null ? null : new File(path);
		}
		return new File(uri.getPath());
	}
}
