// Stand-in for MPAndroidChart v3.0.x (com.github.PhilJay:MPAndroidChart, not served): only the members
// the project calls. Charts draw a plain picture of their data so a screenshot shows it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import java.util.List;

/** Draws each data set as a polyline scaled to the view, filled below when asked, with x labels. */
public class LineChart extends Chart<LineData> {
    /**
     * The y axes are held only so callers can configure them. onDraw never reads them, whereas
     * MPAndroidChart draws enabled axes with labels and gridlines.
     */
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawBorders = false;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public void setDrawBorders(boolean enabled) { drawBorders = enabled; }

    @Override
    protected void onDraw(Canvas canvas) {
        // This stub draws no legend or description, unlike MPAndroidChart, which draws both when
        // they are enabled.
        super.onDraw(canvas);
        // With no data this stub draws nothing, while MPAndroidChart shows its no-data text.
        if (mData == null) return;
        float density = getResources().getDisplayMetrics().density;
        float labelHeight = xAxis.isEnabled() ? 16f * density : 0f;
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom() - labelHeight;
        if (right <= left || bottom <= top) return;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0f, minY = 0f;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getValues()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                maxY = Math.max(maxY, e.getY());
                minY = Math.min(minY, e.getY());
            }
        }
        if (minX == Float.MAX_VALUE) return;
        float spanX = maxX > minX ? maxX - minX : 1f;
        float spanY = maxY > minY ? maxY - minY : 1f;
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> values = set.getValues();
            if (values.isEmpty()) continue;
            Path line = new Path();
            for (int i = 0; i < values.size(); i++) {
                float x = left + (values.get(i).getX() - minX) / spanX * (right - left);
                float y = bottom - (values.get(i).getY() - minY) / spanY * (bottom - top);
                if (i == 0) line.moveTo(x, y); else line.lineTo(x, y);
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(left + (values.get(values.size() - 1).getX() - minX) / spanX * (right - left), bottom);
                fill.lineTo(left + (values.get(0).getX() - minX) / spanX * (right - left), bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                int c = set.getFillColor();
                paint.setColor(Color.argb(set.getFillAlpha(), Color.red(c), Color.green(c), Color.blue(c)));
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor(0));
            canvas.drawPath(line, paint);
        }
        if (xAxis.isEnabled() && xAxis.getValueFormatter() != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            paint.setTextSize(11f * density);
            paint.setTextAlign(Paint.Align.CENTER);
            for (float v = minX; v <= maxX; v += Math.max(1f, xAxis.getGranularity())) {
                float x = left + (v - minX) / spanX * (right - left);
                x = Math.max(left + 12f * density, Math.min(right - 12f * density, x));
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(v, xAxis), x, getHeight() - getPaddingBottom() - 3f * density, paint);
            }
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(Color.GRAY);
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }
}
