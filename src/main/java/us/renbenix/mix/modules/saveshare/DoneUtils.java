/*
 * Helpers for the finished-photo page: they rebuild the composite effect from the edit models and
 * compare it with what was last saved, route a finished image to a share channel, and reset stored
 * last-edit data when the edited object changes. Three callback types do the slow work, and each
 * reports back by sending a message to the caller's Handler, using codes from DonePhotoActivity.
 * InitPictureTask splices a long before/after picture and then stamps two text labels on it.
 * ShareFilterTask uploads filter info and then dispatches the share, and RendererActionImpl writes
 * rendered bitmaps to disk. Each holds the activity weakly and does nothing once it is gone or
 * finishing.
 */
package us.renbenix.mix.modules.saveshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.renbenix.Camera360Lib.utils.FileUtils;
import com.renbenix.Camera360Lib.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.data.EffectDataManager;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
import us.renbenix.mix.effects.model.entity.param.ParamItem;
import us.renbenix.mix.effects.model.entity.param.ParamVecItem;
import us.renbenix.mix.effects.model.entity.type.AdvanceBase;
import us.renbenix.mix.effects.model.entity.type.Filter;
import us.renbenix.mix.effects.model.entity.type.Lighting;
import us.renbenix.mix.renderer.model.EffectCompositeForPathRendererMethod;
import us.renbenix.mix.renderer.model.MakePhotoModel;
import us.renbenix.mix.toolkit.utils.BitmapUtils;
import us.renbenix.mix.toolkit.utils.ToolUtils;
import us.renbenix.mix.widget.MixToast;

import vStudio.Android.GPhoto.GPhotoJNI;

/**
 * 完成页辅助工具类
 */
