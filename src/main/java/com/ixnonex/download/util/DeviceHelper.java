/*
 * Picks and describes storage locations by free space. Candidate mount paths come from vold.fstab,
 * from vold entries in /proc/mounts and from StorageManager's getVolumePaths reached by
 * reflection. They are merged without duplicates and turned into MountPoint records of existence,
 * writability and free bytes. The getBestMatchsFolder overloads search in a fixed order: primary
 * external storage, then those mount points, then the app's internal files directory. They return
 * the first location whose free space strictly exceeds size, or null. Nothing is cached, so every
 * query rereads the files and re-measures space.
 */
package com.ixnonex.download.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

public class DeviceHelper {

    private static final String TAG = "DeviceHelper";
    private static final boolean DEBUG = false;

    /**
     * 获取一个最能装得下size的存储设备 1.首先会查找外部存储设备 ，如果有一个满足大小则会返回改存储设备的路径 2.如果外部存储设备都无法容纳，那么则内部存储设备
     * 3.如果内部存储设备也无法满足要求则返回null 外部存储设备会避开excludePath所在的路径
     */
    public static String getBestMatchsFolder(Context context, long size,
            String excludePath) {
        // Primary external storage is considered only when its state is MEDIA_MOUNTED; other
        // states fall through to the mount-point scan.
        String state = Environment.getExternalStorageState();
        String retPath = null;

        // #0.检查外部存储
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File file = Environment.getExternalStorageDirectory();
            String absPath = file.getAbsolutePath();

            long usableSpace = getUsableSpace(file);

            boolean canWrite = file.canWrite();

            // excludePath is tested as a string prefix and must be non-null once the first two
            // checks pass: with absPath /storage/sdcard0 and excludePath
            // /storage/sdcard0/Download, this card is skipped.
            if (usableSpace > size && canWrite && !excludePath.startsWith(absPath)) {
                retPath = absPath;
            }
        }

        if (null == retPath) {
            // #1.检查其他外部存储设备
            List<MountPoint> mountPoints = getDevMountPoints(context);

            // Mount points arrive in HashSet order, so when several qualify, which one is returned
            // is not predictable.
            for (MountPoint mountPoint : mountPoints) {

                String curPath = mountPoint.path;

                boolean exist = mountPoint.exist;
                if (!exist) {
                    continue;
                }

                boolean canWrite = mountPoint.canWrite;
                if (!canWrite) {
                    continue;
                }

                // usableSpace is -1 when measuring failed, so such a mount point never wins for a
                // size of zero or more.
                long usableSpace = mountPoint.usableSpace;

                if (usableSpace > size && !excludePath.startsWith(curPath)) {
                    retPath = mountPoint.path;
                    break;
                }

            }

        }

        // Internal storage is the last resort and is not checked against excludePath, so it can be
        // returned even when the excluded path lies inside it.
        if (null == retPath) {
            // #2.检查内部存储设备
            File internalFolder = getInternalFolder(context);

            long usableSpace = getUsableSpace(internalFolder);

            if (usableSpace > size) {
                retPath = internalFolder.getAbsolutePath();
            }

        }

