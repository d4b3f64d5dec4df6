// Replacement for achartengine's XYMultipleSeriesRenderer (org.achartengine:achartengine).
// The look of a whole chart: one XYSeriesRenderer per series, titles, text sizes, axes and range.
// TimeChartActivity applies what androidplot can use; the rest is only stored.
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the settings for a whole chart and an ordered list of per-series renderers, where index i
 * is meant to match series i. Setters store values and getters return them unchanged, except
 * margins, which are copied both ways. Axis bounds start as NaN, and setRange fills all four from
 * the first four array entries.
 */
public class XYMultipleSeriesRenderer implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();

    private String chartTitle = "";
    private String xTitle = "";
    private String yTitle = "";
    private float chartTitleTextSize = 15;
    private float axisTitleTextSize = 12;
    private float labelsTextSize = 10;
    private float legendTextSize = 12;
    private float pointSize = 3;
    // top, left, bottom, right, in pixels
    private int[] margins = new int[]{20, 30, 10, 20};
    private int axesColor = Color.LTGRAY;
    private boolean showGrid;
    private int yLabels = 5;
    // NaN leaves that bound to the data.
    private double xAxisMin = Double.NaN;
    private double xAxisMax = Double.NaN;
    private double yAxisMin = Double.NaN;
    private double yAxisMax = Double.NaN;
    private boolean zoomEnabled = true;

    // Stored only: androidplot has no use for them here.
    private boolean applyBackgroundColor;
    private boolean fitLegend;
    private boolean zoomButtonsVisible;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public void setChartTitle(String title) {
        chartTitle = title;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    // margins: top, left, bottom, right
    public void setMargins(int[] margins) {
        // This stub copies the array here and again in getMargins, so later edits to the caller's
        // array don't reach the chart; achartengine keeps and returns the same array.
        this.margins = margins.clone();
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    // range: x min, x max, y min, y max
    public void setRange(double[] range) {
        xAxisMin = range[0];
        xAxisMax = range[1];
        yAxisMin = range[2];
        yAxisMax = range[3];
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setZoomButtonsVisible(boolean visible) {
        zoomButtonsVisible = visible;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public void setFitLegend(boolean fit) {
        fitLegend = fit;
    }

    // Read by the chart activity.
    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public String getXTitle() {
        return xTitle;
    }

    public String getYTitle() {
        return yTitle;
    }

    public float getChartTitleTextSize() {
        return chartTitleTextSize;
    }

    public float getAxisTitleTextSize() {
        return axisTitleTextSize;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public float getPointSize() {
        return pointSize;
    }

    public int[] getMargins() {
        return margins.clone();
    }

    public int getAxesColor() {
        return axesColor;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public int getYLabels() {
        return yLabels;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }
}
