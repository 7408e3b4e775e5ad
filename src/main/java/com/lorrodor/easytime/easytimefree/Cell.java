package com.lorrodor.easytime.easytimefree;

import android.graphics.Rect;

/**
 * A day of the month calendar; Cell2 holds the drawing and hit testing, and MainActivity tells the
 * two apart by type (a day touched in the month, a slot touched in the week).
 */
public class Cell extends Cell2 {

    public Cell(int dayOfMonth, Rect bound, float textSize) {
        super(dayOfMonth, bound, textSize);
    }
}
