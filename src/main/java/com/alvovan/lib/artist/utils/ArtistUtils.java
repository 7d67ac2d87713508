package com.alvovan.lib.artist.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ArtistUtils {

	/**
	 * OTHER: a picture the app keeps in its own files; SHARING: a picture handed to other apps,
	 * in the app's public pictures folder.
	 */
	public enum SaveImageType {
		OTHER, SHARING
	}

	/**
	 * Saves the bitmap as a JPEG file and returns the file, or null when it could not be written.
	 */
	public static File saveBitmapToFile(Context context, Bitmap bitmap, SaveImageType type) throws IOException {
		File dir = type == SaveImageType.SHARING ? context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
				: new File(context.getFilesDir(), "pictures");
		dir.mkdirs();
		File file = new File(dir, "picture_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? file : null;
		} finally {
			out.close();
		}
	}

	/**
	 * The file the camera writes a new photo to.
	 */
	public static File getCameraOutputFile() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return new File(dir, "artist_camera.jpg");
	}
}
