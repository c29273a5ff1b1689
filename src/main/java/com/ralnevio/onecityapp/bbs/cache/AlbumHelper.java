/*
 * Builds albums from the media store. One query maps picture ids to thumbnail files; a second
 * walks all external pictures newest first, files each under its bucket id and attaches the
 * thumbnail path found by id. The helper is a process-wide singleton whose resolver must be set by
 * init before getImagesBucketList is called.
 */
package com.ralnevio.onecityapp.bbs.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ralnevio.onecityapp.bbs.model.ImageBucket;
import com.ralnevio.onecityapp.bbs.model.SelpicImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's pictures from the media store, grouped into albums (buckets), each picture
 * with its thumbnail file when the media store has one.
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	/**
	 * Set once by init and null until then; both queries need it.
	 */
	private ContentResolver cr;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the first call's context is used; later calls keep the first resolver.
		if (cr == null) {
			cr = context.getContentResolver();
		}
	}

	/**
	 * The albums in the order their newest picture was added, pictures newest first.
	 */
	public List<ImageBucket> getImagesBucketList() {
		Map<String, String> thumbnails = getThumbnails();
		// Insertion order keeps albums in the order of their first, thus newest, picture, since
		// rows arrive by DATE_ADDED descending.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
					String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
					String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					// Keyed by bucket id, not name, so two folders with the same display name stay
					// separate albums.
					ImageBucket bucket = buckets.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = bucketName;
						bucket.imageList = new ArrayList<SelpicImageItem>();
						buckets.put(bucketId, bucket);
					}
					SelpicImageItem item = new SelpicImageItem();
					item.imagePath = path;
					// Null when the thumbnail table has no row for this picture's id.
					item.thumbnailPath = thumbnails.get(id);
					bucket.imageList.add(item);
					// Goes up once per picture added, so it equals the list's size.
					bucket.count++;
				}
			} finally {
				cursor.close();
			}
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}

	/** Thumbnail files by picture id. */
	private Map<String, String> getThumbnails() {
		Map<String, String> thumbnails = new HashMap<String, String>();
		String[] columns = { MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA };
		Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns,
				null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// Index 0 is the picture id and 1 the file, in the columns array's order; a
					// picture with several thumbnail rows keeps the last one read.
					thumbnails.put(cursor.getString(0), cursor.getString(1));
				}
			} finally {
				cursor.close();
			}
		}
		return thumbnails;
	}
}
