package com.norrerio.csc;

/**
 * Values shared in memory between screens and services. Count_Att and Count_Pend are the badge
 * counts of the new and pending task tabs; dutyState is the current duty state ("start", "stop",
 * "lunchon", ...), "" until a state is set. Nothing here survives a process restart.
 */
public class Constants {

    public static String Count_Att = "0";

    public static String Count_Pend = "0";

    public static String dutyState = "";
}
