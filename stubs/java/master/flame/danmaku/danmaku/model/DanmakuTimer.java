/*
 * Stand-in for the DanmakuFlameMaster comment renderer, which no registry serves: only the type
 * that DrawHandler.Callback.updateTimer names; the stand-in view keeps its own clock and never
 * calls updateTimer.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
