package com.ec.moovid;

import android.hardware.Camera;

import java.util.List;

/**
 * Opens the cameras and picks the recording size for the preview.
 */
public class CameraHelper {

	private static final double ASPECT_TOLERANCE = 0.1;

	public static Camera getDefaultBackFacingCameraInstance() {
		return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	public static Camera getDefaultFrontFacingCameraInstance() {
		return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	/**
	 * Opens the first camera that faces the given way, or null when there is none.
	 */
	private static Camera getDefaultCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing)
				return Camera.open(i);
		}
		return null;
	}

	/**
	 * Gives the supported size whose aspect ratio is that of w x h and whose height is closest to
	 * h; without a size of that ratio, the size whose height is closest. The video sizes count,
	 * or the preview sizes when the camera gives no video sizes.
	 */
	public static Camera.Size getOptimalVideoSize(List<Camera.Size> videoSizes, List<Camera.Size> previewSizes,
			int w, int h) {
		List<Camera.Size> sizes = (videoSizes != null) ? videoSizes : previewSizes;
		double targetRatio = (double) w / h;
		Camera.Size optimalSize = null, closestSize = null;
		int minDiff = Integer.MAX_VALUE, minClosestDiff = Integer.MAX_VALUE;
		for (Camera.Size size : sizes) {
			int diff = Math.abs(size.height - h);
			if (diff < minClosestDiff) {
				closestSize = size;
				minClosestDiff = diff;
			}
			if (Math.abs((double) size.width / size.height - targetRatio) <= ASPECT_TOLERANCE && diff < minDiff) {
				optimalSize = size;
				minDiff = diff;
			}
		}
		return (optimalSize != null) ? optimalSize : closestSize;
	}
}
