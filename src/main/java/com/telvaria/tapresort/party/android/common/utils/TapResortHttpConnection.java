/*
 * Sends one HTTP GET, or a form-style POST built from a parameter table, to a URL and reports the
 * outcome to a TapResortHttpConnIntf delegate. A caller can run the request synchronously on its
 * own thread, through an AsyncTask, or on a plain Thread. Each way arms a 20-second Timer whose
 * task checks the shared listenerCalled flag and cancels or interrupts the work if no result has
 * been delivered yet. startConnection does the network work for both background paths and leaves
 * the response in the bis field, which the success callback then hands on. The factory methods
 * return null instead of a connection whose URL could not be built.
 */
package com.telvaria.tapresort.party.android.common.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;

public class TapResortHttpConnection {

	/**
	 * Seconds; the schedule calls multiply by 1000, so 20 becomes a 20000 ms delay.
	 */
	private final int timeout = 20;// default timeout in seconds
	private Timer timer;
	private TapResortHttpConnIntf delegate;
	private AsyncTask<Void, Void, Integer> newTask;
	private TapResortAsyncTask asyncTaskThread = null;
	/**
	 * Set to true just before a result is handed to the delegate, so a timer task that fires
	 * afterwards does not cancel the work; that task clears it again.
	 */
	private boolean listenerCalled = false;
	/**
	 * Written only by startConnection after a stream was obtained, and read by the background
	 * paths' success callbacks.
	 */
	private BufferedInputStream bis = null;
	private URL url = null;
	public HttpURLConnection con = null;
	private boolean isGetRequest = true;
	private Hashtable<String,String> params=null;
	private String postData = null;
	/**
	 * Only writePostBytes sets this, after the POST response stream opens, so GET requests leave
	 * it false; startConnectionSynchronously returns it.
	 */
	public boolean isServerAvailable = false;

	/**
	 * Timer task for the synchronous and AsyncTask paths; when no result was delivered, it cancels
	 * the AsyncTask, whose onCancelled then reports a timeout.
	 */
	private class RemindTask extends TimerTask {
		@Override
		public void run() {
			if (!listenerCalled) {
				invalidateRequest();
			} else {
				listenerCalled = false;
			}

		}
	}

	/**
	 * Thread variant, in which the timer thread and the worker thread race to report, and finish()
	 * lets only the first of them call the delegate.
	 */
	private class TapResortAsyncTask extends Thread {

		private boolean done = false;

		/**
		 * Synchronized test-and-set: the first caller gets true and every later caller gets false,
		 * so at most one callback is made.
		 */
		private synchronized boolean finish() {
			if (done)
				return false;
			done = true;
			return true;
		}

		@Override
		public void interrupt() {
			super.interrupt();
			timer.cancel();
			if (finish() && delegate != null)
				delegate.onError(TapResortHttpConnection.this, "Request Timed Out." );
		}

		@Override
		public void run() {
			super.run();
			// Each exception type maps to a fixed error text; the flag and timer are updated
			// before the callback so the timer task does not interrupt a finished request.
			try {
				startConnection();
			} catch (ClientProtocolException ce) {
				ce.printStackTrace();
				ce.getMessage();
				listenerCalled = true;
				timer.cancel();
				if (finish() && delegate != null)
					delegate.onError(TapResortHttpConnection.this, "Client Protocol Exception.");
				return;
			} catch (IOException e) {
				e.printStackTrace();
				listenerCalled = true;
				timer.cancel();
				if (finish() && delegate != null)
					delegate.onError(TapResortHttpConnection.this, "IO Exception");
				return;
			} catch (Exception e) {
				e.printStackTrace();
				listenerCalled = true;
				timer.cancel();
				if (finish() && delegate != null)
					delegate.onError(TapResortHttpConnection.this, "An Unknown Exception occured.");
				return;
			}
			if (delegate != null && finish()) {
				listenerCalled = true;
				timer.cancel();
				delegate.onSuccess(TapResortHttpConnection.this, bis);
			}
		}

	}

	/**
	 * Timer task for the thread variant; it interrupts the worker only while the worker is alive
	 * and no result has been delivered.
	 */
	private class TapResortAsyncRemindTask extends TimerTask {
		@Override
		public void run() {
			if (!listenerCalled) {

				if (asyncTaskThread != null && asyncTaskThread.isAlive())
					asyncTaskThread.interrupt();

			} else {
				listenerCalled = false;
			}

		}
	}

