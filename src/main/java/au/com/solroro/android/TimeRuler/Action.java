package au.com.solroro.android.TimeRuler;

import java.io.Serializable;

/**
 * Allows you to turn something (see Conn class) on or off, or set a ringer mode. Volume is the level to set (if the Conn applies to that).
 *
 */
public class Action implements Serializable {


	/**
	 * Codes 0-2 switch a Conn on or off, 3 and 5-6 are ringer modes, and 4 pairs with a volume
	 * Conn.
	 */
	public static final int IGNORE = 0;
	public static final int ENABLE = 1;
	public static final int DISABLE = 2;
	//Ringer modes
	public static final int SILENT = 3;
	public static final int SETVOLUME = 4;
	public static final int VIBRATE = 5;
	public static final int RINGVIBRATE = 6;
	private static final long serialVersionUID = 1L;
	private Conn conn;
	private int action; //one of the constants above
	private int volume; //0-100 (or 0-vol step max)

	/**
	 * Nothing is checked. The volume is only read for volume Conns.
	 */
	public Action(Conn con, int act, int vol) {
		conn = con;
		action = act;
		volume = vol;
	}
	public Conn getConn() {
		return conn;
	}
	
	public int getAction(){
		return action;
	}
	
	public int getVolume() {
		return volume;
	}
}
