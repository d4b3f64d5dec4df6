/*
 * Converts dates between the database form year-month-day and one of four display orders, chosen
 * by the date-format preference that is read once when the helper is built. Display formatting
 * accepts a database string, a Time, or separate numbers. GetDBDateFormat turns user input back
 * into database form, and IsDateFormatValid should be checked before it, because the conversion
 * only slices fixed positions.
 */
package com.talritor.LogMyRunPro;

import android.content.Context;
import android.text.format.Time;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateDisplayHelper {
	/**
	 * 0 is month/day/year, 1 is day/month/year, 2 is year/month/day and 3 is year/day/month; any
	 * other value is treated as 0.
	 */
	int date_format;
	PreferenceHelper prefHelper;

	DateDisplayHelper (Context context)
	{
		prefHelper = new PreferenceHelper(context);

		date_format = prefHelper.getDateFormat();
	}

	String GetFormattedDate (String date)
	{
		// Expects at least ten characters, with the year at 0–3, the month at 5–6 and the day at
		// 8–9; shorter input throws StringIndexOutOfBoundsException.
		String year = date.substring(0, 4);
		String month = date.substring(5, 7);
		String day  = date.substring(8, 10);

		if (this.date_format == 0)
			return month + "/" + day + "/" + year;
		else if (this.date_format == 1)
			return day + "/" + month + "/" + year;
		else if (this.date_format == 2)
			return year + "/" + month + "/" + day;
		else if (this.date_format == 3)
			return year + "/" + day + "/" + month;

		return month + "/" + day + "/" + year;
	}

	String GetFormattedDate (Time time)
	{
		if (this.date_format == 0)
			return "" + time.format("%m/%d/%Y");
		else if (this.date_format == 1)
			return "" + time.format("%d/%m/%Y");
		else if (this.date_format == 2)
			return "" + time.format("%Y/%m/%d");
		else if (this.date_format == 3)
			return "" + time.format("%Y/%d/%m");

		return "" + time.format("%m/%d/%Y");
	}

	String GetFormattedDate (int year, int month, int day)
	{
		String strMonth = "";

		// Pads single digits with a zero, so month 3 and day 12 give "03" and "12"; the year is
		// not padded.
		if (month < 10)
			strMonth = "0" + month;
		else
			strMonth = "" + month;

		String strDay = "";

		if (day < 10)
			strDay = "0" + day;
		else
			strDay = "" + day;

		if (this.date_format == 0)
			return strMonth + "/" + strDay + "/" + year;
		else if (this.date_format == 1)
			return strDay + "/" + strMonth + "/" + year;
		else if (this.date_format == 2)
			return year + "/" + strMonth + "/" + strDay;
		else if (this.date_format == 3)
			return year + "/" + strDay + "/" + strMonth;

		return strMonth + "/" + strDay + "/" + year;
	}

	String GetDBDateFormat (String date)
	{
		String month;
		String day;
		String year;

		// The separators are never read, only the fixed positions, so any one-character separator
		// works.
		if (this.date_format == 0)
		{
			month  = date.substring(0, 2);
			day    = date.substring(3, 5);
			year   = date.substring(6, 10);
		}
		else if (this.date_format == 1)
		{
			day    = date.substring(0, 2);
			month  = date.substring(3, 5);
			year   = date.substring(6, 10);
		}
		else if (this.date_format == 2)
		{
			year   = date.substring(0, 4);
			month  = date.substring(5, 7);
			day    = date.substring(8, 10);
		}
		else if (this.date_format == 3)
		{
			year   = date.substring(0, 4);
			day    = date.substring(5, 7);
			month  = date.substring(8, 10);
		}
		else
		{
			month  = date.substring(0, 2);
			day    = date.substring(3, 5);
			year   = date.substring(6, 10);
		}

		return year + "-" + month + "-" + day;
	}

	boolean IsDateFormatValid (String date)
	{
		Pattern pattern;

		String PATTERN = "";

		if (this.date_format == 0)
		{
			// Each pattern accepts '-', space, '/' or '.' as separators, years 1900–2099, months
			// 01–12 and days 01–31, and every field must have two digits (the year four).
			PATTERN = "^(0[1-9]|1[012])[- /.](0[1-9]|[12][0-9]|3[01])[- /.](19|20)\\d{2}$";
		}
		else if (this.date_format == 1)
		{
			PATTERN = "^(0[1-9]|[12][0-9]|3[01])[- /.](0[1-9]|1[012])[- /.](19|20)\\d{2}$";
		}
		else if (this.date_format == 2)
		{
			PATTERN = "^(19|20)\\d{2}[- /.](0[1-9]|1[012])[- /.](0[1-9]|[12][0-9]|3[01])$";
		}
		else if (this.date_format == 3)
		{
			PATTERN = "^(19|20)\\d{2}[- /.](0[1-9]|[12][0-9]|3[01])[- /.](0[1-9]|1[012])$";
		}
		else
		{
			PATTERN = "^(0[1-9]|1[012])[- /.](0[1-9]|[12][0-9]|3[01])[- /.](19|20)\\d{2}$";
		}

		pattern = Pattern.compile(PATTERN);
		Matcher matcher = pattern.matcher(date);

		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gives the hint shown to the user for the same field order that IsDateFormatValid and
	 * GetDBDateFormat expect.
	 */
	String ReturnFormatString ()
	{
		if (this.date_format == 0)
			return "mm/dd/yyyy";
		else if (this.date_format == 1)
			return "dd/mm/yyyy";
		else if (this.date_format == 2)
			return "yyyy/mm/dd";
		else if (this.date_format == 3)
			return "yyyy/dd/mm";

		return "mm/dd/yyyy";
	}
}
