/*
 * Drop-down popup that lists the albums from AlbumData in a RecyclerView and reports the tapped
 * album to a PopupItemClickListener. Both show methods rebuild the layout manager and adapter on
 * each call, pick the id set through setCurrentBucketID or else AlbumPage's current one, scroll to
 * that album, and place the popup with PopupWindowCompat. The one-argument form anchors to the
 * given view at half its width; the two-argument form anchors to a title view inside it and caps
 * the popup height. AlbumData.init must have run, since the list comes from getAlbums.
 */
package us.renbenix.mix.modules.photo;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.mix.R;

@SuppressWarnings("deprecation")
public class AlbumPopWindow extends PopupWindow {

    private Context mContext;
    private PopupItemClickListener mPopupItemClickListener;
    /**
     * Null until setCurrentBucketID; while null, showing falls back to
     * AlbumPage.getCurrentBucketID, which on first use saves a default bucket.
     */
    private String mCurrentBucketID = null;
    /**
     * Set only by the two-argument showAsDropDown to the title view inside the anchor, which the
     * popup is then placed against.
     */
    private View iconView;

    /**
     * Inflated with the application context, width from pop_width, height wrapping content, and
     * focusable; the content view holds the pop_recyclerview list.
     */
    public AlbumPopWindow(Context context) {
        super(LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.album_pop, null),
                context.getResources().getDimensionPixelSize(R.dimen.pop_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mContext = context;
    }

    @Override
    public void showAsDropDown(View anchor) {

        View content = this.getContentView();
        final RecyclerView recyclerView = (RecyclerView) content.findViewById(R.id.pop_recyclerview);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        ArrayList<AlbumData.Album> list = AlbumData.getInstance().getAlbums();

        PopAdapter popAdapter = new PopAdapter(list);
        recyclerView.setAdapter(popAdapter);

        String bucketId;
        // The chosen id drives only the scroll position and setSelected; it is not written back to
        // mCurrentBucketID.
        if (mCurrentBucketID == null) {
            bucketId = AlbumPage.getCurrentBucketID();
        } else {
            bucketId = mCurrentBucketID;
        }

        // Stays 0, the top of the list, when no album matches, e.g. a saved id whose bucket is not
        // in the album list.
        int bucketPosition = 0;
        for (int i = 0, len = list.size(); i < len; i++) {
            AlbumData.Album album = list.get(i);
            if (album.bucketId.equals(bucketId)) {
                bucketPosition = i;
                break;
            }
        }

        linearLayoutManager.scrollToPosition(bucketPosition);
        popAdapter.setSelected(bucketId);

        this.setTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());

        int popHeight = mContext.getResources().getDimensionPixelSize(R.dimen.pop_margintop);
        // Negative, so the popup rises from the anchor's bottom edge: an anchor 120 px tall with
        // pop_margintop 40 px gives -80, putting the popup's top 40 px below the anchor's top.
        int Yoff = (anchor.getHeight() - popHeight) * (-1);
        int xOff = anchor.getWidth() / 2;

        this.setWidth(mContext.getResources().getDimensionPixelSize(R.dimen.pop_width));

        PopupWindowCompat.showAsDropDown(this, anchor, xOff, Yoff, Gravity.TOP | Gravity.START);

        // Posted so it runs on the UI thread after the show call has returned.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(0, 0);
            }
        });
    }

    /**
     * height is the space available to the popup; the list height is capped at height minus
     * pop_margintop.
     */
    public void showAsDropDown(View anchor, int height) {

        View content = this.getContentView();
        final RecyclerView recyclerView = (RecyclerView) content.findViewById(R.id.pop_recyclerview);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        ArrayList<AlbumData.Album> list = AlbumData.getInstance().getAlbums();

        PopAdapter popAdapter = new PopAdapter(list);
        recyclerView.setAdapter(popAdapter);

        String bucketId;
        if (mCurrentBucketID == null) {
            bucketId = AlbumPage.getCurrentBucketID();
        } else {
            bucketId = mCurrentBucketID;
        }

        int bucketPosition = 0;
        for (int i = 0, len = list.size(); i < len; i++) {
            AlbumData.Album album = list.get(i);
            if (album.bucketId.equals(bucketId)) {
                bucketPosition = i;
                break;
            }
        }
        linearLayoutManager.scrollToPosition(bucketPosition);
        popAdapter.setSelected(bucketId);

        this.setTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());

        int popHeight = mContext.getResources().getDimensionPixelSize(R.dimen.pop_margintop);
        int Yoff = (anchor.getHeight() - popHeight) * (-1);
        // The view found by id inside anchor becomes the real anchor, so xOff and Yoff are
        // measured from it while Yoff still uses anchor's height.
        iconView = anchor.findViewById(R.id.bottom_bar_album_title);
        int xOff = mContext.getResources().getDimensionPixelSize(R.dimen.pop_marginleft1);

        int popItemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.pop_item_height);

        // the list height, limited to the space left below the margin
        int diff = popItemHeight * list.size();
        // E.g. 48 px items and 10 albums ask for 480 px; with height 400 and margin 40 the window
        // gets 360 px and the list scrolls.
        int windowHeight = height - popHeight;
        if (diff > windowHeight) {
            diff = windowHeight;
        }
        this.setHeight(diff);

        PopupWindowCompat.showAsDropDown(this, iconView, xOff, Yoff, Gravity.TOP | Gravity.START);

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(0, 0);
            }
        });
    }

    /**
     * Each row keeps the album it was bound to last; a tap dismisses the popup before the listener
     * gets that album.
     */
    class PopHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AlbumData.Album mAlbum;
        public View mMainView;
        public TextView mTextView;

        public PopHolder(View v) {
            super(v);
            mMainView = v;
            mTextView = (TextView) mMainView.findViewById(R.id.pop_text);
            mMainView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            AlbumPopWindow.this.dismiss();
            if (mPopupItemClickListener != null) {
                mPopupItemClickListener.onItemClick(mAlbum);
            }
        }
    }

    public class PopAdapter extends RecyclerView.Adapter<PopHolder> {

        /**
         * Holds the list from AlbumData as given, so later changes to that list show on the next
         * bind.
         */
        private List<AlbumData.Album> mData;
        private String mSelectedId;

        public PopAdapter(List<AlbumData.Album> data) {
            this.mData = data;
        }

        @Override
        public PopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.album_pop_item, parent, false);
            return new PopHolder(view);
        }

        @Override
        public void onBindViewHolder(PopHolder holder, int position) {
            AlbumData.Album album = mData.get(position);
            holder.mAlbum = album;
            holder.mTextView.setText(album.name);
        }

        @Override
        public int getItemCount() {
            // Zero rows for a null list.
            return mData == null ? 0 : mData.size();
        }

        public void setSelected(String bucketId) {
            this.mSelectedId = bucketId;
        }
    }

    public interface PopupItemClickListener {
        public void onItemClick(AlbumData.Album album);
    }

    public void setPopupItemClickListener(PopupItemClickListener popupItemClickListener) {
        mPopupItemClickListener = popupItemClickListener;
    }

    /**
     * Overrides the settings-based fallback for later show calls; passing null restores it.
     */
    public void setCurrentBucketID(String bucketID) {
        mCurrentBucketID = bucketID;
    }

    /**
     * Returns only the explicitly set id, null if none, without AlbumPage's fallback.
     */
    public String getCurrentBucketID() {
        return mCurrentBucketID;
    }

}
