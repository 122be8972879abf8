/*
 * Chooses, for each period, up to three AdMob placement ids per ad type (interstitial and
 * rewardvideo) to load, and keeps their load states in a JSON blob persisted through
 * AdStorage.mAdmobAdLoadData. handleHistoryData parses that blob, moves the current period's data
 * into OLD_AD_DATA once AdUtil.mUpdateTime seconds have passed, and caches the old and current
 * per-type objects in static fields. handleAdmobId then ranks each type's AdMob ids by price and
 * picks ids from the previous period's states, each stored as AD_IDLE. changeAdState records load
 * results for those ids, and updateAdStateData writes every change back to storage. All state is
 * static and shared, and changeAdState and updateAdStateData do nothing until handleHistoryData
 * has set mCurrentAdData.
 */
package com.evreNix.utils;

import android.text.TextUtils;

import com.evreNix.data.AdInfoData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * admob 广告 id 的权重价值
 */

public class UserValueUtils {

    //获取admob 广告数据
    public static final String AD_DATA = "adData";
    //上一周期的admob 广告数据
    public static final String OLD_AD_DATA = "oldAdData";
    //当前数据时间
    public static final String AD_TIME = "dataTime";

    /**
     * Per-id load states stored as the values of each type's selection object; once an id is
     * AD_LOADED, changeAdState keeps it so for the rest of the period, and handlePlacementIds
     * reads these values from the previous period.
     */
    public static final int AD_IDLE = 0;
    public static final int AD_LOADED = 1;
    public static final int AD_NOFILL = -1;

    /**
     * Root object parsed from AdStorage.mAdmobAdLoadData, holding AD_DATA, OLD_AD_DATA and
     * AD_TIME; every update serializes it back to storage.
     */
    public static JSONObject mTotalDataObject;
    //更改前的广告位数据
    private static JSONObject mOldAdData, mOldInterstitial, mOldRewardVideo;
    //更改过后的广告位数据
    public static JSONObject mCurrentAdData, mCurrentInterstitial, mCurrentRewardVideo;


    /**
     * 判断历史数据中的广告位是否都在当前的广告位ID列表中
     * @param adIds 根据某个广告类型的id获取上次上报数据是否在其中
     * @return
     */
    private static boolean isContainId(JSONObject adidsObj , List<String> adIds) {
        // Returns false at the first previous-period id missing from adIds, so an empty old object
        // counts as contained; handlePlacementIds treats false as a reason to start over with
        // getNewPlacement.
        Iterator<String> iterator = adidsObj.keys();
        while (iterator.hasNext()) {
            String id = iterator.next();
            if (!adIds.contains(id)) {
                return false;
            }
        }
        return true;
    }


