/*
 * Runs one HTTP request off the main thread and hands the response body, as a UTF-8 string, to
 * whichever delegates are set. Callers fill url, params and identifier through a constructor or
 * the public fields, may switch method to "GET", then execute the task. A POST sends the params
 * form-encoded together with the user id and token from Globals. A failure or non-200 reply leaves
 * the result null and the reason in lastError, which onPostExecute passes on as an error callback,
 * returning identifier unchanged so one delegate can tell its requests apart.
 */
package com.melvefen.dropi.support;

import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class PostRequest extends AsyncTask<Void, Void, String>{

	HttpClient httpClient =  new DefaultHttpClient();
	
	/**
	 * Set by doRequest for a non-200 reply or an unknown method, and by doInBackground for any
	 * thrown exception; read only when the result is null.
	 */
	Exception lastError = null;
	public String url = null;
	public List<NameValuePair> params = null;
	public PostRequestDelegate delegate = null;
	public PostRequestDelegateImp delegateImp = null;
	/**
	 * Compared case-sensitively, so anything other than exactly "POST" or "GET" ends in the
	 * unknown-method error.
	 */
	public String method = "POST";
	public String identifier;
	
	/**
	 * A single client is shared by every request.
	 */
	private static OkHttpClient client = new OkHttpClient();
	
	public interface PostRequestDelegate {
		 void onRequestCompleted(String safeJson, String identifier);
		 void onRequestError(String message, String identifier);
	}
	
	public interface PostRequestDelegateImp {
		void onSuccess(String message, String identifier);
		void onFailure(String message, String identifier);
	}
	
	public PostRequest() {}
	
	/**
	 * Moves each entry into a name-value pair and removes it from values, so the caller's map is
	 * empty afterwards; for example, {q=1} gives [q=1] and leaves {}. A null map gives an empty
	 * list.
	 */
	public PostRequest(String url, HashMap<String, String> values, String identifier) {
		this.url = url;
		this.params = new ArrayList<NameValuePair>();
		this.identifier = identifier;
		
		if(values == null) {
			values = new HashMap<String, String>();
		}
		
		Iterator<Map.Entry<String, String>> it = values.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry<String, String> pairs = it.next();
	        this.params.add(new BasicNameValuePair(pairs.getKey().toString(), pairs.getValue().toString()));
	        it.remove();
	    }
	}
	
	/**
	 * Keeps the caller's list itself, so the pairs doRequest appends also appear in it.
	 */
	public PostRequest(String url, List<NameValuePair> params, String identifier) {
		this.url = url;
		this.params = params;
		this.identifier = identifier;
	}
	
	public String doRequest() throws ClientProtocolException, IOException, TaggeoException
	{
		String result = null;
		if(this.url == null)
		{
			throw new TaggeoException("PostRequest - URL can't be null");
		}
		
		Log.i("PostRequest", "Starting with URL \"" + this.url + "\": " + this.identifier);
		if(this.method.equals("POST")) {
			if(this.params == null) {
				this.params = new ArrayList<NameValuePair>();
			}

		    // Appended on every call, so running doRequest twice on one object sends these three
		    // pairs twice.
		    this.params.add(new BasicNameValuePair("userid", Globals.userID));
		    this.params.add(new BasicNameValuePair("user_id", Globals.userID));
		    this.params.add(new BasicNameValuePair("token", Globals.token));

			UrlEncodedFormEntity postData = new UrlEncodedFormEntity(this.params, "UTF-8");
			
			URL urlObj = new URL(this.url);
			
			HttpURLConnection con = client.open(urlObj);
			OutputStream output = null;
			InputStream in = null;
			try {
				con.setRequestMethod("POST");
				
				output = con.getOutputStream();
				byte[] data = readFully(postData.getContent());
				output.write(data);
				output.close();
				
				int code = con.getResponseCode();
				// Only 200 counts as success; any other status, such as 201, becomes an error
				// carrying the server's reason phrase.
				if (code == HttpURLConnection.HTTP_OK) {
					in = con.getInputStream();
					byte[] inData = readFully(in);
				    result = new String(inData, "UTF-8");
				} else {
					this.lastError = new Exception("Could not complete request: " + con.getResponseMessage());
				}
			} finally {
				if(output != null) {
					output.close();
				}
				if(in != null) {
					in.close();
				}
			}
		} else if(this.method.equals("GET")) {
			// GET sends neither params nor the user id and token, and has no status check:
			// whatever body getInputStream yields becomes the result.
			URL urlObj = new URL(this.url);
			
			HttpURLConnection con = client.open(urlObj);
			InputStream in = null;
			try {
				in = con.getInputStream();
				byte[] inData = readFully(in);
			    result = new String(inData, "UTF-8");
			} finally {
				if(in != null) {
					in.close();
				}
			}
			
		} else {
			// Method is not recognized as either POST or GET
			this.lastError = new Exception("An unknown network method was specified.");
		}
			
		return result;
	}//doRequest

	/**
	 * Reads in 1024-byte chunks until end of stream without closing it; 2500 bytes arrive as reads
	 * of 1024, 1024 and 452.
	 */
	byte[] readFully(InputStream stream) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (;;) {
			int bytesRead = stream.read(buffer);
			if (bytesRead == -1) break;
			baos.write(buffer, 0, bytesRead);
		}
		return baos.toByteArray();
	}
	
	/**
	 * Line breaks are dropped and the platform default charset is used, so "a\nb" comes back as
	 * "ab".
	 */
	String readAll(InputStream stream) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(stream));
		StringBuilder total = new StringBuilder();
		String line;
		while ((line = r.readLine()) != null) {
			total.append(line);
		}
		return total.toString();
	}
	
	@Override
	protected String doInBackground(Void... v) {
        String r = null;
		try {
			r = doRequest();
			
		} catch (Exception e) {
			e.printStackTrace();
			this.lastError = e;
		} 
		return r;
	}//doInBackground
	
	@Override
    protected void onPostExecute(String result) {
		if(result != null) {
			if(this.delegate != null) {
				this.delegate.onRequestCompleted(result, this.identifier);	
			}
			if(this.delegateImp != null) {
				this.delegateImp.onSuccess(result, this.identifier);	
			}
		} else {
			try {
				if(this.delegate != null) {
					if(this.lastError != null) {
						this.delegate.onRequestError(this.lastError.getMessage(), this.identifier);	
					} else {
						this.delegate.onRequestError("An unknown error happened!", this.identifier);
					}
				}
				if(this.delegateImp != null) {
					if(this.lastError != null) {
						this.delegateImp.onFailure(this.lastError.getMessage(), this.identifier);	
					} else {
						this.delegateImp.onFailure("An unknown error happened!", this.identifier);
					}
				}
			} catch (NullPointerException e) {
				if(this.delegate != null) {
					String tmpIdentifier = this.identifier;
					if(tmpIdentifier == null) {
						tmpIdentifier = "";
					}
					this.delegate.onRequestError("An unknown error happened!", tmpIdentifier);
				}
				if(this.delegateImp != null) {
					String tmpIdentifier = this.identifier;
					if(tmpIdentifier == null) {
						tmpIdentifier = "";
					}
					this.delegateImp.onFailure("An unknown error happened!", tmpIdentifier);
				}
			}
		}
    }//onPostExecute
	
}//PostRequest
