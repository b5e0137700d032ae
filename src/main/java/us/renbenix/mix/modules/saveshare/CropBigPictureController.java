/*
 * Singleton that runs full-size crops through the renderer and reports the outcome to one
 * CropListener. Callers set the listener and either the picture info (for
 * cropBigImageFromOriginalFile) or the distortion method (for distortAndCropBigPhoto) before
 * starting, and can poll getCropBigPhotoStatus. The path-success, fail and cancel callbacks set
 * the status to FINISHED or FAILED, call the listener once and then clear it, so the listener must
 * be set again before every run. Cancellation is reported as failure.
 */
package us.renbenix.mix.modules.saveshare;

import android.content.Context;
import android.graphics.Bitmap;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;

import us.renbenix.mix.modules.beauty.CropTable;
import us.renbenix.mix.modules.beauty.presenter.CropController;
import us.renbenix.mix.modules.camera.entity.PictureInfo;
import us.renbenix.mix.renderer.SDKManager;
import us.renbenix.mix.renderer.model.CropRendererMethodForBigPictureInfo;
import us.renbenix.mix.renderer.model.CropRendererMethodForPictureInfoEx;
import us.renbenix.mix.renderer.model.DisortCorrectBigPhotoMethod;

public class CropBigPictureController
{
	private static CropBigPictureController sInstance = null;
	private static final String TAG = CropBigPictureController.class.getSimpleName();

