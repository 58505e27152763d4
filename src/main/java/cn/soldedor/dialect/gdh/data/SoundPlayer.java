/*
 * Plays one sound at a time through a single static MediaPlayer. Each start releases the previous
 * player and registers the new one. It routes prepared, completion and error events to a
 * PlaybackListener that holds the source and the caller's callback. Addresses are prepared
 * asynchronously; files are prepared synchronously, with onPrepared called directly. Failures
 * reach the callback as onRetry with the source, including exceptions thrown while setting the
 * source or preparing.
 */
package cn.soldedor.dialect.gdh.data;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one sound at a time on the music stream and reports to the screen that asked for it.
 */
public final class SoundPlayer {

	private static MediaPlayer player = null;

	/**
	 * Streams the address; onReady follows once enough of it has arrived.
	 */
	public static void play(String url, PlaybackCallback callback) {
		start(url, callback, true);
	}

	/**
	 * Plays a saved file.
	 */
	public static void playAlternate(String path, PlaybackCallback callback) {
		start(path, callback, false);
	}

	public static void stopPlayback() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private static void start(String source, PlaybackCallback callback, boolean stream) {
		// Releasing first keeps a single player alive; events from a released player no longer
		// match player, so they cannot release its successor.
		stopPlayback();
		MediaPlayer mediaPlayer = new MediaPlayer();
		player = mediaPlayer;
		PlaybackListener listener = new PlaybackListener(source, callback);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(listener);
		mediaPlayer.setOnErrorListener(listener);
		try {
			mediaPlayer.setDataSource(source);
			if (stream) {
				mediaPlayer.setOnPreparedListener(listener);
				mediaPlayer.prepareAsync();
			} else {
				mediaPlayer.prepare();
				listener.onPrepared(mediaPlayer);
			}
		} catch (Exception e) {
			listener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private static final class PlaybackListener implements MediaPlayer.OnPreparedListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
		private final String source;
		private final PlaybackCallback callback;

		PlaybackListener(String source, PlaybackCallback callback) {
			this.source = source;
			this.callback = callback;
		}

		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			mediaPlayer.start();
			callback.onReady();
		}

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Only the current player is released; a late completion from a replaced player must
			// not stop the sound that replaced it.
			if (player == mediaPlayer) {
				stopPlayback();
			}
			callback.onCompleted();
		}

		@Override
		public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
			if (player == mediaPlayer) {
				stopPlayback();
			}
			callback.onRetry(source);
			// Returning true marks the error as handled, so MediaPlayer does not also call
			// onCompletion.
			return true;
		}
	}
}