	/**
	 * A null urlString makes split throw, and that failure is caught, so url is left null and
	 * getRequestWithDelegate returns null.
	 */
	private TapResortHttpConnection(final TapResortHttpConnIntf delegate, final String urlString) {
		this.delegate = delegate;
		this.isGetRequest = true;
		try {
			String newUrlString = replaceWhiteSpaces(urlString);
			Log.d("server_comm", "" + newUrlString);
			url = new URL(newUrlString);
		} catch (Exception e) {
			url = null;
		}

	}
	/**
	 * params is assigned only after the URL parses; on failure both url and params stay null.
	 */
	public TapResortHttpConnection(final TapResortHttpConnIntf delegate, final String urlString, Hashtable<String,String> pramMap) {
		this.delegate = delegate;
		this.isGetRequest = false;
		try {
			String newUrlString = replaceWhiteSpaces(urlString);
			Log.d("server_comm", "" + newUrlString);
			url = new URL(newUrlString);
			params=pramMap;
		} catch (Exception e) {
			url = null;
		}
	}

	/**
	 * Callers must check for null, which means the URL could not be built.
	 */
	public static TapResortHttpConnection getRequestWithDelegate(final TapResortHttpConnIntf delegate, final String urlString) {
		TapResortHttpConnection connection = new TapResortHttpConnection(delegate, urlString);
		if (connection.url == null) {
			return null;
		} else {
			return connection;
		}
	}

	public static TapResortHttpConnection postRequestWithDelegate(final TapResortHttpConnIntf delegate, final String urlString, Hashtable<String,String> pramMap) {
		TapResortHttpConnection connection = new TapResortHttpConnection(delegate, urlString,pramMap);
		if (connection.url == null) {
			return null;
		} else {
			return connection;
		}
	}

