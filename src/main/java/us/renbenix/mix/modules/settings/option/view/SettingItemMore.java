/*
 * A settings row that inflates its own layout with a title, summary, switch, divider and arrow
 * icon, reading divider and arrow visibility from SettingItem XML attributes. Callers fill the
 * texts and handle the switch through the getters.
 */
package us.renbenix.mix.modules.settings.option.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import us.renbenix.mix.R;

public class SettingItemMore extends RelativeLayout {
	private TextView mTitle;
	private TextView mSummary;
	private SwitchCompat mSwitch;

	/**
	 * Only the attribute-taking constructors build the layout; with this one the getters return
	 * null.
	 */
	public SettingItemMore(Context context) {
		super(context);
	}

	public SettingItemMore(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	public SettingItemMore(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initView(context, attributeSet);
	}

	private void initView(Context context, AttributeSet attributeSet) {
		TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.SettingItem);

		// Reads the attributes at index 2 and 3 of the SettingItem styleable; the divider shows by
		// default and the arrow is hidden by default.
		boolean showUpDivider = a.getBoolean(2, true);
		boolean showGoIcon = a.getBoolean(3, false);
		a.recycle();

		// Inflating with this as parent attaches the children, so root is this view.
		View root = LayoutInflater.from(context).inflate(R.layout.layout_setting_item_more, this);
		View Divider = root.findViewById(R.id.item_divider);
		if (showUpDivider){
			Divider.setVisibility(VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the divider's space, so row height is the same
			// either way.
			Divider.setVisibility(INVISIBLE);
		}

		View go = root.findViewById(R.id.option_item_go_icon);
		if (showGoIcon){
			go.setVisibility(VISIBLE);
		} else {
			go.setVisibility(INVISIBLE);
		}

		mTitle = ((TextView) root.findViewById(R.id.option_item_title));
		mSummary = ((TextView) root.findViewById(R.id.option_item_summary));
		mSwitch = (SwitchCompat) root.findViewById(R.id.option_item_switch);
		mSwitch.setThumbResource(R.drawable.btn_switch_normal);
		mSwitch.setTrackResource(R.drawable.btn_switch_track_normal);
	}

	public TextView getTitle() {
		return mTitle;
	}

	public TextView getSummary() {
		return mSummary;
	}

	public SwitchCompat getSwitchButton() {
		return mSwitch;
	}
}
