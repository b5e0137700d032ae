/*
 * Wraps a private Camera.Parameters snapshot taken from the camera, so settings change on this
 * copy and reach the device only when updateParameters pushes them. Most methods forward to the
 * same-named Camera.Parameters call. Those tied to newer API levels check ApiHelper flags first;
 * on older devices they do nothing, return false, 0, null or an empty list, or emulate the call
 * with the older single frame-rate API. Callers make all their changes, then call
 * updateParameters, and use changeRealParameters to work from parameters obtained later.
 */
package us.renbenix.mix.modules.camera.setting;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.renbenix.mix.modules.camera.model.CameraManager;
import us.renbenix.mix.modules.camera.util.ApiHelper;
import us.renbenix.mix.modules.camera.util.CMLogger;
import us.renbenix.mix.modules.camera.util.GAdapter;

/**
 * 仿照Android自带的相机的CameraParameters，对Camera.parameter进行了封装。
 * 为避免Camera.Parameter是公共对象带来的问题，包装类中带有一个真实的Camera.Parameter实例。
 * 在一次设置所有配置后，通知相机修改配置，必须调用updateParameters获取最新的配置。
 * */
public class CameraParameters {
	private final static String TAG = CameraParameters.class.getSimpleName();
	/**
	 * The working copy: all getters read it and all setters write it, not the live camera.
	 */
	private Camera.Parameters parameters = null;
	
	/**
	 * Takes the snapshot and logs its flattened form.
	 */
	public CameraParameters(CameraManager.CameraProxy camera){
		this.parameters = camera.getParameters();
		CMLogger.d(TAG, "CameraParameters:" + parameters.flatten());
	}

	/**
	 * Replaces the working copy; later setters modify the new object.
	 */
	public void changeRealParameters(Camera.Parameters parameters){
		this.parameters = parameters;
	}
	
	/**
	 * Applies the working copy to the camera. When GAdapter enables smooth zoom, the stored zoom
	 * level is first started as a smooth zoom, and then setParameters sends the full set including
	 * that zoom.
	 */
	public void updateParameters(CameraManager.CameraProxy camera){
		CMLogger.i("", "updateParameters:" + parameters.getZoom());
		if(GAdapter.IS_UER_START_SMOOTH_ZOOM) {
			camera.startSmoothZoom(parameters.getZoom());
		}
		camera.setParameters(parameters);
	}

	/**
	 * Raw key access for settings with no typed wrapper; values are the strings of the flattened
	 * key=value form.
	 */
	public String get(String key) {
		return parameters.get(key);
	}

	public int getInt(String key) {
		return parameters.getInt(key);
	}

	public void set(String key, String value) {
		parameters.set(key, value);
	}

	public void set(String key, int value) {
		parameters.set(key, value);
	}

	// Preview.
	public void setPreviewSize(int width, int height) {
		parameters.setPreviewSize(width, height);
	}

	public Size getPreviewSize() {
		return parameters.getPreviewSize();
	}

	public List<Size> getSupportedPreviewSizes() {
		return parameters.getSupportedPreviewSizes();

	}

	/**
	 * Below API 11 this returns null rather than an empty list, and so does
	 * getPreferredPreviewSizeForVideo, so callers must handle a missing value.
	 */
	@TargetApi(11)
	public List<Size> getSupportedVideoSizes() {
		return ApiHelper.AFTER_HONEYCOMB
				? parameters.getSupportedVideoSizes()
				: null;
	}

	@TargetApi(11)
	public Size getPreferredPreviewSizeForVideo() {
		return ApiHelper.AFTER_HONEYCOMB
				? parameters.getPreferredPreviewSizeForVideo()
				: null;
	}

	// Thumbnail.
	public void setJpegThumbnailSize(int width, int height) {
		parameters.setJpegThumbnailSize(width, height);
	}

	public Size getJpegThumbnailSize() {
		return parameters.getJpegThumbnailSize();
	}

	public List<Size> getSupportedJpegThumbnailSizes() {
		return parameters.getSupportedJpegThumbnailSizes();

	}

	public void setJpegThumbnailQuality(int quality) {
		parameters.setJpegThumbnailQuality(quality);
	}

