/*
 * Collects device and session fields into the shared Constant arrays, then runs background threads
 * for the rest. One thread flushes the in-memory event buffer to numbered files on disk every 2
 * seconds, wrapping each chunk in "!#" markers. A second thread uploads the finished files
 * compressed through HttpUtil about every 30 seconds and deletes each one the server accepts. A
 * third posts device info until it is accepted. With Constant.isDebug set, only the device-info
 * thread starts; the flush and upload threads do not.
 */
package com.mitanix.sdk.dataAnalyse;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.mitanix.sdk.data.util.SaveManager;
import com.mitanix.sdk.dataAnalyse.DataManage.BuffDataManage;
import com.mitanix.sdk.dataAnalyse.DataManage.DiskData;
import com.mitanix.sdk.dataAnalyse.DataManage.DiskFileConfigManage;
import com.mitanix.sdk.dataAnalyse.netWork.HttpUtil;
import com.mitanix.sdk.dataAnalyse.netWork.ZipUtil;

import org.json.JSONObject;

public class DataAnalyseManage 
{
	private static DataAnalyseManage instance = null;

	public DataAnalyseManage() {}

	public static DataAnalyseManage getInstance() 
	{
		if (instance == null) 
			instance = new DataAnalyseManage();
		return instance;
	}

	/**
	 * Static so that the static toast helper can reach it. It is set by init, and every permission
	 * check in the background threads reads it, so init must run before any of them.
	 */
	static Activity m_activity = null;
	
	long startTime = 0;

	/**
	 * Read by the flush loop and the upload loop, which keep sleeping and skip their work while it
	 * is true. The device-info loop ignores it.
	 */
	public boolean m_isPause = false;

	/**
	 * setDataDefault runs first, so m_isSend starts true and the upload thread sends on its first
	 * pass. BaseDataTools.init runs ahead of setDataValue, which reads its getters. The disk
	 * config is read before the threads that use it start.
	 */
	public void init(Activity activity,String channlId,String gameVer) 
	{
		m_activity = activity;
		
		SaveManager.getInstance().read(m_activity);
		
		setDataDefault();
		BaseDataTools.init(activity);
		setDataValue(channlId, gameVer);
		
		DiskData.init(activity);
		DiskData.getDataDir();
		DiskFileConfigManage.getInstance().readConfig();
		
		if(!Constant.isDebug)
		{
			startWriteUpdate();
			startUpdateServer();
		}
		
		getInstance().sendDeviceInfoServer();
		
	}
	
	/**
	 * Index 1 of each Constant array holds the value and index 0 the key used in outgoing records.
	 * The pair is also persisted through SaveManager.
	 */
	public void setProvinceCity(String p,String c)
	{
		Constant.data_province[1] = p;
		Constant.data_city[1] = c;
		SaveManager.getInstance().save(m_activity, p, c);
	}
	
	public void setHttpAddress(String add)
	{
		Constant.sendHttpAddress = add;
	}

