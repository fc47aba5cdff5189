/*
 * Stand-in for the DanmakuFlameMaster comment renderer, which no registry serves: a loader reads
 * comment data from a stream and hands it on as a data source for a parser.
 */
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

public interface ILoader {

	void load(InputStream in) throws IllegalDataException;

	/**
	 * What the last successful load read, or null.
	 */
	IDataSource<?> getDataSource();
}
