/*
 * Wraps Apache HttpClient for one-shot GET and POST requests that return the response body as
 * text, or null on any failure. SendGet and SendPost each build a fresh DefaultHttpClient with the
 * same timeouts and execute the request. A 200 response body is decoded through
 * ConvertStreamToString using m_encoding, and the client is shut down afterwards. The public
 * fields are configuration that the caller sets before calling: when m_toastActivity is set,
 * SendGet drives the application's go4dLoadingDialog around the request, and both methods toast
 * m_toastContents when no body came back. Both methods block until the request finishes or times
 * out.
 */
package com.telvitec.common;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class go4dHTTP {
	
	public String m_encoding = "UTF-8";
	/**
	 * Milliseconds, applied as the connect timeout, the socket read timeout and the wait for a
	 * connection from the connection manager.
	 */
	public int REGISTRATION_TIMEOUT = 5000;		
	public String m_toastContents = "No Data";
	/**
	 * Optional; when non-null, SendGet casts its Application to go4dLoadingDialog, so it must
	 * belong to an app whose Application class is that type or the cast throws.
	 */
	public Activity m_toastActivity;
	public String m_logTAG = "go4dHTTP";
	
	/**
	 * Returns the body of a 200 response, or null for any other status, a missing entity or an
	 * IOException; when an activity is set, the loading dialog started here is ended on all of
	 * those paths.
	 */
	public String SendGet(String url) {		
		String returnString = null;
		
		if(m_toastActivity != null)
			((go4dLoadingDialog)m_toastActivity.getApplication()).StartLoading(m_toastActivity);
		
		HttpGet get = new HttpGet(url);
        HttpClient client = new DefaultHttpClient();

        HttpParams httpParams = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, REGISTRATION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, REGISTRATION_TIMEOUT);

        ConnManagerParams.setTimeout(httpParams, REGISTRATION_TIMEOUT);
        
        // Execute HTTP Get Request
        HttpResponse response;
        try {
            response = client.execute(get);        
            // Only status 200 reads the body; a 404, for example, is logged and returnString stays
            // null, which triggers the toast below.
            if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                this.WriteLog("Successful authentication");
                
                
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                	InputStream instream = entity.getContent();
                    returnString = ConvertStreamToString(instream);
                    instream.close();
                }
            } 
            
            else {
            	this.WriteLog("Error PRocess"+String.valueOf(response.getStatusLine()));
            }
        }
        
        catch(IOException ex){
        	// Timeouts and network errors land here and are only logged, so the caller sees them
        	// as a null result.
        	this.WriteLog("IOException when getting authtoken");
        }
        
        finally {
        	this.WriteLog("completing");
        	// Runs on success and failure alike; each call owns its client, so shutting its
        	// connection manager down here releases the connection and nothing is reused between
        	// calls.
        	client.getConnectionManager().shutdown();
        }
     
        if(m_toastActivity != null)
        	((go4dLoadingDialog)m_toastActivity.getApplication()).EndLoading();
        
        // Null covers every failure path above, so one toast reports them all; without an activity
        // the failure is silent.
        if(returnString == null && m_toastActivity != null) {
        	Toast toast = Toast.makeText(m_toastActivity, m_toastContents, Toast.LENGTH_SHORT);
        	toast.show();
        }
        
        return returnString;
	}
	
	/**
	 * Same flow as SendGet, but sends params as a form-encoded body in m_encoding and never shows
	 * the loading dialog; an empty list sends an empty form.
	 */
	public String SendPost(String url, ArrayList<NameValuePair> params)
	{
		String returnString = null;
		
		HttpEntity entity;
		
        try {
			entity = new UrlEncodedFormEntity(params, m_encoding);
		} catch (UnsupportedEncodingException e) {
	        // An m_encoding the platform cannot encode surfaces as an unchecked AssertionError
	        // instead of a null result.
	        throw new AssertionError(e);
	    }
        
        // Create the HTTP post request
        HttpPost post = new HttpPost(url);		
		// Copies the entity's form content type, including its charset, onto the request headers.
		post.addHeader(entity.getContentType());
		post.setEntity(entity);
		
		this.WriteLog(entity.getContentType().toString());
		
        // Create a new HttpClient
        HttpClient client = new DefaultHttpClient();

        HttpParams httpParams = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, REGISTRATION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, REGISTRATION_TIMEOUT);

        ConnManagerParams.setTimeout(httpParams, REGISTRATION_TIMEOUT);
        
        // Execute HTTP Post Request
        HttpResponse response;
        try {
            response = client.execute(post);        
            if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                this.WriteLog("Successful authentication");
                
                HttpEntity entityResponse = response.getEntity();
                if (entityResponse != null) {
                    InputStream instream = entityResponse.getContent();
                    returnString = ConvertStreamToString(instream);
                    instream.close();
                }
            } 
            
            else {
            	this.WriteLog("Error Process"+String.valueOf(response.getStatusLine()));
            }
        }
        
        catch(IOException ex){
        	this.WriteLog("IOException when getting authtoken");
        }
        
        finally {
        	this.WriteLog("Completing");
        	client.getConnectionManager().shutdown();
        }
        
        if(returnString == null && m_toastActivity != null) {
        	Toast toast = Toast.makeText(m_toastActivity, m_toastContents, Toast.LENGTH_SHORT);
        	toast.show();
        }
        
        return returnString;
	}

	 /**
	  * Reads the stream line by line and rejoins the lines with "\n", so line endings are
	  * normalised and a trailing newline is always added: "a\r\nb" becomes "a\nb\n", and an empty
	  * stream gives "". Returns null on a read error and closes the stream in every case.
	  */
	 private String ConvertStreamToString(InputStream is) {
	    	StringBuilder sb = new StringBuilder();

			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, m_encoding), 8);

				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return sb.toString();
	    }
	 
	 private void WriteLog(String sLog) {
		 // Messages appear only when verbose logging is enabled for m_logTAG, so by default these
		 // calls print nothing.
		 if (Log.isLoggable(m_logTAG, Log.VERBOSE)) {
			 Log.v(m_logTAG, sLog);
		 }
	 }
}
