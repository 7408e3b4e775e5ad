/*
 * Draws a week of time slots as a grid of seven columns by 24*(60/time_interval) rows, and marks
 * the slots whose day, month, hour and minute match events handed in through setEvents.
 * initCalendarView loads dimensions and drawables and sizes the cell array for the current
 * interval. initCells fills that array with Cell2 objects laid out row by row, and onLayout
 * recomputes width and margin before refilling it, so the cells exist only after a layout or
 * another initCells caller has run. onDraw walks every cell, derives its column and slot time from
 * its number, tests it against each event and paints marks, the selection overlay, the slot frame
 * and hour labels. The cell geometry sits in static fields, so every instance of this view shares
 * and overwrites it.
 */
package com.lorrodor.easytime.easytimefree;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Image view that draws a week grid of time slots: seven columns, one row per time_interval
 * minutes across the day, with events from setEvents marked in their slots.
 */
public class MonthGridView extends AppCompatImageView{

    MonthDisplayHelper mHelper;
    private static final String TAG = "CalendarView";
    /**
     * Static, so each instance's initCalendarView and onLayout rewrite the same values for all
     * grids.
     */
    private static int     WEEK_TOP_MARGIN ;
    private static int     WEEK_LEFT_MARGIN ;
    private static int     CELL_MARGIN_TOP;
    private static int     CELL_MARGIN_LEFT ;
    /**
     * Replaced by the cell_width dimension in initCalendarView, and by Global_width/7 in onLayout
     * once setScreenWidth has been called.
     */
    private static int     CELL_WIDTH = 58;
    private static int     CELL_HEIGHT = 53;
    private static float   CELL_TEXT_SIZE ;

    private Calendar mRightNow = null;
    private Drawable mWeekTitle1 = null;
    private Drawable mWeekTitle2 = null;
    private Drawable mWeekTitle3 = null;
    private Drawable mWeekTitle4 = null;
    private Drawable mWeekTitle5 = null;
    private Drawable mWeekTitle6 = null;
    private Drawable mWeekTitle7 = null;
    private Drawable mback1 = null;
    private Drawable mback2 = null;
    private Drawable mback3 = null;
    private Drawable mback4 = null;
    private Drawable mback5 = null;
    private Drawable mback6 = null;
    private Drawable mback7 = null;
    private Cell2[][]  mCells ;
    private Cell2      mToday = null;
    private OnCellTouchListener  mOnCellTouchListener = null;
    Drawable mDecoration = null;
    /**
     * Minutes per row; 60/time_interval must stay above zero because it is used as a divisor, so
     * values above 60 are outside what initCalendarView can size.
     */
    public Integer time_interval = 10;
    Drawable mEvents_marked = null;
    Drawable mEvents_cell = null;
    Drawable mEvents_selected = null;

    /**
     * Rewritten for every cell during onDraw and used for that cell's time label.
     */
    Integer the_hour = 0;
    /**
     * Rebuilds sizes, drawables and the cells for the new interval; the next layout sizes the
     * cells to the view again.
     */
    public void reset(int event_number) {
        // initCalendarView must run before initCells, because it recreates mCells with the row
        // count for the new interval that initCells then fills.
        time_interval = event_number;
        initCalendarView();
        initCells();
    }

    private Integer Global_width;

    /**
     * Takes effect only at the next onLayout.
     */
    public void setScreenWidth(Integer width) {
        Global_width = width;
    }
    private List<Event> arrays;
    private Integer base_month;
    private Integer base_day;
    private Integer event_selected_no;

    /**
     * base_M is a 1-based month and base_D the day shown in the first column; e_n is the list
     * index of the event to draw with the selection overlay.
     */
    public void setEvents(List<Event> array,Integer base_M,Integer base_D,Integer e_n) {
        arrays = array;
        base_month = base_M;
        base_day = base_D;
        event_selected_no = e_n;
    }

    public MonthGridView(Context context) {
        this(context, null);
    }


