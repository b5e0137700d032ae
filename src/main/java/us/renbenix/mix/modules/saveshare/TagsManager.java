/*
 * Builds and manages a tag-picking grid for the share screen, plus a free-text dialog for adding
 * custom tags. getTags assembles the list that is shown: five built-in labels, then saved custom
 * tags newest first, then a "+" entry. addTags lays that list out three per row, and onClick
 * handles every tag cell as well as the dialog's confirm and quit views. Selected tags live in
 * mSelectedList, capped at four, and survive a rebuild because addTags re-marks cells whose text
 * is found there. Adding a custom tag saves it through SharedPreferencesUtils, clears
 * mTagsViewGroup and calls addTags again, so the grid must be emptied before each rebuild.
 */
package us.renbenix.mix.modules.saveshare;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;
import us.renbenix.mix.toolkit.utils.ToolUtils;
import us.renbenix.mix.widget.MixToast;

public class TagsManager implements View.OnClickListener{

    private DisplayMetrics mDisplayMetrics;
    private Context mContext;

    /**
     * Size of the full grid list at which adding a custom tag evicts an older saved one: five
     * built-ins plus six saved tags plus "+" gives 12.
     */
    private static final int TAG_COUNT = 12;
    private static final int ROW_COUNT = 3;
    /**
     * Most tags that can be selected at once; both the cell toggle and the dialog confirm check
     * it.
     */
    private static final int MAX_COUNT = 4;

    /**
     * Tag texts in the order they were selected; addTags marks a cell as selected when its text is
     * in here.
     */
    private LinkedList<String> mSelectedList = new LinkedList<>();
    private OnTagChangeListener mTagChangeListener;

    private View mTagDialogView;
    private EditText mTagEditTextView;
    private View mConfirmView;
    private View mQuitView;
    private ViewGroup mTagsViewGroup;

    public TagsManager(Context context,
                       DisplayMetrics displayMetrics,
                       View tagDialogView,
                       ViewGroup tagsViewGroup) {
        mContext = context;
        mDisplayMetrics = displayMetrics;
        mTagDialogView = tagDialogView;
        mConfirmView.setOnClickListener(this);
        mQuitView.setOnClickListener(this);
        mTagsViewGroup = tagsViewGroup;
    }

    /**
     * Flows the strings into horizontal rows that wrap by width, appending each finished row to
     * parent. Only the second and later tags in a row take params and its left margin, so the
     * width check adds leftMargin for them. Example with totalWidth 300, leftMargin 10 and tag
     * widths 120, 120, 100: the first tag leaves 180, the second needs 130 and leaves 50, and the
     * third does not fit, so the row is added and a new one starts with 200 left.
     */
    public static void showTags(String[] arr, ViewGroup parent, Context ctx, LinearLayout.LayoutParams params, int totalWidth) {

        LinearLayout rowView = new LinearLayout(ctx);
        rowView.setOrientation(LinearLayout.HORIZONTAL);

        int remainingWidth = totalWidth;

        for (int i = 0; i < arr.length; i++) {

            TextView tag = (TextView) LayoutInflater.from(ctx).inflate(R.layout.composite_sdk_share_finish_tag_text, null);
            tag.setText(arr[i]);

            // The tag's width from ToolUtils decides which row it goes in, so it is taken before
            // the tag is attached.
            int curViewWidth = ToolUtils.getViewWidth(tag);

            if (curViewWidth <= remainingWidth) {

                if (rowView.getChildCount() > 0) {

                    if (curViewWidth + params.leftMargin <= remainingWidth) {

                        remainingWidth = remainingWidth - curViewWidth - params.leftMargin;
                        rowView.addView(tag, params);

                    } else {

                        // Closes the current row and starts a new one with this tag as its first
                        // child, which gets no params and so no left margin.
                        parent.addView(rowView);

                        rowView = new LinearLayout(ctx);
                        rowView.addView(tag);

                        remainingWidth = totalWidth - curViewWidth;

                    }

                } else {

                    remainingWidth = remainingWidth - curViewWidth;
                    rowView.addView(tag);

                }

            } else {

                // A tag wider than the remaining space starts a new row, and the budget resets to
                // totalWidth minus this tag.
                parent.addView(rowView);

                rowView = new LinearLayout(ctx);
                rowView.addView(tag);

                remainingWidth = totalWidth - curViewWidth;

            }

        }

        // Attaches the last row, which the loop never adds itself, unless that row is empty.
        if (rowView.getChildCount() > 0 && parent.indexOfChild(rowView) < 0) {

            parent.addView(rowView);

        }

    }

