package com.evreNix.model;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.evreNix.TimerManager;
import com.evreNix.data.AdInfoData;
import com.evreNix.data.PosEntry;
import com.evreNix.utils.AdStorage;
import com.evreNix.utils.AdTypes;
import com.evreNix.utils.UserValueUtils;
import com.evreNix.view.adView.AdViewBase;
import com.evreNix.view.adView.AdViewFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdViewModel {
    private HashMap<String, List<AdViewBase>> mHashMaps = new HashMap<>(8);
    private ArrayList<PosEntry> posList = new ArrayList<>();
    private ArrayList<PosEntry> nativePosList = new ArrayList<>();
    private ArrayList<PosEntry> nativeMenuList = new ArrayList<>();
    private ArrayList<PosEntry> inGameList = new ArrayList<>();


    /**
     * 创建广告视图
     */
    synchronized public void createAdView(HashMap<String, List<AdInfoData>> maps, Activity activity, RelativeLayout mRootAdView, boolean isReload) {
        if (!isReload) {
            UserValueUtils.handleHistoryData();
            UserValueUtils.handleAdmobId(maps);
        }
        for (Map.Entry<String, List<AdInfoData>> entry : maps.entrySet()) {
            List<AdInfoData> infoDatas = entry.getValue();
            if (infoDatas.size() == 0) {
                continue;
            }
            String tag = entry.getKey();
            List<AdViewBase> adVies = new ArrayList<>(4);
            String adType = AdTypes.getAdType(tag);
            boolean autoShow = !AdTypes.shouldUseLoader(adType);
            JSONObject adId = null;
            if ("interstitial".equals(adType)) {
                adId = UserValueUtils.mCurrentInterstitial;
            } else if ("rewardvideo".equals(adType)) {
                adId = UserValueUtils.mCurrentRewardVideo;
            }
            int admobNum = 0;
            boolean isPass = true;
            for (AdInfoData data : infoDatas) {
                // 最多保留3个已记录的admob广告位
                if (data.getName().toLowerCase().startsWith("admob") && adId != null) {
                    if (adId.has(data.getAdId()) && admobNum < 3) {
                        isPass = true;
                        admobNum++;
                    } else {
                        isPass = false;
                    }
                }

                if (isPass || !data.getName().toLowerCase().startsWith("admob")) {
                    if (isAvailable(data)) {
                        AdViewBase base = AdViewFactory.getAdView(data);
                        if (base != null) {
                            base.init(activity, mRootAdView);
                            base.setPlace(tag);
                            TimerManager.registerTimer(base);
                            adVies.add(base);
                            if (autoShow)
                                base.showAd(null);
                        }
                    }
                }
            }
            mHashMaps.put(tag, adVies);
        }
    }


    /**
     * 检测指定adView的广告是否已被加载好
     *
     * @return 是否已加载好
     */
    synchronized public boolean isAdReady(String place) {
        List<AdViewBase> adViews = getAdViewMap(place);
        for (AdViewBase base : adViews) {
            if (!"false".equals(base.isReady()))
                return true;
        }
        return false;
    }

    public void hiddenAllAds() {
        for (Map.Entry<String, List<AdViewBase>> entry : mHashMaps.entrySet()) {
            if (!AdTypes.shouldUseLoader(AdTypes.getAdType(entry.getKey()))) {
                for (AdViewBase base : getAdViewMap(entry.getKey())) {
                    base.hideAd();
                }
            }
        }
        posList.clear();
        nativePosList.clear();
        nativeMenuList.clear();
        inGameList.clear();
    }

    public void showAdWithStack(String tag, AdViewBase base, Object[] params) {
        if (base == null)
            return;
        ArrayList<PosEntry> list;
        if ("banner".equals(tag)) {
            list = posList;
        } else if ("native".equals(tag)) {
            list = nativePosList;
        } else if ("native_menu".equals(tag)) {
            list = nativeMenuList;
        } else if ("ingame".equals(tag)) {
            list = inGameList;
        } else {
            return;
        }
        if (list.size() > 0)
            list.get(list.size() - 1).mAdViewBase.hideAd();
        list.add(new PosEntry(base, params));

        base.showAd(params);
    }

    public void hideAdWithStack(String tag) {
        ArrayList<PosEntry> list;
        if ("banner".equals(tag)) {
            list = posList;
        } else if ("native".equals(tag)) {
            list = nativePosList;
        } else if ("native_menu".equals(tag)) {
            list = nativeMenuList;
        } else if ("ingame".equals(tag)) {
            list = inGameList;
        } else {
            return;
        }
        int size = list.size();
        if (size < 1)
            return;

        PosEntry entry = list.get(size - 1);
        if (entry.mAdViewBase != null)
            entry.mAdViewBase.hideAd();
        list.remove(size - 1);
        size = list.size();
        if (size < 1)
            return;
        entry = list.get(size - 1);
        if (entry.mAdViewBase != null)
            entry.mAdViewBase.showAd(entry.mParams);
    }

    public void onStart() {
        for (List<AdViewBase> views : mHashMaps.values()) {
            for (AdViewBase base : views) {
                base.onStart();
            }
        }
    }

    public void onStop() {
        for (List<AdViewBase> views : mHashMaps.values()) {
            for (AdViewBase base : views) {
                base.onStop();
            }
        }
    }

    public void onResume() {
        for (List<AdViewBase> views : mHashMaps.values()) {
            for (AdViewBase base : views) {
                base.onResume();
            }
        }
    }

    public void onPause() {
        for (List<AdViewBase> views : mHashMaps.values()) {
            for (AdViewBase base : views) {
                base.onPause();
            }
        }
    }

    /**
     * 释放广告视图
     */
    public void onDestroy() {
        for (List<AdViewBase> views : mHashMaps.values()) {
            for (AdViewBase base : views) {
                base.onDestroy();
            }
        }
        mHashMaps.clear();
        posList.clear();
        nativePosList.clear();
        nativeMenuList.clear();
        inGameList.clear();
    }

    /**
     * 随机获取一个准备好的AdView
     *
     * @param tag 广告位标识
     * @return AdView
     */
    public AdViewBase getRandomAdView(String tag) {
        List<AdViewBase> adViews = getAdViewMap(tag);
        if (adViews == null)
            return null;
        AdViewBase result = null;
        ArrayList<AdViewBase> arrayList = new ArrayList<>();
        ArrayList<AdViewBase> overTimerArr = new ArrayList<>();
        String isReady;
        for (AdViewBase base : adViews) {
            isReady = base.isReady();
            if (isReady.equals("true")) {
                arrayList.add(base);
            } else if (isReady.equals("overTimer")) {
                overTimerArr.add(base);
                base.failedToBiding();
            } else {
                base.failedToBiding();
            }
        }
        if (arrayList.size() == 0) {
            arrayList = overTimerArr;
        }
        if (arrayList.size() == 0) {
            return result;
        } else if (arrayList.size() == 1) {
            return arrayList.get(0);
        }
        Collections.sort(arrayList, new Comparator<AdViewBase>() {
            @Override
            public int compare(AdViewBase o1, AdViewBase o2) {
                return o1.getDynamicPrice() > o2.getDynamicPrice() ? -1 : 1;
            }
        });
        double curPrice = 0d;
        ArrayList<AdViewBase> sortedList = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getDynamicPrice() >= curPrice) {
                curPrice = arrayList.get(i).getDynamicPrice();
                sortedList.add(arrayList.get(i));
            } else {
                arrayList.get(i).failedToBiding();
            }
        }
        if (sortedList.size() == 1) {
            return sortedList.get(0);
        }
        int count = sortedList.size(), totalWeight = 0;
        int[] randomWeight = new int[count];
        for (int i = 0; i < sortedList.size(); ++i) {
            randomWeight[i] = sortedList.get(i).getWeight();
            totalWeight += randomWeight[i];
        }
        int p = (int) (totalWeight * Math.random());
        for (int i = 0, sum = 0; i < count; ++i) {
            sum += randomWeight[i];
            if (p <= sum) {
                result = sortedList.get(i);
                break;
            }
        }
        for (AdViewBase adView : sortedList) {
            if (adView != result)
                adView.failedToBiding();
        }
        return result;
    }

    public HashMap<String, List<AdViewBase>> getAdViewMaps() {
        return mHashMaps;
    }

    public List<AdViewBase> getAdViewMap(String adPlace) {
        List<AdViewBase> list = mHashMaps.get(adPlace);
        return list == null ? new ArrayList<AdViewBase>() : list;
    }

    public List<AdViewBase> getAdViewSortedList(String adPlace) {
        ArrayList<AdViewBase> list = (ArrayList<AdViewBase>) getAdViewMap(adPlace);
        Collections.sort(list, new Comparator<AdViewBase>() {
            @Override
            public int compare(AdViewBase o1, AdViewBase o2) {
                return o1.getPrice() > o2.getPrice() ? -1 : 1;
            }
        });
        return list;
    }

    /**
     * 判断是否是合法可用源, 根据fill
     *
     * @param info AdInfoData
     * @return 是否合法
     */
    private boolean isAvailable(AdInfoData info) {
        if (info == null)
            return false;
        boolean rejected = AdStorage.pastUser ? info.getFill() < 0 : info.getFill() > 0;
        if (rejected)
            return false;
        return info.isAvailable();
    }
}
