package com.mitanix.best.oversea.api.unity.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.mitanix.best.oversea.api.unity.FunctionConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 选择头像 拍摄：拍照，把照片缩到边长不超过 FLAG 像素后存成文件，文件路径回传 Unity（OnSelectAvatar）
 */
public class AvatarActivity extends Activity {

    private static final int REQUEST_CAMERA = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            } catch (Exception e) {
                e.printStackTrace();
                AlbumActivity.sendResult(FunctionConstant.OnSelectAvatar, null);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file = null;
        if (resultCode == RESULT_OK && data != null) {
            try {
                Bitmap bmp = data.getParcelableExtra("data");
                if (bmp == null && data.getData() != null) {
                    try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                        bmp = BitmapFactory.decodeStream(in);
                    }
                }
                if (bmp != null) {
                    int maxSize = getIntent().getIntExtra("FLAG", 0);
                    int side = Math.max(bmp.getWidth(), bmp.getHeight());
                    if (maxSize > 0 && side > maxSize) {
                        bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * maxSize / side, bmp.getHeight() * maxSize / side, true);
                    }
                    file = AlbumActivity.photoFile(this, "avatar.png");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                file = null;
            }
        }
        AlbumActivity.sendResult(FunctionConstant.OnSelectAvatar, file);
        finish();
    }
}