        return retPath;
    }

    /**
     * 获取一个最能装得下size的存储设备 1.首先会查找外部存储设备 ，如果有一个满足大小则会返回改存储设备的路径 2.如果外部存储设备都无法容纳，那么则内部存储设备
     * 3.如果内部存储设备也无法满足要求则返回null
     */
    public static String getBestMatchsFolder(Context context, long size) {
        // Same three-step search as the overload above, without an excluded path.
        String state = Environment.getExternalStorageState();
        String retPath = null;

        // #0.检查外部存储
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File file = Environment.getExternalStorageDirectory();

            long usableSpace = getUsableSpace(file);

            boolean canWrite = file.canWrite();

            if (usableSpace > size && canWrite) {
                retPath = file.getAbsolutePath();
            }
        }

        if (null == retPath) {
            // #1.检查其他外部存储设备
            List<MountPoint> mountPoints = getDevMountPoints(context);

            for (MountPoint mountPoint : mountPoints) {

                boolean exist = mountPoint.exist;
                if (!exist) {
                    continue;
                }

                boolean canWrite = mountPoint.canWrite;
                if (!canWrite) {
                    continue;
                }

                long usableSpace = mountPoint.usableSpace;

                if (usableSpace > size) {
                    retPath = mountPoint.path;
                    break;
                }

            }

        }

        if (null == retPath) {
            // #2.检查内部存储设备
            File internalFolder = getInternalFolder(context);

            long usableSpace = getUsableSpace(internalFolder);

            if (usableSpace > size) {
                retPath = internalFolder.getAbsolutePath();
            }

        }

        return retPath;
    }

    /**
     * 获取内部存储设备的路径
     */
    public static File getInternalFolder(Context context) {
        File dir = context.getFilesDir();
        return dir;
    }

    /**
     * 获取一个最能装得下size的存储设备 1.首先会查找外部存储设备 ，如果有一个满足大小则会返回改存储设备的路径 2.如果外部存储设备都无法容纳，那么则内部存储设备
     * 3.如果内部存储设备也无法满足要求则返回null
     */
    public static String getBestMatchsFolder(Context context) {
        // With size 0 the strict > test accepts the first location, in the usual order, that is
        // writable and has at least one free byte.
        long size = 0;
        return getBestMatchsFolder(context, size);
    }

    /**
     * 获取所有可写的存储设备路径
     */
    public static List<MountPoint> getWritableMountPoints(Context context) {
        List<MountPoint> ret = new ArrayList<MountPoint>();

        List<MountPoint> mountPoints = getDevMountPoints(context);

        for (MountPoint mp : mountPoints) {
            if (!mp.exist || !mp.canWrite) {
                continue;
            }

            ret.add(mp);
        }

        return ret;
    }

    /**
     * 获取所有存储设备路径
     */
    public static List<MountPoint> getDevMountPoints(Context context) {
        // Each source catches its own exceptions and returns a possibly empty list, so a missing
        // file or failed reflection only drops that source's paths.
        List<String> mVold = getDevMountList();
        List<String> mMounts = getDevMountList2();
        List<String> paths = getDevMountList3(context);

        // The set removes exact duplicate strings reported by several sources; paths spelled
        // differently, such as with a trailing slash, stay separate.
        Set<String> sets = new HashSet<String>();
        sets.addAll(mVold);
        sets.addAll(mMounts);
        sets.addAll(paths);

        List<MountPoint> ret = new ArrayList<MountPoint>();

        // Every collected path becomes a MountPoint, including paths that do not exist, which
        // carry exist=false for callers to filter out.
        for (String s : sets) {
            MountPoint mi = getMountInfo(s);
            ret.add(mi);
        }

        return ret;
    }

    /**
     * 通过StorageManager动态获取内存卡挂载路径
     */
    private static List<String> getDevMountList3(Context context) {

        // If looking up or invoking getVolumePaths throws, the catch prints the trace and the list
        // is returned empty.
        ArrayList<String> arrayList = new ArrayList<String>();
        StorageManager storageManager = null;
        Method getPathMethod = null;
        try {
            // 获取StorageManager对象
            storageManager = (StorageManager) context
                    .getSystemService(Context.STORAGE_SERVICE);

            // 获取StorageManager中的方法getVolumePaths
            getPathMethod = storageManager.getClass().getMethod(
                    "getVolumePaths", null);
            /**
             * 反射getVolumePaths方法
             */
            String[] paths = (String[]) getPathMethod
                    .invoke(storageManager, null);
            /**
             * 当数组paths的长度>0时，将每条路径添加进List
             */
            if (null != paths && paths.length > 0) {
                for (String p : paths) {
                    arrayList.add(p);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * 获取/proc/mounts中的vold挂载点
     */
    private static List<String> getDevMountList2() {
        List<String> mMounts = new ArrayList<String>(10);

        try {
            File mountFile = new File("/proc/mounts");
            if (mountFile.exists()) {
                try (Scanner scanner = new Scanner(mountFile)) {

                    while (scanner.hasNext()) {
                        String line = scanner.nextLine();
                        // Only lines whose device starts with /dev/block/vold/ are kept, and the
                        // second whitespace field is the mount point: "/dev/block/vold/179:1
                        // /mnt/sdcard vfat rw 0 0" yields /mnt/sdcard.
                        if (line.startsWith("/dev/block/vold/")) {
                            String[] lines = line.split("\\s+");
                            // A line with a single field throws here; the outer catch then ends
                            // the scan but keeps the paths already added.
                            String element = lines[1];

                            mMounts.add(element);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mMounts;
    }

    /**
     * 获取vold.fstab中的挂载路径
     */
    private static List<String> getDevMountList() {
        List<String> mVold = new ArrayList<String>(10);

        try {
            File voldFile = new File("/system/etc/vold.fstab");
            if (voldFile.exists()) {
                try (Scanner scanner = new Scanner(voldFile)) {

                    while (scanner.hasNext()) {
                        String line = scanner.nextLine();
                        if (line.startsWith("dev_mount")) {

                            String[] lines = line.split("\\s+");
                            // For dev_mount lines the third whitespace field is taken as the mount
                            // path.
                            String element = lines[2];

                            // Anything from the first colon on is cut off, so a field
                            // /mnt/sdcard:auto becomes /mnt/sdcard.
                            if (element.contains(":")) {
                                element = element
                                        .substring(0, element.indexOf(":"));
                            }

                            mVold.add(element);
                        }

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mVold;
    }

    /**
     * 获取挂载点的信息
     * 
     * @param path
     *            设备的路径
     */
    private static MountPoint getMountInfo(String path) {
        MountPoint mountPoint = new MountPoint();
        mountPoint.path = path;

        File file = new File(path);

        // For a missing path, usableSpace keeps its default 0 and canWrite its default false.
        if (file.exists()) {
            long usableSpace = getUsableSpace(file);
            boolean canWrite = file.canWrite();

            mountPoint.exist = true;
            mountPoint.usableSpace = usableSpace;
            mountPoint.canWrite = canWrite;
        } else {
            mountPoint.exist = false;
        }

        return mountPoint;
    }

    /**
     * 获取设备的可用空间大小，失败时返回-1
     * 
     * @param path
     *            设备的路径
     */
    @SuppressLint("NewApi")
    public static long getUsableSpace(File path) {
        // -1 marks failure; because callers require usableSpace > size, a failed measurement never
        // qualifies.
        long ret = -1;

        try {
            // File.getUsableSpace needs API 9 (GINGERBREAD); older systems fall back to StatFs
            // block counts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                ret = path.getUsableSpace();
            } else {
                final StatFs stats = new StatFs(path.getPath());
                // The cast to long comes before the multiplication so large volumes do not
                // overflow int: 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000,
                // beyond int's 2,147,483,647.
                ret = (long) stats.getBlockSize() * stats.getAvailableBlocks();
            }

        } catch (Exception e) {
            ret = -1;
        }

        return ret;
    }

    /**
     * Plain record of one candidate path, filled by getMountInfo; usableSpace is in bytes and is
     * -1 when measuring failed.
     */
    public static class MountPoint {
        public String path;// 挂载点
        public boolean exist;// 是否存在
        public boolean canWrite;// 是否可写
        public long usableSpace;// 可用空间

        @Override
        public String toString() {

            return "MountPoint [path=" + path + ", exist=" + exist
                    + ", canWrite=" + canWrite + ", usableSpace=" + usableSpace
                    + "]";
        }

    }
}
