// Replacement for the Nest Android SDK (com.nestapi.lib), written for this app; not the SDK itself.
package com.nestapi.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nestapi.lib.API.AccessToken;
import com.oblatro.homesecurity.R;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * OAuth authorization-code sign-in: shows the authorization page in a WebView, catches the
 * redirect, trades the code for a token off the main thread and finishes with RESULT_OK
 * (token in {@link AuthManager#EXTRA_ACCESS_TOKEN}, or no token on failure). Back: RESULT_CANCELED.
 */
public class AuthActivity extends Activity {
    private static final String TAG = "AuthActivity";
    private ClientMetadata metadata;
    private boolean redirectHandled;
    private View progress;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        metadata = AuthManager.extra(getIntent(), AuthManager.EXTRA_CLIENT_METADATA, ClientMetadata.class);
        if (metadata == null || metadata.getNestApiClientAuthorizationCodeUrl() == null) {
            setResult(RESULT_CANCELED); finish(); return;
        }
        setContentView(R.layout.nest_auth_webview_layout);
        progress = findViewById(R.id.webview_progress);
        WebView webView = findViewById(R.id.auth_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (isRedirect(url)) { view.stopLoading(); handleUrl(url); } // redirects not offered below
                else progress.setVisibility(View.VISIBLE);
            }
            @Override public void onPageFinished(WebView view, String url) { progress.setVisibility(View.GONE); }
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) { return handleUrl(url); }
            @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }
        });
        String base = metadata.getNestApiClientAuthorizationCodeUrl();
        progress.setVisibility(View.VISIBLE);
        webView.loadUrl(base + (base.contains("?") ? "&" : "?") + "response_type=code&client_id="
                + encode(metadata.getClientID()));
    }

    /** Both shouldOverrideUrlLoading variants end here; true means the WebView must not load the URL. */
    boolean handleUrl(String url) {
        if (!isRedirect(url)) return false;
        if (redirectHandled) return true;
        redirectHandled = true;
        Uri uri = Uri.parse(url);
        final String code = uri.getQueryParameter("code");
        if (code == null || code.isEmpty()) {
            Log.w(TAG, "redirect without a usable code: error=" + uri.getQueryParameter("error"));
            deliver(null);
            return true;
        }
        new Thread(() -> {
            final AccessToken token = exchange(metadata, code);
            runOnUiThread(() -> deliver(token));
        }, "token-exchange").start();
        return true;
    }

    private boolean isRedirect(String url) {
        String redirect = metadata.getRedirectURL();
        if (url == null || redirect == null || redirect.isEmpty() || !url.startsWith(redirect)) return false;
        if (url.length() == redirect.length() || redirect.endsWith("/")) return true;
        char next = url.charAt(redirect.length());
        return next == '?' || next == '#' || next == '/';
    }

    private void deliver(AccessToken token) {
        if (isFinishing() || isDestroyed()) return;
        Intent result = new Intent();
        if (token != null) result.putExtra(AuthManager.EXTRA_ACCESS_TOKEN, token);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override public void onBackPressed() {
        setResult(RESULT_CANCELED); finish();
    }

    /** POSTs the code to the access-token URL; returns null on any failure. */
    static AccessToken exchange(ClientMetadata m, String code) {
        HttpURLConnection conn = null;
        try {
            byte[] body = ("code=" + encode(code) + "&client_id=" + encode(m.getClientID())
                    + "&client_secret=" + encode(m.getClientSecret())
                    + "&grant_type=" + encode(m.getAccessTokenGrantType())).getBytes(StandardCharsets.UTF_8);
            conn = (HttpURLConnection) new URL(m.getNestApiAccessTokenUrl()).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000); conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Accept", "application/json");
            try (OutputStream out = conn.getOutputStream()) { out.write(body); }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "token exchange failed: HTTP " + conn.getResponseCode());
                return null;
            }
            JSONObject json;
            try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) { json = new JSONObject(in.useDelimiter("\\A").next()); }
            Object token = json.opt("access_token");
            if (!(token instanceof String) || ((String) token).isEmpty()) return null;
            return new AccessToken((String) token, json.optLong("expires_in", 0L));
        } catch (Exception e) { // IOException, JSONException, bad URL
            Log.w(TAG, "token exchange failed", e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String encode(String value) {
        try { return URLEncoder.encode(value == null ? "" : value, "UTF-8"); }
        catch (java.io.UnsupportedEncodingException e) { throw new AssertionError(e); }
    }
}
