/*
 * Shows a pie chart of how many runs of each run type were logged in the last 30 days. onCreate
 * counts runs per type by matching each run's type id against the run type table, builds at most
 * ten slices with any extra types merged into an Other slice, and pairs each slice with a colour
 * from the parallel colour arrays. A touch listener pulls a tapped slice outward and restores the
 * others. onStart replays a sweep-open animation, but only when onCreate found runs, which it
 * records in plotDataAvailable.
 */
package com.talritor.LogMyRunPro;

import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidplot.pie.PieChart;
import com.androidplot.pie.PieRenderer;
import com.androidplot.pie.Segment;
import com.androidplot.pie.SegmentFormatter;
import com.androidplot.ui.DynamicTableModel;
import com.androidplot.ui.Size;
import com.androidplot.ui.SizeMetric;
import com.androidplot.ui.SizeMode;
import com.androidplot.ui.TableOrder;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.PanZoom;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class PlotRunTypeActivity extends AppCompatActivity {

	/**
	 * Formatter offset by which a selected slice is pushed out from the pie.
	 */
	public static final int SELECTED_SEGMENT_OFFSET = 50;
	public PieChart pie;
	private Segment s1, s2, s3, s4;
	private ArrayList<SegmentFormatter> segmentFormats;
	private ArrayList<Segment> segments;

	/**
	 * Ten slice colours where index i colours segment i, which is why segments are capped at ten.
	 */
	int[] colorInt = {Color.parseColor("#e6194B"),Color.parseColor("#3cb44b"),Color.parseColor("#ffe119"),Color.parseColor("#4363d8"),Color.parseColor("#f58231"),Color.parseColor("#911eb4"),Color.parseColor("#42d4f4"),Color.parseColor("#f032e6"),Color.parseColor("#bfef45"),Color.parseColor("#fabebe")};
	/**
	 * Label colour for the fill colour at the same index in colorInt.
	 */
	int[] textColor = {Color.WHITE, Color.WHITE, Color.BLACK, Color.WHITE, Color.WHITE, Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK, Color.BLACK};
	/**
	 * Written in onCreate and read by setupIntroAnimation, which onStart calls after onCreate has
	 * run.
	 */
	boolean plotDataAvailable = false;

	private PanZoom panZoom;
	private static final int NUM_GRIDLINES = 5;
	protected DateDisplayHelper dateHelper;

	private List<GregorianCalendar> run_dates;

	private AdView mAdView;
	boolean showAds;
	AdHelperFunction adHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plot_pie_layout);

		// Action Bar ---------------------------------------------------------------------------
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// --------------------------------------------------------------------------------------

		RunDBHelper dbHelper;
		dbHelper = new RunDBHelper(this);
		dbHelper.open();
		PreferenceHelper pref = new PreferenceHelper(this);
		dateHelper = new DateDisplayHelper(this);


		// last 30 days
		Calendar start = GregorianCalendar.getInstance();
		start.setTime(new Date());

		int finish_mon = start.get(Calendar.MONTH) + 1;
		int finish_day = start.get(Calendar.DAY_OF_MONTH);
		int finish_year = start.get(Calendar.YEAR);

		start.add(Calendar.DATE, -30);

		int start_mon = start.get(Calendar.MONTH) + 1;
		int start_day = start.get(Calendar.DAY_OF_MONTH);
		int start_year = start.get(Calendar.YEAR);

		Cursor cursor = dbHelper.query_date(dateHelper.GetFormattedDate(start_year, start_mon, start_day),
				dateHelper.GetFormattedDate(finish_year, finish_mon, finish_day));

		// Fetch run types from run type table
		RunTypeDBHelper run_type_db_helper;
		run_type_db_helper = new RunTypeDBHelper(this);
		run_type_db_helper.open();
		Cursor run_types_cursor = run_type_db_helper.query_all();
		run_types_cursor.moveToFirst();
		ArrayList<String> run_type_names = new ArrayList<String>();
		ArrayList<Integer> run_type_id = new ArrayList<Integer>();
		ArrayList<Integer> run_type_count = new ArrayList<Integer>();

		// run_type_names, run_type_id and run_type_count stay parallel: entry i of each describes
		// one type, read from columns 1 and 0 of the type table, with its count starting at zero.
		while (!run_types_cursor.isAfterLast()) {
			run_type_names.add(run_types_cursor.getString(1));
			run_type_id.add(run_types_cursor.getInt(0));
			run_type_count.add(0);
			run_types_cursor.moveToNext();
		}
		run_types_cursor.close();
		run_type_db_helper.close();



		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			// Column 3 of a run row holds its type id; a run whose id matches no entry in the type
			// table is counted in no slice.
			int run_type = cursor.getInt(3);
			for (int i=0; i<run_type_id.size(); i++){
				if (run_type == run_type_id.get(i)){
					run_type_count.set(i, run_type_count.get(i)+1);
				}
			}
			cursor.moveToNext();
		}

		TextView noDataView = (TextView) findViewById(R.id.noDataTextView);

		// With no runs in the window every count is zero, so the chart gets no segments, the
		// no-data message shows instead and the intro animation is skipped.
		if (cursor.getCount()==0){
			plotDataAvailable = false;
			noDataView.setVisibility(View.VISIBLE);
		}else{
			plotDataAvailable = true;
			noDataView.setVisibility(View.GONE);
		}

		cursor.close();
		dbHelper.close();

		// Pie chart setup
		pie = (PieChart) findViewById(R.id.pie_chart);
		pie.getLegend().setVisible(true);
		float padding = PixelUtils.dpToPix(30);
		pie.getPie().setPadding(padding, padding, padding, padding);

		pie.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				// determine if the touch is inside the pie's rect:
				PointF point = new PointF(event.getX(), event.getY());
				if (pie.getPie().containsPoint(point)) {
					// determine whether the touch intersected a segment:
					Segment segment = pie.getRenderer(PieRenderer.class).
							getContainingSegment(point);

					// make sure that the segment is not null.
					if (segment != null) {
						// get the current segment's formatter:
						SegmentFormatter segmentFormatter = getFormatter(segment);
						// check to see if the segment is currently selected:
						boolean isSelected = segmentFormatter.getOffset() != 0;
						// deselect all other segments first:
						deselectAll();
						// invert the current segment's selection state:
						setSelected(segment, !isSelected);
						// redraw the pie:
						pie.redraw();
					}
				}
				// Returning false does not consume the event, so the view's own touch handling
				// still runs.
				return false;
			}

			private SegmentFormatter getFormatter(Segment segment) {
				return pie.getFormatter(segment, PieRenderer.class);
			}

			// Clearing every segment before toggling the tapped one means at most one slice is
			// pulled out after each tap.
			private void deselectAll() {
				// iterate through the registry and deselect all segments:
				for (Segment segment : pie.getRegistry().getSeriesList()) {
					setSelected(segment, false);
				}
			}

			private void setSelected(Segment segment, boolean isSelected) {
				if (isSelected) {
					getFormatter(segment).setOffset(SELECTED_SEGMENT_OFFSET); // how far to separate an active segment from the rest
				} else {
					getFormatter(segment).setOffset(0);  // put the segment back into the pie
				}
			}
		});


		// Obtain segments for pie chart; beyond ten, the tenth becomes "Other"
		this.segments = new ArrayList<Segment>();
		// Running total for the Other slice; zero means slot 9 still holds an ordinary run type.
		int other = 0;
		// Only types with at least one run get a slice. The first ten fill slots 0 to 9, and each
		// later one is added into slot 9, relabelled Other; if slot 9 holds 3 runs and two more
		// types have 2 and 4, Other becomes 5 and then 9.
		for (int i=0; i<run_type_count.size(); i++){
			if (run_type_count.get(i) != 0){
				if (this.segments.size()<10){
					this.segments.add(new Segment(run_type_names.get(i), run_type_count.get(i)));
				}else if (other == 0){
					// Only nonzero counts reach here, so other becomes positive and every later
					// type takes the else branch.
					other = this.segments.get(9).getValue().intValue() + run_type_count.get(i);
					this.segments.set(9, new Segment("Other", other));
				}else{
					other = other + run_type_count.get(i);
					this.segments.set(9, new Segment("Other", other));
				}

			}
		}

		// create the segment formatters:
		EmbossMaskFilter emf = new EmbossMaskFilter(
				new float[] {1, 1, 1}, 0.4f, 10, 8.2f);
		segmentFormats = new ArrayList<SegmentFormatter>();

		// One formatter per segment, segment i taking colour i; the cap of ten keeps i within
		// colorInt and textColor.
		for (int i=0; i<this.segments.size(); i++){
			segmentFormats.add(new SegmentFormatter(colorInt[i]));
		}

		// tweak the formatters a little bit to look nicer.
		for (int i=0; i<segmentFormats.size(); i++){
			segmentFormats.get(i).getLabelPaint().setShadowLayer(3, 0, 0, Color.BLACK);
			// One emboss filter object is shared by every slice's fill paint.
			segmentFormats.get(i).getFillPaint().setMaskFilter(emf);
			segmentFormats.get(i).getLabelPaint().setTextSize(PixelUtils.dpToPix(20));
			segmentFormats.get(i).getLabelPaint().setColor(textColor[i]);
		}

		// add the series/formatter pairs same as any other plot type:
		for (int i=0; i<this.segments.size(); i++){
			// Segments and formatters are added pairwise in the same order, so each slice's colour
			// follows its position in segments.
			pie.addSegment(this.segments.get(i), segmentFormats.get(i));
		}

		pie.getBorderPaint().setColor(Color.TRANSPARENT);
		pie.getBackgroundPaint().setColor(Color.TRANSPARENT);
		pie.setTitle("");
		pie.getLegend().setSize(new Size(
				new SizeMetric(PixelUtils.dpToPix(125), SizeMode.ABSOLUTE),
				new SizeMetric(PixelUtils.dpToPix(360), SizeMode.ABSOLUTE)));
		// A legend table sized 2 by 5 holds ten entries, matching the most slices the chart can
		// have.
		pie.getLegend().setTableModel(new DynamicTableModel(2, 5, TableOrder.ROW_MAJOR));
		pie.redraw();


		// Get the ads that should be showing
		adHelper = new AdHelperFunction(getApplicationContext());

		// If the package lookup throws, showAds keeps its default of false and the ad view is
		// hidden.
		try {
			if (adHelper.areAdsEnabled()){
				showAds = true;
			}else{
				showAds = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// -----------------------------------------------------------------------------------------
		mAdView = (AdView) findViewById(R.id.adView);

		if (showAds){
			mAdView.setVisibility(View.VISIBLE);

			AdRequest adRequest;
			// Check if we should use personalized ads
			int consentValue = pref.getConsent();
			// Any consent value other than CONSENT_PERSONALIZED requests non-personalized ads
			// through the npa=1 extra.
			if (consentValue != PreferenceHelper.CONSENT_PERSONALIZED) {
				// Set up non-personalized ads bundle
				Bundle extras = new Bundle();
				extras.putString("npa", "1");
				adRequest = new AdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.build();
			}else{
				adRequest = new AdRequest.Builder().build();
			}

			mAdView.loadAd(adRequest);
		}else{
			mAdView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the sweep replays each time the screen becomes visible again.
		setupIntroAnimation();
	}

	/**
	 * Sets up the intro animation that sweeps the pie open.
	 */
	protected void setupIntroAnimation(){
		if (plotDataAvailable){
			final PieRenderer renderer = pie.getRenderer(PieRenderer.class);
			// Starting the arc at zero degrees means the first frame drawn shows an empty pie.
			renderer.setExtentDegs(0);

			// create the animator:
			ValueAnimator animator = ValueAnimator.ofFloat(0,1);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator va) {
					// The interpolated fraction goes from 0 to 1 over 1500 ms and is scaled to
					// degrees; halfway through, the ease-in-out curve gives 0.5, so 180 degrees
					// are drawn.
					float val = va.getAnimatedFraction();
					// update the pie and force a redraw:
					renderer.setExtentDegs(360*val);
					pie.redraw();
				}
			});
			animator.setDuration(1500);
			animator.start();
		}
	}


}
