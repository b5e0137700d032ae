/*
 * A row of ImageView children that marks one position as current. It remembers the last marked
 * child so that child can be reset when another is chosen, and it can dim every child except one.
 */
package us.renbenix.mix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import us.renbenix.mix.R;

public class IndicatorView extends LinearLayout {
    private ImageView mLastSelectImageView;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * i must index an existing child that is an ImageView. The previously marked child is reset
     * before the new one is marked.
     */
    public void setIndex(int i) {
        if(mLastSelectImageView != null){
            mLastSelectImageView.setImageResource(R.drawable.composite_sdk_guide_indicator_page_on_3_1);
        }
        ImageView imageView = (ImageView) getChildAt(i);
        imageView.setImageResource(R.drawable.composite_sdk_guide_indicator_page_on_3_1);
        mLastSelectImageView = imageView;
    }

    public void setIndex(int i, boolean checked) {
        if(mLastSelectImageView != null){
            mLastSelectImageView.setImageResource(R.drawable.composite_sdk_guide_indicator_page_on_3_1);
        }
        ImageView imageView = (ImageView) getChildAt(i);
        if(checked){
            imageView.setImageResource(R.drawable.composite_sdk_guide_indicator_page_on_3_1);
        }else{
            imageView.setImageResource(R.drawable.composite_sdk_guide_indicator_page_on_3_1);
        }
        mLastSelectImageView = imageView;
    }


    /**
     * This overloads View.setAlpha(float) rather than overriding it. With four children and index
     * 2, child 2 gets 1.0 and the rest get 0.5. An index outside the range dims all of them.
     */
    public void setAlpha(int index){
        for(int i=0; i<getChildCount(); i++){
            if(i==index){
                getChildAt(i).setAlpha(1.0f);
            }else{
                getChildAt(i).setAlpha(0.5f);
            }
        }
    }
}
