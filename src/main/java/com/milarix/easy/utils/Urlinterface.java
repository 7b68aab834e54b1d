package com.milarix.easy.utils;

import android.os.Environment;

/**
 * 本地路径
 */
public class Urlinterface {

	/** 缓存文件夹：启动时清空重建，设置里可查看大小并清除 */
	public static final String CacheDir = Environment.getExternalStorageDirectory().getPath()
			+ "/easy/cache/";
}
