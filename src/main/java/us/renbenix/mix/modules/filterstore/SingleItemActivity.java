/*
 * Hosts the detail screen for one store filter pack inside a single fragment container. Callers
 * start it either with a whole pack bean, expecting a result, or with just a pack id. For an id,
 * onCreate first rebuilds the pack from the local store table and falls back to an id-only
 * fragment when no row exists. queryForDB overlays live state on the stored row, marking packs
 * already installed locally as downloaded and packs with a running task as downloading. Activity
 * results are forwarded to the fragment, and finishing resets the saved store photo position.
 */
package us.renbenix.mix.modules.filterstore;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.model.entity.CompositeEffectPack;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.modules.filterstore.download.DownLoadManger;
import us.renbenix.mix.modules.filterstore.download.Task;
import us.renbenix.mix.toolkit.network.bean.FilterBasicBean;
import us.renbenix.mix.toolkit.network.bean.FilterPackBean;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;

public class SingleItemActivity extends FragmentActivity {
    /**
     * Set when the detail fragment is added, so onActivityResult can forward results to it.
     */
    private SingleItemFragment mSingleItemFragment;

    /**
     * Launches from a fragment with the full bean, and the result comes back to that fragment. The
     * caller's class name travels as activity_name and is handed on to the detail fragment.
     */
    public static void toEffectShopDetailsActivity(Fragment context, FilterPackBean filterPackBean, int requestCode) {
        Intent intent = new Intent(context.getContext(), SingleItemActivity.class);
        intent.putExtra("KEY_FILTERPACKBEAN", filterPackBean);
        intent.putExtra("activity_name", context.getActivity().getLocalClassName());
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Launches from an activity with only the pack id and waits for no result; onCreate then
     * resolves the id through queryForDB.
     */
    public static void toEffectShopDetailsActivity(Activity context, String  packId) {
        Intent intent = new Intent(context, SingleItemActivity.class);
        intent.putExtra("KEY_FILTERPACKID", packId);
        intent.putExtra("activity_name", context.getLocalClassName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.composite_sdk_store_single_item);
        String packId = getIntent().getStringExtra("KEY_FILTERPACKID");
        String className = getIntent().getStringExtra("activity_name");
        // A pack id takes precedence over a bean extra; the bean branch runs only when the id is
        // missing or empty.
        if(!TextUtils.isEmpty(packId)){
            FilterPackBean packBean = queryForDB(packId);
            if(packBean != null){
                addEffectShopDetailsFragment(packBean, className);
            }else {
                addEffectShopDetailsFragment(packId, className);
            }
        }else {
            addEffectShopDetailsFragment((FilterPackBean) getIntent().getSerializableExtra("KEY_FILTERPACKBEAN"), className);
        }
    }

    private void addEffectShopDetailsFragment(FilterPackBean filterPackBea, String className) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, mSingleItemFragment = SingleItemFragment.getInstance(filterPackBea, className));
        // commitAllowingStateLoss lets the transaction go through even after state was saved, at
        // the cost of losing it if the activity is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void addEffectShopDetailsFragment(String packId, String className) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, mSingleItemFragment = SingleItemFragment.getInstance(packId, className));
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSingleItemFragment != null) {
            mSingleItemFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Builds a FilterPackBean from the cached row for id, or returns null when no row matches. A
     * fresh helper and database are opened on each call. The cursor and the database are closed in
     * finally, even if reading throws.
     */
    public FilterPackBean queryForDB(String id){
        FilterPackBean packBean = null;
        CompositeModelHelper modelHelper = new CompositeModelHelper(MainApplication.getAppContext());
        SQLiteDatabase db = modelHelper.getWritableDatabase();
        List<CompositeEffectPack> mLocalPacks = BeautyPresenter.getCompositeEffectPackList(MainApplication.getAppContext());
        ArrayList<Task> downList = DownLoadManger.getInstance().getDownloadingList();
        ArrayList<FilterPackBean> list = new ArrayList<>();
        Cursor cursor= null;
                try {
            // The id is bound as a query parameter rather than joined into the SQL text.
            cursor = db.rawQuery("SELECT * FROM "+ "store_composite_table" + " where "+
                    "packId" +" = ?", new String[]{ id });
            if (cursor != null){
                // Column indexes are looked up once before the loop; the names must match the
                // table definition in CompositeModelHelper.
                int packNameIdx = cursor.getColumnIndex("packName");
                int coverUrlIdx = cursor.getColumnIndex("coverUrl");
                int originalIdx = cursor.getColumnIndex("original");
                int descIdx = cursor.getColumnIndex("desc");
                int filtersIdx = cursor.getColumnIndex("filters");
                int createdIdx = cursor.getColumnIndex("created");
                int isPriceIdx = cursor.getColumnIndex("is_price");
                int packIdIdx = cursor.getColumnIndex("packId");
                int downloadCntIdx = cursor.getColumnIndex("downloadCnt");
                int googlePlayPriceIdx = cursor.getColumnIndex("googlePlayPrice");
                int productIdGooglePlayIdx = cursor.getColumnIndex("productIdGooglePlay");
                int statusIdx = cursor.getColumnIndex("status");
                int stateIdx = cursor.getColumnIndex("state");
                int isGetPricestateIdx = cursor.getColumnIndex("isGetPricestate");
                int isDownLoadingIdx = cursor.getColumnIndex("isDownLoading");
                while (cursor.moveToNext()){
                    FilterPackBean scd = new FilterPackBean();
                    scd.setPackName(cursor.getString(packNameIdx));
                    scd.setCoverUrl(cursor.getString(coverUrlIdx));
                    scd.setOriginal(cursor.getString(originalIdx));
                    scd.setDesc(cursor.getString(descIdx));
                    // The filters column holds a JSON array that Gson turns back into a list of
                    // FilterBasicBean.
                    String strFilters = cursor.getString(filtersIdx);
                    Gson gson = new Gson();
                    List<FilterBasicBean> filters = gson.fromJson(strFilters,
                            new TypeToken<List<FilterBasicBean>>() {}.getType());
                    scd.setFilters(filters);
                    scd.setCreated(cursor.getString(createdIdx));
                    scd.setIs_price(cursor.getString(isPriceIdx));
                    scd.setPackId(cursor.getString(packIdIdx));
                    scd.setDownloadCnt(cursor.getString(downloadCntIdx));
                    scd.setGooglePlayPrice(cursor.getString(googlePlayPriceIdx));
                    scd.setProductIdGooglePlay(cursor.getString(productIdGooglePlayIdx));
                    scd.setStatus(cursor.getString(statusIdx));
                    scd.setState(cursor.getInt(stateIdx));
                    // Boolean flags are stored as text: only "true", in any letter case, reads as
                    // true, and null or any other text reads as false.
                    scd.setIsGetPricestate(Boolean.parseBoolean(cursor.getString(isGetPricestateIdx)));
                    scd.setIsDownLoading(Boolean.parseBoolean(cursor.getString(isDownLoadingIdx)));
                    // A pack whose key appears among the locally installed composite packs is set
                    // to state 1, downloaded, whatever the stored state says.
                    if (mLocalPacks !=null && !mLocalPacks.isEmpty()){
                        for (CompositeEffectPack pack:mLocalPacks){
                            if (pack.packKey.equals(scd.getPackId())){
                                //is Downloaded
                                scd.setState(1);
                                break;
                            }
                        }
                    }

                    // Any pending task with the same pack id marks the bean as downloading, which
                    // getStr shows in preference to the state label.
                    if(downList != null && !downList.isEmpty()){

                        for(Task task : downList){

                            if(task.packId.equals(scd.getPackId())){

                                scd.setIsDownLoading(true);

                            }
                        }
                    }

                    // Each row overwrites packBean, so when several rows share a packId the last
                    // one read is returned.
                    packBean = scd;
                    list.add(scd);
                }
            }
        }finally {
            if ( cursor !=null && !cursor.isClosed()){
                cursor.close();
            }
            db.close();
        }
        return packBean;
    }

    @Override
    public void finish() {
        // The stored photo position goes back to 0,0 on every finish, including back navigation.
        SharedPreferencesUtils.setStorePhotoPosition(SingleItemActivity.this, 0, 0);
        super.finish();
    }
}
