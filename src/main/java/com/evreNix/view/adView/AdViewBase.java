/*
 * Base class for ad views. It holds the ad's configuration (AdInfoData) and its runtime state: the
 * ready flag, the loading and bidding flags, prices and an id taken from bidding. Getters fall
 * back to the configuration whenever a runtime value is unset. SDK-side events become listener
 * callbacks, AdManager notices and AdUtil tracking events. Timeouts are counted in onUpdateTimer
 * ticks, armed by recordLoading or recordBidding and disarmed by the adLoaded, adLoadFailed and
 * bidding* callbacks. Subclasses override loadAd, showAd and requestBidding; the defaults here
 * fail the load at once and report that the ad is not bidding.
 */
package com.evreNix.view.adView;

import android.text.TextUtils;
import android.util.Log;

import com.evreNix.AdManager;
import com.evreNix.data.AdInfoData;
import com.evreNix.data.DataInterface;
import com.evreNix.listener.OnAdLoadListener;
import com.evreNix.listener.OnBiddingRequestListener;
import com.evreNix.listener.OnCallbackListener;
import com.evreNix.utils.AdUtil;
import com.evreNix.utils.RewardVideoEnum;

import org.json.JSONObject;

/**
 * 所有广告视图的父類
 */
public class AdViewBase extends ViewBase implements DataInterface {
    //广告单元ID
    protected int subLoaderName;
    // 加载监听
    private OnAdLoadListener mAdLoadListener;
    // 竞价成功的监听
    private OnBiddingRequestListener mBiddingListener;
    //默认广告位的ID
    private String place = "";
    //竞价后得到的广告ID，为空时使用原始ID
    private String mRealId = "";
    /**
     * When empty, getChannelName falls back to getName().
     */
    private String mChannelName = "";
    //加载的时间的总(超时就认为加载失败)
    private long mLoadingSpendTime = 0;
    //竞价的时间的总(超时就认为竞价失败)
    private long mBiddingSpendTime = 0;
    /**
     * 广告加载成功的时间，默认当前时间
     */
    protected long mLoadedTime = System.currentTimeMillis();
    /**
     * Passed to every tracking event; stays "unknown" until setScene is called.
     */
    private String scene = "unknown";
    // 广告的数据
    private AdInfoData mAdInfoData;
    // 记录是否已经被点击了，主要解决重复点击的问题
    private boolean mClicked = false;
    //这个是记录rewardVideo是否已经回调了奖励结果
    private boolean mCallReward = false;
    //实时获取的真实的价格，默认-1
    protected double mRealPrice = -1;
    //缓存价格，默认-1,（比较价格的时候使用）
    protected double mCachePrice = -1;
    //实时获取的动态CPM 默认-1
    protected double mDynamicPrice = -1;
    //当前加载的次数
    protected int m_currentTryCacheTimes = 0;
    //是否已经竞价了
    protected boolean isBidding = false;
    // 记录是否正在加载中
    protected boolean mLoading = false;
    //记录是否正在加请求竞价
    protected boolean mRequestBidding = false;
    //记录是否已经加载成功了，"true"或"false"
    protected String mAdReady = "false";

    /**
     * After onDestroy clears mAdInfoData, the null-guarded getters return "", 0, "0" or false.
     */
    AdViewBase(AdInfoData adInfoData, String channelName) {
        mAdInfoData = adInfoData;
        mChannelName = channelName;
    }

    /**
     * adClosed uses this place to ask AdManager to reload full-screen ads.
     */
    public void setPlace(String place) {
        this.place = place;
    }

    /**
     * 释放
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdInfoData = null;
    }


    /**
     * 设置广告竞价成功的监听
     *
     * @param bidding 监听
     */
    public final void setBiddingRequestListener(OnBiddingRequestListener bidding) {
        mBiddingListener = bidding;
    }

