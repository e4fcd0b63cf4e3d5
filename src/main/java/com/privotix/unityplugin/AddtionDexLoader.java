package com.privotix.unityplugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class AddtionDexLoader {
    private static final String TAG = "MobaGame-AddtionDexLoader";
    private static final boolean mConfigUseNewMechanism = true;

    /**
     * Reads the persisted new-mechanism error. The non-empty string returned for a null context
     * counts as an error for canUseNewMechanism.
     */
    public static String getNewMechanismError(Context context) {
        if (context == null) {
            return "context == null";
        } else
            return Utile.readFromFile(context, "NewMechanismError");
    }

    private static void setNewMechanismError(Context context, String errorMessage) {
        if (context == null)
            return;
        Utile.writeToFile(context, "NewMechanismError", errorMessage);
    }

    /**
     * Any non-empty stored error turns the new mechanism off on this and every later run, since
     * the error file is never cleared here. A null context also turns it off.
     */
    private static boolean canUseNewMechanism(Context context) {
        if (context == null)
            return false; //不能使用新机制
        String newMechanismError = getNewMechanismError(context);
        //新机制错误信息为null或为空, 表示可以使用新机制
        return null == newMechanismError || newMechanismError.isEmpty();
    }

    /**
     * Copies the named apk asset into the data dir when it appears changed, then makes its classes
     * visible to the app class loader. Every failure is caught and shown only in debug builds, so
     * callers never see an exception.
     */
    public static void Load(Context context, String apkFileName) {
        if (Utile.isDebug())
            Utile.LogDebug(TAG, "Load, context: " + context + ", threadId: " + Thread.currentThread().getId() + ", apkName: " + apkFileName);
        try {
            String outputApkVersion = "";
            ApplicationInfo applicationInfo = context.getApplicationContext().getApplicationInfo();
            InputStream apkInputStream;
            try {
                // A missing asset ends the load silently. An existing copy in the data dir is then
                // not loaded either.
                apkInputStream = context.getApplicationContext().getAssets().open(apkFileName);
            } catch (Throwable e) {
                return;
            }
            try {
                // versionName can be null or empty; both are treated as "no version" by the checks
                // and records below.
                outputApkVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                if (Utile.isDebug())
                    Utile.LogDebug(TAG, "Load, outputApkVersion: " + outputApkVersion);
            } catch (Throwable e) {
                if (Utile.isDebug())
                    Utile.LogWarn(TAG, "Load, versionName Throwable: " + e.toString());
            }
            String outputApkFileMD5 = "";
            InputStream apkMD5InputStream = null;
            try {
                apkMD5InputStream = context.getApplicationContext().getAssets().open(apkFileName + ".md5");
                if (null != apkMD5InputStream) {
                    BufferedReader bufferedReader = null;
                    try {
                        bufferedReader = new BufferedReader(new InputStreamReader(apkMD5InputStream));
                        String tempMD5;
                        while (null != (tempMD5 = bufferedReader.readLine())) {
                            // Only lines of exactly 32 characters, the length of a hex MD5, are
                            // taken. If several match, the last one wins. It is lowercased so the
                            // comparison ignores case.
                            if (32 == tempMD5.length()) {
                                outputApkFileMD5 = tempMD5.toLowerCase();
                                if (Utile.isDebug())
                                    Utile.LogDebug(TAG, "Load, outputApkFileMD5: " + outputApkFileMD5);
                            }
                        }
                    } catch (Throwable e) {
                        if (Utile.isDebug())
                            Utile.LogWarn(TAG, "Load, read md5 file Throwable: " + e.toString());
                    }
                    if (null != bufferedReader) {
                        try {
                            bufferedReader.close();
                        } catch (Throwable e) {
                            if (Utile.isDebug())
                                Utile.LogWarn(TAG, "Load, close md5 file BufferedReader Throwable: " + e.toString());
                        }
                    }
                }
            } catch (Throwable e) {
                if (Utile.isDebug())
                    Utile.LogWarn(TAG, "Load, open md5 file Throwable: " + e.toString());
            }
            if (null != apkMD5InputStream) {
                try {
                    apkMD5InputStream.close();
                } catch (Throwable e) {
                    if (Utile.isDebug())
                        Utile.LogWarn(TAG, "Load, close md5 file Throwable: " + e.toString());
                }
            }
            // The copy lives in the app's data dir under the asset's own name, and it is both the
            // comparison target and the dex path.
            File outputApkFile = new File(applicationInfo.dataDir, apkFileName);
            String lastOutputApkFileMD5 = "";
            boolean overwriteOutputApk = false;
            try {
                if (outputApkFile.exists()) {
                    boolean checkBySize = false;
                    boolean checkByVersion = false;
                    // Without a usable MD5 the decision falls back to size, then version, and
                    // overwrite starts as true in case both checks are skipped or fail.
                    if (null == outputApkFileMD5 || 32 != outputApkFileMD5.length()) {
                        checkBySize = true;
                        checkByVersion = true;
                        overwriteOutputApk = true;
                    } else {
                        //检查MD5是否改变
                        lastOutputApkFileMD5 = Utile.readFromFile(context, "lastOutputApkFileMD5");
                        if (Utile.isDebug())
                            Utile.LogDebug(TAG, "Load, lastOutputApkFileMD5: " + lastOutputApkFileMD5);
                        // An empty record means no MD5 was saved yet, for example on the first run
                        // with an md5 asset. The fallback checks are used, and the MD5 is stored
                        // afterwards.
                        if (null == lastOutputApkFileMD5 || lastOutputApkFileMD5.isEmpty()) {
                            //lastOutputApkMD5无效, 可能是第一次执行, checkBySize, checkByVersion
                            checkBySize = true;
                            checkByVersion = true;
                            overwriteOutputApk = true;
                        } else if (lastOutputApkFileMD5.toLowerCase().contentEquals(outputApkFileMD5.toLowerCase())) {
                            //outputApkFileMD5没变, 无需覆盖
                        } else {
                            //outputApkFileMD5变化了, 需要覆盖outputApkFile
                            checkBySize = false;
                            checkByVersion = false;
                            overwriteOutputApk = true;
                        }
                    }
                    //检查apkFile的size是否变化了
                    if (checkBySize) {
                        try {
                            long outputApkFileSize = outputApkFile.length();
                            long apkFileSize = apkInputStream.available();
                            if (Utile.isDebug())
                                Utile.LogDebug(TAG, "Load, apk file old size: " + outputApkFileSize + ", new size: " + apkFileSize);
                            if (outputApkFileSize == apkFileSize)
                                overwriteOutputApk = false;
                            else
                                overwriteOutputApk = true;
                            //size检查成功, 不再检查version
                            checkByVersion = false;
                        } catch (Throwable e) {
                            if (Utile.isDebug())
                                Utile.LogWarn(TAG, "Load, apk file available Throwable: " + e.toString());
                        }
                    }
                    // Reached only when the size check threw. Overwrite is cleared only when the
                    // stored version equals the current versionName; otherwise it stays true.
                    if (checkByVersion) {
                        //检查outputApkVersion是否变化了
                        if (null != outputApkVersion && !outputApkVersion.isEmpty()) {
                            String lastOutputApkVersion = Utile.readFromFile(context, "lastOutputApkVersion");
                            if (Utile.isDebug())
                                Utile.LogDebug(TAG, "Load, lastOutputApkVersion: " + lastOutputApkVersion);
                            if (null != lastOutputApkVersion && !lastOutputApkVersion.isEmpty() && lastOutputApkVersion.contentEquals(outputApkVersion))
                                overwriteOutputApk = false;
                        }
                    }
                } else {
                    overwriteOutputApk = true;
                }
            } catch (Throwable e) {
                // Any failure while deciding leads to a fresh copy.
                overwriteOutputApk = true;
                if (Utile.isDebug())
                    Utile.LogWarn(TAG, "Load, 1, exists outputApkFile Throwable: " + e.toString());
            }
            File optDir = new File(applicationInfo.dataDir, "opt");
            // When the existing file is kept but no MD5 was recorded yet, it is recorded now, so
            // later runs can decide by MD5 alone.
            if (!overwriteOutputApk) {
                //无需覆盖outputApkFile
                if (null != outputApkFileMD5 && 32 == outputApkFileMD5.length() && (null == lastOutputApkFileMD5 || lastOutputApkFileMD5.isEmpty()))
                    Utile.writeToFile(context, "lastOutputApkFileMD5", outputApkFileMD5);
            } else {
                //需要覆盖outputApkFile
                if (Utile.isDebug())
                    Utile.LogDebug(TAG, "Load, use outputApkFile, try to delete...");
                //尝试删除outputApkFile
                try {
                    // A failed delete is only reported. The FileOutputStream below truncates the
                    // file anyway.
                    if (outputApkFile.exists()) {
                        if (!outputApkFile.delete()) {
                            if (Utile.isDebug()) {
                                Utile.LogError(TAG, "Load, can't delete outputApkFile");
                                Utile.toastMakeText(context, "Load, can't delete outputApkFile");
                            }
                        } else {
                            if (Utile.isDebug())
                                Utile.LogDebug(TAG, "Load, delete outputApkFile");
                        }
                    }
                } catch (Throwable e) {
                    if (Utile.isDebug()) {
                        Utile.LogError(TAG, "Load, delete outputApkFile Throwable: " + e.toString());
                        Utile.toastMakeText(context, "Load, delete outputApkFile Throwable: " + e.toString());
                    }
                }
                //需要覆盖outputApkFile
                if (null != apkInputStream) {
                    FileOutputStream apkFileOutputStream = null;
                    try {
                        apkFileOutputStream = new FileOutputStream(outputApkFile);
                        long beginTime = 0;
                        if (Utile.isDebug()) {
                            beginTime = System.currentTimeMillis();
                            Utile.LogDebug(TAG, "Load, copy apk file beign time: " + beginTime);
                        }
                        // Streams the asset in 8 KB chunks. The same stream was read only by
                        // available() earlier, so it is still at the start.
                        byte data[] = new byte[8192];
                        int count = -1;
                        while (-1 != (count = apkInputStream.read(data, 0, data.length)))
                            apkFileOutputStream.write(data, 0, count);
                        apkFileOutputStream.flush();
                        if (Utile.isDebug())
                            Utile.LogDebug(TAG, "Load, copy apk file delta time: " + (System.currentTimeMillis() - beginTime) + " ms");
                        //记录outputApkVersion
                        if (null != outputApkVersion && !outputApkVersion.isEmpty())
                            Utile.writeToFile(context, "lastOutputApkVersion", outputApkVersion);
                        //记录outputApkFileMD5
                        if (null != outputApkFileMD5 && 32 == outputApkFileMD5.length())
                            Utile.writeToFile(context, "lastOutputApkFileMD5", outputApkFileMD5);
                        if (Utile.isDebug())
                            Utile.LogDebug(TAG, "Load, outputApkVersion: " + outputApkVersion + ", outputApkFileMD5: " + outputApkFileMD5 + ", outputApkFile: " + outputApkFile.getAbsolutePath());
                        // The opt dir is removed after each fresh copy and recreated before the
                        // loader is built.
                        try {
                            if (optDir.exists()) {
                                if (!Utile.tryDeleteDirectory(TAG, optDir)) {
                                    if (Utile.isDebug()) {
                                        Utile.LogError(TAG, "Load, can't delete opt dir");
                                        Utile.toastMakeText(context, "Load, can't delete opt dir");
                                    }
                                } else {
                                    if (Utile.isDebug())
                                        Utile.LogDebug(TAG, "Load, delete opt dir");
                                }
                            }
                        } catch (Throwable e) {
                            if (Utile.isDebug()) {
                                Utile.LogError(TAG, "Load, delete opt dir Throwable: " + e.toString());
                                Utile.toastMakeText(context, "Load, delete opt dir Throwable: " + e.toString());
                            }
                        }
                    } catch (Throwable e) {
                        // A copy that failed partway is removed, so no truncated apk is loaded.
                        outputApkFile.delete();
                        if (Utile.isDebug()) {
                            Utile.LogError(TAG, "Load, outputApkFile Throwable: " + e.toString());
                            Utile.toastMakeText(context, "Load, outputApkFile Throwable: " + e.toString());
                        }
                    }
                    if (null != apkFileOutputStream) {
                        try {
                            apkFileOutputStream.close();
                        } catch (Throwable e) {
                            if (Utile.isDebug())
                                Utile.LogWarn(TAG, "Load, close apkFileOutputStream Throwable: " + e.toString());
                        }
                    }
                }
            }
            // The asset stream is closed on every path past the open, whether or not a copy
            // happened.
            if (null != apkInputStream) {
                try {
                    apkInputStream.close();
                } catch (Throwable e) {
                    if (Utile.isDebug())
                        Utile.LogWarn(TAG, "Load, close apkInputStream Throwable: " + e.toString());
                }
            }
            boolean outputApkFileExists;
            try {
                outputApkFileExists = outputApkFile.exists();
            } catch (Throwable e) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "Load, 2, exists outputApkFile Throwable: " + e.toString());
                    Utile.toastMakeText(context, "Load, 2, exists outputApkFile Throwable: " + e.toString());
                }
                return;
            }
            // Nothing is loaded when no copy exists in the data dir.
            if (!outputApkFileExists)
                return;
            try {
                boolean useNewMechanism = canUseNewMechanism(context);
                if (Utile.isDebug()) {
                    Utile.LogDebug(TAG, "Load, useNewMechanism: " + useNewMechanism);
                }
                long beginTime = System.currentTimeMillis();
                try {
                    if (!optDir.exists())
                        optDir.mkdir();
                } catch (Throwable e) {
                    // If the opt dir can't be created, the data dir itself is used as the
                    // optimized directory.
                    optDir = new File(applicationInfo.dataDir);
                    if (Utile.isDebug()) {
                        Utile.LogError(TAG, "Load, mk opt dir Throwable: " + e.toString());
                        Utile.toastMakeText(context, "Load, mk opt dir Throwable: " + e.toString());
                    }
                }
                String optimizedDirectory = optDir.getAbsolutePath();
                String nativeLibraryDirectory = applicationInfo.nativeLibraryDir;
                ClassLoader pathClassLoader = context.getApplicationContext().getClassLoader();
                if (Utile.isDebug()) {
                    // These debug logs call getParent().toString(), so they assume the app loader
                    // has a parent.
                    Utile.LogDebug(TAG, "Load, pathClassLoaderParent: " + pathClassLoader.getParent().toString());
                    Utile.LogDebug(TAG, "Load, pathClassLoader: " + pathClassLoader.toString());
                }
                DexClassLoader dexClassLoader;
                // New mechanism: the apk's dex elements are spliced into the app class loader's
                // pathList, so the app loader itself resolves classes from the apk.
                if (useNewMechanism) {
                    //使用优先使用新机制
                    dexClassLoader = new DexClassLoader(outputApkFile.getAbsolutePath(), optimizedDirectory, nativeLibraryDirectory, pathClassLoader);
                    //合并dexElements
                    Exception dexError = null;
                    try {
                        long combineBeginTime = 0;
                        if (Utile.isDebug())
                            combineBeginTime = System.currentTimeMillis();
                        //获取pathClassLoader的pathList
                        Object pathClassLoaderPathList = getPathList(pathClassLoader);
                        // The null checks record an error but do not stop. A null pathList makes
                        // getDexElements throw, and that lands in the catch below, which records
                        // the error again.
                        if (null == pathClassLoaderPathList)
                            setNewMechanismError(context, "pathClassLoaderPathList is null");
                        //获取pathClassLoader的pathList.dexElements
                        Object pathClassLoaderDexElements = getDexElements(pathClassLoaderPathList);
                        if (null == pathClassLoaderDexElements)
                            setNewMechanismError(context, "pathClassLoaderDexElements is null");
                        //获取dexClassLoader的pathList
                        Object dexClassLoaderPathList = getPathList(dexClassLoader);
                        if (null == dexClassLoaderPathList)
                            setNewMechanismError(context, "dexClassLoaderPathList is null");
                        //获取dexClassLoader的pathList.dexElements
                        Object dexClassLoaderDexElements = getDexElements(dexClassLoaderPathList);
                        if (null == dexClassLoaderDexElements)
                            setNewMechanismError(context, "dexClassLoaderDexElements is null");
                        //合并pathClassLoader/dexClassLoader的pathList.dexElements
                        if (null != pathClassLoaderDexElements && null != dexClassLoaderDexElements) {
                            //pathClassLoader的新dexElements: dexClassLoader的dexElements在前, pathClassLoader的dexElements在后
                            Object combinedPathClassLoaderDexElements = combineArray(dexClassLoaderDexElements, pathClassLoaderDexElements);
                            if (null == combinedPathClassLoaderDexElements)
                                setNewMechanismError(context, "combineArray pathClassLoaderDexElements is null");
                            else {
                                Class<?> clazz = pathClassLoaderPathList.getClass();
                                boolean set = setField(pathClassLoaderPathList, clazz, "dexElements", combinedPathClassLoaderDexElements);
                                if (!set)
                                    setNewMechanismError(context, "set combineArray pathClassLoaderDexElements false");
                            }
                            //dexClassLoader的新dexElements: pathClassLoader的dexElements在前, dexClassLoader的dexElements在后
                            Object combinedDexClassLoaderDexElements = combineArray(pathClassLoaderDexElements, dexClassLoaderDexElements);
                            if (null == combinedDexClassLoaderDexElements) {
                                setNewMechanismError(context, "combineArray dexClassLoaderDexElements is null");
                                dexError = new Exception("combineArray dexClassLoaderDexElements is null");
                            } else {
                                Class<?> clazz = dexClassLoaderPathList.getClass();
                                boolean set = setField(dexClassLoaderPathList, clazz, "dexElements", combinedDexClassLoaderDexElements);
                                if (!set) {
                                    setNewMechanismError(context, "set combineArray dexClassLoaderDexElements false");
                                    dexError = new Exception("set combineArray dexClassLoaderDexElements false");
                                }
                            }
                            if (Utile.isDebug()) {
                                long endTime = System.currentTimeMillis();
                                Utile.LogDebug(TAG, "Load, merge dexElements completed. deltaTime: " + (endTime - combineBeginTime) + " milliseconds");
                                Utile.LogDebug(TAG, "Load, pathClassLoaderParent: " + pathClassLoader.getParent().toString());
                                Utile.LogDebug(TAG, "Load, pathClassLoader: " + pathClassLoader.toString());
                                Utile.LogDebug(TAG, "Load, dexClassLoaderParent: " + dexClassLoader.getParent().toString());
                                Utile.LogDebug(TAG, "Load, dexClassLoader: " + dexClassLoader.toString());
                            }
                        } else
                            dexError = new Exception("pathClassLoaderDexElements or dexClassLoaderDexElements is null");
                    } catch (Throwable e) {
                        // Any throwable during the merge is persisted, so later launches go
                        // straight to the old mechanism.
                        dexError = new Exception(e);
                        setNewMechanismError(context, e.toString());
                        if (Utile.isDebug()) {
                            Utile.LogError(TAG, "Load, merge dexElements Throwable: " + e.toString());
                            Utile.toastMakeText(context, "Load, merge dexElements Throwable: " + e.toString());
                        }
                    }
                    // Old mechanism as fallback. The dex loader takes the app loader's former
                    // parent as its parent and is then made the app loader's parent, giving
                    // original parent -> dexClassLoader -> pathClassLoader. Parent-first
                    // delegation then finds apk classes before app classes. If only the dex-side
                    // merge failed, the app loader keeps its merged elements as well.
                    if (null != dexError) {
                        //出现错误了, 使用旧机制
                        dexClassLoader = new DexClassLoader(outputApkFile.getAbsolutePath(), optimizedDirectory, nativeLibraryDirectory, pathClassLoader.getParent());
                        try {
                            // "parent" is a private field of java.lang.ClassLoader, so it can only
                            // be replaced through reflection. A failure here is only logged.
                            Field field = ClassLoader.class.getDeclaredField("parent");
                            if (null != field) {
                                field.setAccessible(true);
                                field.set(pathClassLoader, dexClassLoader);
                            }
                        } catch (Throwable e) {
                            if (Utile.isDebug()) {
                                Utile.LogError(TAG, "Load, set parent Throwable: " + e.toString());
                                Utile.toastMakeText(context, "Load, set parent Throwable: " + e.toString());
                            }
                        }
                    }
                } else {
                    //只使用旧机制
                    dexClassLoader = new DexClassLoader(outputApkFile.getAbsolutePath(), optimizedDirectory, nativeLibraryDirectory, pathClassLoader.getParent());
                    try {
                        Field field = ClassLoader.class.getDeclaredField("parent");
                        if (null != field) {
                            field.setAccessible(true);
                            field.set(pathClassLoader, dexClassLoader);
                        }
                    } catch (Throwable e) {
                        if (Utile.isDebug()) {
                            Utile.LogError(TAG, "Load, set parent Throwable: " + e.toString());
                            Utile.toastMakeText(context, "Load, set parent Throwable: " + e.toString());
                        }
                    }
                }
                if (Utile.isDebug()) {
                    long endTime = System.currentTimeMillis();
                    Utile.LogDebug(TAG, "Load, load dex completed. deltaTime: " + (endTime - beginTime) + " milliseconds");
                    Utile.LogDebug(TAG, "Load, pathClassLoaderParent: " + pathClassLoader.getParent().toString());
                    Utile.LogDebug(TAG, "Load, pathClassLoader: " + pathClassLoader.toString());
                    Utile.LogDebug(TAG, "Load, dexClassLoaderParent: " + dexClassLoader.getParent().toString());
                    Utile.LogDebug(TAG, "Load, dexClassLoader: " + dexClassLoader.toString());
                }
            } catch (Throwable e) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "Load, ClassLoader Throwable: " + e.toString());
                    Utile.toastMakeText(context, "Load, ClassLoader Throwable: " + e.toString());
                }
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "Load, Throwable: " + e.toString());
                Utile.toastMakeText(context, "Load, Throwable: " + e.toString());
            }
        }
    }

    /**
     * pathList is declared on BaseDexClassLoader, so the class is passed explicitly rather than
     * the loader's own subclass. Returns null when the loader isn't a BaseDexClassLoader or the
     * field is missing.
     */
    private static Object getPathList(Object dexClassLoader) {
        try {
            // BaseDexClassLoader has the field pathList.
            return getField(dexClassLoader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
        } catch (Throwable e) {
            if (Utile.isDebug())
                Utile.LogError(TAG, "getPathList, Throwable: " + e.toString());
            return null;
        }
    }

    /**
     * pathList must not be null: pathList.getClass() throws, and the exception reaches the caller.
     */
    private static Object getDexElements(Object pathList) {
        return getField(pathList, pathList.getClass(), "dexElements");
    }

    /**
     * getDeclaredField sees only fields declared on clazz itself, not inherited ones, so callers
     * must pass the declaring class. Returns null on any failure.
     */
    private static Object getField(Object object, Class<?> clazz, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            if (null != field) {
                field.setAccessible(true);
                return field.get(object);
            } else
                return null;
        } catch (Throwable e) {
            if (Utile.isDebug())
                Utile.LogError(TAG, "getField, Throwable: " + e.toString());
            return null;
        }
    }

    private static boolean setField(Object object, Class<?> clazz, String fieldName, Object fieldValue) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            if (null != field) {
                field.setAccessible(true);
                field.set(object, fieldValue);
                return true;
            } else
                return false;
        } catch (Throwable e) {
            if (Utile.isDebug())
                Utile.LogError(TAG, "setField, Throwable: " + e.toString());
            return false;
        }
    }

    /**
     * Concatenates two arrays into a new one, using the first array's component type. For example,
     * lengths 2 and 3 give length 5, with first at 0..1 and second at 2..4. If one side is null,
     * the other is returned as is, and null is returned when both are null or the copy throws.
     */
    private static Object combineArray(Object firstArray, Object secondArray) {
        if (null == firstArray && null == secondArray)
            return null;
        else if (null == firstArray)
            return secondArray;
        else if (null == secondArray)
            return firstArray;
        else {
            Object ret = null;
            try {
                Class<?> componentType = firstArray.getClass().getComponentType();
                int firstArrayLength = Array.getLength(firstArray);
                int secondArrayLength = Array.getLength(secondArray);
                int sumArrayLength = firstArrayLength + secondArrayLength;
                ret = Array.newInstance(componentType, sumArrayLength);
                System.arraycopy(firstArray, 0, ret, 0, firstArrayLength);
                System.arraycopy(secondArray, 0, ret, firstArrayLength, secondArrayLength);
            } catch (Throwable e) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "combineArray, Throwable: " + e.toString());
                }
            }
            return ret;
        }
    }
}
