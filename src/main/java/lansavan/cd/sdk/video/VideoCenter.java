/*
 * Builds an H.264 MP4 file from image files on disk. A caller runs startRecordFrame to reset
 * state, then updateFrame once per image path, then startCombine to queue the trailing frames and
 * mark input finished, or stopRecord to cancel. The first accepted image sets the frame size,
 * creates the MediaCodec encoder and MediaMuxer, and starts a worker thread. That worker polls the
 * shared path queue, converts each bitmap to YUV420, stamps it from a frame counter and feeds the
 * encoder while writing encoded output to the muxer. When input is finished it signals end of
 * stream, drains the encoder, releases both objects and reports 1 or -1 to Unity.
 */
package lansavan.cd.sdk.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.Tools;

public class VideoCenter {

    /**
     * Muxer track id, set when the encoder reports its output format; every writeSampleData call
     * depends on it being set first.
     */
    private int mTrackIndex;
    /**
     * Set by startCombine; after that, updateFrame ignores new images and the worker can finish
     * once the queue is empty.
     */
    private boolean mIsFinish;
    /**
     * Set by stopRecord; it blocks new frames, stops muxer writes, keeps the worker from starting
     * and makes it delete the output and report -1.
     */
    private boolean mIsCancel;
    /**
     * Most recent accepted image; startCombine repeats it so the final picture stays on screen.
     */
    private String mLastImgPath;
    /**
     * True once the first image has built the encoder; the worker only polls while it is true.
     */
    private boolean mIsInit;
    /**
     * Size of the first image; every later frame is converted at this size whatever its own
     * dimensions.
     */
    private Point mCurBitmapSize;
    /**
     * Producer/consumer queue: caller threads add paths, the worker polls them, and the order of
     * adds is the frame order.
     */
    private Queue<String> mBitMapPaths;
    /**
     * Worker thread; startRecordFrame joins the previous one before resetting fields.
     */
    private Thread mCurThread;
    /**
     * Loop condition for the worker and both drain loops; clearing it makes them stop without a
     * full drain.
     */
    private boolean mRunning;
    private MediaCodec.BufferInfo mBufferInfo;
    private MediaCodec mMediaCodec;
    /**
     * Divisor for presentation timestamps, so it must not be zero once frames are encoded.
     */
    private int mCurFrameRate;
    private String mOutPath;
    private MediaMuxer mMediaMuxer;
    /**
     * Counts queued frames; it feeds computePresentationTime and becomes the end-of-stream
     * timestamp index.
     */
    private int mGenerateIndex;//用于生成的帧序号
    private final String kLastFrameTimeKey = "LastFrameStayTime";//最后一帧显示时长
    private final String kLastEndingAniKey = "EndingImageFolder";// 拼接视频帧的文件夹名
    /**
     * Makes the worker's size check and poll one step.
     */
    private Object mLock = new Object();

    public VideoCenter() {

    }

    //生成视频
    public void startCombine(String srcPath, String outFilePath, int frameRate, String description) {
        // Becomes 1 only when the last image still exists; the stay-time padding below is added
        // only in that case.
        int endImgAdd = 0;
        // Four extra copies are always queued when the last image exists, so it lasts four more
        // frame periods.
        if (Tools.isFileExist(mLastImgPath)) {
            mBitMapPaths.add(mLastImgPath);
            mBitMapPaths.add(mLastImgPath);
            mBitMapPaths.add(mLastImgPath);
            mBitMapPaths.add(mLastImgPath);
            endImgAdd = 1;
        }

        if (!TextUtils.isEmpty(description)) {
            // description must hold a JSON object; its two optional keys add a hold time and an
            // ending image folder.
            JSONObject jsonObject = JSON.parseObject(description);
            if (jsonObject.containsKey(kLastFrameTimeKey)) {
                float stayTime = Float.parseFloat(jsonObject.get(kLastFrameTimeKey).toString());
                // A stay time of 0.1 seconds or less adds nothing.
                if (stayTime > 0.1f) {
                    // The period is a fixed 1/30 s, not mCurFrameRate: a stay time of 1.25 gives
                    // 37.5, truncated to 37 extra copies.
                    int repeatTimes = (int) (stayTime / (1.0 / 30.0));
                    if (endImgAdd != 0) {
                        for (int i = 0; i < repeatTimes; i++) {
                            mBitMapPaths.add(mLastImgPath);
                        }
                    }

                }
            }

            // The ending folder's .jpg files are queued after the held frame, in sorted name
            // order, skipping files that no longer exist.
            if (jsonObject.containsKey(kLastEndingAniKey)) {
                String pathFolder = jsonObject.get(kLastEndingAniKey).toString();
                if (!TextUtils.isEmpty(pathFolder)) {
                    // Zero counts mean the folder images are used without padding.
                    List<String> tmpPathList = getFolderImgPath(pathFolder, 0, 0);
                    if (tmpPathList != null && tmpPathList.size() > 0) {
                        for (int i = 0; i < tmpPathList.size(); i++) {
                            String imgPath = tmpPathList.get(i);
                            if (Tools.isFileExist(imgPath)) {
                                mBitMapPaths.add(imgPath);
                            }
                        }
                    }
                }
            }
        }

        // The flag is set only after all trailing paths are queued, so the worker cannot see
        // finished plus empty too early. If updateFrame never accepted an image, no worker exists
        // and nothing is encoded or reported.
        mIsFinish = true;
    }

