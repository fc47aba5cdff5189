/*
 * Stand-in for the DanmakuFlameMaster comment renderer, which no registry serves: only the
 * AcFun loader, which reads the stream as UTF-8 text holding a JSON array.
 */
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {

	public static final String TAG_ACFUN = "acfun";

	/**
	 * A new loader for the tag, or null for a tag other than TAG_ACFUN.
	 */
	public static ILoader create(String tag) {
		// A tag of "bili" also gives null here, unlike DanmakuFlameMaster, which returns its
		// shared Bilibili loader for that tag.
		if (!TAG_ACFUN.equalsIgnoreCase(tag)) {
			return null;
		}
		return new ILoader() {
			private IDataSource<JSONArray> source;

			@Override
			public void load(InputStream in) throws IllegalDataException {
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					final JSONArray array = new JSONArray(out.toString("UTF-8"));
					source = new IDataSource<JSONArray>() {
						@Override
						public JSONArray data() {
							return array;
						}
					};
				} catch (IOException | JSONException e) {
					throw new IllegalDataException("not an AcFun comment array", e);
				}
			}

			@Override
			public IDataSource<?> getDataSource() {
				return source;
			}
		};
	}
}
