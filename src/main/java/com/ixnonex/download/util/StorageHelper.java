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

  private StorageHelper(Context paramContext)
  {
    mStorageManager = ((StorageManager)paramContext.getSystemService("storage"));
  }

  public static StorageHelper getInstance(Context paramContext)
  {
    try
    {
      if (sInstance == null)
      {
        sInstance = new StorageHelper(paramContext.getApplicationContext());
        mContext = paramContext.getApplicationContext();
      }
      StorageHelper localStorageHelper = sInstance;
      return localStorageHelper;
    }
    catch (Throwable localThrowable)
    {
      throw localThrowable;
    }
  }

  @SuppressLint({"NewApi"})
  public static boolean hasSameStorage()
  {
    boolean bool = false;
    try
    {
      File localFile1 = Environment.getDataDirectory();
      File localFile2 = Environment.getExternalStorageDirectory();
      long l1 = localFile1.getTotalSpace();
      long l2 = localFile2.getTotalSpace();
      if (l1 == l2)
        bool = true;
    }
    catch (Exception localException)
    {
    }
    return bool;
  }

  public boolean mounted(String paramString)
  {
    boolean bool = false;
    try
    {
      // getVolumeState is a hidden StorageManager API, so it is reached by reflection
      String str = (String)mStorageManager.getClass().getMethod("getVolumeState", new Class[] { String.class }).invoke(mStorageManager, new Object[] { paramString });
      if ("mounted".equals(str))
        bool = true;
    }
    catch (Exception localException)
    {
    }
    return bool;
  }

  private List<String> getStorageVolumePaths()
  {
    ArrayList localArrayList = new ArrayList();
    try
    {
      // getVolumePaths is a hidden StorageManager API, so it is reached by reflection
      String[] arrayOfString = (String[])mStorageManager.getClass().getMethod("getVolumePaths", new Class[0]).invoke(mStorageManager, new Object[0]);
      if ((arrayOfString != null) && (arrayOfString.length > 0))
      {
        int i = arrayOfString.length;
        for (int j = 0; j < i; j++)
          localArrayList.add(arrayOfString[j]);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return localArrayList;
  }

  private StorageVolume[] getStorageVolumesArray()
  {
    List localList = getStorageVolumePaths();
    StorageVolume[] arrayOfStorageVolume = new StorageVolume[localList.size()];
    int i = 0;
    Iterator localIterator = localList.iterator();
    while (localIterator.hasNext())
    {
      arrayOfStorageVolume[i] = new StorageVolume(new File((String)localIterator.next()));
      i++;
    }
    return arrayOfStorageVolume;
  }

  public ArrayList<StorageVolume> getMountedStorages()
  {
    int i = 0;
    StorageVolume[] arrayOfStorageVolume = getStorageVolumesArray();
    ArrayList localArrayList = new ArrayList();
    int j = arrayOfStorageVolume.length;
    while (i < j)
    {
      StorageVolume localStorageVolume = arrayOfStorageVolume[i];
      if (mounted(localStorageVolume.getPath()))
        localArrayList.add(localStorageVolume);
      i++;
    }
    return localArrayList;
  }
}
