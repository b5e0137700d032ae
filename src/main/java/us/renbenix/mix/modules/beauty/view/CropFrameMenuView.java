/*
 * A horizontal strip of image items, each with a normal and a selected drawable id; the ids sit in
 * two lists indexed like mViewList. Items are added to the inner layout found in onFinishInflate.
 * Clicks or setSelectItem swap the drawables, update mLastPosition and then post a scroll that
 * keeps the selection's neighbours in view. A click reports to the listener in begin, click, end
 * order, and the listener's answer decides whether the clicked item becomes selected;
 * setSelectItemNoClick changes the selection without any callbacks.
 */
package us.renbenix.mix.modules.beauty.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import java.util.ArrayList;

import us.renbenix.mix.R;

public class CropFrameMenuView extends HorizontalScrollView implements View.OnClickListener {
    /**
     * Inner layout that actually holds the items; it is null until onFinishInflate, so items can
     * only be added to an inflated instance.
     */
    private ViewGroup mRootView;
    private OnItemClickListener mItemListener;
    /**
     * Index of the selected item, or -1 when none is selected; passed as oldPosition to the
     * listener.
     */
    private int mLastPosition = -1;
    private boolean mIsEnabled = true;
    private ArrayList<ViewGroup> mViewList;
    private ArrayList<Integer> mBGList,mBGSelectList;
    /**设置屏幕上同时显示几个*/
    private int mScreenCount;

