/*
 * Shows the user's composite effects in a drag-sortable list inside a full-width dialog, passes
 * reorder and delete events to a listener, and produces share links for effects. Share URLs are
 * cached in a key-to-URL map that is loaded from the composite_effect_share_url table at
 * construction and kept in step with it on add and remove. Sharing checks that cache first, then
 * looks for a pending synchronization record with the same key so its images can be uploaded, and
 * otherwise asks the share API, retrying once with the last logged-in user id. On dismiss,
 * synchronization starts if anything was deleted, moved or switched, and both database helpers are
 * closed.
 */
package us.renbenix.mix.modules.beauty.filtermanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;
import com.renbenix.Camera360Lib.utils.FileUtils;
import com.renbenix.Camera360Lib.utils.NetworkUtils;
import com.renbenix.Camera360Lib.utils.SystemUtils;
import com.renbenix.edit.sdk.utils.AESEncrypt;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.model.EffectDatabaseHelper;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.modules.beauty.presenter.BeautyCommDef;
import us.renbenix.mix.modules.saveshare.MixShareManager;
import us.renbenix.mix.modules.saveshare.ShareManager;
import us.renbenix.mix.modules.settings.login.LoginManager;
import us.renbenix.mix.modules.settings.login.model.User;
import us.renbenix.mix.modules.synchronization.AddSynchronizationCompositeEffectBean;
import us.renbenix.mix.modules.synchronization.SynchronizationManager;
import us.renbenix.mix.modules.synchronization.SynchronizationModelHelper;
import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.api.ApiConstants;
import us.renbenix.mix.toolkit.api.HttpRequest;
import us.renbenix.mix.toolkit.utils.ResourceHelper;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;
import us.renbenix.mix.widget.CompositeSDKDialog;
import us.renbenix.mix.widget.CompositeShareDialog;
import us.renbenix.mix.widget.MixToast;
import us.renbenix.mix.widget.dslv.DragSortListView;

public class CompositeEffectManagerDialog extends Dialog {
    /**
     * Package name handed to ShareManager on the share path used outside the "zh-CN" locale.
     */
    private static final String PACK_FACEBOOK = "com.facebook.katana";
    public static final int REQUEST_CODE_LOGIN = 1003;
    /**
     * Request parameter names sent to the share API together with the effect key and the user id.
     */
    public static final String SHARE_KEY = "filterKey";
    public static final String SHARE_ID = "userId";
    private Context mContext;
    private DragSortListView mSwipeListView;
    private CompositeEffectAdapter mAdapter;
    /**
     * Rows are read from this list by index in the drop callback, so it must hold the same items
     * in the same order as the adapter.
     */
    private List<CompositeEffect> mList;
    private SynchronizationModelHelper mDBHelper;
    /**
     * With isDeleted and isMoved, this decides in dismiss whether synchronization is started.
     */
    private boolean isSwitched = false;
    private EffectDatabaseHelper mEffectDBHelper;
    /**
     * Effect key to share URL. A hit here lets share show the dialog at once, with no database
     * scan or network request.
     */
    private HashMap<String, String> mAllUrls = new HashMap<String, String>();
    private Activity mActivity;
    private View mProgressLayout;
    private ShareDialog mShareDialog;
    private OnCompositeEffectManagerListener mListener;
    /**
     * Holds the single share request in flight. Each new request cancels the previous one so that
     * only the latest callback updates the UI.
     */
    private HttpRequest mRequest;
    private boolean isDeleted;
    private boolean isMoved;

    /**
     * Receives the user's actions on list items. Each method gets the effect objects, not row
     * indexes.
     */
    public interface OnCompositeEffectManagerListener {
        void open(CompositeEffect item);

        void drop(CompositeEffect from, CompositeEffect to);

        void remove(CompositeEffect item);
    }