	// //////////write data////////////////
	public void buffDataWrite() 
	{
		// Does nothing without write-storage permission. Each buffered chunk goes to the file name
		// the config hands out.
		int testExternalStoragePermission = ContextCompat.checkSelfPermission(m_activity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (testExternalStoragePermission == PackageManager.PERMISSION_GRANTED) 
		{
			
			DiskData.getDataDir();
			
			if(Constant.isLog)
				initLogUUID();
				
			try
			{
				
				boolean isWirteSuccess;
				
				if(BuffDataManage.getInstance().isHaveData())
				{
					// A full end file has its record count reset to zero before new chunks are
					// written.
					if(DiskFileConfigManage.getInstance().isEndFileFull())
					{
						DiskFileConfigManage.getInstance().m_endFileDataNumber = 0;
					}
					
					int writeFileNumber = BuffDataManage.getInstance().getBuffWriteFileNumber();
					
					showLogV("write Data number>> "+writeFileNumber );
					
					String testWriteFileName;
					for(int i = 0;i<writeFileNumber;i++)
					{
						testWriteFileName = DiskFileConfigManage.getInstance().getWriteFileName();
						
						// sendDataServer skips any file that does not both start and end with
						// "!#". A write cut off before the closing marker therefore stays on disk
						// unsent.
						String startData = "!#";
						String endData = "!#";
						DiskData.writeBuffDataToDisk(testWriteFileName, startData, true);
						String buffData = BuffDataManage.getInstance().getBuffData();
						isWirteSuccess = DiskData.writeBuffDataToDisk(testWriteFileName, buffData, true);
						DiskData.writeBuffDataToDisk(testWriteFileName, endData, true);
						
					
						
						if(Constant.isLog)
						{
							DiskData.writeLogToDisk(DiskFileConfigManage.getInstance().getLogFileName(), "client data counts:"+BuffDataManage.getInstance().getBufferCount()+"  times:"+BaseDataTools.getClientTime()+" status:true", true);
							DiskData.writeLogToDisk(DiskFileConfigManage.getInstance().getLogFileName(), "memory sizes:"+BuffDataManage.getInstance().getMemorySize()+"  times:"+BaseDataTools.getClientTime()+" status:true", true);
							BuffDataManage.getInstance().clearBufferCount();
							int count = DiskData.jsonCount(buffData);
							DiskData.writeLogToDisk(DiskFileConfigManage.getInstance().getLogFileName(), "write local >>>>>count:"+count+"  times:"+BaseDataTools.getClientTime()+" status:"+isWirteSuccess, true);
						}
						
						DiskFileConfigManage.getInstance().setEndFileFull(true);
							
						// The chunk is deleted from the buffer only after the disk writes. An
						// exception thrown before this point skips the deletion and leaves the
						// chunk buffered.
						BuffDataManage.getInstance().deleBuffData();
						
						showLogV("m_endFileDataNumber 1= "+DiskFileConfigManage.getInstance().m_endFileDataNumber);
					}
					
					// The config is checked and persisted once after the loop, and init reads it
					// back on the next start.
					DiskFileConfigManage.getInstance().checkFileIsFull();
					
					DiskFileConfigManage.getInstance().writeConfig();
					
					showLogV("m_endFileDataNumber 2= "+DiskFileConfigManage.getInstance().m_endFileDataNumber);
					
				}
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}
	}
	
	public void initLogUUID()
	{
		DiskData.writeLogToDisk(DiskFileConfigManage.getInstance().getLogFileName(), "UUID:>>>>>>>>>>>"+BaseDataTools.getUUid(), true);
	}
	
	/**
	 * Only requests an upload. The 30-second thread acts on m_isSend on its next pass.
	 */
	public void seedDataToServer() throws Exception
	{
		if(DiskFileConfigManage.getInstance().isCanNeedServer())
		{
			m_isSend = true;
		}
	}
	
	/**
	 * Polls every 2 seconds and flushes only while READ_PHONE_STATE is granted and m_isPause is
	 * false. buffDataWrite then also checks write-storage permission. An exception escaping the
	 * loop ends the thread.
	 */
	public void startWriteUpdate()
	{
		new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					while(true)
					{
						int isRead = ContextCompat.checkSelfPermission(m_activity,Manifest.permission.READ_PHONE_STATE);
						if(isRead == PackageManager.PERMISSION_GRANTED)
						{
							if(!m_isPause)
							{
								DataAnalyseManage.getInstance().buffDataWrite();
							}
						}
						Thread.sleep(2000L);

					}
				
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}
		}.start();
	}

	public static void setTeseHttpStr(String str) {
		Constant.sendHttpAddress = str;
	}
	
	/**
	 * Retries every 2 seconds until the server answers with status 0, then the thread ends. While
	 * READ_PHONE_STATE is denied it only waits. An error prints its trace and the loop tries again
	 * after 2 seconds.
	 */
	public void sendDeviceInfoServer()
	{
		
		new Thread(new Runnable()
		{

			@Override
			public void run() 
			{
				while(true)
				{
					try{
						
						int isRead = ContextCompat.checkSelfPermission(m_activity,Manifest.permission.READ_PHONE_STATE);
						if(isRead == PackageManager.PERMISSION_GRANTED)
						{
							
							String sendData = GatherDataManage.getDeviceData();
							
							showLogV("seedData_deviceInfo  = "+sendData);
							
							byte[] zipData = ZipUtil.compress(sendData.getBytes());
							String result = HttpUtil.sendPostByte(Constant.sendHttpAddress, zipData);
							showLogV("sent device info result = "+result);
							JSONObject job = new JSONObject(result);
							// The cast needs status to be a JSON integer; a string such as "0"
							// throws and is retried.
							String code = ""+ (int)job.get("status");
							if(code.equals("0"))
							{
								break;
							}
						}
						
						Thread.sleep(2000L);
					
					}catch(Exception e)
					{
						e.printStackTrace();
						SystemClock.sleep(2000L);
					}
					
				}// while
				
			}// run
			
		}).start();
		
		
	}
	
