/*
 * Stand-in for the DanmakuFlameMaster comment renderer, which no registry serves: what the app
 * reads of the display the comments are drawn on, and the style constant it names.
 */
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {

	int DANMAKU_STYLE_STROKEN = 2;

	float getDensity();
}
