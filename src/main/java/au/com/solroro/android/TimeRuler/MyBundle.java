/*
 * Contract for objects that return and accept an Android Bundle.
 */
package au.com.solroro.android.TimeRuler;

import android.os.Bundle;

public interface MyBundle {
   public Bundle getBundle();
   public void setBundle(Bundle extras);
}