	public int getJpegThumbnailQuality() {
		return parameters.getJpegThumbnailQuality();
	}

	public void setJpegQuality(int quality) {
		parameters.setJpegQuality(quality);
	}

	public int getJpegQuality() {
		return parameters.getJpegQuality();
	}

	public void setPreviewFrameRate(int fps) {
		parameters.setPreviewFrameRate(fps);
	}

	public int getPreviewFrameRate() {
		return parameters.getPreviewFrameRate();
	}

	public List<Integer> getSupportedPreviewFrameRates() {
		return parameters.getSupportedPreviewFrameRates();
	}

	/**
	 * Before API 9 the range is reduced to one frame rate, its integer midpoint: a request of
	 * 15000 to 30000 sets 22500.
	 */
	@TargetApi(9)
	public void setPreviewFpsRange(int min, int max) {
		if (ApiHelper.AFTER_GINGERBREAD) {
			parameters.setPreviewFpsRange(min, max);
		} else {
			parameters.setPreviewFrameRate((min + max) / 2);
		}
	}

	/**
	 * From API 9 the platform fills range. Before that, range must have exactly two elements or
	 * IllegalArgumentException is thrown, and both entries get the single frame rate.
	 */
	@TargetApi(9)
	public void getPreviewFpsRange(int[] range) {
		if (ApiHelper.AFTER_GINGERBREAD) {
			parameters.getPreviewFpsRange(range);
		} else {
			if (range == null || range.length != 2) {
				throw new IllegalArgumentException("range must be an array "
						+ "with two elements.");
			}
			range[0] = range[1] = parameters.getPreviewFrameRate();
		}
	}

	/**
	 * Before API 9 each supported frame rate becomes a range whose min and max are equal: rates 15
	 * and 30 give [15,15] and [30,30]. A null platform list stays null.
	 */
	@TargetApi(9)
	public List<int[]> getSupportedPreviewFpsRange() {
		if (ApiHelper.AFTER_GINGERBREAD) {
			return parameters.getSupportedPreviewFpsRange();
		}
		List<Integer> list = parameters.getSupportedPreviewFrameRates();
		if (list == null)
			return null;
		List<int[]> newList = new ArrayList<int[]>();
		for (int fps : list) {
			int[] range = new int[2];
			range[0] = fps;
			range[1] = fps;
			newList.add(range);
		}
		return newList;
	}

	public void setPreviewFormat(int pixel_format) {
		parameters.setPreviewFormat(pixel_format);
	}

	public int getPreviewFormat() {
		return parameters.getPreviewFormat();
	}

	/**
	 * Reads the raw preview-format string rather than the integer constant from getPreviewFormat.
	 */
	public String getPreviewFormatString() {
		return parameters.get("preview-format");
	}

	public List<Integer> getSupportedPreviewFormats() {
		return parameters.getSupportedPreviewFormats();
	}

	// Picture
	public void setPictureSize(int width, int height) {
		parameters.setPictureSize(width, height);
	}

	public Size getPictureSize() {
		return parameters.getPictureSize();
	}

	public List<Size> getSupportedPictureSizes() {
		return parameters.getSupportedPictureSizes();
	}

	public void setPictureFormat(int pixel_format) {
		parameters.setPictureFormat(pixel_format);
	}

	public int getPictureFormat() {
		return parameters.getPictureFormat();
	}

	public List<Integer> getSupportedPictureFormats() {
		return parameters.getSupportedPictureFormats();
	}

	/**
	 * Rotation and GPS values set here go into the working copy and affect captures only after
	 * updateParameters.
	 */
	public void setRotation(int rotation) {
		parameters.setRotation(rotation);
	}

	public void setGpsLatitude(double latitude) {
		parameters.setGpsLatitude(latitude);
	}

	public void setGpsLongitude(double longitude) {
		parameters.setGpsLongitude(longitude);
	}

	public void setGpsAltitude(double altitude) {
		parameters.setGpsAltitude(altitude);
	}

	public void setGpsTimestamp(long timestamp) {
		parameters.setGpsTimestamp(timestamp);
	}

	public void setGpsProcessingMethod(String processing_method) {
		parameters.setGpsProcessingMethod(processing_method);
	}