    public CropFrameMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScreenCount = -1;
        mViewList = new ArrayList<>();
        mBGList = new ArrayList<>();
        mBGSelectList = new ArrayList<>();
    }

    public CropFrameMenuView(Context context) {
        this(context, null);
    }

    public CropFrameMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRootView = (ViewGroup) findViewById(R.id.crop_frame_line_layout);
    }

    /**
     * Appends the two ids before the item, so position i in the id lists matches item i once
     * addView appends the item.
     */
    public void addViewForSource(int imgId,int selectId) {
        mBGList.add(imgId);
        mBGSelectList.add(selectId);

        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.composite_sdk_photo_crop_frame_imageview,null);
        ImageView imageView=(ImageView)view.findViewById(R.id.edit_crop_img);
            imageView.setImageResource(imgId);

        addView(view);
    }

    /**
     * Shows the selected or normal id depending on whether listPosition equals selectPosition; the
     * ids are also appended to the end of both lists.
     */
    public void updateView(int listPosition,int selectPosition, int imgId,int selectId) {
        mBGList.add(imgId);
        mBGSelectList.add(selectId);
        ViewGroup view = mViewList.get(listPosition);
        ImageView imageView = (ImageView) view.findViewById(R.id.edit_crop_img);
        if (listPosition == selectPosition) {
            imageView.setImageResource(selectId);
        } else {
            imageView.setImageResource(imgId);
        }
    }

    /**
     * Empties only the id lists; the item views stay in place.
     */
    public void clear() {
        mBGList.clear();
        mBGSelectList.clear();
    }


    public void resetLastPosition() {
        mLastPosition = -1;
    }

    public interface OnItemClickListener {
        void onItemClickBegin(boolean isFromSelectItem);

        boolean onItemClick(int oldPosition, int newPosition, boolean isFromSelectItem);

        void onItemClickEnd(boolean isFromSelectItem);
    }

    public void addView(ViewGroup v) {
        if (v != null) {
            mViewList.add(v);
            if (mScreenCount != -1) {
                // Each item gets an equal share of the screen width: for example, 1080 px and a
                // count of 5 give 216 px. setScreenCount must be called before items are added for
                // it to affect them.
                int width = Math.round((float) getResources().getDisplayMetrics().widthPixels / mScreenCount);
                mRootView.addView(v, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                mRootView.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            v.setOnClickListener(this);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mIsEnabled) {
            int size = mViewList.size();
            for (int i = 0; i < size; i++) {
                ViewGroup view = mViewList.get(i);
                // The loop sets every other item to its normal image whether or not the listener
                // accepts the click.
                if (view == v) {
                    if (mItemListener != null) {
                        mItemListener.onItemClickBegin(false);
                        // A false return leaves the clicked item unselected and mLastPosition
                        // unchanged.
                        if (mItemListener.onItemClick(mLastPosition, i, false)) {
                            selectView(view,mBGSelectList.get(i));
                            mLastPosition = i;
                        }
                        mItemListener.onItemClickEnd(false);
                    } else {
                        selectView(view, mBGSelectList.get(i));
                        mLastPosition = i;
                    }
                } else {
                    unSelectView(view, mBGList.get(i));
                }
            }
            // Posted so the scroll runs after this click handling finishes, animated over 200 ms.
            post(new Runnable() {
                @Override
                public void run() {
                    scrollPosition(mLastPosition, 200);
                }
            });
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // mIsEnabled gates onClick, so clicks are ignored while the strip is disabled.
        mIsEnabled = enabled;
        int size = mViewList.size();
        for (int i = 0; i < size; i++) {
            ViewGroup view = mViewList.get(i);
            view.setEnabled(enabled);
        }
    }

    private void selectView(ViewGroup view, int selectId) {
        ImageView imageView = (ImageView) view.getChildAt(0);
        imageView.setImageResource(selectId);
    }

    private void unSelectView(ViewGroup view, int imgId) {
        ImageView imageView = (ImageView) view.getChildAt(0);
        imageView.setImageResource(imgId);
    }

    public void setSelectItem(int position) {
        if ((mViewList != null) && !mViewList.isEmpty() && (position >= 0) && (position < mViewList.size())) {
            final int size = mViewList.size();
            for (int i = 0; i < size; i++) {
                ViewGroup view = mViewList.get(i);
                if (i == position) {
                    if (mItemListener != null) {
                        mItemListener.onItemClickBegin(true);
                        // The listener is told with isFromSelectItem set to true, but its return
                        // value is ignored and the item is selected regardless.
                        mItemListener.onItemClick(mLastPosition, i, true);
                    }
                    selectView(view, mBGSelectList.get(i));
                    mLastPosition = i;

                    if (mItemListener != null) {
                        mItemListener.onItemClickEnd(true);
                    }
                } else {
                    unSelectView(view, mBGList.get(i));
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    // A duration of 0 moves straight to the target offset.
                    scrollPosition(mLastPosition, 0);
                }
            });
        }
    }

    public void setSelectItemNoClick(int position){
        if ((mViewList != null) && !mViewList.isEmpty() && (position >= 0) && (position < mViewList.size())) {
            final int size = mViewList.size();
            for (int i = 0; i < size; i++) {
                ViewGroup view = mViewList.get(i);
                if (i == position) {
                    selectView(view, mBGSelectList.get(i));
                    mLastPosition = i;
                } else {
                    unSelectView(view, mBGList.get(i));
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    scrollPosition(mLastPosition, 0);
                }
            });
        }
    }

    public void scrollPosition(int position, long time) {
        // Uses the first item's width for every item, so the list must not be empty.
        int width = mViewList.get(0).getWidth();
        final int nowX = getScrollX();
        int scrollX = nowX;
        // Each GONE item before the target adds one item width to the offset used in the tests
        // below.
        for (int i = 0; i < position; i++) {
            if (mViewList.get(i).getVisibility() == View.GONE) {
                scrollX += width;
            }
        }
        int x = 0;
        // Keeps one item before and one after the target visible. With 100 px items, a 400 px view
        // at scroll 0 and position 5, item 6 ends at 700, past 400, so x = 300 and the strip
        // scrolls to 300, showing items 3 to 6. At scroll 500 and position 3, item 2 starts at
        // 200, before 500, so x = -300.
        if ((position - 1) * width < scrollX) {
            x = (position - 1) * width - scrollX;
        }
        if ((position + 2) * width > getWidth() + scrollX) {
            x = (position + 2) * width - (getWidth() + scrollX);
        }
        if (x != 0) {
            ValueAnimator animator = ValueAnimator.ofFloat(0, x);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = Math.round((Float) animation.getAnimatedValue());
                    // Each frame adds the animated offset to the scroll position captured before
                    // the animation began, so every frame sets an absolute target.
                    scrollTo(nowX + value, 0);
                }
            });
            animator.setDuration(time);
            animator.start();
        }
    }

    public int getSelectedItem() {
        return mLastPosition;
    }

    public void setScreenCount(int count) {
        mScreenCount = count;
    }
}
