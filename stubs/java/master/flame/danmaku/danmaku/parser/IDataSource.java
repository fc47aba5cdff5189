/*
 * Stand-in for the DanmakuFlameMaster comment renderer, which no registry serves: the data a
 * loader read, handed to a parser.
 */
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {

	T data();
}
