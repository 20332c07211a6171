/*
 * Loads AcFun-format bullet-comment data into a DanmakuSurfaceView: a loader reads the raw input,
 * an AcFunDanmakuParser parses the loader's data source, and prepare hands that parser to the
 * view. The stream variant lets IllegalDataException escape, while the path variant catches any
 * exception and returns null instead.
 */
package com.rallezo.pocketplayer.utils;

import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.AcFunDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

public class DanmaUtil {

	/**
	 * Holds a loader tag, AcFun by default; the static loaders below pass the AcFun tag directly.
	 */
	private String danmaType = DanmakuLoaderFactory.TAG_ACFUN;

	public String getDanmaType() {
		return danmaType;
	}

	public void setDanmaType(String danmaType) {
		this.danmaType = danmaType;
	}

	public static void loadData(DanmakuSurfaceView danma, InputStream is)
			throws IllegalDataException {
		ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_ACFUN);
		loader.load(is);
		BaseDanmakuParser parser = new AcFunDanmakuParser();
		IDataSource<?> dataSource = loader.getDataSource();
		parser.load(dataSource);
		danma.prepare(parser);
	}

	/**
	 * 从文件中读取弹幕数据
	 * 
	 * @param danma
	 * @param path
	 * @return 返回弹幕解析器
	 */
	public static BaseDanmakuParser loadData(DanmakuSurfaceView danma,
			String path) {
		BaseDanmakuParser parser = null;
		try {
			ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_ACFUN);
			loader.load("file://" + path);
			parser = new AcFunDanmakuParser();
			IDataSource<?> dataSource = loader.getDataSource();
			parser.load(dataSource);
			danma.prepare(parser);
		} catch (Exception e) {
			e.printStackTrace();
			// Returns null on any failure, including one thrown by prepare after parsing
			// succeeded.
			parser = null;
		}
		return parser;
	}
}
