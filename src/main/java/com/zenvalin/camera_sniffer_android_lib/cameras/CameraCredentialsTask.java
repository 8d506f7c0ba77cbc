package com.zenvalin.camera_sniffer_android_lib.cameras;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.zenvalin.camera_wizard.CameraWizardError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * A raw AsyncTask: parameters and result are plain Objects, cast to String[] in doInBackground and
 * onPostExecute.
 */
class CameraCredentialsTask extends AsyncTask {
    final PanasonicCameraWizard camera;
    /**
     * Holds an exception caught on the background thread. handleResult reads it on the main
     * thread, prints it, treats the request as having no response, and resets it to null.
     */
    Exception exception = null;

    CameraCredentialsTask(PanasonicCameraWizard camera) {
        this.camera = camera;
    }

    /**
     * Expects uri[0] as the URL, uri[1] as the user and uri[2] as the password, so fewer than
     * three elements throws. The result starts with empty status and body and echoes user and
     * password in slots 2 and 3, letting handleResult pass the user on.
     */
    protected String[] doRequest(String... uri) {
        String[] result = {"", "", uri[1], uri[2]};
        try {
            HttpGet httpget = new HttpGet(uri[0]);
            httpget.addHeader("Accept", "text/plain");
            httpget.setHeader("Content-type", "text/plain");
            // Basic authentication is sent only when both user and password are non-empty; a user
            // with an empty password goes out with no Authorization header.
            if (!uri[1].equals("") && !uri[2].equals("")) {
                httpget.setHeader("Authorization", "Basic " + Base64.encodeToString((uri[1] + ":" + uri[2]).getBytes(), Base64.NO_WRAP));
            }

            BasicHttpParams httpParameters = new BasicHttpParams();
            // Connect and read timeouts are 30 000 ms each; a timeout surfaces as an IOException
            // caught below, leaving the status slot empty.
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

            HttpResponse response = httpClient.execute(httpget);
            // The status is stored before the body is read, so a failure while reading still
            // leaves a code such as "200" in slot 0.
            result[0] = String.valueOf(response.getStatusLine().getStatusCode());

            StringBuilder builder = new StringBuilder();
            if (response != null) {
                try {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        // The body is read as text, or kept as raw bytes when a snapshot was requested
                        if (!camera.snapshotPending) {
                            InputStream instream = response.getEntity().getContent();
                            BufferedReader reader = new BufferedReader
                                    (new InputStreamReader(instream, "US-ASCII"));
                            // readLine drops line endings, so lines are joined with nothing
                            // between them: a body "a\nb" becomes "ab".
                            for (String line = null; (line = reader.readLine()) != null; ) {
                                builder.append(line);
                            }
                        } else {
                            HttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
                            InputStream inputStream = bufHttpEntity.getContent();
                            // The snapshot bytes go onto the wizard, and the builder stays empty,
                            // so slot 1 is "" for snapshots.
                            camera.imageBuffer = PanasonicCameraWizard.getBytesFromInputStream(inputStream);
                        }
                    }

                } catch (IOException e1) {
                    exception = e1;
                } catch (Exception e) {
                    exception = e;
                }
                result[1] = builder.toString();
                // Shuts down the client's connection manager, releasing its connections, once the
                // body has been read.
                httpClient.getConnectionManager().shutdown();
            } else {
                result[1] = "";
            }
        } catch (ClientProtocolException e) {
            exception = e;
        } catch (IOException e) {
            exception = e;
        }
        return result;
    }

    /**
     * Success means no stored exception plus status "200". A non-200 status without an exception
     * still counts as a response, so credential checks then report false with SUCCESSFUL_TASK.
     * With no response at all they report ERROR_CHECK_CREDENTIALS.
     */
    protected void handleResult(String[] apiResponse) {
        // Without a listener nothing is reported and no pending flag is cleared.
        if (camera.listener == null) {
            Log.e("ERROR ADDING CAMERA", "CALLBACK LISTENER HAS TO BE INITIATED");
            return;
        }
        boolean hasResponse = true;
        if (exception != null) {
            exception.printStackTrace();
            hasResponse = false;
            exception = null;
        } else if (apiResponse[0] == null || apiResponse[0].equals("")) {
            hasResponse = false;
        }

        // Only the first set flag in this order is handled and cleared; with cameraNameRequested
        // and snapshotPending both set, only the name check is answered and snapshotPending stays
        // set.
        if (camera.cameraNameRequested) {
            camera.cameraNameRequested = false;
            if (apiResponse[0].equals("200") && hasResponse) {
                camera.listener.areDefaultCameraCredentialsSet(camera, true, CameraWizardError.SUCCESSFUL_TASK);
            } else if (hasResponse) {
                camera.listener.areDefaultCameraCredentialsSet(camera, false, CameraWizardError.SUCCESSFUL_TASK);
            } else if (!hasResponse) {
                camera.listener.areDefaultCameraCredentialsSet(camera, false, CameraWizardError.ERROR_CHECK_CREDENTIALS);
            }
        } else if (camera.cameraNameWithCredentialsRequested) {
            camera.cameraNameWithCredentialsRequested = false;
            if (apiResponse[0].equals("200") && hasResponse) {
                camera.listener.wasCameraCredentialsChecked(camera, true, CameraWizardError.SUCCESSFUL_TASK);
            } else if (hasResponse) {
                camera.listener.wasCameraCredentialsChecked(camera, false, CameraWizardError.SUCCESSFUL_TASK);
            } else if (!hasResponse) {
                camera.listener.wasCameraCredentialsChecked(camera, false, CameraWizardError.ERROR_CHECK_CREDENTIALS);
            }
        } else if (camera.adminSetRequested) {
            camera.adminSetRequested = false;
            if (apiResponse[0].equals("200") && hasResponse) {
                camera.listener.areCameraCredentialsSet(camera, CameraWizardError.SUCCESSFUL_TASK);
            } else {
                camera.listener.areCameraCredentialsSet(camera, CameraWizardError.ERROR_SETTING_CREDENTIALS);
            }
        } else if (camera.snapshotPending) {
            camera.snapshotPending = false;
            // A failed snapshot passes null rather than whatever imageBuffer holds.
            if (apiResponse[0].equals("200") && hasResponse) {
                camera.listener.onGetCameraSnapshot(true, camera.imageBuffer);
            } else {
                camera.listener.onGetCameraSnapshot(false, null);
            }
        } else if (camera.httpSettingsPending) {
            camera.httpSettingsPending = false;
            if (apiResponse[0].equals("200") && hasResponse) {
                camera.verifyCredentialsAndConfigureServer(apiResponse[2]);
            } else {
                camera.verifyCredentialsAndConfigureServer("");
            }
        } else if (camera.httpServerPending) {
            camera.httpServerPending = false;
            if (apiResponse[0].equals("200") && hasResponse) {
                camera.verifyCredentialsAndConnect(apiResponse[2]);
            } else {
                camera.verifyCredentialsAndConnect("");
            }
        } else if (camera.adminSetPending) {
            camera.adminSetPending = false;
            // Stored credentials continue to configureRemoteHttp; failure ends with
            // ERROR_SETTING_CREDENTIALS through the listener.
            if (apiResponse[0].equals("200") && hasResponse) {
                camera.configureRemoteHttp();
            } else {
                camera.listener.areCameraCredentialsSet(camera, CameraWizardError.ERROR_SETTING_CREDENTIALS);
            }
        }
    }
    /**
     * The params array must be a String[] ordered as URL, user, password for this cast and
     * doRequest to work.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return doRequest((String[]) params);
    }
    @Override
    protected void onPostExecute(Object result) {
        handleResult((String[]) result);
    }
}
