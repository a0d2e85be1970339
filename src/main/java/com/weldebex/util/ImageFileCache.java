/*
 * Stores downloaded pictures as files under the app's folder on external storage, one file per
 * URL. Each file name is the URL's last path segment, up to its first dot, plus .cache. Files are
 * written with write2SDFromInput or resetBmp and read with getImage or getSampleImage, and both
 * readers delete a file that fails to decode. removeCache prunes when a subfolder cache is opened
 * or when free space falls below 10 MB during a write. removeExpiredCache handles single files,
 * and removeAllCache is used by DialogPreference.
 */
package com.weldebex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class ImageFileCache {

	// 图片文件缓存路径
	private File cacheDir;
	// 缓存的图片.cache 文件后缀
	private static final String CACHE_SUFFIX = ".cache";
	/**
	 * Size limit in MB for the .cache files; removeCache multiplies it by MB.
	 */
	private static final int CACHE_SIZE = 5;
	// sd卡剩余空间阀值(MB)，低于此值时清理缓存
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;
	// 控制缓存时间，单位毫秒
	private static final long mTimeDiff = 259200000;
	private int MB = 1024 * 1024;

	public ImageFileCache(String subDir) {
		// 取到sd卡根路径
		cacheDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.weldebex.qingdaoWeibo/" + subDir);
		// A new subfolder is created empty. An existing one is pruned first, so opening a cache
		// can delete old files.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		} else {
			removeCache(cacheDir);
		}
	}
	
	public ImageFileCache() {
		// Without a subfolder, the app's root folder is used and is neither created nor pruned.
		// removeAllCache on it reaches files one subfolder deep.
		cacheDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.weldebex.qingdaoWeibo");
	}
	
	/**
	 * 判断缓存中是否有图片
	 */
	public boolean hasCache(String url) {
		String fileName = convertUrlToFileName(url);
		File file = new File(cacheDir, fileName);
		return file.exists();
	}
	
	public String getCachePath(String url) {
		return cacheDir + "/" + convertUrlToFileName(url);
	}
	
	public Bitmap getImage(String url) {
		String fileName = convertUrlToFileName(url);
		File file = new File(cacheDir, fileName);
		if (file.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
			if (bmp == null) {
				file.delete();
			} else {
				return bmp;
			}
		}
		return null;
	}

	/**
	 * 从缓存中获取图片(压缩后)
	 */
	public Bitmap getSampleImage(String url) {
		String fileName = convertUrlToFileName(url);
		File file = new File(cacheDir, fileName);

		if (file.exists()) {
			// This is a two-pass decode. The first pass reads only the dimensions, which
			// calculateInSampleSize turns into a sample factor for the real decode against
			// 720x2048.
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inSampleSize = calculateInSampleSize(options, 720, 2048);
			options.inJustDecodeBounds = false;
			Bitmap bmp = BitmapFactory.decodeFile(file.getPath(), options);
			if (bmp == null) {
				file.delete();
			} else {
				return bmp;
			}
		}
		return null;
	}

	/**
	 * 保存图片到sd卡
	 */
	public boolean savePic(String url, String filename) {
		String cacheName = convertUrlToFileName(url);
		File cacheFile = new File(cacheDir, cacheName);
		// Copies an already cached file into the Pictures folder under the given name. An uncached
		// URL returns false without writing anything.
		if (cacheFile.exists()) {
			File saveDir = new File(
					Environment.getExternalStorageDirectory(), "/Pictures/");
			saveDir.mkdir();
			File file = new File(saveDir, filename);
			InputStream is = null;
			OutputStream os = null;
			try {
				is = new FileInputStream(cacheFile);
				os = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer, 0, buffer.length)) != -1) {
					os.write(buffer, 0, len);
				}
				os.flush();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * 将一张图片存储到SD卡
	 */
	public void resetBmp(String url, Bitmap b) {
		String filename = convertUrlToFileName(url);
		// 判断是否已存在缓存文件
		File file = new File(cacheDir, filename);
		// The old file is removed first, so a null bitmap simply clears the entry.
		if (file.exists())
			file.delete();
		if (b != null) {
			try {
				file.createNewFile();
				FileOutputStream out = new FileOutputStream(file);
				b.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With under 10 MB free, the cache is pruned and null returned without writing; otherwise the
	 * cache file path is returned, or null when the copy fails.
	 */
	public String write2SDFromInput(InputStream inputstream, String url) {
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			removeCache(cacheDir);
			return null;
		}
		String fileName = convertUrlToFileName(url);
		File file = new File(cacheDir, fileName);
		OutputStream output = null;
		try {
			file.createNewFile();
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len = 0;
			// The caller still owns inputstream: it is read to the end but not closed here.
			while ((len = inputstream.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// A partial copy is not kept, so the cache never serves a truncated picture.
			file.delete();
			return null;
		} finally {
			try {
				if (output != null)
					output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file.getPath();
	}

	/**
	 * 计算存储目录下的文件大小，当文件总大小大于规定的CACHE_SIZE或者sdcard剩余空间小于
	 * FREE_SD_SPACE_NEEDED_TO_CACHE的规定时，删除最早修改的40%的缓存文件
	 */
	private boolean removeCache(File dir) {
		File[] files = dir.listFiles();
		// An unreadable folder, or fewer than 10 entries, returns true without pruning.
		if (files == null || files.length < FREE_SD_SPACE_NEEDED_TO_CACHE) {
			return true;
		}
		int dirSize = 0;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().contains(CACHE_SUFFIX)) {
					dirSize += files[i].length();
				}
			}
			// Pruning needs either more than 5 MB of .cache files or less than 10 MB free.
			if (dirSize > MB * CACHE_SIZE
					|| freeSpaceOnSd() < FREE_SD_SPACE_NEEDED_TO_CACHE) {
				// Example: 20 entries give (int)(8 + 1) = 9. The 9 oldest entries are checked, and
				// those with .cache in their name are deleted.
				int removeFactor = (int) ((0.4 * files.length) + 1);

				Arrays.sort(files, new FileLastModifSort());

				Log.i("ImageFileCache", "清理缓存文件");
				for (int i = 0; i < removeFactor; i++) {
					if (files[i].getName().contains(CACHE_SUFFIX)) {
						files[i].delete();
					}
				}

			}

			return true;
		}

		// Returns false only when external storage is not mounted.
		return false;
	}

	/**
	 * 清空缓存
	 */

	public boolean removeAllCache() {
		// Deletes plain files and the contents of direct subfolders. The result is true whatever
		// the deletions return.
		File[] filelist = cacheDir.listFiles();
		if (filelist != null && filelist.length != 0) {
			for (int i = 0; i < filelist.length; i++) {
				// 判断是否是文件夹
				if (filelist[i].isDirectory()) {
					File[] files = filelist[i].listFiles();
					for (int j = 0; j < files.length; j++) {
						files[j].delete();
					}
				} else
					filelist[i].delete();

			}

		}
		return true;
	}

	/**
	 * 除去过期缓存
	 */
	public void removeExpiredCache(String dirPath, String filename) {

		File file = new File(dirPath, filename);

		// A missing file has lastModified 0, so its age is huge and a delete is attempted. The
		// limit mTimeDiff is 259200000 ms, which is three days.
		long age = System.currentTimeMillis() - file.lastModified();

		if (age > mTimeDiff) {
			Log.i("ImageFileCache", "Clear some expiredcache files ");
			file.delete();
		}

	}

	private class FileLastModifSort implements Comparator<File> {

		/**
		 * Sorts ascending by modification time, so the oldest files come first after sorting.
		 */
		@Override
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}

		}

	}

	/**
	 * 计算sdcard上的剩余空间
	 */
	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		double sdFreeMB = 0;
		// From API 18 on, the long-returning StatFs methods are used. The result is whole
		// megabytes, truncated.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			sdFreeMB = ((double) stat.getAvailableBlocksLong() * (double) stat
					.getBlockSizeLong()) / MB;
		} else {
			sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
					.getBlockSize()) / MB;
		}
		return (int) sdFreeMB;
	}

	/**
	 * 将URL转成文件名
	 */
	private String convertUrlToFileName(String url) {

		// Example: a URL ending in /pics/abc.jpg gives abc.cache. URLs whose last segments match
		// up to the first dot share one file.
		String[] strs = url.split("/");
        
		String[] name = strs[strs.length - 1].split("\\.");
       

		return name[0] + CACHE_SUFFIX;
	}
	
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // Width alone sets the factor, rounded: width 1440 against 720 gives 2, and width 1000
	    // gives round(1.39) = 1. Height matters only when the width fits, and then a height above
	    // reqHeight gives a fixed 2.
	    if (width > reqWidth) {
	        inSampleSize = Math.round((float)width / (float)reqWidth);
	    } else if (height > reqHeight) {
	    	inSampleSize = 2;
	    }
	    return inSampleSize;
	}
}
