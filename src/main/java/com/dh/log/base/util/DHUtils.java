/*
 * Utility code for a logging component that picks a cache directory, stores records as one JSON
 * value per line in a file, and sends JSON to a server as a gzip-compressed POST. The batch post
 * splits records into groups of ten and hands each group to DHExecutorManager. When a group
 * succeeds, localDeletePostLog rewrites the file without that group's records. postServer chooses
 * HTTPS or HTTP from the URL prefix, and on a non-200 answer or I/O error retry posts once to a
 * spare URL on the same thread. Reflection helpers build an object from a Context constructor and
 * pass it JSON, next to date formatting, DNS lookup and a configuration GET.
 */
package com.dh.log.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dh.framework.utils.DHHttpUtils;
import com.dh.log.DHExecutorManager;
import com.dh.log.DHLogger;
import com.dh.framework.callback.DHHttpCallBack;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHUtils {

	/**
	 * External storage is used only when it is mounted; otherwise the app's internal cache
	 * directory is returned.
	 */
	public static String getDiskCacheDir(Context context) {
		return (checkSDCard()) ? getExternalCacheDir(context).getPath()
				: getAppCacheDir(context);
	}
	
	public static File getExternalCacheDir(Context context) {
		// The result is <external storage root>/<package name>/log_cache/, and the directory is
		// not created here; the write methods create missing parents.
		String cacheStr = "/"+context.getPackageName()+"/log_cache/";
		final File cacheFile = new File(Environment.getExternalStorageDirectory().getPath()+cacheStr);
		return cacheFile;	 
	}
	
    public static boolean checkSDCard() {
        String flag = Environment.getExternalStorageState();  
        // Only MEDIA_MOUNTED counts, so storage mounted read-only gives false.
        if (android.os.Environment.MEDIA_MOUNTED.equals(flag)) {  
            return true;  
        } else {  
            return false;  
        }
    }
    
    public static String getAppFilesDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
    
    public static String getAppCacheDir(Context context) {
        return context.getCacheDir().getPath();
    }
    
    public static void clearInfoForFile(String fileName) {
    	// A null or empty name does nothing.
    	if (!TextUtils.isEmpty(fileName)) {
        	File file = new File(fileName);
        	clearInfoForFile(file);
    	}
    }
    
    /**
     * Opening a FileWriter without append truncates the file, so this leaves an empty file,
     * creating it first if it is missing; an IOException is printed and swallowed.
     */
    public static void clearInfoForFile(File file) {
		try {
			if(!file.exists()) {
				file.createNewFile();  
			}
			FileWriter fileWriter = new FileWriter(file);  
			fileWriter.write("");  
			fileWriter.flush();
            fileWriter.close(); 			
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Each line is parsed as one JSONObject, which matches the one-record-per-line layout that the
	 * append writes produce. A missing file gives null rather than an empty list, and an I/O error
	 * part way returns the records read so far.
	 */
	public static List<JSONObject> readFile(File f){
		List<JSONObject> records = new ArrayList<JSONObject>();
		if (!f.exists()) {
			return null;
		}
		try {
			FileInputStream is = new FileInputStream(f);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String data = "";
			try {
				// A line that is not valid JSON, such as a truncated record, is skipped and
				// reading goes on with the next line.
				while((data = br.readLine())!= null){
				    try {
				        records.add(new JSONObject(data));
				    } catch (JSONException e) {
				        DHLogger.e(e.toString());
				    }
				}
			} catch (IOException ioex) {
				DHLogger.e(ioex.toString());
			} finally{	
				is.close();
				br.close();
			}
		} catch (Exception ex) {
			DHLogger.e(ex.toString());
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}//endof try
		return records;
	}
	
	/**
	 * This is the same line-by-line reader as the File overload, but each line must hold a
	 * JSONArray; a missing path gives null.
	 */
	public static List<JSONArray> readFile(String path){
		List<JSONArray> records = new ArrayList<JSONArray>();
		try {
			File f = new File(path);
			if (!f.exists()) {
				return null;
			}
			FileInputStream is = new FileInputStream(f);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String data = "";
			try {
				while((data = br.readLine())!= null){
				    try {
				        records.add(new JSONArray(data));
				    } catch (JSONException e) {
				        DHLogger.e(e.toString());
				    }
				}
			} catch (IOException ioex) {
				DHLogger.e(ioex.toString());
			} finally{	
				is.close();
				br.close();
			}
		} catch (Exception ex) {
			DHLogger.e(ex.toString());
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}//endof try
		return records;
	}
	
	public static boolean writeStringToFile(String strSource, String fileName, boolean isAppend) {
		// An empty destFilePath is passed, and fileName is treated as the full path.
		return writeStringToFile(strSource,"",fileName,isAppend);
	}
	
	/**
	 * destFileName is the full target path and destFilePath is not read. Null or empty text writes
	 * nothing and returns false. In append mode a "\n" follows the text, so repeated appends build
	 * one record per line for readFile; in overwrite mode the text is written as-is. getBytes()
	 * uses the platform default charset.
	 */
	public static boolean writeStringToFile(String strSource, String destFilePath, String destFileName, boolean isAppend) {
		boolean result = false;
		if (!TextUtils.isEmpty(strSource)) {
			try {				
				File file = new File(destFileName);
				File parentFile = file.getParentFile();
				if(!parentFile.exists() )
					parentFile.mkdirs();
				if (!file.exists()) 
					file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file, isAppend);
				try {
					byte[] buffer = strSource.getBytes();
					fos.write(buffer);
					if (isAppend) {
						String end = "\n";
						byte[] btEnd = end.getBytes();
						fos.write(btEnd);
					}
					fos.flush();
					result = true;
				} catch (IOException ioex) {
					DHLogger.e(ioex.toString());
				} finally {
					fos.close();
				}
			} catch (Exception ex) {
				DHLogger.e(ex.toString());
			} catch (OutOfMemoryError o) {
				o.printStackTrace();
			}
		}
		return result;
	}	
	
	/**
	 * This is the File-target form of the same write: parent directories are made, a newline
	 * follows only in append mode, and true is returned only after the bytes are flushed.
	 */
	public static boolean writeStringToFile(String strSource, String destFilePath, File file, boolean isAppend) {
		boolean result = false;
		if (!TextUtils.isEmpty(strSource)) {
			File parentFile = file.getParentFile();
			if(!parentFile.exists() )
				parentFile.mkdirs();
			try {				
				if (!file.exists()) 
					file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file, isAppend);
				try {
					byte[] buffer = strSource.getBytes();
					fos.write(buffer);
					if (isAppend) {
						String end = "\n";
						byte[] btEnd = end.getBytes();
						fos.write(btEnd);
					}
					fos.flush();
					result = true;
				} catch (IOException ioex) {
					DHLogger.e(ioex.toString());
				} finally {
					fos.close();
				}
			} catch (Exception ex) {
				DHLogger.e(ex.toString());
			} catch (OutOfMemoryError o) {
				o.printStackTrace();
			}
		}
		return result;
	}	
	
	public static boolean isInMainThread(){
		// A thread is the main thread exactly when its Looper is the main Looper; a thread with no
		// Looper gets null and so false.
		return Looper.myLooper() == Looper.getMainLooper();
	}
    
    /**
     * A null or empty list does nothing. Up to ten records go out as a single batch; larger lists
     * are cut into full batches of ten plus one batch for the rest. For example, 23 records give
     * count 2 and remainder 3, which makes batches 0–9, 10–19 and 20–22. Each batch is posted on
     * its own, and only a batch that succeeds is removed from the file, so a failed batch stays
     * there.
     */
    public static void post(final Context context ,final String url ,List<JSONObject> postData, final File file) {
    	if(postData != null && postData.size()>0){
    		if(postData.size() <= 10){
				JSONArray array = new JSONArray();
				for(JSONObject json : postData) {
					array.put(json);
				}
				post(context, url, array.toString(), new DHHttpCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// The array captured here is exactly what was sent, so only these records
						// are dropped from the file.
						localDeletePostLog(array,file);
					}
					@Override
					public void onFailure(Throwable t, int errorNo,
							   String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

				});
				return ;
			}
			// With 20 records, count is 2 and remainder 0, so two full batches go out and the tail
			// step below is skipped.
			int count = postData.size() / 10;
			int remainder = postData.size() % 10;
			boolean isZero = false;
			if(remainder == 0){
				isZero = true;
			}
			for(int i=0;i<count;i++){
				JSONArray array = new JSONArray();
				// Batch i takes indices i*10 up to (i+1)*10 - 1, so batch 1 takes 10–19.
				for(int j=i*10;j < (i+1)*10;j++){
					array.put(postData.get(j));
				}
				post(context, url, array.toString(), new DHHttpCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						localDeletePostLog(array,file);
					}
					@Override
					public void onFailure(Throwable t, int errorNo,
							   String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
			}
			if(!isZero){
				JSONArray array = new JSONArray();
				// The tail starts right after the last full batch; for 23 records that is 20, 21
				// and 22.
				for(int k=count*10; k < postData.size(); k++){
					array.put(postData.get(k));
				}
				post(context, url, array.toString(), new DHHttpCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						localDeletePostLog(array,file);
					}
					@Override
					public void onFailure(Throwable t, int errorNo,
							   String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
			}
    	}
    }
    
    /**
     * The file is read again and, for each sent record, the first line whose string form equals it
     * is removed, so with duplicates only one copy goes per sent record. The file is then
     * truncated and the remaining records are appended back one per line. The match depends on
     * toString giving the same key order.
     */
    private static void localDeletePostLog(JSONArray array, File file){
		List<JSONObject> allList = readFile(file);
		for(int i=0;i<array.length();i++){
			try {
				JSONObject object = array.getJSONObject(i);
				for(JSONObject obj : allList){
					if(obj.toString().equals(object.toString())){
						// The loop breaks right after the remove, so the list iterator never
						// advances after the change and cannot throw
						// ConcurrentModificationException.
						allList.remove(obj);
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	clearInfoForFile(file);
    	for(JSONObject obj : allList){
			writeStringToFile(obj.toString(), "", file, true);
		}
    }

	/**
	 * The UTF-8 JSON is gzip-compressed in memory first, so Content-Length can carry the exact
	 * compressed size. The measured time covers only opening the output stream and writing the
	 * body, and it is reported through addRequestTaken. A 200 answer calls onSuccess, and any
	 * other outcome goes to retry before onFailure.
	 */
	@SuppressLint("NewApi")
	private static void postHTTPSServer(Context context, String url, String json, DHHttpCallBack<String> callBack) {
		HttpsURLConnection conn = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gzipOut = new GZIPOutputStream(baos);
			gzipOut.write(json.getBytes(Charset.forName("UTF-8")));
			// finish() writes the gzip trailer into baos; without it the body sent would be an
			// incomplete gzip stream.
			gzipOut.finish();
			URL dataUrl = new URL(url);
			conn = (HttpsURLConnection) dataUrl.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty("Charset", "UTF-8");
			
			conn.setRequestProperty("Content-Encoding", "gzip");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Accept-Encoding", "gzip");
			long contentLen = baos.toByteArray().length;
			conn.setRequestProperty("Content-Length", String.valueOf(contentLen));
			// The connect timeout is 60 s, and the read timeout is 6 s here against 2 s in the
			// HTTP variant.
			conn.setConnectTimeout(60000);
			// 读取超时
			conn.setReadTimeout(6000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			
			long readyRequest = System.currentTimeMillis();
			OutputStream out = conn.getOutputStream();
			out.write(baos.toByteArray());
			out.flush();
			out.close();
			long finishRequest = System.currentTimeMillis();
			long requestTaken = finishRequest - readyRequest;
			addRequestTaken(url, requestTaken);
			// getResponseCode waits for the server's answer, so the read timeout applies at this
			// point.
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				if (callBack != null) {
					callBack.onSuccess("post json success");
				}
			} else {
				// The retry at a spare URL runs synchronously and answers the callback itself.
				if (!retry(context, url, json, callBack) && callBack != null) {
					callBack.onFailure(null, 0, " response code " + conn.getResponseCode());
				}
			}
		} catch (MalformedURLException e) {
			// A malformed URL also goes through retry, so a spare URL can still be tried.
			if (!retry(context, url, json, callBack) && callBack != null) {
				callBack.onFailure(e, 0, "post json error " + e.toString());
			}
		} catch (IOException e) {
			if (!retry(context, url, json, callBack) && callBack != null) {
				callBack.onFailure(e, 0, "post json error " + e.toString());
			}
		} finally {
			// The spare post in retry runs inside the try block, so this connection is
			// disconnected only after the spare attempt has finished.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * This is the plain-HTTP twin of postHTTPSServer, with the same gzip body, timing and retry
	 * path, but a 2 s read timeout and no setUseCaches(false).
	 */
	@SuppressLint("NewApi")
	private static void postHTTPServer(Context context, String url, String json, DHHttpCallBack<String> callBack) {
		HttpURLConnection conn = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gzipOut = new GZIPOutputStream(baos);
			gzipOut.write(json.getBytes(Charset.forName("UTF-8")));
			gzipOut.finish();
			URL dataUrl = new URL(url);
			conn = (HttpURLConnection) dataUrl.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty("Charset", "UTF-8");
			
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Encoding", "gzip");
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setConnectTimeout(60000);
			// 读取超时
			conn.setReadTimeout(2000);
			conn.setRequestProperty("Content-Length", String.valueOf(baos.toByteArray().length));
			conn.setDoOutput(true);
			long readyRequest = System.currentTimeMillis();
			OutputStream out = conn.getOutputStream();
			out.write(baos.toByteArray());
			out.flush();
			out.close();
			long finishRequest = System.currentTimeMillis();
			long requestTaken = finishRequest - readyRequest;
			addRequestTaken(url, requestTaken);
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				if (callBack != null) {
					callBack.onSuccess("post json success");
				}
			} else {
				if (!retry(context, url, json, callBack) && callBack != null) {
					callBack.onFailure(null, 0, " response code " + conn.getResponseCode());
				}
			}
		} catch (MalformedURLException e) {
			if (!retry(context, url, json, callBack) && callBack != null) {
				callBack.onFailure(e, 0, "post json error " + e.toString());
			}
		} catch (IOException e) {
			if (!retry(context, url, json, callBack) && callBack != null) {
				callBack.onFailure(e, 0, "post json error " + e.toString());
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The static DHPlatform.addRequestTaken(String, long) is looked up and called by reflection.
	 * Any failure, such as the class being absent, is only logged, so posting goes on without it.
	 */
	private static void addRequestTaken(String url, long requestTaken) {
		try {
			com.dh.framework.utils.Reflection.invokeStaticMethod(
					"com.dh.platform.DHPlatform", "addRequestTaken",
					new Class[] {String.class,long.class},url, requestTaken);
		} catch (Exception e) {
			Log.e("LogSDK", "LogSDK DHUtils addRequestTaken exception:" + e.toString());
		}

	}
    @SuppressLint("NewApi")
    private static void postServer(Context context, String url, String json, DHHttpCallBack callBack) {
        // The scheme test is a case-insensitive "https" prefix; every other URL takes the plain
        // HttpURLConnection path.
        if (url.toLowerCase().startsWith("https")) {
        	postHTTPSServer(context, url, json, callBack);
        } else {
        	postHTTPServer(context, url, json, callBack);
        }
    }
    
    /**
     * The network work runs in a task given to DHExecutorManager, so this returns at once, and the
     * callback fires on whichever thread runs that task.
     */
    @SuppressLint("NewApi")
    public static void post(final Context context,final String url,
                            final String json, final DHHttpCallBack callBack){
    	DHExecutorManager.post(new Runnable(){

			@Override
			public void run() {
				postServer(context, url, json, callBack);
			}
    		
    	});
    }
    
    @SuppressLint("NewApi")
    public static void syncPost(final Context context,final String url,
                            final String json, final DHHttpCallBack callBack){
    	// This is the same request as post but run on the caller's thread, which blocks until the
    	// request, any spare retry and the callback are done.
    	postServer(context, url, json, callBack);
    }
    
    @SuppressLint("NewApi")
    public static void post(Context context ,String url ,JSONObject json, DHHttpCallBack callBack) {
    	// A single object is wrapped in a one-element array, so the server gets the same array
    	// shape as from batch posts.
    	JSONArray array = new JSONArray();
    	array.put(json);
		post(context, url, array.toString(), callBack);
    }
    
    /**
     * 通过POST形式 向服务器提交数据
     */
    public static void post(Context context ,String url ,ConcurrentHashMap<String, String> data, DHHttpCallBack callBack) {
    	// The map becomes one JSON object with string values and is then sent as a one-element
    	// array.
    	JSONObject json = new JSONObject(data);
		post(context, url, json, callBack);
    }
    
    public static void pushInfo(Class<?> clazz,JSONObject json,Object context){
    	// Nothing is pushed when instance cannot build the object.
    	Object object = instance(clazz,context);
    	if(object != null)
    		pushInfo(object, json,context);
    }
	
    /**
     * Only the first public method whose name contains "pairValue" is called with json, because
     * the loop breaks after it even if the call fails. When several such methods exist, which one
     * comes first depends on the order getMethods returns, which Java does not fix.
     */
    public static void pushInfo(Object object,JSONObject json,Object context){

		Method[] methods = object.getClass().getMethods();
		for (Method method : methods) {
			if(method.getName().contains("pairValue")){
				try {
					method.invoke(object, json);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
    
    /**
     * A public constructor that takes exactly one Context is required. The context argument is
     * passed as-is, and a non-Context value ends in IllegalArgumentException. Every reflection
     * failure is printed and gives null.
     */
    public static Object instance(Class<?> clazz,Object context){
    	if(clazz == null)
    		return null;
    	Object result = null;
    	try {
    		Constructor<?> cons = clazz.getConstructor(Context.class);
			result =cons.newInstance(context);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
    	return result;
    }
    
    public static String formatDate(long time){
        // The pattern uses colons in the date part too, so 0 ms in UTC prints as 1970:01:01
        // 00:00:00, in the device's default time zone. A new formatter is built on each call
        // because SimpleDateFormat is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        Date curDate    =   new   Date(time);
		return formatter.format(curDate);
    }
	
	/**
	 * Runs on the caller's thread. The response lines are joined without line breaks.
	 */
	public static void getConfig(Context context, String url, String appid, String uuid, DHHttpCallBack callBack) {
		// The product and device ids travel as request headers, and imei is always sent empty.
		HttpURLConnection conn = null;
		try {
			URL dataUrl = new URL(url);
			conn = (HttpURLConnection) dataUrl.openConnection();
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("product_id", appid);
			conn.setRequestProperty("device_id", uuid);
			conn.setRequestProperty("imei", "");
			conn.setRequestProperty("package_name", context.getPackageName());

			conn.setConnectTimeout(60000);
			conn.setReadTimeout(2000);

			conn.setDoInput(true);
			conn.setRequestMethod("GET");

			// On 200 the body lines are joined and passed to onSuccess; every other code ends in
			// onFailure with that code in the message.
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				InputStream in = conn.getInputStream();
				if (in != null) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					StringBuilder result = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						result.append(line);
					}
					String content = result.toString();
					if(callBack != null)
						callBack.onSuccess(content);
				}else {
					if(callBack != null)
						callBack.onFailure(null, 0, " response content is null ");
				}
			} else {
				if (callBack != null) {
					callBack.onFailure(null, 0, " response code " + conn.getResponseCode());
				}
			}
		} catch (MalformedURLException e) {
			if(callBack != null) {
				callBack.onFailure(e, 0, "post json error " + e.toString());
			}
		} catch (IOException e) {
			if(callBack != null) {
				callBack.onFailure(e, 0, "post json error " + e.toString());
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}


	/**
	 * The result is never null: it holds each resolved address as text, or is empty when the host
	 * is unknown.
	 */
	public static String[] hostDns (String host) {

		String[] ipAddressArr = new String[0];
		try {
			InetAddress[] inetAddressArr = InetAddress.getAllByName(host);
			if (inetAddressArr != null && inetAddressArr.length > 0) {
				ipAddressArr = new String[inetAddressArr.length];
				for (int i = 0 ; i < inetAddressArr.length ; i++){
					ipAddressArr[i] = inetAddressArr[i].getHostAddress();
				}

			}

		} catch (UnknownHostException e) {
			e.printStackTrace();
			ipAddressArr = new String[0];
		}

		return ipAddressArr;
	}

	/**
	 * Returns whether str contains any special punctuation character.
	 */
	public static boolean compileExChar(String str){
		// One character class of ASCII and full-width punctuation, so find() is true as soon as
		// any single listed character occurs. For example, "a.b" gives true because of '.', while
		// "abc_1-2" gives false because neither '_' nor '-' is listed.
		String limitEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern pattern = Pattern.compile(limitEx);
		Matcher m = pattern.matcher(str);

		return m.find();
	}

	/** Set on this thread while a spare URL is tried, so two hosts that are each other's spare don't loop. */
	private static final ThreadLocal<Boolean> sparing = new ThreadLocal<Boolean>();

	/**
	 * Does nothing and returns false when DHHttpUtils or its switchSpareUrl method cannot be found
	 * by reflection, when the failed URL was itself a spare, or when no spare URL comes back; true
	 * when the spare URL was tried.
	 */
	private static boolean retry(final Context context, final String url,
							  final String json, final DHHttpCallBack<String> callBack) {
		String newUrl = "";
		// A post to a spare URL that fails calls back into retry on the same thread; this check
		// ends that nested call so that the spare reports the failure itself.
		if (Boolean.TRUE.equals(sparing.get())) {
			return false;
		}
		try {

			// The lookup only checks that the class and method exist, and the call below is made
			// directly.
			Class httpUtilsClass = Class.forName("com.dh.framework.utils.DHHttpUtils");
			Method methodSwitch = httpUtilsClass.getMethod("switchSpareUrl",
					Context.class, String.class);
		} catch (NoSuchMethodException e) {
			DHLogger.d("switchSpareUrl 不存在");
			return false;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			DHLogger.d("DHHttpUtils 不存在");
			return false;
		}
		// A null or empty spare URL makes this return false, so the caller reports its own
		// failure.
		newUrl = DHHttpUtils.switchSpareUrl(context, url);
		if (!TextUtils.isEmpty(newUrl)) {
			DHLogger.d("retry : " + newUrl);
			// A failure of the spare answers the callback itself, without a further spare.
			sparing.set(true);
			try {
				// postServer runs synchronously here rather than through the executor, so the
				// sparing flag is still set when a failing spare post reaches retry again.
				postServer(context, newUrl, json, callBack);
			} finally {
				// The flag is cleared in finally so it does not stay on a pooled thread and block
				// retries for later posts.
				sparing.remove();
			}
			return true;
		}
		return false;
	}

	/**
	 * Checks by reflection that DHHttpUtils.switchSpareUrl is present before calling it;
	 * returns an empty string when it is not.
	 */
	public static String trySwitchSpareUrl(Context context, String url) {
		String newUrl = "";
		try {
			Class httpUtilsClass = Class.forName("com.dh.framework.utils.DHHttpUtils");
			Method methodSwitch = httpUtilsClass.getMethod("switchSpareUrl",
					Context.class, String.class);
		} catch (NoSuchMethodException e) {
			DHLogger.d("switchSpareUrl 不存在");
			return newUrl;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			DHLogger.d("DHHttpUtils 不存在");
			return newUrl;
		}
		// Whatever switchSpareUrl returns, including null or an empty string, is passed back
		// unchanged.
		newUrl = DHHttpUtils.switchSpareUrl(context, url);
		return newUrl;
	}
}
