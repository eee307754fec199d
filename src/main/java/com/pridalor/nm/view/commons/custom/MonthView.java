package com.pridalor.nm.view.commons.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Month calendar drawn in code: a header with the month and arrows to the previous and next
 * month, a row of weekday names and a grid of days. Days with events get a dot, today is drawn in
 * the client colour and the selected day in a client-colour circle.
 *
 * <p>Tapping a day selects it; moving to another month clears the selection. Both, and
 * setSelectedDate, report to the listener. The selected date is a date-only Calendar made by
 * Lib.cloneOnlyDate, so it equals the day keys built the same way.
 */
public class MonthView extends View {
    private static final int ROWS = 6;

    private OnDateSelectedListener listener;
    /** Days holding events, as year * 10000 + month * 100 + day. */
    private final Set<Integer> eventDays = new HashSet<>();
    /** First day of the month shown. */
    private final Calendar shownMonth = Calendar.getInstance();
    private Calendar selectedDate;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint weekdayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textColor;

    private final float density;
    private final float headerHeight;
    private final float weekdayHeight;
    private final float cellHeight;

    /**
     * Shows the current month with today selected (reported to the listener at once). The view
     * gets RelativeLayout parameters for parent, full width; the caller adds it.
     */
    public MonthView(Context context, RelativeLayout parent, Calendar[] events, OnDateSelectedListener listener) {
        super(context);
        this.listener = listener;
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        density = context.getResources().getDisplayMetrics().density;
        headerHeight = 48 * density;
        weekdayHeight = 28 * density;
        cellHeight = 44 * density;

        float scaled = context.getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(15 * scaled);
        headerPaint.setTextAlign(Paint.Align.CENTER);
        headerPaint.setTextSize(18 * scaled);
        headerPaint.setTypeface(Typeface.DEFAULT_BOLD);
        weekdayPaint.setTextAlign(Paint.Align.CENTER);
        weekdayPaint.setTextSize(12 * scaled);

        updateColors();
        initEvents(events);
        setSelectedDate(Calendar.getInstance());
    }

    /**
     * Returns the selected day (date only), or null when the selection is cleared.
     */
    public Calendar getSelectedDate() {
        return selectedDate == null ? null : (Calendar) selectedDate.clone();
    }

