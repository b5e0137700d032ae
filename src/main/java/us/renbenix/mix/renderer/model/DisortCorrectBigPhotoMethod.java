/*
 * Renders a full-size photo from a file path with straightening, perspective correction and barrel
 * distortion, then reports the outcome to a listener. The constructor reads only the image bounds
 * and the rotation degree, and swaps width and height for 90 and 270 so the native parameter calls
 * get the upright size. The correction items and the barrel item are set before rendererAction
 * runs. It loads and rotates the image, runs a correction-matrix pass and then a barrel pass on
 * that result, and falls back to the plain normal effect when neither pass applies.
 */
package us.renbenix.mix.renderer.model;

import android.graphics.BitmapFactory;

import us.renbenix.androidsdk.PGNativeMethod;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.mix.effects.model.entity.type.BarrelDisort;
import us.renbenix.mix.effects.model.entity.type.ImageCorrection;
import us.renbenix.mix.toolkit.utils.MathUtils;
import us.renbenix.mix.toolkit.utils.ToolUtils;

/**
 * 矫正画面方式: 拉伸 上下透视 左右透视 Renderer 桶形失真: Renderer
 */
public class DisortCorrectBigPhotoMethod extends PGRendererMethod {

	/**
	 * Exactly one of these is called per rendererAction run, and only when a listener is set.
	 */
	public interface RendererActionListener {
		public void success();

		public void fail();
	}

	private ImageCorrection mImageCorrectionTraction;

	private ImageCorrection mImageCorrectionLeft;

	private ImageCorrection mImageCorrectionUp;

	private BarrelDisort mBarrelDisort;

	private String mJpegPath;

	private int mRotateAngle;

	private RendererActionListener mListener;

	private int mBitmapWidth;
	private int mBitmapHeight;

	public DisortCorrectBigPhotoMethod(String camera_file_jpg_path) {
		mJpegPath = camera_file_jpg_path;

		// With inJustDecodeBounds set, decodeFile fills in only outWidth and outHeight and
		// allocates no pixels. If the file cannot be decoded, the sizes are not valid dimensions.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(camera_file_jpg_path, opts);
		mBitmapWidth = opts.outWidth;
		mBitmapHeight = opts.outHeight;
		mRotateAngle = ToolUtils.getRotatedDegree(camera_file_jpg_path);
		// 旋转角度， 宽高需要转换。
		if (mRotateAngle == 90 || mRotateAngle == 270) {
			mBitmapHeight = opts.outWidth;
			mBitmapWidth = opts.outHeight;
		}
	}

	public void setImageCorrectionEffect(ImageCorrection image_correction_traction, ImageCorrection image_correction_left,
			ImageCorrection image_correction_up) {
		mImageCorrectionTraction = image_correction_traction;
		mImageCorrectionLeft = image_correction_left;
		mImageCorrectionUp = image_correction_up;
	}

	public void setBarrelDisort(BarrelDisort barrel_disort) {
		mBarrelDisort = barrel_disort;
	}

	public void setRendererActionListener(RendererActionListener listener) {
		mListener = listener;
	}

	/**
	 * Passes the upright bitmap size to the native matrix generator. The only caller in this class
	 * passes 0 for the 2D rotation.
	 */
	private double[] genDisortCorrectMatrix(float f2DRotateTheta, float fPersLRTheta, float fPersUDTheta, float fStreLRTheta, float fStreUDTheta) {
		return PGNativeMethod.genDisortCorrectMatrix(getRendererPointer(), mBitmapWidth, mBitmapHeight, f2DRotateTheta, fPersLRTheta, fPersUDTheta,
				fStreLRTheta, fStreUDTheta);
	}

	private double[] getBarrelDisortParam(int type, float fWeight) {
		return PGNativeMethod.getBarrelDisortParam(getRendererPointer(), type, mBitmapWidth, mBitmapHeight, fWeight);
	}