	public void removeGpsData() {
		parameters.removeGpsData();
	}

	// Capture mode settings.
	public String getWhiteBalance() {
		return parameters.getWhiteBalance();
	}

	public void setWhiteBalance(String value) {
		parameters.setWhiteBalance(value);
	}

	public List<String> getSupportedWhiteBalance() {
		return parameters.getSupportedWhiteBalance();
	}

	public String getColorEffect() {
		return parameters.getColorEffect();
	}

	public void setColorEffect(String value) {
		parameters.setColorEffect(value);
	}

	public List<String> getSupportedColorEffects() {
		return parameters.getSupportedColorEffects();
	}

	public String getAntibanding() {
		return parameters.getAntibanding();
	}

	public void setAntibanding(String antibanding) {
		parameters.setAntibanding(antibanding);
	}

	public List<String> getSupportedAntibanding() {
		return parameters.getSupportedAntibanding();
	}

	public String getSceneMode() {
		return parameters.getSceneMode();
	}

	public void setSceneMode(String value) {
		parameters.setSceneMode(value);
	}

	public List<String> getSupportedSceneModes() {
		return parameters.getSupportedSceneModes();
	}

	public String getFlashMode() {
		return parameters.getFlashMode();
	}

	public void setFlashMode(String value) {
		parameters.setFlashMode(value);
	}

	public List<String> getSupportedFlashModes() {
		return parameters.getSupportedFlashModes();
	}

	public String getFocusMode() {
		return parameters.getFocusMode();
	}

	public void setFocusMode(String value) {
		parameters.setFocusMode(value);
	}

	public List<String> getSupportedFocusModes() {
		return parameters.getSupportedFocusModes();
	}

	public float getFocalLength() {
		return parameters.getFocalLength();
	}

	public float getHorizontalViewAngle() {
		return parameters.getHorizontalViewAngle();
	}

	public float getVerticalViewAngle() {
		return parameters.getVerticalViewAngle();
	}

	// Exposure compensation.
	public int getExposureCompensation() {
		return parameters.getExposureCompensation();
	}

	public void setExposureCompensation(int value) {
		parameters.setExposureCompensation(value);
	}

	public int getMaxExposureCompensation() {
		return parameters.getMaxExposureCompensation();
	}

	public int getMinExposureCompensation() {
		return parameters.getMinExposureCompensation();
	}

	public float getExposureCompensationStep() {
		return parameters.getExposureCompensationStep();
	}

	/**
	 * The API 14 lock methods follow one rule: on older devices setters do nothing and getters and
	 * support checks report false.
	 */
	@TargetApi(14)
	public void setAutoExposureLock(boolean toggle) {
		if (ApiHelper.AFTER_ICE_CREAM_SANDWICH)
			parameters.setAutoExposureLock(toggle);
	}

	@TargetApi(14)
	public boolean getAutoExposureLock() {
		return ApiHelper.AFTER_ICE_CREAM_SANDWICH
				? parameters.getAutoExposureLock()
				: false;
	}

	@TargetApi(14)
	public boolean isAutoExposureLockSupported() {
		return ApiHelper.AFTER_ICE_CREAM_SANDWICH
				? parameters.isAutoExposureLockSupported()
				: false;
	}

	@TargetApi(14)
	public void setAutoWhiteBalanceLock(boolean toggle) {
		if (ApiHelper.AFTER_ICE_CREAM_SANDWICH)
			parameters.setAutoWhiteBalanceLock(toggle);
	}

	@TargetApi(14)
	public boolean getAutoWhiteBalanceLock() {
		return ApiHelper.AFTER_ICE_CREAM_SANDWICH
				? parameters.getAutoWhiteBalanceLock()
				: false;
	}

	@TargetApi(14)
	public boolean isAutoWhiteBalanceLockSupported() {
		return ApiHelper.AFTER_ICE_CREAM_SANDWICH
				? parameters.isAutoWhiteBalanceLockSupported()
				: false;
	}

	// Zoom
	public int getZoom() {
		return parameters.getZoom();
	}

	/**
	 * The value is an index into getZoomRatios, from 0 to getMaxZoom.
	 */
	public void setZoom(int value) {
		parameters.setZoom(value);
	}

