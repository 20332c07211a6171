package master.flame.danmaku.danmaku.parser.android;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

/**
 * Stand-in for DanmakuFlameMaster's JSON data source: the JSON array read from a stream.
 */
public class JSONSource implements IDataSource<JSONArray> {

	private final JSONArray mData;

	public JSONSource(InputStream in) throws IOException, JSONException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		mData = new JSONArray(out.toString("UTF-8"));
	}

	@Override
	public JSONArray data() {
		return mData;
	}
}
