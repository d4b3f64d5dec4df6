// Replacement for achartengine's TimeSeries (org.achartengine:achartengine).
// A titled list of (date, value) points; dates are kept as epoch milliseconds.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String title;
    private final List<Long> times = new ArrayList<Long>();
    private final List<Double> values = new ArrayList<Double>();

    public TimeSeries(String title) {
        this.title = title;
    }

    public void add(Date date, double value) {
        times.add(date.getTime());
        values.add(value);
    }

    // Read by the chart activity.
    public String getTitle() {
        return title;
    }

    public int getItemCount() {
        return times.size();
    }

    public long getTime(int index) {
        return times.get(index);
    }

    public double getValue(int index) {
        return values.get(index);
    }
}
