package au.com.solroro.android.TimeRuler;

import java.io.Serializable;

/**
 * An object to store missed call (or text) details: the time and the number
 *
 */
public class CallLogger implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * These objects are serialized, so keep field names and types matching serialVersionUID 1.
	 */
	private long time;
	private String number;
	
	public CallLogger(long time, String number){
		this.time = time;
		this.number = number;
	}
	
	public String getNumber(){
		return this.number;
	}
	
	public long getTime(){
		return this.time;
	}
}
