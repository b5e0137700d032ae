/*
 * Static helpers that turn app-level arguments into an Android Bundle of string parameters. Each
 * helper hands the Bundle, an ApiConstants endpoint and the caller's ApiCallback to a request
 * object's execute method, and results arrive through that callback. Most calls use
 * CommomReuquest, while uploads, updates and pack queries use dedicated request classes from the
 * excute package. getFilterInfo and getAdvertisement go through the CompletionService singleton
 * with a numeric task code instead. The class keeps no fields, so no state is shared between calls
 * and they can be made in any order.
 */
package us.renbenix.mix.toolkit.network;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.api.ApiConstants;
import us.renbenix.mix.toolkit.api.CommomReuquest;
import us.renbenix.mix.toolkit.network.excute.AddFilterInfo;
import us.renbenix.mix.toolkit.network.excute.GetFilterPackDetails;
import us.renbenix.mix.toolkit.network.excute.GetFilterPackDetailsList;
import us.renbenix.mix.toolkit.network.excute.GetFilterPackList;
import us.renbenix.mix.toolkit.network.excute.UpdateFilterInfo;
import us.renbenix.mix.toolkit.service.CompletionService;
import us.renbenix.mix.toolkit.service.model.TaskFilterDataDownBean;

/**
 * Every member is a static method that builds a fresh Bundle and a fresh request object on each
 * call.
 */
public class GetFilterInfoApi {
    /**
     * 上传信息到服务器
     *
     * @param etags
     * @param info
     * @param userId
     * @param filterName
     * @param mFilterTags
     * @param originColor
     * @param editColor
     * @param filterKey
     * @param des
     * @param plaza
     * @param mCallBack
     */
    public static void addFilterInfo(List<String> etags, String info, String data, String userId,
                                     String avatar, String nickName, String filterName, String mFilterTags,
                                     String originColor, String editColor, String filterKey,
                                     String des, String plaza, String siteCode, ApiCallback mCallBack) {
        // Each value is stored as a string; required keys are added even when the argument is
        // null, unlike the optional ones guarded below.
        Bundle bundle = new Bundle();
        // etags must hold at least two entries: index 0 becomes originEtag and index 1 editEtag,
        // and a null or shorter list throws before any request is sent.
        bundle.putString("originEtag", etags.get(0));
        bundle.putString("editEtag", etags.get(1));
        bundle.putString("info", info);
        bundle.putString("data", data);
        bundle.putString("userId", userId);
        bundle.putString("avatar", avatar);
        bundle.putString("nickName", nickName);
        bundle.putString("filterName", filterName);
        bundle.putString("tag", mFilterTags);
        // TextUtils.isEmpty is true for both null and "", so siteCode, originColor and editColor
        // are left out of the request entirely rather than sent blank.
        if (!TextUtils.isEmpty(siteCode)) {
            bundle.putString("siteCode", siteCode);
        }
        if (!TextUtils.isEmpty(originColor)) {
            bundle.putString("originColor", originColor);
        }
        if (!TextUtils.isEmpty(editColor)) {
            bundle.putString("editColor", editColor);
        }
        // The description goes under key description here, while addFilterInfo2 sends it as desc.
        bundle.putString("filterKey", filterKey);
        bundle.putString("description", des);
        bundle.putString("plaza", plaza);

        (new AddFilterInfo()).execute(ApiConstants.API_URL_ADD_FILTER_INFO, bundle, mCallBack);
    }


    /**
     * Posts to the second add endpoint with a different key set: userId is sent as authorId, the
     * description as desc, and created, hot, hide, version and effect_checklist are added.
     */
    public static void addFilterInfo2(List<String> etags, String info, String data, String userId,
                                      String avatar, String nickName, String filterName, String mFilterTags,
                                      String originColor, String editColor, String filterKey,
                                      String des, String plaza, String siteCode, String created, String isHot,
                                      String isHide, int version, String effectCheckList, ApiCallback mCallBack) {
        Bundle bundle = new Bundle();
        bundle.putString("filterName", filterName);
        bundle.putString("filterKey", filterKey);
        bundle.putString("tag", mFilterTags);
        bundle.putString("desc", des);

        // Same precondition as addFilterInfo: etags needs entries at index 0 and 1.
        bundle.putString("originEtag", etags.get(0));
        bundle.putString("editEtag", etags.get(1));
        bundle.putString("authorId", userId);
        bundle.putString("avatar", avatar);
        bundle.putString("nickName", nickName);
        bundle.putString("data", data);
        bundle.putString("created", created);

        bundle.putString("info", info);
        if (!TextUtils.isEmpty(editColor)) {
            bundle.putString("editColor", editColor);
        }
        if (!TextUtils.isEmpty(originColor)) {
            bundle.putString("originColor", originColor);
        }
        bundle.putString("hot", isHot);
        bundle.putString("plaza", plaza);
        bundle.putString("hide", isHide);
        // version is the only int argument; String.valueOf turns 3 into "3", so every bundle value
        // stays a string.
        bundle.putString("version", String.valueOf(version));
        bundle.putString("effect_checklist", effectCheckList);
        (new AddFilterInfo()).execute(ApiConstants.API_URL_ADD_FILTER_V2, bundle, mCallBack);
    }


