package com.amazon.device.ads;

/**
 * Plain stand-in for Amazon Publisher Services (APS) header bidding (the bid service is not rebuilt
 * here).
 */
public class DTBAdSize {
    private final int mWidth;
    private final int mHeight;

    public DTBAdSize(int width, int height, String slotUUID) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int playerWidth, int playerHeight, String slotUUID) {
            super(playerWidth, playerHeight, slotUUID);
        }
    }
}