    //开始录制
    public void startRecordFrame(String outFilePath, int frameRate) {
        LogCenter.eTest("startRecordFrame: " + outFilePath + ", " + frameRate);
        // The encoder color format is probed once and cached for later sessions.
        if (mColorFormat == 0) {
            mColorFormat = getColorFormat();
        }
        // Clearing mRunning makes a previous worker leave its loop; the join then waits for it to
        // release the codec before the fields are reset.
        if (mRunning) {
            mRunning = false;
        }
        Thread oldThread = mCurThread;
        if (oldThread != null) {
            try {
                oldThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that join cleared.
                Thread.currentThread().interrupt();
            }
        }
        mOutPath = outFilePath;
        // Cleared so startCombine does not repeat a frame from an earlier session.
        mLastImgPath = null;
        mCurFrameRate = frameRate;
        mRunning = true;
        // With mIsInit false, the next accepted image creates a new encoder and worker.
        mIsInit = false;
        mIsFinish = false;
        mIsCancel = false;
        mGenerateIndex = 0;
        // The queue is created on first use, then reused and cleared.
        if (mBitMapPaths == null) {
            mBitMapPaths = new ConcurrentLinkedQueue<>();
        } else {
            mBitMapPaths.clear();
        }

    }

    public void updateFrame(String imgPath) {
        // Frames are accepted only between start and finish or cancel, and only for files that
        // exist.
        if (!mIsCancel && !mIsFinish && Tools.isFileExist(imgPath)) {
            mLastImgPath = imgPath;
            mBitMapPaths.add(imgPath);
            // The first accepted image is already queued, so it becomes the first encoded frame as
            // well as the size source.
            if (!mIsInit) {
                Point frameSize = getVideoFrameSize(imgPath);
                mCurBitmapSize = frameSize;
                // prepareEncoder returns at once if a codec from an earlier session is still held.
                prepareEncoder(mOutPath, mCurFrameRate, frameSize.x, frameSize.y);
                mIsInit = true;
                startLogic();
            }
        }
    }

    //停止录制
    public void stopRecord() {
        LogCenter.eTest("stopRecord");
        // mIsCancel makes the worker delete its output and report -1; clearing mRunning ends its
        // loops.
        mIsCancel = true;
        mRunning = false;

        // The file is deleted here right away, and the worker deletes it again after releasing the
        // muxer.
        File outputFile = new File(mOutPath);
        if (outputFile.exists()) {
            outputFile.delete();
            LogCenter.eTest("delete file: " + mOutPath);
        }
    }

////////////////////////////private////////////////////////////////

    private final String MIME = "video/avc";
    private final int DefaultBitrate = 2000000;
    private final int DefaultFrameInterval = 10;
    private final long DefaultTimeOutUs = 10000;

