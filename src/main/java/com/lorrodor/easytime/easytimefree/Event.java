/*
 * Serializable record of one event: text fields, travel times, flags, and date, time and duration
 * split into integers.
 */
package com.lorrodor.easytime.easytimefree;

import java.io.Serializable;
import java.util.Date;

public class Event implements Serializable{
    String Name,Where,Notes;
    Date TravelTimeTo,TravelTimeBack;
    Boolean Active;
    Integer Number,Priority,WhenTime_H,WhenTime_M,WhenDate_Y,WhenDate_M,WhenDate_D,Duration_H,Duration_M;

}
