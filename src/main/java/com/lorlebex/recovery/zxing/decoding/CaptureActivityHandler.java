/*
 * Runs barcode scanning as a loop between this main-thread handler and a private decode thread.
 * The constructor starts the thread, the preview and auto-focus, then asks the camera for one
 * frame, which goes as a DECODE message to the decode thread's handler. Each frame is rotated and
 * decoded there, and the thread posts DECODE_SUCCEEDED with the Result, or DECODE_FAILED, back
 * here. A failure asks for the next frame, so only one frame is in flight at a time. The shared
 * decoding flag keeps auto-focus repeating until a result arrives or quitSynchronously runs.
 */
package com.lorlebex.recovery.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.lorlebex.recovery.zxing.CaptureActivity;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 描述: 扫描界面的消息处理，预览帧交给解码线程，解码成功后回调CaptureActivity.handleDecode
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * AUTO_FOCUS, DECODE_SUCCEEDED and DECODE_FAILED are handled by this handler; DECODE and QUIT
	 * go to the decode thread's handler.
	 */
	private static final int AUTO_FOCUS = 1;
	private static final int DECODE = 2;
	private static final int DECODE_SUCCEEDED = 3;
	private static final int DECODE_FAILED = 4;
	private static final int QUIT = 5;

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	/**
	 * Set at construction and cleared on a result or on quit; while it is true, every finished
	 * focus starts another.
	 */
	private boolean decoding;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		this.activity = activity;
		decodeThread = new DecodeThread(decodeFormats, characterSet);
		decodeThread.start();
		decoding = true;
		activity.getCameraManager().startPreview();
		// getHandler waits on the decode thread's latch, so the frame request gets the thread's
		// handler once run has created it.
		activity.getCameraManager().requestPreviewFrame(decodeThread.getHandler(), DECODE);
		activity.getCameraManager().requestAutoFocus(this, AUTO_FOCUS);
		activity.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case AUTO_FOCUS:
			// 对焦完成后接着对焦，直到解码成功
			if (decoding) {
				activity.getCameraManager().requestAutoFocus(this, AUTO_FOCUS);
			}
			break;
		case DECODE_SUCCEEDED:
			// Clearing the flag ends the focus loop. No new frame is requested here, so decoding
			// stops after the first result.
			decoding = false;
			activity.handleDecode((Result) message.obj, null);
			break;
		case DECODE_FAILED:
			// 没有识别出来，再取一帧
			activity.getCameraManager().requestPreviewFrame(decodeThread.getHandler(), DECODE);
			break;
		default:
			break;
		}
	}

	/**
	 * 停止预览和解码线程
	 */
	public void quitSynchronously() {
		decoding = false;
		activity.getCameraManager().stopPreview();
		// QUIT makes the decode thread's looper return from loop(). join then waits at most 500 ms
		// and goes on even if the thread is still running.
		Message quit = Message.obtain(decodeThread.getHandler(), QUIT);
		quit.sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		// Drops results the decode thread posted before it quit, so after shutdown the activity
		// gets no handleDecode and no further frame request.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	/**
	 * 解码线程
	 */
	private final class DecodeThread extends Thread {
		/**
		 * Filled once in the constructor and given to the reader in run. The formats are added
		 * only when the vector is non-empty, and the charset only when it is non-null.
		 */
		private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
		private Handler handler;

		DecodeThread(Vector<BarcodeFormat> decodeFormats, String characterSet) {
			if (decodeFormats != null && !decodeFormats.isEmpty()) {
				hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
			}
			if (characterSet != null) {
				hints.put(DecodeHintType.CHARACTER_SET, characterSet);
			}
			hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
				@Override
				public void foundPossibleResultPoint(ResultPoint point) {
					activity.getViewfinderView().addPossibleResultPoint(point);
				}
			});
		}

		Handler getHandler() {
			try {
				// Waits until run has assigned the handler. If the wait is interrupted, it returns
				// whatever is set, which may still be null.
				handlerInitLatch.await();
			} catch (InterruptedException e) {
				// continue
			}
			return handler;
		}

		@Override
		public void run() {
			// The looper has to exist before the Handler is created so that the handler binds to
			// this thread. countDown comes only after the assignment, so waiters never see a
			// half-set field.
			Looper.prepare();
			final MultiFormatReader reader = new MultiFormatReader();
			reader.setHints(hints);
			handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					if (message.what == DECODE) {
						// The frame bytes come in obj, and the width and height in arg1 and arg2.
						decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
					} else if (message.what == QUIT) {
						Looper.myLooper().quit();
					}
				}
			};
			handlerInitLatch.countDown();
			Looper.loop();
		}

		/**
		 * 预览帧是横向的，先转成竖屏再解码
		 */
		private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
			// Rotates the luminance plane 90 degrees clockwise: pixel (x, y) of a width-by-height
			// frame goes to row x, column height-1-y. With width 4 and height 2, pixel (1, 0)
			// lands at index 1*2+2-0-1 = 3. Only the first width*height bytes are written; the
			// rest of the copy stays zero.
			byte[] rotated = new byte[data.length];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			Result rawResult = null;
			// Width and height are swapped because the rotated image is height pixels wide and
			// width pixels tall.
			PlanarYUVLuminanceSource source = activity.getCameraManager().buildLuminanceSource(rotated, height, width);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			try {
				// A frame without a barcode throws ReaderException, which is swallowed; rawResult
				// stays null and DECODE_FAILED is sent.
				rawResult = reader.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// continue
			} finally {
				// Clears the reader's per-frame state after every attempt, success included, so
				// the next frame starts fresh.
				reader.reset();
			}
			if (rawResult != null) {
				Message.obtain(CaptureActivityHandler.this, DECODE_SUCCEEDED, rawResult).sendToTarget();
			} else {
				Message.obtain(CaptureActivityHandler.this, DECODE_FAILED).sendToTarget();
			}
		}
	}
}
