/*
 * Stand-in for the DanmakuFlameMaster comment renderer, which no registry serves: the settings
 * the app chains. The view uses the scroll speed factor (how long a comment stays on screen), the
 * text scale and the maximum number of scrolling lines; style, merging and overlap settings are
 * accepted and have no effect.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuContext {

	public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
	public float scrollSpeedFactor = 1.0f;
	public float scaleTextSize = 1.0f;
	public int maximumLines = 0;

	public static DanmakuContext create() {
		return new DanmakuContext();
	}

	/**
	 * DanmakuFlameMaster draws text in this style, such as a stroke; here it is dropped.
	 */
	public DanmakuContext setDanmakuStyle(int style, float value) {
		return this;
	}

	public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
		return this;
	}

	public DanmakuContext setScrollSpeedFactor(float factor) {
		scrollSpeedFactor = factor;
		return this;
	}

	public DanmakuContext setScaleTextSize(float scale) {
		scaleTextSize = scale;
		return this;
	}

	/**
	 * Only the entry for TYPE_SCROLL_RL is used; 0 means no limit.
	 */
	public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLinesPair) {
		// DanmakuFlameMaster limits lines for every type in the map.
		Integer lines = maxLinesPair.get(BaseDanmaku.TYPE_SCROLL_RL);
		maximumLines = lines != null ? lines : 0;
		return this;
	}

	public DanmakuContext preventOverlapping(Map<Integer, Boolean> preventPair) {
		return this;
	}
}
