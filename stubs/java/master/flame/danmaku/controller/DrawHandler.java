/*
 * Stand-in for the DanmakuFlameMaster comment renderer, which no registry serves: only the
 * callback interface the app implements. DanmakuView calls prepared() once prepare() is done.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

	public interface Callback {
		void prepared();

		void updateTimer(DanmakuTimer timer);

		void danmakuShown(BaseDanmaku danmaku);

		void drawingFinished();
	}
}