    /**
     * Sends the same fields as addFilterInfo plus the existing look's id under key id, through
     * UpdateFilterInfo and the update endpoint; there is no siteCode parameter here.
     */
    public static void updateFilterInfo(String lookId, List<String> etags, String info, String data, String userId,
                                        String avatar, String nickName, String filterName, String mFilterTags,
                                        String originColor, String editColor, String filterKey,
                                        String des, String plaza, ApiCallback mCallBack) {
        Bundle bundle = new Bundle();
        bundle.putString("id", lookId);
        // etags again needs at least two entries, origin first and edited second.
        bundle.putString("originEtag", etags.get(0));
        bundle.putString("editEtag", etags.get(1));
        bundle.putString("info", info);
        bundle.putString("data", data);
        bundle.putString("userId", userId);
        bundle.putString("avatar", avatar);
        bundle.putString("nickName", nickName);
        bundle.putString("filterName", filterName);
        bundle.putString("tag", mFilterTags);

        if (!TextUtils.isEmpty(originColor)) {
            bundle.putString("originColor", originColor);
        }
        if (!TextUtils.isEmpty(editColor)) {
            bundle.putString("editColor", editColor);
        }
        bundle.putString("filterKey", filterKey);
        bundle.putString("description", des);
        bundle.putString("plaza", plaza);

        (new UpdateFilterInfo()).execute(ApiConstants.API_URL_UPDATE_FILTER_INFO, bundle, mCallBack);
    }

    /**
     * 从服务器下载滤镜（网络请求）
     */
    public static void getFilterInfo(String id, String mUserId, ApiCallback callback, boolean needCache) {
        // The download goes through CompletionService with a bean rather than a Bundle; needCache
        // is passed on to post unchanged.
        TaskFilterDataDownBean taskFilterDataDownBean = new TaskFilterDataDownBean();
        taskFilterDataDownBean.setId(id);
        taskFilterDataDownBean.setUserId(mUserId);
        CompletionService.instance()
                .post(1012, taskFilterDataDownBean, callback, needCache);
    }

    /**
     * 获取广告（网络请求）
     */
    public static void getAdvertisement(ApiCallback callback) {
        // No request data is built: post receives null as its data argument and false for
        // needCache.
        CompletionService.instance().post(1015, null, callback, false);
    }

    /**
     * 删除滤镜(网络请求)
     * @param filterKey
     * @param userId
     * @param callback
     */
    public static void deleteFilter(String filterKey, String userId, ApiCallback callback) {
        Bundle bundle = new Bundle();
        // The filter is identified by filterKey together with userId, both sent as given.
        bundle.putString("filterKey", filterKey);
        bundle.putString("userId", userId);
        (new CommomReuquest()).execute(ApiConstants.API_URL_DELETE_FILTER, bundle, callback);
    }

    /**
     * 同步用户的私滤镜到私有列表
     *
     * @param mUserID
     */
    public static void SyncUserFilter(String mUserID, long mVersion, int mStep, ApiCallback callback) {
        Bundle bundle = new Bundle();
        // mVersion and mStep are sent as decimal strings, e.g. version 12 and step 2 become "12"
        // and "2".
        bundle.putString("actionVersion", String.valueOf(mVersion));
        bundle.putString("userId", mUserID);
        bundle.putString("step", String.valueOf(mStep));
        (new CommomReuquest()).execute(ApiConstants.API_URL_SYNC_USER_FILTER, bundle, callback);
    }

    /**
     * 获取用户滤镜列表
     *
     * @param mUserID
     */
    public static void GetUserFilterInfo(String mUserID, ApiCallback callback) {
        Bundle bundle = new Bundle();
        // Asks for a fixed first page (actionVersion 1, limit 20, skip 0); there is no parameter
        // for later pages.
        bundle.putString("actionVersion", String.valueOf(1));
        bundle.putString("userId", mUserID);
        bundle.putString("limit", String.valueOf(20));
        bundle.putString("skip", String.valueOf(0));
        (new CommomReuquest()).execute(ApiConstants.API_URL_GET_USER_FILTER_INFO, bundle, callback);
    }

    /**
     * 更新滤镜顺序
     *
     * @param mUserID
     */
    public static void UpdateUserFilterByUserId(String mUserID, String mFilterOrders, ApiCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("actionVersion", String.valueOf(1));
        bundle.putString("userId", mUserID);
        // mFilterOrders is sent unchanged under filterInfo; this method does no encoding of the
        // order list.
        bundle.putString("filterInfo", mFilterOrders);
        (new CommomReuquest()).execute(ApiConstants.API_URL_UPDATE_USER_FILTER, bundle, callback);
    }