    /**
     * Selects the day of date and shows its month; null clears the selection. Reports to the
     * listener either way.
     */
    public void setSelectedDate(Calendar date) {
        if (date == null) {
            selectedDate = null;
        } else {
            selectedDate = Lib.cloneOnlyDate(date);
            shownMonth.setTimeInMillis(selectedDate.getTimeInMillis());
            shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
        notifyListener();
    }

    /**
     * Marks the days of these event dates (nulls are skipped).
     */
    public void initEvents(Calendar[] events) {
        eventDays.clear();
        if (events != null) {
            for (Calendar event : events) {
                if (event != null) {
                    eventDays.add(dayKey(event.get(Calendar.YEAR), event.get(Calendar.MONTH), event.get(Calendar.DAY_OF_MONTH)));
                }
            }
        }
        invalidate();
    }

    /**
     * Rereads the client colour and the dark-mode text colour.
     */
    public void updateColors() {
        textColor = CustomColor.make(Color.BLACK).getBlackColor();
        textPaint.setColor(textColor);
        headerPaint.setColor(textColor);
        weekdayPaint.setColor(Color.GRAY);
        circlePaint.setColor(Branding.clientColor);
        dotPaint.setColor(Branding.clientColor);
        invalidate();
    }

    /**
     * Drops the listener and the events; called by the owner when its view goes away.
     */
    public void onDetachedFromWindowCustom() {
        listener = null;
        eventDays.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (320 * density) : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (headerHeight + weekdayHeight + ROWS * cellHeight);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;

        // Header: month title between the arrows.
        float headerBaseline = headerHeight / 2 - (headerPaint.descent() + headerPaint.ascent()) / 2;
        String title = new SimpleDateFormat("MMMM yyyy", Lib.getLocale()).format(shownMonth.getTime());
        canvas.drawText(title, getWidth() / 2f, headerBaseline, headerPaint);
        canvas.drawText("\u2039", cellWidth / 2, headerBaseline, headerPaint);
        canvas.drawText("\u203A", getWidth() - cellWidth / 2, headerBaseline, headerPaint);

        // Weekday names, starting on the locale's first day of the week.
        String[] weekdays = DateFormatSymbols.getInstance(Lib.getLocale()).getShortWeekdays();
        int firstDayOfWeek = shownMonth.getFirstDayOfWeek();
        float weekdayBaseline = headerHeight + weekdayHeight / 2 - (weekdayPaint.descent() + weekdayPaint.ascent()) / 2;
        for (int col = 0; col < 7; col++) {
            int day = (firstDayOfWeek - 1 + col) % 7 + 1;
            canvas.drawText(weekdays[day], cellWidth * col + cellWidth / 2, weekdayBaseline, weekdayPaint);
        }

        // Days.
        Calendar today = Calendar.getInstance();
        int year = shownMonth.get(Calendar.YEAR);
        int month = shownMonth.get(Calendar.MONTH);
        int offset = firstColumn();
        int days = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        float radius = Math.min(cellWidth, cellHeight) * 0.4f;
        for (int day = 1; day <= days; day++) {
            int cell = offset + day - 1;
            float cx = cellWidth * (cell % 7) + cellWidth / 2;
            float cy = headerHeight + weekdayHeight + cellHeight * (cell / 7) + cellHeight / 2;

            boolean selected = selectedDate != null && selectedDate.get(Calendar.YEAR) == year
                    && selectedDate.get(Calendar.MONTH) == month && selectedDate.get(Calendar.DAY_OF_MONTH) == day;
            boolean isToday = today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month
                    && today.get(Calendar.DAY_OF_MONTH) == day;

            if (selected) {
                canvas.drawCircle(cx, cy, radius, circlePaint);
                textPaint.setColor(Color.WHITE);
            } else {
                textPaint.setColor(isToday ? Branding.clientColor : textColor);
            }
            textPaint.setTypeface(isToday ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(String.valueOf(day), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);

            if (eventDays.contains(dayKey(year, month, day))) {
                dotPaint.setColor(selected ? Color.WHITE : Branding.clientColor);
                canvas.drawCircle(cx, cy + radius * 0.7f, 2.5f * density, dotPaint);
            }
        }
        textPaint.setColor(textColor);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        if (y < headerHeight) {
            if (x < getWidth() / 4f) {
                changeMonth(-1);
            } else if (x > getWidth() * 3 / 4f) {
                changeMonth(1);
            }
        } else if (y > headerHeight + weekdayHeight) {
            int row = (int) ((y - headerHeight - weekdayHeight) / cellHeight);
            int col = (int) (x / (getWidth() / 7f));
            int day = row * 7 + col - firstColumn() + 1;
            if (day >= 1 && day <= shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                Calendar date = (Calendar) shownMonth.clone();
                date.set(Calendar.DAY_OF_MONTH, day);
                setSelectedDate(date);
            }
        }
        performClick();
        return true;
    }

    private void changeMonth(int delta) {
        shownMonth.add(Calendar.MONTH, delta);
        selectedDate = null;
        invalidate();
        notifyListener();
    }

    /** Grid column of the first day of the shown month. */
    private int firstColumn() {
        return (shownMonth.get(Calendar.DAY_OF_WEEK) - shownMonth.getFirstDayOfWeek() + 7) % 7;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onDateSelected(selectedDate == null);
        }
    }

    private static int dayKey(int year, int month, int day) {
        return year * 10000 + month * 100 + day;
    }

    public interface OnDateSelectedListener {
        /**
         * cleared is true when no day is selected any more (see getSelectedDate).
         */
        void onDateSelected(boolean cleared);
    }
}