    /**
     * Creates the composite effect manager dialog.
     * 
     * @param activity
     * @param list
     * @param path
     */
    public CompositeEffectManagerDialog(Activity activity, List<CompositeEffect> list, final BeautyCommDef.EditPath path) {
        // The theme is looked up by name at runtime rather than through a generated R.style
        // constant.
        super(activity, ResourceHelper.getStyle(activity.getApplicationContext(), "CompositeSDKThemeDialog"));
        setContentView(R.layout.composite_effect_manager_layout);
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mList = list;
        mAdapter = new CompositeEffectAdapter(mContext);
        mDBHelper = new SynchronizationModelHelper(mContext);
        mEffectDBHelper = new EffectDatabaseHelper(mContext, EffectDatabaseHelper.DB_NAME, null, EffectDatabaseHelper.VERSION);
        // Runs synchronously on the constructing thread, so the URL cache is full before any share
        // can happen. It must follow the creation of mEffectDBHelper.
        queryEffectUrl();
        mProgressLayout = findViewById(R.id.progress_layout);
        mSwipeListView = (DragSortListView) findViewById(R.id.list_view);
        mSwipeListView.setAdapter(mAdapter);
        DragSortListView.DragSortListener listener = new DragSortListView.DragSortListener() {

            @Override
            public void drag(int from, int to) {
            }

            @Override
            public void drop(int from, int to) {
                // Dropping a row back onto its own position is ignored, so it neither marks the
                // list as moved nor calls the listener.
                if (from != to) {
                    isMoved = true;
                    // Both items are read before adapter.drag reorders the rows. Dragging row 0
                    // onto row 2 therefore reports the items that were at 0 and 2 before the move.
                    CompositeEffect fromItem = mList.get(from);
                    CompositeEffect toItem = mList.get(to);
                    mAdapter.drag(from, to);
                    if (mListener != null) {
                        mListener.drop(fromItem, toItem);
                    }
                }
            }

            @Override
            public void remove(int which) {
            }

        };
        mSwipeListView.setDragSortListener(listener);

    }

    public void setCompositeEffectManagerListener(OnCompositeEffectManagerListener listener) {
        mListener = listener;
    }

    public void setContentItems(List<CompositeEffect> list) {
        mList = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resize dialog
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Stretches the dialog to the full screen width, and the gravity below pins it to the top.
        lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
        getWindow().setGravity(Gravity.TOP);
        getWindow().setWindowAnimations(ResourceHelper.getStyle(mContext, "CompositeSDKPopupDialog"));
        getWindow().setAttributes(lp);
        // The SDK is initialised before the ShareDialog is built from the activity, which the
        // non-Chinese share path uses later.
        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        mShareDialog = new ShareDialog(mActivity);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Synchronization runs only after super.dismiss. It starts the general sync first and then
        // the move-or-switch sync.
        if (isDeleted || isMoved || isSwitched) {
            SynchronizationManager.getInstance(mContext).startSynchronization();
            SynchronizationManager.getInstance(mContext).moveOrSwitchCompositeEffect();
        }
        // Failures while closing are swallowed so that dismiss always completes.
        try {
            mDBHelper.close();
            mEffectDBHelper.close();
        } catch (Exception e) {
        }
    }

    /**
     * Show delete dialog window.
     * 
     * @param effect
     * @param position
     */
    private void showDeleteDialog(final CompositeEffect effect, final int position) {
        // Prompt dialog when click delete button.
        final CompositeSDKDialog dialog = new CompositeSDKDialog(mActivity);
        // Asks for confirmation. Only the positive button deletes, and cancelling or touching
        // outside leaves the list unchanged.
        dialog.setTitle(ResourceHelper.getString(mContext, "com_delete"));
        dialog.setBackground(R.drawable.composite_sdk_common_dialog_bg1);
        dialog.setNegativeBtn(0, ResourceHelper.getString(mContext, "composite_sdk_cancel"),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveBtn(0, ResourceHelper.getString(mContext, "composite_sdk_confirm"),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Dragging is switched back on before the row is removed.
                        mSwipeListView.setDragEnabled(true);
                        delete(effect, position);
                        dialog.dismiss();
                    }
                });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showShareDialog(CompositeEffect effect, String path) {
        // If the dialog is already gone, for example when a response arrives after dismiss,
        // nothing is shown.
        if (mActivity != null && isShowing()) {
            // The effect counts as the user's own unless it names an author other than the
            // logged-in user's nickname. An empty author therefore counts as own.
            boolean isOwn = true;
            User user = LoginManager.instance().getUser();
            if (!TextUtils.isEmpty(effect.author) && !effect.author.equals(user.getInfo().nickname)) {
                isOwn = false;
            }
            // The "zh-CN" locale gets the in-app share dialog. All other locales share through
            // Facebook using the dialog built in onCreate.
            if ("zh-CN".equals(SystemUtils.getLocationInfo())) {
                CompositeShareDialog shareDialog = new CompositeShareDialog(mActivity);
                shareDialog.setShareUrl(path);
                shareDialog.setCompositeEffect(effect);
                shareDialog.setIsOwn(isOwn);
                shareDialog.setCanceledOnTouchOutside(true);
                shareDialog.show();
            } else {
                ShareManager.instance().shareFilterToFacebook(mActivity, path, effect.name, PACK_FACEBOOK, mShareDialog, isOwn);
            }
        }
    }

    private void delete(CompositeEffect effect, int position) {
        // The cached URL and its table row go first, then the row leaves the adapter and the
        // listener is told.
        removeEffectUrl(effect.key);
        mAdapter.remove(position);
        if (mListener != null) {
            mListener.remove(effect);
        }
        // Makes dismiss start synchronization.
        isDeleted = true;
    }

