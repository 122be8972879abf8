/*
 * Static helpers for screens with a display cutout. They let an activity's window extend into the
 * cutout or stay out of it, measure the cutout as a DisplayMarginSize of top, bottom, left and
 * right margins, and read the screen size and pixel density. getDisplayMargin picks the approach:
 * on API 28 and later it reads the window insets; on API 26 and 27 it switches on the device brand
 * and uses reflection, system features, system resources and the app's manifest meta-data; below
 * that it returns a newly constructed size with nothing set. The reflection and resource lookups
 * catch their exceptions, so a device without a vendor API reads as having no notch instead of
 * failing.
 */
package com.caltanix.sdk.utils.notch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class NotchUtils {
    /**
     * true：内容可延伸到刘海区内。 false：内容不会显示在刘海区内。
     *
     * @param activity
     * @param use
     */
    public static void useNotch(Activity activity, boolean use) {
        // A null activity is ignored.
        if (activity == null) {
            return;
        }

        // Below API 28 the cutout mode field does not exist, so the call does nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            // SHORT_EDGES lets content draw into cutouts on the short screen edges; NEVER keeps
            // the window clear of them.
            if (use) {
                layoutParams
                        .layoutInDisplayCutoutMode = WindowManager
                        .LayoutParams
                        .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            } else {
                layoutParams
                        .layoutInDisplayCutoutMode = WindowManager
                        .LayoutParams
                        .LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
        }
    }

    public static DisplayMarginSize getDisplayMargin(Activity activity) {
        // Returns null only for a null activity; every other path returns a DisplayMarginSize
        // object.
        if(activity == null) return null;

        DisplayMarginSize size = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android 9.0 之上的处理
            size = getNotchSizeAtAndroidP(activity);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 - 9.0 的处理
            String lowerCase = Build.BRAND.toLowerCase();
            size = new DisplayMarginSize();
            // The brand is lowercased before matching. A brand outside the four cases, or a
            // matching brand whose notch check fails, keeps the size created above with nothing
            // set.
            switch (lowerCase) {
                case "huawei":
                    if (hasNotchAtEMUI(activity)) {
                        size = getNotchSizeAtEMUI(activity);
                    }
                    break;
                case "xiaomi":
                    if (hasNotchAtMIUI(activity)) {
                        size = getNotchSizeAtMIUI(activity);
                    }
                    break;
                case "oppo":
                    if (hasNotchAtOPPO(activity)) {
                        size = getNotchSizeAtOPPO(activity);
                    }
                    break;
                case "vivo":
                    if (hasNotchAtVIVO(activity)) {
                        size = getNotchSizeAtVIVO(activity);
                    }
                    break;
            }
        } else {
            // Android 8.0 之下
            size = new DisplayMarginSize();
        }

        return size;
    }


    /**
     * 在刘海屏手机上设全屏(华为）
     *
     * @param activity
     */
    public static void setFullScreenWindowLayoutInDisplayCutout(Activity activity) {
        // Adds a vendor window flag through reflection; where the LayoutParamsEx class is absent,
        // the lookup throws and the empty catch turns the call into a no-op.
        if (activity == null) {
            return;
        }

        final int LAYOUT_FLAG_NOTCH_SUPPORT = 0x00010000;

        // 反射获取HwLayoutParams类
        Class layoutParamsExCls = null;
        Constructor con = null;
        Object layoutParamsExObj = null;
        Method method = null;

        // The window's current attributes object is passed as the single constructor argument.
        Object[] LayoutParamsObjArgs = new Object[]{
                activity.getWindow().getAttributes()
        };

        try {

            layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            //获取HwLayoutParams对象的构造函数
            con = layoutParamsExCls.getConstructor(android.view.WindowManager.LayoutParams.class);
            //创建HwLayoutParams对象
            layoutParamsExObj = con.newInstance(LayoutParamsObjArgs);

            // 反射获取addHwFlags方法
            method = layoutParamsExCls.getMethod("addHwFlags", int.class);

            // 调用该方法将FLAG_NOTCH_SUPPORT标志位添加进hwFlags成员变量中
            Object[] objects = new Object[]{
                    LAYOUT_FLAG_NOTCH_SUPPORT
            };
            method.invoke(layoutParamsExObj, objects);
        } catch (Exception e) {

        }
    }

    /**
     * 刘海屏全面屏设配方案EMUI
     *
     * @param context
     * @return
     */
    public static boolean hasNotchAtEMUI(Context context) {

        // Starts as false; any reflection failure, including Errors because Throwable is caught,
        // leaves it false.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is invoked as a static method, so the class passed as receiver is
            // ignored; a null return would fail the unboxing cast and also fall into the catch.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
        }

        return ret;
    }

    /**
     * 刘海屏全面屏设配方案EMUI
     *
     * @param activity
     * @return
     */
    public static DisplayMarginSize getNotchSizeAtEMUI(Activity activity) {


        DisplayMarginSize size = new DisplayMarginSize();

        // Defaults to two zeros, so top stays 0 when the lookup fails.
        int[] ret = new int[]{0, 0};
        try {

            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);


        } catch (Exception e) {

        } catch (Throwable e) {

        }

        // The top margin comes from the second array element and is applied only when the app's
        // manifest sets android.notch_support to true; otherwise the result has no margins set,
        // even on a notched screen.
        if (getMetaData(activity, "android.notch_support")) {
            size.setTop(ret[1]);
        }

        return size;
    }


    /**
     * 刘海屏全面屏设配方案OPPO
     * OPPO的刘海屏的判定，是通过包管理获取。
     *
     * @param activity
     * @return
     */
    public static boolean hasNotchAtOPPO(Activity activity) {

        boolean ret = false;

        try {
            // hasSystemFeature answers false when the feature name is not declared, so the catch
            // only guards the package manager call.
            ret = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }


    /**
     * 刘海屏全面屏设配方案OPPO
     *
     * @param activity
     * @return
     */
    public static DisplayMarginSize getNotchSizeAtOPPO(Activity activity) {

        DisplayMarginSize size = new DisplayMarginSize();

        // 状态栏高度80 px
        if (hasNotchAtOPPO(activity)) {
            // A fixed pixel count that is not scaled by density, unlike the dp value converted in
            // getNotchSizeAtVIVO.
            size.setTop(80);
        }

        return size;
    }

    /**
     * 刘海屏全面屏设配方案VIVO
     *
     * @param activity
     * @return
     */
    public static boolean hasNotchAtVIVO(Activity activity) {
        boolean ret = false;

        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            // Unlike hasNotchAtEMUI, only Exception is caught here, so an Error thrown during the
            // lookup propagates to the caller.
            ret = (boolean) method.invoke(FtFeature, 0x20);

        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * 刘海屏全面屏设配方案VIVO
     *
     * @param activity
     * @return
     */
    public static DisplayMarginSize getNotchSizeAtVIVO(Activity activity) {
        DisplayMarginSize size = new DisplayMarginSize();

        // 状态栏高度27 dp
        if (hasNotchAtVIVO(activity)) {
            // For example, a density of 3.0 gives 27 * 3.0 + 0.5 = 81.5, which truncates to 81 px.
            size.setTop(dp2px(activity, 27));
        }
        return size;
    }

    /**
     * 刘海屏全面屏设配方案MIUI
     *
     * @param activity
     * @return
     */
    public static boolean hasNotchAtMIUI(Activity activity) {
        boolean ret = false;
        try {

            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getIntMethod = systemProperties.getDeclaredMethod("getInt", String.class, int.class);

            // Reads an integer system property through the hidden SystemProperties.getInt with a
            // default of 0, so an absent property means no notch; only the value 1 counts.
            ret = (int) getIntMethod.invoke(null, "ro.miui.notch", 0) == 1;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 刘海屏全面屏设配方案MIUI
     *
     * @param activity
     * @return
     */
    public static DisplayMarginSize getNotchSizeAtMIUI(Activity activity) {

        DisplayMarginSize size = new DisplayMarginSize();
        try {
            // getIdentifier returns 0 when the framework has no such dimen, which skips the
            // branch.
            int resourceId = activity.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                // The top margin is applied only when the app's manifest meta-data notch.config is
                // true.
                boolean hasNotch = getMetaData(activity, "notch.config");
                if (hasNotch) {
                    size.setTop(activity.getResources().getDimensionPixelSize(resourceId));
                }
            }

            // The width is applied as the left margin whenever the resource exists, independent of
            // that meta-data flag.
            resourceId = activity.getResources().getIdentifier("notch_width", "dimen", "android");
            if (resourceId > 0) {
                size.setLeft(activity.getResources().getDimensionPixelSize(resourceId));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    /**
     * 刘海屏全面屏配方案hasNotch，适用于Android 9.0以上
     * 注意：需要在 window attachment 后才能获得，即在 view displayed 之后返回值，否则得到null。
     *
     * @param activity
     * @return
     */
    @TargetApi(Build.VERSION_CODES.P)
    private static DisplayMarginSize getNotchSizeAtAndroidP(Activity activity) {

        // Starts unset, so a missing cutout or a window that is not yet attached returns it
        // unchanged.
        DisplayMarginSize size = new DisplayMarginSize();

        DisplayCutout displayCutout;
        final View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                if (rootWindowInsets != null) {
                    displayCutout = rootWindowInsets.getDisplayCutout();
                    if (null != displayCutout) {

                        // Safe insets are the pixel distances from each screen edge that content
                        // must keep to avoid the cutout.
                        size.setTop(displayCutout.getSafeInsetTop());
                        size.setBootom(displayCutout.getSafeInsetBottom());

                        size.setLeft(displayCutout.getSafeInsetLeft());
                        size.setRight(displayCutout.getSafeInsetRight());

                        // Set only when a cutout is found.
                        size.setNotchStatus(0);
                    }

                }
            }
        }

        return size;
    }

    /**
     * 刘海屏全面屏设配方案
     *
     * @param activity
     * @return
     */
    private static boolean hasNotchInScreen(Activity activity) {

        // Folds the checks of the other methods into one boolean: a non-null cutout on API 28 and
        // later, the OR of three system checks on API 26 and 27, and false below that.
        boolean ret = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android 9.0 之上的处理
            final View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    final WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                    if (rootWindowInsets != null) {
                        ret = rootWindowInsets.getDisplayCutout() != null;
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 - 9.0 的处理

            //OPPO
            try {
                // The first check assigns and the next two OR into the result, so any one positive
                // check makes the answer true and a later failure cannot reset it.
                ret = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            } catch (Exception e) {
            }
            //vivo
            try {
                Class FtFeature = activity.getClassLoader().loadClass("android.util.FtFeature");
                ret |= (boolean) FtFeature.getMethod("isFeatureSupport", int.class).invoke(FtFeature, 0x20);
            } catch (Exception e) {
            }
            //小米
            try {
                ret |= (int) Class.forName("android.os.SystemProperties")
                        .getMethod("getInt", String.class, int.class).invoke(null, "ro.miui.notch", 0) == 1;
            } catch (Throwable e) {
            }

        } else {
            // Android 8.0 之下

            ret = false;
        }


        return ret;
    }

    public static int getScreenWidth(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and later this is the bounds of the current window, insets included;
            // earlier releases use the default display's metrics.
            return activity.getWindowManager().getCurrentWindowMetrics().getBounds().width();
        }
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHight(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Same choice of source as getScreenWidth, returning the height.
            return activity.getWindowManager().getCurrentWindowMetrics().getBounds().height();
        }
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
    /**
     * dp转px
     *
     * @param context
     * @param dpVal
     */
    public static int dp2px(Context context, float dpVal) {

        // Adding 0.5 before the int cast rounds positive values to the nearest integer; for
        // example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (dpVal * scale + 0.5f);
    }

    /**
     * 获取当前应用的metadata信息
     *
     * @param act  app的activity对象
     * @param name 要获取的metadata名
     * @return 若成功获取到，则返回对应metadata值，若失败则返回false
     */
    public static boolean getMetaData(Activity act, String name) {
        // Returns false for a null activity, an app without meta-data, a missing key, or a value
        // that is not a boolean, because Bundle.getBoolean falls back to false.
        if (act == null) return false;
        try {
            ApplicationInfo info = act.getPackageManager().getApplicationInfo(
                    act.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData == null) return false;
            return info.metaData.getBoolean(name);
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown only if the app's own package cannot be found; the exception is printed and
            // false is returned.
            e.printStackTrace();
        }
        return false;
    }

}
