/*
 * Supplies a list of strings to the select dialog's ListView, one row per string, and shows a
 * check mark only on the row whose index equals mSelected. setContext must be called before rows
 * are drawn, because it supplies both the inflater's context and the fixed row height. setList
 * must be called before getCount, which reads the list size directly.
 */
package us.renbenix.mix.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import us.renbenix.mix.R;

public class SelectDialogAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mList;
    private int mSelected = -1;
    private AbsListView.LayoutParams mLayoutParams;

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelection(int selected) {
        this.mSelected = selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // A row is inflated only when the ListView has none to reuse. The holder in the tag
            // caches the title and mark views, so reused rows skip findViewById.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.composite_sdk_dialog_select_item, null);
            DialogSelectItemViews views = new DialogSelectItemViews();
            views.compositeBackground = (TextView) convertView
                    .findViewById(R.id.dialog_item_title);
            views.selectedIcon = convertView.findViewById(R.id.dialog_item_selected);
            // The last item uses the bottom background
            if (position < mList.size() - 1) {
                // The background is chosen only at inflation. With three items, rows 0 and 1 get
                // the regular background and row 2 gets the bottom one.
                convertView.setBackgroundResource(R.drawable.composite_sdk_dialog_select);
            } else if (position == mList.size() - 1) {
                convertView.setBackgroundResource(R.drawable.composite_sdk_dialog_select_bottom);
            }
            convertView.setLayoutParams(mLayoutParams);
            convertView.setTag(views);
        }
        String bean = mList.get(position);
        DialogSelectItemViews views = (DialogSelectItemViews) convertView.getTag();
        views.compositeBackground.setText(bean);
        // Text and mark are set on every call, for fresh and reused rows alike. The default -1
        // matches no position.
        if (position == mSelected) {
            views.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            views.selectedIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setList(List<String> list) {
        this.mList = list;
    }

    public void setContext(Context context) {
        this.mContext = context;
        // The height comes from the dimen resource rounded to whole pixels, so 48.6px becomes 49.
        this.mLayoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                Math.round(mContext.getResources().getDimension(
                        R.dimen.dialog_select_item_height)));
    }

    public List<String> getList() {
        return this.mList;
    }

    private static class DialogSelectItemViews {
        public TextView compositeBackground;
        public View selectedIcon;
    }
}
