/*
 * Lets the user browse storage directories and pick the folder where pictures are saved, starting
 * from the saved path if it can be written to, or else from the list of storage roots passed in by
 * the caller. updateView builds a fresh ListView for the directory through obtainListView and
 * stores that directory in the list's tag. getPath, the item click listener and the back handling
 * all read the current directory from that tag. Leaving with a changed path asks for confirmation,
 * and usePath stores the path in the camera settings model and returns it to the caller.
 */
package us.renbenix.mix.modules.settings.option;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.camera.setting.CameraBusinessSettingModel;
import us.renbenix.mix.modules.settings.login.view.TitleView;
import us.renbenix.mix.toolkit.utils.ActivityUtil;
import us.renbenix.mix.widget.CompositeSDKDialog;

/**
 * pic save path set
 *
 * @see {@link us.renbenix.mix.modules.settings.option.OptionsSavePathAdapter}
 */
public class OptionsSavePath extends AppCompatActivity implements View.OnClickListener, TitleView.OnTitleViewClickListener {

    /**
     * Intent extra key for the list of storage root paths; the root view lists exactly these
     * entries.
     */
    public static final String SDCARDS = "SDCARDS";

    /**
     * pic save path tag result
     */
    public static final int TAG_RESULT = R.layout.options_save_path;

    /**
     * Row map keys shared with the adapter: NAME holds the display text, and PATH holds the File
     * to open.
     */
    public static final String NAME = "name";
    public static final String PATH = "path";

    private List<String> sdCardList;


    /**
     * Orders rows by name, ignoring case first; for the same letter, lowercase sorts before
     * uppercase. For example, "cam" sorts before "Cam", because 'c' (99) is compared against 'C'
     * (67) on the original characters.
     */
    private static Comparator<HashMap<String, Object>> mFileComparator = new Comparator<HashMap<String, Object>>() {
        @Override
        public int compare(HashMap<String, Object> map1, HashMap<String, Object> map2) {
            return compare(map1.get(NAME).toString(), map2.get(NAME).toString());
        }

        public int compare(String str1, String str2) {
            char[] char1 = str1.toLowerCase(Locale.ENGLISH).toCharArray();
            char[] char2 = str2.toLowerCase(Locale.ENGLISH).toCharArray();
            if (char2[0] < char1[0]) {
                return 1;
            } else if (char2[0] > char1[0]) {
                return -1;
            } else {
                if (char2[0] == char1[0]) {
                    char[] c1 = str1.toCharArray();
                    char[] c2 = str2.toCharArray();
                    if (c2[0] < c1[0]) {
                        return -1;
                    } else if (c2[0] > c1[0]) {
                        return 1;
                    } else if (str1.length() == 1 || str2.length() == 1) {
                        if (str1.length() < str2.length()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                    // The first characters match exactly, so compare the rest of the names.
                    return compare(str1.substring(1), str2.substring(1));
                }
            }
            return 1;
        }
    };

    /**
     * accepts only visible directories other than lost+found
     */
    static FileFilter mFileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            boolean isDir = pathname.isDirectory();
            String name = pathname.getName();
            boolean isNotHide = !name.startsWith(".");
            String systemDir = "lost+found";
            boolean isNotSystemDir = !name.equals(systemDir);
            return isDir && isNotHide && isNotSystemDir;
        }
    };

    private View mImgUpLevel;
    private FrameLayout mLaySavePathRoot;
    private TextView mTvSavePath;

    private File pictureSaveFile;

