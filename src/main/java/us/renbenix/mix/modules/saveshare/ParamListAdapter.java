/*
 * Feeds a list view with one row per ParamInfoBean, choosing the row layout from the bean's type.
 * Type 0 rows are text rows whose value comes from wrapperValue: a tilt-shift value becomes a
 * rounded percent, and other values show as a percent plus an optional angle. Any other type draws
 * a read-only seek bar spanning -100 to 100, next to the raw value text. The list given to the
 * constructor is used directly rather than copied, so the row count and items follow that list.
 */
package us.renbenix.mix.modules.saveshare;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.type.TiltShift;
import us.renbenix.mix.toolkit.utils.MathUtils;
import us.renbenix.mix.toolkit.utils.ResourceHelper;
import us.renbenix.mix.widget.NoThumbSeekBar;

/**
 * 参数列表视图的适配器
 */
public class ParamListAdapter extends BaseAdapter {
    private Context mContext;
    private List<ParamInfoBean> mParamInfoList;  //一组需要显示的参数信息

    public ParamListAdapter(Context context, List<ParamInfoBean> paramInfoList) {
        mContext = context;
        mParamInfoList = paramInfoList;
    }

    @Override
    public int getCount() {
        return mParamInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mParamInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        ParamInfoBean bean = (ParamInfoBean) getItem(position);
        // The bean's type selects the layout in getView: 0 gives the text row, any other value
        // gives the seek-bar row.
        return bean.getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ParamInfoBean bean = (ParamInfoBean) getItem(position);
        if (getItemViewType(position) == 0) {//第一个数据, 如果packName为空，不显示packName, 显示key和value
            view = inflater.inflate(R.layout.composite_sdk_param_item_layout, null);
            TextView titleTextView = (TextView) view.findViewById(R.id.title_tv);
            titleTextView.setText(wrapperTitle(bean.getKey())); //显示的是：降噪:
            TextView packNameTextView = (TextView) view.findViewById(R.id.pack_name_tv);
            // A null pack name would render as "null ", but TextUtils.isEmpty treats null as
            // empty, so the view is hidden in that case too.
            packNameTextView.setText(bean.getPackName() + " ");
            if (TextUtils.isEmpty(bean.getPackName())) {      //packName为空
                packNameTextView.setVisibility(View.GONE);
            }
            TextView effectNameTextView = (TextView) view.findViewById(R.id.effect_name_tv);
            effectNameTextView.setText(bean.getName() + " ");
            if (TextUtils.isEmpty(bean.getName())) {          //name(特效名字）为空时
                effectNameTextView.setVisibility(View.GONE);
            }
            TextView valueTextView = (TextView) view.findViewById(R.id.value_tv);
            valueTextView.setText(wrapperValue(bean));  //显示的：100% 或者 100% 180°
        } else {
            view = inflater.inflate(R.layout.composite_sdk_param_item_seek_layout, null);
            TextView titleTextView = (TextView) view.findViewById(R.id.title_tv);
            titleTextView.setText(wrapperTitle(bean.getKey())); //显示的是：噪点:
            NoThumbSeekBar noThumbSeekBar = (NoThumbSeekBar) view.findViewById(R.id.value_seek_bar);
            // The range is -100 to 100 with its origin at 0, and touch is disabled, so the bar
            // only displays the value.
            noThumbSeekBar.setSeekLength(-100, 100, 0, 1.0f);
            noThumbSeekBar.disableTouch();
            noThumbSeekBar.setBaseLineColor("#7e7e7e");
            noThumbSeekBar.setLineColor("#00d0f6");

            // Example: "37.6" rounds to 38 for the bar, while the text still shows "37.6"; a
            // non-numeric value makes parseFloat throw NumberFormatException.
            int roundValue = Math.round(Float.parseFloat(bean.getValue()));
            noThumbSeekBar.setValue(roundValue);
            TextView valueTextView = (TextView) view.findViewById(R.id.value_tv);
            String wrapperValue = String.valueOf(bean.getValue());
            valueTextView.setText(wrapperValue);

        }
        return view;
    }

    private String wrapperTitle(String title) {
        return title + ":";
    }

    //将剩余的数据整合成： 50%  90°
    private String wrapperValue(ParamInfoBean bean) {
        String value;
        //小景深显示 值转换成百分比
        if (bean.getKey().equals(mContext.getResources().getString(ResourceHelper.getString(mContext, "composite_sdk_param_TiltShift")))) {
            String tv = bean.getValue();
            float degreeValue = 0;
            // Values starting with "F" go through TiltShift.getNewValue, others are parsed
            // directly; a result of -1 from either path means no value and is shown as 0.
            if (tv.startsWith("F")) {
                degreeValue = TiltShift.getNewValue(tv);
            } else {
                degreeValue = Float.parseFloat(tv);
            }
            if (-1 != degreeValue) {
                degreeValue = MathUtils.convertTiltshiftFValue2Percent(degreeValue);
            } else {
                degreeValue = 0;
            }

            // The tilt-shift result is a rounded percent without a "%" sign; for example, a
            // converted 49.6 shows as "50".
            value = "" + Math.round(degreeValue);
        } else {
            String angle = bean.getAngleValue();
            if (angle != null) {
                // Example: value "50" and angle "90" give "50%  90°"; a null angle leaves "50%  "
                // with its trailing spaces.
                value = bean.getValue() + "%  " + bean.getAngleValue() + "°";
            } else {
                value = bean.getValue() + "%  ";
            }
        }
        return value;

    }

}
