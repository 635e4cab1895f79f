/*
 * Converts between dates and strings through fixed shared formatters, shifts dates by whole days,
 * counts months between two dates, builds year-month strings, and turns a timestamp into an "n
 * units ago" text from app string resources. parseDate keeps its own per-pattern formatter cache,
 * while getRelativeDate(String) tries a fixed list of the shared formatters in turn.
 */
package com.ralsarex.mobile72.gs.util;

import android.text.TextUtils;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.telnenix.api.school.android.ClientException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateFormatUtil{
	/**
	 * These formatters use the default locale and are shared by every caller; sdf3 pairs the AM/PM
	 * marker with a 24-hour clock.
	 */
	static SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
	static SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static SimpleDateFormat sdf3 = new SimpleDateFormat("aa HH:mm");
	static SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	static SimpleDateFormat sdf5 = new SimpleDateFormat("MM月dd日 HH:mm");
	static SimpleDateFormat sdf6 = new SimpleDateFormat("yyyyMMddHHmmss");
	
	/**
	 * Each parseN method returns null instead of throwing when the text does not match its
	 * pattern.
	 */
	public static Date parse1(String time){
		try {
			return sdf1.parse(time);
		} catch (ParseException e) {
			
		}
		return null;
	}
	public static String format1(Date d){
		return sdf1.format(d);
	}
	public static String format3(Date d){
		return sdf3.format(d);
	}
	public static Date parse2(String time){
		try {
			return sdf2.parse(time);
		} catch (ParseException e) {
			
		}
		return null;
	}
	public static String format2(Date d){
		return sdf2.format(d);
	}
	public static Date parse4(String time){
		try {
			return sdf4.parse(time);
		} catch (ParseException e) {
			
		}
		return null;
	}
	public static String format5(Date d){
		return sdf5.format(d);
	}
	public static String format4(Date d){
		return sdf4.format(d);
	}
	public static String format6(Date d){
		return sdf6.format(d);
	}
	public static Date parse6(String time){
		try {
			return sdf6.parse(time);
		} catch (ParseException e) {
			
		}
		return null;
	}
	
	/**
	 * 得到n天前的时间
	 * 
	 * @param d
	 * @param day
	 * @return
	 */
	public static Date getDateBefore(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		// Calendar is lenient by default, so an out-of-range day rolls into the previous month:
		// the 3rd minus 5 days becomes the 26th of a 28-day February.
		now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
		return now.getTime();
	}

	/**
	 * 得到n天后的时间
	 * 
	 * @param d
	 * @param day
	 * @return
	 */
	public static Date getDateAfter(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
		return now.getTime();
	}
	//当前时间与给定日期相差的月份
	public static int getMonthDifference(String datestr){
		// Text not in "yyyy-MM-dd HH:mm" form makes parse4 return null, setTime then throws inside
		// the try below, and the result is 0.
		return getMonthDifference(new Date(),parse4(datestr));
	}
	/**
     * 得到两个日期间的间隔月份
     * @param date1
     * @param date2
     * @return
     */
   public static int getMonthDifference(Date date1, Date date2) {
        int flag = 0, iMonth = 0;
        try {
            Calendar objCalendarDate1 = Calendar.getInstance();
            objCalendarDate1.setTime(date1);

            Calendar objCalendarDate2 = Calendar.getInstance();
            objCalendarDate2.setTime(date2);

            if (objCalendarDate2.equals(objCalendarDate1)) {
                return 0;
            }
            // Swapping puts the earlier date in objCalendarDate1, so the result does not depend on
            // argument order.
            if (objCalendarDate1.after(objCalendarDate2)) {
                Calendar temp = objCalendarDate1;
                objCalendarDate1 = objCalendarDate2;
                objCalendarDate2 = temp;
            }
            // flag drops a month that is not complete: the 31st of January to the 15th of March of
            // one year gives 2 - 0 - 1 = 1.
            if (objCalendarDate2.get(Calendar.DAY_OF_MONTH) < objCalendarDate1.get(Calendar.DAY_OF_MONTH))
            {
            	flag = 1;
            }

            if (objCalendarDate2.get(Calendar.YEAR) > objCalendarDate1.get(Calendar.YEAR)) {
                // Across years each year adds twelve months: the 10th of November to the 20th of
                // February of the next year gives 12 + 1 - 0 - 10 = 3.
                iMonth = ((objCalendarDate2.get(Calendar.YEAR) - objCalendarDate1.get(Calendar.YEAR)) * 12 + objCalendarDate2.get(Calendar.MONTH) - flag) - objCalendarDate1.get(Calendar.MONTH);
            }
            else
            { iMonth =  objCalendarDate2.get(Calendar.MONTH) - objCalendarDate1.get(Calendar.MONTH) - flag ; }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iMonth;
    }
   
   /**
    * 根据距当前日期的月数得到yyyyMM格式的月份（0表示当前月份）
    * @param num
    * @return
    */
   public static String getMonth(int num) {
		String res = "";
		try {
			
			// num is split into whole years and leftover months; with current month 5 and num 7,
			// month becomes -2, which the wrap below turns into 10 of the previous year.
			int y = num / 12;
			int m = num % 12;
			Date d = new Date();
			int Year = d.getYear() + 1900;
			int month = d.getMonth() + 1;
			// An equal month and remainder would give month 0, so that case maps straight to
			// December of the year before; num 0 keeps the current month because month is never 0.
			if (month == m) {
				Year = Year - 1 - y;
				month = 12;
			} else {
				Year = Year - y;
				month = month - m;
			}
			if (month < 0)
			{
				month += 12;
				Year --;
			}
			String monthtemp = "";
			if (month < 10)
				monthtemp = "0" + Integer.toString(month);
			else
				monthtemp = Integer.toString(month);
			res = Integer.toString(Year) + monthtemp;
		} catch (Exception e) {
		}
		return res;
	}
  /**
   * Null or empty text gives null; otherwise the text is parsed with a US-locale formatter cached
   * per pattern, and a mismatch becomes a ClientException.
   */
  public static Date parseDate(String s, String pattern)
  throws ClientException
  {
    Date date;
    if (TextUtils.isEmpty(s))
    {
      date = null;
    }
    else
    {
      SimpleDateFormat sdf;
      sdf = formatMap.get(pattern);
      if (sdf == null)
      {
        sdf = new SimpleDateFormat(pattern, Locale.US);
        formatMap.put(pattern, sdf);
      }
      try
      {
    	  // A cached formatter can be reached by several callers, so parsing holds its lock.
    	  synchronized (sdf) {
    		  date = sdf.parse(s);
          }
        
      }
      catch (ParseException e)
      {
        throw new ClientException("时间格式错误!");
      }
    }
    return date;
  }
  private static Map<String,SimpleDateFormat> formatMap
  = new HashMap<String,SimpleDateFormat>();
  private static ArrayList<SimpleDateFormat> formats =
  new ArrayList<SimpleDateFormat>();
  
  static {
	  // Patterns are tried in this order and the first that parses wins, so the date-only pattern,
	  // which also parses the start of a date and time, comes last.
	  formats.add(sdf2);
	  formats.add(sdf3);
	  formats.add(sdf4);
	  formats.add(sdf1);
  }
  public static String getRelativeDate(String s){
	  // Text that no pattern accepts is returned unchanged, with a stack trace printed for each
	  // pattern that failed.
	  int size=formats.size();
	  for(int i=0;i<size;i++){
		  SimpleDateFormat sdf = formats.get(i);
		  try {
			  Date date = sdf.parse(s);
			  s = getRelativeDate(date);
			  break;
		  } catch (ParseException e) {
			  e.printStackTrace();
		  }
	  }
	  
	  return s;
  }
  public static String getRelativeDate(Date date)
  {
    Date now = new Date();
    String sec = ChmobileApplication.mContext.getString(R.string.created_at_beautify_sec);
    String min = ChmobileApplication.mContext.getString(R.string.created_at_beautify_min);
    String hour = ChmobileApplication.mContext.getString(R.string.created_at_beautify_hour);
    String day = ChmobileApplication.mContext.getString(R.string.created_at_beautify_day);
    String suffix = ChmobileApplication.mContext.getString(R.string.created_at_beautify_suffix);
    String s = null;
    // Elapsed seconds, clamped to zero for future times; 5400 becomes 90 minutes and then 1 hour,
    // giving "1" followed by the hour and suffix strings, and 15 days or more falls back to a full
    // sdf2 timestamp.
    long diff = (now.getTime() - date.getTime()) / 1000;
    if (diff < 0) {
      diff = 0;
    }
    if (diff < 60) {
      s = diff + sec + suffix;
    } else if ((diff = diff / 60) < 60) {
      s = diff + min + suffix;
    } else if ((diff = diff / 60) < 24) {
      s = diff + hour + suffix;
    } else if ((diff = diff / 24) < 15) {
      s = diff + day + suffix;
    } else {
      s = sdf2.format(date);
    }
    
    return s;
  }
	public static String getmonth(Calendar cal){
		int year = cal.get(cal.YEAR);
		int month = cal.get(cal.MONTH);
		month++;		
		// The month is made 1-based and padded to two digits, so March gives the year followed by
		// "03".
		return month < 10 ? String.format("%d0%d", year, month) : String.format("%d%d", year, month);
	}
	
	public static String getmonth2(Calendar cal){
		int year = cal.get(cal.YEAR);
		int month = cal.get(cal.MONTH);
		month++;
		// Unpadded 1-based month, so March gives the year, " - ", then "3月".
		return String.format("%d - %d月", year, month);
	}
}
