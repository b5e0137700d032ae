/*
 * A menu cell that shows an icon and a text label and switches both between a normal and a
 * selected look. After inflation it looks up its two child views. Callers then record both looks
 * with setImageResources and setLabelResources, and the FrameItemInterface callbacks onSelected
 * and onUnSelected apply one or the other. A -1 id means that part was never set, so the callbacks
 * leave it as it is until its setter has run.
 */
package us.renbenix.mix.modules.beauty.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import us.renbenix.mix.R;

public class CropModeFrameItem extends RelativeLayout implements FrameItemInterface {

    private ImageView mImageView;
    /**
     * -1 means "not set"; onSelected and onUnSelected check for it before swapping the icon.
     */
    private int mImageViewSourceID = -1;
    private int mImageViewSelectedSourceID = -1;

    private TextView mLabelView;
    private ColorStateList mLabelUnselectedColor;
    private int mLabelResID = -1;
    private int mLabelSelectedColor;


    public CropModeFrameItem(Context context) {
        super(context);
    }

    public CropModeFrameItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropModeFrameItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both setters use these fields directly, so they must be called only after inflation has
        // finished and these lookups have run.
        mImageView = (ImageView) findViewById(R.id.menu_icon);
        mLabelView = (TextView) findViewById(R.id.menu_label);

    }

    /**
     * Only the normal icon is shown now; the selected id is just stored until onSelected.
     */
    public void setImageResources(int rId, int selectId) {
        mImageView.setImageResource(rId);
        mImageViewSourceID = rId;
        mImageViewSelectedSourceID = selectId;
    }

    public void setLabelResources(int id, ColorStateList color, int selectedColor) {
        mLabelView.setText(id);
        mLabelView.setTextColor(color);
        mLabelResID = id;
        mLabelUnselectedColor = color;
        mLabelSelectedColor = selectedColor;
    }

    @Override
    public void onSelected() {
        if (mImageViewSelectedSourceID != -1) {
            mImageView.setImageResource(mImageViewSelectedSourceID);
        }
        // The label id also guards the color change, so the selected color is applied only once
        // setLabelResources has run.
        if (mLabelResID != -1) {
            mLabelView.setText(mLabelResID);
            mLabelView.setTextColor(mLabelSelectedColor);
        }
    }

    @Override
    public void onUnSelected() {
        if (mImageViewSourceID != -1) {
            mImageView.setImageResource(mImageViewSourceID);
        }
        if (mLabelResID != -1) {
            mLabelView.setTextColor(mLabelUnselectedColor);
        }
    }

    @Override
    public int getSelectedResId() {
        return mImageViewSelectedSourceID;
    }
}
