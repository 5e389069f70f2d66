/*
 * Builds an EventManager from the application context on each start, then stops itself;
 * START_NOT_STICKY keeps the system from recreating it after its process is killed.
 */
package au.com.solroro.android.TimeRuler;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Creates an EventManager on start, then stops itself
 *
 */
public class EventCreatorService extends Service {
	
	//default constructor
	public EventCreatorService () {}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new EventManager(getApplicationContext());
		stopSelf();
		return START_NOT_STICKY;
	}

    @Override
    public IBinder onBind(Intent arg0) {
            return null;
    }

}
