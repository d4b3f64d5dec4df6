// Replacement for achartengine's PointStyle (org.achartengine:achartengine).
// The marker shapes the app picks; TimeChartActivity draws them.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE,
    TRIANGLE,
    SQUARE
}
