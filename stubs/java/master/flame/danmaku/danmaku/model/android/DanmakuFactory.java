/*
 * Stand-in for the DanmakuFlameMaster comment renderer, which no registry serves: makes empty
 * comments of the two types the stand-in draws.
 */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

	/**
	 * A new comment of the type, or null for a type other than TYPE_SCROLL_RL and TYPE_FIX_TOP.
	 */
	public BaseDanmaku createDanmaku(int type) {
		// DanmakuFlameMaster also makes types 4, 6 and 7 here.
		if (type != BaseDanmaku.TYPE_SCROLL_RL && type != BaseDanmaku.TYPE_FIX_TOP) {
			return null;
		}
		return new BaseDanmaku(type);
	}
}