    public MonthGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only allocates mCells through initCalendarView; the array stays empty until onLayout or
     * another caller runs initCells.
     */
    public  MonthGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDecoration = context.getResources().getDrawable(R.drawable.typeb_calendar_today);
        initCalendarView();
    }

    private void initCalendarView() {
        // 根据当前的年月初始化日历
        mRightNow = Calendar.getInstance();

        Resources r = getResources();

        WEEK_TOP_MARGIN = (int) r.getDimension(R.dimen.grid_top_margin);
        WEEK_LEFT_MARGIN = (int) r.getDimension(R.dimen.grid_left_margin);
        CELL_WIDTH = (int) r.getDimension(R.dimen.cell_width);
        CELL_HEIGHT = (int) r.getDimension(R.dimen.grid_cell_height);
        CELL_MARGIN_TOP = (int) r.getDimension(R.dimen.grid_cell_margin_top);
        CELL_MARGIN_LEFT = (int) r.getDimension(R.dimen.grid_cell_margin_left);
        CELL_TEXT_SIZE = r.getDimension(R.dimen.grid_cell_text_size);

        setImageResource(R.drawable.round_monthly_red);

        mEvents_selected = r.getDrawable(R.drawable.selected);

        mWeekTitle1 = r.getDrawable(R.mipmap.calendar_week);
        mWeekTitle2 = r.getDrawable(R.mipmap.calendar_week2);
        mWeekTitle3 = r.getDrawable(R.mipmap.calendar_week3);
        mWeekTitle4 = r.getDrawable(R.mipmap.calendar_week4);
        mWeekTitle5 = r.getDrawable(R.mipmap.calendar_week5);
        mWeekTitle6 = r.getDrawable(R.mipmap.calendar_week6);
        mWeekTitle7 = r.getDrawable(R.mipmap.calendar_week7);

        mback1 = r.getDrawable(R.mipmap.calendar_back);
        mback2 = r.getDrawable(R.mipmap.calendar_back);
        mback3 = r.getDrawable(R.mipmap.calendar_back);
        mback4 = r.getDrawable(R.mipmap.calendar_back);
        mback5 = r.getDrawable(R.mipmap.calendar_back);
        mback6 = r.getDrawable(R.mipmap.calendar_back);
        mback7 = r.getDrawable(R.mipmap.calendar_back);

        mEvents_marked = r.getDrawable(R.drawable.grid_cell_marked);
        mEvents_cell = r.getDrawable(R.drawable.grid_cell);

        // Intervals other than 60, 15, 10, 5 and 1 keep the grid_cell drawable set just above.
        if(time_interval == 60) {
            mEvents_cell = r.getDrawable(R.drawable.grid_cell);
        }
        if(time_interval == 15) {
            mEvents_cell = r.getDrawable(R.drawable.smallgrid_cell);
        }
        if(time_interval == 10) {
            mEvents_cell = r.getDrawable(R.drawable.vsmallgrid_cell);
        }
        if(time_interval == 5) {
            mEvents_cell = r.getDrawable(R.drawable.vvsmallgrid_cell);
        }
        if(time_interval == 1) {
            mEvents_cell = r.getDrawable(R.drawable.vvsmallgrid_cell);
        }

        // One row per slot, e.g. an interval of 10 gives 6 slots an hour and 24*6 = 144 rows.
        mCells = new Cell2[24*(60/time_interval)][7];

        // Splits the hour height across its slots, e.g. 120 px at interval 10 gives 20 px rows;
        // the dimension is re-read first, so repeated resets do not shrink it again.
        CELL_HEIGHT = CELL_HEIGHT/(60/time_interval);

        // Starts at the current month; getYear, getMonth, lastDay and the month navigation methods
        // read or move this helper.
        mHelper  = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH));
    }

    private void initCells() {
        class _calendar {
            public int  day;
            public boolean   thisMonth;
            public _calendar(int day, boolean thisMonth) {
                this.day = day;
                this.thisMonth = thisMonth;
            }
            public _calendar(int day) {
                this(day, false);
            }
        };

        int LIMIT = 96;
        if (MainActivity.PREMIUM_USER) {
            LIMIT = 96;
        }
        _calendar[][] calendar = new _calendar[LIMIT][7];

        for (int week = 0; week < calendar.length; ++week) {
            int[] row = mHelper.getDigitsForRow(1);
            for (int day = 0; day < row.length; ++day) {
                _calendar cale = new _calendar(row[day]);
                calendar[week][day] = cale;
            }
        }

        Calendar c = Calendar.getInstance();
        mToday = null;
        if(mHelper.getYear() == c.get(Calendar.YEAR) && mHelper.getMonth() == c.get(Calendar.MONTH)) {
            int today = c.get(Calendar.DAY_OF_MONTH);
        }

        // Each Cell2 gets its own copy of this moving rectangle, so later offsets do not move
        // cells already built.
        Rect cellRect = new Rect(CELL_MARGIN_LEFT, CELL_MARGIN_TOP, CELL_MARGIN_LEFT + CELL_WIDTH, CELL_MARGIN_TOP + CELL_HEIGHT);
        int cellNumber = 0;
        for(int row = 0; row < mCells.length; row++) {
            for(int col = 0; col < mCells[row].length; col ++) {
               ++cellNumber;
                // cellNumber runs 1 to rows*7 in row-major order, so number n lies in row (n-1)/7
                // and column (n-1)%7, which onDraw relies on.
                mCells[row][col] = new Cell2(cellNumber, new Rect(cellRect), CELL_TEXT_SIZE);
                cellRect.offset(CELL_WIDTH, 0);
                if(MainActivity.LOGGING) {Log.i("WEEK/HOUR",Integer.toString(row));}
            }
            // Moves down one row and returns the rectangle to the first column after it was pushed
            // seven widths right.
            cellRect.offset(0, CELL_HEIGHT);
            cellRect.left = CELL_MARGIN_LEFT;
            cellRect.right = CELL_MARGIN_LEFT + CELL_WIDTH;
        }

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Without setScreenWidth the width keeps its last value, first the cell_width dimension.
        if(Global_width != null) {
            CELL_WIDTH = Global_width/7;
        }
        // Centres the image horizontally: the left margin is half of the view width minus the
        // drawable width.
        WEEK_LEFT_MARGIN = CELL_MARGIN_LEFT = (r - l - getDrawable().getBounds().width())/2;

        // Column headers span one third of an hour's height, e.g. 20 px rows at interval 10 give
        // 120/3 = 40 px.
        mback1.setBounds(0, 0, CELL_WIDTH, CELL_HEIGHT*(60/time_interval)/3);
        mback2.setBounds(CELL_WIDTH, 0, CELL_WIDTH*2, CELL_HEIGHT*(60/time_interval)/3);
        mback3.setBounds(CELL_WIDTH*2, 0, CELL_WIDTH*3, CELL_HEIGHT*(60/time_interval)/3);
        mback4.setBounds(CELL_WIDTH*3, 0, CELL_WIDTH*4, CELL_HEIGHT*(60/time_interval)/3);
        mback5.setBounds(CELL_WIDTH*4, 0, CELL_WIDTH*5, CELL_HEIGHT*(60/time_interval)/3);
        mback6.setBounds(CELL_WIDTH*5, 0, CELL_WIDTH*6, CELL_HEIGHT*(60/time_interval)/3);
        mback7.setBounds(CELL_WIDTH*6, 0, CELL_WIDTH*7, CELL_HEIGHT*(60/time_interval)/3);

        // Day titles sit 10 px inside each column edge and 20 px below the top of the headers.
        mWeekTitle1.setBounds(10, 20, CELL_WIDTH - 10, CELL_HEIGHT*(60/time_interval)/3);
        mWeekTitle2.setBounds(CELL_WIDTH+10, 20, CELL_WIDTH*2 - 10, CELL_HEIGHT*(60/time_interval)/3);
        mWeekTitle3.setBounds(CELL_WIDTH*2+10, 20, CELL_WIDTH*3 - 10, CELL_HEIGHT*(60/time_interval)/3);
        mWeekTitle4.setBounds(CELL_WIDTH*3+10, 20, CELL_WIDTH*4 - 10, CELL_HEIGHT*(60/time_interval)/3);
        mWeekTitle5.setBounds(CELL_WIDTH*4+10, 20, CELL_WIDTH*5 - 10, CELL_HEIGHT*(60/time_interval)/3);
        mWeekTitle6.setBounds(CELL_WIDTH*5+10, 20, CELL_WIDTH*6 - 10, CELL_HEIGHT*(60/time_interval)/3);
        mWeekTitle7.setBounds(CELL_WIDTH*6+10, 20, CELL_WIDTH*7 - 10, CELL_HEIGHT*(60/time_interval)/3);

        // Cells copy their rectangles when built, so they must be rebuilt here to pick up the new
        // width and margin.
        initCells();

        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Also moves the helper to the year and month of the given time before rebuilding cells and
     * redrawing.
     */
    public void setTimeInMillis(long milis) {
        mRightNow.setTimeInMillis(milis);
        mHelper  = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH));
        initCells();
        invalidate();
    }

    public int getYear() {
        return mHelper.getYear();
    }

    public int getMonth() {
        return mHelper.getMonth();
    }

    /**
     * Moves the helper one month forward; getMonth and lastDay then refer to the new month.
     */
    public void nextMonth() {
        mHelper.nextMonth();
        initCells();
        invalidate();
    }

    public void previousMonth() {
        mHelper.previousMonth();
        initCells();
        invalidate();
    }

    /**
     * Compares against the length of the helper's month, e.g. 29 for a leap-year February.
     */
    public boolean lastDay(int day) {
        return mHelper.getNumberOfDaysInMonth() == day;
    }

    public boolean firstDay(int day) {
        return day == 1;
    }

    public void goToday() {
        Calendar c = Calendar.getInstance();
        mHelper  = new MonthDisplayHelper(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
        initCells();
        invalidate();
    }

    /**
     * Returns the view's own Calendar object, so changes made by the caller change this view's
     * state.
     */
    public  Calendar getDate() {
        return mRightNow;
    }

    /**
     * Every cell whose hitTest accepts the point is reported, then the event still goes to the
     * superclass, whose result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mOnCellTouchListener != null) {
            for(Cell2[] week : mCells) {
                for(Cell2 cell : week) {
                    if(cell.hitTest((int)event.getX(), (int)event.getY())) {
                        mOnCellTouchListener.onTouch(cell);
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnCellTouchListener(OnCellTouchListener p) {
        mOnCellTouchListener = p;
    }

    /**
     * Receives each Cell2 a touch lands on.
     */
    public static interface OnCellTouchListener {
        public void onTouch(Cell2 cell);
    }

    /**
     * Cell variants that differ from Cell only in the paint colour set after its constructor.
     */
    public class GrayCell extends Cell {
        public GrayCell(int dayOfmonth, Rect rect, float textSize) {
            super(dayOfmonth, rect, textSize);
            mPaint.setColor(Color.LTGRAY);
        }
    }

    private class RedCell extends Cell {
        public RedCell(int dayOfmonth, Rect rect, float textSize) {
            super(dayOfmonth, rect, textSize);
            mPaint.setColor(0xdddd0000);
        }
    }

    /**
     * event_selected_no is unboxed when logging and when an event matches, so setEvents must have
     * supplied it before such a draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Integer number_in_array = 0;
        Integer cell_in_hour = 0;

        if(MainActivity.LOGGING) {Log.i("MGV2",event_selected_no.toString());}

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

        mPaint.setTextSize(48);
        mPaint.setColor(Color.BLACK);

        mback1.draw(canvas);
        mback2.draw(canvas);
        mback3.draw(canvas);
        mback4.draw(canvas);
        mback5.draw(canvas);
        mback6.draw(canvas);
        mback7.draw(canvas);

        mWeekTitle1.draw(canvas);
        mWeekTitle2.draw(canvas);
        mWeekTitle3.draw(canvas);
        mWeekTitle4.draw(canvas);
        mWeekTitle5.draw(canvas);
        mWeekTitle6.draw(canvas);
        mWeekTitle7.draw(canvas);

        for(Cell2[] week : mCells) {
            for(Cell2 cell : week) {

                // The hour of the cell's row, for its time label.
                the_hour = (cell.getDayOfMonth() - 1) / 7 / (60 / time_interval);

                // With no event list, each cell still gets its frame and time label.
                if(arrays != null) {
                    Event event;
                    Integer event_hour;
                    for(int i = 0; i < arrays.size(); i++) {
                        Integer event_minute = 0;
                        Integer event_day = 0;
                        String event_name;
                        Integer cell_day = 0;
                        Integer event_month = 0;
                        Integer cell_month = 0;
                        Integer the_week = 0;
                        Integer the_day = 0;

                        event = arrays.get(i);

                                // Splits the cell's number into a week index and a 1-based column,
                                // e.g. 50 gives the_week 7 and the_day 1.
                                the_day = the_day + cell.getDayOfMonth();
                                while (the_day > 7) {
                                    the_week++;
                                    the_day = the_day - 7;
                                }

                                // The minute within the hour, e.g. the_week 7 at interval 10 gives
                                // 70, reduced to 10.
                                Integer the_time = the_week * time_interval;
                                while (the_time >= 60) {
                                    the_time = the_time - 60;
                                }

                                // Slots per hour decide the hour, e.g. 7/(60/10) = 1, so cell 50
                                // stands for 01:10 in the first column.
                                the_hour = the_week / (60 / time_interval);

                                    // Filling in both bases keeps the unboxing in the sum below
                                    // from throwing when setEvents was given no day; the values stay
                                    // set for later draws.
                                    if(base_day == null) {
                                        base_day = 100;
                                        base_month = 0;
                                    }

                                // Column 1 shows base_day itself, and each further column adds one
                                // day.
                                cell_day = base_day + the_day - 1;

                                event_day = event.WhenDate_D;

                                if(event.Name == null) {
                                    event_name = "null";
                                } else {
                                    event_name = event.Name;
                                }
                                cell_month = base_month;
                                // A day past the end of base_month falls in the next month, as
                                // the event's date does.
                                if(cell_day > 28) {
                                    // base_month is 1-based, hence the -1 for GregorianCalendar;
                                    // the year comes from the event, e.g. base_month 1, base_day
                                    // 30 and the_day 4 give 33 - 31 = day 2 of month 2.
                                    int days = new GregorianCalendar(event.WhenDate_Y, base_month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
                                    if(cell_day > days) {
                                        cell_day = cell_day - days;
                                        // December wraps to January: 12 % 12 + 1 = 1.
                                        cell_month = base_month % 12 + 1;
                                    }
                                }
                                event_month = event.WhenDate_M;

                                event_hour = event.WhenTime_H;
                                event_minute = event.WhenTime_M;

                                // The year takes no part in the match, only in the month length
                                // above; every matching event is drawn, so several events in one
                                // slot are painted over one another.
                                if((cell_day.equals(event_day) & cell_month.equals(event_month)) & the_hour.equals(event_hour) & the_time.equals(event_minute)) {

                                    mEvents_marked.setBounds(cell.mBound);
                                    mEvents_marked.draw(canvas);
                                    cell.drawmore(canvas,event_name);

                                    number_in_array = i;

                                    if(MainActivity.LOGGING) {
                                        Log.i("MGV", number_in_array.toString()+" "+event_selected_no.toString());
                                    }

                                    // The selection overlay is drawn only for the event whose list
                                    // index equals event_selected_no.
                                    if(number_in_array == event_selected_no.intValue()) {
                                        mEvents_selected.setBounds(cell.mBound);
                                        mEvents_selected.draw(canvas);
                                    }
                                }
                    }
                }
                // The slot frame is drawn after any marks, so it lands on top of them.
                mEvents_cell.setBounds(cell.mBound);
                mEvents_cell.draw(canvas);
                // cell_in_hour counts cells within an hour block, so only the first seven cells,
                // the block's first row, get the hour label.
                if(cell_in_hour <= 6) {
                    cell.drawtime(canvas,the_hour);
                }
                cell_in_hour++;
                // An hour block holds (60/time_interval)*7 cells, e.g. 6*7 = 42 at interval 10.
                if(cell_in_hour >= (60/time_interval) *7) {
                    cell_in_hour = 0;
                }
            }
        }
        if(mDecoration != null && mToday != null) {
            mDecoration.draw(canvas);
        }
    }
}
