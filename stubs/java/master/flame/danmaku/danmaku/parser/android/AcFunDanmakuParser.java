/*
 * Stand-in for the DanmakuFlameMaster comment renderer, which no registry serves: reads the
 * AcFun JSON array. Each element has "c" = "stime,color,mode,size,..." (stime in seconds, color
 * a decimal RGB, mode 1 scrolling or 5 fixed at the top, size the font size) and "m" = the text.
 * Elements that do not read, or of another mode, are skipped.
 */
package master.flame.danmaku.danmaku.parser.android;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuFactory;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class AcFunDanmakuParser extends BaseDanmakuParser {

	@Override
	protected Danmakus parse() {
		Danmakus result = new Danmakus();
		if (mDataSource == null || !(mDataSource.data() instanceof JSONArray)) {
			return result;
		}
		JSONArray array = (JSONArray) mDataSource.data();
		DanmakuFactory factory = new DanmakuFactory();
		// Font sizes are scaled like the app's own comments: size * (density - 0.6).
		float scale = mDisp != null ? mDisp.getDensity() - 0.6f : 1;
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject obj = array.getJSONObject(i);
				String[] c = obj.getString("c").split(",");
				// Modes 4, 6 and 7, which DanmakuFlameMaster's parser keeps, get null from this
				// factory and are skipped.
				BaseDanmaku item = factory.createDanmaku(Integer.parseInt(c[2].trim()));
				if (item == null) {
					continue;
				}
				item.time = (long) (Float.parseFloat(c[0].trim()) * 1000);
				item.textColor = (int) Long.parseLong(c[1].trim()) | 0xFF000000;
				item.textSize = Float.parseFloat(c[3].trim()) * scale;
				item.text = obj.getString("m");
				result.addItem(item);
			} catch (JSONException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
				// NumberFormatException or too few fields: this element is skipped.
			}
		}
		return result;
	}
}
