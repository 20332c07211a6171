package io.vov.vitamio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for Vitamio's native MediaPlayer. It decodes and shows nothing, but goes through the
 * states the app drives: prepareAsync checks the source in the background (a local file that
 * exists, or an http(s) URL that answers 200; several segments must all be reachable) and then,
 * on the main looper, reports the nominal frame size and prepared, with a duration of the
 * source's length at NOMINAL_BYTES_PER_SECOND, or an error (MEDIA_ERROR_UNKNOWN) when a source
 * is unreachable. While started, the position advances with real elapsed time; pause stops it,
 * seekTo moves it and (as Vitamio does) plays on from there, and completion is reported on the
 * main looper when it reaches the duration. No
 * buffering, info, seek, subtitle or caching events are reported.
 */
public class MediaPlayer {

	public static final int MEDIA_ERROR_UNKNOWN = 1;
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;
	public static final int VIDEOCHROMA_RGB565 = 0;
	public static final int VIDEOCHROMA_RGBA = 1;

	/**
	 * The byte rate (1 Mbit/s) that turns a source's length into its duration: 128 KiB play one
	 * second.
	 */
	public static final long NOMINAL_BYTES_PER_SECOND = 128 * 1024;
	private static final int NOMINAL_VIDEO_WIDTH = 640;
	private static final int NOMINAL_VIDEO_HEIGHT = 360;
	private static final int TIMEOUT_MS = 10000;

	private static final Timer sTimer = new Timer("MediaPlayer-completion", true);

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	/** Never reported by the stand-in. */
	public interface OnSeekCompleteListener {
	}

	/** Never reported by the stand-in. */
	public interface OnTimedTextListener {
	}

	/** Never reported by the stand-in. */
	public interface OnCachingUpdateListener {
	}

	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

	private List<String> mSources;
	private Map<String, String> mHeaders;
	private boolean mPrepared;
	private boolean mPlaying;
	private long mDuration;
	/** The position when playback last started, paused or seeked. */
	private long mPosition;
	private long mStartedNanos;
	/** Changes on stop, reset and release, so a pending prepare result is dropped. */
	private int mGeneration;
	/** Changes on every start, pause and seek, so a pending completion is dropped. */
	private int mRunToken;
	private TimerTask mCompletionTask;

	public MediaPlayer(Context context, boolean preferHWDecoder) {
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
	}

	public void setOnInfoListener(OnInfoListener listener) {
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
	}

	public void setOnTimedTextListener(OnTimedTextListener listener) {
	}

	public void setOnCachingUpdateListener(OnCachingUpdateListener listener) {
	}

	public void setUseCache(boolean useCache) {
	}

	public void setCacheDirectory(String directory) {
	}

	public void setDataSegments(String[] uris, String cacheDir) {
		mSources = Arrays.asList(uris);
		mHeaders = null;
	}

