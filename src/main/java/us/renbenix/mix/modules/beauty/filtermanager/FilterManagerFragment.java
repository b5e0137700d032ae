/*
 * Hosts one reorderable list inside a filter manager screen: position 0 lists effect packs, 1
 * lists favorite effects, and 2 lists the effects of the "mine" pack. onCreate reads the arguments
 * set by getInstance and fills mData and the adapter before onCreateView binds that adapter to the
 * drag-sort list. Each drop, rename and delete is saved through BeautyPresenter, EffectModel or
 * the synchronization classes, and then announced by a broadcast with action "down_progress". The
 * FILTER_MANAGER_STATE extra in that broadcast says which change was made. Changes from position 2
 * are also passed to an optional UpdateEffectListener, and the host activity pushes edit-mode and
 * select-all changes back in.
 */
package us.renbenix.mix.modules.beauty.filtermanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.CompositeEffectPack;
import us.renbenix.mix.modules.beauty.BeautyCompositeAdapter;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.modules.beauty.realtimerender.PhotoView;
import us.renbenix.mix.modules.settings.login.LoginManager;
import us.renbenix.mix.modules.synchronization.FavoritesPrepareJobService;
import us.renbenix.mix.modules.synchronization.SyncFilterOrders;
import us.renbenix.mix.modules.synchronization.SynchronizationManager;
import us.renbenix.mix.toolkit.utils.LocaleSupport;
import us.renbenix.mix.toolkit.utils.UiUtils;
import us.renbenix.mix.widget.CompositeRenameDialog;
import us.renbenix.mix.widget.dslv.DragSortListView;

public class FilterManagerFragment extends Fragment {
    /**
     * Keys for the arguments bundle and for the extras of the outgoing broadcasts. The bitmap is
     * stored under FILTER_MANAGER_PATH.
     */
    public static final String FILTER_MANAGER_POSITION = "manager_position";
    public static final String FILTER_MANAGER_PATH = "manager_path";
    public static final String FILTER_MANAGER_STATE = "manager_state";
    public static final String FILTER_MANAGER_FROM = "manager_from";
    public static final String FILTER_MANAGER_TO = "manager_to";
    public static final String FILTER_MANAGER_RENAME = "manager_rename";
    public static final String FILTER_MANAGER_RENAME_NAME = "manager_rename_name";
    public static final String FILTER_MANAGER_FAVORITES = "manager_favorites";
    /**
     * Codes put under FILTER_MANAGER_STATE: the 100x codes are reorders and the 200x codes are
     * deletions, favorite removals and renames.
     */
    public static final int FILTER_MANAGER_STATE_MOVE_PACK = 1001;
    public static final int FILTER_MANAGER_STATE_MOVE_FAVORITE = 1002;
    public static final int FILTER_MANAGER_STATE_MOVE_EFFECT = 1003;
    public static final int FILTER_MANAGER_STATE_DELETE_EFFECT = 2001;
    public static final int FILTER_MANAGER_STATE_REMOVE_FAVORITE = 2002;
    public static final int FILTER_MANAGER_STATE_RENAME = 2003;
    /**
     * Tab index 0, 1 or 2, which picks the data source, the drop handler and the delete behaviour.
     * Any other value leaves the list empty and sets no click listener.
     */
    private int mPosition;
    private Bitmap mBitmap;
    private DragSortListView mSwipeListView;
    /**
     * Backing beans, indexed by the same positions the adapter and the drag-sort list report. It
     * is filled once in initData.
     */
    private ArrayList<BeautyCompositeAdapter.ItemBean> mData = new ArrayList<>();
    private CompositeEffectAdapter mAdapter;
    private UpdateEffectListener mListener;