    /**
     * Builds the list shown in the grid. addTags treats the last entry as the plus cell, and
     * onClick recognises that cell by its "+" text, so "+" must stay last.
     */
    public List<String> getTags() {

        List<String> tagLists = new ArrayList<>();
        tagLists.add(mContext.getString(R.string.composite_sdk_tag_person));
        tagLists.add(mContext.getString(R.string.composite_sdk_tag_scene));
        tagLists.add(mContext.getString(R.string.composite_sdk_tag_food));
        tagLists.add(mContext.getString(R.string.composite_sdk_tag_object));
        tagLists.add(mContext.getString(R.string.composite_sdk_tag_night));

        List<String> lastTagsList = SharedPreferencesUtils.getTags(mContext);

        // Walks the saved list backwards so the most recently appended custom tag comes first,
        // right after the built-ins.
        for (int i = lastTagsList.size() - 1; i >= 0; i--) {

            tagLists.add(lastTagsList.get(i));

        }

        tagLists.add("+");

        return tagLists;

    }

    /**
     * Appends rows of three cells to mTagsViewGroup without removing existing ones, so callers
     * must clear the group first, as onClick does.
     */
    public void addTags() {

        LinearLayout.LayoutParams firstRowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(mContext.getResources().getDimension(R.dimen.tag_text_height))
        );

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(mContext.getResources().getDimension(R.dimen.tag_text_height))
        );

        rowParams.topMargin = Math.round(mContext.getResources().getDimension(R.dimen.tag_text_top_margin));

        // Cell width is one third of the screen width left after the outer padding and two gaps.
        // Example: 1080 px wide, 60 px padding and a 15 px gap give (1080 - 60 - 30) / 3 = 330 px.
        float width = ((mDisplayMetrics.widthPixels
                - mContext.getResources().getDimension(R.dimen.tag_text_out_of_width)
                - mContext.getResources().getDimension(R.dimen.tag_text_chink) * 2) / 3);

        LinearLayout.LayoutParams tagHeadParams = new LinearLayout.LayoutParams(Math.round(width), ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams tagHeadWithMarginParams = new LinearLayout.LayoutParams(Math.round(width), ViewGroup.LayoutParams.MATCH_PARENT);
        // Cells after the first in a row are shifted by one gap, so three cells plus two gaps fill
        // the width computed above.
        tagHeadWithMarginParams.leftMargin = Math.round(mContext.getResources().getDimension(R.dimen.tag_text_chink));

        List<String> tagList = getTags();

        LinearLayout linearLayout = null;

        for (int i = 0; i < tagList.size(); i++) {

            // Every third index starts a new row; only the first row is added without the top
            // margin.
            if (i % 3 == 0) {

                linearLayout = new LinearLayout(mContext);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                if (i == 0) {

                    mTagsViewGroup.addView(linearLayout, firstRowParams);

                } else {

                    mTagsViewGroup.addView(linearLayout, rowParams);

                }

            }

            TextView tagTextView;

            // The last entry is the "+" from getTags and gets its own layout.
            if (i == tagList.size() - 1) {
                tagTextView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.composite_sdk_plus_tag_text, null);
            } else {
                 tagTextView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.composite_sdk_tag_text, null);
            }

            tagTextView.setText(tagList.get(i));

            // The view tag carries the text so onClick can identify the cell and its entry in the
            // selection.
            tagTextView.setTag(tagList.get(i));

            if (mSelectedList.contains(tagList.get(i))) {
                tagTextView.setSelected(true);
            }

            tagTextView.setOnClickListener(this);

            if (linearLayout.getChildCount() == 0) {
                linearLayout.addView(tagTextView, tagHeadParams);
            } else {
                linearLayout.addView(tagTextView, tagHeadWithMarginParams);
            }

        }

    }

    /**
     * Dispatches on the clicked view: the confirm view adds the typed tag, the quit view hides the
     * dialog, the "+" cell opens it, and any other cell toggles its selection.
     */
    @Override
    public void onClick(View v) {

        if (mConfirmView == v) {

            String curTag = mTagEditTextView.getText().toString();

            List<String> tagList = getTags();
            // Text that matches an existing tag, including a built-in, only closes the dialog and
            // is not selected.
            if (tagList.contains(curTag)) {
                mTagDialogView.setVisibility(View.GONE);
            } else {
                // Empty text and text containing a comma are ignored, but the dialog still closes
                // below.
                if (!"".equals(curTag) && curTag.indexOf(",") == -1) {
                    // Once four tags are selected, a new tag is still saved but is not selected.
                    if (mSelectedList.size() < MAX_COUNT) {
                        mSelectedList.add(curTag);

                        if (mTagChangeListener != null) {
                            mTagChangeListener.onChange(mSelectedList.size() != 0);
                        }
                    }

                    List<String> lastAddedTags = SharedPreferencesUtils.getTags(mContext);

                    // tagList still reflects the saved tags from before this one. At 12 entries,
                    // that is six saved, the oldest saved tag that is not selected is dropped, so
                    // the count stays at six; if every saved tag is selected, none is dropped.
                    if (tagList.size() >= TAG_COUNT) {
                        for (int i = 0; i < lastAddedTags.size(); i++) {
                            if (!mSelectedList.contains(lastAddedTags.get(i))) {
                                lastAddedTags.remove(i);
                                break;
                            }
                        }
                        lastAddedTags.add(curTag);
                    } else {
                        lastAddedTags.add(curTag);
                    }

                    // The old grid is cleared and the list is saved before addTags runs, since
                    // addTags appends rows and reads the saved tags through getTags.
                    mTagsViewGroup.removeAllViews();
                    SharedPreferencesUtils.addTag(mContext, lastAddedTags);
                    addTags();
                }

                mTagDialogView.setVisibility(View.GONE);

            }
        } else if (mQuitView == v) {
            mTagDialogView.setVisibility(View.GONE);
        } else {

            // Opens the dialog with an empty field and gives it focus for typing.
            if ("+".equals(v.getTag())) {

                mTagEditTextView.setText("");

                mTagDialogView.setVisibility(View.VISIBLE);

                mTagEditTextView.setFocusable(true);
                mTagEditTextView.setFocusableInTouchMode(true);
                mTagEditTextView.requestFocus();

            } else {

                if (v.isSelected()) {

                    v.setSelected(false);
                    mSelectedList.remove(v.getTag());

                } else {

                    // At the limit a toast is shown and the cell stays unselected; the listener
                    // below is still called.
                    if (MAX_COUNT == mSelectedList.size()) {

                        MixToast.makeToast(mContext, R.string.composite_sdk_tag_count_limit, Toast.LENGTH_LONG).show();

                    } else {

                        v.setSelected(true);
                        mSelectedList.add(v.getTag().toString());

                    }

                }

                // Reports whether any tag is selected after every cell click, including one
                // rejected by the limit.
                if (mTagChangeListener != null) {
                    mTagChangeListener.onChange(mSelectedList.size() != 0);
                }

            }

        }

    }

    /**
     * Returns the live selection list itself, so changes made by the caller affect later clicks
     * and rebuilds.
     */
    public List<String> getSelectedList() {
        return mSelectedList;
    }

    public interface OnTagChangeListener {
        /**
         * Receives true while at least one tag is selected.
         */
        void onChange(boolean success);
    }

    public void setOnTagChangeListener(OnTagChangeListener onTagChangeListener) {
        this.mTagChangeListener = onTagChangeListener;
    }

}
