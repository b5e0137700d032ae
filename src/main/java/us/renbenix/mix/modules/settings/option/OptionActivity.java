/*
 * Settings screen that shows and edits picture quality and the save path, and opens two social
 * profiles in their apps or a browser. onCreate builds the permission helper and the views,
 * onResume refreshes the save-path summary, and onPause commits the shared
 * CameraBusinessSettingModel. Tapping the save-path row passes a storage permission check, either
 * at once or later through mCheckToPathback. It then gathers usable storage roots and starts
 * OptionsSavePath for a result. The quality switch writes 98 or 95 into the settings model.
 */
package us.renbenix.mix.modules.settings.option;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.Camera360Lib.utils.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.camera.setting.CameraBusinessSettingModel;
import us.renbenix.mix.modules.camera.util.ApiHelper;
import us.renbenix.mix.modules.camera.util.UtilStorage;
import us.renbenix.mix.modules.permission.PermissionHelper;
import us.renbenix.mix.modules.permission.SimplePerCallback;
import us.renbenix.mix.modules.settings.option.view.SettingItemMore;
import us.renbenix.mix.toolkit.utils.ActivityUtil;
import us.renbenix.mix.toolkit.utils.JumpUtils;
import us.renbenix.mix.widget.MixToast;

public class OptionActivity extends Activity implements View.OnClickListener {

    /**
     * Request code that startSelectPicPath passes to startActivityForResult when opening the path
     * chooser.
     */
    public static final int REQUEST_SAVE_PATH = 10;

    private SettingItemMore optionPicQuality;

    private SettingItemMore optionSavePath;

    private SettingItemMore optionCareInstagram;

    private SettingItemMore optionCareFaceBook;

    private PermissionHelper mPermissionHelper;

    private TextView mVersionView;

