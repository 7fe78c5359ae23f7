/*
 * Static helpers with no shared state: date formatting and parsing in the yyyy-MM-dd HH:mm:ss
 * pattern, shifting times between zones, file creation, loading downscaled bitmaps from local
 * paths, pulling the last tagged text out of a UTF-8 file, reading JSON replies whose code field
 * is 0 on success, and mapping language names to two-letter codes. Each date method builds its own
 * SimpleDateFormat, so no formatter is shared between calls or threads. The bitmap loaders decode
 * at a reduced sample size and then pass the result through ThumbnailUtils. The string time-zone
 * conversion parses the text, shifts it with the Date overload and formats it again.
 */
package com.tencent.imsdk.android.help.imsdk.base.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;

import com.tencent.imsdk.android.tools.log.IMLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helper {
	/**
	 * Uses the current time when date is null and formats in the device default zone, giving 19
	 * characters with dashes, spaces and colons.
	 */
	public static String translateDate2String(Date date){
		if(date == null ) date = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter   =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		return formatter.format(date);
	}
	

	/**
	 * Same fields as translateDate2String but without separators, giving a 14-digit string whose
	 * text order matches time order.
	 */
	public static String dataString(Date date){
		if(date == null ) date = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter   =   new SimpleDateFormat("yyyyMMddHHmmss");
		return formatter.format(date);
	}
	
	/* compare datetime
	 * return first is earlier than second
	 */
	public static boolean compareTime(String first,String second){
		
		// Both strings are parsed in the default zone. Unparsable text is logged and gives false,
		// and so does a null argument, because the NullPointerException from parse is caught.
		// Equal times also give false because before is strict.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		try {
			Date dt1 = sdf.parse(first);
			Date dt2 = sdf.parse(second);
			if (dt1.before(dt2))  
		    {  
		        return true;
		    }  
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			e.printStackTrace();
		}
		return false;
	}
	
	/* Get date from date string.
	 * use yyyy-MM-dd HH:mm:ss format (GMT+8) to get date
	 */
	public static Date getDateFromString(String time){

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Unlike compareTime, the text is read as GMT+8 wall-clock time, so the resulting instant
		// is eight hours earlier than the same text read as UTC. A parse error leaves date null,
		// and null is returned.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		Date date = null;
		try {
			date = formatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

    /**
     * 创建一个文件 若父目录不存在，则自动创建父目录
     *
     * @param path 文件路径
     */
    public static File createNewFile(String path) throws IOException {
        // path must include a parent directory, because getParentFile returns null for a bare file
        // name.
        File file = new File(path);

        // the file is only created when its parent directory exists or could be created
        if((file.getParentFile().mkdirs() || file.getParentFile().isDirectory()) && !file.exists()){
            // The File is returned even when the parent could not be made or creation failed. An
            // existing file is returned as it is, without being recreated.
            if(!file.createNewFile()) {
                IMLogger.w( "file createNewFile error!!!");
            }
        }
        return file;
    }
	
	/* Get bitmap from local file
	 * 
	 */
	public static Bitmap getLocalBitmap(String url) {
		Bitmap bitmap = null;
		Bitmap thumbBitmap = null;
		try {	 
			// Opening the stream first sends a missing file down the FileNotFoundException path,
			// which returns null. Decoding itself reads by path.
			FileInputStream fis = new FileInputStream(url);
			final BitmapFactory.Options options = new BitmapFactory.Options();

			// use options only to get the origin file`s bounds
			options.inJustDecodeBounds = true;
			// This pass allocates no pixels but fills outWidth and outHeight, which
			// calculateInSampleSize reads.
			BitmapFactory.decodeFile(url, options);
			// Aims at about 96x96. A 960x480 image gives ratios 10 and 5, so the factor is 10.
			options.inSampleSize = calculateInSampleSize(options, 96, 96);
		
			// use other options,will load the real bitmap.
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(url,options);
			fis.close();
		}catch(FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}catch(IOException e) {
			e.printStackTrace();
			return null;
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		
		// After an OutOfMemoryError, bitmap stays null and the method returns null.
		if(bitmap != null){
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
			try{
				// The target size equals the decoded size, so no further scaling is asked for. Any
				// exception leaves the result null.
				thumbBitmap= ThumbnailUtils.extractThumbnail(bitmap,width,height);  
			}catch (Exception e) { 
				e.printStackTrace();
			}
		}

		return thumbBitmap;
	}
	
	public static Bitmap getOriginalLocalBitmap(String url) {
		Bitmap bitmap = null;
		Bitmap thumbBitmap = null;
		try {	 
			FileInputStream fis = new FileInputStream(url);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// 防止内存不够，所以缩小比例
			options.inSampleSize = 10;
			// Decodes straight from the opened stream, so no separate bounds pass is made.
			bitmap = BitmapFactory.decodeStream(fis,null, options);
			fis.close();
		}catch(FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}catch(IOException e) {
			e.printStackTrace();
			return null;
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		
		if(bitmap != null){
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();

			try{
				thumbBitmap= ThumbnailUtils.extractThumbnail(bitmap,width,height);  
			}catch (Exception e) { 
				e.printStackTrace();
			}
			
		}

		return thumbBitmap;
	}
	
	public static Bitmap getOriginalLocalBitmap(String url,Activity activity) {
		Bitmap bitmap = null;
		Bitmap thumbBitmap = null;
		FileInputStream fis = null;
		try {	 
			fis = new FileInputStream(url);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 防止内存不够，所以缩小比例
			options.inSampleSize = 2;
			bitmap = BitmapFactory.decodeStream(fis,null, options);
		}catch(FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}finally {
			if(fis != null)
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		
		if(bitmap != null){
			try {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// activity must be non-null. A failure here or in the scale arithmetic is caught
				// by the outer handler, and null is returned.
				DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		        int screenWidth = dm.widthPixels;
		        int screenHeight = dm.heightPixels;
		        // max always ends at 1 or more, because xScale and yScale both start at 1 and each
		        // is only replaced when its side exceeds the screen, which makes it at least 1. So
		        // the divisions below never divide by zero.
		        int max = 1;
		        int xScale = 1;
		        if (width > screenWidth){
		        	// Integer division truncates. A width of 2500 on a 1080-wide screen gives
		        	// xScale 2, so the result can still be wider than the screen.
		        	xScale = width / screenWidth;
		        }
		        int yScale = 1;
		        if(height > screenHeight){
		        	yScale = height / screenHeight;
		        }
		        // The larger factor is applied to both sides, which keeps the aspect ratio.
		        if (xScale >= yScale){
		        	max = xScale;
		        }else{
		        	max = yScale;
		        }
		        
		        try{
					thumbBitmap= ThumbnailUtils.extractThumbnail(bitmap,width / max,height / max);  
				}catch (Exception e) { 
					e.printStackTrace();
				}
		
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		return thumbBitmap;
	}
	
	static private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Returns 1 when the image fits within the request. Otherwise it returns the larger of the
		// rounded ratios, so a side 1.4 times the target gives 1 and a side 1.5 times the target
		// gives 2.
		if (height > reqHeight || width > reqWidth) {
			
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			
			if (heightRatio >= widthRatio){
				inSampleSize = heightRatio;
			}else{
				inSampleSize = widthRatio;
			}
		}
		return inSampleSize;
	}

	public static String readContentFromFaq(String filePath) throws IOException{
		String data = "";
		String json = "";
		Pattern pattern=null;  
		Matcher m =null;  

		if(filePath ==null)
			return "";

		if (filePath != null && filePath.length() >= 0) {
			File file = new File(filePath);
			// A missing file throws FileNotFoundException out of the method, because the reader is
			// opened outside the try. Read errors are only logged, and whatever was read so far is
			// still searched.
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
	 		StringBuilder sb = new StringBuilder();
	 		String line;
	 		try {
				while((line = reader.readLine())!=null) {
					// Lines are joined without separators, so a span broken over several lines
					// still matches. Otherwise the dot in the pattern would stop at line breaks.
					sb.append(line);
				}
			} catch (Exception e) {
				IMLogger.w( "read file " + filePath + " failed : " + e.getMessage());
			}finally{
			try {
				reader.close();
			} catch (Exception e) {
				IMLogger.w( "close file " + filePath + " failed : " + e.getMessage());
			}
			}
	 		data = sb.toString();
		}

		// The non-greedy group stops at the first closing tag. For <span>a<span>b</span></span>
		// the captured text is a<span>b.
		pattern = Pattern.compile("<span>(.*?)</span>");
		m = pattern.matcher(data);
		// Only the last span's text is returned, or "" when none is found.
		while (m.find()) {
			try {
				json = m.group(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    return json;
	}
	
	public static String readContentFromFaq(String filePath,String label) throws IOException{
		String json = "";
		String data = "";
		Pattern pattern=null;  
		Matcher m =null;  

		if(filePath ==null)
			return "";

		if (filePath != null && filePath.length() >= 0) {
			File file = new File(filePath);
	 		StringBuilder sb = new StringBuilder();
	 		String line = "";
	 		BufferedReader reader = null;
	 		try {
	 			// Here the reader is opened inside the try, so a missing file is only logged, no
	 			// match is found and "" is returned.
	 			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));

				// line starts as "", so the loop runs at least once. It ends on the pass after
				// readLine returns null.
				while(true) {
					if(line == null) break;
					line = reader.readLine();
					if (line != null) sb.append(line);
				}
			} catch (Exception e) {
				IMLogger.w( "read file " + file + " failed : " + e.getMessage());
			}finally{
				if(reader != null)
				try {
					reader.close();
				} catch (Exception e) {
					IMLogger.w( "close file " + file + " failed : " + e.getMessage());
				}
			}
	 		data = sb.toString();
		}

		// label is inserted as regex text, so it should be a plain tag name. For example, label
		// faq matches <faq>...</faq>.
		pattern = Pattern.compile("<"+label+">(.*?)</"+label+">");
		m = pattern.matcher(data);
		while (m.find()) {
			try {
				json = m.group(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	    return json;
	}
	/**
	 * Decodes the reply as UTF-8, logs it, and returns the data array only when code is 0. Any
	 * other code gives null. Non-JSON text or a missing code or data key throws JSONException.
	 */
	public static JSONArray headerParse(byte[] resultData) throws UnsupportedEncodingException,JSONException {
        final String sResultData = new String (resultData,"UTF-8") ;
        IMLogger.d("resultData:"+sResultData);

        JSONObject hderData = new JSONObject(sResultData);
        int code = hderData.getInt("code");
        if(code == 0){
            return hderData.getJSONArray("data");
        }
        return null;
	}

    /**
     * Behaves like the byte[] overload, for text that is already decoded.
     */
    public static JSONArray headerParse(String sResultData) throws UnsupportedEncodingException,JSONException {
        IMLogger.d("resultData:"+sResultData);

        JSONObject hderData = new JSONObject(sResultData);
        int code = hderData.getInt("code");
        if(code == 0){
            return hderData.getJSONArray("data");
        }
        return null;
    }
	
	/**
	 * Returns serverTime as text when code is 0, and Constants.DEFAULT_TIME otherwise. A missing
	 * key throws JSONException.
	 */
	public static String getTime(byte[] resultData) throws UnsupportedEncodingException,JSONException{
        String sResultData = new String (resultData,"UTF-8") ;
        IMLogger.d("resultData:"+sResultData);
        JSONObject hderData = new JSONObject(sResultData);
        int code = hderData.getInt("code");
        if(code == 0){
            return hderData.getString("serverTime");
        }else{
            return Constants.DEFAULT_TIME;
        }
	}
	
	/**
	 * Matches either the English name or the two-letter code, ignoring case, so French, FR and fr
	 * all give fr. Anything else is returned unchanged with its original case. language must be
	 * non-null.
	 */
	public static String changeLanguage(String language){
		String result = "";
		if(language.toLowerCase().equals("chinese") || language.toLowerCase().equals("zh") ){
			result = "zh";
		}else if(language.toLowerCase().equals("english") || language.toLowerCase().equals("en") ){
			result = "en";
		}else if(language.toLowerCase().equals("dutch") || language.toLowerCase().equals("nl") ){
			result = "nl";
		}else if(language.toLowerCase().equals("french") || language.toLowerCase().equals("fr") ){
			result = "fr";
		}else if(language.toLowerCase().equals("german") || language.toLowerCase().equals("de") ){
			result = "de";
		}else if(language.toLowerCase().equals("italian") || language.toLowerCase().equals("it") ){
			result = "it";
		}else if(language.toLowerCase().equals("portuguese") || language.toLowerCase().equals("pt") ){
			result = "pt";
		}else if(language.toLowerCase().equals("russian") || language.toLowerCase().equals("ru") ){
			result = "ru";
		}else if(language.toLowerCase().equals("spanish") || language.toLowerCase().equals("es") ){
			result = "es";
		}else if(language.toLowerCase().equals("turkish") || language.toLowerCase().equals("tr") ){
			result = "tr";
		}else if(language.toLowerCase().equals("vietnamese") || language.toLowerCase().equals("vi") ){
			result = "vi";
		}else{
			result = language;
		}
		return result;
	}
	
	public static TimeZone getTimeZone(){
		return TimeZone.getDefault();
	}
	
	public static Date changeTimeZone( Date date,TimeZone tzFrom,TimeZone tzTo) {
		int offSet = 0;
		if (date != null) {
			// Uses raw offsets only, so daylight saving is ignored. With tzFrom at +8h and tzTo at
			// 0, offSet is 8h, so a time read as 12:00:00 comes out as 04:00:00.
			offSet = tzFrom.getRawOffset() - tzTo.getRawOffset();
			date = new Date(date.getTime() - offSet);
		} else {
			return null;
		}
		return date;
	}
	
	public static String changeTimeZone( String time,TimeZone tzFrom,TimeZone tzTo) {
		String newTime = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// The same default-zone formatter parses and formats, so that zone cancels out and
			// only the raw-offset difference moves the text. Unparsable text is returned
			// unchanged.
			newTime = formatter.format(changeTimeZone(formatter.parse(time),tzFrom,tzTo));
			IMLogger.d("newTime is : " + newTime);
		} catch (ParseException e) {
			IMLogger.e("catch ParseException : " + e.getMessage());
			return time;
		}
		return newTime;
	}


	public static String convertToGMT8TimeZone(String time,TimeZone tzFrom){
		// Only the raw offset of Asia/Shanghai is used, which is +8h.
		return changeTimeZone(time,tzFrom,TimeZone.getTimeZone("Asia/Shanghai"));
	}

	public static String convertGMT8ToTimeZone(String time,TimeZone tzTo){
		// Reverses convertToGMT8TimeZone: text read as Asia/Shanghai time is shifted to tzTo.
		return changeTimeZone(time,TimeZone.getTimeZone("Asia/Shanghai"),tzTo);
	}
}
