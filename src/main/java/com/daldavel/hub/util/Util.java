package com.daldavel.hub.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Static helpers shared by the hub: strings, hashes and Base64, bitmaps, files and device facts.
 */
public class Util {
	@SuppressWarnings("unused")
	private static final String TAG = "Util5";

	/**
	 * Splits str at each token character, e.g. "100|Success" with "|" gives [100, Success]. Empty
	 * pieces are skipped, and a null str throws NullPointerException.
	 */
	public static ArrayList<String> stringToArrayListByToken(String str, String token) {
		ArrayList<String> list = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(str, token);
		while (tokenizer.hasMoreTokens()) {
			list.add(tokenizer.nextToken());
		}
		return list;
	}

	/**
	 * Drops the drawables of a view tree and empties its groups so their bitmaps can be freed.
	 * Adapter views keep their children, which belong to the adapter.
	 */
	public static void recursiveRecycle(View root) {
		if (root == null) {
			return;
		}
		root.setBackgroundDrawable(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			// Children are visited before removeAllViews below, which would otherwise leave
			// nothing for getChildAt to return.
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			// AdapterView throws UnsupportedOperationException from removeAllViews.
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
	}

	/**
	 * Returns a new bitmap of the same size with corners rounded by roundPx and, when borderPx is
	 * above 0, a white border of that width along the rounded edge. The source is left as it is;
	 * a null source throws NullPointerException.
	 */
	public static Bitmap setRoundedCornerBitmap(Bitmap bitmap, float roundPx, int borderPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// Starts fully transparent, so pixels outside the rounded rectangle stay clear.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff000000);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// The opaque rounded rectangle is the mask: SRC_IN keeps source pixels only where it has
		// alpha, which cuts the corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		if (borderPx > 0) {
			Paint border = new Paint();
			border.setAntiAlias(true);
			border.setColor(0xffffffff);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(borderPx);
			// A stroke is centred on its path, so a half-width inset keeps the border inside the
			// bitmap; borderPx 4 insets by 2.
			float inset = borderPx / 2.0f;
			canvas.drawRoundRect(new RectF(inset, inset, bitmap.getWidth() - inset, bitmap.getHeight() - inset), roundPx, roundPx, border);
		}
		return output;
	}

	/**
	 * MD5 of the bytes as 32 lowercase hex digits.
	 */
	public static String getMD5Hash(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes from sign-extending: 16 digest bytes give
				// 32 digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * PNG bytes of the bitmap, so transparent corners survive.
	 */
	public static byte[] getByteArrFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * Base64 text of the bytes, on one line.
	 */
	public static byte[] encodeBase64(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] decodeBase64(byte[] data) {
		// DEFAULT decoding also accepts line breaks, so text with or without wrapping decodes
		// here.
		return Base64.decode(data, Base64.DEFAULT);
	}

	/**
	 * Null when the bytes are no image.
	 */
	public static Bitmap getBitmapFromByteArr(byte[] data) {
		// A null array throws NullPointerException at data.length.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Reads the whole file; a missing file throws FileNotFoundException.
	 */
	public static byte[] getByteArrayFromFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			// read gives -1 at end of stream; only the bytes actually read are copied.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} finally {
			// The stream is closed even when a read throws.
			in.close();
		}
	}

	/**
	 * True when external storage is mounted writable and the app may write to it.
	 */
	public static boolean sdcardReady(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& !noPermission("android.permission.WRITE_EXTERNAL_STORAGE", context);
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static boolean deleteFolder(File dir) {
		// listFiles is null when dir is no directory or cannot be listed; then only the delete
		// below is tried.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					// Inner results are ignored: anything left behind makes the final dir.delete
					// return false.
					deleteFolder(child);
				} else {
					child.delete();
				}
			}
		}
		return dir.delete();
	}

	public static void deleteFiles(File... files) {
		for (File file : files) {
			// Results are ignored, and a null element throws NullPointerException.
			file.delete();
		}
	}

	/**
	 * Null when the file is missing or holds no image.
	 */
	public static Bitmap decodeFile(File f) {
		if (f == null || !f.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(f.getPath());
	}

	/**
	 * True when the package has not been granted the permission.
	 */
	public static boolean noPermission(String permission, Context context) {
		return context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * True when both are null, or have the same size, configuration and pixels.
	 */
	public static boolean isEqualOfBitmap(Bitmap a, Bitmap b) {
		if (a == null || b == null) {
			// True only when both are null.
			return a == b;
		}
		return a.sameAs(b);
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * Two-letter country code of the SIM, else of the mobile network, else of the device locale,
	 * as the system gives it. IOException when none of them names a country.
	 */
	public static String getDeviceCountryCode(Context context) throws IOException {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String code = null;
		if (tm != null) {
			code = tm.getSimCountryIso();
			// Null and empty both mean unknown, so the next source is tried.
			if (code == null || code.length() == 0) {
				code = tm.getNetworkCountryIso();
			}
		}
		if (code == null || code.length() == 0) {
			code = Locale.getDefault().getCountry();
		}
		if (code == null || code.length() == 0) {
			throw new IOException("device country code unknown");
		}
		return code;
	}
}
