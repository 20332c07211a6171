/*
 * Singleton loader that delivers images to a listener by checking a soft-reference memory cache
 * first, then a file at the path SavePathManager derives from the URL, then the network. Loading
 * runs on a three-thread pool, and results are posted back through a Handler created on the
 * calling thread, so the public load methods need a thread with a Looper. The downloadings map,
 * locked on its own monitor, makes concurrent requests for the same URL wait for the first
 * download and then read its file. Bitmaps arrive as drawables through onImageLoaded. GIFs are
 * only written to disk, and onImageDataLoaded tells the caller the file is ready.
 */
package com.rallezo.pocketplayer.common.http.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.Toast;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.http.HttpManager;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.common.widget.GifMovieView;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 用户图像加载器<br>
 * 
 * @see 如果本地或SD卡有缓存，则不重新加载
 */
public class UserImageLoader {
	private static final String TAG = "UserImageLoader";
	private static final boolean IS_DEBUG = true;

	private static UserImageLoader instance = null;

	private ExecutorService executorService;
	/**
	 * Keyed by image path. Soft references let the garbage collector clear bitmaps under memory
	 * pressure, so a present key can still yield null.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache;
	/**
	 * A key present here means a download of that URL is in progress. The map is also the monitor
	 * for wait and notifyAll, and it is a plain HashMap, so every access happens inside
	 * synchronized (downloadings).
	 */
	private Map<String, Object> downloadings;
	/**
	 * Together with lastToastTime, this limits failure toasts: a toast shows only for a new
	 * context or after more than 30 seconds since the last one.
	 */
	private Context lastToastContext;
	private long lastToastTime;

	private UserImageLoader() {
		executorService = Executors.newFixedThreadPool(3);
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		downloadings = new HashMap<String, Object>();
	}

	/**
	 * Lazy singleton; the method is synchronized, so two threads calling it at once cannot create
	 * two instances.
	 */
	public synchronized static UserImageLoader getInstance() {
		if (instance == null) {
			instance = new UserImageLoader();
		}
		return instance;
	}

	/**
	 * 获取网络图片
	 * 
	 * @param context
	 * @param imageUrl
	 *            图片url
	 * @param defaultDrawable
	 *            默认图片的Drawable
	 * @param onImageLoadListener
	 *            目标view的setBackgroundDrawable方法
	 */
	public void loadDrawable(Context context, String imageUrl, Drawable defaultDrawable,
			int roundCorner, OnImageLoadListener onImageLoadListener,
			boolean isHasCache) {
		// Always loads through the network path (isURL true) and never builds a thumbnail.
		loadDrawable(context, imageUrl, onImageLoadListener, defaultDrawable, true, false,
				isHasCache, roundCorner);
	}

	/**
	 * 获取网络gif图片
	 * 
	 * @param context
	 * @param imageUrl
	 *            图片url
	 * @param onImageLoadListener
	 *            目标view的setBackgroundDrawable方法
	 */
	public void loadGifView(final Context context, final String imageUrl,
			final GifMovieView gifView, final OnImageLoadListener onImageLoadListener) {
		loadGifImage(context, imageUrl, gifView, onImageLoadListener);
	}

