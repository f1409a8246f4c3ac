package com.mitanix.best.oversea.api.unity;

import android.content.Context;

import com.mitanix.sdk.dataAnalyse.BaseDataTools;
import com.mitanix.sdk.dataAnalyse.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机设备信息（与统计数据的设备信息同名同值），以 JSON 传给 Unity
 */
public class SystemInfomation {

    public SystemInfomation(Context context) {
        BaseDataTools.init(context);
    }

    public String getJSonString() {
        JSONObject json = new JSONObject();
        try {
            json.put(Constant.data_brand[0], BaseDataTools.getBrand());
            json.put(Constant.data_device[0], BaseDataTools.getDevice());
            json.put(Constant.data_os[0], Constant.data_os[1]);
            json.put(Constant.data_osVer[0], BaseDataTools.getOsVer());
            json.put(Constant.data_resolution[0], BaseDataTools.getResolution());
            json.put(Constant.data_cpu[0], BaseDataTools.getCpuName());
            json.put(Constant.data_cpu_core[0], BaseDataTools.getCpuCores());
            json.put(Constant.data_frequency[0], BaseDataTools.getCpuFreq());
            json.put(Constant.data_framework[0], BaseDataTools.getCpuFrameWork());
            json.put(Constant.data_ram[0], BaseDataTools.getRAM());
            json.put(Constant.data_rom[0], BaseDataTools.getRom());
            json.put(Constant.data_nettype[0], BaseDataTools.getNetworkType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
