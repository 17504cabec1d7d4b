/*
 * Reads and writes whole files, mostly under the app's private files directory, and decodes,
 * scales, rotates and stores image files. The name-based helpers build a File under getFilesDir
 * and hand it to the File overloads, which read through load(InputStream) or write with one
 * FileOutputStream call. Failures in the load and save paths are logged and returned as false or
 * null, while parseUriToPath throws for schemes other than content and file. scaleBitmapFile
 * chains loadScaledBitmap, BitmapUtil.rorateBitmap and storeBitmapToFile.
 */
package com.zenvetix.tonglou.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;

public final class FileUtil {
	private FileUtil() {
	};

	public static boolean save(Context context, String fileName, byte[] data) {
		File file = new File(context.getFilesDir(), fileName);
		return save(file, data);
	}

	public static boolean save(Context context, String fileName, Object jsonObject) {
		boolean saved = false;

		// Strings are stored as their UTF-8 bytes; any other object is serialized with JsonUtil
		// first, and null becomes an empty file.
		if (jsonObject instanceof String) {
			try {
				saved = save(context, fileName, ((String) jsonObject).getBytes("UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			File file = new File(context.getFilesDir(), fileName);

			try {
				saved = save(file, (jsonObject == null ? "" : JsonUtil.toJsonString(jsonObject)).getBytes("UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return saved;
	}

	/**
	 * Replaces any existing content; true comes only after the whole array is written, and a
	 * failed close in finally is just logged, so the result stays true.
	 */
	public static boolean save(File file, byte[] data) {
		FileOutputStream fos = null;
		try {
			try {
				fos = new FileOutputStream(file);
				fos.write(data);

				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public static byte[] load(Context context, String fileName) {

		File file = new File(context.getFilesDir(), fileName);

		return load(file);
	}

	public static String loadString(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);

		String str = null;

		// A missing file gives null data; the String constructor then throws, the exception is
		// swallowed and null is returned.
		byte[] data = load(file);
		try {
			str = new String(data, "UTF-8");
		} catch (Exception e) {
		}

		return str;
	}

	public static boolean deleteFile(Context context, String fileName) {
		boolean success = false;
		if (context != null) {
			File file = new File(context.getFilesDir(), fileName);
			try {
				// False for a null context, a missing file or a failed delete.
				success = file.delete();
			} catch (Exception e) {
			}
		}
		return success;
	}

	public static File getFileByName(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		return file;
	}

	public static byte[] load(InputStream inputStream) {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024 * 4];
			int length;
			// The caller owns and closes the stream. Data collects in a growing array, so an
			// OutOfMemoryError on a very large stream is caught and turned into null.
			while ((length = inputStream.read(buffer)) > 0) {
				bao.write(buffer, 0, length);
			}

			return bao.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError ooe) {
			ooe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] load(File file) {
		byte[] ret = null;

		// A missing file returns null without opening a stream.
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				try {
					fis = new FileInputStream(file);

					ret = load(fis);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError ooe) {
					ooe.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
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
		return ret;
	}

	public static boolean storeBitmapToFile(Bitmap bitmap, String filePath, Bitmap.CompressFormat format, int quality) {
		FileOutputStream out = null;

		if (bitmap != null) {
			try {
				File file = new File(filePath);

				// The old file is removed and missing parent directories are created first;
				// compress's result is returned and the stream is closed in finally.
				if (file.exists()) {
					file.delete();
				}

				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}

				file.createNewFile();

				out = new FileOutputStream(file);

				return bitmap.compress(format, quality, out);
			} catch (Exception e) {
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

		return false;
	}

	public final static Bitmap loadScaledBitmap(String path, int maxSizeHint) {
		Bitmap retBitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);

			// Example: 4000x3000 with hint 1024 gives 4000/1024+1 = 4, a 1000x750 decode. Images
			// under the hint get 1, and a hint of 0 throws inside the try, so null is returned.
			int sampleSize = (Math.max(opts.outWidth, opts.outHeight)) / maxSizeHint + 1;

			opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			opts.inScaled = true;
			opts.inSampleSize = sampleSize;

			retBitmap = BitmapFactory.decodeFile(path, opts);
		} catch (Throwable e) {
		}
		return retBitmap;
	}

	public final static boolean scaleBitmapFile(String srcPath, String destPath, int maxSizeHint, float degree, int[] size) {
		boolean success = false;
		try {
			Bitmap scaledBitmap = loadScaledBitmap(srcPath, maxSizeHint);
			// Multiples of 360 skip rotation; after rotating, the scaled bitmap is recycled since
			// only the rotated copy is stored.
			if (degree % 360 != 0) {
				Bitmap tmpBitmap = BitmapUtil.rorateBitmap(scaledBitmap, degree);
				scaledBitmap.recycle();
				scaledBitmap = tmpBitmap;
			}
			// Filled with the final width and height, after rotation, when the caller passes an
			// array of at least two slots.
			if (size != null && size.length >= 2) {
				size[0] = scaledBitmap.getWidth();
				size[1] = scaledBitmap.getHeight();
			}

			success = storeBitmapToFile(scaledBitmap, destPath, Bitmap.CompressFormat.JPEG, 60);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return success;
	}

	public final static int[] getBitmapFileSize(String filePath) {
		int[] size = null;

		// Decodes bounds only, so no pixels are allocated; a file that cannot be decoded leaves
		// both values at -1.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);

		size = new int[] { opts.outWidth, opts.outHeight };

		return size;
	}

	public static final String parseUriToPath(Context context, Uri uri) {
		String path = null;

		String scheme = uri.getScheme();

		// The path comes from the MediaStore DATA column of the first row; a null cursor, missing
		// column or empty result is logged and leaves the path null.
		if ("content".equalsIgnoreCase(scheme)) {
			Cursor actualimagecursor = null;
			try {
				String[] proj = { MediaStore.Images.Media.DATA };
				actualimagecursor = context.getContentResolver().query(uri, proj, null, null, null);
				int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				String imgPath = actualimagecursor.getString(actual_image_column_index);
				path = imgPath;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (actualimagecursor != null) {
					actualimagecursor.close();
				}
			}
		} else if ("file".equalsIgnoreCase(scheme)) {
			path = uri.getPath();
		} else {
			throw new InvalidParameterException("unsupport scheme:" + scheme);
		}

		return path;
	}
}
