/*
 * Wraps Spring StopWatch start, stop and report calls behind an enable flag so that timing can be
 * switched off. Start and stop check isRunning first, so unmatched calls do not throw
 * IllegalStateException.
 */
package com.df.sic.task.third.ccrm.utils;

import org.slf4j.Logger;
import org.springframework.util.StopWatch;

public class TimeUnit {
    public static void stopWatch(StopWatch stopWatch, Boolean enable){
        // A null enable flag throws on unboxing.
        if(enable && stopWatch.isRunning()){
            stopWatch.stop();
        }
    }

    public static void startWatch(StopWatch stopWatch, Boolean enable, String msg){
        if(enable&&!stopWatch.isRunning()){
            stopWatch.start(msg);
        }
    }

    public static void print(StopWatch timeWatch, Boolean enable, String msg, Logger logger){
        if(enable){
            // Logs prettyPrint's per-task breakdown, then the total milliseconds of all tasks
            // stopped so far.
            logger.info(msg+"耗时统计^\n"+"{}", timeWatch.prettyPrint());
            logger.info(msg+"数据耗时:{}",timeWatch.getTotalTimeMillis());
        }
    }
}
