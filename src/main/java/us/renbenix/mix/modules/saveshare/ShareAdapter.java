/*
 * Builds and shows the share-menu grid. Static builders turn parallel arrays of drawable ids,
 * string ids and share tags into MenuItemData lists, and the adapter binds each entry to one
 * inflated item: icon above the text, tag into the holder, enabled flag onto the item root.
 * Callers pass a list to notifyDataSetChanged(List), which swaps the backing list and redraws. The
 * photo menu uses the three-entry set, and the filter menu uses the five-entry set only when
 * SystemUtils.getLocationInfo() equals "zh-CN". In every builder the first entry is enabled
 * whatever the flag.
 */
package us.renbenix.mix.modules.saveshare;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbenix.Camera360Lib.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.mix.R;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {

    /**
     * 滤镜页:分享菜单
     */
    public static final int FILTER_MENU = 1;

    /**
     * 图片页:分享菜单
     */
    public static final int PHOTO_MENU = 2;

    /**
     * Used both to inflate item views and to load icon drawables, so it must stay valid while the
     * grid is shown.
     */
    private Activity mActivity = null;

    /**
     * Starts empty, so getItemCount() is 0 until a list is supplied. It is replaced by reference,
     * not copied, by both notifyDataSetChanged(List) and setMenuDatas.
     */
    private List<MenuItemData> mMenuDatas = new ArrayList<>();

    public ShareAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the RecyclerView's layout manager supplies default layout
        // params for the item.
        View view = View.inflate(mActivity, R.layout.share_item_layout, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        View view = holder.rootView;
        TextView item = holder.menuItem;
        MenuItemData data = mMenuDatas.get(position);
        // Draws the icon as the top compound drawable at its intrinsic size, so the label sits
        // under the picture.
        item.setCompoundDrawablesWithIntrinsicBounds(null,
                mActivity.getResources().getDrawable(data.micon), null, null);
        item.setText(data.mlabel);
        // The share tag rides on the holder, and ShareRecyclerView hands that holder to the click
        // listener, which can then tell targets apart.
        holder.tag = data.mtag;
        // A disabled item root is what makes ShareRecyclerView drop the press, so this flag
        // controls clickability, not just looks.
        view.setEnabled(data.enable);
    }

    @Override
    public int getItemCount() {
        return mMenuDatas.size();
    }

    /**
     * Because the list is held by reference, later edits by the caller show up on the next
     * refresh.
     */
    public void notifyDataSetChanged(List<MenuItemData> menuDatas) {
        mMenuDatas = menuDatas;
        notifyDataSetChanged();
    }

    /**
     * The flag sets the enabled state of every entry after the first.
     */
    public static List<MenuItemData> getSharePhotoMenus(boolean b) {
        return getEnSharePhotoMenus(b);

    }

    public static List<MenuItemData> getShareFilterMenus(boolean b) {
        // An exact string match is required; any other value falls through to the single-entry
        // set.
        if ("zh-CN".equals(SystemUtils.getLocationInfo())) {
            return getCnShareFilterMenus(b);
        }
        return getEnShareFilterMenus(b);
    }

    private static List<MenuItemData> getCnSharePhotoMenus(boolean b) {
        // Despite the names, labels holds drawables and icons holds strings. The loop stores
        // labels in micon and icons in mlabel, so they still pair up. All three arrays must be as
        // long as labels, which drives the loop.
        int[] labels = {
                R.drawable.composite_sdk_share_site_wechat,
                R.drawable.composite_sdk_share_site_wechat_friend,
                R.drawable.share_to_weibo,
                R.drawable.share_to_qq_friend,
                R.drawable.share_to_qzone

        };
        int[] icons = {
                R.string.composite_sdk_share_site_wechat,
                R.string.composite_sdk_share_site_wechat_friend,
                R.string.composite_sdk_share_site_weibo,
                R.string.composite_sdk_share_site_qq,
                R.string.composite_sdk_share_site_qq_zone

        };
        int[] tags = {
                102,
                103,
                108,
                109,
                110
        };

        List<MenuItemData> datas = new ArrayList<>();
        MenuItemData data = null;
        for (int i = 0; i < labels.length; i++) {
            data = new MenuItemData();
            data.micon = labels[i];
            data.mlabel = icons[i];
            data.mtag = tags[i];
            data.enable = b;
            datas.add(data);
        }
        // Forcing the first entry on means that with b false, only position 0 is clickable.
        datas.get(0).enable = true;
        return datas;
    }

    private static List<MenuItemData> getCnShareFilterMenus(boolean b) {

        int[] labels = {
                R.drawable.composite_sdk_share_site_wechat,
                R.drawable.composite_sdk_share_site_wechat_friend,
                R.drawable.share_to_weibo,
                R.drawable.share_to_qq_friend,
                R.drawable.share_to_qzone

        };
        int[] icons = {
                R.string.composite_sdk_share_site_wechat,
                R.string.composite_sdk_share_site_wechat_friend,
                R.string.composite_sdk_share_site_weibo,
                R.string.composite_sdk_share_site_qq,
                R.string.composite_sdk_share_site_qq_zone
        };
        int[] tags = {
                102,
                103,
                108,
                109,
                110
        };

        List<MenuItemData> datas = new ArrayList<>();
        MenuItemData data = null;
        for (int i = 0; i < labels.length; i++) {
            data = new MenuItemData();
            data.micon = labels[i];
            data.mlabel = icons[i];
            data.mtag = tags[i];
            data.enable = b;
            datas.add(data);
        }
        datas.get(0).enable = true;
        return datas;
    }

    /**
     * This is the three-entry set: tags 104, 105 and 106 at positions 0 to 2.
     */
    private static List<MenuItemData> getEnSharePhotoMenus(boolean b) {

        int[] labels = {
                R.drawable.composite_sdk_share_site_facebook,
                R.drawable.composite_sdk_share_site_twitter,
                R.drawable.composite_sdk_share_site_ins
        };
        int[] icons = {
                R.string.composite_sdk_share_site_facebook,
                R.string.composite_sdk_share_site_twitter,
                R.string.composite_sdk_share_to_instagram
        };
        int[] tags = {
                104,
                105,
                106
        };

        List<MenuItemData> datas = new ArrayList<>();
        MenuItemData data = null;
        for (int i = 0; i < labels.length; i++) {
            data = new MenuItemData();
            data.micon = labels[i];
            data.mlabel = icons[i];
            data.mtag = tags[i];
            data.enable = b;
            datas.add(data);
        }
        datas.get(0).enable = true;
        return datas;
    }

    private static List<MenuItemData> getEnShareFilterMenus(boolean b) {

        int[] labels = {
                R.drawable.composite_sdk_share_site_facebook,
        };
        int[] icons = {
                R.string.composite_sdk_share_site_facebook,
        };
        int[] tags = {
                104,
        };

        List<MenuItemData> datas = new ArrayList<>();
        MenuItemData data = null;
        for (int i = 0; i < labels.length; i++) {
            data = new MenuItemData();
            data.micon = labels[i];
            data.mlabel = icons[i];
            data.mtag = tags[i];
            data.enable = b;
            datas.add(data);
        }
        // With a single entry, this list is fully enabled whatever b is.
        datas.get(0).enable = true;
        return datas;
    }


    /**
     * <br>类描述: 菜单数据源
     */
    public static class MenuItemData {
        /**
         * 图标
         */
        public int micon;

        /**
         * 菜单名称
         */
        public int mlabel;

        /**
         * 类型
         */
        public int mtag;

        /**
         * 可用
         */
        public boolean enable;
    }


    /**
     * <br>类描述:
     *  功能描述到每个图标View
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * 根视图
         */
        public View rootView;

        /**
         * 显示分享菜单
         */
        public TextView menuItem;

        /**
         * The TextView id share_menu is the id SharePhotoFragment.onItemClick checks before it
         * forwards a tap.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            menuItem = (TextView) itemView.findViewById(R.id.share_menu);
        }

        /**
         * Filled in onBindViewHolder from MenuItemData.mtag.
         */
        public int tag;
    }

    public List<MenuItemData> getMenuDatas() {
        return mMenuDatas;
    }

    /**
     * Swaps the list without telling the RecyclerView. Use notifyDataSetChanged(List) when the
     * grid must redraw.
     */
    public void setMenuDatas(List<MenuItemData> menuDatas) {
        this.mMenuDatas = menuDatas;
    }
}
