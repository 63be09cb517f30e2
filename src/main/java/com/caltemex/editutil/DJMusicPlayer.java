/*
 * Plays voice nodes with one MediaPlayer at a time: each playMusic releases the previous player,
 * prepares the new source synchronously, starts it and sets state to 1. Completion and errors set
 * state back to 0 and call two empty hooks that subclasses override.
 */
package com.caltemex.editutil;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 语音节点播放器，播放结束或出错后回调operationAfterPlay / operationAfterPlayError
 */
public class DJMusicPlayer {
	private MediaPlayer player;
	private int state; // 0 停止，1 播放中

	public int getState() {
		return state;
	}

	public void playMusic(String path) throws IOException {
		// Releasing first keeps at most one player alive and resets state.
		releaseRes();
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				state = 0;
				operationAfterPlay();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				state = 0;
				operationAfterPlayError();
				// Returning true marks the error handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		player.setDataSource(path);
		// prepare blocks the calling thread; if setDataSource or prepare throws, the exception
		// reaches the caller and state stays 0.
		player.prepare();
		player.start();
		state = 1;
	}

	public void stopMusic() {
		// stop is only called while playing; a stopped player is never restarted, since playMusic
		// builds a new one.
		if (player != null && state == 1) {
			player.stop();
		}
		state = 0;
	}

	public void releaseRes() {
		if (player != null) {
			player.release();
			player = null;
		}
		state = 0;
	}

	/**
	 * Empty by default; subclasses override this and operationAfterPlayError to react.
	 */
	public void operationAfterPlay() {
	}

	public void operationAfterPlayError() {
	}
}
