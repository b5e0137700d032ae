/*
 * Activity that lists the lighting effect groups in a drag-sort list. A drop reported by the
 * DragSortListView listener calls move, which reorders mData in place, saves that order through
 * EffectModel, refreshes the adapter and broadcasts the keys of the two groups. The adapter reads
 * mData directly, so the list on screen always follows the reordered data.
 */
package us.renbenix.mix.modules.beauty.texturemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.EffectType;
import us.renbenix.mix.modules.beauty.filtermanager.FilterManagerFragment;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.widget.dslv.DragSortListView;

/**
 * Texture (Lighting) manager: lists the lighting groups in their menu order and lets the user
 * reorder them by dragging. Each drop stores the new order (effect_type_order) and tells the
 * editor through the "down_progress" broadcast with manager state 10081, so its texture menu moves
 * the same group.
 */
public class TextureManagerActivity extends AppCompatActivity {
    public static final int MANAGER_STATE_MOVE_TEXTURE = 10081;

    /**
     * Groups in display order; move changes this list in place, and it is the list that gets
     * stored.
     */
    private List<EffectType> mData;
    private BaseAdapter mAdapter;

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, TextureManagerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.texture_manager_activity);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mData = BeautyPresenter.getEffectGroupList(this, Effect.Type.Lighting);
        mAdapter = new TextureAdapter();
        DragSortListView listView = (DragSortListView) findViewById(R.id.list_view);
        listView.setAdapter(mAdapter);
        // Only drop acts. Drag and remove are empty, so positions passed during a drag and removal
        // gestures change nothing.
        listView.setDragSortListener(new DragSortListView.DragSortListener() {
            @Override
            public void drag(int from, int to) {
            }

            @Override
            public void drop(int from, int to) {
                // Dropping a row where it started stores and broadcasts nothing.
                if (from != to) {
                    move(from, to);
                }
            }

            @Override
            public void remove(int which) {
            }
        });
    }

    /**
     * Moves the group at from to to (as in [A, B, C] with move(0, 2) giving [B, C, A]), stores
     * the order and broadcasts the move with the keys of both groups.
     */
    private void move(int from, int to) {
        // Both keys are read before the list changes; toKey is the group that sat at the target
        // index before the move.
        String fromKey = mData.get(from).key;
        String toKey = mData.get(to).key;
        // Removing first shifts the later rows down, and inserting at to then leaves the group at
        // index to. For example, move(2, 0) on [A, B, C] removes C to give [A, B], then inserts it
        // at 0 to give [C, A, B].
        mData.add(to, mData.remove(from));
        // The whole list is stored, not just the moved group.
        EffectModel.getInstance().init(this).updateEffectTypeOrder(mData);
        mAdapter.notifyDataSetChanged();

        Intent intent = new Intent("down_progress");
        intent.putExtra(FilterManagerFragment.FILTER_MANAGER_STATE, MANAGER_STATE_MOVE_TEXTURE);
        intent.putExtra(FilterManagerFragment.FILTER_MANAGER_FROM, fromKey);
        intent.putExtra(FilterManagerFragment.FILTER_MANAGER_TO, toKey);
        sendBroadcast(intent);
    }

    private class TextureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public EffectType getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The checkbox and rename views are hidden once, when the row is inflated; recycled
            // rows keep that state.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.composite_effect_manager_item, parent, false);
                convertView.findViewById(R.id.com_check_box).setVisibility(View.GONE);
                convertView.findViewById(R.id.rename).setVisibility(View.GONE);
            }
            EffectType type = getItem(position);
            ((TextView) convertView.findViewById(R.id.name)).setText(type.name);
            // Glide loads the icon into the row's ImageView, replacing any earlier request made
            // for a recycled row.
            Glide.with(TextureManagerActivity.this).load(type.icon).asBitmap().centerCrop()
                    .into((ImageView) convertView.findViewById(R.id.icon));
            return convertView;
        }
    }
}
