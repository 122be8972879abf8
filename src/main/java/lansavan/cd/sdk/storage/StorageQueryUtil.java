/*
 * Estimates the device's total storage in bytes by reflecting over StorageManager's hidden
 * getVolumes list and adding up volumes of type 1 and type 0. It logs total, used, free and system
 * sizes, formatted by getUnit in both base 1024 and base 1000. For a type 1 volume, getTotalSize
 * asks StorageStatsManager for the partition size on API 26 and later, while API 25 calls the
 * hidden getPrimaryStorageSize. Any exception, including a SecurityException, makes
 * queryWithStorageManager return -1.
 */
package lansavan.cd.sdk.storage;

import android.annotation.SuppressLint;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import lansavan.cd.sdk.log.LogCenter;

public class StorageQueryUtil {

    /**
     * Indexed by the number of divisions getUnit makes, so it allows at most four.
     */
    private static String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};

    /**
     * 需要反射
     *
     * @param context 上下文
     * @return 内存
     */
    public static long queryWithStorageManager(Context context) {

        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        int sdkInt = Build.VERSION.SDK_INT;

        long primaryStorageSize = 0;
        long totalSize = 0;
        long availableSize = 0;
        long systemSize = 0;
        try {
            // Hidden method reached by reflection; if it is missing or blocked, the exception
            // becomes -1 in the catch blocks below.
            @SuppressLint("SoonBlockedPrivateApi") Method volumes = StorageManager.class.getDeclaredMethod("getVolumes");
            List<Object> resultList = (List<Object>) volumes.invoke(storageManager);

            for (Object item : resultList) {
                // Each volume is read through its public int field type; only 1 and 0 are handled,
                // and other values are skipped.
                int type = item.getClass().getField("type").getInt(item);
                LogCenter.eTest("UnityStorage", "type: " + type);

                if (type == 1) {
                    // type = 1 本地内置存储
                    if (sdkInt >= Build.VERSION_CODES.O) {
                        // 获取uuid为null的，就是主存储设备
                        @SuppressLint("SoonBlockedPrivateApi") Method getFsUuid = item.getClass().getDeclaredMethod("getFsUuid");
                        // A null UUID selects StorageManager.UUID_DEFAULT in getTotalSize.
                        String fsUUID = (String) getFsUuid.invoke(item);
                        primaryStorageSize = getTotalSize(context, fsUUID);
                    } else if (sdkInt >= Build.VERSION_CODES.N_MR1) {
                        // 25 Build.VERSION_CODES.N_MR1 获取 disk partition 大小
                        @SuppressLint("SoonBlockedPrivateApi") Method getPrimaryStorageSize = StorageManager.class.getMethod("getPrimaryStorageSize");
                        primaryStorageSize = (long) getPrimaryStorageSize.invoke(storageManager);
                    } else {
                        primaryStorageSize = 0;
                    }

                    @SuppressLint("SoonBlockedPrivateApi") Method isMountedReadable = item.getClass().getDeclaredMethod("isMountedReadable");
                    boolean mounted = (boolean) isMountedReadable.invoke(item);
                    if (mounted) {
                        @SuppressLint("SoonBlockedPrivateApi") Method getPath = item.getClass().getDeclaredMethod("getPath");
                        File path = (File) getPath.invoke(item);

                        // Falls back to the mounted path's file-system size when no partition size
                        // was found, as below API 25.
                        if (primaryStorageSize == 0) {
                            // 总存储空间
                            primaryStorageSize = path.getTotalSpace();
                        }

                        // 系统占用
                        systemSize = primaryStorageSize - path.getTotalSpace();

                        // Adds used bytes including the system share. For a 128 GB partition whose
                        // mount reports 110 GB total and 40 GB free, systemSize is 18 GB and 88 GB
                        // is added here.
                        availableSize += primaryStorageSize - path.getFreeSpace();

                        totalSize += primaryStorageSize;
                    }
                    LogCenter.eTest("UnityStorage", "type = " + type + ", totalSize = " + primaryStorageSize + ", totalSizeFormat= " + getUnit(primaryStorageSize, 1024f) + ", used(with system) = " + getUnit(availableSize, 1024f) + ", free = " + getUnit(primaryStorageSize - availableSize, 1024f));
                } else if (type == 0) {
                    @SuppressLint("SoonBlockedPrivateApi") Method isMountedReadable = item.getClass().getDeclaredMethod("isMountedReadable");
                    boolean mounted = (boolean) isMountedReadable.invoke(item);
                    if (mounted) {
                        @SuppressLint("SoonBlockedPrivateApi") Method getPath = item.getClass().getDeclaredMethod("getPath");
                        File path = (File) getPath.invoke(item);

                        // For type 0 volumes, used bytes are the path's total minus free space,
                        // with no system share.
                        availableSize += path.getTotalSpace() - path.getFreeSpace();

                        totalSize += path.getTotalSpace();
                    }
                }
            }

            // 总大小
            String totalSizeFormat = getUnit(totalSize, 1024f);
            String availableSizeFormat = getUnit(availableSize, 1024f);
            // Free is derived as total minus the accumulated used bytes.
            String freeSizeFmt = getUnit(totalSize - availableSize, 1024f);
            String systemSizeFmt = getUnit(systemSize, 1024f);
            LogCenter.eTest(
                    "UnityStorage",
                    "总内存 total = " + totalSize + ", totalFormat= " + totalSizeFormat + "\n" +
                            "已用 used(with system) = " + availableSizeFormat +
                            "可用 available = " + freeSizeFmt +
                            "系统大小：" + systemSizeFmt);
            // Logs the same figures again in decimal units, base 1000.
            LogCenter.eTest(
                    "UnityStorage",
                    "总内存 total = " + totalSize + ", totalFormat= " + getUnit(totalSize, 1000f) + "\n" +
                            "已用 used(with system) = " + getUnit(availableSize, 1000f) +
                            "可用 available = " + getUnit(totalSize - availableSize, 1000f) +
                            "系统大小：" + getUnit(systemSize, 1000f));
        } catch (SecurityException e) {
            LogCenter.eTest("UnityStorage", "缺少权限：permission.PACKAGE_USAGE_STATS");
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        // Bytes summed over the mounted, handled volumes; 0 if none was mounted.
        return totalSize;
    }

    /**
     * Divides while size is above base, at most four times. With base 1024, 1536 becomes " 1.50 KB
     * ", while exactly 1024 stays " 1024.00 B " because the test is strict; the default locale
     * picks the decimal mark.
     */
    public static String getUnit(float size, float base) {
        int index = 0;
        while (size > base && index < 4) {
            size = size / base;
            index++;
        }
        return String.format(Locale.getDefault(), " %.2f %s ", size, units[index]);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static long getTotalSize(Context context, String uuid) {
        long totalBytes = -1;
        try {
            UUID appIdentifierUUID = null;
            if (uuid == null) {
                // Null stands for the primary volume.
                appIdentifierUUID = StorageManager.UUID_DEFAULT;
            } else {
                // A malformed string throws IllegalArgumentException, which is not in this catch
                // list; queryWithStorageManager turns it into -1.
                appIdentifierUUID = UUID.fromString(uuid);
            }

            StorageStatsManager storageStatsManager =
                    context.getSystemService(StorageStatsManager.class);
            // getTotalBytes throws IOException for an unknown volume; that and the listed errors
            // give -1.
            totalBytes = storageStatsManager.getTotalBytes(appIdentifierUUID);
            return totalBytes;
        } catch (NoSuchFieldError
                | NoClassDefFoundError
                | NullPointerException
                | IOException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
