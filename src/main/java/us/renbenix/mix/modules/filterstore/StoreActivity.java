/*
 * Hosts the filter store list in one fragment container and hands the launch extras to that
 * fragment as its arguments. Results returned to the activity are logged and forwarded to the
 * fragment. Resuming records this as the current activity and clears the store's new-info flag,
 * and stopping clears Glide's in-memory image cache.
 */
package us.renbenix.mix.modules.filterstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.mix.R;
import us.renbenix.mix.toolkit.utils.ActivityUtil;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;

public class StoreActivity extends AppCompatActivity{

    private StoreFragment mStoreFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.composite_sdk_store);
        addEffectShopFragment();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Images cached in memory are released once the screen is hidden; Glide loads them again
        // when they are next requested.
        Glide.get(getApplicationContext()).clearMemory();
    }

    private void addEffectShopFragment (){
        mStoreFragment = StoreFragment.getInstance();
        // The fragment reads its arguments from the extras that toEffectShopActivity copied into
        // the intent; when no bundle was passed, getExtras returns null and so do the arguments.
        mStoreFragment.setArguments(getIntent().getExtras());
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, mStoreFragment).commitAllowingStateLoss();
    }

    public static void toEffectShopActivity(Activity context, Bundle bundle) {
        Intent intent = new Intent(context, StoreActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GLogger.d("KAI", "StoreActivity requestCode=" + requestCode + "  resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (mStoreFragment != null) {
            mStoreFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityUtil.setCurrentActvivityName(this.getClass());
        SharedPreferencesUtils.setIsNewInfoByStore(this,false);
    }
}
