/*
 * Plays one local audio file at a time through a single MediaPlayer and reports to the UI by
 * sending the caller's state codes to its Handler. Starting a new file first stops and releases
 * the previous player.
 */
package com.lorlebex.recovery.utils;

import android.media.MediaPlayer;
import android.os.Handler;

import java.io.File;

/**
 * 播放本地录音，播放状态通过Handler发给界面
 */
public class RecordPlayFromLocalUtil {
	private Handler handler;
	private MediaPlayer mediaPlayer;
	private MyOnCompletionListener completionListener;

	public RecordPlayFromLocalUtil(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 播放文件，开始后向Handler发送state
	 */
	public void playMusic(File file, int state) {
		// Releases any current player so two files never play at once.
		stopMusic();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(file.getPath());
			// A synchronous prepare; if it or the data source fails, the catch below runs and no
			// state message is sent.
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (completionListener != null) {
						completionListener.onCompletion(mp);
					}
				}
			});
			mediaPlayer.start();
			handler.sendEmptyMessage(state);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the half-built player is released and cleared so stopMusic finds nothing.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void setOnCompletionListener(MyOnCompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	/** 停止播放并释放 */
	public void stopMusic() {
		if (mediaPlayer != null) {
			// stop only while playing; release then frees the player in any state.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 释放播放器，并向Handler发送state
	 */
	public void destoryMusic(int state) {
		stopMusic();
		// Unlike stopMusic, this always notifies the handler, even when nothing was playing.
		handler.sendEmptyMessage(state);
	}

	public interface MyOnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}
}
