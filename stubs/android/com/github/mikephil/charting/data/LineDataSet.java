// Stand-in for MPAndroidChart v3.0.x (com.github.PhilJay:MPAndroidChart, not served): only the members
// the project calls. Charts draw a plain picture of their data so a screenshot shows it.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import java.util.List;

/**
 * setDrawCircles and setDrawHighlightIndicators ignore their flags, which the library stores, and
 * setLineWidth keeps the width as given, without the library's clamping and dp-to-pixel
 * conversion.
 */
public class LineDataSet extends DataSet<Entry> {
    public enum Mode { LINEAR, HORIZONTAL_BEZIER }

    private Mode mode = Mode.LINEAR;
    private boolean drawFilled = false;
    private int fillColor = Color.rgb(140, 234, 255);
    private int fillAlpha = 85;
    private float lineWidth = 2.5f;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setColor(int color, int alpha) {
        setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }

    public Mode getMode() { return mode; }

    public void setMode(Mode mode) { this.mode = mode; }

    public void setDrawFilled(boolean filled) { drawFilled = filled; }

    public boolean isDrawFilledEnabled() { return drawFilled; }

    public void setDrawCircles(boolean enabled) { }

    public void setDrawHighlightIndicators(boolean enabled) { }

    public int getFillColor() { return fillColor; }

    public void setFillColor(int color) { fillColor = color; }

    public int getFillAlpha() { return fillAlpha; }

    public void setFillAlpha(int alpha) { fillAlpha = alpha; }

    public float getLineWidth() { return lineWidth; }

    public void setLineWidth(float width) { lineWidth = width; }
}
