/*
 * Shrinks bitmaps either by lowering JPEG quality until the encoded size drops to a KB target or
 * by scaling pixel dimensions, and writes JPEG bytes to files. The two quality methods share one
 * loop: quality falls by 10 down to 10, then by 4, never below 2. One writes the result to a file;
 * the other decodes it back into a new bitmap.
 */
package com.caltanix.sdk.utils.compressedpicture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * compressed Picture Utils
 */
public class CompressedPictureUtils {

    private static final String LOG_TAG = "CompressedPictureUtils";

    /**
     * Lowest JPEG quality the loops will use; reaching it ends the loop whether or not the target
     * size was met.
     */
    private static final int COMPRESS_QUALITY_PROPORTION = 2;

    /**
     * compress image
     *
     * @param  image   source image
     * @param  compressMemorySize  target size in KB
     * @param  outFile  compressed file
     * @return file
     */
    public static File compressQualityImageToFile(Bitmap image, long compressMemorySize, String outFile) {
        // A null image, or a target of zero or below, returns null without writing anything.
        if (image == null || compressMemorySize <= 0) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Size is counted in whole KB by integer division, and the test is >=, so the loop stops
        // once the data is below the target. With a target of 100, 102400 bytes keeps going and
        // 102399 bytes stops. Quality runs 100, 90, …, 10, 6, 2, and the loop ends at 2.
        while (baos.toByteArray().length / 1024 >= compressMemorySize && options > COMPRESS_QUALITY_PROPORTION) {
            // Each pass re-encodes from the original bitmap into the cleared buffer, so quality
            // loss does not stack.
            baos.reset();
            if (options > 10) {
                options -= 10;
            } else {
                options -= 4;
            }

            // 已经压缩到了极限了，再继续没有意义了
            if(options < COMPRESS_QUALITY_PROPORTION){
                options = COMPRESS_QUALITY_PROPORTION;
            }

            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }

        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                .module(CGBaseLogBean.TOOLS_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("compressQualityImageToFile")
                .logs("compressQualityImageToFile: options" + options + " compressMemorySize:" + compressMemorySize + " outFile:" + outFile)
                .build());

        File file = new File(outFile);
        // A write failure is printed and the File is still returned, so the caller cannot tell
        // from the return value whether the data reached disk.
        try {
            FileOutputStream bfos = new FileOutputStream(file);
            bfos.write(baos.toByteArray());
            bfos.flush();
            bfos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * compress image
     *
     * @param  image   source image
     * @param  compressMemorySize  target size in KB
     * @return bitmap
     */
    public static Bitmap compressQualityImage(Bitmap image, long compressMemorySize) {
        if (image == null || compressMemorySize <= 0) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // Unlike the file version, the test is >, so a result whose whole-KB size equals the
        // target is accepted: a target of 100 allows up to 103423 bytes.
        while (baos.toByteArray().length / 1024 > compressMemorySize && options > COMPRESS_QUALITY_PROPORTION) {
            baos.reset();
            if (options > 10) {
                options -= 10;
            } else {
                options -= 4;
            }
            // 已经压缩到了极限了，再继续没有意义了
            if(options < COMPRESS_QUALITY_PROPORTION){
                options = COMPRESS_QUALITY_PROPORTION;
            }
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }

        // Decoding the JPEG bytes gives a new bitmap that carries the quality loss; the source
        // bitmap is left unchanged.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm);
    }

    /**
     * compress the image, zoom
     * @param  image   source image
     * @param  w  width
     * @param  h  height
     * @return bitmap
     */
    public static Bitmap compressSizeImage(Bitmap image, int w, int h) {
        int width = image.getWidth();
        int height = image.getHeight();
        Matrix matrix = new Matrix();
        // Scale factors are target over source per axis, so 400×300 to 200×150 gives 0.5 and 0.5.
        // The axes scale separately, so the aspect ratio changes when the factors differ.
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidth, scaleHeight);
        // Filtering is on for smoother scaling, and the new bitmap covers the whole source area.
        Bitmap newBmp = Bitmap.createBitmap(image,0,0,width,height,matrix,true);

        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                .module(CGBaseLogBean.TOOLS_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("compressQualityImageToFile")
                .logs("compressSizeImage: w*h" + newBmp.getWidth() + "*" + newBmp.getHeight())
                .build());
        return newBmp;
    }

    /**
     * compress the image, zoom
     * @param  image    source image
     * @param  percent  percent
     * @return bitmap
     */
    public static Bitmap compressSizeImageProportion(Bitmap image, int percent) {

        // Integer math truncates, so an image 1080 pixels wide at 33 percent gives 356.
        int w = image.getWidth()*percent/100;
        int h = image.getHeight()*percent/100;
        return compressSizeImage(image, w,h);
    }

    /**
     * bmp to file
     *
     * @param  bmp         bmp
     * @param  outFilePath outFilePath
     * @return file
     */
    public static File bitmapToFile(Bitmap bmp, String outFilePath){
        File f = new File(outFilePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Uses a fixed quality of 80 with no size target; as above, a failed write still returns
        // the File.
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        try {
            FileOutputStream bfos = new FileOutputStream(f);
            bfos.write(baos.toByteArray());
            bfos.flush();
            bfos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;

    }
}
