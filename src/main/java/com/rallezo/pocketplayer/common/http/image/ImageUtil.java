package com.rallezo.pocketplayer.common.http.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.widget.GifMovieView;
import com.rallezo.pocketplayer.constant.ServerAddressUtil;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片工具类<br>
 * Static helpers that load images into views through UserImageLoader. An image string is either
 * an absolute http(s) URL, used as given, or an image id on the image server, turned into a URL
 * by getImageUrl. Sizes are the ImageSize constants; a view shows only the image it asked for
 * last, so a recycled list view never shows a late answer for its previous row.
 */
public class ImageUtil {
	private static final String TAG = "ImageUtil";

	/**
	 * JPEG quality asked of the image server.
	 */
	private static final int DEFAULT_QUALITY = 80;

	/**
	 * The last image (or GIF key) each view asked for.
	 */
	private static final Map<View, String> sRequests = Collections.synchronizedMap(new WeakHashMap<View, String>());

	/**
	 * 图片服务器地址: IMAGE_DOMAIN_URL_PREFIX + id + "?width=w&height=h&quality=q". Absolute
	 * http(s) URLs and empty strings are returned unchanged.
	 */
	public static String getImageUrl(String url, int quality, int width, int height) {
		if (isUrl(url)) {
			return url;
		}
		return ServerAddressUtil.IMAGE_DOMAIN_URL_PREFIX + url + "?width=" + width + "&height=" + height
				+ "&quality=" + quality;
	}

	/**
	 * The image in its original size: IMAGE_DOMAIN_URL_PREFIX + id.
	 */
	private static String getOriginalImageUrl(String url) {
		if (isUrl(url)) {
			return url;
		}
		return ServerAddressUtil.IMAGE_DOMAIN_URL_PREFIX + url;
	}

	private static boolean isUrl(String url) {
		return TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://");
	}

	public static void setImageView(Context context, ImageView imageView, String url) {
		load(context, imageView, getOriginalImageUrl(url), R.drawable.default_image, 0, false);
	}

	/**
	 * No size is given, so the original-size image is loaded whatever isOriginal says.
	 */
	public static void setImageView(Context context, ImageView imageView, String url, boolean isGray,
			boolean isOriginal) {
		load(context, imageView, getOriginalImageUrl(url), R.drawable.default_image, 0, isGray);
	}

	public static void setImageView(Context context, ImageView imageView, String url, int width, int height) {
		load(context, imageView, getImageUrl(url, DEFAULT_QUALITY, width, height), R.drawable.default_image, 0,
				false);
	}

	/**
	 * @param defaultDrawable
	 *            shown while loading and when the load fails; 0 or -1 for none
	 * @param roundCorner
	 *            corner radius in pixels; 0 or less for square corners
	 * @param isGray
	 *            show the image in grey (for example an already played video)
	 * @param isOriginal
	 *            load the original-size image instead of width x height
	 */
	public static void setImageView(Context context, ImageView imageView, String url, int width, int height,
			int defaultDrawable, int roundCorner, boolean isGray, boolean isOriginal) {
		String imageUrl = isOriginal ? getOriginalImageUrl(url) : getImageUrl(url, DEFAULT_QUALITY, width, height);
		load(context, imageView, imageUrl, defaultDrawable, roundCorner, isGray);
	}

	/**
	 * Leaves the view's current image until the new one has loaded.
	 */
	public static void setImageViewNoDefaultImage(Context context, ImageView imageView, String url, int width,
			int height) {
		setImageViewNoDefaultImage(context, imageView, url, width, height, 0);
	}

	public static void setImageViewNoDefaultImage(Context context, ImageView imageView, String url, int width,
			int height, int roundCorner) {
		load(context, imageView, getImageUrl(url, DEFAULT_QUALITY, width, height), 0, roundCorner, false);
	}

	public static void setImageViewOriginal(Context context, ImageView imageView, String url, boolean isGray) {
		load(context, imageView, getOriginalImageUrl(url), 0, 0, isGray);
	}

	private static void load(Context context, final ImageView imageView, final String url, int defaultRes,
			int roundCorner, boolean isGray) {
		if (isGray) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
		} else {
			imageView.clearColorFilter();
		}
		Drawable defaultDrawable = null;
		if (defaultRes > 0) {
			defaultDrawable = context.getResources().getDrawable(defaultRes);
			imageView.setImageDrawable(defaultDrawable);
		}
		sRequests.put(imageView, url == null ? "" : url);
		UserImageLoader.getInstance().loadDrawable(context, url, defaultDrawable, roundCorner,
				new UserImageLoader.OnImageLoadListener() {
					@Override
					public void onImageLoaded(Drawable drawable, String imageUrl) {
						if (TextUtils.equals(sRequests.get(imageView), url == null ? "" : url)) {
							imageView.setImageDrawable(drawable);
						}
					}

					@Override
					public void onImageDataLoaded(String imageUrl) {
					}
				}, true);
	}

	/**
	 * Shows the placeholder GIF, then the GIF at url once it is downloaded (or found in the image
	 * cache). key names the video, so a late GIF is dropped when the view has moved on.
	 */
	public static void setGifView(Context context, final GifMovieView gifView, String url, int defaultRes,
			final String key) {
		gifView.setMovieResource(defaultRes);
		sRequests.put(gifView, key);
		UserImageLoader.getInstance().loadGifView(context, url, gifView, new UserImageLoader.OnImageLoadListener() {
			@Override
			public void onImageLoaded(Drawable drawable, String imageUrl) {
			}

			@Override
			public void onImageDataLoaded(String imageUrl) {
				if (TextUtils.isEmpty(imageUrl) || !TextUtils.equals(sRequests.get(gifView), key)) {
					return;
				}
				Movie movie = Movie.decodeFile(SavePathManager.changeURLToPath(imageUrl));
				if (movie != null) {
					gifView.setMovie(movie);
				} else {
					Logger.w(TAG, "cannot decode gif " + imageUrl);
				}
			}
		});
	}

	/**
	 * Decodes the GIF file at path off the calling thread and shows it through handler.
	 */
	public static void setGifViewByFile(Activity activity, final Handler handler, final GifMovieView gifView,
			final String path) {
		sRequests.put(gifView, path);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Movie movie = Movie.decodeFile(path);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (movie != null && TextUtils.equals(sRequests.get(gifView), path)) {
							gifView.setMovie(movie);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Null when the file is missing, not an image, or too large to decode.
	 */
	public static Bitmap decode(String path) {
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			Logger.e(TAG, "decode out of memory: " + path);
			return null;
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public static int dip2px(Context context, float dipValue) {
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
