/*
 * Runs fetch requests in the background with a cap on how many run at once. push adds a request to
 * a priority queue ordered by the content's compareTo and starts one if fewer than MAX_CONNECTIONS
 * are active. Each finished task leaves the active list and starts the next queued one. A
 * DownloadTask builds the HTTP request from the content, executes it with DefaultHttpClient, and
 * stores status, ETag and response headers on the content. It then hands the body to a stream
 * parser, a file or a byte array, and the download handler gets OnFail or OnSucces.
 */
package valdalia.datafetch;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPInputStream;

import valdalia.datafetch.IDAsyncDataFetcherContent.ContentPermissions;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class IDAsyncDataFetcherQueue {

	private static IDAsyncDataFetcherQueue asyncDataFetcher = null;
	private static String mAcceptEncoding = "Accept-Encoding";
	private static String mAcceptEncodingValue = "gzip, deflate";
	private static String mContentType = "Content-Type";
	private static String mContentTypeValue = "application/json";
	
	/**
	 * push starts work only while fewer than this many tasks are active, and each finishing task
	 * starts at most one more.
	 */
	protected int MAX_CONNECTIONS = 3;	
	/**
	 * Default timeouts in milliseconds, used when the content's own value is 0.
	 */
	protected int CONNECTION_TIMEOUT = 20000; 
	protected int SO_TIMEOUT = 20000;

	/**
	 * Requests handed to a DownloadTask and not yet finished; onPostExecute removes each one by
	 * identity.
	 */
	private Queue<IDAsyncDataFetcherContent> activeTasks;
	/**
	 * poll returns the smallest entry per compareTo: the highest request-mode value, then the
	 * earliest created.
	 */
	private PriorityQueue<IDAsyncDataFetcherContent> queuedTasks;
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static IDAsyncDataFetcherQueue getInstance() {
		if(asyncDataFetcher == null) {
			asyncDataFetcher = new IDAsyncDataFetcherQueue();
		}

		return asyncDataFetcher;
	}

	private IDAsyncDataFetcherQueue() {		
		activeTasks = new LinkedBlockingQueue<IDAsyncDataFetcherContent>();
		queuedTasks = new PriorityQueue<IDAsyncDataFetcherContent>();
	}

	/**
	 * Drops only waiting requests; tasks already running still finish and call their handler.
	 */
	public void cancelAll() {
		queuedTasks.clear();
	}

	public int activeTasksCount() {
		return this.activeTasks.size();
	}

	/**
	 * With three active tasks the new request just waits until a finishing task's onPostExecute
	 * polls it.
	 */
	public void push(IDAsyncDataFetcherContent content) {
		queuedTasks.add(content);
		if(activeTasks.size() < MAX_CONNECTIONS) {
			startNext();
		}
	}

	public void startNext() {
		if(queuedTasks.isEmpty()) {
			return;
		}

		IDAsyncDataFetcherContent content = queuedTasks.poll();
		if(activeTasks == null || content == null) {
			return;
		}

		// Recorded before the task starts, so a push arriving meanwhile already counts it against
		// MAX_CONNECTIONS.
		activeTasks.add(content);

		DownloadTask task = new DownloadTask();			
		// From Honeycomb on, the thread-pool executor is named explicitly so several downloads run
		// in parallel.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, content);
		} else {
			task.execute(content);
		}		
	}

	/**
	 * Each task owns one request; content is set in doInBackground and read again in
	 * onPostExecute.
	 */
	private class DownloadTask extends AsyncTask<IDAsyncDataFetcherContent, Integer, byte[]> {
		IDAsyncDataFetcherContent content;
		HttpClient httpClient;
		boolean failed;

		@Override
		protected byte[] doInBackground(IDAsyncDataFetcherContent... input) {
			HttpParams httpParams = new BasicHttpParams();

			content = input[0];

			HttpConnectionParams.setConnectionTimeout(httpParams, content.getConnectionTimeout() != 0 ? content.getConnectionTimeout() : CONNECTION_TIMEOUT );
			HttpConnectionParams.setSoTimeout(httpParams, content.getSocketTimeout() != 0 ? content.getSocketTimeout() : SO_TIMEOUT );

			httpClient = new DefaultHttpClient(httpParams);
			long ts = System.currentTimeMillis();
			HttpUriRequest req = null;
			try {
				// getRequest must run first: it creates the header list and adds the defaults that
				// getEntity and the loop below rely on.
				req = getRequest();

				for (IDParam param : content.getHeaders()) {
					req.addHeader(param.getName(), param.getStringValue());
				}
				
				HttpResponse responseStream = httpClient.execute(req);
				// Reset after execute, so the Download log measures reading the body, not waiting
				// for the response.
				ts = System.currentTimeMillis();
				
				if(responseStream == null) 
					return null;					
				
				int statusCode = responseStream.getStatusLine().getStatusCode();
				content.setStatusCode(statusCode);
				
				// A 304 returns null without setting failed, so the handler still gets OnSucces,
				// with null file data and status 304.
				if(statusCode == HttpStatus.SC_NOT_MODIFIED) {
					return null; //Not Modified
				}
				
				boolean gzipIt = false;
				Header contentEncondig = responseStream.getFirstHeader("Content-Encoding");			
				// Only a gzip Content-Encoding is unwrapped; other encodings reach the consumer as
				// received.
				if(contentEncondig != null && contentEncondig.getValue().equalsIgnoreCase("gzip")) {
					gzipIt = true;
				} 

				Header etag = responseStream.getFirstHeader("ETag");
				String eTag = null;
				if(etag != null) {
					eTag = etag.getValue();	
				}

				InputStream is;
				HttpEntity entity = responseStream.getEntity();
				long contentLength = entity.getContentLength();
				is = entity.getContent();
				if(gzipIt) {
					is = new GZIPInputStream(is);
				} 
				
				// Add the etag and other response headers.
				Header[] headers = responseStream.getAllHeaders();
				// Each response header replaces the first request header with the same exact-case
				// name. With two Set-Cookie response headers, the second removes the first, so
				// only the last of a repeated name remains.
				for(Header header : headers) {
					//remove duplicated headers
				    for (IDParam existingHeader : content.getHeaders()) {
				    	if(existingHeader.getName().equals(header.getName())){
				    		content.getHeaders().remove(existingHeader);
				    		break;
				    	}
					}
					content.getHeaders().add(new IDParam(header.getName(), header.getValue(), IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));
				}
				
				content.setETag(eTag);

				byte[] ob = null;
				// A stream parser consumes the body itself and ob stays null; otherwise the
				// permission chooses memory or disk.
				if(content.hasStreamParser()) {
					content.getStreamParser().Parse(is, content);
				}
				else {
					if(!content.getPermissions().contains(ContentPermissions.WRITE_FILE_TO_DISK)) {
						ob = inputstreamToByteArray(is, contentLength);
					} else {
						writeFileToDisk(is, contentLength, content.getPath());
					}
				}
				Log.d("NetFetch", "Download: " + (System.currentTimeMillis() - ts) + "ms @ " + String.valueOf(req.getURI()));
				return ob;
			} catch (SocketTimeoutException e) {
				// OnFail here, as in the general case below, runs on the worker thread, while
				// OnSucces runs later on the UI thread.
				Log.w("NetFetch", "Timeout: " + (System.currentTimeMillis() - ts) + "ms @ " + String.valueOf(req.getURI()));
				failed = true;
				content.getDownloadHandler().OnFail(content);
			} catch (Exception e) {
				// req can still be null here, in which case only the stack trace is printed.
				if(req != null) Log.w("NetFetch", "Error: " + (System.currentTimeMillis() - ts) + "ms @ " + String.valueOf(req.getURI()));
				e.printStackTrace();
				failed = true;
				content.getDownloadHandler().OnFail(content);
			} 

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);

			content.getDownloadHandler().onProgressUpdate(content, progress[0], content.getViewTag());
		}

		@Override
		protected void onPostExecute(byte[] fileData) {			
			super.onPostExecute(fileData);

			// Stores whatever doInBackground returned, possibly null, before the handler sees the
			// content.
			content.setFileData(fileData);
			activeTasks.remove(content);

			// A failed request has had OnFail already and gets no OnSucces.
			if(!failed) content.getDownloadHandler().OnSucces(content);
			Log.i("TASK FINISHED", "timestamp: ");
			Log.i("DataFetcherQueue", "Active: " + activeTasks.size() + ", Queued: " + queuedTasks.size());
			// Refills the slot this task just freed.
			startNext();
		}

		private HttpUriRequest getRequest() {
			HttpUriRequest retVal = null;
			
			// Creates the list so the code below and getEntity can add to it and iterate it.
			if(content.getHeaders() == null) {
				content.setHeaders(new ArrayList<IDParam>());
			}
			
			// A default is added only when no header of that name exists, compared ignoring case,
			// so a caller-set value wins.
			if(!headerExists(content.getHeaders(), mContentType)) {
				content.getHeaders().add(new IDParam(
								mContentType, 
								mContentTypeValue, 
								IDParam.IDParamType.STRING, 
								IDParam.IDParamRequestType.HEADER));
			}
			
			if(!headerExists(content.getHeaders(), mAcceptEncoding)) {
				content.getHeaders().add(new IDParam(
								mAcceptEncoding, 
								mAcceptEncodingValue, 
								IDParam.IDParamType.STRING, 
								IDParam.IDParamRequestType.HEADER));
			}
			
			// Build the request matching the content's request mode.
			try {
				// POST and PUT attach getEntity, which reads Content-Type from the list completed
				// above; GET and DELETE send no body.
				switch(content.getRequestMode()) {
					case POST:
						HttpPost postRequest = new HttpPost(content.getUrlConnection());
						postRequest.setEntity(content.getEntity());
						retVal = postRequest;					
						break;
					case GET:
						retVal = new HttpGet(content.getUrlConnection());
						break;
					case PUT:
						HttpPut put = new HttpPut(content.getUrlConnection());
						put.setEntity(content.getEntity());
						retVal = put;
						break;
					case DELETE:
						HttpDelete delete = new HttpDelete(content.getUrlConnection());
						retVal = delete;
						break;
				}
			} catch(Exception ex) {
				// Any exception here yields null; doInBackground's addHeader call then throws, and
				// that failure is reported through OnFail.
				ex.printStackTrace();
				retVal = null;
			}

			return retVal;
		}

		private void writeFileToDisk(InputStream is, long contentLength, String filePath) throws IOException {
			final File file = new File(filePath);
			OutputStream output = new FileOutputStream(file);

			// Copies in 8 KB chunks until read returns -1; FileOutputStream replaces any existing
			// file at filePath.
			int chunksize = 8192;
			int count = 0;
			byte[] buffer = new byte[chunksize];
			try {
				while ((count = is.read(buffer)) != -1) {
					output.write(buffer, 0, count);
				}
			} catch (IOException e) {
				// On an I/O error both streams are closed and the exception is rethrown, so
				// doInBackground reports OnFail.
				output.close();
				is.close();
				throw e;
			}
			
			output.flush();
			output.close();
			is.close();
		}
	}

	
	private boolean headerExists(ArrayList<IDParam> headers, String headerName) {
		for (IDParam param : headers) {
			// Names are compared ignoring case, so "content-type" matches "Content-Type".
			if(param.getName().equalsIgnoreCase(headerName)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Returns the value of the first Content-Type entry, ignoring case, or application/json when
	 * none exists; headers must be non-null.
	 */
	public static String getContentType(ArrayList<IDParam> headers) {
		for (IDParam param : headers) {
			if(param.getName().equalsIgnoreCase(mContentType)) {
				return param.getStringValue();
			}
		}
		
		return mContentTypeValue;
	}
	
	private View getViewByTag(ListView listview, String tag) {
		// Walks only the visible children: with positions 10 to 14 on screen, i runs from 0 to 4
		// over five child views.
		for (int i = 0; i <= listview.getLastVisiblePosition() - listview.getFirstVisiblePosition(); i++) {
			View view = listview.getChildAt(i);
			String viewTag = (String) view.getTag();
			if(viewTag != null && tag.compareTo(viewTag) == 0) {
				return view;
			}
		} 
		return null;
	}

	/**
	 * The output buffer grows as data arrives, so the whole body is read whatever its length; the
	 * input stream is closed afterwards.
	 */
	private byte[] inputstreamToByteArray(InputStream is, long contentLength) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count = 0;
		while ((count = is.read(buffer, 0, buffer.length)) != -1) {
			output.write(buffer, 0, count);
		}
		is.close();
		output.flush();
		return output.toByteArray();
	}
}
