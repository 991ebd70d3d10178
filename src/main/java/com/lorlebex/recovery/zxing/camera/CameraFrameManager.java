/*
 * Owns the camera for barcode scanning. openDriver opens it and picks a preview size, startPreview
 * and stopPreview bracket preview, and requestPreviewFrame and requestAutoFocus each arm one
 * callback that is forwarded to a caller's Handler. A square scan box in the middle of the screen
 * is mapped into preview-frame coordinates, so buildLuminanceSource hands only that region to the
 * decoder. closeDriver releases the camera and forgets the cached rectangles.
 */
package com.lorlebex.recovery.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 描述: 相机管理，打开/关闭相机、预览取帧、自动对焦、闪光灯，计算扫描框
 */
public final class CameraFrameManager {

	private static final int MIN_FRAME_WIDTH = 240;
	private static final int MAX_FRAME_WIDTH = 675;

	private final Context context;
	private Camera camera;
	private Rect framingRect;
	private Rect framingRectInPreview;
	private Point screenResolution;
	private Point cameraResolution;
	private boolean previewing;
	private boolean torchOn;
	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	/**
	 * 预览帧回调，把一帧数据发给解码线程
	 */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler handler = previewHandler;
			if (cameraResolution != null && handler != null) {
				Message message = handler.obtainMessage(previewMessage, cameraResolution.x,
						cameraResolution.y, data);
				message.sendToTarget();
				// The handler is dropped after one message, so each requestPreviewFrame yields one
				// frame and the caller must request again for the next.
				previewHandler = null;
			}
		}
	};

	/**
	 * 自动对焦回调，对焦完成后通知CaptureActivityHandler再次对焦
	 */
	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			Handler handler = autoFocusHandler;
			if (handler != null) {
				// The Boolean result arrives 1500 ms later as obj, which spaces out repeated focus
				// requests. Clearing the handler keeps it to one message per request.
				handler.sendMessageDelayed(handler.obtainMessage(autoFocusMessage, success), 1500L);
				autoFocusHandler = null;
			}
		}
	};

	public CameraFrameManager(Context context) {
		this.context = context;
	}

	/**
	 * 打开相机，设置预览界面和预览尺寸
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open opens the first back-facing camera and returns null when the device has
			// none.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException();
			}
		}
		camera.setPreviewDisplay(holder);
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		screenResolution = new Point(display.getWidth(), display.getHeight());
		Camera.Parameters parameters = camera.getParameters();
		cameraResolution = findPreviewSize(parameters, screenResolution);
		if (cameraResolution != null) {
			parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		}
		camera.setParameters(parameters);
		// 竖屏显示
		camera.setDisplayOrientation(90);
	}

	/**
	 * 关闭相机
	 */
	public void closeDriver() {
		if (camera != null) {
			if (torchOn) {
				closeTorch();
			}
			// The torch is switched off and preview stopped before release, since both need a live
			// camera.
			stopPreview();
			camera.release();
			camera = null;
			framingRect = null;
			framingRectInPreview = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clearing the handlers means a callback that still arrives after stopping sends no
			// message.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewHandler = null;
			autoFocusHandler = null;
			previewing = false;
		}
	}

	/**
	 * 取一帧预览数据，发给handler的what消息：arg1宽，arg2高，obj数据
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = what;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	public void requestAutoFocus(Handler handler, int what) {
		if (camera != null && previewing) {
			autoFocusHandler = handler;
			autoFocusMessage = what;
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				autoFocusHandler = null;
			}
		}
	}

	/**
	 * 屏幕中间的扫描框，宽为屏幕宽的5/8
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			if (screenResolution == null) {
				return null;
			}
			// A 720x1280 screen gives 450, inside the 240 to 675 bounds, so the box runs from
			// (135, 415) to (585, 865). The box is always square, using the width for the height
			// too.
			int width = screenResolution.x * 5 / 8;
			if (width < MIN_FRAME_WIDTH) {
				width = MIN_FRAME_WIDTH;
			} else if (width > MAX_FRAME_WIDTH) {
				width = MAX_FRAME_WIDTH;
			}
			int leftOffset = (screenResolution.x - width) / 2;
			int topOffset = (screenResolution.y - width) / 2;
			framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + width);
		}
		return framingRect;
	}

	/**
	 * 扫描框对应到（转为竖屏后的）预览帧中的区域
	 */
	private Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			// openDriver must have run so both resolutions are set. Screen x maps onto the rotated
			// frame's width (camera y) and screen y onto camera x. With the box above and a
			// 960x540 preview: left 135*540/720 = 101, top 415*960/1280 = 311, right 438, bottom
			// 648.
			Rect rect = new Rect(getFramingRect());
			// 预览帧横向，旋转后宽高互换
			rect.left = rect.left * cameraResolution.y / screenResolution.x;
			rect.right = rect.right * cameraResolution.y / screenResolution.x;
			rect.top = rect.top * cameraResolution.x / screenResolution.y;
			rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}

	/**
	 * 用竖屏后的帧数据构造解码源，只取扫描框内的部分
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		// width and height must be those of the rotated frame so the rectangle lies inside the
		// data.
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
	}

	public void openTorch() {
		setTorch(true);
	}

	public void closeTorch() {
		setTorch(false);
	}

	public boolean isTorchOn() {
		return torchOn;
	}

	private void setTorch(boolean on) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
		// torchOn changes only when the device lists the requested flash mode; otherwise the call
		// does nothing.
		if (modes != null && modes.contains(mode)) {
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
			torchOn = on;
		}
	}

	/**
	 * 选与屏幕（横向）宽高比最接近的预览尺寸
	 */
	private static Point findPreviewSize(Camera.Parameters parameters, Point screen) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null || sizes.isEmpty()) {
			// With no list of sizes, the camera's current preview size is kept.
			Camera.Size size = parameters.getPreviewSize();
			return size == null ? null : new Point(size.width, size.height);
		}
		int screenLong = Math.max(screen.x, screen.y);
		int screenShort = Math.min(screen.x, screen.y);
		Camera.Size best = null;
		int bestDiff = Integer.MAX_VALUE;
		for (Camera.Size size : sizes) {
			// The score is the sum of width and height differences from the screen in landscape,
			// not an aspect ratio. For 720x1280, 1280x720 scores 0 and 1920x1080 scores 1000, and
			// the first of equal scores wins.
			int diff = Math.abs(size.width - screenLong) + Math.abs(size.height - screenShort);
			if (diff < bestDiff) {
				bestDiff = diff;
				best = size;
			}
		}
		return new Point(best.width, best.height);
	}
}