	public static synchronized CropBigPictureController getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new CropBigPictureController();
		}

		return sInstance;
	}

	/**
	 * Resets status, listener and picture info; the distortion method is left as it was set.
	 */
	public void initialize()
	{
		mStatus = CropStatus.CROP_NOTSTARTED;
		mListener = null;
		mPictureInfo = null;
	}

	/**
	 * True only when a size is known and its shorter side is at most 200 px: 200x300 gives true,
	 * 201x300 gives false, and no size gives false.
	 */
	public static boolean needCropByBitmapDirectly(PictureInfo picinfo)
	{
		return (picinfo.getPicSize() != null && picinfo.getPicSize().getMinLength() <= 200);
	}

	public static enum CropStatus
	{
		CROP_NOTSTARTED,
		CROP_RUNNING,
		CROP_FINISHED,
		CROP_FAILED,
	}

	/**
	 * Package-private, so same-package code can read or set it; during a run it moves from
	 * NOTSTARTED to RUNNING and then to FINISHED or FAILED.
	 */
	CropStatus mStatus = CropStatus.CROP_NOTSTARTED;

	public CropStatus getCropBigPhotoStatus()
	{
		return mStatus;
	}

	public void setCropStatus(CropStatus status)
	{
		mStatus = status;
	}

	public static interface CropListener
	{
		public void onSuccess(String path, PictureInfo out_pictureinfo);

		public void onFail();
	}

	public void setListener(CropListener listener)
	{
		mListener = listener;
	}

	CropListener mListener = null;
	DisortCorrectBigPhotoMethod mDistortMethod;
	PictureInfo mPictureInfo = null;

	public void setCropPictureInfo(PictureInfo pictureInfo)
	{
		mPictureInfo = pictureInfo;
	}

	public void setDistortMethod(DisortCorrectBigPhotoMethod distortMethod)
	{
		mDistortMethod = distortMethod;
	}

	/**
	 * Uses mPictureInfo from setCropPictureInfo as the crop description and origPath as the source
	 * image.
	 */
	public void cropBigImageFromOriginalFile(Context context, String origPath, final SDKManager manager)
	{
		// Reset first so a status left from an earlier run isn't seen while this one is being set
		// up.
		mStatus = CropStatus.CROP_NOTSTARTED;

		CropRendererMethodForBigPictureInfo crop_method = new CropRendererMethodForBigPictureInfo(context);
		crop_method.setInputPictureInfo(mPictureInfo, origPath, new CropRendererMethodForPictureInfoEx.RendererActionListener()
		{

			@Override
			public void success(String path, PictureInfo picinfo)
			{
				mStatus = CropStatus.CROP_FINISHED;

				GLogger.i(TAG, "Crop original big image success, path = " + path);
				if (mListener != null)
				{
					mListener.onSuccess(path, picinfo);
					// Cleared so a later callback can't notify the same listener twice.
					mListener = null;
				}
			}

			@Override
			public void success(Bitmap result, PictureInfo picInfo)
			{
			}

			@Override
			public void fail()
			{
				mStatus = CropStatus.CROP_FAILED;

				if (mListener != null)
				{
					mListener.onFail();
					mListener = null;
				}
			}

			@Override
			public void cancelled()
			{
				mStatus = CropStatus.CROP_FAILED;
				if (mListener != null)
				{
					mListener.onFail();
					mListener = null;
				}
			}

		});

		// The crop is only started while the manager is resumed. Otherwise the status becomes
		// FAILED and the listener is told of the failure and cleared.
		if (manager.isActionResume())
		{
			mStatus = CropStatus.CROP_RUNNING;
			manager.makePhoto(crop_method);
		}
		else
		{
			mStatus = CropStatus.CROP_FAILED;
			if (mListener != null)
			{
				mListener.onFail();
				mListener = null;
			}
		}
	}

	/**
	 * Builds a crop method from the crop table stored in preferences, with output written under
	 * the app's files directory in composite_bigphoto. It only builds the method, so mStatus stays
	 * unchanged until the caller starts it. With considerExifOrientation false, the rotation is
	 * forced to 0 so the crop ignores EXIF orientation.
	 */
	public CropRendererMethodForBigPictureInfo getCropRenderMethod(Context context, String origPath,
			boolean considerExifOrientation)
	{
		String save_dir = context.getFilesDir().getAbsolutePath() + File.separator + "composite_bigphoto";
		CropTable crop_table = CropController.getCropTableFromPreference(context);
		PictureInfo crop_pictureinfo = CropController.getCropPictureInfoForSave(context, origPath, crop_table,
				save_dir);

		if (!considerExifOrientation)
		{
			crop_pictureinfo.setRotateOrientation(0);
		}

		CropRendererMethodForBigPictureInfo crop_method = new CropRendererMethodForBigPictureInfo(context);
		crop_method.setInputPictureInfo(crop_pictureinfo, origPath, new CropRendererMethodForPictureInfoEx.RendererActionListener()
		{
			@Override
			public void success(String path, PictureInfo picinfo)
			{
				mStatus = CropStatus.CROP_FINISHED;

				GLogger.i(TAG, "Crop original big image success, path = " + path);
				if (mListener != null)
				{
					mListener.onSuccess(path, picinfo);
					mListener = null;
				}
			}

			@Override
			public void success(Bitmap result, PictureInfo picInfo)
			{
			}

			@Override
			public void fail()
			{
				mStatus = CropStatus.CROP_FAILED;

				if (mListener != null)
				{
					mListener.onFail();
					mListener = null;
				}
			}

			@Override
			public void cancelled()
			{
				mStatus = CropStatus.CROP_FAILED;

				if (mListener != null)
				{
					mListener.onFail();
					mListener = null;
				}
			}
		});

		return crop_method;
	}

	/**
	 * Runs in two stages: the manager runs mDistortMethod, and when that succeeds the crop runs on
	 * the distortion's renderer output. mDistortMethod must be set beforehand.
	 */
	public void distortAndCropBigPhoto(Context context, String origPath, final SDKManager manager)
	{
		final CropRendererMethodForBigPictureInfo crop_method = getInstance().getCropRenderMethod(context, origPath,
				false);
		// Clears any cancel flag left from before; it is raised again only if the distortion asks
		// for a cancel.
		crop_method.setCancelFlag(false);
		mDistortMethod.setRendererActionListener(new DisortCorrectBigPhotoMethod.RendererActionListener()
		{
			@Override
			public void success()
			{
				GLogger.i(TAG, "distortAndCropBigPhoto, distort success, begin to crop");
				if (mDistortMethod.needCancel())
				{
					crop_method.setCancelFlag(true);
				}

				// Hands the crop the distortion's renderer so it works on the corrected image,
				// then runs it at once inside this callback.
				crop_method.setRendererPointer(mDistortMethod.getRendererPointer());
				crop_method.rendererAction();
			}

			@Override
			public void fail()
			{
				// A distortion failure sets FAILED and reports the failure to the listener.
				GLogger.e(TAG, "distortAndCropBigPhoto, distort fail...");
				mStatus = CropStatus.CROP_FAILED;
				if (mListener != null)
				{
					mListener.onFail();
					mListener = null;
				}
			}
		});

		// Set before makePhoto so the status reads RUNNING while both stages are pending.
		mStatus = CropStatus.CROP_RUNNING;
		manager.makePhoto(mDistortMethod);
	}
}
