/*
 * Shows one album's photos full size in a ViewPager, with a horizontal strip of thumbnails below
 * that both follows the pager and drives it. onCreate measures the screen, reads the album id,
 * start position and caller from the intent, and wires the touch, scroll and click listeners;
 * loadAlbum then fills both views from AlbumData. The two views share currentPhotoPos, and
 * mIsMovingVP and mIsMovingRV decide which side leads: pager callbacks move the strip while the
 * pager is touched, and strip callbacks pick a photo and move the pager while the strip moves. The
 * edit button opens an editor chosen by the caller, and finish reports a changed position back.
 */
package us.renbenix.mix.modules.gallery.slide;

import android.Manifest;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.ActivityJumpController;
import us.renbenix.mix.modules.permission.PermissionUtils;
import us.renbenix.mix.modules.photo.AlbumData;
import us.renbenix.mix.modules.photo.AlbumPage;
import us.renbenix.mix.toolkit.utils.ActivityUtil;
import us.renbenix.mix.toolkit.utils.ScreenConfigUtils;
import us.renbenix.mix.toolkit.utils.ToolUtils;

public class PhotoPreviewActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener  {

    /**
     * Storage permissions handed to PermissionUtils.backToMain as the first step of onCreate,
     * before super.onCreate.
     */
    private static final String[] PERMISSION = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private View mBack ;//标题处的返回
    private View mEditBar ;//编辑
    private TextView mTitle ;//相册标题
    private String imageBucketId ;//相册id
    private List<String> mImgPathListForViewPager ;//所有大图路径的集合
    private String currentPhotoPath ;//获取当前大图的路径
    private ViewPager mBigPicVP ;//viewPager展示大图
    private RelativeLayout mSlideBottomBar ;//底部背景
    private RecyclerView mSmallPicRV ;// 底部展示小图的RecyclerView

    // 屏幕尺寸及底部recycleView每个item的宽度
    float density;
    float dpHeight;
    float dpWidth;
    int pxHeight;
    int pxWidth;
    /**
     * One seventh of the screen width in pixels; the strip scroll code treats this as the width of
     * one thumbnail. For example, a 1080 px wide screen gives 154.
     */
    int itemPxWidth;
    int itemDpWidth;
    final int itemCount = 7;
    /**
     * Set when the strip starts settling after a fling and cleared when it goes idle.
     */
    boolean mIsRVFling = false ;

    PhotoListPagerAdapter photoListAdapter;
    PhotoListRecycleAdapter mRecycleViewAdapter ;
    LinearLayoutManager mRvLayoutManager ;
    int mViewPageScrollState = ViewPager.SCROLL_STATE_IDLE;
    int mRecycleViewScrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * True from ACTION_DOWN to ACTION_UP/CANCEL on the pager. While it is set, pager scrolling
     * moves the strip, and strip scrolling may not change currentPhotoPos.
     */
    boolean mIsMovingVP = false;
    boolean mIsTouchingVP = false;
    /**
     * True while the thumbnail strip is being touched or is still scrolling. While it is set,
     * onPageSelected leaves currentPhotoPos alone and the pager going idle does not re-snap the
     * strip.
     */
    boolean mIsMovingRV = false;
    private int currentPhotoPos = 0;//当前大图位置
    /**
     * Start position from the intent, kept so setResultIntent can tell whether the user moved to
     * another photo.
     */
    private int mSavePhotoPos = 0;
    /**
     * Equals the album size plus 6, because loadAlbum pads the strip with three empty items at
     * each end.
     */
    private int mCount;//recycleView的item总数（含首尾空Item）
    private int mImageSize;//相册大小（实际）

    private PhotoContent mPhotoContent;//监听媒体库的变化

