/*
 * Holds one list entry as a number and description pair that never changes after construction and
 * can be written with Java serialization.
 */
package au.com.solroro.android.TimeRuler;

import java.io.Serializable;

/**
 * An entry of a number list: the number ("*" for a hidden caller) and its description
 *
 */
public class PhoneNumber implements Serializable {
	/**
	 * Changing this id makes entries already written fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * These objects are serialized into numbers.ser, so keep field names and types matching serialVersionUID 1.
	 */
	private String number;
	private String desc;
	
	public PhoneNumber(String number, String desc){
		this.number = number;
		this.desc = desc;
	}
	
	public String getNumber(){
		return this.number;
	}
	
	public String getDesc(){
		return this.desc;
	}
}
