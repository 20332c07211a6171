/*
 * Each nested class is one fixed width and height pair, named after its two numbers; the height
 * field is spelled HEIGTH throughout.
 */
package com.rallezo.pocketplayer.constant;

/**
 * 图片尺寸常量(宽, 高), 用于向图片服务器请求对应尺寸的图片
 */
public class ImageSize {

	public static class Size30_30 {
		public static final int WIDTH = 30;
		public static final int HEIGTH = 30;
	}

	/**
	 * Size75_105 and Size100_140 share a 5:7 ratio, and Size160_90 and Size320_180 are both 16:9.
	 */
	public static class Size75_105 {
		public static final int WIDTH = 75;
		public static final int HEIGTH = 105;
	}

	public static class Size100_100 {
		public static final int WIDTH = 100;
		public static final int HEIGTH = 100;
	}

	public static class Size100_140 {
		public static final int WIDTH = 100;
		public static final int HEIGTH = 140;
	}

	public static class Size160_90 {
		public static final int WIDTH = 160;
		public static final int HEIGTH = 90;
	}

	public static class Size320_180 {
		public static final int WIDTH = 320;
		public static final int HEIGTH = 180;
	}

	public static class Size360_180 {
		public static final int WIDTH = 360;
		public static final int HEIGTH = 180;
	}
}
