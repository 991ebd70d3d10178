/*
 * Records microphone audio as AMR narrowband into a file in the juyouim directory on external
 * storage. getInstance hands out one shared recorder. A non-null mRecorder means a recording is
 * running between start and stop, and getAmplitude reads its level.
 */
package com.lorlebex.recovery.utils.record;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音：把麦克风录成amr文件存到本地录音目录，并提供当前音量
 */
public class SoundMeter {
	private static SoundMeter instance;
	private MediaRecorder mRecorder;
	private File file;

	public static SoundMeter getInstance() {
		if (instance == null) {
			instance = new SoundMeter();
		}
		return instance;
	}

	/**
	 * 开始录音，name 为文件名；正在录音时不再开始
	 */
	public void start(String name) {
		if (mRecorder != null) {
			return;
		}
		File dir = FileHelper.createSDDir("juyouim");
		if (dir == null) {
			return;
		}
		file = new File(dir, name);
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(file.getPath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			// A failed setup releases the recorder and resets it to null, so a later start can try
			// again.
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 停止录音，返回录好的文件
	 */
	public File stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
		// Returns the last file set by start even when recording failed, and null if start never
		// got that far.
		return file;
	}

	/**
	 * 当前音量，0到12左右
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			// getMaxAmplitude gives the peak since the previous call; dividing by 2700 maps 5400
			// to 2.0.
			return mRecorder.getMaxAmplitude() / 2700.0;
		}
		return 0;
	}
}