    public void showMessage(String text) {
        MixToast.makeToast(mActivity, text, Toast.LENGTH_LONG).show();
    }

    private void share(final CompositeEffect effect) {
        // Each path below hides this again when it finishes. A cache hit hides it straight away.
        mProgressLayout.setVisibility(View.VISIBLE);
        if (mAllUrls.containsKey(effect.key)) {
            String url = mAllUrls.get(effect.key);
            showShareDialog(effect, url);
            mProgressLayout.setVisibility(View.GONE);
        } else {
            // Searches the synchronization table off the UI thread for a record whose payload
            // carries this effect's key.
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

                @Override
                protected void onPostExecute(String result) {
                    // A non-empty result is the matching record's raw info, so its images are
                    // uploaded through shareFilter. Otherwise the server is asked for a link
                    // through shareEffect.
                    if (!TextUtils.isEmpty(result)) {
                        final AddSynchronizationCompositeEffectBean effectBean = AddSynchronizationCompositeEffectBean
                                .getBean(result);
                        shareFilter(effectBean, effect);
                    } else {
                        shareEffect(effect);
                    }
                }

                @Override
                protected String doInBackground(Void... params) {
                    SQLiteDatabase db = null;
                    Cursor c = null;
                    try {
                        db = mDBHelper.getWritableDatabase();
                        // Scans every row and returns the first whose decoded key matches. Rows
                        // with an empty payload are skipped.
                        c = db.rawQuery("SELECT info FROM synchronization", null);
                        while (c.moveToNext()) {
                            String info = c.getString(0);
                            AddSynchronizationCompositeEffectBean bean = AddSynchronizationCompositeEffectBean
                                    .getBean(info);
                            String json = bean.getData();

                            if (!TextUtils.isEmpty(json)) {
                                // Encrypted payloads are decrypted from hex with AESEncrypt before
                                // they are parsed as JSON.
                                if (CompositeEffect.isJsonStrEncrypt(json)) {
                                    json = AESEncrypt.decrypt(AESEncrypt.parseHexStr2Byte(json),
                                            AESEncrypt.getPassword());
                                }
                                JSONObject jsonObj = new JSONObject(json);
                                String key = jsonObj.getString("key");
                                if (effect.key.equals(key)) {
                                    return info;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (db != null && db.isOpen()) {
                            db.close();
                        }
                        if (c != null) {
                            c.close();
                        }
                    }
                    return null;
                }

            };
            task.execute();
        }
    }

    /**
     * 分享滤镜
     */
    private void shareEffect(final CompositeEffect effect) {
        // Cancels an earlier request so that its callback can't also show a dialog or hide the
        // progress.
        if (mRequest != null) {
            mRequest.cancel();
        }
        // Uses the effect's ownerId and falls back to the logged-in user's id when the ownerId is
        // empty.
        String userId = effect.ownerId;
        if (TextUtils.isEmpty(effect.ownerId)) {
            userId = LoginManager.instance().getUser().getInfo().userId;
        }
        final HashMap<String, String> params = new HashMap<String, String>();
        // 请求参数
        params.put(SHARE_KEY, effect.key);
        params.put(SHARE_ID, userId);
        mRequest = new HttpRequest(ApiConstants.API_URL_EFFECT_SHARE, params, new ApiCallback<String>() {
            @Override
            public void onResponse(String response, Object... args) {
                // 请求成功
                String url = "";
                try {
                    JSONObject object = new JSONObject(response);
                    url = object.getString("url");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(url)) {
                    showShareDialog(effect, url);
                    // Cached after the dialog is shown, so the next share of this key is served
                    // from mAllUrls.
                    addEffectUrl(effect.key, url);
                } else {
                    showMessage(getContext().getString(R.string.share_fail));
                }
                mProgressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(String errMsg) {
                // 请求失败
                if (!TextUtils.isEmpty(errMsg)) {
                    // Retries with the last logged-in user id. The early return leaves the
                    // progress visible until the retry finishes.
                    String userId = SharedPreferencesUtils.getLastLoginUserId(MainApplication.getAppContext());
                    if (!TextUtils.isEmpty(userId)) {
                        // Retry with the last logged-in user; progress stays visible
                        shareSecondEffect(userId, effect);
                        return;
                    }
                    showMessage(getContext().getString(R.string.share_fail));
                }
                mProgressLayout.setVisibility(View.GONE);
            }
        });
        mRequest.execute();
    }

    /**
     * 分享滤镜
     */
    private void shareSecondEffect(String userId, final CompositeEffect effect) {
        // Same request as shareEffect, except its onError shows the failure toast instead of
        // retrying. A failing share is therefore tried at most twice.
        if (mRequest != null) {
            mRequest.cancel();
        }
        final HashMap<String, String> params = new HashMap<String, String>();
        // 请求参数
        params.put(SHARE_KEY, effect.key);
        params.put(SHARE_ID, userId);
        mRequest = new HttpRequest(ApiConstants.API_URL_EFFECT_SHARE, params, new ApiCallback<String>() {
            @Override
            public void onResponse(String response, Object... args) {
                // 请求成功
                String url = "";
                try {
                    JSONObject object = new JSONObject(response);
                    url = object.getString("url");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(url)) {
                    showShareDialog(effect, url);
                    addEffectUrl(effect.key, url);
                } else {
                    showMessage(getContext().getString(R.string.share_fail));
                }
                mProgressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(String errMsg) {
                // 请求失败
                if (!TextUtils.isEmpty(errMsg)) {
                    showMessage(getContext().getString(R.string.share_fail));
                }
                mProgressLayout.setVisibility(View.GONE);
            }
        });
        mRequest.execute();
    }

    /**
     * 分享滤镜
     */
    private void shareFilter(final AddSynchronizationCompositeEffectBean bean, final CompositeEffect effect) {
        // Copies the record's original and effect images into the app's files directory, then
        // uploads them to get a share URL.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPostExecute(String result) {
                if (result == null) {
                    // 分享失败
                    if (!NetworkUtils.hasInternet(mContext.getApplicationContext())) {
                        MixToast.makeToast(mContext.getApplicationContext(), R.string.composite_sdk_out_net,
                                Toast.LENGTH_LONG).show();
                    } else {
                        MixToast.makeToast(mContext.getApplicationContext(), R.string.share_fail, Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    showShareDialog(effect, result);
                    addEffectUrl(effect.key, result);
                }
                mProgressLayout.setVisibility(View.GONE);
            }

            @Override
            protected String doInBackground(Void... params) {
                // Both copy targets carry a millisecond timestamp in their names, so repeated
                // shares don't overwrite each other's files.
                String effectPath = mContext.getFilesDir().getAbsolutePath() + "/upload_eft_pic_"
                        + System.currentTimeMillis() + ".jpg";
                String orgPath = mContext.getFilesDir().getAbsolutePath() + "/upload_org_pic_"
                        + System.currentTimeMillis() + ".jpg";
                // A failed copy is logged and ends the task with a null URL, so no upload is
                // attempted.
                try {
                    // Copies the original image first and then the effect image. If either copy
                    // fails, the task ends with null.
                    FileUtils.copySingleFile(bean.getOrgPath(), orgPath);
                    FileUtils.copySingleFile(bean.getEffectPath(), effectPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

                // This fixed id is passed to updateFilterInfo as it stands.
                String id = "wechat";
                String url = null;
                // Returns the share URL, or null, which onPostExecute reports as a failure.
                url = MixShareManager.instance().updateFilterInfo(orgPath, effectPath, effect, bean.getTag(), id, null);

                return url;
            }
        };
        task.execute();
    }

    /**
     * Fills mAllUrls from the share URL table. If several rows share a key, the last one read
     * wins.
     */
    private void queryEffectUrl() {
        SQLiteDatabase database = null;
        Cursor c = null;
        try {
            database = mEffectDBHelper.getWritableDatabase();
            c = database.rawQuery("SELECT * FROM composite_effect_share_url", null);
            while (c.moveToNext()) {
                // Reads the second and third columns of SELECT *, so this depends on the table's
                // column order.
                String key = c.getString(1);
                String url = c.getString(2);
                mAllUrls.put(key, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * The map is updated before the insert, so the URL stays cached for this dialog even if the
     * database write fails.
     */
    private void addEffectUrl(final String key, final String path) {
        mAllUrls.put(key, path);
        SQLiteDatabase database = null;
        try {
            database = mEffectDBHelper.getWritableDatabase();
            // Parameter binding passes the key and URL as values, not as SQL text.
            String sql = "INSERT INTO composite_effect_share_url (key, url) VALUES (?,?)";
            database.execSQL(sql, new Object[] { key, path });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }

    private void removeEffectUrl(final String key) {
        // Only keys already in the map are deleted from the table. Because the map is loaded from
        // that table, it serves as the index of stored rows.
        if (mAllUrls.containsKey(key)) {
            mAllUrls.remove(key);
            SQLiteDatabase database = null;
            try {
                database = mEffectDBHelper.getWritableDatabase();
                String sql = "DELETE FROM composite_effect_share_url WHERE key = ?";
                database.execSQL(sql, new Object[] { key });
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null && database.isOpen()) {
                    database.close();
                }
            }
        }
    }

}
