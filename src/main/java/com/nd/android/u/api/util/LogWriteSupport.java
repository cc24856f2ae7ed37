/*
 * Appends timestamped lines to a log file on external storage and prunes old log files from the
 * same directory. The constructor runs init, which builds the directory path, creates the
 * directory and opens an append-mode writer on a file named from the current time. Only when
 * storage was mounted does it start a one-off background thread that deletes expired files.
 * recordLog writes through that shared writer and onDestroy closes it. File names double as
 * creation times: the part before the first dot is parsed back with the same pattern that produced
 * it.
 */
package com.nd.android.u.api.util;

import android.os.Environment;
import android.util.Log;

import com.nd.android.u.IMSConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogWriteSupport {

    private String LOG_PATH_SDCARD_DIR;
    /**
     * Expiry window used by canDeleteSDLog: a file is removed once its name-time is more than this
     * many days before now.
     */
    private static final int SDCARD_LOG_FILE_SAVE_DAYS = 2; // Sd卡中日志文件的最多保存天数
    private SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //日志的输出格式
    /**
     * Contains no colons so it can appear in a file name; canDeleteSDLog parses names with this
     * same formatter, so changing it changes which files are recognised as expired.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HHmmss");//日志文件格式
    private  final static String TAG="LogWriteSupport";
    /**
     * Stays null when storage was not mounted or the file could not be opened, in which case
     * recordLog silently writes nothing.
     */
    private OutputStreamWriter writer;

    LogWriteSupport(){
        // The cleanup thread runs only if init found mounted storage, and it runs once per
        // instance, not periodically.
        if(init()){
            new Thread(){
                @Override
                public void run() {
                    handleLog();
                }			
            }.start();
        
        }
    }
    
    private boolean init(){
    	boolean isInit=true;
        if(!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))){
            Log.i(TAG, "no find SD card");
            isInit=false;
        }else{
        	LOG_PATH_SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() +File.separator + IMSConfiguration.getPATH()+"/"+File.separator +"log";
        	Log.v(TAG, "LOG_PATH_SDCARD_DIR: "+LOG_PATH_SDCARD_DIR);
            createLogDir();    //创建日志文件夹
            try {
                // Opening in append mode means a second open within the same second reuses the
                // existing file instead of truncating it.
                writer = new OutputStreamWriter(new FileOutputStream(getLogPath(), true));
                
            } catch (FileNotFoundException e) {
                 Log.e(TAG, e.getMessage(),e);
            }

            Log.i(TAG, "LogService onCreate");
            
        }
        return isInit ; 
    }
    
    /**
     * 返回以当前时间命名的日志文件路径
     */
    public String getLogPath(){
        createLogDir();    //创建日志文件夹
        // One file per second of creation: two calls in the same second return the same name.
        String logFileName = sdf.format(new Date())+".log";
        Log.d(TAG, "Log stored in SDcard, the path is:"+ LOG_PATH_SDCARD_DIR+File.separator+logFileName);
        return LOG_PATH_SDCARD_DIR+File.separator+logFileName;
    }
    
    /**
     * 创建日志文件夹
     */
    private void createLogDir(){
        File dirFile = new File(LOG_PATH_SDCARD_DIR);
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){              
            if(!dirFile.isDirectory()){
               boolean mkOK=  dirFile.mkdirs();
               if(!mkOK)
                   Log.v(TAG,"move file failed,dir is not created succ");
            }
        }  
    }
    
    
    /**
     * 处理日志
     */
    public void handleLog(){
        deleteSDcardExpiredLog();
    }
    
    
    /**
     * 删除过期的日志
     */
    private void deleteSDcardExpiredLog(){
        File dirFile = new File(LOG_PATH_SDCARD_DIR);
        // If the directory does not exist yet, nothing is deleted.
        if(dirFile.isDirectory()){
            File[] fileArr = dirFile.listFiles();
            for(File logFile : fileArr){
                String fileName= logFile.getName();
                //根据文件名解析出文件的创建时间的
                String createDateInfo = getFileNameWithoutExtension(fileName);
                // Names that do not parse make canDeleteSDLog return false, so unrelated files in
                // the directory are kept.
                if (canDeleteSDLog(createDateInfo)) {
                    logFile.delete();
                    Log.d(TAG, "delete expired log success,the log path is:"
                                    + logFile.getAbsolutePath());
                }
            }
        }
    }
    
    /**
     * 根据文件创建的时间判断是否可以删除
     */
    public boolean canDeleteSDLog(String createDateStr){
        boolean canDelete=false;
        Calendar calendar=Calendar.getInstance();
        // The cutoff is exact to the second: with a two-day window, a file named 49 hours ago is
        // deleted while one named 47 hours ago is kept.
        calendar.add(Calendar.DATE, -SDCARD_LOG_FILE_SAVE_DAYS); //Sd卡中日志文件的最多保存天数
        Date expiredDate = calendar.getTime();
        Date createDate;
        try {
            // A name that does not start with the file-name pattern throws ParseException, which
            // is logged and leaves canDelete false.
            createDate = sdf.parse(createDateStr);
            canDelete = createDate.before(expiredDate);
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(),e);
        }
        return canDelete;
    }
    
    
    /**
     * 记录日志
     */
    public void recordLog(String msg)
    {
        if(writer!=null)
        {
            try {
            	Date time=new Date();
                writer.write(myLogSdf.format(time) + " : "+msg);
                writer.write("\n\r");
                // Flushing after every message keeps each recorded line on disk even if onDestroy
                // is never called.
                writer.flush();
                
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage(),e);
            }
        }  
        
    }
    
    /**
     * 返回不带扩展后缀的文件名
     */
    private String getFileNameWithoutExtension(String fileName){
        // Null or dot-less names are returned unchanged; otherwise everything from the first dot
        // is dropped, so "a.b.log" becomes "a".
        if(fileName==null || fileName.indexOf(".")==-1)
            return fileName;
        
        return fileName.substring(0, fileName.indexOf("."));
    }

	public void onDestroy() {
		// Written before closing so the shutdown is the last line of the file.
		recordLog("LogWriteSupport onDestroy");
        if(writer!=null)
        {
            try {
            	writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
	}
    
}
