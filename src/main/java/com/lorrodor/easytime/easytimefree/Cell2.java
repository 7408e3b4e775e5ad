/*
 * Holds one day cell, with its number, bounding rectangle and paint, and draws text into that
 * rectangle on a Canvas. The constructor stores dx and dy, half the width of the day number and
 * half the font's ascent-plus-descent height, which draw uses to center the number. drawmore and
 * drawtime add a title and an hour label whose position depends on MainActivity.PREMIUM_USER.
 */
package com.lorrodor.easytime.easytimefree;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class Cell2 {

    protected Rect mBound = null;
    protected int mDayOfMonth = 1;
    protected Paint mPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    String title;
    int dx, dy;
    private static final String TAG = "Cell";

    public Cell2(int dayOfMonth, Rect bound, float textSize) {
        this(dayOfMonth, bound, textSize, false);
    }

    public Cell2(int dayOfMonth, Rect bound, float textSize, boolean isHoliday) {
        mDayOfMonth = dayOfMonth;
        mBound = bound;
        mPaint.setTextSize(textSize);
        mPaint.setColor(0xFF000000);
        if (isHoliday) {
            mPaint.setFakeBoldText(true);
        }
        // Half the text width: a number measuring 40 px gives dx 20, so starting at centerX − 20
        // centers it.
        dx = (int) mPaint.measureText(String.valueOf(mDayOfMonth)) / 2;
        // ascent is negative, so −ascent + descent is the full text height; shifting half of it
        // below centerY centers the digits vertically.
        dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;
    }

    protected void drawTitle(Canvas canvas, String name) {
        title = name;
        canvas.drawText(title, mBound.left, mBound.top, mPaint);
    }

    protected void draw(Canvas canvas) {
        canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX() - dx, mBound.centerY() + dy, mPaint);
    }

    protected void drawmore(Canvas canvas, String name) {
        Paint mBoundaryPaint;
        mBoundaryPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mBoundaryPaint.setTextSize(48);
        mBoundaryPaint.setColor(Color.WHITE);
        mBoundaryPaint.setTypeface(Typeface.SANS_SERIF);
        title = name;

        // Titles longer than 12 characters are cut to their first 11.
        if (title != null & !title.isEmpty() & title.length() > 12) {
            title = title.substring(0, 11);

        }

        // The text size becomes one sixth of the cell width, replacing the 48 set above.
        mBoundaryPaint.setTextSize((mBound.width()) / 6);
        if (!MainActivity.PREMIUM_USER) {
            canvas.drawText(title, mBound.left, mBound.top + (mBound.height()) / 4, mBoundaryPaint);

        } else {
            canvas.drawText(title, mBound.left, mBound.top + (mBound.height()) / 2, mBoundaryPaint);

        }

    }

    protected void drawtime(Canvas canvas, Integer p) {
        // A half-transparent hour label such as "9:00" for p = 9; alpha goes back to 255
        // afterwards so that later draws with the shared paint are opaque.
        mPaint.setAlpha(128);
        if (!MainActivity.PREMIUM_USER) {
            canvas.drawText(String.valueOf(p + ":00"), mBound.centerX() - dx * 2, mBound.top + dy / 2, mPaint);
        } else {
            canvas.drawText(String.valueOf(p + ":00"), mBound.centerX() - dx, mBound.top + dy / 2, mPaint);

        }
        mPaint.setAlpha(255);
    }


    public int getDayOfMonth() {
        return mDayOfMonth;
    }

    public boolean hitTest(int x, int y) {
        return mBound.contains(x, y);
    }

    public Rect getBound() {
        return mBound;
    }

    @Override
    public String toString() {
        return String.valueOf(mDayOfMonth) + "(" + mBound.toString() + ")";
    }
}
