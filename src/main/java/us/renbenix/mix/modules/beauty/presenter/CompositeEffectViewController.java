/*
 * Runs the composite-filter bottom menu of the beauty editor. The menu is inflated once and shows
 * a horizontal list through BeautyCompositeAdapter. mCurrentItemBean holds the selected composite
 * effect, and every path that changes it keeps it in step with the effect the presenter is
 * rendering. Selections, the modify panel opening or closing, tab switches and slider drags are
 * each pushed to the shared UndoManager as their own UndoOperation. Those operations call back
 * into this controller to restore list highlight, panel state and rendered effect. A full-size
 * BeautyRenderFragment can replace the list, and its close animation drives the follow-up
 * selection. setEditBitmap and setUndoManager must run before the first attach or slider use.
 */
package us.renbenix.mix.modules.beauty.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.Camera360Lib.utils.FileUtils;
import com.renbenix.Camera360Lib.utils.NetworkUtils;
import com.renbenix.Camera360Lib.utils.SystemUtils;
import com.renbenix.edit.sdk.utils.AESEncrypt;
import com.renbenix.ui.widget.SeekBar;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import us.renbenix.framework.ui.imageloader.ImageLoaderView;
import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.model.EffectDatabaseHelper;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.CompositeEffectPack;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
import us.renbenix.mix.modules.beauty.BeautyCompositeAdapter;
import us.renbenix.mix.modules.beauty.BeautyController;
import us.renbenix.mix.modules.beauty.BeautyRenderFragment;
import us.renbenix.mix.modules.beauty.MyAnimator;
import us.renbenix.mix.modules.beauty.SimpleAdjustAdapter;
import us.renbenix.mix.modules.beauty.filtermanager.FilterManagerActivity;
import us.renbenix.mix.modules.beauty.filtermanager.FilterManagerFragment;
import us.renbenix.mix.modules.beauty.realtimerender.PhotoManager;
import us.renbenix.mix.modules.beauty.undo.FloatAdjustUndoOperation;
import us.renbenix.mix.modules.beauty.undo.IUndoController;
import us.renbenix.mix.modules.beauty.undo.IntAdjustUndoOperation;
import us.renbenix.mix.modules.beauty.undo.UndoManager;
import us.renbenix.mix.modules.beauty.undo.UndoOperation;
import us.renbenix.mix.modules.beauty.undo.UndoOwner;
import us.renbenix.mix.modules.beauty.view.OnMenuChangeView;
import us.renbenix.mix.modules.beauty.view.TouchRelativeLayout;
import us.renbenix.mix.modules.camera.util.ApiHelper;
import us.renbenix.mix.modules.saveshare.MixShareManager;
import us.renbenix.mix.modules.saveshare.ShareManager;
import us.renbenix.mix.modules.settings.login.LoginManager;
import us.renbenix.mix.modules.settings.login.model.User;
import us.renbenix.mix.modules.synchronization.AddSynchronizationCompositeEffectBean;
import us.renbenix.mix.modules.synchronization.SyncFilterOrders;
import us.renbenix.mix.modules.synchronization.SynchronizationManager;
import us.renbenix.mix.modules.synchronization.SynchronizationModelHelper;
import us.renbenix.mix.modules.synchronization.SynchronizationSharedPreferences;
import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.api.ApiConstants;
import us.renbenix.mix.toolkit.api.HttpRequest;
import us.renbenix.mix.toolkit.utils.ConstantUtil;
import us.renbenix.mix.toolkit.utils.FilterDataManager;
import us.renbenix.mix.toolkit.utils.LocaleSupport;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;
import us.renbenix.mix.toolkit.utils.ToolUtils;
import us.renbenix.mix.widget.CompositeRenameDialog;
import us.renbenix.mix.widget.CompositeSDKDialog;
import us.renbenix.mix.widget.CompositeShareDialog;
import us.renbenix.mix.widget.MixToast;

