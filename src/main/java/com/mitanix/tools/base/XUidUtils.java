/*
 * Produces a 10-character account ID that persists in two copies: one in a directory on external
 * storage when it is mounted, and one under the app's internal files directory. readAccount
 * reconciles the two copies and rewrites them when they differ, and getUid normalizes the result
 * to exactly ten characters. The constructor creates both directories before any read, and
 * getInstance keeps the first Context it receives.
 */
package com.mitanix.tools.base;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.mitanix.tools.data.XIOUtils;

import java.io.File;
import java.util.UUID;

public class XUidUtils {

    private static XUidUtils mInstance;

    private String STORAGE_PATH = null;
    private String FILESDIR_PATH = null;

    private Context mContext;

    String filename = "fps_account";

    String dirname = "com.mitanix.hxct.mgdd.account";

    public XUidUtils(Context context) {
        mContext = context;
        InitDataDir();
    }

    public static XUidUtils getInstance(Context mContext) {
        if (mInstance == null) {
            mInstance = new XUidUtils(mContext);
        }
        return mInstance;
    }

    public String getUid() {
        String account = readAccount(filename);
        // A second read is needed when the first found no valid copy; the all-zero ten-character
        // string counts as no account throughout.
        if("".equals(account) || "0000000000".equals(account)) {
            account = readAccount(filename);
        }
        // Example: "abc" becomes "abc0000000", and a 12-character value is cut to its first 10.
        account = handleUid(account, 10);
        System.out.println(account);
        return account;
    }

    private String readAccount(String filename) {
        String accidOne = "";
        String account1 = "";
        String account2 = "";
        account1 = XIOUtils.readBuffDataToDisk(STORAGE_PATH, filename);
        account2 = XIOUtils.readBuffDataToDisk(FILESDIR_PATH, filename);
        // Order of preference: two equal valid copies are used as they are; otherwise a valid
        // external copy wins and is written to both places; otherwise a valid internal copy does
        // the same.
        if(!TextUtils.isEmpty(account1) && account1.equals(account2) && !"0000000000".equals(account1)) {
            accidOne = account1;
        } else if((!TextUtils.isEmpty(account1)) && !account1.equals(account2) && !"0000000000".equals(account1)) {
            accidOne = account1;
            writeAccount(filename, accidOne);
        }else if((!TextUtils.isEmpty(account2) && !account2.equals(account1)) && !"0000000000".equals(account2)) {
            accidOne = account2;
            writeAccount(filename, accidOne);
        }else {
            // 新生成的账号只写入磁盘，返回空串让调用方重新读取
            writeAccount(filename, createAccountID(10));
        }
        return accidOne;
    }

    /**
     * Writes the same value to both locations, so the next read finds them equal.
     */
    private void writeAccount(String filename, String account) {
        XIOUtils.writeBuffDataToDisk(STORAGE_PATH, this.filename, account);
        XIOUtils.writeBuffDataToDisk(FILESDIR_PATH, this.filename, account);
    }

    private String handleUid(String uid, int len) {
        if(uid.length() > len) {
            uid = uid.substring(0, len);
        } else if(uid.length() < len){
            for(int i=uid.length(); i<len; i++) {
                uid = uid + "0";
            }
        }
        return uid;
    }

    private String createAccountID(int len) {
        String CHAR_SOURCE = "0123456789"+ "abcdefghijklmnopqrstuvwxyz";
        String accountId = "";
        for(int i=0; i<len; i++) {
            // Each character comes from a fresh random UUID's hash modulo 36, selecting one of the
            // ten digits or 26 lowercase letters.
            int index = Math.abs(UUID.randomUUID().hashCode()) % CHAR_SOURCE.length();
            accountId += CHAR_SOURCE.charAt(index);
        }
        return accountId;
    }

    private void InitDataDir() {
        // STORAGE_PATH stays null when external storage is not mounted, and createDir then skips
        // it.
        if (isSdCardExist()) {
            STORAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/" + dirname;
        }

        FILESDIR_PATH = mContext.getFilesDir().getPath() + "/" + dirname;

        createDir(STORAGE_PATH);
        createDir(FILESDIR_PATH);
    }

    private void createDir(String dir) {
        if (!TextUtils.isEmpty(dir)){
            File d = new File(dir);
            d.mkdirs();
        }

    }

    private boolean isSdCardExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