	public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
		mSources = Collections.singletonList(uri.toString());
		mHeaders = headers;
	}

	public void setDisplay(SurfaceHolder holder) {
	}

	public void setBufferSize(long bufSize) {
	}

	public void setVideoChroma(int chroma) {
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
	}

	public void prepareAsync() {
		final int generation = mGeneration;
		final List<String> sources = mSources;
		final Map<String, String> headers = mHeaders == null ? null : new HashMap<String, String>(mHeaders);
		new Thread("MediaPlayer-prepare") {
			@Override
			public void run() {
				final long length = lengthOf(sources, headers);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						onPrepareResult(generation, length);
					}
				});
			}
		}.start();
	}

	private void onPrepareResult(int generation, long length) {
		if (generation != mGeneration) {
			return;
		}
		if (length < 0) {
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
			}
			return;
		}
		mDuration = length * 1000 / NOMINAL_BYTES_PER_SECOND;
		mPosition = 0;
		mPrepared = true;
		if (mOnVideoSizeChangedListener != null) {
			mOnVideoSizeChangedListener.onVideoSizeChanged(this, NOMINAL_VIDEO_WIDTH, NOMINAL_VIDEO_HEIGHT);
		}
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(this);
		}
	}

	/**
	 * The total length in bytes of the sources, or -1 when there are none or one is unreachable.
	 */
	private static long lengthOf(List<String> sources, Map<String, String> headers) {
		if (sources == null || sources.isEmpty()) {
			return -1;
		}
		long total = 0;
		for (String source : sources) {
			long length = lengthOf(source, headers);
			if (length < 0) {
				return -1;
			}
			total += length;
		}
		return total;
	}

	private static long lengthOf(String source, Map<String, String> headers) {
		if (source == null) {
			return -1;
		}
		String scheme = Uri.parse(source).getScheme();
		if (scheme == null || "file".equals(scheme)) {
			File file = new File(scheme == null ? source : Uri.parse(source).getPath());
			return file.isFile() ? file.length() : -1;
		}
		if (!"http".equals(scheme) && !"https".equals(scheme)) {
			return -1;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(source).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			long length = connection.getContentLengthLong();
			if (length < 0) {
				// No Content-Length: count the bytes.
				length = 0;
				InputStream in = connection.getInputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					length += n;
				}
				in.close();
			}
			return length;
		} catch (IOException e) {
			return -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public void start() {
		if (!mPrepared || mPlaying) {
			return;
		}
		if (mPosition >= mDuration) {
			mPosition = 0;
		}
		mPlaying = true;
		mStartedNanos = System.nanoTime();
		scheduleCompletion();
	}

	public void pause() {
		if (!mPlaying) {
			return;
		}
		mPosition = getCurrentPosition();
		mPlaying = false;
		cancelCompletion();
	}

	public void seekTo(long msec) {
		if (!mPrepared) {
			return;
		}
		mPosition = Math.max(0, Math.min(msec, mDuration));
		// As in Vitamio, a seek also sets a paused player playing again (the app's resume() and
		// the old FeedPlayer rely on it: they only seek to resume).
		mPlaying = true;
		mStartedNanos = System.nanoTime();
		scheduleCompletion();
	}

	public void stop() {
		mGeneration++;
		mPrepared = false;
		mPlaying = false;
		cancelCompletion();
	}

	public void reset() {
		stop();
		mSources = null;
		mHeaders = null;
		mPosition = 0;
		mDuration = 0;
	}

	public void release() {
		reset();
		mOnPreparedListener = null;
		mOnCompletionListener = null;
		mOnErrorListener = null;
		mOnVideoSizeChangedListener = null;
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public boolean isBuffering() {
		return false;
	}

	public long getCurrentPosition() {
		if (!mPlaying) {
			return mPosition;
		}
		long elapsed = (System.nanoTime() - mStartedNanos) / 1000000L;
		return Math.min(mDuration, mPosition + elapsed);
	}

	public long getDuration() {
		return mDuration;
	}

	public int getVideoWidth() {
		return mPrepared ? NOMINAL_VIDEO_WIDTH : 0;
	}

	public int getVideoHeight() {
		return mPrepared ? NOMINAL_VIDEO_HEIGHT : 0;
	}

	public float getVideoAspectRatio() {
		return mPrepared ? NOMINAL_VIDEO_WIDTH / (float) NOMINAL_VIDEO_HEIGHT : 0f;
	}

	private void scheduleCompletion() {
		cancelCompletion();
		final int token = mRunToken;
		mCompletionTask = new TimerTask() {
			@Override
			public void run() {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						onPlaybackEnd(token);
					}
				});
			}
		};
		sTimer.schedule(mCompletionTask, Math.max(0, mDuration - mPosition));
	}

	private void cancelCompletion() {
		mRunToken++;
		if (mCompletionTask != null) {
			mCompletionTask.cancel();
			mCompletionTask = null;
		}
	}

	private void onPlaybackEnd(int token) {
		if (token != mRunToken || !mPlaying) {
			return;
		}
		mPosition = mDuration;
		mPlaying = false;
		mCompletionTask = null;
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(this);
		}
	}
}