	@Override
	public void rendererAction() {

		boolean success = false;

		// The do/while(false) lets every failing step break straight to the single listener
		// dispatch below.
		do {
			renderType(EM_MAKE_TYPE.RENDER_NORMAL);

			clearImage(0);

			// 加载图片
			if (mJpegPath == null) {
				break;
			}
			// Tries the JPEG loader first, then the PNG loader on the same path. The run fails
			// only if both fail.
			if (!setImageFromPath(0, mJpegPath) && !setSupportImageFromPNGPath(0, mJpegPath)) {
				break;
			}

			// Rotation runs only for a nonzero angle. The swap flag is true only for 90 and 270.
			if (mRotateAngle != 0 && !adjustImage(0, mRotateAngle == 90 || mRotateAngle == 270, mRotateAngle, null, false, false, 0, false)) {
				break;
			}

			// set effect

			boolean bHasSetImageCorrection = false;
			// Used as the effect string when neither correction nor barrel distortion applies.
			String debug = "Effect=Normal";

			float fItemProcess = 0f;
			float LRPerspective = 0f;
			float UDPerspective = 0f;
			float LRStrenching = 0f;
			float UDStrenching = 0f;
			// One signed traction value selects the stretch axis. For example, 0.2 gives
			// UDStrenching 1.2 with LRStrenching 0, and -0.3 gives LRStrenching 1.3 with
			// UDStrenching 0.
			if (mImageCorrectionTraction != null && mImageCorrectionTraction.getChangeValues() != 0f) {
				fItemProcess = mImageCorrectionTraction.getChangeValues();
				if (fItemProcess > 0f) {
					UDStrenching = 1f + fItemProcess;
				} else {
					LRStrenching = 1f - fItemProcess;
				}
			}
			if (mImageCorrectionLeft != null && mImageCorrectionLeft.getChangeValues() != 0f) {
				fItemProcess = mImageCorrectionLeft.getChangeValues();
				LRPerspective = fItemProcess;
			}
			if (mImageCorrectionUp != null && mImageCorrectionUp.getChangeValues() != 0f) {
				fItemProcess = mImageCorrectionUp.getChangeValues();
				UDPerspective = fItemProcess;
			}
			// The correction pass runs if any of the four parameters is nonzero. Otherwise it is
			// skipped and no matrix is generated.
			if (!MathUtils.isZero(LRPerspective) || !MathUtils.isZero(UDPerspective) || !MathUtils.isZero(LRStrenching)
					|| !MathUtils.isZero(UDStrenching)) {
				bHasSetImageCorrection = true;

				double[] effectMtx = genDisortCorrectMatrix(0f, LRPerspective, UDPerspective, LRStrenching, UDStrenching);
				// The matrix is turned into the effect string that setEffect takes.
				debug = ImageCorrection.getImageCorrectionString(effectMtx);

				if (!setEffect(debug) || !make()) {
					break;
				}

			}

			boolean bHasSetBarrelDisort = false;

			if (mBarrelDisort != null && mBarrelDisort.getChangeValues() != 0) {
				bHasSetBarrelDisort = true;

				// When the correction pass has already rendered, its result becomes input image 0,
				// so the barrel distortion is applied on top of the corrected image instead of the
				// original.
				if (bHasSetImageCorrection) {
					if (!setResultImageToInput(0)) {
						break;
					}
				}

				fItemProcess = mBarrelDisort.getChangeValues();
				// The native parameters are stored in the barrel item before its string is built,
				// so getBarrelDisortString reflects the current strength.
				double[] dParam = getBarrelDisortParam(0, fItemProcess);
				mBarrelDisort.setEffectValues(dParam);
				debug = mBarrelDisort.getBarrelDisortString();
				if (!setEffect(debug) || !make()) {
					break;
				}
			}

			// If either pass ran, make() has already produced the result. Otherwise the normal
			// effect is rendered so there is still an output image.
			if (bHasSetImageCorrection || bHasSetBarrelDisort) {

			} else {
				if (!setEffect(debug) || !make()) {
					break;
				}
			}
			success = true;
		}
		while (false);

		if (success) {
			if (mListener != null) {
				mListener.success();
			}
		} else {
			if (mListener != null) {
				mListener.fail();
			}
		}
	}
}