    /**
     * 设置广告加载成功或失败的监听
     *
     * @param adLoadListener 监听
     */
    public final void setAdLoadListener(OnAdLoadListener adLoadListener) {
        mAdLoadListener = adLoadListener;
    }

    /**
     * Timeouts count ticks, not milliseconds. For example, if getWaitingTime() is 10, the 11th
     * tick while loading calls adLoadFailed, which clears mLoading and stops the count. Bidding
     * times out on the 6th tick. biddingRequestError receives getAdId(), so mRealId keeps the
     * current id, or the origin id if none was set.
     */
    @Override
    public void onUpdateTimer() {
        super.onUpdateTimer();
        if (isLoading()) {
            ++mLoadingSpendTime;
            if (mLoadingSpendTime > getWaitingTime()) {
                adLoadFailed();
                mLoadingSpendTime = 0;
            }
        }
        if (isRequestBidding()) {
            ++mBiddingSpendTime;
            if (mBiddingSpendTime > 5) {
                //如果广告请求竞价超过5次计时没有反应，就认为请求失败
                biddingRequestError(getAdId());
                mBiddingSpendTime = 0;
            }
        }
    }

    private boolean isRequestBidding() {
        return mRequestBidding;

    }

    /**
     * 是否是竞价(这个接口为了外层判断使用)
     *
     * @return 返回true为竞价，false为非竞价
     */
    public boolean isBidding() {
        // The result is cached, so once it is true it stays true. An id such as "{...}" that
        // parses as a JSON object counts as bidding; a plain id throws and returns false.
        if (isBidding) {
            return true;
        }

        //广告ID是JSON格式时视为竞价广告
        try {
            new JSONObject(getAdId());
            isBidding = true;
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * 请求广告的竞价，默认按非竞价处理。
     */
    public void requestBidding() {
        // Clears mRealId so getAdId falls back to the origin id, sets the cache price to -1 and
        // reports onFailed to the bidding listener.
        biddingRequestNormal("");
    }

    /**
     * 判断是否已经加载好了广告
     *
     * @return 【true】准备好了，【false】没有准备好。
     */
    public String isReady() {
        return mAdReady;
    }

    /**
     * 判断是否有用的广告
     *
     * @return true是有用的广告，false是没有用的广告
     */
    public boolean hasUsefulAd() {
        // Also expires old loads. mLoadedTime is in milliseconds, so the discard value is read as
        // milliseconds. For example, an ad loaded 10000 ms ago with a discard time of 5000 returns
        // false and resets mAdReady.
        if (!"true".equals(isReady())) {
            mAdReady = "false";
            return false;
        }
        long time = System.currentTimeMillis() - mLoadedTime;
        if (time > getDiscardTime()) {
            mAdReady = "false";
            return false;
        }

        return true;
    }

    /**
     * 广告的原始ID，即没有竞价之前的广告ID。
     *
     * @return 原始ID
     */
    public final String getOriginAdId() {
        return mAdInfoData == null ? "" : mAdInfoData.getAdId();
    }

    /**
     * 加载广告资源，广告加载成功或失败回调监听。
     */
    public void loadAd() {

        // The default load fails at once, so listeners get onLoadFailed and the loading flag is
        // cleared.
        adLoadFailed();
    }

    /**
     * 显示广告
     *
     * @param params 参数
     */
    public void showAd(Object[] params) {
        // Resetting this lets adClosed tell whether this showing produced a reward result.
        mCallReward = false;
    }

    public void failedToBiding() {

    }

    public void hideAd() {

    }

    ////////////////////////////////////////////////////
    //////////////////以下是Setter和Getter/////////////////
    ////////////////////////////////////////////////////
    @Override
    public final String getAdType() {
        return (mAdInfoData == null) ? "" : mAdInfoData.getAdType();
    }

    @Override
    public final String getName() {
        return (mAdInfoData == null) ? "" : mAdInfoData.getName();
    }

    @Override
    public final String getAdId() {
        // A non-empty id from bidding takes precedence over the configured id.
        if (!TextUtils.isEmpty(mRealId)) {
            return mRealId;
        }
        return (mAdInfoData == null) ? "" : mAdInfoData.getAdId();
    }

    @Override
    public final int getWeight() {
        return (mAdInfoData == null) ? 0 : mAdInfoData.getWeight();
    }

    @Override
    public final boolean isAvailable() {
        return mAdInfoData != null && mAdInfoData.isAvailable();
    }

    @Override
    public boolean shouldCover() {
        return mAdInfoData != null && mAdInfoData.shouldCover();
    }

    @Override
    public String getSubLoaderName() {
        // Concatenating with "" turns the configured value into a string; "0" is returned when
        // there is no data.
        return mAdInfoData == null ? "0" : mAdInfoData.getSubLoaderName() + "";
    }

    @Override
    public double getPrice() {
        // -1 means unset. A real price of 0 still counts as set and is returned.
        if (mRealPrice >= 0) {
            return mRealPrice;
        }
        return mAdInfoData == null ? 0 : mAdInfoData.getPrice();
    }

    @Override
    public double getDynamicPrice() {
        // The configured dynamic price is used when it is greater than -1; otherwise this falls
        // back to getPrice().
        if (mAdInfoData.getDynamicPrice() > -1) {
            return mAdInfoData.getDynamicPrice();
        }
        return getPrice();
    }

    /**
     * 获取缓存的时候的价格
     *
     * @return 缓存时候的价格
     */
    public double getLoadPrice() {
        // mCachePrice is set by the bidding callbacks. A success stores the bid price, and an
        // error stores 0, which is returned as 0. A normal result stores -1, which falls through
        // to the configured price.
        if (mCachePrice >= 0) {
            return mCachePrice;
        }
        return mAdInfoData == null ? 0 : mAdInfoData.getPrice();
    }

    public final String getChannelName() {
        if (TextUtils.isEmpty(mChannelName)) {
            return getName();
        }
        return mChannelName;
    }

    @Override
    public final String getLoaderName() {
        return mAdInfoData == null ? "" : mAdInfoData.getLoaderName();
    }


    /**
     * 获取尝试缓存的次数
     */
    protected final int getTryCacheTimes() {
        // Read from static AdUtil fields, so every instance shares the same value.
        return AdUtil.mTryCacheTimes;
    }

    /**
     * 获取下次缓存的间隔
     */
    protected final int getDelayToNextCache() {
        return AdUtil.mDelayToNextCache;
    }

    /**
     * 记录当前加载的次数+1
     */
    protected final void increaseCurrentTryCacheTimes() {
        ++m_currentTryCacheTimes;
    }

    /**
     * 将当前加载的次数置为0
     */
    protected final void resetCurrentTryCacheTimes() {
        m_currentTryCacheTimes = 0;
    }

    /**
     * "open" shares the interstitial value, and "ingame" and "interstitialvideo" share the video
     * value. Any unknown type uses the banner value.
     */
    protected final long getDiscardTime() {
        long discard;
        switch (getAdType()) {
            case "banner":
                discard = AdUtil.mDiscardBanner;
                break;
            case "interstitial":
                discard = AdUtil.mDiscardInterstitial;
                break;
            case "open":
                discard = AdUtil.mDiscardInterstitial;
                break;
            case "native":
                discard = AdUtil.mDiscardNative;
                break;
            case "native_menu":
                discard = AdUtil.mDiscardMenu;
                break;
            case "rewardvideo":
                discard = AdUtil.mDiscardRewardVideo;
                break;
            case "ingame":
                discard = AdUtil.mDiscardVideo;
                break;
            case "interstitialvideo":
                discard = AdUtil.mDiscardVideo;
                break;
            default:
                discard = AdUtil.mDiscardBanner;
                break;
        }

        return discard;
    }

    /**
     * sendLoadedEvent is empty here, so callReq adds nothing unless the code changes.
     */
    protected void adLoaded(boolean callReq) {
        if (callReq) {
            sendLoadedEvent();
        }
        adLoaded();
    }

    /*************************************以下是回调广告状态***************************************/
    protected void adLoaded() {
        // The timestamp starts the expiry window checked by hasUsefulAd. Clearing mClicked lets a
        // new load report a click again. The listener is notified before the AdManager notices.
        mLoadedTime = System.currentTimeMillis();
        mAdReady = "true";
        mLoading = false;
        mClicked = false;
        resetCurrentTryCacheTimes();
        if (mAdLoadListener != null) {
            mAdLoadListener.onLoaded(this);
        }

        if ("rewardvideo".equals(getAdType())) {
            AdManager.rewardVideoNotice(RewardVideoEnum.READY);
        }

        if ("banner".equals(getAdType())) {
            AdManager.bannerLoaded("true");

        }
    }

    /**
     * Unlike adLoaded, this leaves mLoadedTime and the try-cache count untouched.
     */
    protected void adLoadFailed() {
        mAdReady = "false";
        mLoading = false;
        if (mAdLoadListener != null) {
            mAdLoadListener.onLoadFailed(this);
        }

        if ("banner".equals(getAdType())) {
            AdManager.bannerLoaded("false");
        }
    }

    /**
     * Setting mCallReward stops adClosed from sending a second FAILED notice.
     */
    protected final void adRewarded() {
        mCallReward = true;
        AdManager.rewardVideoNotice(RewardVideoEnum.COMPLETED);
        sendRewardEvent();
    }

    protected final void adRewardFailed() {
        mCallReward = true;
        AdManager.rewardVideoNotice(RewardVideoEnum.FAILED);

    }

    /**
     * Pre-show events are sent only for full-screen types.
     */
    public final void adPreShowed() {
        if ("interstitial".equals(getAdType()) || "rewardvideo".equals(getAdType()) || "open".equals(getAdType())) {
            sendPreShowedEvent();
        }
    }

    protected final void adShowed() {
        sendShowAdEvent();
    }

    protected final void adClosed() {
        // A reward video closed without any reward or failure callback is reported as FAILED.
        if (!mCallReward) {
            if ("rewardvideo".equals(getAdType())) {
                AdManager.rewardVideoNotice(RewardVideoEnum.FAILED);
            }
        }
        mAdReady = "false";
        // After a full-screen ad closes, AdManager is asked to load the next one for the same
        // place.
        if ("rewardvideo".equals(getAdType()) || "interstitial".equals(getAdType()) || "open".equals(getAdType())) {
            AdManager.loadAd_(place);
        }
    }

    protected final void adClicked() {
        // Only the first click per load is tracked; adLoaded clears the flag.
        if (!mClicked) {
            sendClickdEvent();
        }
        mClicked = true;
    }

    /*************************************一些方法***************************************/
    protected final void biddingRequestSuccess(String realId, double price) {
        // isBidding is set only when a listener is registered, but the bid event is sent either
        // way.
        mRequestBidding = false;
        mCachePrice = price;
        mRealId = realId;
        if (mBiddingListener != null) {
            isBidding = true;
            mBiddingListener.onSuccess(this);
        }
        sendBidAdEvent(price);
    }

    protected final void biddingRequestNormal(String realId) {
        mRequestBidding = false;
        //不是竞价，价格未知。
        mCachePrice = -1;
        mRealId = realId;
        if (mBiddingListener != null) {
            mBiddingListener.onFailed(this);
        }
    }

    protected final void biddingRequestError(String realId) {
        mRequestBidding = false;
        // An error stores 0, whereas biddingRequestNormal stores -1. So getLoadPrice returns 0
        // here instead of the configured price.
        mCachePrice = 0;
        mRealId = realId;
        if (mBiddingListener != null) {
            mBiddingListener.onFailed(this);
        }
    }

    /**
     * 返回当前广告是否正在加载中
     */
    protected final boolean isLoading() {
        return mLoading;
    }

    /**
     * 记录当前广告正在加载中
     */
    protected final void recordLoading() {
        // Restarts the timeout count that onUpdateTimer checks.
        mLoading = true;
        mLoadingSpendTime = 0;
    }

    /**
     * 记录当前竞价正在请求
     */
    protected final void recordBidding() {
        mRequestBidding = true;
        mBiddingSpendTime = 0;
    }

    /**
     * 加载超时时间（按计时次数），超过后认为该广告加载失败
     */
    private long getWaitingTime() {
        // The value is in timer ticks. Reward and interstitial videos get their own limit.
        String adType = getAdType();
        if ("rewardvideo".equals(adType) || "interstitialvideo".equals(adType)) {
            return AdUtil.mVideoLoadWaitingTime;
        } else {
            return AdUtil.mAdLoadWaitingTime;
        }
    }

    /**
     * Unknown types map to the banner code, matching getDiscardTime.
     */
    protected final String getEventType() {
        switch (getAdType()) {
            case "banner":
                return "a2";
            case "interstitial":
                return "a1";
            case "open":
                return "a8";
            case "native":
                return "a3";
            case "native_menu":
                return "a4";
            case "rewardvideo":
                return "a5";
            case "ingame":
                return "a7";
            case "interstitialvideo":
                return "a6";
            default:
                return "a2";
        }
    }

    private void sendShowAdEvent() {
        // mInsActivity comes from ViewBase; no event is sent without it.
        if (mInsActivity != null) {
            AdUtil.sendShowAdEvent(mInsActivity, getEventType(), getChannelName(), getAdId(), getScene(), getDynamicPrice());
        }
    }

    private void sendClickdEvent() {
        if (mInsActivity != null) {
            AdUtil.sendClickAdEvent(mInsActivity, getEventType(), getChannelName(), getAdId(), getScene(), getDynamicPrice());
        }
    }

    private void sendRewardEvent() {
        if (mInsActivity != null) {
            AdUtil.sendRewardAdEvent(mInsActivity, getEventType(), getChannelName(), getAdId(), getScene(), getDynamicPrice());
        }
    }

    private void sendLoadedEvent() {

    }

    protected void sendRequestEvent() {

    }

    private void sendPreShowedEvent() {
        // Unlike the other senders, this needs no activity.
        AdUtil.sendPreShowEvent(getEventType(), getChannelName(), getAdId(), getScene(), getDynamicPrice());
    }


    //竞价成功后打的埋点
    public final void sendBidAdEvent(double price) {
        // Records the price passed in, not getDynamicPrice().
        if (mInsActivity != null) {
            AdUtil.sendBidAdEvent(mInsActivity, getEventType(), getChannelName(), getAdId(), price);
        }

    }


    /**
     * Invokes the callback synchronously; a null listener is skipped.
     */
    final void showMaskBeforeAd(OnCallbackListener listener) {
        if (listener != null) {
            listener.onCallback();
        }
    }

    final void logMessage(String TAG, int level, String log) {
        // Logs only in debug mode. The level is written into the message, but Log.i is used for
        // every level.
        if (AdUtil.debug) {
            Log.i("===>>>>===:" + TAG, level + ":" + log);
        }
    }

    /**
     * Splits on a literal '$'. If there are fewer parts than level, it returns a new array of
     * level nulls instead. For example, "a$b" with level 3 gives three nulls, while "a$b$c" with
     * level 2 keeps all three parts.
     */
    String[] spiltID(int level, String code) {
        String[] id = code.split("\\$");
        if (id == null || id.length < level) {
            id = new String[level];
        }
        return id;
    }

    /**
     * The token becomes the scene reported in later tracking events.
     */
    public void setScene(String token) {
        this.scene = token;

    }

    public String getScene() {
        return scene;
    }
}
