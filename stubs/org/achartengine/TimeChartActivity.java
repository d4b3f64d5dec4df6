// Replacement for achartengine's chart activity (org.achartengine:achartengine).
// Shows the time chart that ChartFactory.getTimeChartIntent describes, drawn by androidplot's
// XYPlot: one line per series in its renderer's colour and point style, the legend with the
// series titles, the chart title, x labels in the given date format and the renderer's range.
// Built in code (no layout, no resources); it must be registered in the app's manifest.
package org.achartengine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.ViewGroup;

import com.androidplot.ui.Anchor;
import com.androidplot.ui.HorizontalPositioning;
import com.androidplot.ui.RenderStack;
import com.androidplot.ui.SeriesRenderer;
import com.androidplot.ui.Size;
import com.androidplot.ui.SizeMode;
import com.androidplot.ui.VerticalPositioning;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.LineAndPointRenderer;
import com.androidplot.xy.PanZoom;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.StepMode;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads the dataset, renderer and date pattern that ChartFactory put in the intent, finishes at
 * once if either object is missing, and otherwise shows an androidplot XYPlot built from them as
 * the whole screen. Each series is paired with the series renderer at the same index, or a default
 * one, and drawn through a MarkerFormatter whose MarkerRenderer adds a marker at each point and on
 * the legend icon. A set y range is cut into rounded steps: from 0 to 7 with 5 labels, the raw
 * step 1.4 becomes 2.
 */
public class TimeChartActivity extends Activity {
    static final String EXTRA_DATASET = "org.achartengine.extra.DATASET";
    static final String EXTRA_RENDERER = "org.achartengine.extra.RENDERER";
    static final String EXTRA_FORMAT = "org.achartengine.extra.FORMAT";

