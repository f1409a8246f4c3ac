/*
 * Buffers event records in memory as JSON strings and turns them into newline-separated lines for
 * the data files. insertData appends to a shared Vector. getBuffData takes only as many entries as
 * still fit in the current end file, rebuilds each with a fresh UUID, and records that count in
 * onceSize. deleBuffData must follow once the text is stored: it drops exactly those entries and
 * adds the count to DiskFileConfigManage's m_endFileDataNumber. getBuffWriteFileNumber predicts
 * how many data files the buffered records will span.
 */
package com.mitanix.sdk.dataAnalyse.DataManage;

import com.mitanix.sdk.dataAnalyse.BaseDataTools;
import com.mitanix.sdk.dataAnalyse.Constant;
import com.mitanix.sdk.dataAnalyse.DataAnalyseManage;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class BuffDataManage {
	/**
	 * Created on the first getInstance call, with no locking around the null check.
	 */
	private static BuffDataManage instance = null;

	public static BuffDataManage getInstance() {
		if (instance == null) {
			instance = new BuffDataManage();
		}
		return instance;
	}

	/**
	 * Pending records, oldest at index 0, each a JSON string with a "type" field and a "data"
	 * field whose value is itself JSON text.
	 */
	Vector<String> m_buffData = new Vector<String>();

	public String getBuffData() {

		String data = "";
		// Room left in the end file: with MAX_DATA_NUMBER 100 and 70 records already stored, at
		// most 30 entries are taken now.
		int endCanNumber = DiskFileConfigManage.MAX_DATA_NUMBER
				- DiskFileConfigManage.getInstance().m_endFileDataNumber;
		if (m_buffData.size() <= endCanNumber) {
			// onceSize tells deleBuffData how many entries to remove, so calling getBuffData twice
			// before deleting overwrites the first count.
			onceSize = m_buffData.size();
		} else {
			onceSize = endCanNumber;
		}
		DataAnalyseManage.showLogV("onceSize = " + onceSize);
		for (int i = 0; i < onceSize; i++) {

			try {
				JSONObject jsonObject = new JSONObject(m_buffData.get(i));
				String type = jsonObject.getString("type");

				String dataStr = jsonObject.getString("data");
				// The inner record is parsed from a string value, not read as a nested object.
				JSONObject dataObject = new JSONObject(dataStr);

				dataObject.put(Constant.data_UUID[0], BaseDataTools.getUUid());
				// If a field is missing, getJsonFromMap throws and this entry adds nothing, but
				// the newline below is still appended, so the entry leaves a blank line.
				data += getJsonFromMap(dataObject, type);

				DataAnalyseManage.showLogV("JSONObject->>>>>>>"
						+ dataObject.toString());
				DataAnalyseManage
						.showLogV("JSONDATA->>>>>>>" + data);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			data += "\n";

		}

		return data;
	}

	/**
	 * Copies twelve fixed fields into a flat map, so any other fields in the record are dropped;
	 * getString throws JSONException when one of the twelve is absent.
	 */
	private String getJsonFromMap(JSONObject dataObject, String type)
			throws JSONException {

		Map<String, String> map = new HashMap<String, String>();
		map.put(Constant.data_channel[0],
				dataObject.getString(Constant.data_channel[0]));
		map.put(Constant.data_gameVer[0],
				dataObject.getString(Constant.data_gameVer[0]));
		map.put(Constant.data_os[0],
				dataObject.getString(Constant.data_os[0]));
		map.put(Constant.data_osVer[0],
				dataObject.getString(Constant.data_osVer[0]));
		map.put(Constant.data_device[0],
				dataObject.getString(Constant.data_device[0]));
		map.put(Constant.data_resolution[0],
				dataObject.getString(Constant.data_resolution[0]));
		map.put(Constant.data_time[0],
				dataObject.getString(Constant.data_time[0]));
		map.put(Constant.data_nettype[0],
				dataObject.getString(Constant.data_nettype[0]));
		map.put(Constant.data_type[0],
				dataObject.getString(Constant.data_type[0]));
		map.put(Constant.data_point[0],
				dataObject.getString(Constant.data_point[0]));
		map.put(Constant.data_patchVer[0],
				dataObject.getString(Constant.data_patchVer[0]));
		map.put(Constant.data_UUID[0],
				dataObject.getString(Constant.data_UUID[0]));

		return getStringParamsByMap(map, type);
	}

	// 将参数拼装成 {"type":..,"data":{..}} 形式的JSON字符串
	public String getStringParamsByMap(Map<String, String> map, String type) {
		if (map == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();

		// HashMap iteration gives no fixed key order, so field order in the output line can vary.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// 拼装参数值
			if (entry.getKey().equals(Constant.data_data[0])) {
				// The value for the data_data[0] key is written unquoted, so it must already be
				// JSON text; every other value is quoted and escaped by JSONObject.quote.
				sb.append("\"" + entry.getKey() + "\":" + entry.getValue());
			} else {
				sb.append("\"" + entry.getKey() + "\":" + JSONObject.quote(entry.getValue()));
			}
			sb.append(",");

		}
		String str = sb.toString();
		// The substring drops the trailing comma left by the loop; type is inserted between quotes
		// without escaping.
		return "{\"type\":\"" + type + "\",\"data\":{"
				+ str.substring(0, str.length() - 1) + "}}";
	}

	/**
	 * Count of entries taken by the last getBuffData call.
	 */
	int onceSize = 0;

	public long getBufferCount() {
		return bufferCount;
	}

	public void clearBufferCount() {
		bufferCount = 0;
	}

	public int getMemorySize() {
		return m_buffData.size();
	}

	public boolean isHaveData() {
		if (m_buffData.size() > 0) {
			return true;
		}
		return false;
	}

	// 删除已经发送的数据
	public void deleBuffData() {
		// Removes from index onceSize-1 down to 0 so that earlier removals do not shift entries
		// still to go; entries inserted since getBuffData sit after these and remain.
		for (int i = onceSize - 1; i >= 0; i--) {
			m_buffData.remove(i);
		}
		DataAnalyseManage.showLogV("onceSize = " + onceSize);
		DiskFileConfigManage.getInstance().m_endFileDataNumber += onceSize;
		// The reset happens only at exactly MAX_DATA_NUMBER: 70 stored plus 30 taken gives 100,
		// which becomes 0.
		if (DiskFileConfigManage.getInstance().m_endFileDataNumber == DiskFileConfigManage.MAX_DATA_NUMBER) {
			DiskFileConfigManage.getInstance().m_endFileDataNumber = 0;
		}
	}

	public int getBuffWriteFileNumber() {
		int endFileDataNumber = DiskFileConfigManage.getInstance().m_endFileDataNumber;
		// A full end file means these records start a fresh file, so the count starts from zero.
		if (DiskFileConfigManage.getInstance().isEndFileFull()) {
			endFileDataNumber = 0;
		}

		float f = (endFileDataNumber + m_buffData.size())
				/ ((DiskFileConfigManage.MAX_DATA_NUMBER) * 1.0f);

		// Rounds up: 70 stored plus 50 buffered gives 1.2, returned as 2; exactly 1.0 stays 1, and
		// nothing stored or buffered gives 0.
		if (f > (int) f) {
			f++;
		}

		return (int) f;
	}

	/**
	 * Total of inserts since the last clearBufferCount; removals by deleBuffData do not lower it.
	 */
	volatile long bufferCount = 0;

	public void insertData(String data) {
		m_buffData.add(data);
		bufferCount++;
	}
}
