/*
 * Lists the device's storage volume paths through hidden StorageManager methods and keeps those
 * whose reported state is mounted. getMountedStorages takes the path list, wraps each path as a
 * StorageVolume in getStorageVolumesArray, then asks mounted about each one. The single instance
 * is built from the application context on the first getInstance call, while hasSameStorage needs
 * no instance. Failures are swallowed, so callers get an empty list or false rather than an
 * exception.
 */
package com.ixnonex.download.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StorageHelper {
  private static final Map cacheMap;
  private static Context mContext;
  private static Map statusMap;
  private static StorageHelper sInstance;
  private String[] mFields = {
    "_data", "_size"
  };
  private StorageManager mStorageManager;

  static
  {
    cacheMap = new HashMap();
  }

  private StorageHelper(Context context)
  {
    mStorageManager = ((StorageManager)context.getSystemService(Context.STORAGE_SERVICE));
  }

  /**
   * Lazily creates the shared instance from the application context, so a passed Activity is not
   * kept. Later calls ignore their argument and return the first instance.
   */
  public static StorageHelper getInstance(Context context)
  {
    try
    {
      if (sInstance == null)
      {
        sInstance = new StorageHelper(context.getApplicationContext());
        mContext = context.getApplicationContext();
      }
      return sInstance;
    }
    catch (Throwable t)
    {
      throw t;
    }
  }

  /**
   * Treats the data partition and primary external storage as one device when their total byte
   * counts are equal. Any exception leaves the answer false.
   */
  @SuppressLint({"NewApi"})
  public static boolean hasSameStorage()
  {
    boolean same = false;
    try
    {
      File dataDir = Environment.getDataDirectory();
      File externalDir = Environment.getExternalStorageDirectory();
      long dataSize = dataDir.getTotalSpace();
      long externalSize = externalDir.getTotalSpace();
      if (dataSize == externalSize)
        same = true;
    }
    catch (Exception e)
    {
    }
    return same;
  }

  /**
   * Returns true only when the state reported for the path equals MEDIA_MOUNTED. A missing method,
   * a failed call or an unknown path all give false.
   */
  public boolean mounted(String path)
  {
    boolean mounted = false;
    try
    {
      // getVolumeState is a hidden StorageManager API, so it is reached by reflection
      String state = (String)mStorageManager.getClass().getMethod("getVolumeState", new Class[] { String.class }).invoke(mStorageManager, new Object[] { path });
      if (Environment.MEDIA_MOUNTED.equals(state))
        mounted = true;
    }
    catch (Exception e)
    {
    }
    return mounted;
  }

  /**
   * An exception, or a null or empty array, yields an empty list, and getMountedStorages then
   * returns an empty list too.
   */
  private List<String> getStorageVolumePaths()
  {
    ArrayList<String> paths = new ArrayList<String>();
    try
    {
      // getVolumePaths is a hidden StorageManager API, so it is reached by reflection
      String[] volumePaths = (String[])mStorageManager.getClass().getMethod("getVolumePaths", new Class[0]).invoke(mStorageManager, new Object[0]);
      if ((volumePaths != null) && (volumePaths.length > 0))
      {
        int count = volumePaths.length;
        for (int i = 0; i < count; i++)
          paths.add(volumePaths[i]);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return paths;
  }

  private StorageVolume[] getStorageVolumesArray()
  {
    List<String> paths = getStorageVolumePaths();
    StorageVolume[] volumes = new StorageVolume[paths.size()];
    int i = 0;
    Iterator<String> iterator = paths.iterator();
    while (iterator.hasNext())
    {
      volumes[i] = new StorageVolume(new File(iterator.next()));
      i++;
    }
    return volumes;
  }

  /**
   * Keeps the order of the path list and drops each volume that mounted rejects. For paths A and B
   * where only A is mounted, the result is [A].
   */
  public ArrayList<StorageVolume> getMountedStorages()
  {
    int i = 0;
    StorageVolume[] volumes = getStorageVolumesArray();
    ArrayList<StorageVolume> mountedVolumes = new ArrayList<StorageVolume>();
    int count = volumes.length;
    while (i < count)
    {
      StorageVolume volume = volumes[i];
      if (mounted(volume.getPath()))
        mountedVolumes.add(volume);
      i++;
    }
    return mountedVolumes;
  }
}