    /**
     * mCurrListView, mCurrentDir and mIsRoot describe the list on screen; they are set only in
     * updateView.
     */
    private ListView mCurrListView;
    private File mCurrentDir;
    private boolean mIsRoot;
    /**
     * Value of the "select_which" extra, default 1; it is sent back unchanged in the result.
     */
    private int mSelectWhich;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options_save_path);

        initData();
        initView();

        //prev save file exist?
        if ((pictureSaveFile != null) && (checkPath(pictureSaveFile.getAbsolutePath()))) {
            updateView(pictureSaveFile, false);
        } else {
            updateView(null, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityUtil.setCurrentActvivityName(getClass());
        MobclickAgent.onPause(this);
        // Persists pending settings, including a path stored by usePath, whenever the screen is
        // paused.
        CameraBusinessSettingModel.instance().commitAllChange();
    }

    /**
     * update listview
     *
     * @param file   directory to show, null for the storage roots
     * @param isRoot whether the storage roots are shown
     */
    private void updateView(File file, boolean isRoot) {
        mIsRoot = isRoot;
        mCurrentDir = file;

        // Each navigation replaces the whole list view rather than refreshing an adapter.
        mLaySavePathRoot.removeAllViews();
        mLaySavePathRoot.addView(mCurrListView = obtainListView(this, file, isRoot));
        // At the root the header shows only the separator, since file is null there.
        mTvSavePath.setText(isRoot ? File.separator : file.getAbsolutePath());
        mImgUpLevel.setVisibility(isRoot ? View.GONE : View.VISIBLE);
    }

    // a missing or non-existent directory counts as root
    private boolean isRootDir(File file) {
        if (file != null && file.exists()) {
            int len = sdCardList.size();
            for (int i = 0; i < len; i++) {
                String path = sdCardList.get(i);
                File rootFile = new File(path);
                String rootPath = rootFile.getParent();
                // A directory counts as root when it equals the parent of any storage entry. With
                // "/storage/emulated/0" listed, going up to "/storage/emulated" returns to the
                // root list.
                if (file.getAbsolutePath().equalsIgnoreCase(rootPath)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private void initData() {
        sdCardList = getIntent().getStringArrayListExtra(SDCARDS);
        // getExtras() assumes the launching intent carries extras.
        mSelectWhich = getIntent().getExtras().getInt("select_which", 1);//is global or hand set
        String picSavePath = CameraBusinessSettingModel.instance().getPictureSavePath();
        pictureSaveFile = new File(picSavePath);
    }

    private void initView() {
        TitleView mPathTitle = (TitleView) findViewById(R.id.advancePicturePathTitle);
        mPathTitle.setTiTleText(R.string.option_save_path);
        mPathTitle.setOnTitleViewClickListener(this);
        mTvSavePath = (TextView) findViewById(R.id.tv_options_save_path);
        mTvSavePath.setOnClickListener(this);
        mLaySavePathRoot = (FrameLayout) findViewById(R.id.lay_save_path_list_body);
        mLaySavePathRoot.setOnClickListener(this);
        mImgUpLevel = findViewById(R.id.img_up_level);
        mImgUpLevel.setOnClickListener(this);
    }

    /**
     * get current seting path
     *
     * @return the selected directory path ending with a separator, or the saved path at the root
     */
    private String getPath() {
        File tagFile = (File) mCurrListView.getTag();
        String savePath;
        // A null tag means the root list is shown, so the already saved path is returned
        // unchanged.
        if (tagFile == null) {
            savePath = CameraBusinessSettingModel.instance().getPictureSavePath();
        } else {
            savePath = tagFile.getAbsolutePath();
            if (!savePath.endsWith(File.separator)) {
                // "/sdcard/DCIM" becomes "/sdcard/DCIM/", so the string compared in onBackPressed
                // always ends with the separator.
                savePath += File.separator;
            }
        }
        return savePath;
    }

    private void usePath() {
        String filePath = getPath();
        Bundle bundle = new Bundle();
        CameraBusinessSettingModel.instance().setPictureSavePath(filePath);
        bundle.putString("pic_save_path", filePath);
        bundle.putInt("select_which", mSelectWhich);//is the global set
        Intent result = new Intent();
        result.putExtras(bundle);
        // The chosen path is stored in the model before finishing; onPause then commits it.
        setResult(TAG_RESULT, result);
        finish();
    }

    /**
     * @return dialog title message
     */
    private String getDlgMessage() {
        return getString(R.string.pic_save_dlg_notify_use_path) + getPath();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_up_level:
                // Going up from a directory whose parent is missing or a root parent shows the
                // storage roots instead.
                if (!mIsRoot) {
                    File file = mCurrentDir.getParentFile();
                    if (isRootDir(file)) {
                        updateView(null, true);
                    } else {
                        updateView(mCurrentDir.getParentFile(), false);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The comparison is an exact string match, so at the root (where getPath returns the saved
        // path) back exits without a dialog.
        if (!CameraBusinessSettingModel.instance().getPictureSavePath().equals(getPath())) {
            final CompositeSDKDialog dialog = new CompositeSDKDialog(this);
            dialog.setWidth(Math.round(getResources().getDisplayMetrics().widthPixels * 0.8f));
            dialog.setTitle(getDlgMessage());
            // Cancel discards the choice and closes without saving.
            dialog.setNegativeBtn(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    OptionsSavePath.this.finish();
                }
            });
            dialog.setPositiveBtn(R.string.composite_sdk_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    usePath();
                }
            });
            // Not cancelable, so the user must choose either to keep the old path or to save the
            // new one.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            finish();
        }
    }

    //    builds the list of the given directory, or of the storage roots
    private ListView obtainListView(Context ctx, File mFile, boolean bIsRoot) {
        File[] mData;
        if (bIsRoot) {
            int len = sdCardList.size();
            mData = new File[len];
            for (int i = 0; i < len; i++) {
                mData[i] = new File(sdCardList.get(i));
            }
        } else {
            // listFiles returns null for an unreadable directory; the loop guard then yields an
            // empty list.
            mData = mFile.listFiles(mFileFilter);
        }
        ArrayList<HashMap<String, Object>> titles = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; mData != null && i < mData.length; i++) {
            File file = mData[i];
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Root rows show full paths so that storage volumes can be told apart; other rows show
            // only the directory name.
            map.put(NAME, bIsRoot ? file.getAbsolutePath() : file.getName());
            map.put(PATH, file);
            titles.add(map);
        }

        Collections.sort(titles, mFileComparator);

        ListView lv = new ListView(ctx);
        lv.setPadding(lv.getPaddingLeft(), TypedValue.complexToDimensionPixelOffset(15, getResources().getDisplayMetrics()), lv.getPaddingRight(), lv.getPaddingBottom());
        final OptionsSavePathAdapter adapter = new OptionsSavePathAdapter(ctx, titles);
        lv.getSelector().setVisible(false, false);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(mOnItemClick);
        lv.setDividerHeight(2);
        lv.setDivider(new ColorDrawable(0xFF1B1B1B));
        lv.setSelector(R.drawable.list_view_selector_default);
        lv.setBackgroundResource(android.R.color.transparent);
        lv.setCacheColorHint(0);
        // The tag is read later by getPath and by the item click listener to recover the directory
        // on screen.
        lv.setTag(mFile);
        return lv;
    }

    /**
     * deal with title button
     */
    @Override
    public void onBackClick() {
        // The title's back button follows the same confirm-or-finish flow as the system back key.
        onBackPressed();
    }

    @Override
    public void onRightBtnClick() {
    }
    /* ListView中的adapter中的item的点击事件 */
    private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        @SuppressWarnings("unchecked")
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            File dirSelected = (File) ((HashMap<String, Object>) parent.getItemAtPosition(position)).get(PATH);
            // A row without a File moves up from the directory held in the list's tag, with the
            // same root check as the up-level button.
            if (dirSelected == null) {
                File currentDir = (File) parent.getTag();
                File parentDir = currentDir.getParentFile();

                if (isRootDir(parentDir)) {
                    updateView(null, true);
                } else {
                    updateView(parentDir, false);

                }
            } else {
                // Selecting a directory that counts as root, or one that no longer exists, shows
                // the storage roots.
                if (isRootDir(dirSelected)) {
                    updateView(null, true);
                } else {
                    updateView(dirSelected, false);
                }
            }
        }
    };

    /**
     * checks whether a file can be created and deleted in the given directory
     */
    private boolean checkPath(String path) {
        File newTestFile = new File(path + File.separator +"test.txt");
        try {
            // Returns false if "test.txt" already exists, because createNewFile only succeeds when
            // it creates the file.
            return newTestFile.createNewFile() && newTestFile.exists() && newTestFile.delete();
        } catch (IOException e) {
            return false;
        }
    }
}