	/**
	 * Blocks the calling thread and reports to the delegate before returning. picId 3 sends the
	 * POST body as image/png.
	 */
	public boolean startConnectionSynchronously(final int picId) {
		startTimer();
		BufferedInputStream bufferedInputStream = null;
		
		try {
			// If there is no URL the stream stays null, and the delegate gets the read-error text
			// below.
			if (null != url) {

				con = (HttpURLConnection) url.openConnection();
				// The 15-second connect and read limits fall inside the 20-second timer.
				con.setConnectTimeout(15000);
				con.setReadTimeout(15000);
				
				if (isGetRequest) {
					con.connect();

					// getResponseCode sends the request; for an HTTP error status getInputStream
					// throws IOException, which leads to onError.
					Log.d("server_comm", "Response code   " + con.getResponseCode());

					bufferedInputStream = new BufferedInputStream(con.getInputStream());
				}
				else
				{
					buildPostRequest();
					bufferedInputStream = writePostBytes(bufferedInputStream, picId);
				}
				

			}

			if (delegate != null) {
				listenerCalled = true;
				timer.cancel();
				if(bufferedInputStream != null) {
					delegate.onSuccess(this, bufferedInputStream);
				} else {
					delegate.onError(this, "Error while reading input stream");
				}
				
			}
		} catch (ClientProtocolException ce) {
			ce.printStackTrace();
			ce.getMessage();
			listenerCalled = true;
			timer.cancel();
			if (delegate != null)
				delegate.onError(this, ce.getMessage());

		} catch (IOException e) {
			e.printStackTrace();
			listenerCalled = true;
			timer.cancel();
			if (delegate != null)
				delegate.onError(this, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			timer.cancel();
			listenerCalled = true;
			if (delegate != null)
				delegate.onError(this, e.getMessage());
		}
		return isServerAvailable;

	}

	/**
	 * Stores the stream in the bis field instead of returning it; a null stream becomes a bare
	 * Exception, so callers report it as the unknown-error case.
	 */
	private void startConnection() throws Exception {

		BufferedInputStream bis = null;
		try {
			if (null != url) {
				con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(15000);
				con.setReadTimeout(15000);
				
				if (isGetRequest) {
					con.connect();

					Log.d("server_comm", "Response code" + con.getResponseCode());
					InputStream is = con.getInputStream();
					bis = new BufferedInputStream(is);
				}
				else
				{
					// Must run before writePostBytes, which reads postData.
					buildPostRequest();
					bis = writePostBytes(bis, 0);
				}
			}
			if(bis==null)
				throw new Exception();
			this.bis = bis;
		} catch (ClientProtocolException ce) {
			ce.printStackTrace();
			ce.getMessage();
			throw ce;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}
	/**
	 * Returns the passed-in stream unchanged when postData is null; otherwise it returns the
	 * response stream and marks the server available.
	 */
	private BufferedInputStream writePostBytes(BufferedInputStream bis, final int picId) throws Exception {
	
			if (postData!=null) {
                try {
                    Log.d("server_comm", "request parameters:\n" + postData);
                    // request type 3 uploads a photo
                    if (picId == 3) {
                        con.setRequestProperty("Content-Type", "image/png");
                    } else {
                        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    }
                    // setDoOutput must come before getOutputStream; with HttpURLConnection it
                    // turns the request into a POST.
                    con.setDoOutput(true);
                    OutputStreamWriter writer = null;
                    try {
                        writer = new OutputStreamWriter(con.getOutputStream());
                        writer.write(postData);
                        writer.flush();
                    } finally {
                        if (writer != null) {
                            writer.close();
                        }
                    }
                    BufferedInputStream newBIS = new BufferedInputStream(con.getInputStream());
                    bis = newBIS;
                    isServerAvailable = true;

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    throw e;
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
			return bis;
	}
	
	private void buildPostRequest()
	{
		postData=getBoundaryMessage(params);
	}
	
	/**
	 * Joins pairs as key=value& with a trailing '&', appending keys and values exactly as given;
	 * Hashtable order is not defined, so {a=1,b=2} may give "a=1&b=2&" or "b=2&a=1&". An empty
	 * table gives "".
	 */
	private String getBoundaryMessage(Hashtable<String, String> parameters) {
		
		final StringBuilder res = new StringBuilder();
		Enumeration<String> keys = parameters.keys();
		while(keys.hasMoreElements())
		{
			String key = keys.nextElement();
			String value = parameters.get(key);
			res.append(key + "=" + value + "&");
		}
		String boundaryMessage = res.toString();
		return boundaryMessage;
	}


	/**
	 * The timer starts first, so time spent PENDING in the executor also counts toward the
	 * timeout.
	 */
	public void startConnectionAsynchronously() {
		startTimer();
		newTask = getTask();
		newTask.execute();
	}

	public void invalidateRequest() {
		if (newTask != null && (newTask.getStatus() == AsyncTask.Status.RUNNING || newTask.getStatus() == AsyncTask.Status.PENDING)) {
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute, which reports
			// the timeout.
			newTask.cancel(true);
		}
	}

	public URL getUrl() {
		return url;
	}
	/**
	 * Splits on single spaces and rejoins with %20: "a b" gives "a%20b" and "a  b" gives
	 * "a%20%20b". split drops trailing empty parts, so "a b " also gives "a%20b".
	 */
	public String replaceWhiteSpaces(final String string) {
		String[] tempStringArray = string.split(" ");
		StringBuilder strBuf = new StringBuilder();
		for (int index = 0; index < tempStringArray.length; index++) {
			strBuf.append(tempStringArray[index]);
			if (index + 1 != tempStringArray.length)
				strBuf.append("%20");
		}
		return strBuf.toString();
	}
	private AsyncTask<Void, Void, Integer> getTask() {
		return new AsyncTask<Void, Void, Integer>() {
			@Override
			protected void onCancelled() {
				super.onCancelled();
				timer.cancel();
				if (delegate != null)
					delegate.onError(TapResortHttpConnection.this, "Request Timed Out." );
			}

			@Override
			protected Integer doInBackground(final Void... arg0) {
				try {
					TapResortHttpConnection.this.startConnection();
				} catch (ClientProtocolException ce) {
					ce.printStackTrace();
					ce.getMessage();
					return 0;

				} catch (IOException e) {
					e.printStackTrace();
					return 1;
				} catch (Exception e) {
					e.printStackTrace();
					return 2;
				}
				return 3;

			}

			@Override
			protected void onPostExecute(final Integer result) {
				// Marks the result as delivered and stops the timer before any callback, so
				// RemindTask cannot cancel a task that has finished.
				listenerCalled = true;
				timer.cancel();
				if (result == 0) {

					if (delegate != null)
						delegate.onError(TapResortHttpConnection.this, "Client Protocol Exception.");

				} else if (result == 1) {

					if (delegate != null)
						delegate.onError(TapResortHttpConnection.this, "IO Exception");

				} else if (result == 2) {

					if (delegate != null)
						delegate.onError(TapResortHttpConnection.this, "An Unknown Exception occured.");

				} else {

					if (delegate != null)
						delegate.onSuccess(TapResortHttpConnection.this, bis);
				}
			}
		};
	}

	private void tapResortAsyncTaskTimerStart() {
		timer = new Timer();
		timer.schedule(new TapResortAsyncRemindTask(), timeout * 1000);
	}

	public void startConnectionAsynchronouslyUsingThread() {
		tapResortAsyncTaskTimerStart();
		// The timer is armed before the thread starts, so the whole run is covered.
		asyncTaskThread = new TapResortAsyncTask();
		asyncTaskThread.start();
	}

	/**
	 * Each start creates a new Timer, and the timer field keeps only the latest one.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.schedule(new RemindTask(), timeout * 1000);
	}
	
	public String getParamValue(final String key)
	{
		// returns the value from Hashtable if the key is found in the hashTable
		String value=null;
		if(key!=null)
		{
		    // GET connections have no params table, so a non-null key throws here; a key that is
		    // not in the table gives null.
		    value =params.get(key);
		}
		// else it returns NULL stating that a null string was passed as a key
		return value;
	}
	
}
