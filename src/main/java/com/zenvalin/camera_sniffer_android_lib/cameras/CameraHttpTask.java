/*
 * Runs one HTTP GET against a camera on a background thread and turns the outcome into one
 * listener callback on the main thread. doInBackground takes url, user and password, fills a
 * four-slot result and records any exception in a field. onPostExecute then reads that field and
 * the camera's mode flags, which must be set before execute, to pick the callback. In snapshot
 * mode the body bytes are stored on the camera rather than in the result.
 */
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
import org.apache.http.params.HttpParams;

class CameraHttpTask extends AsyncTask<String, Void, String[]>
{
    final CloudCamera camera;
    /**
     * Written on the background thread, then read and reset by handleResponse; any non-null value
     * makes the request count as having received no data, even when a status code was stored.
     */
    Exception         exception = null;

    CameraHttpTask(CloudCamera camera)
    {
        super();
        this.camera = camera;
    }

    @Override
    protected String[] doInBackground(String... address)
    {
        return sendRequest(address);
    }

    @Override
    protected void onPostExecute(String[] result)
    {
        handleResponse(result);
    }

    // Input: url, user, password. Output: status code, body, user, password.
    protected String[] sendRequest(String... address)
    {
        // Status and body start empty, so a request that throws before any response keeps
        // result[0] as "", which handleResponse treats as no data; user and password are copied
        // through unchanged.
        String[] result = new String[4];
        result[0] = "";
        result[1] = "";
        result[2] = address[1];
        result[3] = address[2];

        try
        {
            HttpGet httpGet = new HttpGet(address[0]);
            httpGet.addHeader("Accept", "text/plain");
            httpGet.setHeader("Content-type", "text/plain");
            // Basic auth is sent only when both user and password are non-empty: for example
            // "admin" and "1234" give "Basic " plus the Base64 of "admin:1234" with no line
            // breaks. Each element must be non-null because equals is called on it.
            if(!address[1].equals("") && !address[2].equals(""))
            {
                String user = address[1];
                String password = address[2];
                String credentials = user + ":" + password;
                String base64EncodedCredentials = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                httpGet.setHeader("Authorization", base64EncodedCredentials);
            }

            // The connect and read timeouts are each 30000 ms, so a silent camera can hold the
            // background thread for about 30 seconds at each stage.
            HttpParams timeOutParams = new BasicHttpParams();
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(timeOutParams, timeoutConnection); // Set the timeout in milliseconds until a connection is established.
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(timeOutParams, timeoutSocket); // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.

            DefaultHttpClient httpClient = new DefaultHttpClient(timeOutParams);
            HttpResponse httpResponse = httpClient.execute(httpGet);

            // The status is stored before the body is read, so a failure while reading keeps the
            // code, but the recorded exception still marks the request as having no data.
            result[0] = String.valueOf(httpResponse.getStatusLine().getStatusCode());

            StringBuilder builder = new StringBuilder();
            if(httpResponse != null)
            {
                try
                {
                    HttpEntity entity = httpResponse.getEntity();
                    if(entity != null)
                    {
                        // In snapshot mode the entity is buffered and its raw bytes go to the
                        // camera, leaving result[1] as ""; other modes read the body as US-ASCII
                        // text, and readLine drops the line breaks.
                        if(camera._retrieveSnapShotFlag)
                        {
                            InputStream istream = new BufferedHttpEntity(entity).getContent();
                            camera._snapshotInBytes = CloudCamera.getBytesFromInputStream(istream);
                        }
                        else
                        {
                            InputStream istream = httpResponse.getEntity().getContent();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(istream, "US-ASCII"));
                            String line = null;
                            while((line = reader.readLine()) != null)
                            {
                                builder.append(line);
                            }
                        }
                    }
                }
                catch(IOException e)
                {
                    exception = e;
                }
                catch(Exception e)
                {
                    exception = e;
                }

                result[1] = builder.toString();
                httpClient.getConnectionManager().shutdown();
            }
            else
            {
                result[1] = "";
            }
        }
        catch(ClientProtocolException e)
        {
            exception = e;
        }
        catch(IOException e)
        {
            exception = e;
        }
        return result;
    }

    /**
     * The flags are tested in a fixed order, and only the first one that is set is handled and
     * cleared, before its callback runs. If the listener is null, only an error is logged and
     * every flag stays as it was.
     */
    protected void handleResponse(String[] result)
    {
        boolean dataReceived;

        if(camera._cloudCameraListener == null)
        {
            Log.e("ERROR ADDING CAMERA", "CALLBACK LISTENER HAS TO BE INITIATED");
        }
        else
        {
            if(exception != null)
            {
                dataReceived = false;
                exception.printStackTrace();
                exception = null;
            }
            else
            {
                // With no exception, data counts as received whenever a status code was stored,
                // whatever its value; for example, a 401 gives true.
                dataReceived = (result[0] != null && !result[0].equals(""));
            }

            if(camera._checkDefaultPassFlag)
            {
                camera._checkDefaultPassFlag = false;

                // A 200 with data means the default credentials worked. Any other received status
                // reports false with SUCCESSFUL_TASK, and no data reports false with
                // ERROR_CHECK_CREDENTIALS, so a refusal can be told apart from a failed request.
                if(result[0].equals("200") && dataReceived)
                {
                    camera._cloudCameraListener.areDefaultCameraCredentialsSet(camera, true, CameraWizardError.SUCCESSFUL_TASK);
                }
                else
                {
                    if(dataReceived)
                    {
                        camera._cloudCameraListener.areDefaultCameraCredentialsSet(camera, false, CameraWizardError.SUCCESSFUL_TASK);
                    }
                    else
                    {
                        if(!dataReceived)
                            camera._cloudCameraListener.areDefaultCameraCredentialsSet(camera, false, CameraWizardError.ERROR_CHECK_CREDENTIALS);
                    }
                }
            }
            else if(camera._checkNotDefaultCredentialsFlag)
            {
                // This uses the same three outcomes as the default-credentials check, reported
                // through wasCameraCredentialsChecked.
                camera._checkNotDefaultCredentialsFlag = false;
                if(result[0].equals("200") && dataReceived)
                {
                    camera._cloudCameraListener.wasCameraCredentialsChecked(camera, true, CameraWizardError.SUCCESSFUL_TASK);
                }
                else
                {
                    if(dataReceived)
                    {
                        camera._cloudCameraListener.wasCameraCredentialsChecked(camera, false, CameraWizardError.SUCCESSFUL_TASK);
                    }
                    else
                    {
                        if(!dataReceived)
                            camera._cloudCameraListener.wasCameraCredentialsChecked(camera, false, CameraWizardError.ERROR_CHECK_CREDENTIALS);
                    }
                }
            }
            else if(camera._setCredentialsFlag)
            {
                camera._setCredentialsFlag = false;
                // Setting credentials has only two outcomes: anything other than a 200 with data
                // gives ERROR_SETTING_CREDENTIALS.
                if(result[0].equals("200") && dataReceived)
                {
                    camera._cloudCameraListener.areCameraCredentialsSet(camera, CameraWizardError.SUCCESSFUL_TASK);
                }
                else
                {
                    camera._cloudCameraListener.areCameraCredentialsSet(camera, CameraWizardError.ERROR_SETTING_CREDENTIALS);
                }
            }
            else if(camera._retrieveSnapShotFlag)
            {
                camera._retrieveSnapShotFlag = false;
                if(result[0].equals("200") && dataReceived)
                {
                    // These bytes were stored by sendRequest in this same task; on failure null is
                    // passed instead of any bytes left from earlier.
                    camera._cloudCameraListener.onGetCameraSnapshot(true, camera._snapshotInBytes);
                }
                else
                {
                    camera._cloudCameraListener.onGetCameraSnapshot(false, null);
                }
            }
            else if(camera._setPNPSettingsOnCloudCamera)
            {
                camera._setPNPSettingsOnCloudCamera = false;
                if(result[0].equals("200") && dataReceived)
                {
                    // result[2] is the user name passed to execute, not the response body; an
                    // empty string tells evaluateSettingsOnCloudCamera that the request failed.
                    camera.evaluateSettingsOnCloudCamera(result[2]);
                }
                else
                {
                    camera.evaluateSettingsOnCloudCamera("");
                }
            }
        }
    }
}
