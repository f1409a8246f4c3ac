/*
 * Tracks a queue of numbered data files named dataAnalyse<index>.txt. Records are written to the
 * file at m_endFileIndex, sending reads from m_startFileIndex, and m_endFileDataNumber counts the
 * records in the end file. BuffDataManage reads and changes these fields directly. writeConfig and
 * readConfig persist the three counters as key=value lines in config.txt, and until readConfig
 * runs the counters stay at zero. Incomplete or unparsable saved state triggers deleteAllData,
 * which wipes the files and restarts from index 0, and checkFileIsFull caps the queue by
 * discarding the oldest files.
 */
package com.mitanix.sdk.dataAnalyse.DataManage;

import com.mitanix.sdk.dataAnalyse.DataAnalyseManage;
import com.mitanix.sdk.dataAnalyse.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class DiskFileConfigManage {
	// 是否第一次玩（看有没有记录文件）
	public static boolean m_isFirst = false;
	// 文件前缀名
	public static final String DATAFILE_PREFIX = "dataAnalyse";
	// 记录文件文件名
	public static final String CONFIG_FILENAME = "config";
	// 记录文件备份文件名
	public static final String CONFIG_COPY_FILENAME = "configCopy";
	// 单个文件最大数据数量
	public static final int MAX_DATA_NUMBER = 100;

	private static DiskFileConfigManage instance = null;

	public static DiskFileConfigManage getInstance() {
		if (instance == null) {
			instance = new DiskFileConfigManage();
		}
		return instance;
	}

	// 是否在发送
	public boolean isSending = false;

	// end文件中的数据数量
	public int m_endFileDataNumber = 0;

	// seed的索引
	public int m_startFileIndex = 0;
	// end文件已满的时候索引+1
	int m_endFileIndex = 0;
	
	// end文件是否已满
	int m_endFileFull = 0;

	// 没有起作用
	void initFileConfig() {

	}

	/**
	 * Stored as 1 or 0; getWriteFileName reads the flag and then clears it.
	 */
	public void setEndFileFull(boolean isFull) {
		if(isFull){
			m_endFileFull = 1;
		}else {
			m_endFileFull = 0;
		}
	}
	
	public boolean isEndFileFull(){
		boolean isFull =false;
		if(m_endFileFull ==1){
			isFull = true;
		}
		return isFull;
	}
	
	// 获取log文件名
	public String getLogFileName() {
		Date data = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
		String time = sdf.format(data);
		return time + "_log.txt";
	}

	// 获取将要写的文件名
	public String getWriteFileName() {

		// Moves to a new file when the end file holds MAX_DATA_NUMBER records or is flagged full;
		// for example, index 4 holding 100 records yields dataAnalyse5.txt.
		if (m_endFileDataNumber < MAX_DATA_NUMBER && isEndFileFull()==false) {
		} else {
			m_endFileIndex++;
		}
		DataAnalyseManage.showLogV("write m_endFileIndex>> " + m_endFileIndex);

		String fileName = DATAFILE_PREFIX + m_endFileIndex + "." + "txt";
		if(isEndFileFull()){
			// Clearing the flag means only the first call after setEndFileFull(true) moves to a
			// new index.
			setEndFileFull(false);
		}
		return fileName;
	}

	// 获取将要发送的文件名
	public String getSeedFileName() {
		String fileName = "";
		// While start is behind end, the oldest finished file is sent; when they are equal, the
		// file still being written is sent; start beyond end gives "".
		if (m_startFileIndex < m_endFileIndex) {
			fileName = DATAFILE_PREFIX + m_startFileIndex + "." + "txt";
		} else if (m_startFileIndex == m_endFileIndex) {
			fileName = DATAFILE_PREFIX + m_endFileIndex + "." + "txt";
		}

		return fileName;
	}
	// 获取指定文件名
	public String getFileName(int fileIndex) {
		
		String fileName = DATAFILE_PREFIX + fileIndex  + "." + "txt";
		return fileName;
	}

	// 移动指针到下一个文件
	public void deleteSeedFile() {
		String curName = getSeedFileName();
		DiskData.deleteDiskFile(curName);
		// When only the end file is left, its index is kept and its record count reset, so the
		// next write reuses the same name; otherwise the start moves to the next file.
		if (m_startFileIndex == m_endFileIndex) {
			m_endFileDataNumber = 0;
		} else {
			m_startFileIndex++;
		}
	}

	// 是否可以发送
	public boolean isCanNeedServer() {
		boolean isCanNeed;
		// There is data to send when the end file holds records or earlier files remain between
		// start and end.
		if (m_endFileDataNumber != 0) {
			isCanNeed = true;
		} else {
			if (m_startFileIndex == m_endFileIndex) {
				isCanNeed = false;
			} else {
				isCanNeed = true;
			}
		}
		DataAnalyseManage.showLogV("isCanNeed = " + isCanNeed);
		return isCanNeed;
	}

	// 写配置文件
	public void writeConfig() {
		String configName = CONFIG_FILENAME + ".txt";
		String configCopyName = CONFIG_COPY_FILENAME + ".txt";
		String buff = "";
		buff += "m_endFileDataNumber=" + m_endFileDataNumber + "\n";
		buff += "m_startFileIndex=" + m_startFileIndex + "\n";
		buff += "m_endFileIndex=" + m_endFileIndex;
		DataAnalyseManage.showLogV("m_endFileDataNumber end= "
				+ (getInstance().m_endFileDataNumber));

		// The new state goes to configCopy.txt first; config.txt is deleted only when that write
		// succeeded, and then the copy is renamed into place. If the delete fails, the old
		// config.txt stays and the copy is left beside it.
		if (DiskData.fileIsExists(configName)) {
			boolean isWriteCopyOk = DiskData.writeBuffDataToDisk(configCopyName,
					buff, false);
			if (isWriteCopyOk) {
				// 删除
				if (DiskData.deleteDiskFile(configName)) {
					// 重命名
					DiskData.renameDikFile(configCopyName, configName);
				}
			}
		} else {
			DiskData.writeBuffDataToDisk(configName, buff, false);
		}
	}

	// 读配置文件
	public void readConfig() {
		String configName = CONFIG_FILENAME + ".txt";Map<String, String> keyValues;
		boolean isError = false;
		try {
		
			if (DiskData.fileIsExists(configName)) {
				String strJson = DiskData.readBuffDataToDisk(configName);
				// The text is split with newline between entries and "=" between key and value,
				// matching the format writeConfig produces.
				keyValues = Tools.getMapByString(strJson, "\n", "=");
				String dataNumber = keyValues.get("m_endFileDataNumber");
				// A missing or empty value marks the state as damaged, but the remaining keys are
				// still read before the wipe below.
				if(!"".equals(dataNumber) && dataNumber!= null){
					m_endFileDataNumber =  Integer.parseInt(dataNumber);
				}else {
					isError = true;
				}
				dataNumber = keyValues.get("m_startFileIndex");
				if(!"".equals(dataNumber) && dataNumber!= null){
					m_startFileIndex = Integer.parseInt(dataNumber);
				}else {
					isError = true;
				}
				dataNumber = keyValues.get("m_endFileIndex");
				if(!"".equals(dataNumber) && dataNumber!= null){
					m_endFileIndex = Integer.parseInt(dataNumber);
				}else {
					isError = true;
				}
				DataAnalyseManage.showLogV("m_maxFileDataNumber = "
						+ keyValues.get("m_maxFileDataNumber"));
				// m_isFirst becomes true only when config.txt does not exist at all.
				m_isFirst = false;
				if(isError){
					deleteAllData();
				}
			} else {
				m_isFirst = true;
			}
		} catch (Exception e) {
			// A non-numeric value makes parseInt throw, which also ends in a full wipe.
			deleteAllData();
			e.printStackTrace();
		}
	}

	/**
	 * Deletes config.txt, zeroes the three counters and deletes whichever of dataAnalyse0.txt
	 * through dataAnalyse999.txt exist; m_endFileFull is left unchanged.
	 */
	public void deleteAllData() {
		try {
			String configName = CONFIG_FILENAME + ".txt";
			// 删除已有的数据
			DiskData.deleteDiskFile(configName);
			m_endFileDataNumber = 0;
			m_startFileIndex = 0;
			m_endFileIndex = 0;
			for (int i = 0; i < 1000; i++) {
				String fileName = DATAFILE_PREFIX + i + "." + "txt";
				System.out.println("fileName = " + fileName);
				if (DiskData.fileIsExists(fileName)) {
					System.out.println("fileName have = " + fileName);
					DiskData.deleteDiskFile(fileName);
				} else {
					System.out.println("fileName no = " + fileName);
					continue;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 当前有多少个文件
	public int getFileNumber() {
		// For example, start 3, end 5 and 20 records in the end file give 3; an end file with zero
		// records is not counted.
		int fileNum = m_endFileIndex - m_startFileIndex;
		if (m_endFileDataNumber != 0) {
			fileNum++;
		}
		return fileNum;
	}
	
	// 检测最多存储1000个文件，超出时删除最早的100个
	public void checkFileIsFull() {
		// Above 1000 files, deletes the 100 oldest and advances m_startFileIndex once per file,
		// then saves the counters at once so a restart does not point at deleted files.
		if (getFileNumber() > 1000) {
			for (int i = 0; i < 100; i++) {
				String fileName = DATAFILE_PREFIX + m_startFileIndex + "."
						+ "txt";

				DiskData.deleteDiskFile(fileName);
				m_startFileIndex++;
			}
			// 修改配置文件
			writeConfig();
		}
	}
}
