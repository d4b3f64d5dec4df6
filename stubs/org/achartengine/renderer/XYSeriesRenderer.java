// Replacement for achartengine's XYSeriesRenderer (org.achartengine:achartengine).
// How one series is drawn: line colour, marker shape, filled markers, fill below the line.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

import java.io.Serializable;

public class XYSeriesRenderer implements Serializable {
    private static final long serialVersionUID = 1L;

    private int color = Color.BLUE;
    private PointStyle pointStyle;
    private boolean fillBelowLine;
    private boolean fillPoints;

    public void setColor(int color) {
        this.color = color;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setFillBelowLine(boolean fillBelowLine) {
        this.fillBelowLine = fillBelowLine;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    // Read by the chart activity.
    public int getColor() {
        return color;
    }

    // Null means no markers.
    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public boolean isFillBelowLine() {
        return fillBelowLine;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }
}
