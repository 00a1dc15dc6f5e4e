/*
 * Pairs each ad failure code with the message that goes with it. The tests expect both in one
 * ADParam log line, such as 101 followed by its message.
 */
package com.norneVio;

public class ADError {

    public static final int Error_Load_Video_Cache_Failed = 101;
    public static final String Error_Load_Video_Cache_Failed_String = "video not cached in time";

    public static final int Error_Open_RewardVideo_Not_Rewarded = 201;
    public static final String Error_Open_RewardVideo_Not_Rewarded_String = "video closed before the reward";

    public static final int Error_Open_No_Data = 202;
    public static final String Error_Open_No_Data_String = "no ad loaded";
}
