/*
 * Stand-in for the DanmakuFlameMaster comment renderer, which no registry serves: a set of
 * comments.
 */
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {

	int size();
}
