package cn.soldedor.dialect.gdh.data;

/**
 * Tells the screen that asked for a sound how its playback goes.
 */
public interface PlaybackCallback {

	/**
	 * Called once playback has started.
	 */
	void onReady();

	/**
	 * The source could not be played; it is the address or the file that failed.
	 */
	void onRetry(String source);

	/**
	 * Called once the sound has played to its end.
	 */
	void onCompleted();
}
