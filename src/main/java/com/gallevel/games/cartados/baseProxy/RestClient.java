package com.gallevel.games.cartados.baseProxy;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * One HTTP request. The call runs in the background and the delegate is told on the UI thread:
 * RequestSucess for a 2xx answer, RequestFail for anything else (getResponseCode 0 = no answer).
 */
public class RestClient {

	private static final int TIMEOUT = 30000; // ms

	private String url;
	private boolean acceptJSON; // asks the server for JSON (BaseProxy)
	private ArrayList<String[]> params = new ArrayList<String[]>();

	private String response;
	private int responseCode;

	private RestClientDelegate delegate;
	private AsyncTask<Void, Void, Boolean> task;

	public RestClient(String url) {
		this(url, false);
	}

	public RestClient(String url, boolean acceptJSON) {
		this.url = url;
		this.acceptJSON = acceptJSON;
	}

	/**
	 * A null value is sent as "".
	 */
	public void addParam(String name, String value) {
		params.add(new String[] { name, value == null ? "" : value });
	}

	public String getResponse() {
		return response;
	}

	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * The URL with its params as a query string, e.g. "H/users/login?nick=a+b&pwd=1".
	 */
	public String getComposedUrl() {
		String query = getQuery();
		return query.length() == 0 ? url : url + "?" + query;
	}

	private String getQuery() {
		StringBuilder query = new StringBuilder();
		try {
			for (String[] param : params) {
				if (query.length() != 0)
					query.append('&');
				query.append(URLEncoder.encode(param[0], "UTF-8"));
				query.append('=');
				query.append(URLEncoder.encode(param[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 always exists
		}
		return query.toString();
	}

	/**
	 * Without a delegate: the answer is not reported.
	 */
	public void asyncExecute(RequestMethod method) {
		asyncExecute(method, null);
	}

	public void asyncExecute(final RequestMethod method, RestClientDelegate delegate) {
		this.delegate = delegate;
		task = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... v) {
				return runRequest(method);
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				if (RestClient.this.delegate == null)
					return;
				if (ok)
					RestClient.this.delegate.RequestSucess(response, RestClient.this);
				else
					RestClient.this.delegate.RequestFail(RestClient.this);
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * No callback arrives after this (must be called on the UI thread).
	 */
	public void stopTask() {
		delegate = null;
		if (task != null)
			task.cancel(false);
	}

	/**
	 * GET and DELETE send the params in the URL, POST and PUT as a form body. Returns true for 2xx.
	 */
	private boolean runRequest(RequestMethod method) {
		HttpURLConnection conn = null;
		try {
			boolean withBody = (method == RequestMethod.POST || method == RequestMethod.PUT);
			conn = (HttpURLConnection) new URL(withBody ? url : getComposedUrl()).openConnection();
			conn.setRequestMethod(method.name());
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (acceptJSON)
				conn.setRequestProperty("Accept", "application/json");
			if (withBody) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(getQuery().getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			boolean ok = (code >= 200 && code < 300);
			InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
			response = (in == null) ? null : readStream(in);
			responseCode = (code == -1) ? 0 : code;
			return ok;
		} catch (IOException e) {
			Log.e("RestClient", "Error en " + url + ": " + e);
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Every line ends with "\n", so an error body {"error":"msg"} reads as {"error":"msg"}\n and
	 * the services get msg with substring(10, length - 3).
	 */
	private static String readStream(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null)
				sb.append(line).append("\n");
		} finally {
			reader.close();
		}
		return sb.toString();
	}
}