    /**
     * Registered on the helper only when checkToPathPermission has to ask for storage access. A
     * grant continues into path selection, a permanent refusal shows a long toast, and a case that
     * needs explanation simply asks again.
     */
    SimplePerCallback mCheckToPathback = new SimplePerCallback(this) {
        @Override
        public void onPermissionGranted(String[] permissionName) {
            toOptionsSavePath();
        }

        @Override
        public void onPermissionAwalysDeclined(String[] permissionName) {
            MixToast.makeToast(OptionActivity.this,
                    PermissionHelper.getPermissionToast(OptionActivity.this, permissionName), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onPermissionNeedExplanation(String[] permissionName) {
            mPermissionHelper.requestPermissions(permissionName);
        }
    };
    private boolean mIsMainLandUser = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any click can reach checkToPathPermission, which uses it to request
        // permissions.
        mPermissionHelper = PermissionHelper.getInstance(this, new PermissionHelper.ActivityRequestType(this));
        mIsMainLandUser = SystemUtils.isMainLandUser(this);
        initView();
    }

    private void updateUI() {
        String rootPath = CameraBusinessSettingModel.instance().getPictureSavePath();
        // Strips one trailing slash unless the path is only "/": "/sdcard/Mix/" becomes
        // "/sdcard/Mix", while "/" stays as it is.
        if (rootPath.endsWith("/") && rootPath.length() != 1) {
            rootPath = rootPath.substring(0, rootPath.length() - 1);
        }
        optionSavePath.getSummary().setText(rootPath);
    }

    @Override
    public void onResume() {
        ActivityUtil.setCurrentActvivityName(getClass());
        // Runs on every resume, so the summary shows a path chosen in OptionsSavePath after
        // returning from it.
        updateUI();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists the changes made on this screen, such as the quality value set by the switch,
        // each time the activity leaves the foreground.
        CameraBusinessSettingModel.instance().commitAllChange();
    }

    public void initView() {
        setContentView(R.layout.composite_sdk_option_main);

        View back = findViewById(R.id.back);
        back.setOnClickListener(this);

        optionPicQuality = (SettingItemMore) findViewById(R.id.option_item_picture_quality);
        optionPicQuality.setOnClickListener(this);
        optionPicQuality.getSummary().setText(R.string.option_pic_quality_info);
        optionPicQuality.getTitle().setText(R.string.option_item_pic_quality);
        optionPicQuality.getSwitchButton().setVisibility(View.VISIBLE);
        optionPicQuality.getSwitchButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    optionPicQuality.getSwitchButton().setThumbResource(R.drawable.btn_switch_normal_press);
                    optionPicQuality.getSwitchButton().setTrackResource(R.drawable.btn_switch_track_press);
                    CameraBusinessSettingModel.instance().setPictureQuality(String.valueOf(98));
                } else {
                    optionPicQuality.getSwitchButton().setThumbResource(R.drawable.btn_switch_normal);
                    optionPicQuality.getSwitchButton().setTrackResource(R.drawable.btn_switch_track_normal);
                    CameraBusinessSettingModel.instance().setPictureQuality(String.valueOf(95));
                }
            }
        });
        // The listener is attached first, so setChecked(true) for a stored 98 also applies the
        // pressed drawables and writes 98 again. setChecked(false) on a switch that is already
        // unchecked fires nothing. A value other than 95 or 98 leaves the switch untouched, and a
        // non-numeric value makes Integer.valueOf throw NumberFormatException.
        int quality = Integer.valueOf(CameraBusinessSettingModel.instance().getPictureQuality());
        switch (quality) {
            case 95:
                optionPicQuality.getSwitchButton().setChecked(false);
                break;
            case 98:
                optionPicQuality.getSwitchButton().setChecked(true);
                break;
        }

        optionSavePath = (SettingItemMore) findViewById(R.id.option_item_save_path);
        optionSavePath.setOnClickListener(this);
        optionSavePath.getTitle().setText(R.string.option_item_save_path);
        optionSavePath.getSummary().setSingleLine(true);
        // Single line with a leading ellipsis keeps the end of a long path visible, for example
        // "…/DCIM/Mix".
        optionSavePath.getSummary().setEllipsize(TextUtils.TruncateAt.START);

        optionCareInstagram = (SettingItemMore) findViewById(R.id.option_item_care_instagram);
        optionCareInstagram.setOnClickListener(this);
        optionCareInstagram.getTitle().setText(R.string.option_item_care_instagram);

        optionCareFaceBook = (SettingItemMore) findViewById(R.id.option_item_care_facebook);
        optionCareFaceBook.setOnClickListener(this);
        optionCareFaceBook.getTitle().setText(R.string.option_item_care_facebook);

        mVersionView = (TextView) findViewById(R.id.mix_version);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids other than the four handled here do nothing; the picture-quality row reacts only
        // through its switch listener.
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.option_item_save_path) {
            // A false result means a permission request is under way, and mCheckToPathback resumes
            // the flow if access is granted.
            if (checkToPathPermission()) {
                toOptionsSavePath();
            }
        }else if (id == R.id.option_item_care_instagram) {
            openApp("com.instagram.android", "http://instagram.com/sample_account");
        }else if (id == R.id.option_item_care_facebook) {
            openApp("com.facebook.katana", "https://www.facebook.com/sample_account");
        }
    }

    /**
     * The inner card is added whenever it is reported present. The external card is added only if
     * it is reported present, its path is non-empty and checkPath can write there. The chooser
     * opens even if the list ends up empty.
     */
    private void checkAllSDcards() {
        ArrayList<String> sdCards = new ArrayList<String>();
        if (UtilStorage.getInstance().isHasInnerSdCard()) {
            String innerPath = UtilStorage.getInstance().getInnerSdCardPath();
            sdCards.add(innerPath);
        }
        String exSDCardPath = UtilStorage.getInstance().getExternalSdCardPath();
        if (UtilStorage.getInstance().isHasExternalSdCard() && !TextUtils.isEmpty(exSDCardPath)
                && checkPath(exSDCardPath)) {
            sdCards.add(exSDCardPath);
        }
        startSelectPicPath(sdCards);
    }

    /**
     * 检查这个路径是否可用
     */
    private boolean checkPath(String path) {
        // Succeeds only if test.txt can be created and then deleted. createNewFile returns false
        // when the file already exists, so a leftover test.txt marks the path unusable.
        boolean isPassed = Boolean.FALSE;

        File newTestFile = new File(path + File.separator + "test.txt");
        // 创建文件，如果成功则表示可以读取文件夹，否则表示不可用
        try {
            isPassed = newTestFile.createNewFile();
        } catch (IOException e) {
            isPassed = Boolean.FALSE;
        }

        // 删除创建的测试文件，不能删除则表示文件有问题，
        if (isPassed) {
            isPassed = newTestFile.exists() && newTestFile.delete();
        }
        return isPassed;
    }

    private void startSelectPicPath(ArrayList<String> path) {
        Intent intent = new Intent(this, OptionsSavePath.class);
        // OptionsSavePath receives the candidate roots under the "SDCARDS" key.
        intent.putStringArrayListExtra("SDCARDS", path);
        startActivityForResult(intent, REQUEST_SAVE_PATH);

    }

    private void toOptionsSavePath() {
        checkAllSDcards();
    }

    private void openApp(String packageName, String url) {
        PackageInfo packageinfo = null;
        try {
            // A package that is not installed throws NameNotFoundException and falls back to
            // opening the URL in a browser.
            packageinfo = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            JumpUtils.openExplore(this,url);
            e.printStackTrace();
            return;
        }
        if (packageinfo == null) {
            JumpUtils.openExplore(this,url);
            return;
        }

        Intent resolveIntent = getPackageManager().getLaunchIntentForPackage(packageinfo.packageName);
        // getLaunchIntentForPackage returns null for an installed package with no launcher entry,
        // which also falls back to the browser.
        if (resolveIntent != null) {
            startActivity(resolveIntent);
        } else {
            JumpUtils.openExplore(this, url);
        }
    }

    private boolean checkToPathPermission() {
        // Before Marshmallow storage access is granted at install time, so the check passes at
        // once.
        if (ApiHelper.AFTER_MARSHMALLOW) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (PermissionHelper.isPermissionDeclined(this, permissions)) {
                //未授予权限
                mPermissionHelper.setOnPermissionCallback(mCheckToPathback);
                mPermissionHelper.request(permissions);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the outcome to the helper, which calls whichever callback was last set on it, here
        // mCheckToPathback.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
