/*
 * Holds an optional Date, parsing input in yyyy-MM-dd or dd/MM/yyyy form and printing it as
 * dd/MM/yyyy, or as an empty string when unset.
 */
package app.landenor.syncrogest.utils.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyDate {

	private Date date = null;

	public MyDate() {
		date = null;
	}

	public MyDate(Date date) {
		this.date = date;
	}

	public MyDate(String stringDate) {
		date = stringToDate(stringDate);
	}

	public void setDate(String stringDate) {
		date = stringToDate(stringDate);
	}

	@Override
	public String toString() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		return (date != null) ? sdf.format(date) : "";
	}

	/**
	 * Tries yyyy-MM-dd, then dd/MM/yyyy; null input or text matching neither pattern yields null.
	 * Parsing stops at the end of the pattern, so a trailing time part is ignored and the result
	 * is local midnight.
	 */
	private Date stringToDate(String stringDate) {

		Date toReturn = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		try {
			toReturn = sdf.parse(stringDate);
		} catch (Exception ex) {

			sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
			try {
				toReturn = sdf.parse(stringDate);
			} catch (Exception ex1) {

			}
		}

		return toReturn;

	}

	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
