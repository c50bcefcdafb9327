/*
 * Loads bitmaps through two cache levels: an in-memory LruCache keyed by the original path, and a
 * disk copy under zentarix_readlate/temp/ whose name is the MD5 of that path. getBitmapFromCache
 * checks memory first, then disk. On a miss it downloads http paths with getRemoteBitmap, saves
 * them as JPEG, and decodes the saved file with getLocalBitmap. cleanBitmapCache removes only the
 * disk directory, not the memory cache.
 */
package com.zentarix.read.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageUtil {
	/**
	 * Holds at most 100 entries, because LruCache's default sizeOf counts each bitmap as one.
	 */
	private static LruCache<String, Bitmap> bitmapMap= new LruCache<String, Bitmap>(100);
	/**
	 * Shared by every scaled decode, which overwrites its fields before each use.
	 */
	private static BitmapFactory.Options mOptions = new BitmapFactory.Options();
	static {
			mOptions.inDither = false;
			mOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
			mOptions.inTempStorage = new byte[100 * 2048];
	}

	public static void cleanBitmapCache() throws IOException {
		if (!IOUtil.isRemovedSDCard()) {
			File file = IOUtil.getExternalFile("zentarix_readlate/temp/");
			IOUtil.deleteAll(file);
		}
	}
	public static Bitmap getBitmapFromCache(String path) throws IOException {
		return getBitmapFromCache(path, 0, 0);
	}

	public static Bitmap getLocalBitmap(String url, int w, int h) {
		Bitmap bitmap = null;
		File file = new File(url);
		try {
			if (file.exists()) {
				// 压缩图片
				if (w > 0 && h > 0) {
					mOptions.outWidth = w;
					mOptions.outHeight = h;
					// Sample size grows with file size. A 51200-byte file gives 51200/10240 = 5.
					// Files under 10240 bytes give 0, which BitmapFactory treats as 1.
					mOptions.inSampleSize = (int) file.length() / 10240;
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
							mOptions);
				} else {
					FileInputStream fis = new FileInputStream(file);
					bitmap = BitmapFactory.decodeStream(fis);
					fis.close();
				}
			}
		} catch (Exception e) {
		}
		return bitmap;
	}

	public static Bitmap getRemoteBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
			InputStream is = myFileUrl.openStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	public static Bitmap getBitmapFromCache(String path, int dstWidth,
			int dstHeight) throws IOException {
		Bitmap bitmap = bitmapMap.get(path);
		if (bitmap == null) {
			String key = StringUtil.getMD5(path.getBytes());
			File file = IOUtil.getExternalFile("zentarix_readlate/temp/" + key);
			if (file.exists()) {// 1.sdcard local exists.
				bitmap = getLocalBitmap(file.getPath(), dstWidth, dstHeight);
				// A cached file that fails to decode is deleted, so the next call fetches or reads
				// it again.
				if (bitmap == null) {
					file.delete();
				} else {
					bitmapMap.put(path, bitmap);
				}
			} else {// 2.not exists
				// Any path containing "http" counts as remote. Any other path is decoded straight
				// from where it is and is never copied into the temp directory.
				if (path.contains("http")) {// 3.net,download
												// cache
					file = IOUtil.createFile(file);
					bitmap = getRemoteBitmap(path);
					if (bitmap == null)
						return null;
					FileOutputStream fos = new FileOutputStream(file);
					// Saves at JPEG quality 100, then rereads the saved file so the dstWidth and
					// dstHeight scaling also applies to downloads.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
				} else {// 4.local
					file = new File(path);
				}
				bitmap = getLocalBitmap(file.getPath(), dstWidth, dstHeight);// reload
				bitmapMap.put(path, bitmap);
			}
		}
		return bitmap;
	}
}
