/*
 * Groups ad views into loaders, runs a bidding round for each loader's views, then arranges the
 * views into ordered floors and loads them floor by floor. startLoader finds a loader for each key
 * and loader name, skipping loaders that are busy or still cooling down, and AdLoader.startLoad
 * asks every queued view to bid. Once every bid callback has been counted, loadAd sorts the views
 * by price and loadSerial groups them into SubAdLoader floors in subLoaderList. Each floor loads
 * its views in parallel and reports back, which either starts the next floor or ends the round
 * through clear(position). Callback bookkeeping is moved to the UI thread with runOnUiThread.
 */
package com.evreNix;

import com.evreNix.listener.OnAdLoadListener;
import com.evreNix.listener.OnBiddingRequestListener;
import com.evreNix.utils.AdUtil;
import com.evreNix.view.adView.AdViewBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

class AdLoaderManager {
    private static volatile AdLoaderManager mInstance;

    // key is the ad key plus loader name, value is AdLoader
    private static HashMap<String, AdLoader> mLoaderMap;

    /**
     * The loader map is created together with the singleton, so after clear() the next getInstance
     * call starts with a new, empty map.
     */
    public static AdLoaderManager getInstance() {
        if (mInstance == null) {
            mInstance = new AdLoaderManager();

            // initial capacity for 4 AdLoaders
            mLoaderMap = new HashMap<>(4);
        }
        return mInstance;
    }

    private AdLoaderManager() {

    }

    /**
     * Drops every loader and the singleton itself, so callers have to go back through getInstance
     * afterwards.
     */
    public void clear() {
        mLoaderMap.clear();
        mInstance = null;
    }

    /**
     * Views whose loader names match share one loader under this key. For key "A" and loader names
     * "x", "x", "y", loader "Ax" gets two entries and appears twice in loaders. The second
     * startLoad on it returns at once because mLoading is already true.
     */
    public void startLoader(String key, List<AdViewBase> adViews) {
        long now = System.currentTimeMillis();
        ArrayList<AdLoader> loaders = new ArrayList<>();
        // find available loaders
        for (AdViewBase adViewBase : adViews) {
            AdLoader adLoader = getAdLoader(key + adViewBase.getLoaderName());
            if (adLoader.isLoading()) {
                continue;
            }
            // Worked case: if mAdLoadTimeCD were 10000 ms and the loader last started 4000 ms ago,
            // this view is not queued in this call.
            if (now - adLoader.getLoadingTimeTemp() < AdUtil.mAdLoadTimeCD) {
                // time since the last load started must reach AdUtil.mAdLoadTimeCD
                continue;
            }
            adLoader.addEntry(adViewBase);
            loaders.add(adLoader);
        }

        // start load ad views in these loaders
        for (int i = 0; i < loaders.size(); i++) {
            loaders.get(i).startLoad();
        }
        loaders.clear();
    }

    private AdLoader getAdLoader(String key) {
        AdLoader adLoader = mLoaderMap.get(key);
        if (adLoader == null) {
            adLoader = new AdLoader();
            mLoaderMap.put(key, adLoader);
        }
        return adLoader;
    }

    /**
     * A single load round for one key. mLoading is set in startLoad and reset only by clear(int),
     * so the loader takes no new round while floors are still loading.
     */
    class AdLoader {
        /**
         * Counts bid callbacks, both successes and failures, for the current round.
         */
        int mBiddingCount = 0;
        ArrayList<SubAdLoader> subLoaderList = new ArrayList<>();// 锁定使用的地板
        /**
         * Start time of the last round, read by startLoader for its cooldown check.
         */
        private long mLoadingTimeTemp = 0;
        private boolean mLoading = false;
        private ArrayList<AdViewBase> mList = new ArrayList<>(2);

        private AdLoader() {

        }

        /**
         * Views offered while a round is running are dropped rather than queued.
         */
        public void addEntry(AdViewBase adViewBase) {
            if (mLoading) {
                return;
            }
            mList.add(adViewBase);
        }