    /**
     * 判断filterKey是否是用户的滤镜
     */
    public static void JudgeIsUserFilterByUserId(String mUserID, String mFilterKeys, ApiCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", mUserID);
        // mFilterKeys is sent as one string, so the caller decides how several keys are joined.
        bundle.putString("filterKey", mFilterKeys);
        (new CommomReuquest()).execute(ApiConstants.API_URL_JUDGE_USER_FILTER, bundle, callback);
    }

    /**
     * 获取滤镜包列表
     *
     * @param lastTime
     * @param skip
     * @param limit
     * @param userId
     * @param callback
     */
    public static GetFilterPackList getFilterPackList(String lastTime, int skip, int limit, String userId, ApiCallback callback) {
        Bundle bundle = new Bundle();
        // limit and skip are converted with string concatenation, e.g. skip 40 becomes "40"; type
        // is always "1".
        bundle.putString("limit", "" + limit);
        bundle.putString("skip", "" + skip);
        bundle.putString("type", "1");
        bundle.putString("userId", userId);
        // lastTime is added only when non-empty, so a null or "" value omits the key entirely.
        if(!TextUtils.isEmpty(lastTime)) {
            bundle.putString("lastTime", lastTime);
        }
        GetFilterPackList request = new GetFilterPackList();
        request.execute(ApiConstants.API_URL_INFO_NEWEST_V2, bundle, callback);
        // The request object is returned after execute has been called on it, giving the caller a
        // reference to the running GetFilterPackList.
        return request;
    }

    /**
     * 获取滤镜包详情
     *
     * @param packId
     * @param userId
     * @param callback
     */
    public static void getFilterPackDetails(String packId, String userId, ApiCallback callback) {
        Bundle bundle = new Bundle();
        // A single pack is requested by packId through GetFilterPackDetails on the details
        // endpoint.
        bundle.putString("packId", packId);
        bundle.putString("userId", userId);
        (new GetFilterPackDetails()).execute(ApiConstants.API_URL_INFO_GET_V2, bundle, callback);
    }

    /**
     * 滤镜包购买
     *
     * @param packId
     * @param userId
     * @param callback
     */
    public static void purchaseFilterPack(String userId, String packId, String transactionReceipt,
                                          String signature, ApiCallback callback) {
        Bundle bundle = new Bundle();
        // The pack id is sent under productId together with the purchase receipt and its
        // signature; the same GetFilterPackDetails request class as the details call is used.
        bundle.putString("productId", packId);
        bundle.putString("userId", userId);
        bundle.putString("receipt", transactionReceipt);
        bundle.putString("signature", signature);
        (new GetFilterPackDetails()).execute(ApiConstants.API_URL_INFO_PURCHASE_V2, bundle, callback);
    }

    /**
     * 还原滤镜包到批购买
     *
     * @param callback
     */
    public static void restoreFilterPack(Context context, String userId, String packIds, String transactionReceipts,
                                         String signatures, ApiCallback callback) {
        Bundle bundle = new Bundle();
        // packIds, receipts and signatures each arrive as one combined string and are sent as
        // productIds, receipt and signature, handled by GetFilterPackDetailsList.
        bundle.putString("productIds", packIds);
        bundle.putString("userId", userId);
        bundle.putString("receipt", transactionReceipts);
        bundle.putString("signature", signatures);
        (new GetFilterPackDetailsList()).execute(ApiConstants.API_URL_INFO_RESTORE_PURCHASE_V2, bundle, callback);
    }

    /**
     * 获取收藏滤镜列表
     *
     * @param context
     * @param userId
     * @param actionVersion
     * @param callback
     */
    public static void getFavouriteFilters(Context context, String userId, String actionVersion, ApiCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        // actionVersion is passed through as the caller's string, unlike the fixed 1 used by
        // GetUserFilterInfo.
        bundle.putString("actionVersion", actionVersion);
        (new CommomReuquest()).execute(ApiConstants.API_URL_GET_USER_FAVOURITE_FILTER, bundle, callback);
    }

    /**
     * 更新收藏滤镜列表
     *
     * @param context
     * @param userId
     * @param filterInfo
     * @param callback
     */
    public static void updateFavouriteFilters(Context context, String userId, String filterInfo, ApiCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        // filterInfo is sent exactly as the caller built it; no formatting happens here.
        bundle.putString("filterInfo", filterInfo);
        (new CommomReuquest()).execute(ApiConstants.API_URL_UPDATE_USER_FAVOURITE_FILTER, bundle, callback);
    }

    /**
     * 滤镜重命名
     * @param userId
     * @param newFilterName
     * @param filterKey
     * @param callback
     */
    public static void renameFilter(String userId, String newFilterName, String filterKey, ApiCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        // The new name goes under newFilterName alongside the filterKey and userId that identify
        // the filter.
        bundle.putString("newFilterName", newFilterName);
        bundle.putString("filterKey", filterKey);
        (new CommomReuquest()).execute(ApiConstants.API_URL_UPDATE_USER_FILTER_NAME, bundle, callback);
    }
}
