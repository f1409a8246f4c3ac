package com.mitanix.best;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * 游戏主界面：Unity 的 Activity，把生命周期、页面结果和权限结果交给 UnityPlayProxy。
 */
public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayProxy.getInstance().onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnityPlayProxy.getInstance().onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UnityPlayProxy.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UnityPlayProxy.getInstance().getPermissions(this, requestCode, permissions, grantResults);
    }
}
