package com.rallezo.pocketplayer.common.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rallezo.pocketplayer.common.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * @说明 下载任务: downloads one URL into one file on its own thread.
 * 
 * A file already at the path is resumed with a Range request; a server that answers 200 instead
 * of 206 gets the file rewritten from the start. The listener is called on the main thread:
 * preDownload once the server has answered, updateProcess when the whole percent changes or a
 * second has passed, then finishDownload, errorDownload(code) or, through onCancelled, onStop.
 * Nothing is delivered after onCancelled except its own onStop.
 */
public class DownloadTask {

	private static final String TAG = "DownloadTask";

	private static final String ERROR_SD_NO_MEMORY = "ERROR_SD_NO_MEMORY";
	private static final String ERROR_NET_WORK_TIMEOUT = "ERROR_NET_WORK_TIMEOUT";
	private static final String ERROR_NET_CLIENT_PROTOCOL = "ERROR_NET_CLIENT_PROTOCOL";
	private static final String ERROR_NO_FILE_SIZE = "ERROR_NO_FILE_SIZE";
	private static final String ERROR_FILE_SYSTEM_ERROR = "ERROR_FILE_SYSTEM_ERROR";
	/**
	 * The server answered with text (an error page) instead of the file.
	 */
	private static final String ERROR_IS_TEXT = "ERROR_IS_TEXT";

	private static final int BUFFER_SIZE = 8 * 1024;
	private static final long UPDATE_INTERVAL = 1000L;

	private String mUrl;
	private String mFilePath;
	private DownloadTaskListener mListener;
	private Map<String, String> mHeaders;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private volatile boolean mCancelled = false;
	private volatile HttpGet mRequest;
	/**
	 * Bytes in the file, counting a resumed part.
	 */
	private volatile long mDownloadSize = 0L;
	private volatile long mTotalSize = 0L;
	/**
	 * Bytes per second over the last second.
	 */
	private volatile long mDownloadSpeed = 0L;
	/**
	 * Milliseconds the server took to answer the request.
	 */
	private volatile long mPreviousTime = 0L;

