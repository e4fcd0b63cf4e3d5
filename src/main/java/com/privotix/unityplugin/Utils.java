/*
 * Device checks and data helpers for the Unity side. CheckEmulator runs three probes in order,
 * stopping at the first positive: Build fields, known qemu files, and an "intel" or "amd" match in
 * cpuinfo. isRoot looks for an su binary that ls reports as executable. GetBluetoothState reduces
 * adapter, permission and profile state to one int, and CopyAsset copies a bundled asset to a
 * path. jsonToMap, toMap and toList turn org.json trees into nested Java maps and lists. The class
 * keeps no mutable state; most methods catch their own failures and answer false, 0 or a negative
 * code, while the JSON helpers pass JSONException on.
 */
package com.privotix.unityplugin;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.weltara.sdk.SDKReportClient;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String TAG = "MobaGame-Utils";
    private static final boolean mDebug = false;

    /**
     * Runs cat on /proc/cpuinfo as a child process and concatenates its output lines. Returns true
     * when the lowercased text contains "intel" or "amd". An IOException leaves the text empty,
     * which gives false.
     */
    public static boolean CheckCpuInfo(){
        String strCpuInfo = "";
        Process process = null;

        try{
            String[] execCmd = new String[]{"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder processBuilder = new ProcessBuilder(execCmd);
            process = processBuilder.start();
            StringBuffer readCpuInfo = new StringBuffer();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));

            while (true){
                String str = bufferedReader.readLine();
                if (str == null){
                    break;
                }

                readCpuInfo.append(str);
            }

            bufferedReader.close();
            strCpuInfo = readCpuInfo.toString().toLowerCase();
        }catch (IOException ex){
        }finally {
            // destroy() also closes the process's streams, so the reader is released on a read
            // error too.
            if (process != null) {
                process.destroy();
            }
        }

        // These are substring tests on the whole lowercased text, not on one field.
        if(strCpuInfo.contains("intel")){
            return true;
        }

        if(strCpuInfo.contains("amd")){
            return true;
        }

        return false;
    }

    /**
     * Each probe runs only while result is still false, and its Throwable is swallowed. A crash in
     * one check therefore falls through to the next instead of failing the call, and a check that
     * throws counts as not detected.
     */
    public static boolean CheckEmulator()
    {
        boolean result = false;

        if(!result){
            try{
                result = CheckEmulatorBuild(UnityPlayer.currentActivity);
            }catch (Throwable ignored){
            }
        }

        if(!result){
            try{
                result = CheckEmulatorFiles();
            }catch (Throwable ignored){
            }
        }

        if(!result){
            try{
                result = CheckCpuInfo();
            }catch (Throwable ignored){
            }
        }

        return result;
    }

    /**
     * 根据常见的模拟器特有的特征来判断当前设备是否是模拟器
     *
     * @param context ctx
     * @return 当前设备是否为模拟器（可能是部分模拟器）
     */
    public static boolean CheckEmulatorBuild(Context context) {
        String BOARD = Build.BOARD, // The name of the underlying board, like "goldfish".
                BOOTLOADER = Build.BOOTLOADER, //The system bootloader version number.
                BRAND = Build.BRAND, // The consumer-visible brand with which the product/hardware will be associated, if any.
                DEVICE = Build.DEVICE, // The name of the industrial design.
                HARDWARE = Build.HARDWARE, // The name of the hardware (from the kernel command line or /proc).
                MODEL = Build.MODEL, // The end-user-visible name for the end product.
                PRODUCT = Build.PRODUCT, // The name of the overall product.
                SERIAL = Build.SERIAL;
        // True if any single Build field holds one of these exact values. equals() is
        // case-sensitive, and a null field never matches because the literal is the receiver.
        return "unknown".equals(BOARD)
                || "unknown".equals(BOOTLOADER)
                || "generic".equals(BRAND)
                || "generic".equals(DEVICE)
                || "sdk".equals(MODEL)
                || "sdk".equals(PRODUCT)
                || "goldfish".equals(HARDWARE)
                || "unknown".equals(SERIAL);
    }

    /**
     * 检测已知模拟器可能存在的独有文件, 该方法对于未知模拟器存在不准确的可能
     *
     * @return 如果存在则直接返回 true
     */
    public static boolean CheckEmulatorFiles() {
        // The existence of any one of these paths is enough; nothing is read from it.
        String[] known_file = {
                "/system/lib/libc_malloc_debug_qemu.so",
                "/sys/qemu_trace",
                "/system/bin/qemu-props"
        };
        for (String path : known_file) {
            File qemu_file = new File(path);
            if (qemu_file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates newPath if missing, then copies the asset to newPath/newFileName, overwriting any
     * file there. A failure creating the directory is only reported, and the copy is still tried.
     * A failed copy is reported and returns false. Both streams are closed by try-with-resources.
     */
    public static boolean CopyAsset(AssetManager assetManager, String fileName, String newPath, String newFileName){
        try {
            File file = new File(newPath);
            if(!file.exists()){
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SDKReportClient.SendError("CopyAsset Exception 1:" + e.toString());
        }

        try (InputStream is = assetManager.open(fileName)) {
            File pathFile = new File(newPath + "/" + newFileName);
            // createNewFile does nothing when the file exists. The FileOutputStream below
            // truncates it either way.
            pathFile.createNewFile();
            try (OutputStream outputStream = new FileOutputStream(newPath + "/" + newFileName)) {
                copyFile(is, outputStream);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            SDKReportClient.SendError("CopyAsset Exception 2:" + e.toString());
            return false;
        }
    }

    /**
     * Return values: -2 when there is no adapter or BLUETOOTH_CONNECT is not granted, -1 when
     * Bluetooth is off, -3 when isEnabled() throws. Otherwise returns the state of the first of
     * the A2DP, HEADSET and HEALTH profiles that is connected or connecting, else
     * STATE_DISCONNECTED (0). An exception during the permission or profile checks also gives 0.
     */
    static public int GetBluetoothState(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return -2;
        } else {
            boolean isEnabled = false;

            try {
                isEnabled = bluetoothAdapter.isEnabled();
            }catch (Throwable e){
                return -3;
            }

            if (!isEnabled) {
                return -1;
            } else {
                try {
                    if (ActivityCompat.checkSelfPermission(Utile.getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        return -2;
                    } else {
                        // The order matters: a connected or connecting A2DP profile wins over
                        // HEADSET and HEALTH.
                        int ret = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
                        if (ret == BluetoothProfile.STATE_CONNECTED || ret == BluetoothProfile.STATE_CONNECTING) {
                            return ret;
                        }

                        ret = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                        if (ret == BluetoothProfile.STATE_CONNECTED || ret == BluetoothProfile.STATE_CONNECTING) {
                            return ret;
                        }

                        ret = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
                        if (ret == BluetoothProfile.STATE_CONNECTED || ret == BluetoothProfile.STATE_CONNECTING) {
                            return ret;
                        }

                        return BluetoothProfile.STATE_DISCONNECTED;
                    }
                }catch (Throwable e){
                }
            }
        }

        // Only the swallowed exception path reaches this line; every other branch returns earlier.
        return 0;
    }

    /**
     * Copies in 64 KiB chunks until read() returns -1, then flushes. The caller closes both
     * streams.
     */
    private static void copyFile(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buf = new byte[65536];
        int len;
        while ((len = inputStream.read(buf)) != -1) {
            outputStream.write(buf, 0, len);
        }
        outputStream.flush();
    }

    /**
     * Runs ls -l on the path and checks the fourth character of the first output line, the owner
     * execute slot. In a listing such as "-rwsr-xr-x" that character is 's', meaning setuid. The
     * method returns true for 's' or 'x' and false on no output or an IOException.
     */
    private static boolean isExecutable(String filePath) {
        Process p = null;
        try {
            // The path is appended to one command string, which exec splits on whitespace.
            p = Runtime.getRuntime().exec("ls -l " + filePath);
            // 获取返回内容
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));
            String str = in.readLine();
            Log.i(TAG, str);
            if (str != null && str.length() >= 4) {
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return false;
    }

    /**
     * Checks /system/bin/su first, then /system/xbin/su. A file must both exist and pass
     * isExecutable to count.
     */
    public static boolean isRoot() {
        if (new File("/system/bin/su").exists() && isExecutable("/system/bin/su")) {
            return true;
        }
        return new File("/system/xbin/su").exists() && isExecutable("/system/xbin/su");
    }

    public static Map<String, Object> jsonToMap(JSONObject jsonobject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        // JSONObject.NULL is the org.json null sentinel. Passing it gives an empty map instead of
        // walking its keys.
        if(jsonobject != JSONObject.NULL){
            map = toMap(jsonobject);
        }
        return map;
    }

    /**
     * Recursively turns nested arrays into List and nested objects into Map. Other values,
     * including JSONObject.NULL, are kept as get() returns them.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }
            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Uses the same recursion as toList, keyed by name. The HashMap does not keep the key order of
     * the JSON object.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }
            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }
}
