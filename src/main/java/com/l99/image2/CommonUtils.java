/*
 * Static helpers for an Android app: reading a stream into a string, dp-to-pixel and screen-size
 * lookups, turning time strings into short Chinese or resource-based relative labels, downscaling
 * an image into a temp file, and copying files. Each time formatter parses its input with the
 * deprecated Date(String) constructor and renders it through fullDateFormat. It then cuts fixed
 * character offsets out of that yyyy-MM-dd HH:mm:ss text, while daysBetween or the elapsed
 * milliseconds pick the label. On failure, compressBitmap returns an empty string, and copyFile
 * either throws IOException or returns silently.
 */
package com.l99.image2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.l99.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class CommonUtils {
	/**
	 * Formatters shared by every caller; the fixed yyyy-MM-dd HH:mm:ss layout of fullDateFormat is
	 * what the substring offsets 0–10 and 11–16 in the formatting methods rely on.
	 */
	protected static SimpleDateFormat shortDateFormat = new SimpleDateFormat(
			"MM/dd HH:mm");
	protected static SimpleDateFormat fullDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	protected static SimpleDateFormat chineseDateFormat = new SimpleDateFormat(
			"MM月dd日HH时");
	

    public static String readStream(InputStream inputStream) {
        return readStreamWithCharset(inputStream, "UTF-8");
    }

    /**
     * Reads line by line with an 8 KB buffer, so line terminators are dropped and the lines are
     * joined with nothing between them. Any exception ends reading and the text read so far is
     * returned; the stream is closed in every case.
     */
    public static String readStreamWithCharset(InputStream inputStream, String charset) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest for non-negative values, e.g. 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }
	public static long toMillis(int y, int m, int d){
		// Date takes years since 1900 and a zero-based month; the result is local midnight of that
		// day.
		return new Date(y-1900, m-1 , d).getTime();
	}

	public static String formatDateTime(String time) {
		String retStr;
		if (time != null) {
			retStr = fullDateFormat.format(new Date(time));
		} else {
			retStr = "";
		}
		// A null time yields an empty string, which formatDayAndTime returns unchanged.
		return formatDayAndTime(retStr);
	}

	public static String formatDayAndTime(String retStr) {
		if (retStr == null || retStr.equals("")) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Expects retStr in fullDateFormat layout: characters 0–10 are the date and 11–16 the
		// HH:mm part.
		String dayStr = retStr.substring(0,10);
		String[] timeStrs = dayStr.split("-");
		Date startTime = new Date(Integer.parseInt(timeStrs[0]) - 1900,
				Integer.parseInt(timeStrs[1]) - 1,
				Integer.parseInt(timeStrs[2]));
		// Whole days between local midnight of that date and now: under 1 means today, from 1 up
		// to 2 yesterday, from 2 to 7 a weekday name, and beyond 7 the yyyy-MM-dd text is kept.
		long daysDiff = daysBetween(startTime);
		if (daysDiff < 1) {
			dayStr = "";
		} else if (daysDiff >= 1 && daysDiff < 2) {
			dayStr = "昨天";
		} else if (daysDiff <= 7) {
			dayStr = getWeekday(dayStr);
		}
		sb.append(dayStr);
		// Only today and yesterday get a clock time appended; weekday and date labels stand alone.
		if(dayStr.equals("")||dayStr.equals("昨天")){
			String timeStr = retStr.substring(11,16);
			String[] tempTime = timeStr.split(":");
			int tempHour = Integer.parseInt(tempTime[0]);
			String processedHour = "";
			// Hours 0–6 get the early-morning prefix with the zero-padded text, 13–17 the
			// afternoon and 18–23 the evening prefix in 12-hour form, e.g. 15:30 becomes 下午3:30,
			// and 7–12 keep the morning prefix with the text unchanged.
			if(tempHour <7){
				processedHour = "凌晨"+timeStr;
			} else if(tempHour > 12){
				processedHour = tempHour<18?"下午"+(tempHour-12)+":"+tempTime[1]:"晚上"+(tempHour-12)+":"+tempTime[1];
			} else {
				processedHour = "上午"+timeStr;
			}
			sb.append(processedHour);
		}
		
		return sb.toString();
	}
	public static long daysBetween(Date startTime) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(startTime);
		Calendar startCal = Calendar.getInstance();
		long stime = cal.getTimeInMillis();
		long etime = startCal.getTimeInMillis();
		// Truncating division by a day in milliseconds, then absolute value, so dates ahead of now
		// count too; e.g. a midnight 36 hours ago gives 1.
		long between_days = (etime - stime) / (1000 * 3600 * 24);
		return Math.abs(between_days);
	}

	@SuppressWarnings("deprecation")
	public static String getWeekday(String date) {
		String Week = null;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			// If parsing fails the calendar keeps the current time, so the weekday of today is
			// returned.
			c.setTime(f.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		int iWeek = c.get(Calendar.DAY_OF_WEEK);
		switch (iWeek) {
		case 1:
			Week = "星期天";
			break;
		case 2:
			Week = "星期一";
			break;
		case 3:
			Week = "星期二";
			break;
		case 4:
			Week = "星期三";
			break;
		case 5:
			Week = "星期四";
			break;
		case 6:
			Week = "星期五";
			break;
		case 7:
			Week = "星期六";
			break;
		}
		return Week;
	}

	public static String formatTimeOrDate(String time) {
		try {

			String retStr = fullDateFormat.format(new Date(time));
			String dayStr = retStr.substring(0, 10);
			String[] timeStrs = dayStr.split("-");
			Date startTime = new Date(Integer.parseInt(timeStrs[0]) - 1900,
					Integer.parseInt(timeStrs[1]) - 1,
					Integer.parseInt(timeStrs[2]));
			StringBuilder sb = new StringBuilder();
			long daysDiff = daysBetween(startTime);
			// Today and yesterday show a prefix plus HH:mm; cutting at the last colon drops the
			// seconds.
			if (daysDiff < 1) {
				sb.append("今天 ").append(
						retStr.substring(11, retStr.lastIndexOf(":")));
				return sb.toString();
			}
			if (daysDiff >= 1 && daysDiff < 2) {
				sb.append("昨天 ").append(
						retStr.substring(11, retStr.lastIndexOf(":")));
				return sb.toString();
			} else {
				// In yyyy-MM-dd the last dash is at index 7, so this takes 5 to 10, the MM-dd
				// part.
				dayStr = dayStr.substring(
						dayStr.lastIndexOf("-") - 2,
						dayStr.lastIndexOf("-") + 3);
				return dayStr;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String randomImageName() {
		return UUID.randomUUID().toString() + ".jpg";
	}
	
	public static String formatTimeAgo(Context context, String time) {
		try {
			if(context == null)
				return "";
			String retStr = fullDateFormat.format(new Date(time));
            final Date time1 = new Date(time);
            final Date time2 = new Date();
			String dayStr = retStr.substring(0, 10);
           
            // Positive when the time lies in the past; a time in the future gives a negative value
            // and is shown as just now.
            long diff = time2.getTime() - time1.getTime();
            
            int minSeconds = (int)(diff/1000);
            int minMinutes = minSeconds/60;
            int minHours = minSeconds/3600;
            if (minSeconds < 0)
            {
            	return context.getString(R.string.just_now);
            }
            else if(minMinutes == 0)
            {
            	return context.getString(R.string.just_now);
            }
            else{
            	StringBuilder sb = new StringBuilder();
            	if (minMinutes < 60 && minMinutes > 0)
            	{
            		return sb.append(minMinutes).append(context.getString(R.string.minute_before)).toString();
            	}
            	else if(minHours < 24 && minHours > 0)
            	{
            		return sb.append(minHours).append(context.getString(R.string.hour_before)).toString();
            	}
            	else{
            		dayStr = dayStr.substring(
            				dayStr.lastIndexOf("-") - 2,
            					dayStr.lastIndexOf("-") + 3);
            		return dayStr;
            	} 
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	return "";
        }
	}


	public static String formatTimeSpan(String time) {
		try {
			String retStr = fullDateFormat.format(new Date(time));
			String dayStr = retStr.substring(0, 10);
			String[] timeStrs = dayStr.split("-");
			Date startTime = new Date(Integer.parseInt(timeStrs[0]) - 1900,
					Integer.parseInt(timeStrs[1]) - 1,
					Integer.parseInt(timeStrs[2]));
			StringBuilder sb = new StringBuilder();
			long daysDiff = daysBetween(startTime);
			// For today only HH:mm is shown.
			if (daysDiff < 1) {
				sb.append(
						retStr.substring(11, retStr.lastIndexOf(":")));
				return sb.toString();
			} else {
				// Older dates keep month to minute: start 7 − 2 = 5, end 7 + 9 = 16, giving MM-dd
				// HH:mm.
				dayStr = sb.append(retStr.substring(dayStr.lastIndexOf("-") - 2,
						retStr.lastIndexOf("-") + 9)).toString();
				return dayStr;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}
	
	public static int[] getScreenSize(Context context){
		int[] ret = new int[2];
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		ret[0] = dm.widthPixels;
		ret[1] = dm.heightPixels;
		return ret;
	}
	
	public static String compressBitmap(String sourceImg,String imgDirStr){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only fills in the dimensions; no pixels are decoded.
		options.inJustDecodeBounds = true;
		Bitmap bitmap =	BitmapFactory.decodeFile(sourceImg, options);
		if(options.outWidth > 200 && options.outHeight > 200){
			// Sample size is the smaller of the two 200-pixel ratios, e.g. 1000×600 gives min(5,
			// 3) = 3; images with a side of 200 or less decode at full size.
			options.inSampleSize = Math.min(options.outWidth/200, options.outHeight/200);
		}
		options.inJustDecodeBounds = false;
		bitmap = null;
		try{
		bitmap =  BitmapFactory.decodeFile(sourceImg, options);
		} catch (OutOfMemoryError e){
			e.printStackTrace();
		} catch (Exception e2){
			e2.printStackTrace();
		}
		StringBuilder tempImgName = new StringBuilder();
		// imgDirStr is concatenated directly, so it must end with a separator; the millisecond
		// stamp makes the name unique per call.
		tempImgName.append(imgDirStr).append(System.currentTimeMillis()).append("temp.jpg");
		File tempFile = new File(tempImgName.toString());
		if(tempFile.exists()){
			tempFile.delete();
		}
		BufferedOutputStream bos= null;
		try{
			bos = new BufferedOutputStream(new FileOutputStream(tempFile));
			// Writes PNG data at quality 100; if decoding returned null this throws, and the
			// Exception branch turns that into an empty result.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		} catch (OutOfMemoryError e){
			Logger.error(CommonUtils.class.getSimpleName(), e.toString());
			return "";
		} catch (Exception e){
			Logger.error(CommonUtils.class.getSimpleName(), e.toString());
			return "";
		}finally {
			if (bos != null) {
				try {
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
					return "";
				}
			}
		}
		return tempImgName.toString();
	}
	public static void copyFile(String sourceFile,String destFile) throws IOException  
    {
        File source = new File(sourceFile);
        // A missing, non-file or unreadable source makes the method return without copying or
        // throwing.
        if(source.exists() && source.isFile()){
        		if(!source.canRead())
        			return;
        }
        else
        {
        	return;
        }
    	
        File dest = new File(destFile);
        if(!dest.getParentFile().exists())
        	dest.getParentFile().mkdirs();
        // Any existing destination is removed first so the copy starts from an empty file.
        if(dest.exists())
        	dest.delete();
        FileChannel src = null;  
        FileChannel dst = null;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try 
        {  
        	inputStream = new FileInputStream(source);
            src = inputStream.getChannel();
            outputStream = new FileOutputStream(dest);
            dst = outputStream.getChannel();
            final long size = src.size();  
            long position = 0;  
            while (position < size)   
            {  
                // Moves at most 30 MiB per call and advances by the count actually transferred, so
                // a short transfer resumes from the right offset.
                final long count = size - position > 1024 * 30 * 1024 ? 1024 * 30 * 1024 : size - position;  
                position += dst.transferFrom(src, position, count);  
            }  
        } 
        finally 
        {  
        	// Close failures are swallowed so they cannot replace an exception thrown by the copy.
        	closeQuietly(dst);
    		closeOutputStream(outputStream);
            closeQuietly(src);
            closeQuietly(inputStream);
        }  
        // Comparing lengths after closing is the completeness check; a mismatch becomes an
        // IOException.
        if(source.length()!=dest.length()){ 
        	throw new IOException("Failed to copy full contents from '" + 
        			source + "' to '" + dest + "'");
        } 
        // The destination takes the modification time of the source.
        dest.setLastModified(source.lastModified());
    } 

    private static void closeOutputStream( OutputStream output ) {
        closeQuietly( output );
    }
    private static void closeQuietly( Closeable closeable ) {
        try {
            if( closeable != null ) {
                closeable.close();
            }
        }
        catch( IOException ioe ) {
        }
    }
	
	
}