	/**
	 * Walks the files in order from m_startFileIndex, sending one per request. Each accepted file
	 * is deleted through the config and the config is saved. The first rejected file stops the
	 * walk, leaving it and later files for the next pass. The end-file flag is held true during
	 * the walk and cleared after it.
	 */
	public void sendDataServer()
	{
		
		int isRead = ContextCompat.checkSelfPermission(m_activity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (isRead == PackageManager.PERMISSION_GRANTED) 
		{
			showLogV("m_endFileDataNumber 3= "+DiskFileConfigManage.getInstance().m_endFileDataNumber);
			
			boolean isNeedServer = Constant.isDebug;
			
			isNeedServer = DiskFileConfigManage.getInstance().isCanNeedServer();
			
			if(isNeedServer)
			{
				
				showLogV("m_endFileDataNumber 4= "+DiskFileConfigManage.getInstance().m_endFileDataNumber);
				int size = DiskFileConfigManage.getInstance().getFileNumber();
				showLogV("size = "+size);
				int startFileIndex = DiskFileConfigManage.getInstance().m_startFileIndex;
				
				DiskFileConfigManage.getInstance().setEndFileFull(true);
				
				for(int i = 0;i<size;i++)
				{
					String seedFileName = DiskFileConfigManage.getInstance().getFileName(startFileIndex + i);
					String seedData = DiskData.readBuffDataToDisk(seedFileName);
					// replace removes every "!#". A file holding two chunks, such as "!#a!#!#b!#",
					// is therefore sent as "ab".
					if(seedData.startsWith("!#") && seedData.endsWith("!#"))
					{
						seedData = seedData.replace("!#", "");
						
					boolean isSeed = false;
					
					String ln = DiskFileConfigManage.getInstance().getLogFileName();
					
					int clientCount = DiskData.getDiskDataCount(seedFileName);
					
					// A file that held only markers is deleted without a request.
					if(seedData.equals(""))
					{
						DiskFileConfigManage.getInstance().deleteSeedFile();
						DiskFileConfigManage.getInstance().writeConfig();
					}else
					{
						showLogV("seedData = "+seedData); 
						showLogV("seed file name = "+seedFileName);
						try 
						{
							byte[] zipData = ZipUtil.compress(seedData.getBytes());
							
							String result = HttpUtil.sendPostByte(Constant.sendHttpAddress, zipData);
							
							showLogV("result = "+result);
							
							JSONObject job = new JSONObject(result);
							String code = ""+ (int)job.get("status");
							// Status 0 is the only success. Any other code keeps the file and
							// breaks out of the walk below.
							if(code.equals("0"))
							{
								isSeed = true;
								DiskFileConfigManage.getInstance().deleteSeedFile();
								DiskFileConfigManage.getInstance().writeConfig();
								showLogV("send success");
								if(Constant.isDebug)
									showLogV("send success");
								
							}
	
						} catch (Exception e) 
						{
							if(Constant.isDebug)
								showLogV(" error");
							showLogV(" error");
							showLogV("seed file name = error");
							e.printStackTrace();
							
							// An exception aborts the whole pass, skipping the log line and the
							// end-file flag reset below.
							return;
						}
						
						if(Constant.isLog)
							DiskData.writeLogToDisk(ln, "send data >>>>>count :"+clientCount+" time : "+BaseDataTools.getClientTime()+"status:"+isSeed, true);
						if(!isSeed)
							break;
					}
					}
					
				}
				
				DiskFileConfigManage.getInstance().setEndFileFull(false);
				
			}
		}
		
	}
	
	/**
	 * Upload request flag shared across threads. setDataDefault, seedDataToServer and every
	 * 30-second tick set it; the upload loop clears it just before calling sendDataServer.
	 */
	public boolean m_isSend = false;
	
	/**
	 * If a request is pending and the manager is not paused, the loop clears the flag and sends.
	 * It then sleeps 30 seconds and sets the flag again, so uploads run about every 30 seconds.
	 */
	public void startUpdateServer()
	{
		
			new Thread()
			{
				@Override
				public void run() 
				{
					while (true) 
					{
						try {
							if(!m_isPause)
							{
								if(m_isSend)
								{
									m_isSend = false;
									
									sendDataServer();
								}
							}
							Thread.sleep(30000L);
							m_isSend = true;
						} catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				}
			}.start();
	}

	public void setDataDefault() 
	{
		m_isSend = true;
	}

	/**
	 * Filled once at init; data_time is refreshed again each time GatherDataManage builds a common
	 * or device record.
	 */
	public void setDataValue(String channel,String version) 
	{
		Constant.data_channel[1] = channel;
		Constant.data_osVer[1] = BaseDataTools.getOsVer();
		Constant.data_gameVer[1] = version;
		Constant.data_time[1] = BaseDataTools.getClientTime();
		Constant.data_device[1] = BaseDataTools.getDevice();
		Constant.data_resolution[1] = BaseDataTools.getResolution();
		Constant.data_cpu_core[1] = BaseDataTools.getCpuCores();
		Constant.data_rom[1] = BaseDataTools.getRom();
		Constant.data_brand[1] = BaseDataTools.getBrand();
		Constant.data_cpu[1] = BaseDataTools.getCpuName();
		Constant.data_frequency[1] = BaseDataTools.getCpuFreq();
		Constant.data_framework[1] = BaseDataTools.getCpuFrameWork();
		Constant.data_ram[1] = BaseDataTools.getRAM();
	}

	public static void showMakeText(String str) 
	{
		if (Constant.isDebug) 
		{
			Toast toast = Toast.makeText(m_activity, str, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Both log helpers write under the tag "dataAnalyse" and stay silent unless Constant.isDebug
	 * is set.
	 */
	public static void showLogV(String str) {
		if (Constant.isDebug) 
			Log.v("dataAnalyse", str);
	}

	public static void showLogE(String str) {
		if (Constant.isDebug) 
			Log.e("dataAnalyse", str);
	}
	
}