    /**
     * 是否为无效广告位
     * @param adid
     * @return
     */
    private static boolean isNoFill(JSONObject adidsObj, String adid) {
        try {
            // True only when the id exists with value AD_NOFILL; a missing id, another state or a
            // non-integer value all count as not failed.
            if (adidsObj.has(adid)) {
                if (adidsObj.getInt(adid) == AD_NOFILL) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * admob广告位更新后的广告位数据
     * @param tag
     * @param adIds
     */
    private static void handlePlacementIds(String tag, List<String> adIds) {
        List<Integer> resultIndexs = new ArrayList<>();
        List<Integer> loadIndexs = new ArrayList<>();
        JSONObject oldAdidsObj;
        JSONObject resultObj;
        try {
            // Any tag other than "interstitial" is treated as rewardvideo.
            if (tag.equals("interstitial")) {
                oldAdidsObj = mOldInterstitial;
                resultObj = mCurrentInterstitial;
            } else {
                oldAdidsObj = mOldRewardVideo;
                resultObj = mCurrentRewardVideo;
            }
            // With fewer than four ranked ids, the in-memory selection for this type is cleared,
            // but updateAdStateData is not called, so the stored copy under AD_DATA stays as it
            // was.
            if(null == adIds || adIds.size() < 4){
                if (tag.equals("interstitial")) {
                    mCurrentInterstitial = null;
                } else {
                    mCurrentRewardVideo = null;
                }
            } else {
                // Starts over when there is neither history nor a current selection, or when a
                // previous-period id has left the ranked list, since the index steps below need
                // every old id to have a position in adIds.
                if ((null == oldAdidsObj && null == resultObj) || (null != oldAdidsObj && !isContainId(oldAdidsObj, adIds))) {
                    JSONObject newAdIdsObj = getNewPlacement(adIds);
                    if (tag.equals("interstitial")) {
                        mCurrentInterstitial = newAdIdsObj;
                    } else {
                        mCurrentRewardVideo = newAdIdsObj;
                    }
                    updateAdStateData(tag,newAdIdsObj);
                    return;
                }
                // A selection already made this period is kept as is. Reaching here with resultObj
                // null means oldAdidsObj is non-null, because the case where both are null
                // returned above.
                if (null == resultObj) {
                    Iterator<String> iterator = oldAdidsObj.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        int value = oldAdidsObj.getInt(key);
                        int index = adIds.indexOf(key);
                        if (value == AD_IDLE) {
                            // 对于等待加载状态的广告位，加入到最终的结果当中
                            resultIndexs.add(index);
                        } else if (value == AD_LOADED) {
                            // 对于成功加载的广告位，加入到最终的结果当中，获取其相邻的id加载
                            resultIndexs.add(index);
                            loadIndexs.add(index);// 记录可成功加载的位置
                            // A loaded id tries its next pricier neighbour, or the next cheaper
                            // one when it is already the priciest id; the neighbour is added only
                            // if it was not tried last period.
                            if (index < adIds.size() - 1) {
                                index = index + 1;
                            } else {
                                index = index - 1;
                            }
                            if (!oldAdidsObj.has(adIds.get(index))) {
                                // 未上报过的x id加入待尝试的策划中
                                resultIndexs.add(index);
                            }
                        } else if (value == AD_NOFILL) {
                            // 对于加载失败的广告位告警，由相邻的广告位，且未尝试过的往上尝试
                            if (index > 0) {
                                // A failed id moves one step cheaper, or one step pricier from
                                // index 0.
                                index = index - 1;
                            } else {
                                index = index + 1;
                            }
                            if (!oldAdidsObj.has(adIds.get(index))) {
                                resultIndexs.add(index);
                            }
                        }
                    }
                    // 去重
                    List<Integer> tempIndexs = new ArrayList<>();
                    // Removes duplicate indexes, such as one neighbour added by both a loaded id
                    // and a failed id.
                    for (int i = 0; i < resultIndexs.size(); i++) {
                        if (!tempIndexs.contains(resultIndexs.get(i))) {
                            tempIndexs.add(resultIndexs.get(i));
                        }
                    }
                    // 降序
                    Collections.sort(tempIndexs, new Comparator<Integer>() {
                        public int compare(Integer integer1, Integer integer2) {
                            // Descending index puts the pricier ids first, since adIds is sorted
                            // by ascending price.
                            return integer2 - integer1;
                        }
                    });
                    // When nothing was kept (an empty old object, or every old id failed with
                    // already-tried neighbours), up to three ids are taken from the top price
                    // down, skipping previous-period failures.
                    if (tempIndexs.size() == 0) {
                        // 如果结果id为0，降序获取三个未尝试id
                        for (int i = adIds.size() - 1; i > -1; i--) {
                            if (tempIndexs.size() == 3) {
                                break;
                            }
                            if (isNoFill(oldAdidsObj, adIds.get(i))) {
                                continue;
                            }
                            tempIndexs.add(i);
                        }
                    } else {
                        // Worked example with six ids (index 0 cheapest) and old states {id2:
                        // AD_LOADED, id4: AD_NOFILL}: id2 adds 2 and its neighbour 3, id4 adds
                        // neighbour 3, and dedup and sort give [3, 2]. Filling downward then adds
                        // 1, so the selection is ids 3, 2 and 1.
                        int listSize = tempIndexs.size();
                        int minId = tempIndexs.get(listSize - 1);
                        // With fewer than three, the list is filled first with cheaper ids below
                        // the cheapest kept one, then with pricier ones above it, skipping
                        // previous-period failures; it may still end with fewer than three.
                        if (listSize < 3) {
                            for (int i = minId - 1; i > -1; i--) {
                                if (tempIndexs.size() == 3) {
                                    break;
                                }
                                if (isNoFill(oldAdidsObj, adIds.get(i))) {
                                    continue;
                                }
                                tempIndexs.add(i);
                            }
                            if (tempIndexs.size() < 3) {
                                for (int i = minId + 1; i < adIds.size(); i++) {
                                    if (tempIndexs.size() == 3) {
                                        break;
                                    }
                                    if (tempIndexs.contains(i)) {
                                        continue;
                                    }
                                    if (isNoFill(oldAdidsObj, adIds.get(i))) {
                                        continue;
                                    }
                                    tempIndexs.add(i);
                                }
                            }
                        } else if (listSize > 3) {
                            // 大于三个广告位
                            List<Integer> finalIds = new ArrayList<>();
                            // With more than three, the two priciest loaded ids (or the only one)
                            // are kept, then the list is topped up to three from tempIndexs in
                            // descending order.
                            Collections.sort(loadIndexs); //加载成功的广告位永远加入结果列表
                            int oldIdLen = loadIndexs.size();
                            if (oldIdLen > 1) {
                                finalIds.add(loadIndexs.get(oldIdLen - 1));
                                finalIds.add(loadIndexs.get(oldIdLen - 2));
                            } else if (oldIdLen == 1) {
                                finalIds.add(loadIndexs.get(0));
                            }
                            for (int i = 0; i < listSize; i++) {
                                if (finalIds.size() == 3) {
                                    break;
                                }
                                if (!finalIds.contains(tempIndexs.get(i))) {
                                    finalIds.add(tempIndexs.get(i));
                                }
                            }
                            // tempIndexs now holds at most three indexes.
                            tempIndexs.clear();
                            tempIndexs.addAll(finalIds);
                            finalIds.clear();
                            resultIndexs.clear();
                        }
                    }
                    // Every chosen id starts the new period at AD_IDLE (0); updateAdStateData then
                    // stores the selection under AD_DATA.
                    JSONObject results = new JSONObject();
                    for (int i = 0; i < tempIndexs.size(); i++) {
                        results.put(adIds.get(tempIndexs.get(i)), 0);
                    }
                    if (tag.equals("interstitial")) {
                        mCurrentInterstitial = results;
                    } else {
                        mCurrentRewardVideo = results;
                    }
                    updateAdStateData(tag, results);
                }
            }
        } catch (Exception e) {
            // Any exception is only logged; fields assigned before it keep their values.
            e.printStackTrace();
        }
    }

    /**
     * 根据广告位ID列表获取更新后的数据
     * @adIds 广告位ID集合
     */
    private static JSONObject getNewPlacement(List<String> adIds) {
        //间隔
        int range = adIds.size() / 3;
        //起始位置
        int start;
        // Splits the ranked list into three bands of size/3 ids and picks one id at the same
        // offset in each: 6 ids give range 2 and start 1, so indexes 0, 2 and 4; 9 ids give range
        // 3 and start 2, so 1, 4 and 7. Callers pass at least four ids, so range is at least 1 and
        // the last index stays inside the list.
        if (range % 2 == 0) {
            start = range / 2;
        } else {
            start = range / 2 + 1;
        }
        try {
            JSONObject resultObj = new JSONObject();
            resultObj.put(adIds.get(start - 1), AD_IDLE);
            resultObj.put(adIds.get(start + range - 1), AD_IDLE);
            resultObj.put(adIds.get(start + 2 * range - 1), AD_IDLE);
            return resultObj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when a get or put throws, giving an empty selection.
        return new JSONObject();
    }

    /**
     * 更新本地存储数据中的广告位状态
     *
     * @param adid
     * @param state
     */
    public static void changeAdState(String adid, String adType, int state) {
        // Any adType other than "rewardvideo" selects the interstitial object.
        JSONObject adIdJson = "rewardvideo".equals(adType) ? mCurrentRewardVideo : mCurrentInterstitial;
        try {
            // Reports are ignored before handleHistoryData has run, for a type with no selection,
            // and for ids outside the selection.
            if (null == mCurrentAdData || null == adIdJson) {
                return;
            }
            if (!adIdJson.has(adid)) {
                // 无对应的广告位
                return;
            }
            int oldState = adIdJson.getInt(adid);
            // AD_LOADED always overwrites. A later AD_NOFILL never replaces it, and any other
            // state resets a non-loaded id to AD_IDLE.
            switch (state) {
                case AD_LOADED:
                    adIdJson.put(adid, state);
                    break;
                case AD_NOFILL:
                    if (oldState != AD_LOADED) {
                        adIdJson.put(adid, state);
                    }
                    break;
                default:
                    if (oldState != AD_LOADED) {
                        adIdJson.put(adid, AD_IDLE);
                    }
                    break;
            }
            //更新admob广告加载数据
            updateAdStateData(adType,adIdJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 处理本地缓存的历史数据
     */
    public static void handleHistoryData() {
        try {
            long currentTime = System.currentTimeMillis();
            //获取已存在的广告数据
            if (!TextUtils.isEmpty(AdStorage.mAdmobAdLoadData)) {
                mTotalDataObject = new JSONObject(AdStorage.mAdmobAdLoadData);
            } else {
                mTotalDataObject = new JSONObject();
                mTotalDataObject.put(AD_DATA, new JSONObject());
            }
            //上次数据时间
            long lastDataTime = 0;
            if(mTotalDataObject.has(AD_TIME)){
                lastDataTime = mTotalDataObject.getLong(AD_TIME);
            }
            // AdUtil.mUpdateTime is counted in seconds here; with no AD_TIME, lastDataTime stays
            // 0, so the elapsed time is the whole current epoch time. Rotation moves the current
            // data into OLD_AD_DATA, replacing the previous one, and starts an empty AD_DATA.
            if (currentTime - lastDataTime > AdUtil.mUpdateTime * 1000) {
                //记录更新过期时间
                mTotalDataObject.put(AD_TIME, currentTime);
                //更改当前广告数据，将原有数据存入oldAddata中
                mTotalDataObject.put(OLD_AD_DATA, mTotalDataObject.get(AD_DATA));
                mTotalDataObject.put(AD_DATA, new JSONObject());
                // Persists the rotated blob at once, even if nothing else changes this period.
                AdStorage.mAdmobAdLoadData = mTotalDataObject.toString();
            }

            // The caches are rebuilt on every call, each null when its key is missing;
            // mCurrentAdData is the object held inside mTotalDataObject, so edits to it reach the
            // root.
            mOldAdData = getJSONObject(mTotalDataObject, OLD_AD_DATA);
            mOldInterstitial = getJSONObject(mOldAdData, "interstitial");
            mOldRewardVideo = getJSONObject(mOldAdData, "rewardvideo");
            mCurrentAdData = getJSONObject(mTotalDataObject, AD_DATA);
            mCurrentInterstitial = getJSONObject(mCurrentAdData, "interstitial");
            mCurrentRewardVideo = getJSONObject(mCurrentAdData, "rewardvideo");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据json中的key获取json
     * @param jsonObject
     * @param key
     * @return
     */
    private static JSONObject getJSONObject(JSONObject jsonObject, String key) {
        // Returns null for a null parent, a missing key or a value that is not a JSON object, so
        // callers can chain lookups without checks.
        if (null == jsonObject) {
            return null;
        }
        if (jsonObject.has(key)) {
            try {
                return jsonObject.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }


    /**
     * 处理广告源id
     * @param adMap
     */
    public static void handleAdmobId(HashMap<String, List<AdInfoData>> adMap) {
        TreeMap<String, Double> rewardVideoMap = new TreeMap<>();
        TreeMap<String, Double> interstitialMap = new TreeMap<>();
        // Groups prices by ad id per type; a key that AdTypes maps to neither interstitial nor
        // rewardvideo is skipped, and a repeated ad id keeps the last price seen.
        for (Map.Entry<String, List<AdInfoData>> entry : adMap.entrySet()) {
            List<AdInfoData> typeList = entry.getValue();
                if (typeList.size() == 0) {
                    continue;
                }
                String adType = AdTypes.getAdType(entry.getKey());
                TreeMap<String, Double> tempMap;
                if (adType.equals("interstitial")) {
                    tempMap = interstitialMap;
                } else if (adType.equals("rewardvideo")) {
                    tempMap = rewardVideoMap;
                } else {
                    continue;
                }

                for (AdInfoData info : typeList) {
                    // Only sources whose name starts with "admob", ignoring case, are ranked.
                    if (info.getName().toLowerCase().startsWith("admob")) {
                        tempMap.put(info.getAdId(), info.getPrice());
                    }
                }
        }
        //对插屏广告位进行处理，获取策划的广告位id
        List<String> interstitialList = getListFormMap(interstitialMap);
        // Interstitial is processed before rewardvideo; each call reads and writes only its own
        // type's fields.
        handlePlacementIds("interstitial", interstitialList);
        //对激励广告位进行处理，获取策划的广告位ID
        List<String> rewardVideoList = getListFormMap(rewardVideoMap);
        handlePlacementIds("rewardvideo", rewardVideoList);
    }


    /**
     * 将广告源价值数据转换为集合，从小到大排列
     * @param map
     * @return
     */
    private static List<String> getListFormMap(TreeMap<String, Double> map) {
        //跟价值排序
        List<String> result = new ArrayList<>();
        List<Map.Entry<String, Double>> list = new ArrayList<Map.Entry<String, Double>>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Double>>() {
            public int compare(Map.Entry<String, Double> o1, Map.Entry<String, Double> o2) {
                // Ascending price puts the cheapest id at index 0 and the priciest last;
                // Collections.sort is stable, so equal prices keep the TreeMap's ad id order.
                return o1.getValue().compareTo(o2.getValue());
            }
        });
        for (Map.Entry mapping : list) {
            result.add((String) mapping.getKey());
        }
        return result;
    }


    /**
     * 更新内存和本地存储的广告数据信息
     * @param tag
     * @param adReport
     */
    private static void updateAdStateData(String tag, JSONObject adReport) {
        try {
            // Without mCurrentAdData, because handleHistoryData has not run or failed, nothing is
            // stored.
            if (null == mCurrentAdData) {
                return;
            }
            if (null == adReport) {
                // A null report drops the type from AD_DATA; otherwise the matching field also
                // points at the report, with any tag other than "interstitial" going to the
                // rewardvideo field.
                mCurrentAdData.remove(tag);
            } else {
                if(tag.equals("interstitial")) {
                    mCurrentInterstitial = adReport;
                } else {
                    mCurrentRewardVideo = adReport;
                }
                mCurrentAdData.put(tag, adReport);
            }
            // Every change re-puts AD_DATA on the root and serializes the whole blob back to
            // AdStorage.mAdmobAdLoadData.
            mTotalDataObject.put(AD_DATA, mCurrentAdData);
            AdStorage.mAdmobAdLoadData = mTotalDataObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
