// Replacement for achartengine's ChartFactory (org.achartengine:achartengine).
// getTimeChartIntent returns an Intent for TimeChartActivity, which draws the chart with androidplot.
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    private ChartFactory() {
    }

    // format: a SimpleDateFormat pattern for the x labels; null gives the default date format.
    public static Intent getTimeChartIntent(Context context, XYMultipleSeriesDataset dataset,
                                            XYMultipleSeriesRenderer renderer, String format) {
        Intent intent = new Intent(context, TimeChartActivity.class);
        intent.putExtra(TimeChartActivity.EXTRA_DATASET, dataset);
        intent.putExtra(TimeChartActivity.EXTRA_RENDERER, renderer);
        intent.putExtra(TimeChartActivity.EXTRA_FORMAT, format);
        return intent;
    }
}
