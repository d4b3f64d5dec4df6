/*
 * Turns every stored run into a time chart of per-period totals and hands it to an achartengine
 * chart activity. A click on the show-graph button reads the spinner choices, loads all runs, and
 * builds a list of period start dates at weekly, monthly or annual steps. Each run is then placed
 * in its period, where distance, run count, longest run and pace totals are summed. Up to three of
 * these per-period arrays are picked as series, and the renderer helpers set sizes, colours and
 * axis ranges before buildDateDataset pairs each array with the period dates. No state is kept
 * between clicks, so each click reloads the runs and rebuilds the chart.
 */
package com.talritor.LogMyRunPro;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Custom chart screen: spinners choose the time scale, up to three series and the time range, and
 * ShowGraphButtonClick builds a time chart from those choices.
 */
public class GraphingActivity extends AppCompatActivity {
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graphing);

        // Code for setting the top bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    public void ShowGraphButtonClick(View view) {
        int i;
        PreferenceHelper PrefHelper = new PreferenceHelper(this);
        DateDisplayHelper DateHelper = new DateDisplayHelper(this);
        Spinner spinnerSeries1Data;
        spinnerSeries1Data = new Spinner(this);

        //Get options for charting stuff
        int timescaleValue = ((Spinner) findViewById(R.id.spinnerTimeScale)).getSelectedItemPosition();
        int series1ValueIndex = ((Spinner) findViewById(R.id.spinnerSeries1Data)).getSelectedItemPosition();
        int series2ValueIndex = ((Spinner) findViewById(R.id.spinnerSeries2Data)).getSelectedItemPosition();
        int series3ValueIndex = ((Spinner) findViewById(R.id.spinnerSeries3Data)).getSelectedItemPosition();
        int TimeRange = ((Spinner) findViewById(R.id.timeRange)).getSelectedItemPosition();

        //Retrieve run data
        RunDBHelper runDbHelper = new RunDBHelper(this);
        runDbHelper.open();
        // A 1900 to 2300 range is asked for so that the query returns every stored run.
        String startDate = DateHelper.GetFormattedDate(1900, 1, 1);
        String endDate = DateHelper.GetFormattedDate(2300, 12, 31);
        Cursor runCursor = runDbHelper.query_date(startDate, endDate);

        //Need more than one run to plot
        if (runCursor.getCount() > 1) {
            //Create list and variables to store series data and set initial values
            List<double[]> PlotData = new ArrayList<double[]>();
            List<GregorianCalendar> PlotDate = new ArrayList<GregorianCalendar>();

            // The first row is taken as the earliest run and the last row as the latest, so the
            // period list spans the cursor's order from first row to last.
            runCursor.moveToFirst();
            String startChartString = runCursor.getString(1);
            runCursor.moveToLast();
            String EndChartString = runCursor.getString(1);

            // Fixed substrings read the year from characters 0 to 3, the month from 5 and 6, and
            // the day from 8 and 9 of the date in column 1.
            int StartYear = Integer.valueOf(startChartString.substring(0, 4));
            int StartMonth = Integer.valueOf(startChartString.substring(5, 7));
            int StartDay = Integer.valueOf(startChartString.substring(8, 10));
            int EndYear = Integer.valueOf(EndChartString.substring(0, 4));
            int EndMonth = Integer.valueOf(EndChartString.substring(5, 7));
            int EndDay = Integer.valueOf(EndChartString.substring(8, 10));

            GregorianCalendar TempPlotDate;
            // GregorianCalendar months are zero-based, so the month read from the string is
            // lowered by one.
            GregorianCalendar startDateEntry = new GregorianCalendar(StartYear, StartMonth - 1, StartDay);
            GregorianCalendar endDateEntry = new GregorianCalendar(EndYear, EndMonth - 1, EndDay);
            // Setup date range depending on plot timescale
            // Get start and end date of run range and store as GregorianCalendar objects

            if (timescaleValue == 0) //Weekly timescale
            {
                // Weekly periods start on Monday. Sunday is DAY_OF_WEEK 1 and goes back 6 days,
                // while any other day goes back (day - 2) days, so a Wednesday (4) moves back 2
                // days to its Monday.
                if (startDateEntry.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    startDateEntry.add(Calendar.DATE, -6);
                } else {
                    startDateEntry.add(Calendar.DATE, 2 - startDateEntry.get(Calendar.DAY_OF_WEEK));
                }
                // The end moves a day on, so a last run on a Monday gets its own week.
                endDateEntry.add(Calendar.DATE, 1);
                // Each loop pass adds a copy of the current start, because startDateEntry itself
                // keeps moving forward by 7 days.
                while (startDateEntry.before(endDateEntry)) {
                    TempPlotDate = new GregorianCalendar((startDateEntry.get(Calendar.YEAR)), (startDateEntry.get(Calendar.MONTH)), (startDateEntry.get(Calendar.DATE)));
                    PlotDate.add(TempPlotDate);
                    startDateEntry.add(Calendar.DATE, 7);
                }
            } else if (timescaleValue == 1) //Monthly timescale
            {
                // Periods start on the 1st. The end moves to the last day of the last run's month,
                // so that month gets a period even when its run is on the 1st, and no later month
                // does.
                startDateEntry.set(Calendar.DATE, 1);
                // getActualMaximum gives the real length of the month, so a 30-day month ends on
                // the 30th.
                endDateEntry.set(Calendar.DATE, endDateEntry.getActualMaximum(Calendar.DATE));
                while (startDateEntry.before(endDateEntry)) {
                    TempPlotDate = new GregorianCalendar((startDateEntry.get(Calendar.YEAR)), (startDateEntry.get(Calendar.MONTH)), (startDateEntry.get(Calendar.DATE)));
                    PlotDate.add(TempPlotDate);
                    startDateEntry.add(Calendar.MONTH, 1);
                }
            } else //Annual timescale
            {
                // Annual periods start on 1 January of the first run's year, and the end moves to
                // 31 December of the last run's year; getMaximum of 31 fits December.
                startDateEntry.set(Calendar.MONTH, Calendar.JANUARY);
                startDateEntry.set(Calendar.DATE, 1);
                endDateEntry.set(Calendar.MONTH, Calendar.DECEMBER);
                endDateEntry.set(Calendar.DATE, endDateEntry.getMaximum(Calendar.DATE));
                while (startDateEntry.before(endDateEntry)) {
                    TempPlotDate = new GregorianCalendar((startDateEntry.get(Calendar.YEAR)), (startDateEntry.get(Calendar.MONTH)), (startDateEntry.get(Calendar.DATE)));
                    PlotDate.add(TempPlotDate);
                    startDateEntry.add(Calendar.YEAR, 1);
                }
            }
            // At least two periods are needed to plot. For example, two runs in the same week on
            // the weekly scale give a single period and reach the toast below.
            if (PlotDate.size() > 1) {
                //Initializing all values to 0.0.
                //These will be overwritten in most cases.

                double distance;
                double pace;
                // Every per-period array has one slot per period start, so the same index means
                // the same period in each array and in PlotDate.
                double[] TotalDistance = new double[PlotDate.size()];
                Arrays.fill(TotalDistance, 0, PlotDate.size(), 0.0);
                double[] TotalDistanceWithPace = new double[PlotDate.size()];
                Arrays.fill(TotalDistanceWithPace, 0, PlotDate.size(), 0.0);
                double[] TotalPace = new double[PlotDate.size()];
                Arrays.fill(TotalPace, 0, PlotDate.size(), 0.0);
                double[] LongestRun = new double[PlotDate.size()];
                Arrays.fill(LongestRun, 0, PlotDate.size(), 0.0);
                double[] RunCount = new double[PlotDate.size()];
                Arrays.fill(RunCount, 0, PlotDate.size(), 0.0);
                double[] TotalAvgPace = new double[PlotDate.size()];
                Arrays.fill(TotalAvgPace, 0, PlotDate.size(), 0.0);
                GregorianCalendar TempDate = new GregorianCalendar();


                //Sum up the data for plots
                int iterator = 0;
                runCursor.moveToFirst();
                while (!runCursor.isAfterLast()) {
                    i = 0;
                    String tempDateString = runCursor.getString(1);
                    // Column 4 holds miles and is multiplied by 1.609344 when the distance-units
                    // preference is true, so all sums are in the user's units.
                    if (PrefHelper.getDistanceUnits() == false) {
                        distance = runCursor.getFloat(4);
                    } else {
                        distance = runCursor.getFloat(4) * 1.609344;
                    }
                    pace = runCursor.getFloat(5);
                    // Only the date fields are set here; the other fields of TempDate are left as
                    // they were when it was created.
                    TempDate.set(Integer.parseInt(tempDateString.substring(0, 4)), Integer.parseInt(tempDateString.substring(5, 7)) - 1, Integer.parseInt(tempDateString.substring(8, 10)));
                    iterator = 0;
                    //Find which period the run falls in so its values can be added to that period.
                    while (((!TempDate.after(PlotDate.get(iterator))) && (!TempDate.equals(PlotDate.get(iterator)))) || (!TempDate.before(PlotDate.get(iterator + 1)))) {
                        iterator = iterator + 1;
                        //Stop at the last period.
                        if (iterator == (PlotDate.size() - 1))
                            break;
                    }
                    TotalDistance[iterator] = TotalDistance[iterator] + distance;
                    // Runs whose pace is zero or less add nothing to the pace totals, so their
                    // distance does not lower the period's average.
                    if (pace > 0) {
                        TotalDistanceWithPace[iterator] = TotalDistanceWithPace[iterator] + distance;
                        TotalPace[iterator] = TotalPace[iterator] + pace;
                    }
                    if (distance > LongestRun[iterator]) {
                        LongestRun[iterator] = distance;

                    }
                    RunCount[iterator] = RunCount[iterator] + 1;
                    runCursor.moveToNext();
                }
                //Calculate average pace
                runCursor.close();
                runDbHelper.close();

                for (i = 0; i <= (PlotDate.size() - 1); i++) {
                    // A period with no paced runs gets 0 rather than dividing by zero.
                    if ((TotalPace[i] == 0) || (TotalDistanceWithPace[i] == 0)) {
                        TotalAvgPace[i] = 0;
                    } else {
                        // The period's summed pace is divided by the distance of its paced runs
                        // and then by 60; for example, totals of 3000 and 10 give 5.0.
                        TotalAvgPace[i] = (TotalPace[i] / TotalDistanceWithPace[i]) / 60;
                    }
                }
                //Initialize rendered for plotting
                XYMultipleSeriesRenderer renderer = getDemoRenderer();
                //Add label for each data series
                List<String> list = new ArrayList<String>();

                // Each chosen series adds one series renderer and one data array in the same
                // order, so renderer, title list and PlotData stay index-aligned; series 1, 2 and
                // 3 are blue circles, red triangles and yellow squares.
                if (series1ValueIndex != 0) {
                    renderer.addSeriesRenderer(setupDataSeries(Color.BLUE, PointStyle.CIRCLE));
                    if (series1ValueIndex == 1) {
                        list.add("Distance");
                        PlotData.add(TotalDistance);
                    } else if (series1ValueIndex == 2) {
                        list.add("Run Count");
                        PlotData.add(RunCount);
                    } else if (series1ValueIndex == 3) {
                        list.add("Longest Run");
                        PlotData.add(LongestRun);
                    } else if (series1ValueIndex == 4) {
                        list.add("Average Pace");
                        PlotData.add(TotalAvgPace);
                    }
                }

                if (series2ValueIndex != 0) {
                    renderer.addSeriesRenderer(setupDataSeries(Color.RED, PointStyle.TRIANGLE));
                    if (series2ValueIndex == 1) {
                        list.add("Distance");
                        PlotData.add(TotalDistance);
                    } else if (series2ValueIndex == 2) {
                        list.add("Run Count");
                        PlotData.add(RunCount);
                    } else if (series2ValueIndex == 3) {
                        list.add("Longest Run");
                        PlotData.add(LongestRun);
                    } else if (series2ValueIndex == 4) {
                        list.add("Average Pace");
                        PlotData.add(TotalAvgPace);
                    }
                }

                if (series3ValueIndex != 0) {
                    renderer.addSeriesRenderer(setupDataSeries(Color.YELLOW, PointStyle.SQUARE));
                    if (series3ValueIndex == 1) {
                        list.add("Distance");
                        PlotData.add(TotalDistance);
                    } else if (series3ValueIndex == 2) {
                        list.add("Run Count");
                        PlotData.add(RunCount);
                    } else if (series3ValueIndex == 3) {
                        list.add("Longest Run");
                        PlotData.add(LongestRun);
                    } else if (series3ValueIndex == 4) {
                        list.add("Average Pace");
                        PlotData.add(TotalAvgPace);
                    }
                }

                //Calculate max plot data values
                double MaxPlotMileage = 0;
                // One y maximum is taken across all chosen series, since they share a single y
                // axis.
                for (int w = 0; w <= (PlotData.size() - 1); w++) {
                    for (i = 0; i <= PlotData.get(w).length - 1; i++) {
                        if (PlotData.get(w)[i] > MaxPlotMileage) {
                            MaxPlotMileage = PlotData.get(w)[i];
                        }
                    }
                }
                long EndChartDate = PlotDate.get(PlotDate.size() - 1).getTimeInMillis();

                long StartChartDate;
                //Set start chart date based on user value
                //Last 25 periods
                if ((TimeRange == 1) && (PlotDate.size() > 25)) {
                    StartChartDate = PlotDate.get(PlotDate.size() - 25).getTimeInMillis();
                }
                //Last 50 periods
                else if ((TimeRange == 2) && (PlotDate.size() > 50)) {
                    StartChartDate = PlotDate.get(PlotDate.size() - 50).getTimeInMillis();
                }
                //Last 100 periods
                else if ((TimeRange == 3) && (PlotDate.size() > 100)) {
                    StartChartDate = PlotDate.get(PlotDate.size() - 100).getTimeInMillis();
                    //Entire date range for activity
                } else {
                    StartChartDate = PlotDate.get(0).getTimeInMillis();
                }


                // The y axis runs from -2 to the maximum plus 2, cut to a whole number, so a
                // maximum of 14.7 gives a top of 16.
                setChartSettings(renderer, StartChartDate, EndChartDate, -2, (long) (MaxPlotMileage + 2));

                String[] PlotSeries = new String[list.size()];
                list.toArray(PlotSeries);
                // The renderer is already set up by this point, but the chart is only launched
                // when at least one series was chosen.
                if (PlotData.size() < 1) {
                    Toast toast = Toast.makeText(getApplicationContext(), "No plot data selected.  Please choose a type of plot to select.", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    // The chart opens as a separate activity through the intent, with x labels in
                    // "dd MMM yy" form.
                    Intent intent = ChartFactory.getTimeChartIntent(this, buildDateDataset(PlotSeries, PlotDate, PlotData), renderer, "dd MMM yy");
                    startActivity(intent);
                }
            } else {
                runCursor.close();
                runDbHelper.close();
                Toast toast = Toast.makeText(getApplicationContext(), "Need more than 1 data point to plot.  Please enter more data and then retry trending.", Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            runCursor.close();
            runDbHelper.close();
            Toast toast = Toast.makeText(getApplicationContext(), "Need more than 1 run to plot.  Please enter more data and then retry trending.", Toast.LENGTH_LONG);
            toast.show();
        }
    }


    /**
     * Text sizes, point size and margins go up in three steps with screen density: 420 dpi and
     * above, 240 up to 420, and below 240.
     */
    private XYMultipleSeriesRenderer getDemoRenderer() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        float DisplayDensity = getResources().getDisplayMetrics().densityDpi;
        if (DisplayDensity >= 420) {
            renderer.setAxisTitleTextSize(30);
            renderer.setChartTitleTextSize(30);
            renderer.setLabelsTextSize(30);
            renderer.setLegendTextSize(30);
            renderer.setPointSize(8f);
            // achartengine reads margins in the order top, left, bottom, right.
            renderer.setMargins(new int[]{20, 30, 15, 0});
        } else if ((DisplayDensity < 420) && (DisplayDensity >= 240)) {
            renderer.setAxisTitleTextSize(20);
            renderer.setChartTitleTextSize(20);
            renderer.setLabelsTextSize(20);
            renderer.setLegendTextSize(20);
            renderer.setPointSize(6f);
            renderer.setMargins(new int[]{15, 20, 10, 0});
        } else if (DisplayDensity < 240) {
            renderer.setAxisTitleTextSize(15);
            renderer.setChartTitleTextSize(15);
            renderer.setLabelsTextSize(15);
            renderer.setLegendTextSize(15);
            renderer.setPointSize(4f);
            renderer.setMargins(new int[]{10, 15, 8, 0});
        }
        return renderer;
    }

    /**
     * Points are filled and nothing is filled below the line, so each series shows as a line with
     * solid markers.
     */
    private XYSeriesRenderer setupDataSeries(int color, PointStyle style) {
        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setColor(color);
        r.setPointStyle(style);
        r.setFillBelowLine(false);
        r.setFillPoints(true);
        return r;
    }

    private void setChartSettings(XYMultipleSeriesRenderer renderer, long StartChartDate, long EndChartDate, long MinMileage, long MaxMileage) {
        renderer.setChartTitle("Running Log Chart");
        renderer.setXTitle("");
        renderer.setYTitle("");
        renderer.setApplyBackgroundColor(false);
        // setRange sets the x and y limits together, and the separate axis setters below set the
        // same start, end and y values.
        renderer.setRange(new double[]{StartChartDate, EndChartDate, MinMileage, MaxMileage});
        renderer.setFitLegend(false);
        renderer.setAxesColor(Color.BLACK);
        renderer.setShowGrid(true);
        renderer.setXAxisMin(StartChartDate);
        renderer.setXAxisMax(EndChartDate);
        renderer.setYAxisMin(MinMileage);
        renderer.setZoomEnabled(true);
        renderer.setZoomButtonsVisible(true);
        renderer.setYAxisMax(MaxMileage);
        renderer.setYLabels(10);
    }

    /**
     * Builds a time series dataset using the provided values.
     *
     * @param titles   the series titles
     * @param xValues  the dates
     * @param yValues  the values
     * @return the XY multiple time dataset
     */
    protected XYMultipleSeriesDataset buildDateDataset(String[] titles, List<GregorianCalendar> xValues, List<double[]> yValues) {
        // Titles and y arrays are matched by index, so yValues needs at least as many arrays as
        // there are titles, and each array needs at least as many values as there are dates.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            TimeSeries series = new TimeSeries(titles[i]);
            double[] yV = yValues.get(i);
            int seriesLength = xValues.size();
            for (int k = 0; k < seriesLength; k++) {
                // Each series gets one point per period start date, using the date's Date value as
                // x.
                series.add(xValues.get(k).getTime(), yV[k]);
            }
            dataset.addSeries(series);
        }
        return dataset;
    }
}