        public void startLoad() {
            if (mLoading) {
                return;
            }
            // size is captured before any callback runs. Each view's success or failure increments
            // mBiddingCount on the UI thread, and the callback that brings it to size runs loadAd;
            // with three views, loadAd runs on the third callback. An empty list returns before
            // mLoading is set, so the loader stays free.
            final int size = mList.size();
            if (size == 0) {
                return;
            }
            mLoadingTimeTemp = System.currentTimeMillis();
            mLoading = true;
            mBiddingCount = 0;
            for (int i = 0; i < mList.size(); i++) {
                final AdViewBase base = mList.get(i);
                base.setBiddingRequestListener(new OnBiddingRequestListener() {
                    @Override
                    public void onSuccess(final AdViewBase adViewBase) {
                        adViewBase.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mBiddingCount++;
                                if (mBiddingCount == size) {
                                    loadAd();
                                }
                                adViewBase.setBiddingRequestListener(null);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final AdViewBase adViewBase) {
                        adViewBase.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mBiddingCount++;
                                if (mBiddingCount == size) {
                                    loadAd();
                                }
                                adViewBase.setBiddingRequestListener(null);
                            }
                        });
                    }
                });
                base.requestBidding();
            }
        }

        final void loadAd() {
            if (mList.size() > 1) {
                // highest price first
                Collections.sort(mList, new Comparator<AdViewBase>() {
                    @Override
                    public int compare(AdViewBase first, AdViewBase second) {
                        // Sorts mList in descending order of getLoadPrice, so floors are built
                        // from the highest price down.
                        return first.getLoadPrice() > second.getLoadPrice() ? -1 : 1;
                    }
                });
            }
            loadSerial();
        }

        /**
         * Splits views that won a bid from the rest. The non-bidding views are grouped by
         * sub-loader name into floors in price order, then each bidding view is placed among those
         * floors by price. Finally the first floor is started.
         */
        private void loadSerial() {
            //填充分楼层
            HashMap<String, SubAdLoader> adLoaderTemp = new HashMap<>(4);
            ArrayList<AdViewBase> biddingList = new ArrayList<>(2);
            for (int i = 0; i < mList.size(); i++) {
                AdViewBase adViewBase = mList.get(i);
                if (adViewBase.isBidding()) {
                    // 添加出价成功的广告
                    biddingList.add(adViewBase);
                }
            }
            // 移除出价成功控件
            mList.removeAll(biddingList);

            for (int i = 0; i < mList.size(); i++) {
                AdViewBase adViewBase = mList.get(i);
                addViewToLoader(adViewBase.getSubLoaderName(), adViewBase, adLoaderTemp);
            }
            for (int i = 0; i < biddingList.size(); i++) {
                AdViewBase adViewBase = biddingList.get(i);
                if (mList.size() != 0) {
                    for (int j = 0; j < mList.size(); j++) {
                        AdViewBase adViewBase1 = mList.get(j);
                        String subLoaderName = adViewBase1.getSubLoaderName();// 挨个遍历
                        // Trace with non-bidding prices [5, 3] under names "a" and "b", which
                        // gives floors [a, b]. A bid at price 6 matches at j=0 and becomes floor
                        // 0, giving [bid, a, b], but only if its own sub-loader name has no floor
                        // yet; otherwise it joins that floor. A bid at price 4 fails j=0, matches
                        // at j=1, and joins floor "a". A bid at price 1 never matches and joins
                        // the last floor, "b".
                        if (j == 0 && adViewBase.getLoadPrice() >= adViewBase1.getLoadPrice()) {
                            int index = getSubloaderIndex(subLoaderName, adLoaderTemp);
                            //将即将添加的楼层添加到当前得第一个
                            addViewToLoader(adViewBase.getSubLoaderName(), adViewBase, adLoaderTemp, index);
                            break;
                        } else if (adViewBase.getLoadPrice() >= adViewBase1.getLoadPrice()) {
                            //将出价高得添加到出价低得前面
                            addViewToLoader(mList.get(j - 1).getSubLoaderName(), adViewBase, adLoaderTemp);
                            break;
                        } else if (j == mList.size() - 1) {

                            //最后一个，直接加在后面
                            addViewToLoader(mList.get(mList.size() - 1).getSubLoaderName(), adViewBase, adLoaderTemp);
                        }
                    }
                } else {
                    // With no non-bidding views left, bidding views are grouped by their own
                    // sub-loader names in sorted order.
                    addViewToLoader(adViewBase.getSubLoaderName(), adViewBase, adLoaderTemp);
                }
            }
            // 清空数据
            adLoaderTemp.clear();
            biddingList.clear();
            mList.clear();
            // Only floor 0 is started here; each later floor is started by the SubAdListener of
            // the floor before it.
            if (subLoaderList != null && subLoaderList.size() > 0 && subLoaderList.get(0) != null) {
                subLoaderList.get(0).startLoaderParaller(0);// 调用列表中的第一个
            }
        }

        /**
         * When an index is given, a floor that is new to subLoaderList is inserted at that
         * position. A floor already in the list keeps its place, and the view is simply added to
         * it.
         */
        private void addViewToLoader(String key, AdViewBase adViewBase, HashMap<String, SubAdLoader> loaderTemp, int... index) {
            SubAdLoader loader = getSubAdLoader(key, loaderTemp);
            loader.addEntry(adViewBase);
            if (!subLoaderList.contains(loader)) {
                if (index != null && index.length > 0) {
                    subLoaderList.add(index[0], loader);
                } else {
                    subLoaderList.add(loader);
                }
            }
        }

        // position of the existing sub loader for key
        private int getSubloaderIndex(String key, HashMap<String, SubAdLoader> loaderTemp) {
            SubAdLoader loader = loaderTemp.get(key);
            return subLoaderList.indexOf(loader);
        }

        private SubAdLoader getSubAdLoader(String key, HashMap<String, SubAdLoader> loaderTemp) {
            SubAdLoader loader = loaderTemp.get(key);
            if (loader == null) {
                // On the UI thread, success with a following floor starts that floor at position +
                // 1. Any other outcome ends the round through clear(position).
                loader = new SubAdLoader(new SubAdListener() {
                    @Override
                    public void onSubAdLoadEnd(final int position, final AdViewBase adViewBase, final boolean success) {
                        adViewBase.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    if (position < subLoaderList.size() - 1) {
                                        SubAdLoader loader = subLoaderList.get(position + 1);
                                        if (loader != null) {
                                            loader.startLoaderParaller(position + 1);
                                            return;
                                        }
                                    }
                                    clear(position);
                                } else {
                                    clear(position);
                                }
                            }
                        });
                    }
                });
                loaderTemp.put(key, loader);
            }

            return loader;
        }

        public long getLoadingTimeTemp() {
            return mLoadingTimeTemp;
        }

        public boolean isLoading() {
            return mLoading;
        }

        /**
         * Floors after position were never started, so each of their views is told failedToBiding.
         * Emptying the list and clearing mLoading lets startLoader use this loader again once the
         * cooldown has passed.
         */
        public void clear(int position) {
            // 清理可能存在比当前楼层还高的
            if (position < subLoaderList.size() - 1) {
                for (int i = position + 1; i < subLoaderList.size(); i++) {
                    for (int j = 0; j < subLoaderList.get(i).mSubList.size(); j++) {
                        subLoaderList.get(i).mSubList.get(j).failedToBiding();
                    }
                }
            }
            subLoaderList.clear();
            mLoading = false;
        }

    }

    /**
     * One floor of the round. It loads all of its views at once and reports to its listener when
     * every view has called back, or as soon as one view loads and no further loading is
     * configured.
     */
    class SubAdLoader {
        private int loadViewNum;
        final SubAdListener subAdListener;
        private ArrayList<AdViewBase> mSubList = new ArrayList<>(2);

        SubAdLoader(SubAdListener subAdListener) {
            this.subAdListener = subAdListener;
        }

        public void addEntry(AdViewBase adViewBase) {
            mSubList.add(adViewBase);
        }

        final void startLoaderParaller(final int position) {
            for (int i = 0; i < mSubList.size(); i++) {
                final AdViewBase base = mSubList.get(i);
                // A null entry empties the floor and stops starting views; views already started
                // in this loop keep loading with their listeners removed.
                if (base == null) {
                    clear();
                    return;
                }
                base.setAdLoadListener(new OnAdLoadListener() {
                    @Override
                    public void onLoaded(final AdViewBase adViewBase) {
                        adViewBase.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                base.setAdLoadListener(null);
                                // Whether to keep loading after a fill depends on the ad type:
                                // "rewardvideo" reads mLoadMoreRewAd, and every other type reads
                                // mLoadMoreIntAd. A zero value reports success=false, which makes
                                // the AdLoader end the round at this floor.
                                boolean loadMore = "rewardvideo".equals(adViewBase.getAdType()) ? AdUtil.mLoadMoreRewAd != 0 : AdUtil.mLoadMoreIntAd != 0;
                                if (loadMore) {
                                    loadNextFloor(adViewBase, position);
                                } else {
                                    subAdListener.onSubAdLoadEnd(position, adViewBase, false);
                                    clear();
                                }
                            }
                        });

                    }

                    @Override
                    public void onLoadFailed(final AdViewBase adViewBase) {
                        adViewBase.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                base.setAdLoadListener(null);
                                // A failed load still counts toward the floor's completion, the
                                // same as a fill that allows more loading.
                                loadNextFloor(adViewBase, position);
                            }
                        });
                    }
                });
                base.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        base.loadAd();
                    }
                });
            }
        }

        /**
         * Example for a floor of two views: the first callback brings loadViewNum to 1, and the
         * second brings it to 2, which equals the size and reports success=true so the next floor
         * can start.
         */
        final void loadNextFloor(final AdViewBase adViewBase, int position) {
            loadViewNum++;
            if (loadViewNum == mSubList.size()) {
                subAdListener.onSubAdLoadEnd(position, adViewBase, true);
                clear();
            }
        }

        /**
         * Removing the listeners means callbacks from views that are still loading no longer reach
         * this floor.
         */
        public void clear() {
            for (int i = 0; i < mSubList.size(); i++) {
                mSubList.get(i).setAdLoadListener(null);
            }
            mSubList.clear();
        }
    }

    public interface SubAdListener {

        /**
         * position is the index of the reporting floor in subLoaderList. A value of true for
         * success asks for the next floor to start.
         */
        void onSubAdLoadEnd(int position, AdViewBase adViewBase, boolean success);
    }


}
