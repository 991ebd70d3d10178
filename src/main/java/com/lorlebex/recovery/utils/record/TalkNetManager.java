/*
 * Downloads a recording from serverUrl plus a relative path, saves it in the juyouim directory (or
 * the cache directory) and plays it. downloadFileAndPlay creates a fresh MediaPlayer and starts an
 * AsyncTask. The task downloads in the background, then prepares and starts the player on the main
 * thread and reports through the OnStateListener.
 */
package com.lorlebex.recovery.utils.record;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import java.io.File;

/**
 * 下载服务器上的录音到本地录音目录并播放
 */
public class TalkNetManager {
	private Context context;
	private String serverUrl = "";
	private MediaPlayer mediaPlayer;
	private OnStateListener stateListener;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setDownloadFileServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void setDownloadFileFileStateListener(OnStateListener stateListener) {
		this.stateListener = stateListener;
	}

	/** 当前这次播放用的播放器 */
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * path 为服务器上的相对路径，下载完成后在主线程开始播放并回调状态
	 */
	public void downloadFileAndPlay(String path) {
		mediaPlayer = new MediaPlayer();
		new DownloadTask(mediaPlayer).execute(path);
	}

	private File localFile(String path) {
		// Only the last path segment is kept, so "a/b/1.amr" is saved as 1.amr, and paths ending
		// alike share one local file.
		String name = path.substring(path.lastIndexOf("/") + 1);
		File dir = FileHelper.createSDDir("juyouim");
		if (dir == null) {
			// context is used only here, so setContext must have been called for this fallback to
			// work.
			dir = context.getCacheDir();
		}
		return new File(dir, name);
	}

	private class DownloadTask extends AsyncTask<String, Void, File> {
		private MediaPlayer player;

		DownloadTask(MediaPlayer player) {
			this.player = player;
		}

		@Override
		protected File doInBackground(String... params) {
			File file = localFile(params[0]);
			try {
				// The two parts are joined with no separator added.
				FileHelper.download(serverUrl + params[0], file);
				return file;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(File file) {
			if (file == null) {
				notifyState(-1, "下载失败");
				return;
			}
			try {
				player.setDataSource(file.getPath());
				player.prepare();
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (stateListener != null) {
							stateListener.onCompletion(mp);
						}
					}
				});
				player.start();
				// State 0 carries the local file path. Failures send -1 with a message instead.
				notifyState(0, file.getPath());
			} catch (Exception e) {
				e.printStackTrace();
				notifyState(-1, "播放失败");
			}
		}
	}

	private void notifyState(int state, String msg) {
		if (stateListener != null) {
			stateListener.onState(state, msg);
		}
	}
}