	/**
	 * Zoom counts as supported only if GAdapter does not disable it, the platform reports support,
	 * and the maximum zoom index is above zero.
	 */
	public boolean isZoomSupported() {
		return !GAdapter.IS_NOT_SUPPORT_ZOOM && parameters.isZoomSupported()
				&&
				parameters.getMaxZoom() > 0;
	}

	public int getMaxZoom() {
		return parameters.getMaxZoom();
	}

	public List<Integer> getZoomRatios() {
		return parameters.getZoomRatios();
	}

	public boolean isSmoothZoomSupported() {
		return parameters.isSmoothZoomSupported();
	}

	/**
	 * Below API 9 the output array is left untouched.
	 */
	@TargetApi(9)
	public void getFocusDistances(float[] output) {
		if (ApiHelper.AFTER_GINGERBREAD) {
			parameters.getFocusDistances(output);
		}
	}

	/**
	 * Reports 0 areas below API 14, so callers can treat focus areas as unsupported.
	 */
	@TargetApi(14)
	public int getMaxNumFocusAreas() {
		return ApiHelper.AFTER_ICE_CREAM_SANDWICH
				? parameters.getMaxNumFocusAreas()
				: 0;
	}

	@TargetApi(14)
	public List<Area> getFocusAreas() {
		return ApiHelper.AFTER_ICE_CREAM_SANDWICH
				? parameters.getFocusAreas()
				: Collections.<Area> emptyList();
	}

	/**
	 * A null list is skipped, so the previous areas stay in the working copy.
	 */
	@TargetApi(14)
	public void setFocusAreas(List<Area> focusAreas) {
		if (ApiHelper.AFTER_ICE_CREAM_SANDWICH && focusAreas != null) {
			parameters.setFocusAreas(focusAreas);
		}
	}

	@TargetApi(14)
	public int getMaxNumMeteringAreas() {
		return ApiHelper.AFTER_ICE_CREAM_SANDWICH
				? parameters.getMaxNumMeteringAreas()
				: 0;
	}

	@TargetApi(14)
	public List<Area> getMeteringAreas() {
		return ApiHelper.AFTER_ICE_CREAM_SANDWICH
				? parameters.getMeteringAreas()
				: Collections.<Area> emptyList();
	}

	/**
	 * The same null and API rule applies to metering areas.
	 */
	@TargetApi(14)
	public void setMeteringAreas(List<Area> meteringAreas) {
		if (ApiHelper.AFTER_ICE_CREAM_SANDWICH && meteringAreas != null) {
			parameters.setMeteringAreas(meteringAreas);
		}
	}

	/**
	 * 0 below API 14 means face detection is treated as absent.
	 */
	@TargetApi(14)
	public int getMaxNumDetectedFaces() {
		return ApiHelper.AFTER_ICE_CREAM_SANDWICH ? parameters
				.getMaxNumDetectedFaces() : 0;
	}

	/*
	 * an hint for camera app to choose the right preview size
	 */
	@TargetApi(14)
	public void setRecordingHint(boolean hint) {
		// Ignored below API 14.
		if (ApiHelper.AFTER_ICE_CREAM_SANDWICH)
			parameters.setRecordingHint(hint);
	}

	@TargetApi(14)
	public boolean isVideoSnapshotSupported() {
		return ApiHelper.AFTER_ICE_CREAM_SANDWICH
				? parameters.isVideoSnapshotSupported()
				: false;
	}

	/**
	 * Video stabilization needs API 15; below that the setter does nothing and both queries report
	 * false.
	 */
	@TargetApi(15)
	public void setVideoStabilization(boolean toggle) {
		if (ApiHelper.AFTER_ICE_CREAM_SANDWICH_MR1) {
			parameters.setVideoStabilization(toggle);
		}
	}

	@TargetApi(15)
	public boolean getVideoStabilization() {
		return ApiHelper.AFTER_ICE_CREAM_SANDWICH_MR1 ? parameters
				.getVideoStabilization() : false;
	}

	@TargetApi(15)
	public boolean isVideoStabilizationSupported() {
		return ApiHelper.AFTER_ICE_CREAM_SANDWICH_MR1 ? parameters
				.isVideoStabilizationSupported() : false;
	}
}
