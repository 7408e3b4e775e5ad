/*
 * Draws a month grid of day numbers over a background image and reports which day cell is touched.
 * The month comes from a MonthDisplayHelper with weeks starting on Monday. initCells turns the
 * helper's 6 × 7 digits into Cell objects, placed by static dimensions that onLayout recomputes
 * from the width given to setScreenWidth. The navigation methods replace or move the helper,
 * rebuild the cells and invalidate the view. onDraw then paints the grid squares, the event marks
 * from setEvents, today's highlight and the numbers. The layout values are static, so every
 * instance shares them.
 */
package com.lorrodor.easytime.easytimefree;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;

import java.util.Calendar;
import java.util.List;

public class CalendarView extends AppCompatImageView {

    private static final String TAG = "CalendarView";
    private static int WEEK_TOP_MARGIN = 74;
    private static int WEEK_LEFT_MARGIN = 40;
    private static int CELL_WIDTH = 58;
    private static int CELL_HEIGHT = 53;
    private static int CELL_MARGIN_TOP = 92;
    private static int CELL_MARGIN_LEFT = 39;
    private static float CELL_TEXT_SIZE;
    MonthDisplayHelper mHelper;
    private Calendar mRightNow = null;
    private Drawable mWeekTitle = null;
    private Cell mToday = null;
    /**
     * Always six rows of seven, matching the digits MonthDisplayHelper supplies; initCells refills
     * it in place.
     */
    private Cell[][] mCells = new Cell[6][7];
    private OnCellTouchListener mOnCellTouchListener = null;
    Drawable mDecoration = null;
    Drawable mNormaldec = null;
    Drawable mEvents_marked = null;
    /**
     * The width onLayout uses to size cells; it stays 0 until setScreenWidth is called.
     */
    Integer Global_width = 0;

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDecoration = context.getResources().getDrawable(R.drawable.selected);
        initCalendarView();

    }

    private List<Event> arrays;

    public void setEvents(List<Event> array) {
        arrays = array;
    }

    public void setScreenWidth(Integer width) {
        Global_width = width;
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context) {
        this(context, null);
    }

    private void initCalendarView() {

        mRightNow = Calendar.getInstance();

        Resources resources = this.getResources();

        //attributes
        WEEK_TOP_MARGIN = (int) resources.getDimension(R.dimen.week_top_margin);
        WEEK_LEFT_MARGIN = (int) resources.getDimension(R.dimen.week_left_margin);
        CELL_WIDTH = (int) resources.getDimension(R.dimen.cell_width);
        CELL_HEIGHT = (int) resources.getDimension(R.dimen.cell_height);
        CELL_MARGIN_TOP = (int) resources.getDimension(R.dimen.cell_margin_top);
        CELL_MARGIN_LEFT = (int) resources.getDimension(R.dimen.cell_margin_left);
        CELL_TEXT_SIZE = resources.getDimension(R.dimen.cell_text_size);

        //background image
        this.setImageResource(R.drawable.round_monthly_red);

        //title of weeks
        mWeekTitle = resources.getDrawable(R.mipmap.calendar_week);

        //decoration
        mEvents_marked = resources.getDrawable(R.drawable.square_calendar_marked);
        mNormaldec = resources.getDrawable(R.drawable.grid);
        // weeks start on Monday
        mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH), 2);

    }

    private void initCells() {
        class _calendar {
            public int day;
            public boolean thisMonth;

            public _calendar(int v) {
                this(v, false);
            }

            public _calendar(int v, boolean f) {
                day = v;
                thisMonth = f;
            }
        }

        // A row-by-row snapshot of the helper: each day digit, plus whether it falls in the shown
        // month; leading and trailing days of the adjacent months get thisMonth false.
        _calendar[][] _calendar = new _calendar[6][7];
        int y, x;
        for (y = 0; y < _calendar.length; y += 1) {
            int[] datesOfRow = mHelper.getDigitsForRow(y);
            for (x = 0; x < datesOfRow.length; x += 1) {
                if (mHelper.isWithinCurrentMonth(y, x)) {
                    _calendar[y][x] = new _calendar(datesOfRow[x], true);
                } else {
                    _calendar[y][x] = new _calendar(datesOfRow[x]);
                }
            }
        }
        Integer p = mHelper.getOffset();

        if (MainActivity.LOGGING) {
            Log.i("WEEKEE", p.toString());

        }

        Calendar rightNow = Calendar.getInstance();
        mToday = null;

        // Today's day number only when the shown month is the current month, else 0, which matches
        // no cell because the digits start at 1.
        int today = (mHelper.getYear() == rightNow.get(Calendar.YEAR) &&
                mHelper.getMonth() == rightNow.get(Calendar.MONTH)) ?
                rightNow.get(Calendar.DAY_OF_MONTH) : 0;


        Rect bound = new Rect(0, 0, 0, 0);

        // A cursor rectangle for the first column; each in-month cell gets a copy of it, and the
        // cursor then shifts one cell to the right.
        Rect rect = new Rect(CELL_MARGIN_LEFT, CELL_MARGIN_TOP, CELL_WIDTH + CELL_MARGIN_LEFT, CELL_HEIGHT + CELL_MARGIN_TOP);

        for (y = 0; y < mCells.length; y += 1) {
            for (x = 0; x < mCells[y].length; x += 1) {
                if (_calendar[y][x].thisMonth) {
                    mCells[y][x] = new Cell(_calendar[y][x].day, new Rect(rect), CELL_TEXT_SIZE);
                } else {
                    // Days of the adjacent months get an empty bound and text size 0, so hitTest
                    // never matches them and their number has no visible size.
                    mCells[y][x] = new GrayCell(_calendar[y][x].day, new Rect(bound), 0);
                }
                // The cursor moves for every column, gray or not, so each in-month cell keeps its
                // column position: with margin 39 and width 58, column 2 starts at 39 + 2 × 58 =
                // 155.
                rect.offset(CELL_WIDTH, 0);
                if (_calendar[y][x].day == today && _calendar[y][x].thisMonth) {//現在の日付のセル
                    mToday = mCells[y][x];
                    mDecoration.setBounds(mToday.getBound());
                }
            }
            // Moves to the next row: down one cell height and back to the left margin.
            rect.offset(0, CELL_HEIGHT);
            rect.left = CELL_MARGIN_LEFT;
            rect.right = CELL_MARGIN_LEFT + CELL_WIDTH;
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (Global_width != null) {
            // Cells are one seventh of the width across and one sixth of it tall; a width of 1080
            // gives cells of 154 × 180.
            CELL_WIDTH = Global_width / 7;
            CELL_HEIGHT = Global_width / 6;
        }
        // A left margin that centers the background drawable in the view: a view 1080 wide with a
        // drawable 1000 wide gives 40.
        CELL_MARGIN_LEFT = WEEK_LEFT_MARGIN = ((right - left) - this.getDrawable().getBounds().width()) / 2;
        // The week title is drawn at half its intrinsic size.
        mWeekTitle.setBounds(WEEK_LEFT_MARGIN, WEEK_TOP_MARGIN,
                WEEK_LEFT_MARGIN + mWeekTitle.getMinimumWidth() / 2, WEEK_TOP_MARGIN + mWeekTitle.getMinimumHeight() / 2);

        // Cells are rebuilt on every layout so that they follow the new sizes.
        initCells();

        super.onLayout(changed, left, top, right, bottom);
    }

    public void setTimeInMillis(long timeInMillis) {
        mRightNow.setTimeInMillis(timeInMillis);
        // Rebuilds the helper for the month of the new time, keeping the Monday start.
        mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH), 2);
        initCells();
        CalendarView.this.invalidate();
    }

    public int getYear() {

        return mHelper.getYear();
    }

    public int getMonth() {

        return mHelper.getMonth();
    }

    public void nextMonth() {
        mHelper.nextMonth();
        initCells();
        CalendarView.this.invalidate();
    }

    public void previousMonth() {
        mHelper.previousMonth();
        initCells();
        CalendarView.this.invalidate();
    }

    public boolean lastDay(int p) {
        // True when p is the last day of the shown month, e.g. 30 in a 30-day month.
        int d = mHelper.getNumberOfDaysInMonth();
        return d == p;
    }

    public boolean firstDay(int p) {
        return p == 1;

    }

    public void goToday() {
        // Moves the helper to the current month but leaves mRightNow alone, so getDate still
        // returns the time set at creation or by setTimeInMillis.
        Calendar rightNow = Calendar.getInstance();
        // Weeks start on Monday, as in initCalendarView.
        mHelper = new MonthDisplayHelper(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), 2);
        initCells();
        CalendarView.this.invalidate();
    }

    public Calendar getDate() {
        // Returns the field itself, so a change made by the caller also changes mRightNow.
        return mRightNow;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnCellTouchListener == null) {
            return super.onTouchEvent(event);
        } else {
            // Every cell that contains the point is reported, which in practice means in-month
            // cells only. The listener runs for each motion event, whether down, move or up, and
            // the event is still passed on to the superclass.
            for (Cell[] c2 : mCells) {
                for (Cell c1 : c2) {
                    if (c1.hitTest((int) event.getX(), (int) event.getY())) {
                        mOnCellTouchListener.onTouch(c1);
                    }
                }
            }
            return super.onTouchEvent(event);
        }
    }

    public void setOnCellTouchListener(OnCellTouchListener p) {
        mOnCellTouchListener = p;
    }

    //クリックリスナー
    public interface OnCellTouchListener {
        public void onTouch(Cell c);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // A running 1-based cell index in row-major order, from 1 to 42.
        Integer x = 0;
        Integer thisMonth, thisYear;

        for (Cell[] cy : mCells) {
            for (Cell cx : cy) {
                x += 1;

                // mark the cells that have an event on that date
                if (arrays != null) {
                    // The helper's month is 0-based, so 1 is added before comparing it with the
                    // event's month.
                    thisMonth = mHelper.getMonth() + 1;
                    thisYear = mHelper.getYear();
                    for (int p = 0; p < arrays.size(); p++) {
                        Event event = arrays.get(p);
                        Integer cell_day = cx.getDayOfMonth();

                        Integer event_day = event.WhenDate_D;
                        Integer event_month = event.WhenDate_M;
                        Integer event_year = event.WhenDate_Y;
                        // The non-short-circuit & evaluates all three comparisons; a cell is
                        // marked only when day, month and year all match.
                        if (cell_day.equals(event_day) & thisMonth.equals(event_month) & thisYear.equals(event_year)) {
                            mEvents_marked.setBounds(cx.mBound);
                            // Only cells 1 to 37, which are the first five rows plus two cells of
                            // the sixth, get event marks and numbers; the grid square below is
                            // drawn for all 42.
                            if (x <= 37 & x > 0) {
                                mEvents_marked.draw(canvas);
                            }
                        }
                    }
                }


                if (mNormaldec != null) {
                    mNormaldec.setBounds(cx.mBound);
                    mNormaldec.draw(canvas);
                }

                // The highlight's bounds were set to today's cell in initCells, so it is drawn in
                // the same place at every cell step.
                if (mDecoration != null && mToday != null) {
                    mDecoration.draw(canvas);
                }
                if (x <= 37 & x > 0) {
                    cx.draw(canvas);
                }


            }

        }


    }

    private class RedCell extends Cell {
        public RedCell(int dayOfMonth, Rect bound, float textSize) {
            super(dayOfMonth, bound, textSize);
            mPaint.setColor(0xDDDD0000);
        }
    }

    /**
     * A light-gray cell used for the days outside the shown month.
     */
    public class GrayCell extends Cell {
        public GrayCell(int dayOfMonth, Rect bound, float textSize) {
            super(dayOfMonth, bound, textSize);
            mPaint.setColor(0xFFCCCCCC);
        }
    }
}
