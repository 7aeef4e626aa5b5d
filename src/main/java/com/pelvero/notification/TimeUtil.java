/*
 * Computes trigger times in epoch milliseconds. It formats a date as yyyy-MM-dd, appends a
 * time-of-day string and parses the result in the default time zone. getPlantTriggerTime moves a
 * time out of a daily quiet period. time2milliSecond and weekDayToMilliSecond find the next
 * occurrence of a time of day or of a weekday. getDayOfWeek numbers days 0 for Sunday to 6 for
 * Saturday. A parse failure is printed and leaves 0 as the base value.
 */
package com.pelvero.notification;

import android.app.AlarmManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类，封装了底层的时间计算公式和接口
 */
public class TimeUtil {


    //日期格式 不显示时分秒
    public static final String DAY_FORMAT = "yyyy-MM-dd";
    //时间格式 仅显示时分秒
    public static final String TIME_FORMAT = "kk:mm:ss";


    /**
     * 获取当前时间开始过滤无效时间段后， 应该推送的最新推送时间
     *
     * @param triggerTime   当前时间对应的毫秒
     * @param startTime     过滤的开始时间
     * @param spanHour      过滤的时长
     * @return 应该推送的最新推送时间
     */
    public static long getPlantTriggerTime(long triggerTime, String startTime, int spanHour)
    {
        //计算triggerTime对应的日期信息， 形如：2017-01-06
        SimpleDateFormat sdf = new SimpleDateFormat(DAY_FORMAT);
        //获取triggerTime对应的Date
        Date date = new Date(triggerTime);
        //获取triggerTime对应的 年月日信息
        String dateString = sdf.format(date);

        //将年月日信息 与"kk:mm:ss" 拼接得出带时分秒的日期
        String completeStartTime = dateString + startTime;
        //转为毫秒
        long invalidStartTime = time2milliSecond(completeStartTime );
        //triggerTime早于当天的过滤开始时间时，可能落在前一天开始、跨过零点的过滤时间段内
        if (triggerTime < invalidStartTime)
        {
            // Example: start 23:00:00, span 8, trigger 02:00 today. Today's 23:00 is later, so the
            // window starts yesterday at 23:00 and ends today at 07:00.
            invalidStartTime -= AlarmManager.INTERVAL_DAY;
        }
        // An int span times the long INTERVAL_HOUR gives a long; a span of 0 makes the window a
        // single instant.
        long invalidEndTime = invalidStartTime + spanHour * AlarmManager.INTERVAL_HOUR;

        //如果triggerTime不在过滤时间端内，应该推送的最新推送时间-应为triggerTime
        if (triggerTime<invalidStartTime || triggerTime>invalidEndTime)
        {
            // Outside the window, the trigger is returned unchanged; inside it, with both bounds
            // inclusive, the window end is returned. So 02:00 in the example becomes 07:00, while
            // 12:00 falls after 07:00 and stays.
            invalidEndTime = triggerTime;
        }
        return invalidEndTime;
    }