public class CompositeEffectViewController implements
    IUndoController, BeautyRenderFragment.OnItemClickListener,
    SimpleAdjustAdapter.OnItemClickListener, OnMenuChangeView.OnBackListner {

  /**
   * Used as the add, remove, move and change durations of the list's item animator, which
   * RecyclerView reads in milliseconds, so each list animation lasts 150 ms.
   */
  public static final int DURATION_ADD = 150;
  private static final String PACK_FACEBOOK = "com.facebook.katana";

  // -------------Composite-----------
  protected Activity mActivity;
  /**
   * Application context, used for preferences, database helpers, Glide and string lookups so that
   * none of them hold the Activity.
   */
  private Context mContext;
  private BeautyPresenter mPresenter;
  /**
   * Set at the end of initView; attachToParentView builds the views only while it is false, and
   * the public refresh and move methods do nothing until it is true.
   */
  private boolean mViewInited;
  /**
   * Lets the first attach with nothing selected skip notifyDataSetChanged, because the adapter was
   * created moments earlier in the same call.
   */
  private boolean mFirstInto;
  protected View mSaveFilter;

  private SeekBar mFilterStrengthSeekBar;
  private TextView mFilterStrengthView;

  private SeekBar mTextureSeekBar;
  private SeekBar mTextureAngelSeekBar;
  private TextView mTextureValue;
  private TextView mTextureAngelValue;

  protected RecyclerView mEffectsViewGroup;
  private BeautyCompositeAdapter mBeautyCompositeAdapter;
  private LinearLayoutManager mLinearLayoutManager;

  protected ImageView mCompositeEffectMgrBtn;
  private BeautyController.OnResetCheckListener mOnChangeControlListener;
  /**
   * Only a weak reference to the photo is kept; updateRecycleViewAdapter and
   * addOrUpdateRenderFragment call get() on it, so setEditBitmap has to run before the first
   * attach.
   */
  private WeakReference<Bitmap> mBitmapWptr;
  private SimpleAdjustAdapter.ItemBean mCurrentAdjustBean;

  /**
   * Busy flag for the background selection task: set before the task starts and cleared in
   * onPostExecute, so taps arriving while an effect loads are dropped rather than racing on
   * mCurrentItemBean.
   */
  private boolean mIsChange = false;

  private View mModifyGroupView;
  private View mModifyCancelView;
  private View mModifyFilterView;
  private View mModifyTextureView;

  private View mModifyFilterLayout;
  private View mModifyTextureLayout;
  private View mModifyMiddleLayout;


  private View mRenameView;
  private View mDeleteView;

  /**
   * Handles taps on single effects in the list. Tapping the effect that is already selected opens
   * its modify panel; tapping any other effect switches the selection off the UI thread.
   */
  private BeautyCompositeAdapter.OnSecondItemClickListener mOnSecondItemClickListener =
      new BeautyCompositeAdapter.OnSecondItemClickListener() {
    @Override
    public void onItemClick(View v, int position, final int offset, final BeautyCompositeAdapter.EffectSecondBean effectBean) {
      if (effectBean == null || effectBean.effect == null) {
        return;
      }
      if (mIsChange) {
        return;
      }
      // Second tap on the selected effect: scroll it into place if the adapter supplied an offset,
      // record the panel opening as a FilterModifyUndoOperation with isIn true, then show the
      // panel.
      if (mCurrentItemBean != null && mCurrentItemBean.equals(effectBean)) {
        if (offset != 0) {
          mLinearLayoutManager.scrollToPositionWithOffset(position, offset);
        }
        FilterModifyUndoOperation op = new FilterModifyUndoOperation(mUndoOwner);
        op.setParam(true);
        mUndoMgr.addUndoable(null, op);
        mEffectAdjustListener.onUndoStatusChanged();
        changeToModifyLayout();
      } else {
        // Marked busy before any UI change so repeated taps return at the check above until the
        // task below finishes.
        mIsChange = true;
        // The old item's highlight is cleared before the new one is set, and clearSelectedType
        // drops the pack-level selection, so only one effect shows as selected.
        if (mCurrentItemBean != null) {
          mBeautyCompositeAdapter.setCurrentSelectEffect(null);
          mBeautyCompositeAdapter.notifyItemChanged(mCurrentItemBean);
        }
        mBeautyCompositeAdapter.setCurrentSelectEffect(effectBean);
        mBeautyCompositeAdapter.notifyItemChanged(effectBean);
        mBeautyCompositeAdapter.clearSelectedType();

        if (mOnChangeControlListener != null) {
          mOnChangeControlListener.onResetCheck(true);
        }
        if (offset != 0) {
          mLinearLayoutManager.scrollToPositionWithOffset(position, offset);
        }

        // The effect list may need lazy loading, so the work runs in an AsyncTask with a progress
        // view shown in onPreExecute and hidden in onPostExecute.
        new AsyncTask<BeautyCompositeAdapter.EffectSecondBean, Void, Boolean>() {
          @Override protected void onPreExecute() {
            mEffectAdjustListener.showProgress();
          }

          @Override
          protected Boolean doInBackground(BeautyCompositeAdapter.EffectSecondBean... params) {
            if (params != null) {
              BeautyCompositeAdapter.EffectSecondBean effectBean = params[0];
              ensureCompositeEffectLoadedCompletely(effectBean.effect);
              // Order matters: tempOld must be captured before mCurrentItemBean changes and
              // tempNew after the listener applies the new effect, because both snapshots clone
              // whatever composite effect the presenter currently holds.
              BeautyCompositeAdapter.EffectSecondBean tempOld = getCurrentSecondItemBeanForModelArray(mCurrentItemBean);
              mCurrentItemBean = effectBean;
              mEffectAdjustListener.onSelectCompositeEffectNotUpdateUi(mCurrentItemBean.effect);
              BeautyCompositeAdapter.EffectSecondBean tempNew = getCurrentSecondItemBeanForModelArray(mCurrentItemBean);
              // The undo step is added here without the UI notification because this runs on the
              // worker thread; onUndoStatusChanged follows in onPostExecute once the task
              // succeeds.
              addFilterUndoNotUpdateUi(tempOld, tempNew);

              return true;
            }
            return false;
          }

          @Override protected void onPostExecute(Boolean aBoolean) {
            mEffectAdjustListener.hideProgress(aBoolean);
            if (aBoolean) {
              mEffectAdjustListener.onUndoStatusChanged();
            }
            mIsChange = false;
          }
        }.execute(effectBean);

      }
    }
  };

  /**
   * Heart button handler. In the favorite pack it removes the current selection from favorites and
   * clears mCurrentItemBean; elsewhere it toggles the current selection using its effect's
   * isFavorite flag.
   */
  private BeautyCompositeAdapter.OnFavoriteClickListener mFavoriteClickListener = new BeautyCompositeAdapter.OnFavoriteClickListener() {
    @Override
    public void onClick(BeautyCompositeAdapter.EffectSecondBean bean) {
      if ("favorite".equals(bean.effectType.packKey)) {
        mBeautyCompositeAdapter.removeFavoriteEffect(mCurrentItemBean);
        mCurrentItemBean = null;
      } else {
        if (mCurrentItemBean.effect.isFavorite) {
          mBeautyCompositeAdapter.removeFavoriteEffect(mCurrentItemBean);
        } else {
          mBeautyCompositeAdapter.addFavoriteEffect(mCurrentItemBean);
        }
      }
    }
  };

  private OnEffectAdjustListener mEffectAdjustListener;

  // 复合滤镜
  private BeautyRenderFragment mBeautyRenderFragment;
  /**
   * Activity fragment manager, used to find, add and remove the full-size render fragment in
   * R.id.render_fragment.
   */
  private FragmentManager mFragmentManager;
  protected ImageView mBigRenderView;

  private BeautyCompositeAdapter.EffectSecondBean mCurrentItemBean;
  /**
   * Snapshot taken on each attach: the selection's fields when there is one, plus a clone of the
   * presenter's composite effect in every case.
   */
  private BeautyCompositeAdapter.EffectSecondBean mSaveBean;

  // 1001: render fragment hidden, 1002: render fragment shown
  private int mModel = BeautyCompositeAdapter.MODEL_NORMAL;

  private PopupWindow mPopupWindow;
  private BeautyCompositeAdapter.ItemBean mPopSelectedBean;

  /**
   * Set by refreshEffectDelayed. The pack refresh is then postponed until a render-fragment close
   * animation ends, the pack popup is dismissed, or the next attach; each of those calls
   * updatePack and clears the flag.
   */
  private boolean mRefreshDelayed;

  private SynchronizationModelHelper mDBHelper;
  private ShareDialog mShareDialog;
  private EffectDatabaseHelper mEffectDBHelper;
  private View mEditCompositeLayout;
  private View mProgressLayout;

  private HttpRequest mRequest;

  public static final String SHARE_KEY = "filterKey";
  public static final String SHARE_ID = "userId";

  /**
   * Share URLs already obtained, keyed by effect key; share consults it first so a repeat share of
   * the same effect needs no lookup or request.
   */
  private HashMap<String, String> mAllUrls = new HashMap<>();
  private UndoOwner mUndoOwner;
  private UndoManager mUndoMgr;
  private UndoListener mUndoListener;


  /**
   * Only stores references; no view is built here. Inflation and adapter setup wait for the first
   * attachToParentView.
   */
  public CompositeEffectViewController(Activity activity, int resDisplayModel, BeautyPresenter presenter) {
    mActivity = activity;
    mContext = mActivity.getApplicationContext();
    mPresenter = presenter;
    mViewInited = false;
    mFirstInto = true;
    mFragmentManager = mActivity.getFragmentManager();
  }

  /**
   * A repeated tap on the same adjust item (isSame) does nothing. makeAdjust must run before
   * mCurrentAdjustBean is replaced, because it uses the old bean to revert the previous values.
   */
  @Override
  public void onItemClick(int position, SimpleAdjustAdapter.ItemBean itemBean, boolean isSame) {
    if (!isSame) {
      makeAdjust(itemBean);
      mCurrentAdjustBean = itemBean;
    }
  }

  /**
   * Creates the AlphaBlending entry if missing before its parameter is read. The listener is
   * detached while range and value are set and reattached afterwards, so any callback the bar
   * raises during setup reaches no listener.
   */
  private void updateFilterStrengthUI() {
    mPresenter.initEffectModelEntry(Effect.Type.AlphaBlending);

    AdjustItemKey adjustItemKey = AdjustHelper.getFilterStrengthAdjustItemKey();
    AdjustItem item = mPresenter.getAdjustItemData(adjustItemKey);
    ParamFloatItem paramItem = (ParamFloatItem) item.paramItem;
    mFilterStrengthSeekBar.setOnSeekChangeListener(null);
    mFilterStrengthSeekBar.setSeekLength(paramItem.min, paramItem.max,  // number
        paramItem.min, paramItem.step, new AlphaBlendingTransformer());
    mFilterStrengthSeekBar.setValueFromModel(paramItem.value);
    mFilterStrengthSeekBar.setOnSeekChangeListener(new SeekBarChangeListener(adjustItemKey, 0, mFilterStrengthView));
    // The label uses the same reversal as the bar; for example, a model value of 30 goes through
    // 100 - 30 = 70 and is shown as "70%".
    mFilterStrengthView.setText(Math.round(new AlphaBlendingTransformer().transform(paramItem.value, false)) + "%");
  }

  /**
   * Reads the first two adjust keys of the effect: index 0 drives the texture strength bar, whose
   * range is forced to start at 10, and index 1 drives the angle bar, which starts at 0. The list
   * must therefore hold at least two keys. The index passed to each SeekBarChangeListener chooses
   * the % or ° suffix.
   */
  @SuppressWarnings("SuspiciousNameCombination")
  public void setShadow(Effect effect) {
    List<AdjustItemKey> adjustListKey = AdjustHelper.getEffectParamList(effect.key);
    AdjustItemKey shadowKey = adjustListKey.get(0);
    AdjustItem shadow = mPresenter.getAdjustItemData(shadowKey);
    ParamFloatItem paramFloatItem = (ParamFloatItem) shadow.paramItem;

    mTextureSeekBar.setOnSeekChangeListener(null);
    mTextureSeekBar.setSeekLength(10.0f, paramFloatItem.max, 10.0f, paramFloatItem.step);
    mTextureSeekBar.setDefaultValue(paramFloatItem.value);
    mTextureSeekBar.setOnSeekChangeListener(new SeekBarChangeListener(shadowKey, 0, mTextureValue));
    // The cast truncates, so a value of 55.7 is shown as "55%".
    mTextureValue.setText((int) paramFloatItem.value + "%");

    AdjustItemKey shadowAngelKey = adjustListKey.get(1);
    AdjustItem shadowAngel = mPresenter.getAdjustItemData(shadowAngelKey);
    ParamFloatItem paramAngelFloatItem = (ParamFloatItem) shadowAngel.paramItem;
    mTextureAngelSeekBar.setOnSeekChangeListener(null);
    mTextureAngelSeekBar.setSeekLength((int) paramAngelFloatItem.min, (int) paramAngelFloatItem.max, 0, paramAngelFloatItem.step);
    mTextureAngelSeekBar.setDefaultValue(paramAngelFloatItem.value);
    mTextureAngelSeekBar.setOnSeekChangeListener(new SeekBarChangeListener(shadowAngelKey, 1, mTextureAngelValue));
    mTextureAngelValue.setText((int) paramAngelFloatItem.value + "°");

  }

  private String mBitmapUUID;

  /**
   * Stores the bitmap weakly and forwards it to the adapter and the render fragment when they
   * already exist. Later-created views read it back from mBitmapWptr.
   */
  public void setEditBitmap(Bitmap bitmap, String pictureUUID) {
    mBitmapWptr = new WeakReference<>(bitmap);
    mBitmapUUID = pictureUUID;
    if (mBeautyCompositeAdapter != null) {
      mBeautyCompositeAdapter.setEditBitmap(bitmap, pictureUUID);
    }
    if (mBeautyRenderFragment != null) {
      mBeautyRenderFragment.setEditBitmap(bitmap, mBitmapUUID);
    }
  }

  /**
   * The first call builds views, adapter, database helpers and the share dialog. Every call then
   * puts the menu into the container and reconciles the selection with the presenter. When the
   * presenter has effects and an undo composite key, mCurrentItemBean is rebuilt if its key
   * differs; otherwise the selection is cleared.
   */
  public void attachToParentView(TouchRelativeLayout containerView) {
    if (!mViewInited) {
      initView();

      updateRecycleViewAdapter();

      BeautyCompositeAdapter.EffectFirstBean bean = mBeautyCompositeAdapter.getFirstBean();
      if (bean != null) {
        mBeautyCompositeAdapter.initFirstTypeNoAnim(bean);
      }
      mDBHelper = new SynchronizationModelHelper(mContext);

      mEffectDBHelper = new EffectDatabaseHelper(mContext, EffectDatabaseHelper.DB_NAME,
                      null, EffectDatabaseHelper.VERSION);
      //-------facebook start
      FacebookSdk.sdkInitialize(mContext);
      // The share dialog is tied to the Activity and later passed to ShareManager for non-Chinese
      // locales.
      mShareDialog = new ShareDialog(mActivity);
      //-------facebook end

    }
    // The container may still hold another menu, so it is emptied before this one is added.
    containerView.removeAllViews();
    containerView.addView(mEditCompositeLayout);
    // A fresh weak-reference UndoListener is made on every attach; slider undo operations created
    // afterwards report through it.
    mUndoListener = new UndoListener(this);

    boolean isChange = !mPresenter.isNoEffectModelArray(mPresenter.getEffectModelArray());
    String key = mPresenter.getUndoCompositeEffectKey();
    if (isChange && !TextUtils.isEmpty(key)) {
      if (mCurrentItemBean == null || !key.equals(mCurrentItemBean.key)) {
        mCurrentItemBean = newCurrentItemBean(key);
      }
    } else {
      if (mBeautyCompositeAdapter != null) {
        mBeautyCompositeAdapter.setCurrentSelectEffect(null);
        mBeautyCompositeAdapter.notifyItemChanged(mCurrentItemBean);
      }
      mCurrentItemBean = null;
    }
    // With a selection, the list opens that effect's pack. Without one, only attaches after the
    // first force a full rebind so the list reflects changes made while it was detached.
    if (mBeautyCompositeAdapter != null) {
      if (mCurrentItemBean != null) {
        mBeautyCompositeAdapter.openPackToSelectEffect(mCurrentItemBean);
      } else {
        if (mFirstInto) {
          mFirstInto = false;
        } else {
          mBeautyCompositeAdapter.notifyDataSetChanged();
        }
      }
    }
    if (mOnChangeControlListener != null) {
      mOnChangeControlListener.onResetCheck(isChange);
    }

    mSaveBean = new BeautyCompositeAdapter.EffectSecondBean();
    if (mCurrentItemBean != null) {
      mCurrentItemBean.copy(mSaveBean);
    }
    // The effect stored in mSaveBean is a clone, so later edits to the presenter's composite
    // effect do not alter this snapshot.
    mSaveBean.effect = (CompositeEffect) mPresenter.getCompositeEffect().clone();

    // A refresh deferred while the menu was away is applied now that the list is visible again.
    if (mRefreshDelayed) {
      mBeautyCompositeAdapter.updatePack();
      mRefreshDelayed = false;
    }

    showUpdateTipsDialog();
  }

  /**
   * Builds a type 1 bean placed in the "mine" pack for the given key. It looks the effect up in
   * the stored list and falls back to a clone of the presenter's current composite effect when no
   * stored effect has that key. If no "mine" pack exists, effectType stays null.
   */
  private BeautyCompositeAdapter.EffectSecondBean newCurrentItemBean(String key) {
    BeautyCompositeAdapter.EffectSecondBean selectedBean = new BeautyCompositeAdapter.EffectSecondBean();
    selectedBean.type = 1;

    List<CompositeEffectPack> list = BeautyPresenter.getCompositeEffectPackList(mContext);
    for (CompositeEffectPack pack : list) {
      if ("mine".equals(pack.packKey)) {
        selectedBean.effectType = pack;
        break;
      }
    }
    List<CompositeEffect> effectList = BeautyPresenter.getCompositeEffectList(mContext);
    for (CompositeEffect e : effectList) {
      if (e.key.equals(key)) {
        selectedBean.effect = e;
        break;
      }
    }
    if (selectedBean.effect == null) {
      selectedBean.effect = (CompositeEffect)mPresenter.getCompositeEffect().clone();
    }
    selectedBean.key = key;
    return selectedBean;
  }

  /**
   * The reset control is enabled when an effect is selected or the presenter still has any effect
   * applied.
   */
  public void updateView() {
    if (mOnChangeControlListener != null) {
      mOnChangeControlListener.onResetCheck(mCurrentItemBean != null || !mPresenter.isNoEffectModelArray(mPresenter.getEffectModelArray()));
    }
  }

  public void setOnEffectAdjustListener(OnEffectAdjustListener listener) {
    mEffectAdjustListener = listener;
  }

  public void setOnResetCheckListener(BeautyController.OnResetCheckListener listener) {
    mOnChangeControlListener = listener;
  }

  /**
   * Shows how many composites were updated; both buttons only dismiss. refreshEffect runs right
   * after show, so the list reloads without waiting for the dialog.
   */
  public void updateComposites(int count) {
    final CompositeSDKDialog dialog = new CompositeSDKDialog(mActivity);
    dialog.setMessage(String.format(mContext.getString(R.string.composite_effect_update), count));
    dialog.setPositiveBtn(0, R.string.composite_sdk_ok, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.setNegativeBtn("", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
    refreshEffect();
  }

  /**
   * The stored count is zeroed before the dialog opens, so each batch of updates is announced
   * once; a count of 0 shows nothing.
   */
  private void showUpdateTipsDialog() {
    int currentCount = SynchronizationSharedPreferences.getUpdateCount(mContext);
    if (currentCount != 0) {
      SynchronizationSharedPreferences.setUpdateCount(mContext, 0);
      updateComposites(currentCount);
    }
  }

  /**
   * The open pack is read before initData rebuilds the data, then either that pack or the selected
   * effect's pack is reopened.
   */
  public void showCompositesBySelectedItem() {
    BeautyCompositeAdapter.EffectFirstBean bean = mBeautyCompositeAdapter.getOpenPack();
    mBeautyCompositeAdapter.initData();
    mBeautyCompositeAdapter.notifyDataSetChanged();
    if (mCurrentItemBean == null) {
      if (bean != null) {
        mBeautyCompositeAdapter.open(bean);
      }
    } else {
      mBeautyCompositeAdapter.openPackToSelectEffect(mCurrentItemBean);
    }
  }

  /**
   * Selects the first effect in the stored list whose packKey is "mine" and removes its key
   * through rmFilterNoUseKey. With the view built, the change goes through the undo stack and
   * refreshes the list. Without it, the selection and rendered effect are set silently and the
   * next attach opens the pack.
   */
  public void showCompositeByAddMineNewItem() {

    BeautyCompositeAdapter.EffectSecondBean selectedBean = new BeautyCompositeAdapter.EffectSecondBean();
    selectedBean.type = 1;

    List<CompositeEffectPack> list = BeautyPresenter.getCompositeEffectPackList(mContext);
    for (CompositeEffectPack pack : list) {
      if ("mine".equals(pack.packKey)) {
          selectedBean.effectType = pack;
          break;
      }
    }
    List<CompositeEffect> effectList = BeautyPresenter.getCompositeEffectList(mContext);
    for (CompositeEffect effect : effectList) {
      if ("mine".equals(effect.packKey)) {
        selectedBean.effect = effect;
        selectedBean.key = effect.key;
        FilterDataManager.instance().rmFilterNoUseKey(effect.key);
        break;
      }
    }
    if (mEditCompositeLayout != null && mViewInited) {
      if (mModifyGroupView.getVisibility() == View.VISIBLE) {
        // Going through performClick records the panel closing as an undo step exactly like a user
        // tap, including that listener's 500 ms double-click guard.
        mModifyCancelView.performClick();
      }

      // The snapshot is taken before the new effect is applied, so undo returns to whatever was
      // rendered before the new item was added.
      BeautyCompositeAdapter.EffectSecondBean tempOld = getCurrentSecondItemBeanForModelArray(mCurrentItemBean);
      ensureCompositeEffectLoadedCompletely(selectedBean.effect);
      mEffectAdjustListener.onSelectCompositeEffectNotUpdateUi(selectedBean.effect);
      mCurrentItemBean = selectedBean;
      mBeautyCompositeAdapter.initData();
      mBeautyCompositeAdapter.notifyDataSetChanged();
      mBeautyCompositeAdapter.openPackToSelectEffect(selectedBean);

      BeautyCompositeAdapter.EffectSecondBean tempNew = getCurrentSecondItemBeanForModelArray(selectedBean);
      addFilterUndo(tempOld, tempNew);
      updateView();
    } else {
      mCurrentItemBean = selectedBean;
      ensureCompositeEffectLoadedCompletely(mCurrentItemBean.effect);
      mEffectAdjustListener.onSelectCompositeEffectNotUpdateUi(mCurrentItemBean.effect);
    }

  }

  public void updateLockComposite() {
    if (mEffectsViewGroup != null && mBeautyCompositeAdapter != null) {
      mBeautyCompositeAdapter.notifyDataSetChanged();
    }
  }

  public CompositeEffect getSelectedCompositeEffect() {
    return mCurrentItemBean == null ? null : mCurrentItemBean.effect;
  }

  public String getSelectedCompositeEffectKey() {
    CompositeEffect ce = getSelectedCompositeEffect();
    return ce != null ? ce.key : null;
  }

  /**
   * Inflates the menu and wires every control. The inflated root must be an OnMenuChangeView,
   * because its title and back handling are set through that type.
   */
  private void initView() {
    mEditCompositeLayout = View.inflate(mActivity, R.layout.edit_bottom_menu_composite_layout, null);

    OnMenuChangeView onMenuChangeView = (OnMenuChangeView) mEditCompositeLayout;
    onMenuChangeView.setTitle(R.string.edit_filter_title);
    onMenuChangeView.setOnBackListner(this);

    mEffectsViewGroup = (RecyclerView) mEditCompositeLayout.findViewById(R.id.main_bottom_composites);
    mEffectsViewGroup.setOnScrollListener(new PhotoManager.PauseOnScrollListener(true, true));
    // A horizontal LinearLayoutManager is kept in a field because the adapter and the tap handler
    // scroll through it with scrollToPositionWithOffset.
    mLinearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
    mEffectsViewGroup.setLayoutManager(mLinearLayoutManager);

    // The custom item animator is set only when ApiHelper.AFTER_JELLY_BEAN_MR1 is true; other
    // devices keep the RecyclerView default animator.
    if (ApiHelper.AFTER_JELLY_BEAN_MR1){
      mEffectsViewGroup.setItemAnimator(new MyAnimator());
      mEffectsViewGroup.getItemAnimator().setAddDuration(DURATION_ADD);
      mEffectsViewGroup.getItemAnimator().setRemoveDuration(DURATION_ADD);
      mEffectsViewGroup.getItemAnimator().setMoveDuration(DURATION_ADD);
      mEffectsViewGroup.getItemAnimator().setChangeDuration(DURATION_ADD);
    }


    mBigRenderView = (ImageView) mEditCompositeLayout.findViewById(R.id.edit_bottom_btn_ce_render_big);
    // Opens the full-size render view with every list item and the currently open pack. It returns
    // early when the list is empty or its first item is null.
    mBigRenderView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        List<BeautyCompositeAdapter.ItemBean> effectParamList = mBeautyCompositeAdapter.getAllEffect();
        if (effectParamList == null || effectParamList.isEmpty()
            || effectParamList.get(0) == null) {
          return;
        }
        BeautyCompositeAdapter.EffectFirstBean openType = mBeautyCompositeAdapter.getOpenPack();
        addOrUpdateRenderFragment(effectParamList, openType);
      }
    });

    mSaveFilter = mEditCompositeLayout.findViewById(R.id.imgSaveFilter);
    mCompositeEffectMgrBtn = (ImageView) mEditCompositeLayout.findViewById(R.id.edit_bottom_btn_ce_manager);
    mCompositeEffectMgrBtn.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        // Double launches within 400 ms are ignored. The manager screen gets a mutable ARGB_8888
        // copy of the edit bitmap as an extra, and its result comes back under
        // BEAUTY_ACTIVITY_REQUEST_FILTER_MGR.
        if (!ToolUtils.isFastDoubleClick(400)) {
          Bitmap bitmap = mBeautyCompositeAdapter.getEditBitmap();
          Intent intent = new Intent(mActivity, FilterManagerActivity.class);
          intent.putExtra(FilterManagerFragment.FILTER_MANAGER_PATH, bitmap.copy(Bitmap.Config.ARGB_8888, true));
          mActivity.startActivityForResult(intent, ConstantUtil.BEAUTY_ACTIVITY_REQUEST_FILTER_MGR);
        }
      }
    });

    // Looked up on the Activity, not in the menu layout, so the sharing progress view belongs to
    // the host screen.
    mProgressLayout = mActivity.findViewById(R.id.progress_layout);



    // 复合滤镜的编辑状态
    mModifyGroupView = mEditCompositeLayout.findViewById(R.id.filter_second_edit);

    mModifyCancelView = mEditCompositeLayout.findViewById(R.id.edit_bottom_second_back);
    mModifyCancelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closing records a FilterModifyUndoOperation with isIn false together with whether the
        // texture tab was showing, so undo can reopen the panel on the same tab.
        if (!ToolUtils.isFastDoubleClick(500)) {
          FilterModifyUndoOperation op = new FilterModifyUndoOperation(mUndoOwner);
          op.setParam(false);
          op.setTextureIsShow(mModifyTextureLayout.getVisibility() == View.VISIBLE);
          mUndoMgr.addUndoable(null, op);
          mEffectAdjustListener.onUndoStatusChanged();

          hideModifyView();
        }
      }
    });

    mModifyFilterLayout = mEditCompositeLayout.findViewById(R.id.edit_second_filter_layout);
    mModifyTextureLayout = mEditCompositeLayout.findViewById(R.id.edit_second_texture_layout);
    mModifyMiddleLayout = mEditCompositeLayout.findViewById(R.id.filter_second_tab);
    mModifyFilterView = mEditCompositeLayout.findViewById(R.id.edit_second_filter);
    mModifyFilterView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Acts only when the tab actually changes; setParam(false) records that the filter tab was
        // the target, so undo goes back to texture.
        if (!mModifyFilterView.isSelected()) {
          mModifyFilterView.setSelected(true);
          mModifyTextureView.setSelected(false);
          mModifyFilterLayout.setVisibility(View.VISIBLE);
          mModifyTextureLayout.setVisibility(View.GONE);

          FilterModifyTabUndoOperation op = new FilterModifyTabUndoOperation(mUndoOwner);
          op.setParam(false);
          mUndoMgr.addUndoable(null, op);
          mEffectAdjustListener.onUndoStatusChanged();
        }
      }
    });

    mModifyTextureView = mEditCompositeLayout.findViewById(R.id.edit_second_texture);
    mModifyTextureView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!mModifyTextureView.isSelected()) {
          mModifyFilterView.setSelected(false);
          mModifyTextureView.setSelected(true);
          mModifyFilterLayout.setVisibility(View.GONE);
          mModifyTextureLayout.setVisibility(View.VISIBLE);

          FilterModifyTabUndoOperation op = new FilterModifyTabUndoOperation(mUndoOwner);
          op.setParam(true);
          mUndoMgr.addUndoable(null, op);
          mEffectAdjustListener.onUndoStatusChanged();
        }
      }
    });

    // 滤镜强度 seekbar
    View StrengthLabel = mEditCompositeLayout.findViewById(R.id.edit_second_filter_label);
    // Tapping the strength label or its value text resets the bar through setUndoValue rather than
    // setting a value directly.
    StrengthLabel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mFilterStrengthSeekBar.setUndoValue(100.0f);
      }
    });

    mFilterStrengthSeekBar = (SeekBar) mEditCompositeLayout.findViewById(R.id.edit_second_filter_bar);
    mFilterStrengthView = (TextView) mEditCompositeLayout.findViewById(R.id.edit_second_filter_value);
    mFilterStrengthView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mFilterStrengthSeekBar.setUndoValue(100.0f);
      }
    });

    // 修改滤镜名称
    mRenameView = mEditCompositeLayout.findViewById(R.id.edit_second_filter_rename);
    // The rename dialog starts with the localized name. Confirming renames the effect in the
    // presenter and in memory, refreshes the list row and the render fragment if it is visible,
    // and queues a rename task for synchronization. A selection must exist, which holds while the
    // modify panel is open.
    mRenameView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String effectName = LocaleSupport.getLocaleNameFromGlobalizedName(mCurrentItemBean.effect.name);
        final CompositeRenameDialog dialog = new CompositeRenameDialog(mActivity, effectName);
        dialog.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            String name = dialog.getName();
            mPresenter.renameCompositeEffect(mCurrentItemBean.effect, name);
            mCurrentItemBean.effect.name = name;
            mBeautyCompositeAdapter.notifyRenameChanged(mCurrentItemBean);
            if (mBeautyRenderFragment != null && mBeautyRenderFragment.isVisible()) {
              mBeautyRenderFragment.updateEffectName(mCurrentItemBean.effect);
            }
            SynchronizationManager.getInstance(mContext).addRenameTaskToSyncDB(mCurrentItemBean.effect.key, dialog.getName());

            dialog.dismiss();
          }
        });
        dialog.show();
      }
    });
    // While rename is pressed, delete is disabled, and the delete button's listener does the
    // reverse, so the two cannot fire together. Returning false lets the normal click still
    // happen.
    mRenameView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          mDeleteView.setEnabled(false);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
          mDeleteView.setEnabled(true);
        }
        return false;
      }
    });

    // 删除滤镜
    mDeleteView = mEditCompositeLayout.findViewById(R.id.edit_second_filter_delete);
    // Deletion needs confirmation in a non-cancelable dialog. The effect's key is read for
    // synchronization and order-file removal before mCurrentItemBean is cleared, and that order
    // must stay.
    mDeleteView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final CompositeSDKDialog dialog = new CompositeSDKDialog(mActivity);
        dialog.setTitle(R.string.beauty_delete_composite_effect_alert);
        dialog.setPositiveBtn(0, R.string.beauty_delete_positive_btn_text, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mBeautyCompositeAdapter.removeEffect(mCurrentItemBean);
            hideModifyView();
            SynchronizationManager.getInstance(mContext).deleteCompositeEffect(mCurrentItemBean.effect);
            SyncFilterOrders.removeOrderFromFile(mCurrentItemBean.effect.key);
            mCurrentItemBean = null;
            dialog.dismiss();
          }
        });
        dialog.setNegativeBtn(0, R.string.composite_sdk_cancel, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });
        dialog.setCancelable(false);
        dialog.show();
      }
    });
    mDeleteView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          mRenameView.setEnabled(false);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
          mRenameView.setEnabled(true);
        }
        return false;
      }
    });

    mTextureSeekBar = (SeekBar) mEditCompositeLayout.findViewById(R.id.edit_second_texture_bar);
    mTextureAngelSeekBar = (SeekBar) mEditCompositeLayout.findViewById(R.id.edit_second_texture_rotation_bar);
    mTextureValue = (TextView) mEditCompositeLayout.findViewById(R.id.edit_second_texture_value);
    mTextureAngelValue = (TextView) mEditCompositeLayout.findViewById(R.id.edit_second_texture_rotation_value);
    View textureLabel = mEditCompositeLayout.findViewById(R.id.edit_second_texture_label);
    textureLabel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The strength and angle bars reset to 100 and 0 respectively, through the same
        // setUndoValue path as the filter strength bar.
        mTextureSeekBar.setUndoValue(100);
      }
    });
    mTextureValue.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mTextureSeekBar.setUndoValue(100);
      }
    });
    View textureAngeLabel = mEditCompositeLayout.findViewById(R.id.edit_second_texture_rotation_label);
    textureAngeLabel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mTextureAngelSeekBar.setUndoValue(0);
      }
    });
    mTextureAngelValue.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mTextureAngelSeekBar.setUndoValue(0);
      }
    });


    // Picks up any BeautyRenderFragment already hosted in R.id.render_fragment; it is null when
    // none is present.
    mBeautyRenderFragment = (BeautyRenderFragment) mFragmentManager.findFragmentById(R.id.render_fragment);
    mViewInited = true;
  }

  /**
   * Mode 2 hides the save button, and the listener is attached in every mode.
   */
  public void setOnSaveEffectListener(int mode, View.OnClickListener onClickListener) {
    if (mode == 2) {
      mSaveFilter.setVisibility(View.GONE);
    }
    if (mSaveFilter != null) {
      mSaveFilter.setOnClickListener(onClickListener);
    }
  }

  public void updateSaveView(boolean isEnable) {
    if (mSaveFilter != null) {
      mSaveFilter.setEnabled(isEnable);
    }
  }

  /**
   * Acts only when the presenter has an effect applied. An open modify panel is closed first with
   * its own undo step. Then the before and after states of the clear are pushed as one selection
   * undo. The return value tells the caller whether anything was reset.
   */
  public boolean onReset() {
    boolean isChanged = false;
    if (!mPresenter.isNoEffectModelArray(mPresenter.getEffectModelArray())) {
      if (mModifyGroupView.getVisibility() == View.VISIBLE) {
        FilterModifyUndoOperation op = new FilterModifyUndoOperation(mUndoOwner);
        op.setParam(false);
        mUndoMgr.addUndoable(null, op);
        mEffectAdjustListener.onUndoStatusChanged();

        hideModifyView();
      }

      BeautyCompositeAdapter.EffectSecondBean oldBean = getCurrentSecondItemBeanForModelArray(mCurrentItemBean);
      clearCompositeEffect();
      BeautyCompositeAdapter.EffectSecondBean newBean = getCurrentSecondItemBeanForModelArray(null);
      addFilterUndo(oldBean, newBean);
      isChanged = true;
    }
    return isChanged;
  }

  /**
   * Builds an undo snapshot: the bean's fields if given, with its effect replaced by a clone of
   * what the presenter renders. Missing key and packKey on the clone are filled from the bean so
   * undo can find the list item again. With a null bean, effectType stays null, which
   * makePhotoToUndoAndRedo reads as no selection.
   */
  private BeautyCompositeAdapter.EffectSecondBean getCurrentSecondItemBeanForModelArray(BeautyCompositeAdapter.EffectSecondBean bean) {
    BeautyCompositeAdapter.EffectSecondBean item = new BeautyCompositeAdapter.EffectSecondBean();
    if (bean != null) {
      bean.copy(item);
    }
    item.effect = (CompositeEffect)mPresenter.getCompositeEffect().clone();

    if (bean != null && item.effect != null) {
      if (!TextUtils.isEmpty(bean.effect.key) && TextUtils.isEmpty(item.effect.key)) {
        item.effect.key = bean.effect.key;
        item.key = bean.key;
      }
      if (!TextUtils.isEmpty(bean.effect.packKey) && TextUtils.isEmpty(item.effect.packKey)) {
        item.effect.packKey = bean.effect.packKey;
      }
    }
    return item;
  }

  /**
   * Pushes the selection change and tells the listener the undo state changed; use this variant on
   * the UI thread.
   */
  private void addFilterUndo(BeautyCompositeAdapter.EffectSecondBean tempOld, BeautyCompositeAdapter.EffectSecondBean tempNew) {
    addFilterUndoNotUpdateUi(tempOld, tempNew);
    mEffectAdjustListener.onUndoStatusChanged();
  }

  /**
   * Variant without the listener call, for the background selection task, whose onPostExecute
   * makes that call itself.
   */
  private void addFilterUndoNotUpdateUi(BeautyCompositeAdapter.EffectSecondBean tempOld, BeautyCompositeAdapter.EffectSecondBean tempNew) {
    FilterSelectedUndoOperation op = new FilterSelectedUndoOperation(mUndoOwner);
    op.setParam(tempOld, tempNew);
    mUndoMgr.addUndoable(null, op);
  }

  /**
   * With a cached URL the dialog shows at once. Otherwise a background scan of the synchronization
   * table parses each row, decrypts its data when it is encrypted, and compares the JSON "key" to
   * the effect's key. A matching row is uploaded through shareFilter. No match or any exception
   * gives null, and the code falls back to the shareEffect server request.
   */
  private void share(final CompositeEffect effect) {
    mProgressLayout.setVisibility(View.VISIBLE);

    if (mAllUrls.containsKey(effect.key)) {
      String url = mAllUrls.get(effect.key);

      showShareDialog(effect, url);
      mProgressLayout.setVisibility(View.GONE);
    } else {
      new AsyncTask<Void, Void, String>() {

        @Override
        protected void onPostExecute(String bName) {
          if (!TextUtils.isEmpty(bName)) {
            AddSynchronizationCompositeEffectBean bean = AddSynchronizationCompositeEffectBean.getBean(bName);
            shareFilter(bean, effect);
          } else {
            shareEffect(effect);
          }
        }
        @Override
        protected String doInBackground(Void... params) {
          SQLiteDatabase db = null;
          Cursor cursor = null;
          try {
            db = mDBHelper.getWritableDatabase();
            // Every row is read and parsed in turn until one matches, so the cost grows with the
            // number of synchronized entries.
            cursor = db.rawQuery("SELECT info FROM synchronization", null);
            while (cursor.moveToNext()) {
              String string = cursor.getString(0);
              AddSynchronizationCompositeEffectBean onLineCompositeBean = AddSynchronizationCompositeEffectBean.getBean(string);
              String data = onLineCompositeBean.getData();
              if (!TextUtils.isEmpty(data)) {
                if (CompositeEffect.isJsonStrEncrypt(data)) {
                  data = AESEncrypt.decrypt(AESEncrypt.parseHexStr2Byte(data), AESEncrypt.getPassword());
                }
                JSONObject jsonObject = new JSONObject(data);
                String key = jsonObject.getString("key");
                if (effect.key.equals(key)) {
                  return string;
                }
              }
            }
            return null;
          } catch (Exception e) {
            e.printStackTrace();
            return null;
          } finally {
            // Database and cursor are closed in finally, so the early return on a match and the
            // exception path both release them.
            if (db != null && db.isOpen()) {
              db.close();
            }
            if (cursor != null) {
              cursor.close();
            }
          }
        }
      }.execute();
    }
  }

  /**
   * Any earlier request is cancelled first, so mRequest tracks a single share call. The owner id,
   * or the current user's id when it is empty, is sent with the effect key, and the "url" field of
   * the JSON reply is used. An error with a message retries once through shareSecondEffect using
   * the last login id. That path returns without hiding progress, because the retry hides it.
   */
  private void shareEffect(final CompositeEffect effect) {
    if (mRequest != null) {
      mRequest.cancel();
    }
    String shareId = effect.ownerId;
    if (TextUtils.isEmpty(effect.ownerId)){
      shareId = LoginManager.instance().getUser().getInfo().userId;
    }
    HashMap<String, String> params = new HashMap<>();
    params.put(SHARE_KEY, effect.key);
    params.put(SHARE_ID, shareId);

    mRequest = new HttpRequest(ApiConstants.API_URL_EFFECT_SHARE, params, new ApiCallback<String>() {
      @Override
      public void onResponse(String s, Object... objects) {
        String path = "";

        try {
          JSONObject json = new JSONObject(s);
          path = json.getString("url");
        } catch (Exception e) {
          e.printStackTrace();
        }
        // An empty path, whether from a missing field or unparsable JSON, ends in the failure
        // toast; a good path is shown and also cached.
        if (!TextUtils.isEmpty(path)) {
          showShareDialog(effect, path);
          addEffectUrl(effect.key, path);
        } else {
          MixToast.makeToast(mActivity, R.string.share_fail, Toast.LENGTH_LONG).show();
        }
        mProgressLayout.setVisibility(View.GONE);
      }

      @Override
      public void onError(String s) {
        if (!TextUtils.isEmpty(s)) {
          String userid = SharedPreferencesUtils.getLastLoginUserId(MainApplication.getAppContext());
          if (!TextUtils.isEmpty(userid)) {
            shareSecondEffect(userid, effect);
            return;
          } else {
            MixToast.makeToast(mActivity, R.string.share_fail, Toast.LENGTH_LONG).show();
          }
        }
        mProgressLayout.setVisibility(View.GONE);
      }
    });
    mRequest.execute();
  }

  /**
   * Same request as shareEffect with an explicit user id, but with no further retry. A failure
   * toast appears only when the error message is non-empty, and progress is hidden in every
   * outcome.
   */
  private void shareSecondEffect(String user, final CompositeEffect effect) {
    if (mRequest != null) {
      mRequest.cancel();
    }
    HashMap<String, String> params = new HashMap<>();
    params.put(SHARE_KEY, effect.key);
    params.put(SHARE_ID, user);

    mRequest = new HttpRequest(ApiConstants.API_URL_EFFECT_SHARE, params, new ApiCallback<String>() {
      @Override
      public void onResponse(String s, Object... objects) {
        String path = "";

        try {
          JSONObject json = new JSONObject(s);
          path = json.getString("url");
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (!TextUtils.isEmpty(path)) {
          showShareDialog(effect, path);
          addEffectUrl(effect.key, path);
        } else {
          MixToast.makeToast(mActivity, R.string.share_fail, Toast.LENGTH_LONG).show();
        }
        mProgressLayout.setVisibility(View.GONE);
      }

      @Override
      public void onError(String s) {
        if (!TextUtils.isEmpty(s)) {
          MixToast.makeToast(mActivity, R.string.share_fail, Toast.LENGTH_LONG).show();
        }
        mProgressLayout.setVisibility(View.GONE);
      }
    });
    mRequest.execute();
  }

  /**
   * Copies the synchronized original and effect images into the app's files directory, then
   * uploads them with the effect and the bean's tag through MixShareManager. A null URL produces a
   * toast that depends on whether the device has internet access; a URL is shown and cached.
   */
  private void shareFilter(final AddSynchronizationCompositeEffectBean bean, final CompositeEffect effect) {
    new AsyncTask<Void, Void, String>() {
      @Override
      protected void onPostExecute(String url) {
        if (url == null) {
          if (!NetworkUtils.hasInternet(mContext)) {
            MixToast.makeToast(mActivity, R.string.composite_sdk_out_net, Toast.LENGTH_LONG).show();
          } else {
            MixToast.makeToast(mActivity, R.string.share_fail, Toast.LENGTH_LONG).show();
          }
        } else {
          showShareDialog(effect, url);
          addEffectUrl(effect.key, url);
        }

        mProgressLayout.setVisibility(View.GONE);
      }

      @Override
      protected String doInBackground(Void... params) {
        // Both names carry the current time and differ in prefix, so the two copies never
        // overwrite each other. A copy failure is logged and ends the task with a null URL.
        String tempEffectSharePath = mContext.getFilesDir().getAbsolutePath() + "/upload_eft_pic_" + System.currentTimeMillis() + ".jpg";
        String tempOrgSharePath = mContext.getFilesDir().getAbsolutePath() + "/upload_org_pic_" + System.currentTimeMillis() + ".jpg";
        try {
          FileUtils.copySingleFile(bean.getOrgPath(), tempOrgSharePath);
          FileUtils.copySingleFile(bean.getEffectPath(), tempEffectSharePath);
        } catch (IOException e) {
          e.printStackTrace();
          return null;
        }
        return MixShareManager.instance().updateFilterInfo(tempOrgSharePath, tempEffectSharePath, effect, bean.getTag(), "wechat", null);
      }
    }.execute();
  }

  /**
   * The effect counts as the user's own unless it names an author that differs from the current
   * user's nickname. Only the zh-CN locale uses CompositeShareDialog; all others go through
   * ShareManager's Facebook share.
   */
  private void showShareDialog(CompositeEffect effect, String url) {
    if (mActivity != null) {
      boolean is = true;
      User user = LoginManager.instance().getUser();
      if (!TextUtils.isEmpty(effect.author) && !effect.author.equals(user.getInfo().nickname)) {
        is = false;
      }

      String lang = SystemUtils.getLocationInfo();
      if ("zh-CN".equals(lang)) {
        final CompositeShareDialog dialog = new CompositeShareDialog(mActivity);
        dialog.setShareUrl(url);
        dialog.setCompositeEffect(effect);
        dialog.setIsOwn(is);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
      } else {
        ShareManager.instance().shareFilterToFacebook(mActivity, url, effect.name, PACK_FACEBOOK, mShareDialog, is);
      }
    }
  }

  /**
   * The URL is cached in memory before the insert, so a failed database write still spares later
   * shares in this session a new request. Database errors are only logged.
   */
  private void addEffectUrl(String key, String url) {
    mAllUrls.put(key, url);

    SQLiteDatabase db = null;
    try {
      db = mEffectDBHelper.getWritableDatabase();
      db.execSQL("INSERT INTO composite_effect_share_url (key, url) VALUES (?,?)",
          new Object[]{key, url});
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
  }

  /**
   * Creates a new adapter each call and wires it to the list created by initView, so initView must
   * have run and the bitmap must already be set.
   */
  private void updateRecycleViewAdapter() {
    mBeautyCompositeAdapter = new BeautyCompositeAdapter(mActivity);
    mBeautyCompositeAdapter.setEditBitmap(mBitmapWptr.get(), mBitmapUUID);
    mBeautyCompositeAdapter.setLinearLayoutManager(mLinearLayoutManager);
    mBeautyCompositeAdapter.setRecyclerView(mEffectsViewGroup);
    mBeautyCompositeAdapter.setOnSecondItemClickListener(mOnSecondItemClickListener);
    mBeautyCompositeAdapter.setOnFavoriteClickListener(mFavoriteClickListener);
    mEffectsViewGroup.setAdapter(mBeautyCompositeAdapter);
  }

  /**
   * Applies the selected composite effect, or null to clear it, through the listener; the optional
   * RenderListener is passed along unchanged.
   */
  private void setMakePhotoModelArray(final OnEffectAdjustListener.RenderListener listener) {
    CompositeEffect compositeEffect = null;
    if (mCurrentItemBean != null) {
      compositeEffect = mCurrentItemBean.effect;
    }
    mEffectAdjustListener.onSelectCompositeEffect(compositeEffect, listener);
  }

  /**
   * Runs inside one group change. Each parameter of the previous bean is first returned to its
   * baseVal, then the new bean's parameters are set to fianlVal. For example, if the old bean
   * raised exposure from 0 to 20, exposure goes back to 0 first. Parameters the new bean does not
   * list are left at base.
   */
  private void makeAdjust(SimpleAdjustAdapter.ItemBean itemBean) {
    mPresenter.initEffectModelEntry(Effect.Type.AdvanceBase);
    mPresenter.initEffectModelEntry(Effect.Type.AdvanceHSL);

    mEffectAdjustListener.onGroupChangeBegin();
    if (mCurrentAdjustBean != null) {
      List<SimpleAdjustAdapter.AdjustParam> adjusts = mCurrentAdjustBean.adjusts;
      for (SimpleAdjustAdapter.AdjustParam adjustParam : adjusts) {
        AdjustItem adjustItem = mPresenter.getAdjustItem(adjustParam.key);
        mEffectAdjustListener.onSeekChanged(adjustItem, adjustParam.baseVal, 0);
      }
    }

    List<SimpleAdjustAdapter.AdjustParam> adjusts = itemBean.adjusts;
    for (SimpleAdjustAdapter.AdjustParam adjustParam : adjusts) {
      AdjustItem adjustItem = mPresenter.getAdjustItem(adjustParam.key);
      mEffectAdjustListener.onSeekChanged(adjustItem, adjustParam.fianlVal, 0);
    }
    mEffectAdjustListener.onGroupChangeEnd();
  }

  private void deselectCurrentCompositeEffect() {
    if (mCurrentItemBean != null) {
      mBeautyCompositeAdapter.setCurrentSelectEffect(null);
      mBeautyCompositeAdapter.notifyItemChanged(mCurrentItemBean);
      mBeautyCompositeAdapter.clearSelectedType();
      mCurrentItemBean = null;
    }
  }

  /**
   * Clears the highlight and selection, removes the composite effect from the photo, and disables
   * the reset control, in that order.
   */
  private void clearCompositeEffect() {
    deselectCurrentCompositeEffect(); // ensure there's one-and-only one which is selected
    setMakePhotoModelArray(null);
    if (mOnChangeControlListener != null) {
      mOnChangeControlListener.onResetCheck(false);
    }
  }

  /**
   * Effect lists load lazily; this fills them only when requireInitEffectList asks and tolerates a
   * null effect.
   */
  private void ensureCompositeEffectLoadedCompletely(CompositeEffect ce) {
    if (ce != null && ce.requireInitEffectList()) {
      ce.initEffectList();
    }
  }


  /**
   * Called when an item is tapped in the full-size view. The fragment is removed and the real work
   * waits for its close animation, then is posted again so it runs after the animation callback
   * returns. A different pack makes the tapped item the new selection with an undo step; the same
   * pack only reopens the current one. If no render fragment is showing, the listener is never
   * attached and nothing follows.
   */
  @Override
  public void onItemClick(View view, final BeautyCompositeAdapter.ItemBean itemBean, final boolean isSamePack) {
    AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        if (mRefreshDelayed) {
          mBeautyCompositeAdapter.updatePack();

          mRefreshDelayed = false;
        }
        new Handler().post(new Runnable() {
          @Override
          public void run() {
            if (!isSamePack) {
              BeautyCompositeAdapter.EffectSecondBean tempOld = getCurrentSecondItemBeanForModelArray(mCurrentItemBean);
              mCurrentItemBean = (BeautyCompositeAdapter.EffectSecondBean) itemBean;
              mBeautyCompositeAdapter.openPackToSelectEffect(mCurrentItemBean);
              ensureCompositeEffectLoadedCompletely(mCurrentItemBean.effect);
              setMakePhotoModelArray(null);
              BeautyCompositeAdapter.EffectSecondBean tempNew = getCurrentSecondItemBeanForModelArray(mCurrentItemBean);
              addFilterUndo(tempOld, tempNew);
              updateView();
            } else {
              mBeautyCompositeAdapter.openPackToSelectEffect(mCurrentItemBean);
            }
            // Both image memory caches are cleared once the full-size view has closed and the list
            // is back.
            Glide.get(mContext).clearMemory();
            ImageLoader.getInstance().getMemoryCache().clear();
          }
        });
      }
    };

    removeBeautyRenderFragment(animatorListenerAdapter);
  }

  /**
   * Creates and shows the render fragment only when none exists; a fragment already showing is
   * left as is.
   */
  private void addOrUpdateRenderFragment(List<BeautyCompositeAdapter.ItemBean> effectList, final BeautyCompositeAdapter.EffectFirstBean openBean) {
    BeautyCompositeAdapter.EffectSecondBean selectBean = mBeautyCompositeAdapter.getCurrentSelectEffect();
    if (mBeautyRenderFragment == null) {
      mBeautyRenderFragment = BeautyRenderFragment.getInstance();
      mBeautyRenderFragment.setEffect(effectList);
      mBeautyRenderFragment.setSelectEffect(selectBean);
      mBeautyRenderFragment.setEditBitmap(mBitmapWptr.get(), mBitmapUUID);
      mBeautyRenderFragment.setOpenBean(openBean);
      mBeautyRenderFragment.setOnItemClickListener(this);
      mBeautyRenderFragment.setAnimatorListener(null);
      mBeautyRenderFragment.setOnkClickListener(new BeautyRenderFragment.OnkClickListener() {
        @Override
        public void onOkCLick(final BeautyCompositeAdapter.ItemBean itemBean, final BeautyCompositeAdapter.EffectSecondBean mSelectBean) {
          AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              if (mRefreshDelayed) {
                mBeautyCompositeAdapter.updatePack();
                mRefreshDelayed = false;
              }

              new Handler().post(new Runnable() {
                @Override
                public void run() {
                  BeautyCompositeAdapter.EffectFirstBean mOpenBean = null;
                  if (itemBean.type == 0) {
                    mOpenBean = (BeautyCompositeAdapter.EffectFirstBean) itemBean;
                  } else if (itemBean.type == 1) {
                    mOpenBean = new BeautyCompositeAdapter.EffectFirstBean();
                    mOpenBean.type = 0;
                    mOpenBean.effectType = ((BeautyCompositeAdapter.EffectSecondBean) itemBean).effectType;
                  }
                  if (mOpenBean != null) {
                    if (mSelectBean != null && mOpenBean.effectType.packKey.equals(mSelectBean.effectType.packKey)) {
                      mCurrentItemBean = mSelectBean;
                      mBeautyCompositeAdapter.openPackToSelectEffect(mCurrentItemBean);
                    } else {
                      mBeautyCompositeAdapter.open(mOpenBean);
                    }
                    Glide.get(mContext).clearMemory();
                    ImageLoader.getInstance().getMemoryCache().clear();
                  }
                }
              });
            }
          };
          removeBeautyRenderFragment(animatorListenerAdapter);
        }
      });
      FragmentTransaction transaction = mFragmentManager.beginTransaction();
      transaction.setCustomAnimations(R.animator.tran_in, R.animator.tran_out);
      transaction.replace(R.id.render_fragment, mBeautyRenderFragment);
      transaction.commit();
      // mModel switches to MODEL_BIG here and returns to MODEL_NORMAL in
      // removeBeautyRenderFragment; onBack uses it to decide whether back closes the full-size
      // view.
      mModel = BeautyCompositeAdapter.MODEL_BIG;
    }
  }

  /**
   * commit only schedules the removal, so the listener set right after it is in place for the exit
   * animation. The field is cleared at once so a new fragment can be created.
   */
  private void removeBeautyRenderFragment(AnimatorListenerAdapter animatorListenerAdapter) {
    if (mBeautyRenderFragment != null) {
      FragmentTransaction transaction = mFragmentManager.beginTransaction();
      transaction.setCustomAnimations(R.animator.tran_in, R.animator.tran_out);
      transaction.remove(mBeautyRenderFragment);
      transaction.commit();
      mBeautyRenderFragment.setAnimatorListener(animatorListenerAdapter);
      mBeautyRenderFragment = null;
      mModel = BeautyCompositeAdapter.MODEL_NORMAL;
    }
  }

  /**
   * The effect dictionary is invalidated in every case; the list is rebuilt only once the menu's
   * views exist.
   */
  public void refreshEffect() {
    EffectModel.getInstance().invalidEffectDict(true);

    if (mEditCompositeLayout != null && mViewInited) {
      showCompositesBySelectedItem();
    }
  }

  public void refreshEffectDelayed() {
    mRefreshDelayed = true;
  }

  /**
   * Refreshes the packs right away and cancels any deferred refresh; the adapter must already
   * exist.
   */
  public void refreshEffectWithNewPack() {
    mBeautyCompositeAdapter.updatePack();
    mRefreshDelayed = false;
  }

  public boolean hasDelayedRefreshEffectTask() {
    return mRefreshDelayed;
  }

  public void movePack(String move, String to) {
    if (mEditCompositeLayout != null && mViewInited && mBeautyCompositeAdapter != null) {
      mBeautyCompositeAdapter.movePack(move, to);
    }
  }

  public void moveFavorite(String from, String to) {
    if (mEditCompositeLayout != null && mViewInited && mBeautyCompositeAdapter != null) {
      mBeautyCompositeAdapter.moveFavorite(from, to);
    }
  }

  public void moveEffect(String move, String to) {
    if (mEditCompositeLayout != null && mViewInited && mBeautyCompositeAdapter != null) {
      mBeautyCompositeAdapter.moveEffect(move, to);
    }
  }

  /**
   * The selection is cleared when the deleted key is the selected effect's key, so later actions
   * do not work on a removed effect.
   */
  public void deleteEffect(String key) {
    if (mEditCompositeLayout != null && mViewInited && mBeautyCompositeAdapter != null) {
      mBeautyCompositeAdapter.deleteEffect(key);
      if (mCurrentItemBean != null && key.equals(mCurrentItemBean.effect.key)) {
        mCurrentItemBean = null;
      }
    }
  }

  /**
   * The selection is cleared only when it belongs to the favorite pack and its key is among those
   * removed; the same effect selected from another pack stays selected.
   */
  public void removeFavorites(String[] keys) {
    if (mEditCompositeLayout != null && mViewInited && mBeautyCompositeAdapter != null) {
      mBeautyCompositeAdapter.removeFavorites(keys);
      if (mCurrentItemBean != null && "favorite".equals(mCurrentItemBean.effectType.packKey)) {
        for (String key : keys) {
          if (mCurrentItemBean.effect.key.equals(key)) {
            mCurrentItemBean = null;
            break;
          }
        }
      }
    }
  }

  public void rename(String key, String newName) {
    if (mEditCompositeLayout != null && mViewInited && mBeautyCompositeAdapter != null) {
      mBeautyCompositeAdapter.rename(key, newName);
    }
  }

  /**
   * Back closes things in order: an open modify panel, recorded as an undo step, then the
   * full-size view. Only when neither is open does it return true, letting the caller leave the
   * menu. The progress view is hidden in every case.
   */
  @Override
  public boolean onBack() {
    boolean isBack = false;
    mProgressLayout.setVisibility(View.GONE);
    if (mModifyGroupView.getVisibility() == View.VISIBLE) {
      FilterModifyUndoOperation op = new FilterModifyUndoOperation(mUndoOwner);
      op.setParam(false);
      mUndoMgr.addUndoable(null, op);
      mEffectAdjustListener.onUndoStatusChanged();

      hideModifyView();
    } else if (mModel == BeautyCompositeAdapter.MODEL_BIG) {
      removeBeautyRenderFragment(null);
    } else {
      isBack = true;
    }
    return isBack;
  }

  /**
   * Refreshes the strength bar and resets the panel to the filter tab, with the middle tab row
   * hidden.
   */
  private void initSecondData() {

    updateFilterStrengthUI();
    CompositeEffectPack effectType = mCurrentItemBean.effectType;
    mModifyFilterLayout.setVisibility(View.VISIBLE);
    mModifyTextureLayout.setVisibility(View.GONE);
    mModifyFilterView.setSelected(true);
    mModifyTextureView.setSelected(false);

    mModifyMiddleLayout.setVisibility(View.GONE);

  }

  /**
   * Any earlier popup is dismissed and replaced. The new one is a focusable full-screen grid of
   * packs in three columns. Tapping a pack other than the open one opens it in the list. Dismissal
   * clears the field and Glide's memory cache and runs any deferred pack refresh.
   */
  private void showPopWindow(View view) {
    if (mPopupWindow != null) {
      if (mPopupWindow.isShowing()) {
        mPopupWindow.dismiss();
      }
      mPopupWindow = null;
    }
    View contentView = LayoutInflater.from(mActivity).inflate(R.layout.composite_pop_group_layout, null);

    mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        mPopupWindow = null;
        Glide.get(mContext).clearMemory();
        if (mRefreshDelayed) {
          mBeautyCompositeAdapter.updatePack();

          mRefreshDelayed = false;
        }
      }
    });

    contentView.findViewById(R.id.effect_group_pop_modify_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mPopupWindow.dismiss();
      }
    });

    RecyclerView popGroupView = (RecyclerView) contentView.findViewById(R.id.effect_group_pop);
    GridLayoutManager popGroupManager = new GridLayoutManager(mActivity, 3);
    popGroupView.setLayoutManager(popGroupManager);

    GroupAdapter groupAdapter = new GroupAdapter(mActivity);
    groupAdapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(BeautyCompositeAdapter.EffectFirstBean itemBean) {
        if (!itemBean.equals(mPopSelectedBean)) {
          mPopSelectedBean = itemBean;
          mBeautyCompositeAdapter.open(itemBean);
        }
        mPopupWindow.dismiss();
      }
    });
    popGroupView.setAdapter(groupAdapter);

    List<BeautyCompositeAdapter.EffectFirstBean> list = mBeautyCompositeAdapter.getFirstData();
    mPopSelectedBean = mBeautyCompositeAdapter.getOpenPack();
    groupAdapter.updateData(list);
    groupAdapter.setSelectedBean(mPopSelectedBean);
    groupAdapter.notifyItemChanged(mPopSelectedBean);
    // The grid scrolls to the pack currently open in the list, which is also the one marked as
    // selected.
    popGroupManager.scrollToPosition(list.indexOf(mPopSelectedBean));

    mPopupWindow.setAnimationStyle(R.style.EffectGroupPopAnimStyle);
    mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    mPopupWindow.setTouchable(true);
    // The interceptor returns false, so touches reach the popup's content normally.
    mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return false;
      }
    });
    mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
  }

  /**
   * Called after a slider value is undone or redone. It reloads only the visible tab's bars, and
   * the texture bars only when a Lighting effect is present.
   */
  private void updateSeekBar() {
    if (mModifyFilterLayout.getVisibility() == View.VISIBLE) {
      updateFilterStrengthUI();
    }
    if (mModifyTextureLayout.getVisibility() == View.VISIBLE) {
      Effect effect = mPresenter.getCurrentEffect(Effect.Type.Lighting);
      if (effect != null) {
        setShadow(effect);
      }
    }
  }

  /**
   * Switches tabs for undo and redo without pushing a new operation.
   */
  private void undoFilterTab() {
    mModifyFilterView.setSelected(true);
    mModifyTextureView.setSelected(false);
    mModifyFilterLayout.setVisibility(View.VISIBLE);
    mModifyTextureLayout.setVisibility(View.GONE);
  }

  private void undoTextureTab() {
    mModifyFilterView.setSelected(false);
    mModifyTextureView.setSelected(true);
    mModifyFilterLayout.setVisibility(View.GONE);
    mModifyTextureLayout.setVisibility(View.VISIBLE);
  }

  /**
   * A bean with no effectType means nothing was selected, so the highlight and selection are
   * cleared; otherwise its pack is opened and it becomes the selection.
   */
  private void undoCancelFilter(BeautyCompositeAdapter.EffectSecondBean bean) {
    if (bean.effectType != null) {
      mCurrentItemBean = bean;
      mBeautyCompositeAdapter.openPackToSelectEffect(bean);
    } else {
      mBeautyCompositeAdapter.setCurrentSelectEffect(null);
      mBeautyCompositeAdapter.notifyItemChanged(mCurrentItemBean);
      mBeautyCompositeAdapter.clearSelectedType();
      mCurrentItemBean = null;
    }
    updateView();
  }

  /**
   * When the selection is gone or no longer in the list, only the bars are refreshed from the
   * presenter. Otherwise the pack is reopened and the panel shown on the filter tab, then switched
   * to texture if requested.
   */
  private void undoShowModifyLayout(boolean isTexture) {
    if (mCurrentItemBean == null || mCurrentItemBean.effectType == null || !mBeautyCompositeAdapter.hasEffect(mCurrentItemBean)) {
      updateFilterStrengthUI();
      Effect effect = mPresenter.getCurrentEffect(Effect.Type.Lighting);
      if (effect != null) {
        setShadow(effect);
      }
    } else {
      mBeautyCompositeAdapter.openPackToSelectEffect(mCurrentItemBean);
      changeToModifyLayout();
      if (isTexture) {
        undoTextureTab();
      }
    }
  }

  /**
   * Same guard as undoShowModifyLayout: with no valid selection only the bars are refreshed,
   * otherwise the panel is hidden.
   */
  private void undoHideModifyLayout() {
    if (mCurrentItemBean == null || mCurrentItemBean.effectType == null || !mBeautyCompositeAdapter.hasEffect(mCurrentItemBean)) {
      updateFilterStrengthUI();
      Effect effect = mPresenter.getCurrentEffect(Effect.Type.Lighting);
      if (effect != null) {
        setShadow(effect);
      }
    } else {
      hideModifyView();
    }
  }

  /**
   * Applies an undo or redo snapshot. A null effectType, as produced for an empty selection,
   * clears the highlight and renders the snapshot's cloned effect; otherwise the bean is selected
   * and its effect rendered. The cloned-effect listener call is used because snapshots hold
   * clones.
   */
  public void makePhotoToUndoAndRedo(BeautyCompositeAdapter.EffectSecondBean bean) {
    if (bean != null && bean.effectType == null) {
      mBeautyCompositeAdapter.setCurrentSelectEffect(null);
      mBeautyCompositeAdapter.notifyItemChanged(mCurrentItemBean);
      mBeautyCompositeAdapter.clearSelectedType();
      mCurrentItemBean = null;

      mEffectAdjustListener.onSelectClonedCompositeEffect(bean.effect, null);
    } else {
      mBeautyCompositeAdapter.openPackToSelectEffect(bean);
      mCurrentItemBean = bean;
      mEffectAdjustListener.onSelectClonedCompositeEffect(bean != null ? bean.effect : null, null);
    }

    updateView();
  }

  /**
   * The panel slides up from one full height below its place to its final position over 300 ms.
   */
  private void changeToModifyLayout() {
    initSecondData();
    mModifyGroupView.setVisibility(View.VISIBLE);
    Animation animS = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    animS.setDuration(300);
    mModifyGroupView.startAnimation(animS);
  }

  /**
   * Visibility is set to GONE right after the slide-down starts, and the other code checks
   * visibility to know whether the panel is open.
   */
  public void hideModifyView() {
    Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
    anim.setDuration(300);
    mModifyGroupView.startAnimation(anim);
    mModifyGroupView.setVisibility(View.GONE);
  }

  @Override
  public boolean canUndo() {
    // Reports false until setUndoManager has run, and also when the manager holds no steps.
    return (mUndoMgr != null) && (mUndoMgr.countUndos(null) > 0);
  }

  @Override
  public boolean canRedo() {
    return (mUndoMgr != null) && (mUndoMgr.countRedos(null) > 0);
  }

  @Override
  public void undo() {
    if (canUndo()) {
      // Each call undoes exactly one step.
      mUndoMgr.undo(null, 1);
    }
  }

  @Override
  public void redo() {
    if (canRedo()) {
      mUndoMgr.redo(null, 1);
    }
  }

  /**
   * Registers this controller under the "filters" owner; every operation created with mUndoOwner
   * reaches the controller back through getOwnerData.
   */
  public void setUndoManager(UndoManager undoMgr) {
    mUndoMgr = undoMgr;
    mUndoOwner = mUndoMgr.getOwner("filters", this);
  }

  /**
   * Maps the model value to the displayed strength and rounds it; for example, 25.4 becomes 74.6
   * and is shown as 75.
   */
  private static class AlphaBlendingTransformer implements SeekBar.ITransformer {
    @Override
    public float transform(float value, boolean isFromSeek) {
      float newValue = 100.f - value; // the strength slider is reversed
      return Math.round(newValue);
    }
  }


  /**
   * Holds the controller weakly so queued undo operations do not keep it alive. Both the int and
   * float callbacks just refresh the visible sliders.
   */
  public static class UndoListener implements IntAdjustUndoOperation.IListener, FloatAdjustUndoOperation.IListener {

    WeakReference<CompositeEffectViewController> mViewWptr;

    public UndoListener(CompositeEffectViewController view) {
      mViewWptr = new WeakReference<CompositeEffectViewController>(view);
    }

    @Override
    public void onItemChanged(AdjustItemKey adjustItem, int newValue) {
      CompositeEffectViewController view = mViewWptr.get();
      if (view != null) {
        view.updateSeekBar();
      }
    }

    @Override
    public void onItemChanged(AdjustItemKey adjustItem, float newValue, float newDisplayValue) {
      CompositeEffectViewController view = mViewWptr.get();
      if (view != null) {
        view.updateSeekBar();
      }
    }
  }


  /**
   * Connects one slider to one adjust key. Index 0 shows values with %, any other index with °.
   * Start values are kept from onSeekStarted so that stopping can record the whole drag as one
   * undo step.
   */
  public class SeekBarChangeListener implements SeekBar.OnSeekChangeListener {

    private AdjustItemKey mAdjustItemKey;
    private int mIndex;
    private float mNewValue;
    private float mDisplayValue;
    private TextView mValueView;

    public SeekBarChangeListener(AdjustItemKey adjustItem, int index, TextView textView) {
      mAdjustItemKey = adjustItem;
      mIndex = index;
      mValueView = textView;
    }

    @Override
    public void onSeekStarted(float currentValue, float currDisplayValue) {
      mNewValue = currentValue;
      mDisplayValue = currDisplayValue;
    }

    @Override
    public void onSeekChanged(float currentValue, float currDisplayValue) {
      onSeekChanged(mAdjustItemKey, mIndex, currentValue, currDisplayValue);
    }

    @Override
    public void onSeekStopped(float currentValue, float currDisplayValue) {
      onSeekStopped(mAdjustItemKey, mIndex, currentValue, currDisplayValue);
    }

    public void onSeekChanged(AdjustItemKey adjustItem, int index, float currentValue, float currentRawValue) {
      if (index == 0) {
        mValueView.setText((int) currentRawValue + "%");
      } else {
        mValueView.setText((int) currentRawValue + "°");
      }
      if (mEffectAdjustListener != null) {
        mEffectAdjustListener.onSeekChanged(adjustItem, currentValue, currentRawValue);
      }
    }

    @SuppressWarnings("SameParameterValue")
    public void onSeekStopped(AdjustItemKey adjustItem, int index, float currentValue, float currentRawValue) {
      // An undo step is added only when the value moved; a drag from 40 to 55 records 40 to 55,
      // while a drag that returns to 40 records nothing.
      if (mNewValue != currentValue) {
        FloatAdjustUndoOperation<CompositeEffectViewController> op = new FloatAdjustUndoOperation<>(mUndoOwner);
        op.setParam(mEffectAdjustListener, mAdjustItemKey, mNewValue, mDisplayValue, currentValue, currentRawValue);
        op.setListener(mUndoListener);
        mUndoMgr.addUndoable(null, op);
        mEffectAdjustListener.onUndoStatusChanged();
      }
      if (index == 0) {
        mValueView.setText((int) currentRawValue + "%");
      } else {
        mValueView.setText((int) currentRawValue + "°");
      }
      if (mEffectAdjustListener != null) {
        mEffectAdjustListener.onSeekStopped(adjustItem, currentValue, currentRawValue);
      }
    }
  }

  /**
   * Callback for taps in the pack popup grid.
   */
  public interface OnItemClickListener {
    void onItemClick(BeautyCompositeAdapter.EffectFirstBean itemBean);
  }

  /**
   * Adapter for the pack popup. It keeps its own copy of the list, stores each pack bean in its
   * row's tag for the click handler, ignores taps within 400 ms of the last one, and shows the
   * selected frame on the row equal to mSelectedBean.
   */
  public static class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder> {

    private ArrayList<BeautyCompositeAdapter.EffectFirstBean> mList = new ArrayList<BeautyCompositeAdapter.EffectFirstBean> ();
    private OnItemClickListener mListener;
    private BeautyCompositeAdapter.ItemBean mSelectedBean;
    private Activity mActivity;

    public GroupAdapter(Activity activity) {
      mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_group_pop_item, parent, false);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!ToolUtils.isFastDoubleClick(400)) {
            BeautyCompositeAdapter.EffectFirstBean itemBean = (BeautyCompositeAdapter.EffectFirstBean) v.getTag();
            if (mListener != null) {
              mListener.onItemClick(itemBean);
            }
          }
        }
      });
      return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      BeautyCompositeAdapter.EffectFirstBean bean = mList.get(position);
      holder.view.setTag(bean);
      String effectName = LocaleSupport.getLocaleNameFromGlobalizedName(bean.effectType.name);
      holder.textView.setText(effectName);

      Glide.with(mActivity).load(bean.effectType.coverETag).asBitmap().into(holder.imageView);

      if (mSelectedBean != null && mSelectedBean.equals(bean)) {
        holder.selectedView.setVisibility(View.VISIBLE);
      } else {
        holder.selectedView.setVisibility(View.GONE);
      }
    }

    @Override
    public int getItemCount() {
      return mList.size();
    }

    public void updateData(List<BeautyCompositeAdapter.EffectFirstBean> list) {
      mList.clear();
      mList.addAll(list);
      notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
      mListener = listener;
    }

    public void setSelectedBean(BeautyCompositeAdapter.ItemBean bean) {
      mSelectedBean = bean;
    }

    /**
     * Refreshes the first row equal to the given bean; a null bean or one not in the list changes
     * nothing.
     */
    public void notifyItemChanged(BeautyCompositeAdapter.ItemBean itemBean) {
      if (itemBean != null) {
        int size = mList.size();
        for (int i = 0; i < size; i++) {
          if (mList.get(i).equals(itemBean)) {
            notifyItemChanged(i);
            break;
          }
        }
      }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
      private View view;
      private ImageLoaderView imageView;
      public TextView textView;
      private View selectedView;

      public ViewHolder(View v) {
        super(v);
        view = v;
        imageView = (ImageLoaderView) v.findViewById(R.id.icon);
        textView = (TextView) v.findViewById(R.id.title);
        selectedView = v.findViewById(R.id.select_frame);
      }

    }
  }

  /**
   * Records the modify panel opening (mIsIn true) or closing. Undoing an open hides the panel;
   * undoing a close reopens it on the tab that was showing. Redoing an open shows it on the filter
   * tab.
   */
  public static class FilterModifyUndoOperation extends UndoOperation<CompositeEffectViewController> {

    private boolean mIsIn;
    private boolean mIsTextureShow;

    private static final Parcelable.Creator<FilterModifyUndoOperation> CREATOR = new DummyParcelableCreator<>();

    public FilterModifyUndoOperation(UndoOwner owner) {
      super(owner);
    }

    @Override
    public void commit() {

    }

    @Override
    public void undo() {
      CompositeEffectViewController controller = getOwnerData();
      if (mIsIn) {
        controller.undoHideModifyLayout();
      } else {
        controller.undoShowModifyLayout(mIsTextureShow);
      }
    }

    @Override
    public void redo() {
      CompositeEffectViewController controller = getOwnerData();
      if (mIsIn) {
        controller.undoShowModifyLayout(false);
      } else {
        controller.undoHideModifyLayout();
      }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public void setParam(boolean isIn) {
      mIsIn = isIn;
    }

    public void setTextureIsShow(boolean isShow) {
      mIsTextureShow = isShow;
    }
  }

  /**
   * Records a tab switch; mIsGotoTexture tells which tab was the target, so undo selects the other
   * tab and redo selects the target again.
   */
  public static class FilterModifyTabUndoOperation extends UndoOperation<CompositeEffectViewController> {
    private boolean mIsGotoTexture;

    private static final Parcelable.Creator<FilterModifyTabUndoOperation> CREATOR = new DummyParcelableCreator<>();

    public FilterModifyTabUndoOperation(UndoOwner owner) {
      super(owner);
    }

    @Override
    public void commit() {

    }

    @Override
    public void undo() {
      CompositeEffectViewController controller = getOwnerData();
      if (mIsGotoTexture) {
        controller.undoFilterTab();
      } else {
        controller.undoTextureTab();
      }
    }

    @Override
    public void redo() {
      CompositeEffectViewController controller = getOwnerData();
      if (mIsGotoTexture) {
        controller.undoTextureTab();
      } else {
        controller.undoFilterTab();
      }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public void setParam(boolean isTexture) {
      mIsGotoTexture = isTexture;
    }

  }

  /**
   * Holds the before and after selection snapshots built by getCurrentSecondItemBeanForModelArray;
   * undo applies the old one and redo the new one through makePhotoToUndoAndRedo.
   */
  public static class FilterSelectedUndoOperation extends UndoOperation<CompositeEffectViewController> {

    private BeautyCompositeAdapter.EffectSecondBean mOldItemBean;
    private BeautyCompositeAdapter.EffectSecondBean mNewItemBean;

    private static final Parcelable.Creator<FilterSelectedUndoOperation> CREATOR = new DummyParcelableCreator<>();

    public FilterSelectedUndoOperation(UndoOwner owner) {
      super(owner);
    }

    @Override
    public void commit() {

    }

    @Override
    public void undo() {
      CompositeEffectViewController controller = getOwnerData();
      controller.makePhotoToUndoAndRedo(mOldItemBean);
    }

    @Override
    public void redo() {
      CompositeEffectViewController controller = getOwnerData();
      controller.makePhotoToUndoAndRedo(mNewItemBean);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public void setParam(BeautyCompositeAdapter.EffectSecondBean oldItem, BeautyCompositeAdapter.EffectSecondBean newItem) {
      mOldItemBean = oldItem;
      mNewItemBean = newItem;
    }
  }
}
