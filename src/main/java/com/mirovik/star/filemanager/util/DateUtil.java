package com.mirovik.star.filemanager.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {
    
    /*
     * 计算两日期相隔天数
     * @param d1   比较日期1
     * @param d2   比较日期2
     * @return 相隔天数
     */
    
    public static long daysBetween(String d1, String d2){
    	// A new formatter is made on each call, so calls from several threads never share one.
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    	// Callers pass Date.toLocaleString(), which this format reads back; each date is cut to its day.
    	DateFormat localeFormat = DateFormat.getDateTimeInstance();
    	try {
    	Date da1=formatter.parse(formatter.format(localeFormat.parse(d1)));
    	Date da2=formatter.parse(formatter.format(localeFormat.parse(d2)));
    	// Positive when d1 is after d2, rounded so a daylight-saving day still counts as one.
    	// Unparseable input returns 0, the same as equal dates.
    	return Math.round((da1.getTime()-da2.getTime())/(1000*60*60*24.0));
    	}catch(Exception e){
    		return 0;
    	}
    }
    
    
    
    public static String formatDateTime(long time)
    {
        Date date=new Date(time);
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTime=sd.format(date);
        return dateTime;
    }
    
}