    // Number of date labels along the x axis.
    private static final int X_LABELS = 5;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) intent.getSerializableExtra(EXTRA_DATASET);
        XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) intent.getSerializableExtra(EXTRA_RENDERER);
        String format = intent.getStringExtra(EXTRA_FORMAT);
        if (dataset == null || renderer == null) {
            // Not started through ChartFactory: nothing to draw.
            finish();
            return;
        }
        XYPlot plot = buildPlot(dataset, renderer, format);
        setContentView(plot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Only the renderer settings read here take effect; its background and label colours, for
     * example, are not applied, whereas achartengine draws with them.
     */
    private XYPlot buildPlot(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
        XYPlot plot = new XYPlot(this, renderer.getChartTitle());
        plot.getTitle().getLabelPaint().setTextSize(renderer.getChartTitleTextSize());

        // achartengine margins are top, left, bottom, right.
        int[] m = renderer.getMargins();
        plot.setPlotMargins(m[1], m[0], m[3], m[2]);

        plot.setDomainLabel(renderer.getXTitle());
        plot.setRangeLabel(renderer.getYTitle());
        plot.getDomainTitle().getLabelPaint().setTextSize(renderer.getAxisTitleTextSize());
        plot.getRangeTitle().getLabelPaint().setTextSize(renderer.getAxisTitleTextSize());

        // One line per series, paired with the series renderer at the same position.
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            TimeSeries ts = dataset.getSeriesAt(i);
            List<Long> xs = new ArrayList<Long>();
            List<Double> ys = new ArrayList<Double>();
            for (int k = 0; k < ts.getItemCount(); k++) {
                xs.add(ts.getTime(k));
                ys.add(ts.getValue(k));
            }
            XYSeriesRenderer sr = i < renderer.getSeriesRendererCount()
                    ? renderer.getSeriesRendererAt(i) : new XYSeriesRenderer();
            plot.addSeries(new SimpleXYSeries(xs, ys, ts.getTitle()),
                    new MarkerFormatter(sr, renderer.getPointSize()));
        }

        // Room for each part: the title on top, the legend at the bottom, the graph between.
        float titleHeight = renderer.getChartTitleTextSize() * 1.6f;
        float legendHeight = renderer.getLegendTextSize() * 1.6f;
        float labelSize = renderer.getLabelsTextSize();
        plot.getTitle().pack();

        // Legend: the series titles, with icons as tall as the text.
        float legendText = renderer.getLegendTextSize();
        plot.getLegend().getTextPaint().setTextSize(legendText);
        plot.getLegend().setIconSize(new Size(legendText, SizeMode.ABSOLUTE, legendText, SizeMode.ABSOLUTE));
        plot.getLegend().setHeight(legendHeight, SizeMode.ABSOLUTE);
        plot.getLegend().setWidth(0.9f, SizeMode.RELATIVE);
        plot.getLegend().position(0, HorizontalPositioning.ABSOLUTE_FROM_CENTER,
                0, VerticalPositioning.ABSOLUTE_FROM_BOTTOM, Anchor.BOTTOM_MIDDLE);

        // Axis labels: numbers right-aligned left of the grid, dates in the given pattern below it.
        XYGraphWidget graph = plot.getGraph();
        graph.setMarginTop(titleHeight);
        graph.setMarginBottom(legendHeight);
        graph.setLineLabelEdges(XYGraphWidget.Edge.LEFT, XYGraphWidget.Edge.BOTTOM);
        Paint leftPaint = graph.getLineLabelStyle(XYGraphWidget.Edge.LEFT).getPaint();
        leftPaint.setTextSize(labelSize);
        leftPaint.setTextAlign(Paint.Align.RIGHT);
        graph.getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).getPaint().setTextSize(labelSize);
        graph.getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new DateLabelFormat(format));
        graph.getGridInsets().setLeft(labelSize * 3f);
        graph.getGridInsets().setRight(labelSize * 2.5f);
        graph.getGridInsets().setBottom(labelSize * 1.5f);
        graph.getGridInsets().setTop(labelSize * 0.5f);
        graph.getLineLabelInsets().setLeft(labelSize * 2.7f);
        graph.getLineLabelInsets().setBottom(labelSize * 0.2f);

        graph.getDomainOriginLinePaint().setColor(renderer.getAxesColor());
        graph.getRangeOriginLinePaint().setColor(renderer.getAxesColor());
        if (!renderer.isShowGrid()) {
            graph.getDomainGridLinePaint().setColor(Color.TRANSPARENT);
            graph.getRangeGridLinePaint().setColor(Color.TRANSPARENT);
            graph.getDomainSubGridLinePaint().setColor(Color.TRANSPARENT);
            graph.getRangeSubGridLinePaint().setColor(Color.TRANSPARENT);
        }

        // The renderer's range; a bound left unset follows the data.
        setBound(plot, true, true, renderer.getXAxisMin());
        setBound(plot, true, false, renderer.getXAxisMax());
        setBound(plot, false, true, renderer.getYAxisMin());
        setBound(plot, false, false, renderer.getYAxisMax());
        plot.setDomainStep(StepMode.SUBDIVIDE, X_LABELS);
        // About yLabels lines on round values when the y range is set, else evenly spread.
        int yLabels = Math.max(2, renderer.getYLabels());
        double yMin = renderer.getYAxisMin();
        double yMax = renderer.getYAxisMax();
        if (yMax > yMin) {
            plot.setRangeStep(StepMode.INCREMENT_BY_VAL, roundStep((yMax - yMin) / yLabels));
        } else {
            plot.setRangeStep(StepMode.SUBDIVIDE, yLabels);
        }

        if (renderer.isZoomEnabled()) {
            PanZoom.attach(plot, PanZoom.Pan.BOTH, PanZoom.Zoom.STRETCH_BOTH);
        }
        return plot;
    }

    private static void setBound(XYPlot plot, boolean domain, boolean lower, double value) {
        if (Double.isNaN(value)) {
            return;
        }
        if (domain && lower) {
            plot.setDomainLowerBoundary(value, BoundaryMode.FIXED);
        } else if (domain) {
            plot.setDomainUpperBoundary(value, BoundaryMode.FIXED);
        } else if (lower) {
            plot.setRangeLowerBoundary(value, BoundaryMode.FIXED);
        } else {
            plot.setRangeUpperBoundary(value, BoundaryMode.FIXED);
        }
    }

    // The nearest 1, 2 or 5 times a power of ten at or above raw.
    private static double roundStep(double raw) {
        double power = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / power;
        double step = f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10;
        return step * power;
    }

    // Formats x values (epoch milliseconds) as dates.
    private static class DateLabelFormat extends Format {
        private static final long serialVersionUID = 1L;

        private final DateFormat dateFormat;

        DateLabelFormat(String pattern) {
            dateFormat = pattern != null ? new SimpleDateFormat(pattern) : DateFormat.getDateInstance();
        }

        @Override
        public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
            long millis = Math.round(((Number) obj).doubleValue());
            return toAppendTo.append(dateFormat.format(new Date(millis)));
        }

        @Override
        public Object parseObject(String source, ParsePosition pos) {
            return null;
        }
    }

    // A line in the series colour (filled below if asked) with a marker of the point style at
    // every point; MarkerRenderer draws it.
    static class MarkerFormatter extends LineAndPointFormatter {
        private final PointStyle pointStyle;
        private final float pointSize;
        private final Paint markerPaint = new Paint();

        MarkerFormatter(XYSeriesRenderer sr, float pointSize) {
            super(sr.getColor(), null,
                    sr.isFillBelowLine() ? Color.argb(64, Color.red(sr.getColor()),
                            Color.green(sr.getColor()), Color.blue(sr.getColor())) : null,
                    null);
            this.pointStyle = sr.getPointStyle();
            this.pointSize = pointSize;
            markerPaint.setColor(sr.getColor());
            markerPaint.setAntiAlias(true);
            markerPaint.setStrokeWidth(2);
            markerPaint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
        }

        // androidplot declares these two with the raw SeriesRenderer type.
        @Override
        @SuppressWarnings("rawtypes")
        public Class<? extends SeriesRenderer> getRendererClass() {
            return MarkerRenderer.class;
        }

        @Override
        @SuppressWarnings("rawtypes")
        public SeriesRenderer doGetRendererInstance(XYPlot plot) {
            return new MarkerRenderer(plot);
        }

        void drawMarker(Canvas canvas, float x, float y) {
            if (pointStyle == null) {
                return;
            }
            float r = pointSize;
            // Any point style other than circle, square or triangle draws no marker here, whereas
            // achartengine also draws its other styles.
            switch (pointStyle) {
                case CIRCLE:
                    canvas.drawCircle(x, y, r, markerPaint);
                    break;
                case SQUARE:
                    canvas.drawRect(x - r, y - r, x + r, y + r, markerPaint);
                    break;
                case TRIANGLE:
                    Path path = new Path();
                    path.moveTo(x, y - r);
                    path.lineTo(x + r, y + r);
                    path.lineTo(x - r, y + r);
                    path.close();
                    canvas.drawPath(path, markerPaint);
                    break;
            }
        }
    }

    // androidplot's line renderer plus the markers, on the chart and in the legend.
    static class MarkerRenderer extends LineAndPointRenderer<MarkerFormatter> {

        MarkerRenderer(XYPlot plot) {
            super(plot);
        }

        @Override
        @SuppressWarnings("rawtypes")
        public void onRender(Canvas canvas, RectF plotArea, XYSeries series, MarkerFormatter formatter,
                             RenderStack stack) {
            super.onRender(canvas, plotArea, series, formatter, stack);
            for (int i = 0; i < series.size(); i++) {
                Number x = series.getX(i);
                Number y = series.getY(i);
                if (x != null && y != null) {
                    PointF p = getPlot().getBounds().transformScreen(x, y, plotArea);
                    formatter.drawMarker(canvas, p.x, p.y);
                }
            }
        }

        @Override
        public void doDrawLegendIcon(Canvas canvas, RectF rect, LineAndPointFormatter formatter) {
            super.doDrawLegendIcon(canvas, rect, formatter);
            if (formatter instanceof MarkerFormatter) {
                ((MarkerFormatter) formatter).drawMarker(canvas, rect.centerX(), rect.centerY());
            }
        }
    }
}
