package master.flame.danmaku.danmaku.loader;

/**
 * Stand-in for DanmakuFlameMaster's loader exception: the danmaku data could not be read.
 */
public class IllegalDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public IllegalDataException(Throwable cause) {
		super(cause);
	}
}
