/*
 * Stand-in for the DanmakuFlameMaster comment renderer, which no registry serves: a parser turns
 * a loader's data source into comments. The view gives it its displayer in prepare() and then
 * asks for the comments, which parse() builds once.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {

	protected IDataSource<?> mDataSource;
	protected IDisplayer mDisp;
	private Danmakus mDanmakus;

	public void load(IDataSource<?> source) {
		mDataSource = source;
	}

	public void setDisplayer(IDisplayer disp) {
		mDisp = disp;
	}

	public IDisplayer getDisplayer() {
		return mDisp;
	}

	public Danmakus getDanmakus() {
		if (mDanmakus == null) {
			mDanmakus = parse();
		}
		return mDanmakus;
	}

	protected abstract Danmakus parse();
}
