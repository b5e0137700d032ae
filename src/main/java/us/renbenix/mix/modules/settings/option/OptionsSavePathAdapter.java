package us.renbenix.mix.modules.settings.option;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import us.renbenix.mix.R;

/**
 * Rows of the save path browser: one directory per row, showing its {@link OptionsSavePath#NAME};
 * each item is the row's map, so a click can read its {@link OptionsSavePath#PATH}.
 */
public class OptionsSavePathAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final ArrayList<HashMap<String, Object>> mData;

    public OptionsSavePathAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.options_save_path_item, parent, false);
        }
        ((TextView) convertView).setText(String.valueOf(mData.get(position).get(OptionsSavePath.NAME)));
        return convertView;
    }
}