	/**
	 * An empty path calls the listener synchronously only when gifView is non-null. A file already
	 * on disk is reported through the handler without downloading; otherwise the worker downloads
	 * it and then reports it.
	 */
	private void loadGifImage(Context context, final String imagePath, GifMovieView gifView,
			final OnImageLoadListener onImageLoadListener) {
		if (IS_DEBUG) {
			Logger.d(TAG, "loadGifMovie");
		}
		if (imagePath == null || "".equals(imagePath)) {
			if (gifView != null) {
				onImageLoadListener.onImageDataLoaded(imagePath);
			}
			return;
		}
		File gifFile = new File(SavePathManager.changeURLToPath(imagePath));
		boolean isHasCache = false;
		if (gifFile.exists() && gifFile.length() > 0) {
			isHasCache = true;
		}
		// The Handler binds to the caller's Looper, so listener callbacks run on the thread that
		// asked for the image.
		final Handler handler = new Handler();
		if (!isHasCache) {
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					loadGif(context, imagePath, handler);
					setResult(onImageLoadListener, imagePath, handler);
				}
			});
		} else {
			setResult(onImageLoadListener, imagePath, handler);
		}
	}

	/**
	 * @param isURL
	 *            true：有网络地址 false：SD卡本地地址
	 */
	private void loadDrawable(final Context context, final String imagePath,
			final OnImageLoadListener onImageLoadListener, final Drawable defaultDrawable,
			final boolean isURL, boolean isCreateThumb, final boolean isUseCache,
			final int roundCorner) {
		if (IS_DEBUG) {
			Logger.d(TAG, "loadDrawable");
		}
		// With no path, the default drawable is delivered synchronously, rounded when roundCorner
		// > 0. Nothing is delivered if there is no default.
		if (imagePath == null || "".equals(imagePath)) {
			if (defaultDrawable != null) {
				if (roundCorner > 0) {
					Bitmap image = ImageUtil.drawableToBitmap(defaultDrawable);
					image = ImageEffect.createCornorBitmap(image, roundCorner);
					onImageLoadListener.onImageLoaded(new BitmapDrawable(
									context.getResources(), image), imagePath);
				} else {
					onImageLoadListener.onImageLoaded(defaultDrawable, imagePath);
				}
			}
			return;
		}
		// 是否已经缓存在内存里
		boolean isRAMHasCache = false;
		// 从内存缓存取图片
		if (isUseCache && imageCache.containsKey(imagePath)) {
			if (IS_DEBUG) {
				Logger.d(TAG, "load from cache");
			}
			SoftReference<Bitmap> bitmapObj = imageCache.get(imagePath);
			Bitmap bitmap = bitmapObj.get();
			// A recycled bitmap can no longer be drawn, so its entry is dropped and the code falls
			// through to reload.
			if (bitmap != null && bitmap.isRecycled()) {
				imageCache.remove(imagePath);
				bitmap = null;
			}
			if (bitmap != null) {
				isRAMHasCache = true;
				if (roundCorner > 0) {
					bitmap = ImageEffect.createCornorBitmap(bitmap, roundCorner);
				}
				if (context != null) {
					onImageLoadListener.onImageLoaded(new BitmapDrawable(context.getResources(), bitmap), imagePath);
				} else {
					onImageLoadListener.onImageLoaded(new BitmapDrawable(bitmap), imagePath);
				}
			}
		}
		// Reached on a cache miss, when caching is off, or when the soft reference was cleared.
		if (!isRAMHasCache) {
			final Handler handler = new Handler();
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap;
					// isURL false treats imagePath as a local file and decodes it directly.
					if (isURL) {
						bitmap = loadBitmap(context, imagePath, handler);
					} else {
						bitmap = ImageUtil.decode(imagePath);
					}
					Drawable drawable = null;
					if (bitmap != null) {
						if (roundCorner > 0) {
							bitmap = ImageEffect.createCornorBitmap(bitmap, roundCorner);
						}
						if (isUseCache) {
							imageCache.put(imagePath, new SoftReference<Bitmap>(bitmap));
						}
						if (context != null) {
							drawable = new BitmapDrawable(context
									.getResources(), bitmap);
						} else {
							drawable = new BitmapDrawable(bitmap);
						}
					}
					// A failed load falls back to the default drawable. If that is null too, the
					// listener is never called.
					setResult(drawable, defaultDrawable, onImageLoadListener,
							handler, imagePath);
				}
			});
		}
	}

	/**
	 * Only makes sure the GIF is on disk: the stream it gets is closed at once and never read.
	 */
	private void loadGif(Context context, String imageUrl, Handler handler) {
		if (IS_DEBUG) {
			Logger.d(TAG, "loadGifDataNoCache");
		}
		if (imageUrl == null || "".equals(imageUrl)) {
			return;
		}
		InputStream gifIS = null;
		File gifFile = new File(SavePathManager.changeURLToPath(imageUrl));
		if (gifFile.exists() && gifFile.length() > 0) {
			try {
				gifIS = new FileInputStream(gifFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (gifIS != null) {
			if (IS_DEBUG) {
				Logger.d(TAG, "load gif InputStream from file");
			}
		} else {
			if (IS_DEBUG) {
				Logger.d(TAG, "load gif InputStream from net");
			}
			gifIS = loadGifFromUrl(context, imageUrl, handler);
		}
		if (gifIS != null) {
			try {
				gifIS.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tries the local file first and goes to the network only when the file is missing, empty or
	 * fails to decode.
	 */
	private Bitmap loadBitmap(Context context, String imageUrl, Handler handler) {
		if (IS_DEBUG) {
			Logger.d(TAG, "loadDrawableNoCache");
		}
		Bitmap bitmap = null;
		if (imageUrl == null || "".equals(imageUrl)) {
			return null;
		}
		File imageFile = new File(SavePathManager.changeURLToPath(imageUrl));
		if (imageFile.exists() && imageFile.length() > 0) {
			bitmap = ImageUtil.decode(SavePathManager.changeURLToPath(imageUrl));
		}
		if (bitmap != null) {
			if (IS_DEBUG) {
				Logger.d(TAG, "load from file");
			}
		} else {
			if (IS_DEBUG) {
				Logger.d(TAG, "load from net");
			}
			bitmap = loadBitmapFromUrl(context, imageUrl, handler);
		}
		return bitmap;
	}

	private void setResult(final OnImageLoadListener onImageLoadListener,
			final String imageUrl, final Handler handler) {
		if (imageUrl != null && onImageLoadListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onImageLoadListener.onImageDataLoaded(imageUrl);
				}
			});
		}
	}

	private void setResult(Drawable drawable, Drawable defaultDrawable,
			final OnImageLoadListener onImageLoadListener,
			Handler handler, final String imageUrl) {
		// Chooses the loaded drawable or the default. Nothing is posted when both are null.
		final Drawable tmp = drawable == null ? defaultDrawable : drawable;
		if (tmp != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onImageLoadListener.onImageLoaded(tmp, imageUrl);
				}
			});
		}
	}

	/**
	 * 从网络下载图片
	 * 
	 * @param url
	 *            图片url
	 * @param handler
	 * @return 解码后的图片，失败时为null
	 */
	private Bitmap loadBitmapFromUrl(Context context, String url, Handler handler) {
		// Holds the error kind that picks the toast text: 1 for network failures, 2 for failures
		// while writing the file.
		int errorType = 0;
		final int ERROR_TYPE_NETWORK = 1;
		final int ERROR_TYPE_SDCARD_SPACE = 2;
		Bitmap bitmap = null;
		// The first thread for a URL marks it and downloads. Later threads wait, then decode the
		// file that download wrote. If decoding fails or the wait is interrupted, the waiting
		// thread falls through and downloads the image itself.
		synchronized (downloadings) {
			Object lock = downloadings.get(url);
			if (lock != null) {
				try {
					// wait releases the monitor while blocked. The loop rechecks the key because
					// notifyAll also fires when downloads of other URLs finish.
					while (downloadings.containsKey(url)) {
						downloadings.wait();
					}
					bitmap = ImageUtil.decode(SavePathManager.changeURLToPath(url));
					if (bitmap != null) {
						return bitmap;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				// The URL string itself marks the download as in progress for waiting threads.
				downloadings.put(url, url);
			}
		}
		if (IS_DEBUG) {
			Logger.d(TAG, "loadBitmapFromUrl:imageurl = " + url);
		}
		boolean isSuccess = true;
		InputStream input = null;
		FileOutputStream output = null;
		String outputPath = SavePathManager.changeURLToPath(url);
		try {
			input = HttpManager.getInstance().getData(url, context);
		} catch (Exception e) {
			isSuccess = false;
			errorType = ERROR_TYPE_NETWORK;
			e.printStackTrace();
		}
		if (input != null) {
			try {
				byte[] buffer = new byte[1024];
				output = new FileOutputStream(outputPath);
				if (IS_DEBUG) {
					Logger.d(TAG, "loadBitmapFromUrl:output = " + outputPath);
				}
				int len;
				long downsize = 0;
				// read returns -1 at end of stream, so the loop copies every chunk, including
				// zero-length reads.
				while ((len = input.read(buffer)) >= 0) {
					downsize += len;
					output.write(buffer, 0, len);
				}
				if (IS_DEBUG) {
					Logger.d(TAG, "loadBitmapFromUrl:downsize = " + MemoryStatus.size(downsize));
				}
				input.close();
				output.close();
			} catch (SocketTimeoutException e) {
				isSuccess = false;
				errorType = ERROR_TYPE_NETWORK;
				e.printStackTrace();
				Logger.d(TAG, url);
			} catch (Exception e) {
				isSuccess = false;
				errorType = ERROR_TYPE_SDCARD_SPACE;
				e.printStackTrace();
				Logger.d(TAG, url);
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
					}
				}
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			isSuccess = false;
			errorType = ERROR_TYPE_NETWORK;
		}
		// A file that downloads but doesn't decode is deleted, so the next request downloads it
		// again instead of failing on a bad file.
		if (isSuccess) {
			bitmap = ImageUtil.decode(outputPath);
			if (bitmap == null) {
				new File(outputPath).delete();
			}
		} else {
			new File(outputPath).delete();
			// For example, two failures in the same context at 0 s and 20 s show one toast; a
			// third at 31 s shows another.
			if (context != lastToastContext
					|| (System.currentTimeMillis() - lastToastTime) > 30 * 1000) {
				int resId;
				if (errorType == ERROR_TYPE_SDCARD_SPACE) {
					resId = R.string.common_error_nospace_cantdisplayimage;
				} else {
					resId = R.string.common_error_network_cantdisplayimage;
				}
				lastToastContext = context;
				lastToastTime = System.currentTimeMillis();
				ToastUtil.showByMainThreadHander(context, handler, Toast.LENGTH_SHORT, resId);
			}
		}
		// Removing the mark and calling notifyAll wakes the threads waiting on this URL. notifyAll
		// runs only if this call found a mark.
		synchronized (downloadings) {
			Object lock = downloadings.remove(url);
			if (lock != null) {
				downloadings.notifyAll();
			}
		}
		return bitmap;
	}

	/**
	 * Uses the same download-marking steps as loadBitmapFromUrl. It returns a stream on the
	 * written file, or null after a failure.
	 */
	private InputStream loadGifFromUrl(final Context context, final String url,
			final Handler handler) {
		boolean isSuccess = true;
		final String outputPath = SavePathManager.changeURLToPath(url);
		synchronized (downloadings) {
			Object lock = downloadings.get(url);
			if (lock != null) { // 已被其他线程下载
				InputStream gifInputStream;
				try {
					while (downloadings.containsKey(url)) {
						downloadings.wait();
					}
					gifInputStream = new FileInputStream(
							new File(outputPath));
					if (gifInputStream != null) {
						return gifInputStream;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				downloadings.put(url, url);
			}
		}
		InputStream input = null;
		FileOutputStream output = null;
		try {
			input = HttpManager.getInstance().getData(url, context);
			byte[] buffer = new byte[1024];
			output = new FileOutputStream(outputPath);
			if (IS_DEBUG) {
				Logger.d(TAG, "loadGifFromUrl : output = " + outputPath);
			}
			int len;
			long downsize = 0;
			while ((len = input.read(buffer)) >= 0) {
				downsize += len;
				output.write(buffer, 0, len);
			}
			if (IS_DEBUG) {
				Logger.d(TAG, "loadBitmapFromUrl:downsize = " + MemoryStatus.size(downsize));
			}
			input.close();
			output.close();
		} catch (SocketException e) {
			isSuccess = false;
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			isSuccess = false;
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			isSuccess = false;
			e.printStackTrace();
		} catch (IOException e) {
			isSuccess = false;
			e.printStackTrace();
			// Same 30-second limit per context as the bitmap path. The toast is posted to the
			// handler because this code runs on a worker thread.
			if (context != lastToastContext
					|| (System.currentTimeMillis() - lastToastTime) > 30 * 1000) {
				lastToastContext = context;
				lastToastTime = System.currentTimeMillis();
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								context,
								R.string.common_error_nospace_cantdisplayimage,
								Toast.LENGTH_LONG).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
		InputStream gifInputStream = null;
		if (isSuccess) {
			try {
				gifInputStream = new FileInputStream(new File(outputPath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// The file is deleted when it cannot be opened, so it won't be mistaken for a valid
			// cached GIF later.
			if (gifInputStream == null) {
				new File(outputPath).delete();
			}
		} else {
			new File(outputPath).delete();
		}
		// Wakes any threads waiting on this URL, whether the download worked or not.
		synchronized (downloadings) {
			Object lock = downloadings.remove(url);
			if (lock != null) {
				downloadings.notifyAll();
			}
		}
		return gifInputStream;
	}

	/**
	 * onImageLoaded receives a ready drawable. onImageDataLoaded passes only the URL, which the
	 * GIF path uses to say the file is on disk.
	 */
	public interface OnImageLoadListener {
		public void onImageLoaded(Drawable drawable, String imageUrl);

		public void onImageDataLoaded(String imageUrl);
	}
}
