package au.com.solroro.android.TimeRuler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check through the stand-in update server of stubs/, reached as the app's HTTPS proxy. */
public class UpdateCheckTest extends AppTest {

	private ServerSocket server;

	/** The app's JVM trusts the stand-in's certificate, as a device trusts the update server's. */
	@Before
	public void trustTheStandIn() throws Exception {
		Class<?> stub = Class.forName("UpdateServer");
		Method keys = stub.getDeclaredMethod("tlsContext");
		keys.setAccessible(true);
		keys.invoke(null);	// makes its key store when there is none yet
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream((File) stub.getField("KEY_STORE").get(null));
		trusted.load(in, ((String) stub.getField("PASSWORD").get(null)).toCharArray());
		in.close();
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	private void serve(String releaseFile) throws Exception {
		server = (ServerSocket) Class.forName("UpdateServer").getMethod("start", int.class, String.class).invoke(null, 0, releaseFile);
		proxy(server.getLocalPort());
	}

	private static void proxy(int port) {
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port));
	}

	@After
	public void stop() throws Exception {
		if (server != null) server.close();
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	@Test
	public void newerReleaseIsShownAndDownloadOpensItsUrl() throws Exception {
		if (System.getProperty("https.proxyPort") == null) serve("stubs/releases.properties");	// else the one given to mvn
		UIContainer ui = Robolectric.setupActivity(UIContainer.class);
		shadowOf(ui).clickMenuItem(R.id.menu_updateCheck);
		AlertDialog d = awaitDialog(null);
		String message = shadowOf(d).getMessage().toString();
		assertTrue(message, message.contains("Time Ruler 1.1") && message.contains("- Numbers can be picked from the contacts"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent i = shadowOf(ui).getNextStartedActivity();
		assertEquals("http://www.app-vendor.example/apps/timeruler/download/TimeRuler-1.1.apk", i.getDataString());
	}

	@Test
	public void answerArrivingAfterTheAppIsDestroyedShowsNoDialog() throws Exception {
		serve("stubs/releases.properties");
		ActivityController<UIContainer> app = Robolectric.buildActivity(UIContainer.class).setup();
		shadowOf(app.get()).clickMenuItem(R.id.menu_updateCheck);
		app.pause().stop().destroy();
		for (int i = 0; i < 200 && prefs().getLong("lastCheck", 0) == 0; i++) Thread.sleep(25);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void startUpCheckOfTheSameVersionSaysUpToDateThoughTheAppIsOff() throws Exception {
		File release = File.createTempFile("release", ".properties");
		FileWriter w = new FileWriter(release);
		w.write("free.versionCode=1\nfree.url=u\nfree.description=d\nfree.changes=c\nfree.updated=now\n");
		w.close();
		serve(release.getPath());
		prefs().edit().putBoolean("updateCheck", true).putBoolean("enApplication", false).commit();
		Robolectric.setupActivity(UIContainer.class);
		for (int i = 0; i < 200 && prefs().getLong("lastCheck", 0) == 0; i++) Thread.sleep(25);
		idle();
		assertEquals(context().getString(R.string.Update_UpToDate), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs().getLong("lastCheck", 0) > 0);
	}

	@Test
	public void startUpCheckWaitsItsDaysEvenWhenTheyAreMany() {
		prefs().edit().putBoolean("updateCheck", true).putInt("updateFreq", 30)
				.putLong("lastCheck", System.currentTimeMillis() - 60000).commit();
		Robolectric.setupActivity(UIContainer.class);
		assertFalse(ShadowToast.showedToast(context().getString(R.string.Update_Checking)));
	}

	@Test
	public void failureOffersRetryWhichAsksAgain() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		proxy(closed.getLocalPort());
		closed.close();
		UIContainer ui = Robolectric.setupActivity(UIContainer.class);
		shadowOf(ui).clickMenuItem(R.id.menu_updateCheck);
		AlertDialog failed = awaitDialog(null);
		assertEquals(context().getString(R.string.Update_Failed) + " (1)", shadowOf(failed).getMessage().toString());

		serve("stubs/releases.properties");
		failed.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		AlertDialog again = awaitDialog(failed);
		assertTrue(shadowOf(again).getMessage().toString().contains("Time Ruler 1.1"));
	}
}