public class DoneUtils {
    /**
     * Package names of the target apps, handed to ShareManager so a share is sent to that app;
     * Facebook's is also used for filter shares in ShareFilterTask.
     */
    public static final String PACK_FACEBOOK = "com.facebook.katana";
    public static final String PACK_TWITTER = "com.twitter.android";
    public static final String PACK_INS = "com.instagram.android";
    /** 获取最后一张编辑的图片分享的最终效果并且更新特效管理器中滤镜一些状态*/
    public static CompositeEffect getCompositeEffectAndUpdateEffectDataManager(MakePhotoModel[] arrays) {
        // A null array becomes a one-slot array holding null, which the loop skips, so the result
        // is an empty composite rather than an exception.
        if(arrays == null) {
            arrays = new MakePhotoModel[1];
        }
        CompositeEffect compositeEffect = new CompositeEffect();
        // Each non-null model adds one effect to the composite, in array order, whatever its type.
        for(MakePhotoModel makePhotoModel: arrays) {
            if(makePhotoModel == null) {
                continue;
            }
            // The model's key is resolved through EffectDataManager, so the parameter values below
            // are written into the Effect objects that the manager hands out, not into copies made
            // here.
            String effectKey = makePhotoModel.getEffect().key;
            Effect effect = EffectDataManager.getInstance().getEffect(effectKey);
            // Only AdvanceBase effects take parameters from the model; the other effect types are
            // added with the values they already have.
            if (effect instanceof AdvanceBase) {
                Collection<MakePhotoModel.ParamsModel> params = makePhotoModel.getParamsMap().values();
                for (MakePhotoModel.ParamsModel paramsModel : params) {
                    // Every stored parameter is checked against every item in every list of the
                    // effect, so a key that appears in several lists updates each matching item.
                    if (effect.param != null && effect.param.items != null) {
                        Collection<List<ParamItem>> items = effect.param.items.values();
                        for (List<ParamItem> theItems : items) {
                            for (ParamItem item : theItems) {
                                // Vector items take the stored string as it is, while float items
                                // parse it; a value that is not a number makes Float.parseFloat
                                // throw NumberFormatException out of this method.
                                if (item.key.equals(paramsModel.getKey())) {
                                    if (item instanceof ParamVecItem) {
                                        ParamVecItem paramVecItem = (ParamVecItem)item;
                                        paramVecItem.value = paramsModel.getValue();
                                    } else if (item instanceof ParamFloatItem) {
                                        ParamFloatItem paramFloatItem = (ParamFloatItem) item;
                                        paramFloatItem.value = Float.parseFloat(paramsModel.getValue());
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (effect instanceof Filter) {

            } else if (effect instanceof Lighting) {

            }
            // When the key is unknown to the manager, the effect here is whatever getEffect
            // returned for it, and that is what gets added.
            compositeEffect.addEffect(effect);
        }
        // This guarantees callers a non-null effect list even when no model was added.
        if(compositeEffect.effectList == null) {
            compositeEffect.effectList = new ArrayList<Effect>();
        }
        return compositeEffect;
    }

    /**
     * Returns true only when the effect models, the crop string and the correction string all
     * match the values last stored in DonePreferences; any difference in one of them gives false.
     */
    public static boolean comparisonPhotoLastTimeSaveEffect(MakePhotoModel[] newMakePhotoModelArray, EffectModel effectModel, String crop, String correction) {
        // 效果、剪裁和校正都与上次保存时相同则返回 true
        DonePreferences mMySharedPreferences = new DonePreferences(MainApplication.getAppContext());
        CompositeEffect compositeEffect = getCompositeEffectAndUpdateEffectDataManager(newMakePhotoModelArray);
        // Serialising with toString(false) and reloading with loadFromJsonStr builds the new side
        // the same way as the stored side, which is also loaded from JSON, so both comparison
        // arrays are produced by identical steps.
        String newCompositeStr = compositeEffect.toString(false);
        compositeEffect = CompositeEffect.loadFromJsonStr(newCompositeStr);
        MakePhotoModel[] newMakePhotoModelArrayForCompare = MakePhotoModel.getMakePhotoModelArrayForCompare(compositeEffect, effectModel);
        // 本次剪裁结果
        String newCrop = crop;
        // 本次校正结果
        String newCorrection = correction;
        // 上次保存的剪裁结果
        String lastTimeCrop2 = mMySharedPreferences.getPLastTimeCrop();

        // 上次保存的校正结果
        String lastTimeCorrection2 = mMySharedPreferences.getPLastTimeCorrection();
        String lastTimeModelArrayJson = mMySharedPreferences.getPLastTimeModelArray();
        // The last saved composite is kept as a JSON string in preferences and rebuilt here before
        // the comparison arrays are made from it with the same EffectModel.
        CompositeEffect compositeEffect2 = CompositeEffect.loadFromJsonStr(lastTimeModelArrayJson);
        MakePhotoModel[] lastTimeMakePhotoModelArray = MakePhotoModel.getMakePhotoModelArrayForCompare(compositeEffect2, effectModel);
        // Three conditions are ORed: the composites differ according to
        // ToolUtils.isDifferentComposite, the crop strings differ, or the correction strings
        // differ. Any one of them means the photo changed since the last save.
        boolean hasEffect = ToolUtils.isDifferentComposite(newMakePhotoModelArrayForCompare, lastTimeMakePhotoModelArray) || !lastTimeCrop2.equals(newCrop) || !lastTimeCorrection2.equals(newCorrection);
        return !hasEffect;
    }

    /**
     * 分享图片
     */
    public static void sharePhotoItem(final Activity activity, String path, int id) {
        // Maps a DonePhotoActivity share id to a channel. Ids not listed reach the default branch
        // and nothing is shared.
        switch (id) {
            case DonePhotoActivity.SHARE_INS:
                String comShareToIns = activity.getResources().getString(R.string.composite_sdk_share_to_instagram);
                ShareManager.instance().startSharePicture(activity, comShareToIns, PACK_INS, path);
                break;
            case DonePhotoActivity.SHARE_TWITTER:
                String comShareSiteTwitter = activity.getResources().getString(R.string.composite_sdk_share_site_twitter);
                ShareManager.instance().startSharePicture(activity, comShareSiteTwitter, PACK_TWITTER, path);
                break;
            case DonePhotoActivity.SHARE_FACEBOOK:
                String comShareSiteFacebook = activity.getResources().getString(R.string.composite_sdk_share_site_facebook);
                ShareManager.instance().startSharePicture(activity, comShareSiteFacebook, PACK_FACEBOOK, path);
                break;

            case DonePhotoActivity.SHARE_QZone:
                ShareManager.instance().startSharePictureQQZone(activity, path, 0);
                break;

            case DonePhotoActivity.SHARE_QQ:
                ShareManager.instance().startSharePictureQQFriend(activity, path, 0);
                break;

            // The two WeChat cases differ only in the last argument, 1 for SHARE_WECHAT_FRIEND and
            // 0 for SHARE_WECHAT. ShareFilterTask labels the same friend command "wechat_Moment".
            case DonePhotoActivity.SHARE_WECHAT_FRIEND:
                ShareManager.instance().startSharePictureWechat(activity, path, 1);
                break;

            case DonePhotoActivity.SHARE_WECHAT:
                ShareManager.instance().startSharePictureWechat(activity, path, 0);
                break;

            // Weibo goes through its own activity, which receives the image path as the
            // "effect_path" extra rather than being shared directly.
            case DonePhotoActivity.SHARE_WEIBO:
                Intent intent = new Intent(activity, WeiboShareActivity.class);
                intent.putExtra("effect_path", path);
                activity.startActivity(intent);
                break;

            // Unknown ids are ignored silently, so callers get no error or feedback for them.
            default:
                break;

        }
    }

    /**
     * 清除上次编辑效果的图片
     */
    public static void clearPhotoFilterPre(Context context, String objectFlag){
        // Convenience overload that builds a fresh DonePreferences from the context before running
        // the same check.
        DonePreferences mMySharedPreferences = new DonePreferences(context);
        clearPhotoFilterPre(mMySharedPreferences, objectFlag);
    }

    /**
     * 清除上次编辑效果的图片
     */
    public static void clearPhotoFilterPre(DonePreferences donePreferences, String objectFlag) {
        // When the stored flag equals objectFlag, nothing changes, so repeated calls for the same
        // object keep the last-saved state.
        String lastTimeObjectFlag = donePreferences.getPLastTimeObjectFlag();
        // 产生本次处理对象和最后一次保存的对象的差异的时候需要清除老数据
        if (!lastTimeObjectFlag.equals(objectFlag)) {
            //清空上次选择的图片
            donePreferences.clearPLastTimeData();
            donePreferences.clearFLastTimeData();
            // The new flag is stored after both clears, so the next call with the same object sees
            // a match and keeps the data. The message flag is reset to false at the same time.
            donePreferences.setPLastTimeObjectFlag(objectFlag);
            donePreferences.setPLastTimeMessage(false);
        }
    }

    /**
     * Runs off the UI thread to build the long comparison image at comparisonPath from a title,
     * the original picture, the edited picture and a bottom strip. Back on the UI thread, it
     * renders "before" and "after" labels onto that image. It sends CREATE_SHARE_PHOTO_FINISH with
     * the command in arg1, either straight away when there is no effect, or once the labelled
     * image has been saved.
     */
    public static class InitPictureTask extends AsyncTask<String, Void, String> {

        /**
         * Weak so that the running task does not keep the activity alive; every stage re-reads it
         * and bails out if it was collected or is finishing.
         */
        private WeakReference<DonePhotoActivity> mActivity;
        private String mOrgsharepath;
        private Bitmap mOrgBitmap;
        private Bitmap mEffectBitmap;
        private String mEffectSharePath;
        private Bitmap mMixBeforeBitmap;
        private Bitmap mMixAfterBitmap;
        private String mShareComparisonPath;
        /**
         * Heights in pixels of the bottom strip and the title image. They are recorded in
         * doInBackground so onPostExecute can subtract them from the spliced image height when
         * placing the labels.
         */
        private int mLongShareBottomHeight;

        private boolean mHasEffect;
        private Handler mHandler;
        private int mCommand;
        private int mLongShareTopHeight;

        public InitPictureTask(DonePhotoActivity a, MakePhotoBean data, Handler handler, int command) {
            mActivity = new WeakReference<>(a);
            mHasEffect = data.hasEffect;
            mOrgsharepath = data.orgPath;
            mEffectSharePath = data.effectPath;
            mShareComparisonPath = data.comparisonPath;
            mHandler = handler;
            mCommand = command;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {
            // The splice is skipped and null returned when the activity is gone or hasEffect is
            // false; onPostExecute then only checks hasEffect and sends the finish message.
            DonePhotoActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing() && mHasEffect) {
                String effectPath = mEffectSharePath;
                String orgPath = mOrgsharepath;
                // One maxSize, derived from the effect path, is used for both pictures so they are
                // scaled against the same limit.
                int maxSize = ToolUtils.getMaxSize(effectPath);
                mEffectBitmap = BitmapUtils.scalePicture(effectPath, maxSize, true);
                mOrgBitmap = BitmapUtils.scalePicture(orgPath, maxSize, true);

                GPhotoJNI gPhotoJNI = new GPhotoJNI();
                // The English title is the default, and the Chinese one is used only when
                // ToolUtils.isZhcn() is true.
                int titleResId = R.raw.composite_sdk_share_title_en;
                if (ToolUtils.isZhcn()) {
                    titleResId = R.raw.composite_sdk_share_title;
                }
                InputStream titleStream = activity.getResources().openRawResource(titleResId);
                Bitmap titleBitmap;
                try {
                    titleBitmap = BitmapFactory.decodeStream(titleStream);
                } finally {
                    try {
                        titleStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Assumes the raw resource decodes; a null bitmap here would fail on getHeight.
                mLongShareTopHeight = titleBitmap.getHeight();
                // Grid slots are filled in stacking order: 0 title, 1 original, 2 edited, 3 bottom
                // strip, which matches the count of 4 passed to makeSpliceImage.
                gPhotoAddBitmap(0, titleBitmap, gPhotoJNI);
                gPhotoAddBitmap(1, mOrgBitmap, gPhotoJNI);
                gPhotoAddBitmap(2, mEffectBitmap, gPhotoJNI);
                addBottomBitmap(gPhotoJNI);
                // Splices the four grid images, with 640 matching the width of the bottom strip,
                // and writes the result to comparisonPath, which is also the value returned.
                gPhotoJNI.makeSpliceImage(4, 640, mShareComparisonPath, 0);
                // Grid images are cleared after the splice, so the next run starts with an empty
                // grid.
                gPhotoJNI.clearGridImages();
                return mShareComparisonPath;
            }
            return null;
        }

        /**
         * Converts the bitmap to bytes and registers it under the slot id; when conversion yields
         * null, the slot stays empty and nothing is set.
         */
        private void gPhotoAddBitmap(int id, Bitmap topBitmap, GPhotoJNI gPhotoJNI) {
            byte[] data = ToolUtils.getByteArray(topBitmap);
            if (data != null) {
                // Parameters are set again before each grid image is added, so every slot gets the
                // same settings.
                gPhotoJNI.SetParams(90, true, false, 6, 0);
                gPhotoJNI.setGridImage(id, data, data.length, 0);
            }
        }

        /**
         * The strip is a 640×20 bitmap built from a zero-filled int array, so every pixel is 0,
         * which in ARGB_8888 is fully transparent. Its height of 20 becomes
         * mLongShareBottomHeight.
         */
        private void addBottomBitmap(GPhotoJNI gPhotoJNI) {
            int[] colors = new int[640 * 106];
            // Only the first 640×20 entries of the array are read for the bitmap.
            Bitmap bottomBitmap = Bitmap.createBitmap(colors, 640, 20, Bitmap.Config.ARGB_8888);
            mLongShareBottomHeight = bottomBitmap.getHeight();
            gPhotoAddBitmap(3, bottomBitmap, gPhotoJNI);
        }

        @Override
        protected void onPostExecute(final String result) {
            // The message is created here and reused by the render callback, so the finish message
            // for the labelled image carries the same what and arg1.
            DonePhotoActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing()) {
                final Message msg = Message.obtain();
                msg.what = DonePhotoActivity.CREATE_SHARE_PHOTO_FINISH;
                msg.arg1 = mCommand;
                // Without an effect there is no comparison image, so completion is reported
                // immediately.
                if (!mHasEffect) {
                    mHandler.sendMessage(msg);
                } else {
                    // Labels are 168×72 pixels with 32-pixel text. The baseline y is 32 + (72 −
                    // 32) / 2 = 52. offsetX centres the "before" text, for example (168 − 100) / 2
                    // = 34 for text 100 pixels wide, and that same offsetX is also passed for the
                    // "after" text.
                    final int width = 168;
                    final int height = 72;
                    float textSize = 32;
                    float offsetX;
                    float offsetY = height / 2f;
                    //计算Y
                    float y = textSize + (height - textSize) / 2f;
                    String text = activity.getString(R.string.composite_sdk_share_mix_before);
                    Paint paint = new Paint();
                    paint.setTextSize(textSize);
                    float[] widths = new float[text.length()];
                    // getTextWidths fills one width per character, and their sum gives the drawn
                    // length used for horizontal centring.
                    paint.getTextWidths(text, widths);
                    float textLength = 0;
                    for (float w : widths) {
                        textLength += w;
                    }
                    //计算X
                    offsetX = (width - textLength) / 2;
                    // The label background is a solid fill of the colour resource, and the same
                    // pixel array later backs both label bitmaps.
                    int[] colors = new int[width * height];
                    int color = activity.getResources().getColor(R.color.composite_sdk_share_mix_text_bg);
                    for (int i = 0; i < colors.length; i++) {
                        colors[i] = color;
                    }
                    mMixBeforeBitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
                    mMixBeforeBitmap = ToolUtils.addTextOnBitmapWidthCopy(mMixBeforeBitmap, activity.getString(R.string.composite_sdk_share_mix_before), Color.WHITE, textSize, offsetX, y);
                    // Only the bounds of the spliced image are read, so its size can be known
                    // without decoding the pixels.
                    Options options = new Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(mShareComparisonPath, options);
                    //计算比例
                    double diagonal1 = Math.sqrt(options.outWidth * options.outWidth + options.outHeight * options.outHeight);
                    double diagonal2 = Math.sqrt(width * width + height * height);
                    double pow = diagonal2 / diagonal1;
                    // preX is half the label width as a fraction of the image width: 0.5 × 168 /
                    // 640 = 0.13125.
                    double preX = 0.5d * width / options.outWidth;
                    // itemHeight splits the height left after the title and bottom strip into two
                    // equal parts. For 2000 high, a 120 title and a 20 strip, that is (2000 − 120
                    // − 20) / 2 = 930.
                    int itemHeight = (options.outHeight - mLongShareTopHeight - mLongShareBottomHeight) / 2;
                    // With the same numbers and offsetY = 36, preY = (930 + 120 − 49 − 36) / 2000
                    // = 0.4825, which places the "before" label within the first picture's band.
                    double preY = (1.0d * itemHeight + mLongShareTopHeight - 49 - offsetY) / options.outHeight;
                    // The effect string passes the position fractions and the scale to the
                    // renderer's DrawObject effect; the "after" string differs only in its y
                    // value.
                    final String mixBeforeStr = "Effect=DrawObject;objectPosition=" + preX + ", " + preY + "," + pow + ";objectBlendParam=1,1";
                    mMixAfterBitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
                    mMixAfterBitmap = ToolUtils.addTextOnBitmapWidthCopy(mMixAfterBitmap, activity.getString(R.string.composite_sdk_share_mix_after), Color.WHITE, textSize, offsetX, y);
                    // preY1 adds one more itemHeight, placing the label in the second picture's
                    // band: (930 + 120 + 930 − 49 − 36) / 2000 = 0.9475.
                    double preY1 = (1.0d * itemHeight + mLongShareTopHeight + itemHeight - 49 - offsetY) / options.outHeight;
                    final String mixAfterStr = "Effect=DrawObject;objectPosition=" + preX + ", " + preY1 + "," + pow + ";objectBlendParam=1,1";
                    // The renderer steps are nested so that each runs only if the previous one
                    // returned true. The first make draws the "before" label.
                    // setResultImageToInput then feeds that result back in so the "after" label is
                    // drawn on top of it. The result overwrites comparisonPath at JPEG quality 98.
                    // If any step fails, msg is never sent.
                    activity.getSDKManager().makePhoto(new PGRendererMethod() {
                        @Override
                        public void rendererAction() {
                            //1.设置Mix之前标签的绘制效果
                            if (setEffect(mixBeforeStr)) {
                                //2.设置对比长图
                                if (setImageFromPath(0, mShareComparisonPath)) {
                                    //3.设置合成图Mix之前
                                    if (setImageFromARGB(7, ToolUtils.getColorArray(mMixBeforeBitmap), mMixBeforeBitmap.getWidth(), mMixBeforeBitmap.getHeight())) {
                                        //4.生成图片
                                        if (make()) {
                                            //5.设置分享中图片为输入图片
                                            if (setResultImageToInput(0)) {
                                                //6.设置合成图Mix之后的效果
                                                if (setEffect(mixAfterStr)) {
                                                    // Slot 7 holds the "before" label from the first
                                                    // pass and is cleared before the "after" label is
                                                    // loaded into it.
                                                    clearImage(7);
                                                    //7.设置合成图Mix之后
                                                    if (setImageFromARGB(7, ToolUtils.getColorArray(mMixAfterBitmap), mMixAfterBitmap.getWidth(), mMixAfterBitmap.getHeight())) {
                                                        //8.生成图片
                                                        if (make()) {
                                                            //9.保存为JPEG文件
                                                            if (getMakedImage2JpegFile(mShareComparisonPath, 98)) {
                                                                // The activity is checked again because rendering
                                                                // may finish after it closed; the label bitmaps are
                                                                // dropped before completion is reported.
                                                                DonePhotoActivity activity = mActivity.get();
                                                                if (activity != null && !activity.isFinishing()) {
                                                                    mMixBeforeBitmap = null;
                                                                    mMixAfterBitmap = null;
                                                                    mHandler.sendMessage(msg);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 分享滤镜
     */
    public static class ShareFilterTask extends AsyncTask<String, Void, String> {
        /**
         * The temp paths are set in doInBackground and read in onPostExecute, so the two stages
         * share them through these fields.
         */
        private WeakReference<DonePhotoActivity> mActivity;
        private int mCommand;
        private String mOrgSharePath;
        private String mEffectSharePath;
        private CompositeEffect mEffect;
        private String mFilterName;
        private String mTempOrgSharePath;
        private String mTempEffectSharePath;
        private String mTags;
        private Handler mHandler;

        /**
         * The bean supplies the source images, the composite effect, the filter name and the tags,
         * and the command picks the share channel.
         */
        public ShareFilterTask(DonePhotoActivity activity, ShareFilterBean data, Handler handler, int command) {
            mActivity = new WeakReference<>(activity);
            mCommand = command;
            mOrgSharePath = data.orgPath;
            mEffectSharePath = data.effectPath;
            mEffect = data.effect;
            mFilterName = data.name;
            mTags = data.tag;
            mHandler = handler;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Connectivity is checked only here, after the background upload has already been
            // attempted; without it, the user sees a toast and SHARE_FAIL is sent.
            DonePhotoActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing()) {
                if (!NetworkUtils.hasInternet(activity.getApplicationContext())) {
                    MixToast.makeToast(activity.getApplicationContext(),
                            R.string.composite_sdk_out_net, Toast.LENGTH_LONG).show();
                    mHandler.sendEmptyMessage(DonePhotoActivity.SHARE_FAIL);
                } else {
                    // For SHARE_SQUEAR, doInBackground uploads nothing; the filter is submitted
                    // here from the temp copies, and the result string is ignored.
                    if (mCommand == DonePhotoActivity.SHARE_SQUEAR) {
                        MixShareManager.instance().submitFilterInfo(mTempOrgSharePath, mTempEffectSharePath,
                                mEffect, mTags, null);
                        MixToast.makeToast(activity.getApplicationContext(),
                                R.string.composite_sdk_submission_finish, Toast.LENGTH_LONG).show();
                        mHandler.sendEmptyMessage(DonePhotoActivity.SHARE_SQUEAR_FINISH);
                    } else {
                        // A null result covers both a failed upload and a command that maps to no
                        // share id, and both show the network-failure toast.
                        if (result == null) {
                            MixToast.makeToast(activity.getApplicationContext(),
                                    R.string.composite_sdk_net_fail, Toast.LENGTH_LONG).show();
                        } else {
                            // The result is passed as the link for every channel, while the
                            // preview image is the original effect path, not the temp copy. QQ and
                            // QZone both pass 1.
                            if (mCommand == DonePhotoActivity.SHARE_FACEBOOK) {
                                ShareManager.instance().shareFilterToFacebook(activity, result,
                                        mFilterName, PACK_FACEBOOK, true);
                            } else if (mCommand == DonePhotoActivity.SHARE_WECHAT) {
                                ShareManager.instance().shareFilterToWechat(activity, result,
                                        mFilterName, mEffectSharePath, 0, true);
                            } else if (mCommand == DonePhotoActivity.SHARE_WECHAT_FRIEND) {
                                ShareManager.instance().shareFilterToWechat(activity, result,
                                        mFilterName, mEffectSharePath, 1, true);
                            } else if (mCommand == DonePhotoActivity.SHARE_WEIBO) {
                                Intent intent = new Intent(activity, WeiboShareActivity.class);
                                intent.putExtra("url", result);
                                intent.putExtra("filter_name", mFilterName);
                                intent.putExtra("effect_path", mEffectSharePath);
                                activity.startActivity(intent);
                            } else if (mCommand == DonePhotoActivity.SHARE_QQ) {
                                ShareManager.instance().startShareFilterQQFriend(activity, result, mFilterName, mEffectSharePath, 1, true);
                            } else if (mCommand == DonePhotoActivity.SHARE_QZone) {
                                ShareManager.instance().startShareFilterQQZone(activity, result, mFilterName, mEffectSharePath, 1, true);
                            }
                        }
                        // SHARE_FINISH is sent for both null and non-null results, so the caller
                        // is released even when nothing was shared.
                        mHandler.sendEmptyMessage(DonePhotoActivity.SHARE_FINISH);

                    }

                }

            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // The background stage also quits when the activity is gone, and then it returns null.
            DonePhotoActivity activity = mActivity.get();

            if (activity != null && !activity.isFinishing()) {
                String result = null;
                // Copies go into the app's private files directory under names stamped with the
                // current time, so earlier uploads are not overwritten.
                mTempOrgSharePath = activity.getFilesDir().getAbsolutePath() + "/upload_org_pic_" + System.currentTimeMillis() + ".jpg";
                mTempEffectSharePath = activity.getFilesDir().getAbsolutePath() + "/upload_eft_pic_" + System.currentTimeMillis() + ".jpg";
                // A failed copy is only logged, and the later upload still uses the temp path.
                try {
                    FileUtils.copySingleFile(mOrgSharePath, mTempOrgSharePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    FileUtils.copySingleFile(mEffectSharePath, mTempEffectSharePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Each non-square command maps to a share id string for updateFilterInfo; a
                // command not listed leaves shareId null and skips the upload.
                if (mCommand != DonePhotoActivity.SHARE_SQUEAR) {
                    String shareId = null;
                    if (mCommand == DonePhotoActivity.SHARE_FACEBOOK) {
                        shareId = "facebook";
                    } else if (mCommand == DonePhotoActivity.SHARE_WECHAT) {
                        shareId = "wechat";
                    } else if (mCommand == DonePhotoActivity.SHARE_WECHAT_FRIEND) {
                        shareId = "wechat_Moment";
                    } else if (mCommand == DonePhotoActivity.SHARE_WEIBO) {
                        shareId = "weibo";
                    } else if (mCommand == DonePhotoActivity.SHARE_QQ) {
                        shareId = "qq";
                    } else if (mCommand == DonePhotoActivity.SHARE_QZone) {
                        shareId = "qzone";
                    }
                    if (shareId != null) {
                        result = MixShareManager.instance().updateFilterInfo(mTempOrgSharePath, mTempEffectSharePath,
                                mEffect, mTags, shareId, null);
                    }

                }
                // The string returned by updateFilterInfo becomes the onPostExecute argument and
                // is used as the share link, for example as the "url" extra for Weibo.
                return result;
            }
            return null;
        }
    }

    /**
     * 合成完成后保存原图和效果图并通知分享
     */
    public static class RendererActionImpl implements EffectCompositeForPathRendererMethod.OnEffectCompositeForPathRendererActionListener {

        /**
         * Only the two paths and the handler are used by the callbacks; the activity is held
         * weakly like in the tasks.
         */
        private WeakReference<DonePhotoActivity> mActivity;
        private String mOrgsharepath;

        private String mEffectSharePath;

        private MakePhotoBean mData;
        private Handler mHandler;
        private int mCommand;

        public RendererActionImpl(DonePhotoActivity activity, MakePhotoBean data, Handler handler, int command) {
            mActivity = new WeakReference<>(activity);
            mData = data;
            mOrgsharepath = data.orgPath;
            mEffectSharePath = data.effectPath;
            mHandler = handler;
            mCommand = command;
        }


        /**
         * Called with the rendered original and effect bitmaps. It writes them to the bean's paths
         * and sends CREATE_SHARE_PHOTO_FINISH with the command in arg1, or CREATE_SHARE_PHOTO_FAIL
         * if either save throws.
         */
        @Override
        public void loadBitmap(final Bitmap orgBitmap, final Bitmap effectBitmap) {
            DonePhotoActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing()) {
                // Empty paths end the call without any message, so the caller hears nothing in
                // that case.
                if (TextUtils.isEmpty(mOrgsharepath) || TextUtils.isEmpty(mEffectSharePath)) {
                    return;
                }
                // Only the effect file's parent directory is created here before saving.
                File parent = new File(mEffectSharePath).getParentFile();
                if(!parent.exists()){
                    parent.mkdirs();
                }

                // A save failure is logged and reported with 1002 instead of 1001.
                try {
                    // The effect image is written first, so if it fails the original is not
                    // written at all.
                    FileUtils.saveBitmap(mEffectSharePath, effectBitmap, 98);
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(DonePhotoActivity.CREATE_SHARE_PHOTO_FAIL);
                    return;
                }
                try {
                    FileUtils.saveBitmap(mOrgsharepath, orgBitmap, 98);
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(DonePhotoActivity.CREATE_SHARE_PHOTO_FAIL);
                    return;
                }
                // A fresh message per call carries the command so the handler knows which share to
                // continue with.
                Message msg = Message.obtain();
                msg.what = DonePhotoActivity.CREATE_SHARE_PHOTO_FINISH;
                msg.arg1 = mCommand;
                mHandler.sendMessage(msg);
            }

        }

        /**
         * Reports a render failure with CREATE_SHARE_PHOTO_FAIL, but only while the activity is
         * still alive.
         */
        @Override
        public void failLoadBitmap() {
            DonePhotoActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing()) {
                mHandler.sendEmptyMessage(DonePhotoActivity.CREATE_SHARE_PHOTO_FAIL);
            }
        }
    }


    /**
     * 分享的前参数对象
     */
    public static class MakePhotoBean {

        /**
         * hasEffect decides whether InitPictureTask builds and labels the comparison image at
         * comparisonPath; orgPath and effectPath are where RendererActionImpl saves the two
         * bitmaps.
         */
        public boolean hasEffect;
        public String orgPath;
        public String effectPath;
        public String comparisonPath;

    }

    /**
     * 分享滤镜参数对象
     */
    public static class ShareFilterBean {

        /**
         * name is shown as the filter title in the share, and tag is sent with the effect when
         * uploading or submitting.
         */
        public String orgPath;
        public String effectPath;
        public CompositeEffect effect;
        public String name;
        public String tag;
    }
}
