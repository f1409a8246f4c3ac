/*
 * Static helpers that read and write whole text files in the SDK's data directory and append lines
 * to a separate log directory. getDataDir resolves and creates the data directory into
 * CURRENT_STORAGE_PATH. Every data-file helper builds its path from that field, so getDataDir must
 * run before them. init must supply a Context first, because both directory methods fall back to
 * the app's internal files directory when external storage is not mounted. The read, write,
 * delete, rename and existence helpers catch their own exceptions and report failure through their
 * return value instead of throwing.
 */
package com.mitanix.sdk.dataAnalyse.DataManage;

import android.content.Context;
import android.os.Environment;

import com.mitanix.sdk.dataAnalyse.BaseDataTools;
import com.mitanix.sdk.dataAnalyse.Constant;
import com.mitanix.sdk.dataAnalyse.DataAnalyseManage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DiskData {

    /**
     * Data directory path. getDataDir sets it only when the directory exists or was just created.
     */
    public static String CURRENT_STORAGE_PATH = "";

    /**
     * Used by getLogDir and getDataDir only when external storage is not mounted.
     */
    public static Context mContext = null;

    public static void init(Context context) {
        mContext = context;
    }

    /**
     * 本地存储数据
     *
     * @param name
     * @param value
     */
    public static boolean writeBuffDataToDisk(String name, String value,
            boolean isAppend) {
        // Stays false unless both the write and the close succeed.
        boolean isOk = false;
        try {
            File file = new File(CURRENT_STORAGE_PATH, name);
            // isAppend true adds to the end of the file and false replaces its contents; the
            // string is encoded with the platform default charset.
            FileOutputStream fos = new FileOutputStream(file, isAppend);
            try {
                fos.write(value.getBytes());
            } finally {
                // The finally closes the stream even when write throws; the exception then reaches
                // the outer catch and false is returned.
                fos.close();
            }
            isOk = true;
            DataAnalyseManage.showLogV("存储数据成功 name = " + name);

        } catch (Exception e) {
            DataAnalyseManage.showLogV("存储数据失败 name = " + name);
            e.printStackTrace();
        }
        return isOk;
    }
    /**
     * 本地存储log日志数据
     *
     * @param name
     * @param value
     */
    public static boolean writeLogToDisk(String name, String value,
            boolean isAppend) {
        boolean isOk = false;
        try {
            // getLogDir creates the log directory if needed, so the file can be opened on first
            // use.
            File file = new File(getLogDir(), name);
            FileOutputStream fos = new FileOutputStream(file, isAppend);
            try {
                fos.write(value.getBytes());
                // Each call ends its entry with CRLF, so one call writes one log line.
                fos.write("\r\n".getBytes());
            } finally {
                fos.close();
            }
            isOk = true;
            DataAnalyseManage.showLogV("存储数据成功 name = " + name);

        } catch (Exception e) {
            DataAnalyseManage.showLogV("存储数据失败 name = " + name);
            e.printStackTrace();
        }
        return isOk;
    }
    
    
    
    
    /**
     * Counts records by counting non-overlapping occurrences of the quoted key "type", which
     * getStringParamsByMap puts at the start of each line; two stored lines give 2 and an empty
     * string gives 0. An occurrence inside a value is counted too.
     */
    public static int jsonCount(String s) {
    	int number = 0;
    	for(int n=0;n<s.length()-1;) {
    		if(s.indexOf("\"type\"", n)==-1)break;
    		number++;
    		// Jumps past the match so the next search starts after it.
    		n = s.indexOf("\"type\"", n) + ("\"type\"").length();
    	}
    	return number;
    }
    
    
    // 读数据
    public static int getDiskDataCount(String name) {
        String res = "";
        try {
            File file = new File(CURRENT_STORAGE_PATH, name);
            FileInputStream is = new FileInputStream(file);
            try {
                // The buffer is sized by available() and filled by a single read call.
                byte[] b = new byte[is.available()];
                is.read(b);
                res = new String(b);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonCount(res);
    }

    // 读数据
    public static String readBuffDataToDisk(String name) {
        // Returns "" when the file is missing or reading fails, so a caller cannot tell that apart
        // from an empty file.
        String res = "";
        try {
            File file = new File(CURRENT_STORAGE_PATH, name);
            FileInputStream is = new FileInputStream(file);
            try {
                byte[] b = new byte[is.available()];
                is.read(b);
                res = new String(b);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 删除磁盘文件
     *
     * @param filePathAndName String 存储目录下的文件名
     * @return boolean
     */
    public static boolean deleteDiskFile(String filePathAndName) {
        // Gives true only when a regular file existed and was deleted; a missing path or a
        // directory gives false.
        boolean isDeleted = false;
        try {
            File myDelFile = new File(CURRENT_STORAGE_PATH
                    + "/" + filePathAndName);
            if (myDelFile.isFile() && myDelFile.exists()) {
                isDeleted = myDelFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    public static boolean renameDikFile(String oldName, String newName) {
        boolean result = false;
        try {
            File oldFile = new File(CURRENT_STORAGE_PATH
                    + "/" + oldName);
            File newFile = new File(CURRENT_STORAGE_PATH
                    + "/" + newName);
            // File.renameTo reports failure by returning false, for example when the source does
            // not exist.
            boolean isSucceed = oldFile.renameTo(newFile);
            if (isSucceed) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 检测SD卡是否存在
     */
    public static boolean isSdCardExist() {
        boolean result = false;
        try {
            // Only MEDIA_MOUNTED counts as present, so read-only or removed storage falls back to
            // internal storage.
            result = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getLogDir() {
        // Side effect: refreshes Constant.PACKAGE_NAME from BaseDataTools.getAppInfo before it is
        // used in the directory name.
        Constant.PACKAGE_NAME = BaseDataTools.getAppInfo();
        String dirStr = "";
        if (isSdCardExist()) {
            dirStr = Environment.getExternalStorageDirectory().getPath();
        } else {
            dirStr = mContext.getFilesDir().getPath();
        }
        dirStr += "/" + Constant.PACKAGE_NAME
                + "_" + "log";
        File dir = new File(dirStr);
        // mkdirs returns false when the directory already exists, so the log fires only on
        // creation; the path is returned either way.
        if (dir.mkdirs()) {
            DataAnalyseManage.showLogV("创建log存储目录成功：" + dirStr);
        }
        return dirStr;
    }
    /**
     * 获取磁盘的数据存储区
     */
    public static void getDataDir() {
        // Unlike getLogDir, this stores the resolved path in CURRENT_STORAGE_PATH instead of
        // returning it.
        Constant.PACKAGE_NAME = BaseDataTools.getAppInfo();
        String dirStr = "";
        if (isSdCardExist()) {
            dirStr = Environment.getExternalStorageDirectory().getPath();
        } else {
            dirStr = mContext.getFilesDir().getPath();
        }
        dirStr += "/" + Constant.PACKAGE_NAME
                + "_" + Constant.data_channel[1];
        File dir = new File(dirStr);
        // An existing directory is used as is; otherwise the path is updated only if mkdirs
        // succeeds, and a failure leaves the old value.
        if (dir.exists()) {
            CURRENT_STORAGE_PATH = dirStr;
        } else {
            if (dir.mkdirs()) {
                DataAnalyseManage.showLogV("创建存储目录成功：" + dirStr);
                CURRENT_STORAGE_PATH = dirStr;
            }
        }
    }

    /**
     * 判断文件是否存在
     *
     * @param strFile
     * @return
     */
    public static boolean fileIsExists(String strFile) {
        // True for any existing path, including a directory, unlike deleteDiskFile, which acts
        // only on regular files.
        boolean retVal = false;
        try {
            File f = new File(CURRENT_STORAGE_PATH
                    + "/" + strFile);
            if (f.exists()) {
                retVal = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }
}
