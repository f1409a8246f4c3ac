package com.mitanix.best.oversea.api.unity.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.mitanix.best.oversea.api.unity.ErrorCode;
import com.mitanix.best.oversea.api.unity.FunctionConstant;
import com.mitanix.best.oversea.api.unity.GameBridge;
import com.mitanix.best.oversea.api.unity.SendMsgUnity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择头像 从手机相册里选择：把选中的图片存成文件，文件路径回传 Unity（OnShowPhoneAlbum）
 */
public class AlbumActivity extends Activity {

    private static final int REQUEST_ALBUM = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            try {
                startActivityForResult(intent, REQUEST_ALBUM);
            } catch (Exception e) {
                e.printStackTrace();
                sendResult(FunctionConstant.OnShowPhoneAlbum, null);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(data.getData()));
                file = photoFile(this, "album." + (ext == null ? "jpg" : ext));
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                file = null;
            }
        }
        sendResult(FunctionConstant.OnShowPhoneAlbum, file);
        finish();
    }

    // 图片保存位置：应用的外部图片目录，没有外部存储时用内部目录
    static File photoFile(Context context, String name) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, name);
    }

    // 回传 Unity：成功时 Data 为保存的文件路径，取消或失败时只回传失败
    static void sendResult(String functionName, File file) {
        SendMsgUnity msg = GameBridge.getSendMsgUnity();
        String json = file == null ? msg.ToJson(functionName, ErrorCode.Failed)
                : msg.ToJson(functionName, ErrorCode.Success, file.getAbsolutePath());
        Log.d(XLAndroidUtility.LOG_TAG, functionName + " " + json);
        msg.CallUnity(json);
    }
}
