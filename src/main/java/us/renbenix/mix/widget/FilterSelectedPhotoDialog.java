/*
 * Dialog that shows a preview of a sample image from a file path and offers two choices. Tapping
 * either choice closes the dialog and then runs the listener registered for it, if there is one. A
 * tap outside closes it without calling either listener.
 */
package us.renbenix.mix.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import us.renbenix.mix.R;

public class FilterSelectedPhotoDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private View.OnClickListener mSimpleClickListener;
    private View.OnClickListener mSelectedClickListener;
    private String mSimplePath;
    private ImageView mSimpleImageView;
    private View mLeftSimpleView;
    private View mRightPhotoView;

    public FilterSelectedPhotoDialog(Activity activity, String simplePath) {
        super(activity, R.style.CompositeSDKFullScreenResizeDialog);
        mSimplePath = simplePath;
        mActivity = activity;
    }

    public void setOnSimpleClickListener(View.OnClickListener listener) {
        mSimpleClickListener = listener;
    }

    public void setOnSelectedClickListener(View.OnClickListener listener) {
        mSelectedClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.store_filter_selected_photo_layout);
        setCanceledOnTouchOutside(true);


        mLeftSimpleView = findViewById(R.id.store_filter_simple);
        mLeftSimpleView.setOnClickListener(this);
        mRightPhotoView = findViewById(R.id.store_filter_select);
        mRightPhotoView.setOnClickListener(this);

        mSimpleImageView = (ImageView)findViewById(R.id.icon);

        // The first pass reads only the image size, so no pixels are allocated before the sample
        // size is chosen.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mSimplePath, options);
        int size = mActivity.getResources().getDisplayMetrics().widthPixels / 3;
        // The division is integer division. With a 1080-pixel-wide screen the target is 360, so a
        // 4000x3000 image gives ratios 11 and 8 and inSampleSize becomes 11. Sampling applies only
        // when both ratios exceed 1; otherwise the image is decoded at full size.
        int wRatio = (int) Math.ceil(options.outWidth / size);
        int hRatio = (int) Math.ceil(options.outHeight / size);
        // 如果超出指定大小，则缩小相应的比例
        if (wRatio > 1 && hRatio > 1) {
            if (wRatio > hRatio) {
                options.inSampleSize = wRatio;
            } else {
                options.inSampleSize = hRatio;
            }
        }
        options.inJustDecodeBounds = false;
        // If the file cannot be decoded, this returns null and the image view shows nothing.
        Bitmap bitmap = BitmapFactory.decodeFile(mSimplePath, options);
        mSimpleImageView.setImageBitmap(bitmap);

    }

    @Override
    public void onClick(View v) {
        // Dismiss comes first, so each listener runs with the dialog already closed.
        dismiss();
        if (v == mLeftSimpleView) {
            if (mSimpleClickListener != null) {
                mSimpleClickListener.onClick(v);
            }
        } else if (v == mRightPhotoView) {
            if (mSelectedClickListener != null) {
                mSelectedClickListener.onClick(v);
            }
        }
    }
}