    /**
     * Factory that puts the tab index and the preview bitmap in the arguments, where onCreate
     * reads them back.
     */
    public static FilterManagerFragment getInstance(int position, Bitmap bitmap) {
        FilterManagerFragment fragment = new FilterManagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FILTER_MANAGER_POSITION, position);
        bundle.putParcelable(FILTER_MANAGER_PATH, bitmap);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built and filled here rather than in onCreateView, so it already exists
        // when initView sets it on the list.
        mPosition = getArguments().getInt(FILTER_MANAGER_POSITION);
        mBitmap = getArguments().getParcelable(FILTER_MANAGER_PATH);
        initData();
    }

    private void initData() {
        mAdapter = new CompositeEffectAdapter(getActivity());
        switch (mPosition) {
            case 0:
                initPack();
                break;
            case 1:
                initFavorite();
                // Only the favorite and effect tabs get a photo item. It uses a fresh random id on
                // each creation and a 90 dp size.
                mAdapter.setPhotoItem(new PhotoView.Item(mBitmap, UUID.randomUUID().toString(), (int) UiUtils.dpToPixel(90)));
                break;
            case 2:
                initEffect();
                mAdapter.setPhotoItem(new PhotoView.Item(mBitmap, UUID.randomUUID().toString(), (int) UiUtils.dpToPixel(90)));
                break;
            default:
                break;
        }
    }

    /**
     * Builds type 1 beans for every pack except "favorite" and "mine". Favorites are listed on
     * position 1, and the "mine" effects are listed on position 2.
     */
    private void initPack() {
        List<CompositeEffectPack> list = BeautyPresenter.getCompositeEffectPackList(getActivity().getApplicationContext());
        for (CompositeEffectPack pack: list) {
            if ("favorite".equals(pack.packKey) || "mine".equals(pack.packKey)) {
                continue;
            }
            BeautyCompositeAdapter.EffectFirstBean itemBean = new BeautyCompositeAdapter.EffectFirstBean();
            itemBean.type = 1;
            itemBean.effectType = pack;
            mData.add(itemBean);
        }
        mAdapter.setContentItems(mData);
    }

    private void initFavorite() {
        // Every favorite is flagged isFavorite before it is wrapped in a type 2 bean.
        List<CompositeEffect> list = BeautyPresenter.getFavoriteCompositeEffectList(getActivity().getApplicationContext());
        for (CompositeEffect effect: list) {
            effect.isFavorite = true;
            BeautyCompositeAdapter.EffectSecondBean itemBean = new BeautyCompositeAdapter.EffectSecondBean();
            itemBean.type = 2;
            itemBean.effect = effect;
            itemBean.key = effect.key;
            mData.add(itemBean);
        }
        mAdapter.setContentItems(mData);
        mAdapter.setOnClickListener(new CompositeEffectAdapter.OnClickListener() {
            @Override
            public void onRename(int position) {
            }

            @Override
            public void onChangeSelected(boolean hasSelected, boolean hasAllSelected) {
                FilterManagerActivity activity = (FilterManagerActivity) getActivity();
                activity.updateRemoveView(hasSelected, hasAllSelected);
            }
        });
    }

    private void initEffect() {
        // Keeps only effects whose packKey is "mine". These become type 3 beans.
        List<CompositeEffect> list = BeautyPresenter.getCompositeEffectList(getActivity().getApplicationContext());
        for (CompositeEffect effect: list) {
            if (!"mine".equals(effect.packKey)) {
                continue;
            }
            BeautyCompositeAdapter.EffectSecondBean itemBean = new BeautyCompositeAdapter.EffectSecondBean();
            itemBean.type = 3;
            itemBean.effect = effect;
            itemBean.key = effect.key;
            mData.add(itemBean);
        }
        mAdapter.setContentItems(mData);
        mAdapter.setOnClickListener(new CompositeEffectAdapter.OnClickListener() {
            @Override
            public void onRename(final int position) {
                final BeautyCompositeAdapter.EffectSecondBean itemBean = (BeautyCompositeAdapter.EffectSecondBean) mData.get(position);
                final String effectName = LocaleSupport.getLocaleNameFromGlobalizedName(itemBean.effect.name);
                final CompositeRenameDialog dialog = new CompositeRenameDialog(getActivity(), effectName);
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On confirm, the rename is saved through EffectModel, the in-memory bean
                        // is updated and the list is refreshed. A rename task is then queued for
                        // sync, and the dialog closes. Last, a broadcast is sent and the listener
                        // is told.
                        String name = dialog.getName();
                        EffectModel.getInstance().rename(itemBean.effect, name);
                        itemBean.effect.name = name;
                        mAdapter.notifyDataSetChanged();
                        SynchronizationManager.getInstance(getActivity().getApplicationContext()).addRenameTaskToSyncDB(itemBean.effect.key, dialog.getName());
                        dialog.dismiss();
                        sendBroadRename(itemBean.effect.key, name);
                        if (mListener != null) {
                            mListener.onRename(itemBean.effect.key, name);
                        }
                    }
                });
                dialog.show();
            }

            @Override
            public void onChangeSelected(boolean hasSelected, boolean hasAllSelected) {
                FilterManagerActivity activity = (FilterManagerActivity) getActivity();
                activity.updateRemoveView(hasSelected, hasAllSelected);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.composite_effect_manager_layout, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mSwipeListView = (DragSortListView) view.findViewById(R.id.list_view);
        mSwipeListView.setAdapter(mAdapter);
        // Only drop does any work; drag and remove are left as no-ops.
        mSwipeListView.setDragSortListener(new DragSortListView.DragSortListener() {
            @Override
            public void drag(int from, int to) {
            }

            @Override
            public void drop(int from, int to) {
                // A drop back onto the same slot changes nothing, so no save and no broadcast
                // happen.
                if (from == to) {
                    return;
                }
                // The move helpers look up the beans at from and to in mData, so they run before
                // the adapter is told about the drag.
                switch (mPosition) {
                    case 0:
                        movePack(from, to);
                        break;
                    case 1:
                        moveFavorite(from, to);
                        break;
                    case 2:
                        moveEffect(from, to);
                        break;
                    default:
                        break;
                }
                mAdapter.drag(from, to);
            }

            @Override
            public void remove(int which) {
            }
        });
        // Only the favorite and effect tabs get an empty view, so an empty pack list shows no
        // placeholder.
        if (1 == mPosition || 2 == mPosition) {
            View emptyView = view.findViewById(R.id.empty_view);
            TextView title = (TextView) view.findViewById(R.id.empty_view_title);
            TextView context = (TextView) view.findViewById(R.id.empty_view_context);
            if (1 == mPosition) {
                // Replaces the first literal "heart" in the favorite hint with the favorite icon.
                // For example, in "Tap heart to save", characters 4 to 9 become the image. If the
                // localized text has no match, the text is shown without an icon.
                CharSequence text = getResources().getText(R.string.filter_manager_favorite_context);
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                String rexgString = "heart";
                Pattern pattern = Pattern.compile(rexgString);  //正则表达式对象
                Matcher matcher = pattern.matcher(text);
                if (matcher.find()) {
                    builder.setSpan(new ImageSpan(getActivity().getApplicationContext(), R.drawable.filter_faovoite, ImageSpan.ALIGN_BASELINE),
                            matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                title.setText(R.string.filter_manager_favorite_title);
                context.setText(builder);
            } else {
                title.setText(R.string.filter_manager_filter_title);
                context.setText(R.string.filter_manager_filter_context);
            }
            mSwipeListView.setEmptyView(emptyView);
        }
    }

    /**
     * Pack reorders are saved by pack key, for the pack being dropped and the pack at the target
     * slot, then broadcast with the same two keys.
     */
    private void movePack(int from, int to) {
        BeautyCompositeAdapter.EffectFirstBean fromBean = (BeautyCompositeAdapter.EffectFirstBean) mData.get(from);
        BeautyCompositeAdapter.EffectFirstBean toBean = (BeautyCompositeAdapter.EffectFirstBean) mData.get(to);
        BeautyPresenter.movePack(fromBean.effectType.packKey, toBean.effectType.packKey);
        sendBroadMovePack(fromBean.effectType.packKey, toBean.effectType.packKey);
    }

    /**
     * Favorite reorders are saved and broadcast by effect key.
     */
    private void moveFavorite(int from, int to) {
        BeautyCompositeAdapter.EffectSecondBean fromBean = (BeautyCompositeAdapter.EffectSecondBean) mData.get(from);
        BeautyCompositeAdapter.EffectSecondBean toBean = (BeautyCompositeAdapter.EffectSecondBean) mData.get(to);
        BeautyPresenter.moveFavoriteCompositeEffect(fromBean.effect.key, toBean.effect.key);
        sendBroadMoveFavorite(fromBean.effect.key, toBean.effect.key);
    }

    /**
     * Unlike the other two moves, this passes whole effects to the presenter; the broadcast still
     * carries only keys.
     */
    private void moveEffect(int from, int to) {
        BeautyCompositeAdapter.EffectSecondBean fromBean = (BeautyCompositeAdapter.EffectSecondBean) mData.get(from);
        BeautyCompositeAdapter.EffectSecondBean toBean = (BeautyCompositeAdapter.EffectSecondBean) mData.get(to);
        BeautyPresenter.moveCompositeEffect(fromBean.effect, toBean.effect);
        sendBroadMoveEffect(fromBean.effect.key, toBean.effect.key);
    }

    /**
     * All broadcasts share one action and differ by the FILTER_MANAGER_STATE code. Each needs the
     * fragment to be attached, because it calls getActivity.
     */
    private void sendBroadMovePack(String fromKey, String toKey) {
        Intent intent = new Intent();
        intent.setAction("down_progress");
        intent.putExtra(FILTER_MANAGER_STATE, FILTER_MANAGER_STATE_MOVE_PACK);
        intent.putExtra(FILTER_MANAGER_FROM, fromKey);
        intent.putExtra(FILTER_MANAGER_TO, toKey);
        getActivity().sendBroadcast(intent);
    }

    private void sendBroadMoveFavorite(String fromKey, String toKey) {
        Intent intent = new Intent();
        intent.setAction("down_progress");
        intent.putExtra(FILTER_MANAGER_STATE, FILTER_MANAGER_STATE_MOVE_FAVORITE);
        intent.putExtra(FILTER_MANAGER_FROM, fromKey);
        intent.putExtra(FILTER_MANAGER_TO, toKey);
        getActivity().sendBroadcast(intent);
    }

    private void sendBroadMoveEffect(String fromKey, String toKey) {
        Intent intent = new Intent();
        intent.setAction("down_progress");
        intent.putExtra(FILTER_MANAGER_STATE, FILTER_MANAGER_STATE_MOVE_EFFECT);
        intent.putExtra(FILTER_MANAGER_FROM, fromKey);
        intent.putExtra(FILTER_MANAGER_TO, toKey);
        getActivity().sendBroadcast(intent);
    }

    private void sendBroadDeleteEffect(String fromKey) {
        Intent intent = new Intent();
        intent.setAction("down_progress");
        intent.putExtra(FILTER_MANAGER_STATE, FILTER_MANAGER_STATE_DELETE_EFFECT);
        intent.putExtra(FILTER_MANAGER_FROM, fromKey);
        getActivity().sendBroadcast(intent);
    }

    /**
     * A single broadcast carries every removed favorite key as a String array under
     * FILTER_MANAGER_FAVORITES.
     */
    private void sendBroadRemoveFavorites(String[] fromKeys) {
        Intent intent = new Intent();
        intent.setAction("down_progress");
        intent.putExtra(FILTER_MANAGER_STATE, FILTER_MANAGER_STATE_REMOVE_FAVORITE);
        intent.putExtra(FILTER_MANAGER_FAVORITES, fromKeys);
        getActivity().sendBroadcast(intent);
    }

    /**
     * The effect key goes under FILTER_MANAGER_RENAME and the new name under
     * FILTER_MANAGER_RENAME_NAME.
     */
    private void sendBroadRename(String key, String name) {
        Intent intent = new Intent();
        intent.setAction("down_progress");
        intent.putExtra(FILTER_MANAGER_STATE, FILTER_MANAGER_STATE_RENAME);
        intent.putExtra(FILTER_MANAGER_RENAME, key);
        intent.putExtra(FILTER_MANAGER_RENAME_NAME, name);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Optional. Position 2 calls it for renames and for the favorite part of deletes, and a null
     * listener is skipped.
     */
    public void setEffectListener(UpdateEffectListener listener) {
        mListener = listener;
    }

    /**
     * Removes the first type 2 bean whose effect key matches. Only beans built by initFavorite
     * have type 2, so on the other tabs this does nothing. An empty list or empty key returns at
     * once.
     */
    public void removeFavoriteData(String key) {
        if (mData == null || mData.isEmpty() || TextUtils.isEmpty(key)) {
            return;
        }
        int size = mData.size();
        for (int i = 0; i < size; i++) {
            if (mData.get(i).type == 2) {
                BeautyCompositeAdapter.EffectSecondBean secondBean = (BeautyCompositeAdapter.EffectSecondBean) mData.get(i);
                if (secondBean.effect != null && key.equals(secondBean.effect.key)) {
                    // The break right after the removal keeps the loop from going on with the
                    // cached size after the list has shrunk.
                    mData.remove(i);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Same lookup as removeFavoriteData, but it changes only the in-memory name of the matching
     * favorite and refreshes the list. Nothing is saved or broadcast here.
     */
    public void renameFavoriteData(String key, String name) {
        if (mData == null || mData.isEmpty() || TextUtils.isEmpty(key)) {
            return;
        }
        int size = mData.size();
        for (int i = 0; i < size; i++) {
            if (mData.get(i).type == 2) {
                BeautyCompositeAdapter.EffectSecondBean secondBean = (BeautyCompositeAdapter.EffectSecondBean) mData.get(i);
                if (secondBean.effect != null && key.equals(secondBean.effect.key)) {
                    secondBean.effect.name = name;
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Dragging is on only outside edit state. The adapter receives the same flag through
     * setLongState.
     */
    public void notifyEditState(boolean state) {
        if (state) {
            mSwipeListView.setDragEnabled(false);
        } else {
            mSwipeListView.setDragEnabled(true);
        }
        mAdapter.setLongState(state);
    }

    /**
     * Passes select-all to the adapter. Its selection callbacks then reach the activity through
     * onChangeSelected.
     */
    public void notifyAllSelected() {
        mAdapter.notifyAllSelected();
    }

    /**
     * Acts on the adapter's selected beans and returns early when none are selected. Position 0
     * has no branch, so deleting on the pack tab does nothing.
     */
    public void delete() {
        List<BeautyCompositeAdapter.ItemBean> list = mAdapter.getSelectedBeans();
        if (list.isEmpty()) {
            return;
        }
        // On the favorite tab, the selected keys are sent in one removal broadcast, and the beans
        // are then dropped from the adapter.
        if (mPosition == 1) {
            int size = list.size();
            String []fromKeys = new String[list.size()];
            for (int i = 0; i < size; i++) {
                CompositeEffect effect = ((BeautyCompositeAdapter.EffectSecondBean) list.get(i)).effect;
                fromKeys[i] = effect.key;
            }
            sendBroadRemoveFavorites(fromKeys);
            mAdapter.removeList(list);
        } else if (mPosition == 2) {
            // For each selected effect that is flagged favorite, the flag is cleared and the
            // favorite is removed from the model. The listener's onRemove runs whether or not that
            // removal returns true. Every selected effect is then deleted from the presenter, sync
            // storage and the order file, and a delete broadcast is sent for it. For example,
            // three selected effects with one favorite give three delete broadcasts and one
            // onRemove call.
            boolean hasFavorite = false;
            for (BeautyCompositeAdapter.ItemBean bean: list) {
                CompositeEffect effect = ((BeautyCompositeAdapter.EffectSecondBean) bean).effect;
                if (effect.isFavorite) {
                    effect.isFavorite = false;
                    // hasFavorite becomes true only when the model reports that a favorite was
                    // actually removed.
                    if (EffectModel.getInstance().removeFavoriteEffect(effect.key)) {
                        hasFavorite = true;
                    }
                    if (mListener != null) {
                        mListener.onRemove(effect.key);
                    }
                }
                BeautyPresenter.removeCompositeEffect(effect);
                SynchronizationManager.getInstance(getActivity()).deleteCompositeEffect(effect);
                SyncFilterOrders.removeOrderFromFile(effect.key);
                sendBroadDeleteEffect(effect.key);
            }
            // Favorite listeners are refreshed once, after the loop. A favorites sync job is
            // queued only when a user id is present.
            if (hasFavorite) {
                BeautyPresenter.notifyUpdateEffectFavorite(getActivity().getApplicationContext());
                String user = LoginManager.instance().getUserId();
                if (!TextUtils.isEmpty(user)) {
                    FavoritesPrepareJobService.addNewFavoritesSyncJob(getActivity().getApplicationContext(), false);
                }
            }
            mAdapter.removeList(list);
        }
    }

    /**
     * True once the tab has loaded at least one bean.
     */
    public boolean hasData() {
        return mData != null && !mData.isEmpty();
    }

    /**
     * Callback for changes made on the effect tab, passing the effect key and, for a rename, the
     * new name.
     */
    public interface UpdateEffectListener {
        public void onRename(String key, String name);

        public void onRemove(String key);
    }
}