    public ActivityJumpController.ActivityFrom activityFrom = ActivityJumpController.ActivityFrom.Home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PermissionUtils.backToMain(this, PERMISSION);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_photo_list);
        mBack = findViewById(R.id.top_bar_back);
        mEditBar = findViewById(R.id.fab_edit);
        mBigPicVP = (ViewPager) findViewById(R.id.photoListVP);
        mTitle = (TextView) findViewById(R.id.slide_top_bar_title);
        mSmallPicRV = (RecyclerView) findViewById(R.id.rv_fast_choose);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        density = getResources().getDisplayMetrics().density;
        dpHeight = outMetrics.heightPixels / density;
        dpWidth = outMetrics.widthPixels / density;

        pxHeight = getResources().getDisplayMetrics().heightPixels;
        pxWidth = getResources().getDisplayMetrics().widthPixels;
        itemPxWidth = pxWidth / itemCount;
        itemDpWidth = (int) (dpWidth /(itemCount*1.0f));

        // Callers other than the home pass no album: they get the one last viewed.
        imageBucketId = getIntent().hasExtra("album_id")
                ? getIntent().getStringExtra("album_id") : AlbumPage.getCurrentBucketID();
        currentPhotoPos = getIntent().getIntExtra("pos_in_album", 0);
        // Must be set before anything can move currentPhotoPos, or setResultIntent would compare
        // against a moved value.
        mSavePhotoPos = currentPhotoPos;
        if (getIntent().getSerializableExtra("from_where") != null){
            activityFrom = (ActivityJumpController.ActivityFrom) getIntent().getSerializableExtra("from_where");
        }

        mBack.setOnClickListener(this);
        mEditBar.setOnClickListener(this);

        mBigPicVP.addOnPageChangeListener(this);
        // The true argument reverses the drawing order of the pages for the transformer.
        mBigPicVP.setPageTransformer(true, new DepthPageTransformer());
        mBigPicVP.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mIsMovingVP = true;
                        mIsTouchingVP = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // ACTION_UP or ACTION_CANCEL clears the flag.
                        mIsMovingVP = false;
                        break;
                    default:
                        break;
                }
                // Returning false lets the ViewPager still handle the event itself; the listener
                // only records touch state.
                return false;
            }
        });

        //底部缩略图recycleView
        mSlideBottomBar = (RelativeLayout) findViewById(R.id.slide_bottom_bar);
        int nLayoutWidth = ScreenConfigUtils.getInstance(this).getScreenPxWidth();
        int imgShouldWidth = nLayoutWidth / 7;
        // The bottom bar gets a 3:4 width-to-height ratio for one seventh of the screen width. For
        // example, 1080 px gives a width of 154 and a height of 205.
        int imgShouldHeight = imgShouldWidth * 4 / 3;
        ViewGroup.LayoutParams layoutParams = mSlideBottomBar.getLayoutParams();
        layoutParams.height = imgShouldHeight;
        mSlideBottomBar.setLayoutParams(layoutParams);

        mRvLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mSmallPicRV.setLayoutManager(mRvLayoutManager);

        mSmallPicRV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mIsMovingRV = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // If a fling is still running when the finger lifts, the flag stays set.
                        // It is then cleared when the scroll state reaches idle.
                        if (mRecycleViewScrollState == RecyclerView.SCROLL_STATE_IDLE)
                            mIsMovingRV = false;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        mSmallPicRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastOffset;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mRecycleViewScrollState = newState;
                // When the strip stops, the pager jumps to the chosen photo and the pager adapter
                // is told scrolling ended. The strip is then snapped so the chosen thumbnail sits
                // exactly in a slot.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mIsMovingRV = false;
                    mIsRVFling = false;
                    mBigPicVP.setCurrentItem(currentPhotoPos, true);
                    photoListAdapter.mIsScrolling.set(false);
                    mRvLayoutManager.scrollToPositionWithOffset(currentPhotoPos, 0);
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    removeItemsBorder();
                    mBigPicVP.setCurrentItem(currentPhotoPos, true);
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // Marks the fling and sets the pager adapter's mIsScrolling so it can tell a
                    // fling is in progress.
                    mIsRVFling = true;
                    int nStartRvPos = mRvLayoutManager.findFirstVisibleItemPosition();
                    int nEndRvPos = mRvLayoutManager.findLastVisibleItemPosition();
                    photoListAdapter.mIsScrolling.set(true);

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Programmatic smooth scrolls are ignored, so only user-driven movement picks a
                // photo. The check does not use the padding: because three empty items lead the
                // strip, the item at the left edge has the same index as the photo in the middle
                // slot.
                if (!mRvLayoutManager.isSmoothScrolling()) {
                    if (mSmallPicRV.computeHorizontalScrollOffset() > lastOffset) {
                        // When the offset grows, a thumbnail that is more than 20% scrolled past
                        // is skipped and the first fully visible one is taken. For example, with
                        // itemPxWidth 154 and an offset of 400, 400 % 154 = 92 is more than 30.8,
                        // so the photo changes. With an offset of 310, the remainder is 2 and
                        // nothing changes.
                        if (mSmallPicRV.computeHorizontalScrollOffset() % itemPxWidth > itemPxWidth * 0.2 && !mIsMovingVP)
                            currentPhotoPos = mRvLayoutManager.findFirstCompletelyVisibleItemPosition();
                    } else {
                        if (mSmallPicRV.computeHorizontalScrollOffset() % itemPxWidth > itemPxWidth * 0.2 && !mIsMovingVP)
                            currentPhotoPos = mRvLayoutManager.findFirstVisibleItemPosition();
                }
                lastOffset = mSmallPicRV.computeHorizontalScrollOffset();
                mBigPicVP.setCurrentItem(currentPhotoPos, true);
                }
            }
        });

        mSmallPicRV.addOnItemTouchListener(new RecyclerItemClickListener(
                this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions 0 to 2 and the last three are the empty padding items and are ignored.
                // For example, 5 photos give mCount = 11, so only taps on 3 to 7 count, and a tap
                // on 5 selects photo 2.
                if (position >= 3 && position <= mCount - 4) {
                    currentPhotoPos = position - 3;
                    // Offset 0 puts item currentPhotoPos at the left edge, which leaves the tapped
                    // thumbnail, at currentPhotoPos + 3, in the middle slot.
                    mRvLayoutManager.scrollToPositionWithOffset(currentPhotoPos, 0);
                    addItemsBorder();
                    mIsMovingRV = false;
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        loadAlbum();

        //添加媒体库监听
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().build();
        mPhotoContent = new PhotoContent(new Handler());
        // The true argument also reports changes to URIs below the external images URI;
        // PhotoContent closes the screen on any of them.
        getContentResolver().registerContentObserver(uri, true, mPhotoContent);
    }

    // 获取当前相册的所有图片路径
    private void loadAlbum() {

        List<AlbumData.Thumbnails> photoFileList = AlbumData.getInstance().getThumbnails(imageBucketId);
        // Read before the padding is added below, because thumbnailList is the same list object
        // and grows by 6.
        mImageSize = photoFileList.size();
        List<AlbumData.Image> images = AlbumData.getInstance().loaderMediaImage(imageBucketId);
        mImgPathListForViewPager = new ArrayList<>();
        for (AlbumData.Image img : images) {
            mImgPathListForViewPager.add(img.filePath);
        }

        // A start position beyond the image list leaves the path empty, and onClick then ignores
        // the edit button.
        if (mImgPathListForViewPager.size() > currentPhotoPos) {
            currentPhotoPath = mImgPathListForViewPager.get(currentPhotoPos);
        } else {
            currentPhotoPath = "";
        }

        if (mBigPicVP != null)
            mBigPicVP.setOffscreenPageLimit(3);

        photoListAdapter = new PhotoListPagerAdapter(this, mImgPathListForViewPager, AlbumData.getInstance().getThumbnails(imageBucketId));
        mBigPicVP.setAdapter(photoListAdapter);
        mBigPicVP.setCurrentItem(currentPhotoPos);

        List<AlbumData.Thumbnails> thumbnailList = photoFileList;

        // Each pass adds one empty item at the front and one at the end, giving three at each end.
        // Photo i then lives at strip position i + 3, which lets the first and last photos reach
        // the middle of a seven-slot strip.
        for (int i=0; i<3; i++) {
            thumbnailList.add(0, null);//添加3个空Item
            thumbnailList.add(null);//添加3个空Item
        }
        mCount=thumbnailList.size();
        //设置recyclerview adapter
        mRecycleViewAdapter = new PhotoListRecycleAdapter(this,thumbnailList, mRvLayoutManager);
        mSmallPicRV.setAdapter(mRecycleViewAdapter);

        // The highlight is added on the next animation frame, once the scroll has laid out the
        // view holders it looks up.
        mSmallPicRV.scrollToPosition(currentPhotoPos);
        mRvLayoutManager.postOnAnimation(new Runnable() {
            @Override
            public void run() {
                addItemsBorder();
            }
        });

        final boolean pauseOnScroll = false;
        final boolean pauseOnFling = true;
        // This is a second scroll listener on the strip, next to the one added in onCreate;
        // clearOnScrollListeners in onDestroy removes both.
        NewPauseOnScrollListener listener = new NewPauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
        listener.setContext(this);
        mSmallPicRV.addOnScrollListener(listener);
    }
    @Override
    protected void onResume() {
        super.onResume();
        ActivityUtil.setCurrentActvivityName(this.getClass());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only a touch-driven pager swipe moves the strip, so that a pager moved by the strip does
        // not feed back into it. The offset is the fraction of the swipe times one thumbnail
        // width; for example, 0.5 × 154 gives 77 px.
        if (mIsMovingVP) {
            int deltaMotion = (int) (itemPxWidth * positionOffset);
            if (position > currentPhotoPos)
                mRvLayoutManager.scrollToPositionWithOffset(position, deltaMotion);
            else
                mRvLayoutManager.scrollToPositionWithOffset(position, -deltaMotion);
            // An offset this close to zero means the page has settled, so the strip is snapped to
            // exactly that position.
            if (positionOffset - 0.0 < 0.0000001)
                mRvLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mViewPageScrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // When the strip is not leading, re-centring it on the current photo fixes any partial
            // offset left by onPageScrolled.
            if (!mIsMovingRV)
                mRvLayoutManager.scrollToPositionWithOffset(currentPhotoPos, 0);
        } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            removeItemsBorder();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While the strip is moving, it owns currentPhotoPos, and a page change caused by its
        // setCurrentItem calls must not overwrite it.
        if (!mIsMovingRV)
            currentPhotoPos = position;

        if (mImgPathListForViewPager != null) {
            if (currentPhotoPos < mImgPathListForViewPager.size())
                currentPhotoPath = mImgPathListForViewPager.get(currentPhotoPos);
        } else {
            currentPhotoPath = "";
        }

        addItemsBorder();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both Glide's and ImageLoader's memory caches are dropped whenever the screen is no
        // longer visible.
        Glide.get(getApplicationContext()).clearMemory();
        ImageLoader.getInstance().clearMemoryCache();// 清空图片缓存
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPhotoContent != null) {
            // The observer was registered in onCreate; unregistering it stops media changes from
            // reaching a destroyed activity.
            getContentResolver().unregisterContentObserver(mPhotoContent);
        }

        if (mBigPicVP != null) {
            mBigPicVP.removeOnPageChangeListener(this);
        }

        if (mSmallPicRV != null) {
            mSmallPicRV.clearOnScrollListeners();
        }
    }
    /**
     * 设置标题
     */
    public void setTitle(String albumTitle) {
        mTitle.setText(albumTitle);
    }
    @Override
    public void onClick(View v) {
        // The caller passed in "from_where" decides which editor the edit button opens. In every
        // branch, back is debounced to 200 ms, and edit does nothing while currentPhotoPath is
        // empty.
        switch (activityFrom) {
            case FilterEdit:
                if (v == mBack) {
                    if (!ToolUtils.isFastDoubleClick(200)) {
                        ImageLoader.getInstance().clearMemoryCache();
                        finish();
                    }
                } else if (v == mEditBar) {
                    if (!currentPhotoPath.isEmpty()) {
                        ImageLoader.getInstance().clearMemoryCache();
                        // The screen finishes after starting the editor, so the overridden finish
                        // still reports a changed position.
                        ActivityJumpController.startSeniorEditForGotSamplePhoto(this , currentPhotoPath);
                        finish();
                    }
                }
                break;
            case FilterDetail:
                if (v == mBack) {
                    if (!ToolUtils.isFastDoubleClick(200)) {
                        ImageLoader.getInstance().clearMemoryCache();
                        finish();
                    }
                } else if (v == mEditBar) {
                    if (!currentPhotoPath.isEmpty()) {
                        ImageLoader.getInstance().clearMemoryCache();
                        ActivityJumpController.startBasicEditFromFilterDetail(this, currentPhotoPath,"");
                        finish();
                    }
                }
                break;
            case AvatarEdit:
                // The avatar picker hands the photo back to its caller (request 1) under
                // "photo_path"; super.finish() leaves out the home's position result.
                if (v == mEditBar && !currentPhotoPath.isEmpty()) {
                    setResult(RESULT_OK, getIntent().putExtra("photo_path", currentPhotoPath));
                    super.finish();
                    break;
                }
                // The back button works as in the default case.
            default:
                if (v == mBack) {
                    if (!ToolUtils.isFastDoubleClick(200)) {
                        ImageLoader.getInstance().clearMemoryCache();
                        finish();
                    }
                } else if (v == mEditBar) {
                    if (!currentPhotoPath.isEmpty()) {
                        ImageLoader.getInstance().clearMemoryCache();
                        ActivityJumpController.startBasicEditFromSlide(this,currentPhotoPath,currentPhotoPos);
                        finish();
                    }
                }
                break;
        }
    }
    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        // Calls the overridden finish, so a system back press also delivers the position result.
        finish();
    }

    private void setResultIntent() {
        // A result is set only when the position changed. Its code is 1000, and the new index is
        // under "big_photo_position" on the original intent.
        if (mSavePhotoPos != currentPhotoPos) {
            Intent intent = getIntent();
            intent.putExtra("big_photo_position", currentPhotoPos);
            setResult(1000, intent);
        }
    }

    @Override
    public void finish() {
        setResultIntent();
        super.finish();
    }

    private void addItemsBorder() {

        if (mSmallPicRV != null) {
            // Nothing is done until the holder for the current photo, which is shifted by the 3
            // padding items, is laid out. Then the marker is hidden on every other visible item
            // and shown on the current one.
            if (mSmallPicRV.findViewHolderForAdapterPosition(currentPhotoPos + 3) != null) {
                int nStartPos = mRvLayoutManager.findFirstVisibleItemPosition();
                int nEndPos = mRvLayoutManager.findLastVisibleItemPosition();
                for (int n = nStartPos; n <= nEndPos; n ++) {

                    if (n != currentPhotoPos + 3 && n >= 0) {

                        PhotoListRecycleAdapter.RecyclePhotoListViewHolder holder =
                                (PhotoListRecycleAdapter.RecyclePhotoListViewHolder) mSmallPicRV.findViewHolderForAdapterPosition(n);
                        holder.mSelectedView.setVisibility(View.GONE);
                    }
                }

                if (currentPhotoPos < mImageSize) {
                    PhotoListRecycleAdapter.RecyclePhotoListViewHolder holder =
                            (PhotoListRecycleAdapter.RecyclePhotoListViewHolder) mSmallPicRV.findViewHolderForAdapterPosition(currentPhotoPos + 3);
                    holder.mSelectedView.setVisibility(View.VISIBLE);
                } else if (currentPhotoPos == mImageSize) {
                    PhotoListRecycleAdapter.RecyclePhotoListViewHolder holder =
                            (PhotoListRecycleAdapter.RecyclePhotoListViewHolder) mSmallPicRV.findViewHolderForAdapterPosition(currentPhotoPos + 2);
                    holder.mSelectedView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void removeItemsBorder() {
    }


    /**
     * 监听相册媒体库的变化
     */
    class PhotoContent extends ContentObserver {

        public PhotoContent(Handler handler) {
            super(handler);
        }

        /**
         * Any change in the media store closes the screen through the overridden finish, so a
         * changed position is still reported to the caller.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            PhotoPreviewActivity.this.finish();
        }
    }


}
