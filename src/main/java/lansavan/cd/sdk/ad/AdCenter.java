/*
 * Wraps a static ad library for the game side. initUnityPlayer attaches it to the activity and
 * layout and registers listeners that turn reward-video results and server config into send2Unity
 * messages, and StartAdLogic starts it once. The remaining methods forward show, hide and
 * readiness calls and activity lifecycle events. Several methods treat the literal string "null"
 * as a request for the default ad rather than a named entrance.
 */
package lansavan.cd.sdk.ad;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.evreNix.EvreNix;
import com.adListener.RewardedVideoListener;

import java.util.ArrayList;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.Tools;

public class AdCenter {

    /*
     * EvreNix init on android, set adlistener callback
     * */
    public void initUnityPlayer(Activity UnityPlayerActivity, RelativeLayout layout) {
        EvreNix.init(UnityPlayerActivity, layout, false);
        // Reward readiness is only logged, not sent; completion and failure are the only reward
        // events passed on through send2Unity.
        EvreNix.setRewardedAdListener(new RewardedVideoListener() {
            @Override
            public void rewaredVideoReady() {
                LogCenter.i("reward video ready");
            }

            @Override
            public void rewaredVideoCompleted() {
                SDKManager.getInstance().send2Unity("onVideoComplete");
                LogCenter.eTest("play reward video complete");
            }

            @Override
            public void rewardVideoFailed() {
                SDKManager.getInstance().send2Unity("onVideoFailed");
                LogCenter.eTest("play reward video failed");
            }
        });
        // A null or empty constant is dropped, so "GetAdServerConfig" only reaches send2Unity with
        // content.
        EvreNix.setConfigConstantListener(() -> {
                String constant=EvreNix.getConfigConstant();
                if(constant!=null&& !constant.isEmpty()) {
                    SDKManager.getInstance().send2Unity("GetAdServerConfig",constant);
                    LogCenter.eTest("receive config: "+constant);
                }
        });
    }

    public void registerCallback(Activity UnityPlayerActivity) {

    }

    /**
     * Set only after start() returns and never cleared in this class, so StartAdLogic starts the
     * library at most once per AdCenter instance.
     */
    private boolean mIsStart = false;

    /*
     * Starts EvreNix once; debug builds use the test server
     *  */
    public void StartAdLogic(Activity activity) {
        if (!mIsStart) {
            LogCenter.eTest("start ad logic");
            // The test server and the adaptive banner are both configured before start() is
            // called.
            if (Tools.isApkInDebug(activity)) {
                EvreNix.useTestServer();
            }
            EvreNix.useAdaptiveBanner();
            EvreNix.start();
            mIsStart = true;
        }

    }

    public int GetAdaptiveBannerHeight() {
        return EvreNix.getBannerHeight();
    }

    /*
     * entranceID "null" shows the default interstitial
     * */
    public void ShowInterstitialAD(String entranceID, int typeID, int weight) {
        // entranceID must be non-null, since equals is called on it; a named entrance passes
        // typeID and weight along, while the default call ignores them.
        if (!entranceID.equals("null")) {
            EvreNix.showInterstitialAD(entranceID, typeID, weight);
        } else {
            EvreNix.showInterstitialAD();
        }
        LogCenter.eTest("show interstitialAD: " + entranceID);
    }

    /**
     * Same "null" rule: a named entrance is checked with the generic isAdReady, the default with
     * the interstitial-specific check.
     */
    public boolean IsInterstitialADSuc(String entranceID) {
        if (!entranceID.equals("null")) {
            return EvreNix.isAdReady(entranceID);
        }
        return EvreNix.isInterstitialReady();
    }

    public void ShowBottomADBannar(String entranceID) {
        EvreNix.showBottomADBannar(entranceID);
        LogCenter.i("show banner");
    }

    public void HiddenBottomADBannar() {
        EvreNix.hiddenBottomADBannar();
    }

    public boolean IsBannerSuc() {
        return EvreNix.isBannerReady();
    }

    public void ShowNativeADBannar(String entranceID) {
        EvreNix.showNativeADBannar(entranceID);
        LogCenter.i("Show NativeBanner!");
    }

    public void HiddenNativeADBannar() {
        EvreNix.hiddenNativeADBannar();
    }

    public boolean IsNativeBannerSuc() {
        return EvreNix.isNativeBannerReady();
    }

    /*
     * entranceID "null" shows the default reward video
     */
    public void ShowRewardVideo(String entranceID) {

        // entranceID must be non-null here as well.
        if (!entranceID.equals("null")) {
            EvreNix.showRewardVideo(entranceID);
        } else {
            EvreNix.showRewardVideo();
            LogCenter.i("TTTT", entranceID);
        }
        LogCenter.i("play reward video");
    }

    public boolean IsOpenAdSuc() {
        return EvreNix.isOpenAdReady();
    }

    public boolean ShowOpenAd() {
        return EvreNix.showOpenAd();
    }

    /*
     * Comma separated list of the ready reward ads
     */
    public String GetRewardVideoReadyInfo() {
        // Joins the IDs with commas and no trailing comma: a list [3, 7] gives "3,7", a single [5]
        // gives "5", and a null or empty list gives "".
        String ret = "";
        ArrayList<Integer> sets = EvreNix.checkRewardReadyAds();
        if (sets != null) {
            for (int i = 0; i < sets.size(); i++) {
                ret += sets.get(i).toString();
                if (i != sets.size() - 1) {
                    ret += ",";
                }
            }
        }
        LogCenter.eTest("GetRewardVideoReadyInfo: " + ret);
        return ret;
    }

    public String GetInterstitialReadyInfo() {
        String ret = "";
        LogCenter.eTest("GetInterstitialReadyInfo: " + ret);
        return ret;
    }

    public String GetOpenAdReadyInfo() {
        String ret = "";
        LogCenter.eTest("GetOpenAdReadyInfo: " + ret);
        return ret;
    }

    /**
     * A named entrance uses the same isAdReady call as IsInterstitialADSuc, so the result depends
     * on the entrance ID, not on the ad type.
     */
    public boolean IsRewardVideoSuc(String entranceID) {
        if (!entranceID.equals("null")) {
            return EvreNix.isAdReady(entranceID);
        }
        return EvreNix.isRewardVideoReady();
    }

    public void HiddenAllAds() {
        EvreNix.hiddenAllAds();
    }

    /*
     * Only logs the request
     */
    public void SetAutoLoadAd(boolean autoload) {
        LogCenter.eTest("SetAutoLoadAd: " + autoload);
    }


    /*
     * Only logs the request
     */
    public void LoadAdByType(int type) {
        LogCenter.eTest("LoadAd: " + type);
    }

    public void SetPersonalizedAds(boolean personalized) {
        EvreNix.setPersonalizedAds(personalized);
    }

    /**
     * Lifecycle methods forward one to one to the library and keep no state of their own.
     */
    public void onDestroy() {
        EvreNix.onDestroy();
    }

    public void onPause() {
        EvreNix.onPause();
    }

    public void onResume() {
        EvreNix.onResume();
    }

    public void onStart() {
        EvreNix.onStart();
    }

    public void onStop() {
        EvreNix.onStop();
    }
}
