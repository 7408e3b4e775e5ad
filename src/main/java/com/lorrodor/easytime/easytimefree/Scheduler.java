/*
 * Declares an empty public Scheduler class with no members.
 */
package com.lorrodor.easytime.easytimefree;

public class Scheduler {
}