	/**
	 * @param path
	 *            folder of the file, created when missing
	 * @param headers
	 *            request headers, may be null
	 * @param resourceId
	 *            when not null the file is named resourceId_fileName, else fileName
	 * @param fileName
	 *            file name, or the segment index of a video
	 */
	public DownloadTask(Context context, String url, String path, DownloadTaskListener listener,
			Map<String, String> headers, String resourceId, String fileName) throws MalformedURLException {
		new URL(url);
		mUrl = url;
		mListener = listener;
		mHeaders = headers;
		mFilePath = new File(path, resourceId == null ? fileName : resourceId + "_" + fileName).getAbsolutePath();
	}

	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}, TAG).start();
	}

	public boolean isCancelled() {
		return mCancelled;
	}

	/**
	 * Stops the download, keeping the part already written for a later resume, and reports
	 * onStop at once.
	 */
	public void onCancelled() {
		mCancelled = true;
		HttpGet request = mRequest;
		if (request != null) {
			request.abort();
		}
		mListener.onStop(this);
	}

	public String getUrl() {
		return mUrl;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public long getDownloadPercent() {
		return mTotalSize > 0 ? mDownloadSize * 100 / mTotalSize : 0;
	}

	public long getDownloadSize() {
		return mDownloadSize;
	}

	public long getTotalSize() {
		return mTotalSize;
	}

	public long getDownloadSpeed() {
		return mDownloadSpeed;
	}

	public long getPreviousTime() {
		return mPreviousTime;
	}

	private void download() {
		File file = new File(mFilePath);
		file.getParentFile().mkdirs();
		long start = file.length();
		DefaultHttpClient client = null;
		InputStream input = null;
		RandomAccessFile output = null;
		boolean writing = false;
		try {
			client = DefaultHttpClientManager.newInstanceClient(mHeaders);
			HttpGet request = new HttpGet(mUrl);
			if (start > 0) {
				request.addHeader("Range", "bytes=" + start + "-");
			}
			mRequest = request;
			if (mCancelled) {
				return;
			}
			long requestTime = System.currentTimeMillis();
			HttpResponse response = client.execute(request);
			mPreviousTime = System.currentTimeMillis() - requestTime;
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (status == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE && start > 0) {
				// 文件已下载完
				mDownloadSize = start;
				mTotalSize = start;
				post(PRE_DOWNLOAD);
				post(FINISH);
				return;
			}
			Header type = entity == null ? null : entity.getContentType();
			if (type != null && type.getValue().startsWith("text")) {
				error(ERROR_IS_TEXT);
				return;
			}
			if (status != HttpStatus.SC_OK && status != HttpStatus.SC_PARTIAL_CONTENT) {
				error("ERROR_HTTP_STATUS_" + status);
				return;
			}
			long length = entity.getContentLength();
			if (length <= 0) {
				error(ERROR_NO_FILE_SIZE);
				return;
			}
			long offset = status == HttpStatus.SC_PARTIAL_CONTENT ? start : 0L;
			if (file.getParentFile().getUsableSpace() < length) {
				error(ERROR_SD_NO_MEMORY);
				return;
			}
			mDownloadSize = offset;
			mTotalSize = offset + length;
			post(PRE_DOWNLOAD);

			writing = true;
			output = new RandomAccessFile(file, "rw");
			output.setLength(offset);
			output.seek(offset);
			writing = false;
			input = entity.getContent();
			byte[] buffer = new byte[BUFFER_SIZE];
			long lastTime = System.currentTimeMillis();
			long lastSize = mDownloadSize;
			long lastPercent = getDownloadPercent();
			int len;
			while (!mCancelled && (len = input.read(buffer)) != -1) {
				writing = true;
				output.write(buffer, 0, len);
				writing = false;
				mDownloadSize += len;
				long now = System.currentTimeMillis();
				long percent = getDownloadPercent();
				if (now - lastTime >= UPDATE_INTERVAL) {
					mDownloadSpeed = (mDownloadSize - lastSize) * 1000 / (now - lastTime);
					lastTime = now;
					lastSize = mDownloadSize;
					lastPercent = percent;
					post(UPDATE);
				} else if (percent != lastPercent) {
					lastPercent = percent;
					post(UPDATE);
				}
			}
			if (mCancelled) {
				return;
			}
			if (mDownloadSize < mTotalSize) {
				// 连接提前断开
				error(ERROR_NET_WORK_TIMEOUT);
				return;
			}
			post(FINISH);
		} catch (ClientProtocolException e) {
			error(ERROR_NET_CLIENT_PROTOCOL);
		} catch (IOException e) {
			error(writing ? ERROR_FILE_SYSTEM_ERROR : ERROR_NET_WORK_TIMEOUT);
		} catch (Exception e) {
			error(e.toString());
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
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

	private void error(String code) {
		if (!mCancelled) {
			Logger.d(TAG, "download error " + code + " : " + mUrl);
			mDownloadSpeed = 0L;
			post(ERROR, code);
		}
	}

	private static final int PRE_DOWNLOAD = 0;
	private static final int UPDATE = 1;
	private static final int FINISH = 2;
	private static final int ERROR = 3;

	private void post(int what) {
		post(what, null);
	}

	/**
	 * Delivers a callback on the main thread unless the task has been cancelled by then.
	 */
	private void post(final int what, final String error) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCancelled) {
					return;
				}
				switch (what) {
				case PRE_DOWNLOAD:
					mListener.preDownload();
					break;
				case UPDATE:
					mListener.updateProcess(DownloadTask.this);
					break;
				case FINISH:
					mListener.finishDownload(DownloadTask.this);
					break;
				case ERROR:
					mListener.errorDownload(error);
					break;
				}
			}
		});
	}
}
