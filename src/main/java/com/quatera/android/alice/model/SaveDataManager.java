/*
 * Persists the user data as UTF-8 JSON, encrypted with AES and stored at a fixed path. load tries
 * the main file, then the backup, and when the backup works it rewrites the main file from it; if
 * both fail, the error is rethrown. Saves are usually deferred: requestSave sets a flag and the
 * next act call writes once, so several requests before that call collapse into one write through
 * StorageUtil.createBackupAndSave.
 */
package com.quatera.android.alice.model;

import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.utils.StorageUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SaveDataManager {

    private static final String SAVE_FILE_PATH = "save/savedata.dat";
    private final static String cipher_type = "AES/ECB/PKCS5Padding";
    private final static SecretKeySpec secretKeySpec = new SecretKeySpec(Constants.KEY, "AES");
    /**
     * Shared by all instances. It is null when the cipher could not be created, and then encode
     * and decode return their input unchanged. Each call re-initialises it before doFinal.
     */
    private final static Cipher cipher;

    boolean isRequestEnabled;

    private final RootStage rootStage;

    static {
        Cipher tmp = null;
        try {
            tmp = Cipher.getInstance(cipher_type);
        } catch (Exception ex) {
            Platform.logE("Cipher error", ex);
        }
        cipher = tmp;
    }

    public SaveDataManager(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    public void load() throws Exception {
        try {
            loadUserData(false);
        } catch (Exception ex) {
            Platform.logE("load original file error", ex);
            try {
                Platform.log("load backup file");
                loadUserData(true);
                // Once the backup has loaded, the main file is rewritten from it with a plain save
                // that leaves the backup as it is.
                saveUserData(false);
            } catch (Exception ex2) {
                Platform.logE("load backup file error", ex2);
                // Wrapping keeps the backup failure as the cause, while the first failure is only
                // logged.
                throw new Exception(ex2);
            }
        }
    }

    public void requestSave() {
        isRequestEnabled = true;
    }

    /**
     * Clears the flag before saving, so a failed save is not retried until it is requested again.
     */
    public void act() {
        if (isRequestEnabled) {
            isRequestEnabled = false;
            saveImmediate();
        }
    }

    /**
     * Errors are logged and swallowed, so callers get no signal that the write failed.
     */
    public void saveImmediate() {
        try {
            saveUserData(true);
        } catch (Exception ex) {
            Platform.logE("Save error", ex);
        }
    }

    public static byte[] decode(byte[] in) throws Exception {
        if (cipher != null) {
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            in = cipher.doFinal(in);
        }
        return in;
    }

    public static byte[] encode(byte[] in) throws Exception {
        if (cipher != null) {
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            in = cipher.doFinal(in);
        }
        return in;
    }

    /**
     * Replaces the user data with a fresh object but carries over the identity fields, debug flags
     * and sound options, then saves at once.
     */
    public void reset() {
        Platform.log("data reset !");
        UserData oldData = rootStage.userData;
        UserData newData = new UserData(rootStage);
        newData.uuid = oldData.uuid;
        newData.code = oldData.code;
        newData.code_debug = oldData.code_debug;
        newData.debugMode = oldData.debugMode;
        newData.debugCrop = oldData.debugCrop;
        newData.debugSell = oldData.debugSell;
        newData.optionBgm = oldData.optionBgm;
        newData.optionSe = oldData.optionSe;
        rootStage.userData = newData;
        saveImmediate();
    }

    private void loadUserData(boolean isUseBackup) throws UnsupportedEncodingException, Exception {
        // The backup sits next to the main file with a ".bk" suffix.
        String fileName = isUseBackup ? SAVE_FILE_PATH + ".bk" : SAVE_FILE_PATH;
        long start = System.currentTimeMillis();
        byte[] data = StorageUtil.load(rootStage, fileName);
        long fileTime = System.currentTimeMillis();
        Platform.logF("userdata - file read time : %d ms", (fileTime - start));
        // decode must match the encode used at save time. A wrong key or a corrupted file throws
        // here, and load treats that as a failed load.
        String json = new String(decode(data), "UTF-8");
        long jsonTime = System.currentTimeMillis();
        Platform.logF("userdata - decode json time : %d ms", (jsonTime - fileTime));
        rootStage.userData.loadData(json);
        long end = System.currentTimeMillis();
        Platform.logF("userdata - load time : %d ms", (end - jsonTime));
    }

    private void saveUserData(boolean isUseBackup) throws IOException, Exception {
        long start = System.currentTimeMillis();
        String json = rootStage.userData.getSaveData();
        long jsonTime = System.currentTimeMillis();
        Platform.log("json time:" + (jsonTime - start) + "ms");
        byte[] data = json.getBytes("UTF-8");
        byte[] encData = encode(data);
        long encodeTime = System.currentTimeMillis();
        Platform.log("encode time:" + (encodeTime - jsonTime) + "ms");
        if (isUseBackup) {
            StorageUtil.createBackupAndSave(rootStage, SAVE_FILE_PATH, encData);
        } else {
            StorageUtil.save(rootStage, SAVE_FILE_PATH, encData);
        }
        long end = System.currentTimeMillis();
        Platform.log("save time:" + (end - start) + "ms");
    }
}
