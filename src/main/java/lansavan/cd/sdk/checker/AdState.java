/*
 * Holds mutable flags for a reward ad's ready, showing and callback states, the activity's start,
 * resume, pause and stop states and window focus, plus two focus timestamps. Each field has a
 * plain getter and setter with no checks or locking. resetAll returns the object to its freshly
 * built values.
 */
package lansavan.cd.sdk.checker;

public class AdState {
    private boolean mIsShowRewardAd;
    private boolean mIsReadyShowRewardAd;
    private boolean mIsRewardCallbak;
    private boolean mIsPause;
    private boolean mIsResume;
    private boolean mIsStart;
    private boolean mIsStop;
    private boolean mHasFocus;
    /**
     * -1 is both the initial and the reset value for the two timestamps, before any time is
     * stored.
     */
    private long mFocusFalseTime = -1;
    private long mFocusTrueTime = -1;

    /**
     * Every field gets the same value as its initializer, so a reset object matches a new one;
     * keep this list in step when adding a field.
     */
    public void resetAll() {
        mIsReadyShowRewardAd           = false;
        mIsShowRewardAd                = false;
        mIsRewardCallbak               = false;
        mIsPause                       = false;
        mIsResume                      = false;
        mIsStart                       = false;
        mIsStop                        = false;
        mHasFocus                      = false;
        mFocusFalseTime                = -1;
        mFocusTrueTime                 = -1;
    }

    /*
     * 获取RewardAd显示中信息
     * */

    public boolean isShowRewardAd() {
        return mIsShowRewardAd;
    }

    /*
     * 设置RewardAd广告显示中信息
     * */

    public void setShowRewardAd(boolean showRewardAd) {
        mIsShowRewardAd = showRewardAd;
    }


    public boolean ismIsPause() {
        return mIsPause;
    }

    /**
     * The lifecycle flags are independent; setting one does not clear its opposite, such as
     * mIsResume when pausing.
     */
    public void setmIsPause(boolean mIsPause) {
        this.mIsPause = mIsPause;
    }

    public boolean ismIsResume() {
        return mIsResume;
    }

    public void setmIsResume(boolean mIsResume) {
        this.mIsResume = mIsResume;
    }

    public boolean ismHasFocus() {
        return mHasFocus;
    }

    public void setmHasFocus(boolean mHasFocus) {
        this.mHasFocus = mHasFocus;
    }

    public long getmFocusFalseTime() {
        return mFocusFalseTime;
    }

    /**
     * Any long is accepted, including -1, which makes the stored value indistinguishable from the
     * reset state.
     */
    public void setmFocusFalseTime(long mFocusFalseTime) {
        this.mFocusFalseTime = mFocusFalseTime;
    }

    public long getmFocusTrueTime() {
        return mFocusTrueTime;
    }

    public void setmFocusTrueTime(long mFocusTrueTime) {
        this.mFocusTrueTime = mFocusTrueTime;
    }

    public boolean ismIsRewardCallbak() {
        return mIsRewardCallbak;
    }

    public void setmIsRewardCallbak(boolean mIsRewardCallbak) {
        this.mIsRewardCallbak = mIsRewardCallbak;
    }

    public boolean ismIsReadyShowRewardAd() {
        return mIsReadyShowRewardAd;
    }

    public void setmIsReadyShowRewardAd(boolean mIsReadyShowRewardAd) {
        this.mIsReadyShowRewardAd = mIsReadyShowRewardAd;
    }

    public boolean ismIsStop() {
        return mIsStop;
    }

    public void setmIsStop(boolean mIsStop) {
        this.mIsStop = mIsStop;
    }

    public boolean ismIsStart() {
        return mIsStart;
    }

    public void setmIsStart(boolean mIsStart) {
        this.mIsStart = mIsStart;
    }
}
