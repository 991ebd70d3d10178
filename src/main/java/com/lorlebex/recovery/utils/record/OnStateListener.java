package com.lorlebex.recovery.utils.record;

import android.media.MediaPlayer;

/**
 * 录音下载播放的状态回调
 */
public interface OnStateListener {
	/**
	 * @param state -1 下载或播放失败，0 开始播放
	 */
	void onState(int state, String msg);

	/** 播放完成 */
	void onCompletion(MediaPlayer mediaPlayer);
}
