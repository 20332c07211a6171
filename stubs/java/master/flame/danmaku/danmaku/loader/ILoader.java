package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

/**
 * Stand-in for DanmakuFlameMaster's loader interface: reads danmaku data into a data source.
 */
public interface ILoader {

	IDataSource<?> getDataSource();

	void load(String uri) throws IllegalDataException;

	void load(InputStream in) throws IllegalDataException;
}
