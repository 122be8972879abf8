package com.evreNix.model;

import android.app.Activity;
import android.text.TextUtils;

import com.evreNix.data.AdInfoData;
import com.evreNix.data.AdTemplateInfo;
import com.evreNix.utils.AdTypes;
import com.evreNix.utils.AdUtil;
import com.calbetor.lib.base.FileHelper;
import com.calbetor.lib.base.NetWorkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdDataModel {

    private static final String RECORD_FILE = "ad_data";

    private static ArrayList<AdTemplateInfo> adTemplateInfoList = new ArrayList<>();
    private static HashMap<String, Integer> showCountMap = new HashMap<String, Integer>();
    private static HashMap<String, Long> showTimeTempMap = new HashMap<String, Long>();

    private HashMap<String, List<AdInfoData>> mHashMaps = new HashMap<>(8);
    private String mConfigConstant = "";
    // 视频间隔广告
    private int mInterstitialDisplayNum = 0;
    // 间隔广告
    private int mShowCount = 0;
    private long mShowTimeTemp = 0L;
    private long mNativeMenuShowTimeTemp = 0L;

    private Activity mActivity;

    // 已经解析过open广告了
    private boolean mParseOpenAd = false;

    public AdDataModel(Activity activity) {
        mActivity = activity;
    }

    public void clear() {
        mHashMaps.clear();
    }

    public boolean loadConfig() {
        return loadConfig(false);
    }

    /**
     * 初次运行, 只取开屏广告
     *
     * @return true 加载成功
     */
    public boolean loadConfig(boolean onlyOpenAd) {
        String content = FileHelper.readCfgFile(mActivity.getFilesDir().getPath() + "/" + RECORD_FILE);
        try {
            JSONObject jsonObj = new JSONObject(content);
            JSONObject data = jsonObj.getJSONObject(NetWorkHelper.log1(""));
            parseData(data, onlyOpenAd);
            if (onlyOpenAd)
                return true;
            JSONObject constant = jsonObj.getJSONObject(NetWorkHelper.log1(""));
            String nativeAdTemplate = jsonObj.getString(NetWorkHelper.log1(""));
            parseNativeAdTemplateData(nativeAdTemplate);
            parseConfigConstant(constant);
            parseConfig(jsonObj);
            return true;
        } catch (Exception e) {
            // 文件不存在 或者 解析失败了
            return false;
        }
    }

    public int getBannerTimeCD() {
        return AdUtil.mBannerTimeCD;
    }

    /**
     * 视频广告 间隔
     */
    public boolean canShowVideo() {
        if (AdUtil.mInterstitialPerVideo <= 0) {
            mInterstitialDisplayNum++;
            return false;
        } else if (mInterstitialDisplayNum > AdUtil.mInterstitialPerVideo) {
            return true;
        }
        mInterstitialDisplayNum++;
        return false;
    }

    public void resetInterstitialDisplayNum() {
        mInterstitialDisplayNum = 0;
    }

    /**
     * 间隔广告展示
     *
     * @param showCd 间隔数, 负数时读取config
     * @param timeCd 间隔时间, 负数时读取config
     */
    public boolean canShowInterstitial(String pos, int showCd, int timeCd) {
        if (showCd < 0) {
            showCd = AdUtil.mInterstitialCD;
        }
        if (timeCd < 0) {
            timeCd = AdUtil.mInterstitialTimeCD;
        }
        Integer mShowCountI = showCountMap.get(pos);
        if (mShowCountI == null) {
            mShowCountI = showCd;
        }
        mShowCountI++;
        if (mShowCountI < showCd) {
            showCountMap.put(pos, mShowCountI);
            return false;
        } else {
            Long mShowTimeTempL = showTimeTempMap.get(pos);
            if (mShowTimeTempL == null) {
                mShowTimeTempL = 0L;
            }
            long current = System.currentTimeMillis();
            if (current - mShowTimeTempL < timeCd * 1000) {
                return false;
            }
            mShowCountI = 0;
            showCountMap.put(pos, mShowCountI);
            showTimeTempMap.put(pos, current);
            return true;
        }
    }

    public boolean canShowNativeMenu() {
        long current = System.currentTimeMillis();
        if (current - mNativeMenuShowTimeTemp < AdUtil.mNativeMenuTimeCD * 1000)
            return false;
        mNativeMenuShowTimeTemp = current;
        return true;
    }

    /**
     * 保存广告数据
     */
    public void saveData(final String content) {
        if (TextUtils.isEmpty(content))
            return;
        FileHelper.saveCfgFile(mActivity.getFilesDir().getPath() + "/" + RECORD_FILE, content);
    }

    public void setConfigConstant(String content) {
        mConfigConstant = content;
    }

    public String getConfigConstant() {
        return mConfigConstant;
    }

    public void parseConfigConstant(JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        setConfigConstant(jsonObject.toString());
    }

    public void parseNativeAdTemplateData(String jsonStr) {
        try {
            JSONArray jArray = new JSONArray(jsonStr);
            int size = jArray.length();
            adTemplateInfoList.clear();
            for (int pos = 0; pos < size; pos++) {
                JSONObject object = jArray.getJSONObject(pos);
                AdTemplateInfo adTemplateInfo = new AdTemplateInfo(object);
                if (adTemplateInfo.weight > 0) {
                    adTemplateInfoList.add(adTemplateInfo);
                }
            }
        } catch (Exception e) {
        }
    }

    public void parseConfig(JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        try {
            JSONObject config = jsonObject.getJSONObject("config");
            AdUtil.mUserGroup = config.getString("weightGroup");
        } catch (Exception e) {

        }
    }

    /**
     * 解析广告数据
     */
    public synchronized void parseData(JSONObject data, boolean onlyOpenAd) {
        if (data == null)
            return;
        Iterator<String> iter = data.keys();
        String key;
        while (iter.hasNext()) {
            key = iter.next();
            if ((onlyOpenAd && !key.startsWith("open"))
                    || (key.startsWith("open") && mParseOpenAd))
                continue;
            try {
                parseData_(data.getJSONArray(key), key);
                if (onlyOpenAd)
                    mParseOpenAd = true;
            } catch (JSONException e) {
            }
        }
    }

    private synchronized void parseData_(JSONArray data, String key) {
        if (data == null || TextUtils.isEmpty(key))
            return;
        String adType = AdTypes.getAdType(key);
        if (TextUtils.isEmpty(adType))
            return;
        List<AdInfoData> list = new ArrayList<>(4);
        mHashMaps.put(key, list);
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject obj = data.getJSONObject(i);
                AdInfoData adInfoData = new AdInfoData(adType, obj);
                list.add(adInfoData);
            } catch (Exception e) {
            }
        }
    }


    public AdTemplateInfo getRandomTemplateInfo() {
        if (adTemplateInfoList.size() == 0) {
            return new AdTemplateInfo();
        }
        if (adTemplateInfoList.size() == 1) {
            return adTemplateInfoList.get(0);
        }
        int totalWeight = 0;
        for (AdTemplateInfo adInfoData : adTemplateInfoList) {
            totalWeight += adInfoData.weight;
        }

        int p = (int) (totalWeight * Math.random());

        int sum = 0;
        for (AdTemplateInfo adInfoData : adTemplateInfoList) {
            sum += adInfoData.weight;
            if (sum > p) {
                return adInfoData;
            }
        }
        return new AdTemplateInfo();
    }

    public HashMap<String, List<AdInfoData>> getAdInfoMaps() {
        return mHashMaps;
    }

}