    private void prepareEncoder(String outPath, int frameRate, int width, int height) {
        try {
            // Only one encoder is held at a time; release sets it back to null.
            if (mMediaCodec != null) {
                return;
            }
            // Timestamps start at index 1: at 30 fps the first frame gets 100 + 1000000/30 = 33433
            // µs.
            mGenerateIndex = 1;
            mCurFrameRate = frameRate;
            mBufferInfo = new MediaCodec.BufferInfo();
            mMediaCodec = MediaCodec.createEncoderByType(MIME); // H264编码
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
            format.setInteger(MediaFormat.KEY_BIT_RATE, DefaultBitrate); //比特率
            // The encoder is told 30 fps; actual timing comes from mCurFrameRate through the
            // timestamps.
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30); // 帧率
            // KEY_I_FRAME_INTERVAL is in seconds, so a key frame is requested every 10 seconds.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, DefaultFrameInterval);//关键帧间隔时间
            mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mMediaCodec.start();
            try {
                // The muxer is created here, but its track is added only when the encoder reports
                // INFO_OUTPUT_FORMAT_CHANGED.
                mMediaMuxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException e) {
                // Rethrown unchecked, so the outer catch does not swallow it.
                throw new RuntimeException("MediaMuxer creation failed", e);
            }
        } catch (IOException e) {
            // Encoder creation failure is only printed, leaving mMediaCodec null.
            e.printStackTrace();
        }
    }

    public void startLogic() {
        mCurThread = new Thread(new Runnable() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void run() {

                // When no path is ready, the loop repeats at once; the finish check at the bottom
                // is reached only in an iteration that polled a path.
                while (true) {
                    if (!mRunning) {
                        LogCenter.eTest("强制退出");
                        break;
                    }

                    String imgPath = null;
                    synchronized (mLock) {
                        if (mIsInit && mBitMapPaths.size() > 0) {
                            try {
                                imgPath = mBitMapPaths.poll();
                            } catch (Exception e) {
                            }
                        }
                    }
                    if (TextUtils.isEmpty(imgPath)) {
                        continue;
                    }
                    // An undecodable image gives -1 here, so no input is queued, but encoded
                    // output is still collected this round.
                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                    // 获取帧的下一个输入缓冲区
                    int inputBufferIndex = bitmap != null ? mMediaCodec.dequeueInputBuffer(DefaultTimeOutUs) : -1;
                    //计算显示时间
                    long presentationTime = computePresentationTime(mGenerateIndex);

                    // If no input buffer frees within 10 ms, this decoded frame is dropped because
                    // its path was already polled.
                    if (inputBufferIndex >= 0) {
                        if (bitmap != null) {
                            // 读取位图像素色彩空间信息
                            byte[] nv12 = getNV21(mCurBitmapSize.x, mCurBitmapSize.y, bitmap);
                            ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputBufferIndex);
                            inputBuffer.clear();
                            // 把转换后的YUV420格式的视频帧放到编码器的输入缓冲区中
                            inputBuffer.put(nv12);
                            mMediaCodec.queueInputBuffer(inputBufferIndex, 0, nv12.length,
                                    presentationTime, 0);
                            mGenerateIndex++;
                        }
                    }

                    //获取已经编码好的可用缓冲区索引
                    int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, DefaultTimeOutUs);
                    // No encoded data within 10 ms; the loop just continues.
                    if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        LogCenter.eTest("no output from encoder available");

                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // Comes once, before the first encoded buffer; the muxer can be started
                        // only after its track is added.
                        MediaFormat newFormat = mMediaCodec.getOutputFormat();
                        mTrackIndex = mMediaMuxer.addTrack(newFormat);
                        mMediaMuxer.start();

                    } else if (outputBufferIndex < 0) {
                        // let's ignore it
                        LogCenter.eTest("unexpected result from encoder.dequeueOutputBuffer: " + outputBufferIndex);
                    } else {
                        if (mBufferInfo.size != 0) {
                            ByteBuffer outputBuffer = mMediaCodec.getOutputBuffer(outputBufferIndex);

                            if (outputBuffer != null && !mIsCancel) {

                                //重新设置ByteBuffer的位置和限制的
                                outputBuffer.position(mBufferInfo.offset);
                                outputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);
                                mMediaMuxer.writeSampleData(mTrackIndex, outputBuffer, mBufferInfo);
                                mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                            }
                        }
                    }
                    // Input is finished and the queue is drained, so the remaining output is
                    // flushed and the loop ends.
                    if (mIsFinish && mBitMapPaths.size() == 0) {
                        LogCenter.eTest("当前图片张数: " + mGenerateIndex);
                        drainEncoderToEnd();
                        break;
                    }
                }
                LogCenter.eTest("合成线程结束");
                // Runs after a forced exit as well as a normal finish.
                release();
                if (mIsCancel) {
                    File outputFile = new File(mOutPath);
                    if (outputFile.exists()) {
                        outputFile.delete();
                        LogCenter.eTest("delete file: " + mOutPath);
                    }
                    SDKManager.getInstance().send2Unity("OnCreateVideoResult", "-1");
                } else {
                    SDKManager.getInstance().send2Unity("OnCreateVideoResult", "1");
                }
            }
        });
        // The thread is never started if the session was cancelled before the first frame.
        if (!mIsCancel) {
            mCurThread.start();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void drainEncoderToEnd() {
        // Retries in 10 ms steps until an input buffer frees or mRunning is cleared.
        int inputBufferIndex = -1;
        while (inputBufferIndex < 0 && mRunning) {
            inputBufferIndex = mMediaCodec.dequeueInputBuffer(DefaultTimeOutUs);
        }
        if (inputBufferIndex < 0) {
            return;
        }
        // An empty buffer flagged end of stream, stamped one frame after the last queued frame.
        mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0,
                computePresentationTime(mGenerateIndex), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        // Pulls output until the encoder echoes the end-of-stream flag.
        while (mRunning) {
            int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, DefaultTimeOutUs);
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mTrackIndex = mMediaMuxer.addTrack(mMediaCodec.getOutputFormat());
                mMediaMuxer.start();
            } else if (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = mMediaCodec.getOutputBuffer(outputBufferIndex);
                if (mBufferInfo.size != 0 && outputBuffer != null && !mIsCancel) {
                    outputBuffer.position(mBufferInfo.offset);
                    outputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMediaMuxer.writeSampleData(mTrackIndex, outputBuffer, mBufferInfo);
                }
                // Every buffer dequeued here goes back to the codec, even ones not written.
                mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    private void release() {
        try {
            // Usually called from the worker itself, so this interrupts the current thread and
            // drops the reference.
            if (mCurThread != null) {
                mCurThread.interrupt();
                mCurThread = null;
            }
            if (mMediaCodec != null) {
                mMediaCodec.stop();
                mMediaCodec.release();
                mMediaCodec = null;
            }
            if (mMediaMuxer != null) {
                mMediaMuxer.stop();
                mMediaMuxer.release();
                mMediaMuxer = null;
            }

            // An exception in any step skips the later steps and is only logged.
            if (mBufferInfo != null) {
                mBufferInfo = null;
            }
        } catch (Exception e) {
            LogCenter.e("release failed");
        }
    }

    private long computePresentationTime(long index) {

        // Microseconds with a 100 µs offset: index 3 at 25 fps gives 100 + 3000000/25 = 120100.
        return 100 + index * 1000000 / mCurFrameRate;
    }

    private Point getVideoFrameSize(String imgPath) {
        Bitmap bitmap = null;
        // Falls back to 256x256 when the path is null or cannot be decoded.
        if (imgPath != null) {
            bitmap = BitmapFactory.decodeFile(imgPath);
        }
        if (bitmap != null) {
            return new Point(bitmap.getWidth(), bitmap.getHeight());
        }
        return new Point(256, 256);
    }

    //将bitmap的RGB色彩空间信息转换为YUV的色彩空间信息
    private byte[] getNV21(int inputWidth, int inputHeight, Bitmap bitmap) {
        // Sized and strided by the target size, so unread pixels stay 0.
        int[] argb = new int[inputWidth * inputHeight];
        int iWidth = bitmap.getWidth();
        int iHeight = bitmap.getHeight();
        // Copies only the overlap of bitmap and target size.
        iWidth = inputWidth > iWidth ? iWidth : inputWidth;
        iHeight = inputHeight > iHeight ? iHeight : inputHeight;
        bitmap.getPixels(argb, 0, inputWidth, 0, 0, iWidth, iHeight);
        // YUV420 uses 1.5 bytes per pixel: a full Y plane plus quarter-size U and V, so 640x480
        // gives 460800 bytes.
        byte[] byteColors = new byte[iWidth * iHeight * 3 / 2];
        // Any other format returns an all-zero array.
        switch (mColorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                encodeYUV420SP(byteColors, argb, iWidth, iHeight);
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                encodeYUV420P(byteColors, argb, iWidth, iHeight);
            default:
                break;
        }
        return byteColors;
    }

    //COLOR_FormatYUV420SemiPlanar的编码方法
    private void encodeYUV420SP(byte[] yuv420sp, int[] rgba, int width, int height) {
        final int frameSize = width * height;

        int yIndex = 0;
        // Interleaved U/V bytes start right after the Y plane.
        int uvIndex = frameSize;

        int R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {

                // Alpha is ignored.
                R = (rgba[index] & 0xff0000) >> 16;
                G = (rgba[index] & 0xff00) >> 8;
                B = (rgba[index] & 0xff);

                // well known RGB to YUV algorithm
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                // Fixed-point coefficients scaled by 256: white (255,255,255) gives Y = 235 and U
                // = V = 128.
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                // Semi-planar layout: a plane of Y followed by interleaved U/V samples,
                //    one U and one V for every 2x2 block of Y pixels.
                //y0,y1,y2,y3
                //u0,v0
                yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                // Chroma comes from even rows and even pixel counts, which match even columns when
                // the width is even.
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv420sp[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                    yuv420sp[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                }

                index++;
            }
        }
    }

    //COLOR_FormatYUV420Planar的编码方法
    private void encodeYUV420P(byte[] yuv420sp, int[] rgba, int width, int height) {
        final int frameSize = width * height;
        int j = 0;
        int Y = 0;
        // Here Y, U and V are write positions, and the lowercase names are sample values. For 4x4,
        // Y takes bytes 0–15, U 16–19 and V 20–23.
        int U = frameSize;
        int V = frameSize + (frameSize / 4);
        int R, G, B, y, u, v;
        int index = 0;
        for (j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                R = (rgba[index] & 0xff0000) >> 16;
                G = (rgba[index] & 0xff00) >> 8;
                B = (rgba[index] & 0xff);
                // well known RGB to YUV algorithm
                y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                u = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                v = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                // Planar layout: a plane of Y, then a U plane, then a V plane,
                //    with one U and one V for every 2x2 block of Y pixels.
                yuv420sp[Y++] = (byte) ((y < 0) ? 0 : ((y > 255) ? 255 : y));
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv420sp[V++] = (byte) ((v < 0) ? 0 : ((v > 255) ? 255 : v));
                    yuv420sp[U++] = (byte) ((u < 0) ? 0 : ((u > 255) ? 255 : u));
                }
                index++;
            }
        }
    }

    private int mColorFormat = 0;

    public int getColorFormat() {
        int[] colorFormats = getMediaCodecList();
        int colorFormat = 0;
        // The first listed format that is semi-planar or planar wins, in the codec's own list
        // order.
        for (int format : colorFormats) {
            if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar == format) {
                colorFormat = format;
                break;
            }
            if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar == format) {
                colorFormat = format;
                break;
            }
        }
        // Falls back to semi-planar when neither format is listed.
        if (colorFormat > 0) {
            return colorFormat;
        } else {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        }
    }

    public int[] getMediaCodecList() {
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo = null;
        // Stops at the first encoder that lists video/avc.
        for (int i = 0; i < numCodecs && codecInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            boolean isFound = false;
            for (String type : info.getSupportedTypes()) {
                if (type.equals(MIME)) {
                    isFound = true;
                }
            }
            if (!isFound) {
                continue;
            }
            codecInfo = info;
        }
        // If no encoder lists video/avc, codecInfo is null and this line throws
        // NullPointerException.
        LogCenter.eTest("found" + codecInfo.getName() + "supporting " + MIME);

        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MIME);

        return capabilities.colorFormats;

    }

    /**
     * Returns the sorted .jpg paths of a folder, padded with copies of the last one at the front
     * and back.
     */
    private List<String> getFolderImgPath(String folderPath, int beforeCopeCount, int afterCopeCount) {
        List<String> pathList = new ArrayList<>();
        if (folderPath != null && !folderPath.isEmpty()) {
            File folder = new File(folderPath);
            if (folder.exists() && folder.isDirectory()) {
                // Only direct children whose names end in lowercase .jpg are taken.
                String[] childsName = folder.list();
                if (childsName != null && childsName.length > 0) {
                    for (int i = 0; i < childsName.length; i++) {
                        String childPath = childsName[i];
                        if (childPath.endsWith(".jpg")) {
                            pathList.add(folder.getAbsolutePath() + "/" + childsName[i]);
                        }
                    }
                }
            }
        }
        // Lexicographic sort, so frame10 comes before frame2 unless names are zero-padded.
        Collections.sort(pathList);
        if (pathList.size() > 0) {
            // Padding copies the last sorted path: [a, b] with a before count of 2 becomes [b, b,
            // a, b].
            String resLastImgPath = pathList.get(pathList.size() - 1);
            if (beforeCopeCount > 0) {
                for (int i = 0; i < beforeCopeCount; i++) {
                    pathList.add(0, resLastImgPath);
                }
            }
            if (afterCopeCount > 0) {
                for (int i = 0; i < afterCopeCount; i++) {
                    pathList.add(resLastImgPath);
                }
            }
        }
        for (String str : pathList) {

        }
        // Empty when the folder is missing or holds no matching files.
        return pathList;
    }

}
