/*
 * Formats distances stored in miles, and paces, for display in miles or kilometres; the choice
 * comes from the preference read at construction, where true means km.
 */
package com.talritor.LogMyRunPro;

import android.content.Context;

public class DistanceDisplayHelper {
	boolean units;
	PreferenceHelper prefHelper;

	DistanceDisplayHelper (Context context)
	{
		prefHelper = new PreferenceHelper(context);

		units = prefHelper.getDistanceUnits();
	}

	String GetDistanceNumber (double distance_miles)
	{
		if (units == false)
		{
			return "" + Math.rint(distance_miles*100)/100;
		}
		else
		{
			// 3.1 miles gives 498.9 hundredths of a km, which rounds to 499 and shows as "4.99";
			// neither branch pads, so 3.1 miles shows as "3.1".
			double km = distance_miles * 100 * 1.609344;
			return "" + Math.rint(km)/100;
		}
	}

	String GetDistanceUnits ()
	{
		if (units == false)
		{
			return "miles";
		}
		else
		{
			return "km";
		}
	}

	String GetSingularDistanceUnits ()
	{
		if (units == false)
		{
			return "mile";
		}
		else
		{
			return "km";
		}
	}

	String GetPaceNumber (double distance, int time)
	{
		double pace = time/distance;     // result in seconds/mile

		if (units == true)
		{
			pace = pace/1.609344;   // result in seconds/km
		}

		// 1500 seconds over 3 miles is 500 s/mile, which gives "8:20"; the seconds are truncated,
		// not rounded.
		int seconds = (int)(pace % 60);
		int minutes = (int)(pace / 60);

		String printSec;

		printSec = String.format("%02d",seconds);

		return minutes + ":" + printSec;
	}

	String GetPaceUnits ()
	{
		if (units == false)
		{
			return "min/mile";
		}
		else
		{
			return "min/km";
		}
	}
}
