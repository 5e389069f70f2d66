/*
 * Enumerates four trigger kinds: combined date and time, date, time, location.
 */
package au.com.solroro.android.TimeRuler;

public enum Trigger 
{
	DATETIME,
	DATE,
	TIME,
	LOCATION;
}
