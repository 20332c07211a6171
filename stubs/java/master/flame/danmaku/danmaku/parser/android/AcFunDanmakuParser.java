package master.flame.danmaku.danmaku.parser.android;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

/**
 * Stand-in for DanmakuFlameMaster's AcFun parser. The data is a JSON array of groups, each an
 * array of items (a flat array of items is read as well); an item is
 * {"c":"<start seconds>,<rgb>,<type>,<size>,<uid>,<unix time>","m":"<text>"}. Special items
 * (type 7) and items that can't be read are skipped. The text size is scaled by
 * (density - 0.6), and the shadow is white for black text, black otherwise.
 */
public class AcFunDanmakuParser extends BaseDanmakuParser {

	@Override
	protected List<BaseDanmaku> parse() {
		List<BaseDanmaku> danmakus = new ArrayList<BaseDanmaku>();
		if (!(mDataSource instanceof JSONSource)) {
			return danmakus;
		}
		float density = mDisp != null ? mDisp.getDensity() : 1f;
		JSONArray data = ((JSONSource) mDataSource).data();
		for (int i = 0; i < data.length(); i++) {
			JSONArray group = data.optJSONArray(i);
			if (group != null) {
				for (int j = 0; j < group.length(); j++) {
					addItem(group.optJSONObject(j), density, danmakus);
				}
			} else {
				addItem(data.optJSONObject(i), density, danmakus);
			}
		}
		return danmakus;
	}

	private void addItem(JSONObject obj, float density, List<BaseDanmaku> danmakus) {
		if (obj == null) {
			return;
		}
		String[] values = obj.optString("c").split(",");
		if (values.length < 4) {
			return;
		}
		try {
			int type = Integer.parseInt(values[2].trim());
			if (type == 7) {
				return;
			}
			BaseDanmaku item = DanmakuFactory.createDanmaku(type, 0);
			if (item == null) {
				return;
			}
			item.time = (long) (Float.parseFloat(values[0].trim()) * 1000);
			item.textColor = (int) Long.parseLong(values[1].trim()) | 0xFF000000;
			item.textShadowColor = item.textColor <= Color.BLACK ? Color.WHITE : Color.BLACK;
			item.textSize = Float.parseFloat(values[3].trim()) * (density - 0.6f);
			item.text = obj.optString("m", "....");
			danmakus.add(item);
		} catch (NumberFormatException e) {
			// an item that can't be read is skipped
		}
	}
}
