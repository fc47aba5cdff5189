/*
 * Stand-in for the DanmakuFlameMaster comment renderer, which no registry serves: a list of
 * comments in the order they were added.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {

	/**
	 * DanmakuFlameMaster's Danmakus sorts by time by default instead.
	 */
	private ArrayList<BaseDanmaku> items = new ArrayList<BaseDanmaku>();

	public void addItem(BaseDanmaku item) {
		items.add(item);
	}

	public BaseDanmaku get(int index) {
		return items.get(index);
	}

	@Override
	public int size() {
		return items.size();
	}
}
