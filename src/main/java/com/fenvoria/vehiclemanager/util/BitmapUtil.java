/*
 * Bitmap file helpers: saving a bitmap as PNG, loading one from a path, giving the attachment
 * folder under the app's files directory, and shrinking a photo into a small JPEG copy. I/O
 * failures are printed or turned into null, not thrown.
 */
package com.fenvoria.vehiclemanager.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/** 小图的最大宽高（像素） */
	private static final int SMALL_WIDTH = 480;
	private static final int SMALL_HEIGHT = 800;
	/** 小图的JPEG质量 */
	private static final int SMALL_QUALITY = 80;

	/** 把图片保存到文件（PNG），所在文件夹不存在时先建好 */
	public static void saveBitmap(Bitmap bitmap, File file) {
		File dir = file.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 读取本地图片，文件不存在时返回null */
	public static Bitmap getLoacalBitmap(String url) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(url);
			// This also returns null when the file exists but cannot be decoded as an image.
			return BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 附件图片文件夹（与VehicleManagerWebService.getAttachmentPath同一个），不存在时建好，返回其路径 */
	public static String getPath(Context context) {
		File dir = new File(context.getFilesDir(), "attachment");
		// This runs on every call, so the returned path exists even the first time.
		dir.mkdirs();
		return dir.getPath();
	}

	/**
	 * 把srcPath的图片按2的倍数缩小到不超过480x800，以JPEG保存到dstPath，返回小图。
	 * 原图读不出来（例如取消了拍照）时什么也不写，返回null。
	 */
	public static Bitmap getSmallBitmap(String srcPath, String dstPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This pass reads only the width and height and allocates no pixels.
		BitmapFactory.decodeFile(srcPath, opts);
		int sample = 1;
		// The sample doubles until both sides fit: a 3000x4000 photo goes 1, 2, 4, 8 and ends at
		// 375x500. If the bounds can't be read, the width and height stay within the limits and
		// the sample stays at 1.
		while (opts.outWidth / sample > SMALL_WIDTH
				|| opts.outHeight / sample > SMALL_HEIGHT) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			return null;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dstPath);
			// A failed write is only printed, and the decoded bitmap is still returned.
			bitmap.compress(Bitmap.CompressFormat.JPEG, SMALL_QUALITY, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
}
