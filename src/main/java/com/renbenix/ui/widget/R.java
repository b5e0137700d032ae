package com.renbenix.ui.widget;

/**
 * auto-generated R.java.
 */
public final class R {
    public static final class color {
        public static final int menu_item_bg = 0x7f0e0089;

        public static final int menu_item_text_click = 0x7f0e008a;

        public static final int menu_item_text_normal = 0x7f0e008b;

        public static final int menu_item_text_selected = 0x7f0e008c;

        public static final int menu_item_with_value_bg = 0x7f0e008d;

        public static final int seek_bar_button_bg = 0x7f0e00b4;

        public static final int seek_bar_layout_bg = 0x7f0e00b5;

        public static final int tab_item_text_click = 0x7f0e00bd;

        public static final int tab_item_text_normal = 0x7f0e00be;
    }

    public static final class dimen {
        public static final int menu_item_big_text_size = 0x7f0a0001;

        public static final int menu_item_big_text_size_in_advance_edit = 0x7f0a0002;

        public static final int menu_item_size = 0x7f0a0003;

        public static final int menu_item_text_size = 0x7f0a0004;

        public static final int menu_item_text_size_in_advance_edit = 0x7f0a0005;

        public static final int menu_item_with_value_size = 0x7f0a0006;

        public static final int menu_item_with_value_text_margin = 0x7f0a0007;

        public static final int menu_item_with_value_text_number_size = 0x7f0a0008;

        public static final int menu_item_with_value_text_size = 0x7f0a0009;

        public static final int seekbar_button_height = 0x7f0a000a;

        public static final int seekbar_gradient_seek_bar_line_width = 0x7f0a000b;

        public static final int seekbar_layout_height = 0x7f0a000c;

        public static final int seekbar_line_width = 0x7f0a0103;

        public static final int seekbar_margin_left = 0x7f0a000d;

        public static final int seekbar_margin_right = 0x7f0a000e;

        public static final int seekbar_nail_radius = 0x7f0a000f;

        public static final int seekbar_nail_stroke_width = 0x7f0a0010;

        public static final int seekbar_thumb_radius = 0x7f0a0011;
    }

    public static final class drawable {
        public static final int composite_effect_view_new_icon = 0x7f0200c0;

        public static final int ic_launcher = 0x7f02029a;

        public static final int menu_item_btn_delete = 0x7f0202ce;

        public static final int menu_item_btn_delete_click = 0x7f0202cf;

        public static final int menu_item_btn_delete_normal = 0x7f0202d0;

        public static final int menu_item_lock_click = 0x7f0202d1;

        public static final int menu_item_lock_normal = 0x7f0202d2;

        public static final int menu_item_lock_view = 0x7f0202d3;

        public static final int menu_item_text = 0x7f0202d4;

        public static final int progress_anim = 0x7f020307;

        public static final int progress_bar_bg = 0x7f020308;

        public static final int progress_bg = 0x7f020309;

        public static final int seek_bar_cancel = 0x7f020316;

        public static final int seek_bar_cancel_click = 0x7f020317;

        public static final int seek_bar_cancel_normal = 0x7f020318;

        public static final int seek_bar_confirm = 0x7f020319;

        public static final int seek_bar_confirm_click = 0x7f02031a;

        public static final int seek_bar_confirm_normal = 0x7f02031b;

        public static final int update_version_loading = 0x7f020344;

        public static final int update_version_progress_anim = 0x7f020345;
    }

    public static final class id {
        public static final int adjust_layout = 0x7f0f016d;

        public static final int cancel_btn = 0x7f0f00da;

        public static final int center_line = 0x7f0f02f4;

        public static final int confirm_btn = 0x7f0f00db;

        public static final int delete_view = 0x7f0f02cc;

        public static final int divider = 0x7f0f02cd;

        public static final int down_line = 0x7f0f02ce;

        public static final int effect_scroll = 0x7f0f02cb;

        public static final int icon = 0x7f0f0069;

        public static final int image_layout = 0x7f0f02ca;

        public static final int lock_icon = 0x7f0f01f4;

        public static final int mask = 0x7f0f02cf;

        public static final int name = 0x7f0f00a0;

        public static final int new_tag_icon = 0x7f0f01e1;

        public static final int operation_view = 0x7f0f02f3;

        public static final int progress_lay = 0x7f0f02ef;

        public static final int progress_tips = 0x7f0f02f1;

        public static final int root = 0x7f0f018e;

        public static final int seek_bar = 0x7f0f02f2;

        public static final int square_bottom_bar = 0x7f0f02f0;

        public static final int value = 0x7f0f02d0;
    }

    public static final class layout {
        public static final int menu_item = 0x7f030099;

        public static final int menu_item_big = 0x7f03009a;

        public static final int menu_item_big_with_padding = 0x7f03009b;

        public static final int menu_item_with_value = 0x7f03009c;

        public static final int progress_dialog = 0x7f0300b3;

        public static final int seekbar_layout = 0x7f0300b5;
    }

    public static final class string {
        public static final int app_name = 0x7f080045;
    }
}
