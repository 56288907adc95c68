/*
 * Describes one HTTP request for the fetch queue and carries its results back to the download
 * handler. Constructors fix the URL, data type, ID, handler and request mode. The queue later
 * fills in the status code, ETag, response headers and body bytes on the same object.
 * getPostString and getEntity turn the POST parameters, or a raw body, into the request entity,
 * taking the content type from the header list. compareTo orders instances in the queue's priority
 * queue by request mode and then by creation order.
 */
package valdalia.datafetch;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import valdalia.datafetch.IDDataController.IDDataControllerDataType;
import valdalia.datafetch.IDParam.IDParamRequestType;
import valdalia.helpers.Helpers;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class IDAsyncDataFetcherContent implements Comparable<IDAsyncDataFetcherContent> {
	/**
	 * Stored and returned by getPriority; compareTo does not read it, so it does not affect queue
	 * order.
	 */
	public enum AsyncDataFetcherQueuePriority {
		LOW(0),
		HIGH(1);

		private int value;

		private AsyncDataFetcherQueuePriority(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	};

	/**
	 * These numbers drive ordering: compareTo puts a higher value first, so a queue drains DELETE,
	 * then PUT, then POST, then GET.
	 */
	public enum AsyncDataFetcherRequestMode {
		GET(0), POST(1), PUT(2), DELETE(3);

		private int value;

		private AsyncDataFetcherRequestMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}		
	}

	public enum AsyncDataFetcherStatus {
		SUCCESS, FAIL
	};

	/**
	 * WRITE_FILE_TO_DISK makes the queue stream the response body to getPath() instead of keeping
	 * it in memory.
	 */
	public enum ContentPermissions {
		WRITE_FILE_TO_DISK
	};

	/**
	 * Creation counter shared by all instances; each constructor copies the current value into
	 * THISORDER and increments it, so earlier objects get smaller numbers.
	 */
	private static int ORDER = 0;
	private int THISORDER;
	private String UrlConnection;
	private IDDataController.IDDataControllerDataType dataType;
	private String dataID;
	private byte[] fileData;
	private IDDownloadDelegateI downloadHandler;
	private String viewTag;
	private String filePath;
	/**
	 * The queue changes this same list: it adds default Content-Type and Accept-Encoding entries
	 * before sending and merges the response headers in afterwards.
	 */
	private ArrayList<IDParam> headerData;
	private AsyncDataFetcherQueuePriority priority;
	private ArrayList<IDParam> postData;
	private AsyncDataFetcherRequestMode requestMode;
	private EnumSet<ContentPermissions> permissions;
	/**
	 * Set by the queue once a response arrives; stays 0 if the request fails before that.
	 */
	private int statusCode;
	private String etag;
	private boolean urlEncodedFormEntity;
	private int connectionTimeout;
	private int socketTimeout;
	private String postBody;

	/**
	 * Delegates with an empty file path and POST mode, so the parameters are sent as the request
	 * body.
	 */
	public IDAsyncDataFetcherContent(String url, IDDataControllerDataType dataType, String dataID, AsyncDataFetcherQueuePriority priority, IDDownloadDelegateI downloadHandler, ArrayList<IDParam> postData) {
		this(url, dataType, dataID, priority, downloadHandler, postData, "", AsyncDataFetcherRequestMode.POST);
	}

	public IDAsyncDataFetcherContent(String url, IDDataControllerDataType dataType, String dataID, AsyncDataFetcherQueuePriority priority, IDDownloadDelegateI downloadHandler, ArrayList<IDParam> postData, String filePath, AsyncDataFetcherRequestMode requestMode) {
		THISORDER = ORDER++;
		this.UrlConnection = url;
		this.dataType = dataType;
		this.priority = priority;
		this.dataID = dataID;
		this.downloadHandler = downloadHandler;
		this.postData = postData;
		this.requestMode = requestMode;
		this.filePath = filePath;
		this.permissions = EnumSet.noneOf(ContentPermissions.class);
		urlEncodedFormEntity = false;
	}

	/**
	 * Leaves postData and filePath null; with POST or PUT the body is then a raw body from
	 * setPostBody, or otherwise "{}".
	 */
	public IDAsyncDataFetcherContent(String url, IDDataControllerDataType dataType, String dataID, AsyncDataFetcherQueuePriority priority, IDDownloadDelegateI downloadHandler, AsyncDataFetcherRequestMode requestMode) {
		THISORDER = ORDER++;
		this.UrlConnection = url;
		this.dataType = dataType;
		this.requestMode = requestMode;
		this.priority = priority;
		this.dataID = dataID;
		this.downloadHandler = downloadHandler;

		this.permissions = EnumSet.noneOf(ContentPermissions.class);
		urlEncodedFormEntity = false;
	}

	/**
	 * A GET with no body and no file path, so the response is kept in memory.
	 */
	public IDAsyncDataFetcherContent(String url, IDDataControllerDataType dataType, String dataID, AsyncDataFetcherQueuePriority priority, IDDownloadDelegateI downloadHandler) {
		THISORDER = ORDER++;
		this.UrlConnection = url;
		this.dataType = dataType;
		this.priority = priority;
		this.dataID = dataID;
		this.requestMode = AsyncDataFetcherRequestMode.GET;
		this.downloadHandler = downloadHandler;
		this.permissions = EnumSet.noneOf(ContentPermissions.class);
		urlEncodedFormEntity = false;
	}

	/**
	 * A GET whose response is written to filePath: the WRITE_FILE_TO_DISK permission sends the
	 * queue down its disk branch, and getFileData then stays null.
	 */
	public IDAsyncDataFetcherContent(String url, String filePath, IDDataControllerDataType dataType, String dataID, AsyncDataFetcherQueuePriority priority, IDDownloadDelegateI downloadHandler) {
		THISORDER = ORDER++;
		this.UrlConnection = url;
		this.dataType = dataType;
		this.filePath = filePath;
		this.priority = priority;
		this.dataID = dataID;
		this.requestMode = AsyncDataFetcherRequestMode.GET;
		this.downloadHandler = downloadHandler;
		this.permissions = EnumSet.noneOf(ContentPermissions.class);
		this.permissions.add(ContentPermissions.WRITE_FILE_TO_DISK);
		urlEncodedFormEntity = false;
	}

	public void setUrlConnection(String url) {
		UrlConnection = url;
	}

	public String getUrlConnection() {
		return UrlConnection;
	}

	public IDDataControllerDataType getDataType() {
		return dataType;
	}

	public AsyncDataFetcherQueuePriority getPriority() {
		return priority;
	}

	public AsyncDataFetcherRequestMode getRequestMode() {
		return requestMode;
	}

	public ArrayList<IDParam> getPostData() {
		return postData;
	}

	public void setPostBody(String body) { postBody = body; }

	/**
	 * Set from onPostExecute: holds the body when it was read into memory, and null for a 304, a
	 * failure, a stream parser or a disk write.
	 */
	public byte[] getFileData() {
		return fileData;
	}

	public void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}

	public IDDownloadDelegateI getDownloadHandler() {
		return downloadHandler;
	}

	public String getViewTag() {
		return viewTag;
	}

	public void setViewTag(String viewTag) {
		this.viewTag = viewTag;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getPath() {
		return filePath;
	}

	public EnumSet<ContentPermissions> getPermissions() {
		return permissions;
	}

	public String getDataID() {
		return dataID;
	}

	@Override
	public int compareTo(IDAsyncDataFetcherContent o) {
		if(o.getRequestMode().getValue() == getRequestMode().getValue()) {
			return THISORDER - o.THISORDER;	
		} else {
			return o.getRequestMode().getValue() - getRequestMode().getValue();
		}
	}

	public ArrayList<IDParam> getHeaders() {
		return headerData;
	}

	public void setHeaders(ArrayList<IDParam> headerData) {
		this.headerData = headerData;
	}

	// Builds a JSON object from the POST parameters unless a raw body was set.
	public String getPostString() throws Exception {
		// A body set through setPostBody, when Helpers.isSet accepts it, is returned as is and
		// postData is ignored.
		if(Helpers.isSet(postBody)) {
			return postBody;
		}

		String params = "{";
		// With null postData the result is just "{}".
		if(postData != null) {
			for(IDParam param : postData) {
				// HEADER-only parameters are skipped; only POST and BOTH parameters go into the
				// object.
				if(param.getIdParamRequestType() == IDParamRequestType.POST
						|| param.getIdParamRequestType() == IDParamRequestType.BOTH) {
					// A comma goes in only after the first entry, so a single parameter gets no
					// leading comma.
					if(params.length() > 1) {
						params += ",";
					}

					String paramValue;  
					// BOOL, numeric and JSON values go in unquoted. STRING values are quoted and
					// escaped, with quote's "\/" put back to "/". For example, id INT 5 and name
					// STRING a give {"id":5,"name":"a"}.
					switch (param.getIdParamType()) {
					case BOOL:
					case DOUBLE:
					case FLOAT:
					case INT:
					case JSON:
						paramValue = param.getStringValue();
						break;	
					case STRING:
						paramValue = JSONObject.quote(String.valueOf(param.getValue())).replace("\\/", "/");
						break;
					default:
						// Any other parameter type aborts the whole body; getEntity then prints
						// the exception and returns null.
						throw new Exception("Unsupported parameter");
					}
					
					params += "\"" + param.getName() + "\":" + paramValue;
				}
			}
		}
		params += "}";

		return params;
	}

	private IDCustomStreamParser streamParser;

	public IDCustomStreamParser getStreamParser() {
		return streamParser;
	}

	public void setStreamParser(IDCustomStreamParser streamParser) {
		this.streamParser = streamParser;
	}

	public boolean hasStreamParser() {
		return streamParser != null;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getETag() {
		return etag;
	}

	public void setETag(String etag) {
		this.etag = etag;
	}

	public HttpEntity getEntity() {
		// getHeaders() must be non-null here because getContentType iterates it; the queue's
		// getRequest creates the list before calling this.
		try {
			// Form mode sends POST and BOTH parameters as url-encoded pairs built with
			// getStringValue; otherwise the JSON or raw text from getPostString is sent.
			if(urlEncodedFormEntity) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				if(getPostData() != null) {
					for(IDParam param : getPostData()) {
						if(param.getIdParamRequestType() == IDParamRequestType.POST
								|| param.getIdParamRequestType() == IDParamRequestType.BOTH) {
							nameValuePairs.add(new BasicNameValuePair(param.getName(), param.getStringValue()));
						}
					}
				}

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs,"UTF8");
				// The Content-Type comes from the header list, or application/json when the list
				// has none.
				entity.setContentType(IDAsyncDataFetcherQueue.getContentType(getHeaders()));
				return entity;
			} else {			
				StringEntity entity = new StringEntity(getPostString(),"UTF8"); 
				entity.setContentType(IDAsyncDataFetcherQueue.getContentType(getHeaders()));
				return entity;
			}
		} catch (Exception e) {
			// Any failure, such as an unsupported parameter type, is printed and null is handed
			// back to getRequest as the entity.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Both values reach HttpClient unchanged. A value left 0 (as when this is never called) is
	 * replaced by the queue's timeout.
	 */
	public void setTimeout(int connectionTimeout, int socketTimeout) {
		this.connectionTimeout = connectionTimeout;
		this.socketTimeout = socketTimeout;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}	

	public int getConnectionTimeout() {
		return connectionTimeout;
	}
}
