package com.norvetra.util.imageselect;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.norvetra.util.Helper;
import com.norvetra.util.ScalePhoto;

/**
 * Media helpers of the picker.
 */
public class MediaUtil {

	/**
	 * Writes a thumbnail of the video to a temp JPEG and returns its path, or null when none can be
	 * made. mediaId is the MediaStore id, 0 for a video just recorded.
	 */
	public static String getVideoThumbnail(Context context, String videoPath, int mediaId) {
		Bitmap bitmap = null;
		if (mediaId > 0) {
			bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), mediaId,
					MediaStore.Video.Thumbnails.MINI_KIND, null);
		}
		if (bitmap == null) {
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
		}
		if (bitmap == null) {
			return null;
		}
		String thumbnailPath = Helper.getTempImagePath();
		ScalePhoto.saveBitmap(bitmap, thumbnailPath);
		bitmap.recycle();
		return thumbnailPath;
	}
}
