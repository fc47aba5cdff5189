/*
 * Stand-in for the DanmakuFlameMaster comment renderer, which no registry serves: the members of
 * the comment view that the app calls. master.flame.danmaku.ui.widget.DanmakuView implements it.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

	interface OnDanmakuClickListener {
		void onDanmakuClick(IDanmakus danmakus);

		void onDanmakuClick(BaseDanmaku latest);
	}

	void setCallback(DrawHandler.Callback callback);

	void setOnDanmakuClickListener(OnDanmakuClickListener listener);

	void prepare(BaseDanmakuParser parser, DanmakuContext config);

	boolean isPrepared();

	void enableDanmakuDrawingCache(boolean enable);

	void start();

	void pause();

	void resume();

	boolean isPaused();

	void release();

	void show();

	void hide();

	long getCurrentTime();

	void addDanmaku(BaseDanmaku item);
}
