package au.com.solroro.android.TimeRuler;

/**
 * An enum of options. Bluetooth being self explanatory and phone/ringer settings being the volume and ringer status
 *
 */
public enum Conn {
	/**
	 * Enums serialize by name, so renaming a constant breaks stored Actions.
	 */
	Bluetooth,
	Mobile,
	Wifi,
	BlackList,
	GreyList,
	WhiteList,
	RingerMode,
	RingerVol,
	NotiVol,
	SystemVol,
	AlarmsVol,
	MediaVol
}
