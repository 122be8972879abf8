/*
 * Static reward-video and video loading state: an index and a loading flag for each, plus one
 * shared view model.
 */
package com.evreNix;

import com.evreNix.model.AdViewModel;

public class VideoLoader {
    private static int mRewardVideoIndex = 0;
    private static boolean mRewardVideoLoading = false;
    private static int mVideoIndex = 0;
    private static boolean mVideoLoading = false;

    private static AdViewModel mViewModel = null;
}
