package master.flame.danmaku.danmaku.loader.android;

import android.net.Uri;

import org.json.JSONException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.android.JSONSource;

/**
 * Stand-in for DanmakuFlameMaster's AcFun loader: reads the JSON array from a stream or from a
 * file:// URI.
 */
public class AcFunDanmakuLoader implements ILoader {

	private JSONSource mDataSource;

	@Override
	public JSONSource getDataSource() {
		return mDataSource;
	}

	@Override
	public void load(String uri) throws IllegalDataException {
		try {
			// Only a file path is read here. The library's loader also opens http and https URIs.
			InputStream in = new FileInputStream(Uri.parse(uri).getPath());
			try {
				load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalDataException(e);
		}
	}

	@Override
	public void load(InputStream in) throws IllegalDataException {
		try {
			mDataSource = new JSONSource(in);
		} catch (IOException e) {
			throw new IllegalDataException(e);
		} catch (JSONException e) {
			throw new IllegalDataException(e);
		}
	}
}
