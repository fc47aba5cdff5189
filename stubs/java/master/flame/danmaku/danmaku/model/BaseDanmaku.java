/*
 * Stand-in for the DanmakuFlameMaster comment renderer, which no registry serves: one comment,
 * with the fields the app and the AcFun parser set. time is in ms on the view's clock.
 */
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

	/** Scrolls from right to left (AcFun mode 1). */
	public static final int TYPE_SCROLL_RL = 1;
	/** Stays centred at the top (AcFun mode 5). */
	public static final int TYPE_FIX_TOP = 5;

	/**
	 * A fixed field here; DanmakuFlameMaster's comments report their type through getType().
	 */
	public final int type;
	public String text;
	public long time;
	public float textSize;
	public int textColor;
	public int textShadowColor;
	public int borderColor;
	public int padding;
	public int priority;
	public boolean isLive;

	public BaseDanmaku(int type) {
		this.type = type;
	}
}