    /**
     * 将形如2017-01-06kk:mm:ss 的字符串转为对应的毫秒
     *
     * @param completeTime  形如2017-01-06kk:mm:ss
     * @return  对应的毫秒
     */
    public static long time2milliSecond(String completeTime )
    {
        // Returned as 0 when the string does not match the concatenated pattern.
        long completeMilliSecond = 0;
        //定义格式化日期对象
        SimpleDateFormat parsedf = new SimpleDateFormat(DAY_FORMAT+TIME_FORMAT);
        // The pattern is yyyy-MM-ddkk:mm:ss with no separator, matching how callers join date and
        // time; kk is the 1-to-24 hour field.
        try {
            //使用格式化日期对象格式化 completeTime ，并返回对应的时间
            completeMilliSecond = parsedf.parse(completeTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  completeMilliSecond;
    }

    /**
     * 计算==下一个==HH:mm:ss格式时间的毫秒值
     * 例如：当前时间是12点，time是11点，则返回明天的11点
     * 例如：当前时间是12点，time是13点，则返回今天的13点
     *
     * @param time 形如 HH:mm:ss 的字符串
     * @return  时间对应的毫秒
     */
    public static long time2milliSecond(String time, NotificationConfig.IntervalTriggerType intervalTriggerType)
    {
        //当前的毫秒
        long currentMilliSecond = System.currentTimeMillis();
        //需要返回的下一个HH:mm:ss格式时间的毫秒值
        long triggerMilliSecond = 0;

        // Today's date in the default time zone anchors the time of day.
        Date date = new Date();
        //SimpleDateFormat对象用于格式化日期
        SimpleDateFormat df = new SimpleDateFormat(DAY_FORMAT);
        SimpleDateFormat parsedf = new SimpleDateFormat(DAY_FORMAT+TIME_FORMAT);
        try {
            //转换成完整的目标时间
            String completeTime = df.format(date) + time;
            //设置返回的下一个HH:mm:ss格式时间的毫秒值
            triggerMilliSecond = parsedf.parse(completeTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //若现在的时间已经大于应该推送的时间，则按间隔类型返回下一天或下一周的time对应的毫秒
        if(currentMilliSecond >= triggerMilliSecond)
        {
            // Example: now 12:00, time 11:00:00. Today's 11:00 has passed, so the day type gives
            // tomorrow at 11:00 and the week type gives 11:00 seven days on. A time equal to now
            // also counts as passed.
            if (intervalTriggerType == NotificationConfig.IntervalTriggerType.kIntervalDay)
            {
                triggerMilliSecond += AlarmManager.INTERVAL_DAY;
            }
            else
            {
                triggerMilliSecond += AlarmManager.INTERVAL_DAY*7;
            }
        }
        return  triggerMilliSecond;
    }

    /**
     * 计算今天HH:mm:ss格式时间的毫秒值，星期已过时加一周
     *
     * @param time          形如 HH:mm:ss 的字符串
     * @param weekDayPast   指定的星期是否已过
     * @return              对应时间的毫秒值
     */
    private static long time2milliSecondWeek(String time, boolean weekDayPast)
    {
        //需要返回的下一个HH:mm:ss格式时间的毫秒值
        long triggerMilliSecond = 0;

        // Unlike time2milliSecond, this never checks whether the time has passed today; the caller
        // decides through weekDayPast.
        Date date = new Date();
        //SimpleDateFormat对象用于格式化日期
        SimpleDateFormat df = new SimpleDateFormat(DAY_FORMAT);
        SimpleDateFormat parsedf = new SimpleDateFormat(DAY_FORMAT+TIME_FORMAT);
        try {
            //转换成完整的目标时间
            String completeTime = df.format(date) + time;
            //设置返回的下一个HH:mm:ss格式时间的毫秒值
            triggerMilliSecond = parsedf.parse(completeTime ).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(weekDayPast)
        {
            triggerMilliSecond += AlarmManager.INTERVAL_DAY*7;
        }
        return  triggerMilliSecond;
    }


    /**
     * 毫秒转换成时间
     *
     * @param milliSecond   给定的毫秒值
     * @return              给定的毫秒值对应的日期
     */
    public static String millisecond2TimeString(long milliSecond)
{
    //定义格式化日期对象
    SimpleDateFormat sdf = new SimpleDateFormat(DAY_FORMAT+" "+TIME_FORMAT);
    //获取milliSecond对应的Date
    Date date = new Date(milliSecond);
    //获取milliSecond对应的日期年月日  ：时分秒
    String dateString = sdf.format(date);

    // kk prints midnight as 24, e.g. 24:00:00.
    return  dateString;
}


    /**
     * 指定天，转为对应的毫秒
     *
     * @param time      指定时间
     * @param weekDay   指定天
     * @return          由指定天转为对应的毫秒
     */
    public static long weekDayToMilliSecond(String time, String weekDay)
{
    //获取当前是星期几
    int weekToday = getDayOfWeek();

    // Stays 0 when weekDay is not an integer.
    long triggerMilliSecond = 0;
    try {
        //指定天
        int dayWeek = Integer.parseInt(weekDay);
        //若指定天与当前天相同，则返回下一个指定时分秒对应的毫秒
        if (weekToday == dayWeek) {
            // Same weekday: today if the time is still ahead, else the same time one week later.
            triggerMilliSecond = time2milliSecond(time,NotificationConfig.IntervalTriggerType.kIntervalWeek);
        }
        //若现在的天数小于指定天数，则返回 weekDay-weekToday天之后的time对应的毫秒
        else if (weekToday < dayWeek) {
            int intervalDay = dayWeek - weekToday;
            // Example: today 2 (Tuesday), weekDay 5 gives today's time plus 3 days.
            triggerMilliSecond = time2milliSecondWeek(time, false) + intervalDay * AlarmManager.INTERVAL_DAY;
        }
        //若现在的天数大于指定天数，则返回下一周中对应天的time对应的毫秒
        else {
            int intervalDay = weekToday - dayWeek;
            // Example: today 5 (Friday), weekDay 1 gives today's time plus 7 days minus 4 days,
            // i.e. Monday, three days ahead.
            triggerMilliSecond = time2milliSecondWeek(time, true) - intervalDay * AlarmManager.INTERVAL_DAY;
        }
    }catch (Exception e)
    {
        e.printStackTrace();
    }
    return triggerMilliSecond;
    }

    /**
     * 获取当前的星期
     * @return 当前的星期，0表示周日
     */
    public static int getDayOfWeek() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis()));
        // Calendar numbers Sunday 1 through Saturday 7, so subtracting 1 gives the 0-based
        // numbering that weekDays strings use.
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }
}
