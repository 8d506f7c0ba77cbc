/*
 * Drives NestPlugin's obtainAccessToken action through a whole sign-in against a local
 * NestSignInServer. The plugin starts AuthActivity for a result. signIn acts out the sign-in
 * page's redirect inside that activity, and deliver hands the finished activity's result back to
 * MainActivity so the plugin can answer. Every answer lands in the shared results list through
 * callback(), and last() reads the newest one, so each check must come after the call it checks.
 */
package com.plugin.essence.nest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.nestapi.lib.AuthActivity;
import com.oblatro.homesecurity.MainActivity;
import com.oblatro.homesecurity.R;
import com.oblatro.homesecurity.TestApp;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standins.NestSignInServer;

@RunWith(RobolectricTestRunner.class)
public class NestPluginTest {
	/**
	 * The server in setUp is built from these three values, so passing any other secret to obtain
	 * makes the code exchange fail.
	 */
	private static final String CLIENT = "client-7", SECRET = "s3cret", REDIRECT = "http://127.0.0.1/nest-return";

	private NestSignInServer server;
	private MainActivity main;
	private PluginManager pluginManager;
	/**
	 * Collects, in order, every PluginResult sent through any context made by callback() during
	 * one test; it is empty until the plugin answers, and last() throws on an empty list.
	 */
	private final List<PluginResult> results = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server, and tearDown stops it.
		server = new NestSignInServer(CLIENT, SECRET, REDIRECT);
		main = TestApp.start();
		pluginManager = TestApp.pluginManager(main);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void obtainAccessTokenAnswersTokenAndExpiry() throws Exception {
		Activity auth = signIn(obtain(SECRET));
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		// The success message is a JSON object, so parsing it also checks that the plugin sent an
		// object rather than a plain string.
		JSONObject token = new JSONObject(last().getMessage());
		assertEquals(PluginResult.Status.OK.ordinal(), last().getStatus());
		assertTrue(token.getString("token").startsWith("c."));
		assertEquals(NestSignInServer.EXPIRES_IN, token.getLong("expiresIn"));
	}

	@Test
	public void errorsAnswerMissingParamsCanceledAndNoToken() throws Exception {
		// An empty argument: no sign-in is started.
		pluginManager.getPlugin("NestPlugin").execute("obtainAccessToken",
				new JSONArray(List.of(server.url("/authorize"), "", "authorization_code", CLIENT, SECRET, REDIRECT)), callback());
		// The token URL argument is empty, so the plugin answers at once with missing_params and
		// never starts AuthActivity.
		assertEquals("missing_params", last().getStrMessage());
		// Null here means no activity was started for a result.
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		// The user backs out of the sign-in page.
		IntentForResult started = obtain(SECRET);
		// The activity is set up but never signed in, so its only result comes from the back
		// press.
		Activity auth = Robolectric.buildActivity(AuthActivity.class, started.intent).setup().get();
		auth.onBackPressed();
		deliver(started, auth);
		// deliver has already idled the main looper, so the plugin's cancel answer is the newest
		// result.
		assertEquals("canceled", last().getStrMessage());

		// The service refuses the code exchange for a wrong secret: the activity still ends RESULT_OK.
		auth = signIn(obtain("wrong"));
		// The code exchange fails only after the redirect has been handled, which is why the
		// result code is still RESULT_OK and the failure shows up only as the no_token error.
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		assertEquals("no_token", last().getStrMessage());
		assertEquals(PluginResult.Status.ERROR.ordinal(), last().getStatus());
	}

	/** The page's call; returns the sign-in activity the plugin started for its result. */
	private IntentForResult obtain(String secret) throws Exception {
		// The arguments, in order, are the authorize URL, token URL, grant type, client id, secret
		// and redirect URI; only the secret changes between calls.
		pluginManager.getPlugin("NestPlugin").execute("obtainAccessToken", new JSONArray(List.of(
				server.url("/authorize"), server.url("/token"), "authorization_code", CLIENT, secret, REDIRECT)), callback());
		// Fails with a NullPointerException on the next line if the plugin started nothing for a
		// result.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(AuthActivity.class.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	/** Plays the user on the sign-in page and Android delivering the result; returns the finished activity. */
	private Activity signIn(IntentForResult started) throws Exception {
		Activity auth = Robolectric.buildActivity(AuthActivity.class, started.intent).setup().get();
		WebView webView = auth.findViewById(R.id.auth_webview);
		// The shadow WebView only records the URL it was asked to load, so the test fetches that
		// authorize URL itself over HTTP.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
		// Following the redirect would hide the 302 and its Location header, and that header is
		// what the activity's client has to see.
		page.setInstanceFollowRedirects(false);
		page.setConnectTimeout(5000);
		page.setReadTimeout(5000);
		assertEquals(302, page.getResponseCode());
		String location = page.getHeaderField("Location");
		page.disconnect();
		// A true return means AuthActivity's WebViewClient claimed the redirect to the redirect
		// URI instead of letting the WebView load it; that is how the activity receives the code.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location));
		// Polls for up to 10 s, sleeping 20 ms and idling the main looper on each pass so work
		// posted back to the main thread can finish the activity; if time runs out, deliver's
		// isFinishing assertion fails.
		for (long deadline = System.currentTimeMillis() + 10000; !auth.isFinishing() && System.currentTimeMillis() < deadline; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		deliver(started, auth);
		return auth;
	}

	private void deliver(IntentForResult started, Activity auth) {
		assertTrue(auth.isFinishing());
		// Passes the auth activity's result code and intent to MainActivity as the answer to the
		// intent it started, so the result reaches the plugin's activity-result handling.
		shadowOf(main).receiveResult(started.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		// Runs whatever the plugin posts while answering, so last() sees its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PluginResult last() {
		return results.get(results.size() - 1);
	}

	private CallbackContext callback() {
		// The id is "Nest" plus the current result count. The web view is null, which is fine
		// because the overridden sendPluginResult only records and never calls the parent; success
		// and error on this context also end up here.
		return new CallbackContext("Nest" + results.size(), null) {
			@Override
			public void sendPluginResult(PluginResult result) {
				results.add(result);
			}
		};
	}
}
