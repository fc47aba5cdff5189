/*
 * Stand-in for the DanmakuFlameMaster comment renderer, which no registry serves: thrown by a
 * loader whose stream cannot be read or is not in its format.
 */
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {

	public IllegalDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
