package valdalia.datafetch;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The abstract data container object. Must be subclassed.
 */
public abstract class IDDataController implements IDDownloadDelegateI{

	
	/**
	 * The various data types we can fetch
	 *
	 */
	public static enum IDDataControllerDataType
	{
		JSON, IMAGE, SOUND, VIDEO, PDF
	}
	
	/**
	 * The version request carries this as its data ID, and OnSucces recognises the version
	 * response by it. Register no data source under this key.
	 */
	public static final String VERSION_TAG = "version";
	public static final String TEMP_FILE_TAG = "ideal_temp";
	
	/**
	 * Dictionary of data sources. It is required that the key agrees with the ID set in the data
	 * source object itself
	 */
	private HashMap<String, IDDataSource> dataSources = new HashMap<String, IDDataSource>();
	
	
	/**
	 * The data source to fetch our version info from, if present
	 */
	private IDDataSource versionSource;

	/**
	 * Dictionary of data sources. It is required that the key agree with the ID set in the data
	 * source object itself
	 * @param key the key by which to look up our data source 
	 * @return the data source
	 */
	public IDDataSource getDataSource(String key)
	{
		// Fetch results are routed back by data ID, which is this map key. So the key, not the
		// source's own ID, is what OnSucces uses to find the source.
		return dataSources.get(key);
	}
	
	/**
	 * Callback delegate
	 */
	private IDDataControllerDelegateI callbackDelegate;
	
	/**
	 * Pointer to the async data fetcher queue object
	 */
	private IDAsyncDataFetcherQueue fetcherQueue;
	
	/**
	 * The number of data sources for fetching data
	 */
	private int queuedDataSources = -1;
	
	/**
	 * Number of data sources that may be satisfied from the cache but have no data yet
	 */
	private int sourcesFromCache = 0;
	
	/**
	 * True if the data load was satisfied from the cache
	 */
	private boolean dataLoadedFromCache = false;
	

	
	/**
	 * Return the number of remaining queued data sources
	 * @return the number of remaining queued data sources
	 */
	public int getQueuedDataSources() {
		// Holds -1 until startFetchData has run. After that it counts down to zero as sources are
		// confirmed current or saved.
		return queuedDataSources;
	}
	
	/**
	 * Register a data source for a given key.
	 * It is required that the key agrees with the ID set in the data source object itself
	 * @param source the data source
	 * @param key the key by which to look up our data source
	 */
	public void registerDataSource(IDDataSource source, String key)
	{
		// A second registration under the same key replaces the earlier source.
		dataSources.put(key, source);
	}
	
	//Getter and setter for IDDataControllerDelegateI
	public IDDataControllerDelegateI getCallbackDelegate() {
		return callbackDelegate;
	}

	public void setCallbackDelegate(IDDataControllerDelegateI callbackDelegate) {
		this.callbackDelegate = callbackDelegate;
	}

	//Getter and setter for IDDataSource	
	
	public IDDataSource getVersionSource()
	{
		return versionSource;
	}

	public void setVersionSource(IDDataSource versionSource)
	{
		this.versionSource = versionSource;
	}

	/**
	 * Initializer
	 */
	public IDDataController()
	{
		// Every controller shares the singleton queue. Limits and timeouts set through one
		// controller therefore apply to all of them.
		this.fetcherQueue = IDAsyncDataFetcherQueue.getInstance();
	}
	/**
	 * Kick off the data fetch
	 */
	private void startFetchData()
	{
		//If we're able to use version info to preserve during start up, we'll need to do a poor
		//man's semaphore here
		queuedDataSources = dataSources.size();
		// The counter starts at the total number of sources before any is queued. Each source then
		// decrements it, either right here when already current or in OnSucces after a successful
		// save. With no sources, dataLoadComplete never fires.
		if(dataSources.size() > 0)
		{
			// The iterator is wildcard-typed, so each entry is cast back to String/IDDataSource.
			Iterator<?> it = dataSources.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry<String, IDDataSource> pairs =
						(Map.Entry<String, IDDataSource>) it.next();
				String dataId = pairs.getKey();
				IDDataSource ds = pairs.getValue();
				//Need to use data version here
				if(ds.hasData())
				{
					// A missing current or newest version becomes "" so compareTo never sees null.
					// When both are missing they compare equal and the source counts as current.
					String currentVersion = ds.getDataVersion();
					String newestVersion = "";
					if(currentVersion == null)
					{
						currentVersion = "";
					}
					String dsNewestVersion = getNewestVersionForDataSource(ds);
					if(dsNewestVersion != null)
					{
						newestVersion = dsNewestVersion;
					}
					
					// Only sources with version checking enabled may skip the refetch. Without it,
					// a source is refetched even when the versions match.
					if(ds.GetVersionCheck() == true )
					{
						if( 0 == currentVersion.compareTo(newestVersion) )
						{
							if( 0 == currentVersion.compareTo(newestVersion))
							{
								// Decrement before the zero test, so the last current source
								// reports completion itself. The continue below skips queueing a
								// fetch for it.
								--queuedDataSources;
								OnDataLoadSuccesfull(dataId);
								
								if(queuedDataSources == 0)
								{
							        if(callbackDelegate != null)
							        {
							        	callbackDelegate.dataLoadComplete();
							        }							
								}
								continue;
							}
						}
					}
					
					// A source that has data but is stale, or not version-checked, is fetched
					// exactly like an empty one.
					IDAsyncDataFetcherContent content = new IDAsyncDataFetcherContent(
						ds.getURL(), IDDataControllerDataType.JSON, dataId,
							IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority.HIGH, this, ds.getRequestType());
					content.setHeaders(ds.getHeaders());
					this.fetcherQueue.push(content);
				}
				else
				{ //We have nothing
					IDAsyncDataFetcherContent content = new IDAsyncDataFetcherContent(
							ds.getURL(), IDDataControllerDataType.JSON, dataId,
								IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority.HIGH, this, ds.getRequestType());
					content.setHeaders(ds.getHeaders());
					this.fetcherQueue.push(content);
				}
			}
		}
	}

	/******
	 * Public Methods
	 *****/
	
	/**
	 * @methodName startGetData()
	 * Kick-off the data fetch
	 * Satisfy from cache if possible, check version info if desired
	 */
	public void startGetData()
	{
		// Reset per-load state, since startGetData may be called again on the same controller.
		dataLoadedFromCache = false;
		sourcesFromCache = 0;
		// Count the sources that accept cached data but have none yet.
		for(IDDataSource ds : dataSources.values())
		{
			if( ds.getSatisfiedWithCache() )
			{
				if( ds.hasData() == false)
				{
					//DataSource not satisfied from cache
					sourcesFromCache++;
				}
			}
		}
		// The cache callback fires only when no such source lacks data. That includes the case
		// where nothing opts in, or no sources are registered. It fires before the version request
		// is queued, so a delegate may later also get dataLoadComplete or dataLoadFailed.
		if(sourcesFromCache == 0)
		{
			//Notify the delegate of data load complete from cache if we have a callback 
			sourcesFromCache = 0;
			dataLoadedFromCache = true;
			if(callbackDelegate != null)
			{
				callbackDelegate.dataLoadFromCacheComplete();
			}
		}
		// Source fetching starts only from the version response in OnSucces. Without a version
		// source, no data source is fetched at all.
		if(versionSource != null)
		{
			IDAsyncDataFetcherContent content = 
					new IDAsyncDataFetcherContent( versionSource.getURL(), 
													IDDataControllerDataType.JSON,
													VERSION_TAG,
													IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority.HIGH, 
													this);
			if(versionSource != null)
			{ //Add request headers if applicable
				content.setHeaders(versionSource.getHeaders());
			}
			this.fetcherQueue.push(content);
		}
	}
	
	/**
	 * Abstract methods for subclasses to implement
	 */
	
	/**
	 * @methodName OnDataLoadProgressUpdate( int progress, String source )
	 * Called when data load progress is updated
	 * @param progress the current progress in percentage values
	 * @param source the source of the current data fetch
	 */
	public abstract void OnDataLoadProgressUpdate( int progress, String source );
	/**
	 * @methodName OnDataLoadSuccesfull( IDAsyncDataFetcherContent content )
	 * Called when a data fetch completes successfully
	 * @param content the fetched content
	 */
	public abstract void OnDataLoadSuccesfull( IDAsyncDataFetcherContent content );

	/**
	 * @methodName OnDataLoadSuccesfull( String dataID )
	 * Called when a data source is already current
	 * @param dataID the datasource identifier
	 */
	public abstract void OnDataLoadSuccesfull( String dataID );
	
	/**
	 * @methodName OnDataLoadFail()
	 * Called when data load FAILS
	 */
	public abstract void OnDataLoadFail();
	
	/**
	 * 
	 * Implementers must provide a way to parse the version string out of the JSON returned by the 
	 * the {@link #versionSource versionSource}
	 * @param source the data source to which to apply
	 * @return the version string recovered from the parsing.  Return null if the source has no
	 * 		 version string
	 */
	abstract public String getNewestVersionForDataSource( IDDataSource source );

	
	
	
	/**
	*  IDDownloadDelegateI
	*/
	/**
	 * onProgressUpdate( IDAsyncDataFetcherContent content, int progress, String source )
	 * Called when data load fetch progress is updated
	 * @param progress percentage progress value (analagous to Android's AsyncTask.onProgressUpdate)
	 */
	public void onProgressUpdate( IDAsyncDataFetcherContent content, int progress, String source )
	{
		//Wrap up and pass to appropriate implementing class
		OnDataLoadProgressUpdate( progress, source );
	}

    //Success delegate
    public void OnSucces(IDAsyncDataFetcherContent content)
    {
        //Save out the data
        if( 0 == content.getDataID().compareTo(VERSION_TAG) )
        {
            //If we have file data it is JSON, so persist it like we would for regular data
            if( content.getFileData() != null)
            {

                // The version JSON is written to a temp file first. It is renamed to the valid
                // file only after setData(true) accepts it and hasData confirms it.
                this.versionSource.saveToTempFile( content.getFileData() );
                if( this.versionSource.setData(true) )
                {
                    if(this.versionSource.hasData() == true)
                    {
                        this.versionSource.renameTempFileToValidFile();
                        // Per-source fetches wait until the version data is in place, because
                        // getNewestVersionForDataSource reads it for every source.
                        startFetchData();
                    }
                }
                else
                {
                    //The data could not be set for a reason.
                    if(callbackDelegate != null)
                    {
                        // When the version data is rejected, startFetchData is not run, so no
                        // source fetch is queued for this load.
                        callbackDelegate.dataLoadFailed();
                    }

                }
            }
        }
        else
        {
            // Only JSON content updates a data source. File downloads that use the controller as
            // delegate fall through to the subclass hook below.
            if(content.getDataType() == IDDataControllerDataType.JSON)
            {
                // The data ID must name a registered source.
                IDDataSource ds = dataSources.get(content.getDataID());
                // The newest version is read before saving and then stored with the data. The next
                // version check compares against it.
                String dataVersion = getNewestVersionForDataSource( ds );
                ds.saveToTempFile(content.getFileData());
                if(ds.setData(true))
                {
                    ds.setDataAndSaveToFile(dataVersion);
                    // Only successful saves count down. A rejected payload leaves the counter
                    // above zero, so dataLoadComplete does not fire for this load.
                    --queuedDataSources;
                    if(queuedDataSources == 0)
                    {
                        if(callbackDelegate != null)
                        {
                            callbackDelegate.dataLoadComplete();
                        }
                    }
                }
                else
                {
                    if(callbackDelegate != null)
                    {
                        callbackDelegate.dataLoadFailed();
                    }
                }
            }
        }
        // The subclass hook runs for every successful download, including the version response and
        // payloads that setData rejected.
        OnDataLoadSuccesfull(content);

    }

	
    //Failure delegate
    public void OnFail(IDAsyncDataFetcherContent content)
    {
        // Any failure (version, data source or file) reports dataLoadFailed. The counter is left
        // unchanged.
        if(callbackDelegate != null)
        {
            callbackDelegate.dataLoadFailed();
        }
        OnDataLoadFail();
    }

	/**
	 * Called to provide a file path to the view.
	 * If there is no file stored, a download of the file into that location is queued.
	 * @param uri the uri at which to find the file to store at fileName
	 * @param dataKey a key uniquely identifying the path to be created
	 * @param fileName the path of the file we intend to store
	 * @param type the data type to store
	 * @param requestMode the request mode of the download request
	 * @param delegate a delegate of type IDDownloadDelegateI to receive the request callback. If no delegate
	 * 			 is provided, then the IDDataController itself is used as a delegate by default
	 * @return the file path, or null if no uri was given
	 */
	public String fetchFileIfNeededAndGetFilePathName( String uri,
	                                                   String dataKey,
	                                                   String fileName,
	                                                   IDDataControllerDataType type,
	                                                   IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode requestMode,
	                                                   IDDownloadDelegateI delegate)
	{
		// A null uri returns null and queues nothing.
		if(uri == null)
		{
			return null;
		}
		// An empty uri or data key, or an existing file, queues nothing. The path is returned
		// before any queued download finishes, so the file may not exist yet. dataKey must be
		// non-null when uri is non-empty.
		if( uri.compareTo("") != 0 && dataKey.compareTo("") != 0 && !IDDataPersister.doesFileExistAtPath( fileName ) )
		{
			if(delegate == null)
			{//Just use the controller as a delegate
				this.fetcherQueue.push( new IDAsyncDataFetcherContent(
						uri,
						fileName,
						type,
						dataKey,
						IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority.LOW,
						this ) );
			}
			else
			{ //Pass callback to specified delegate.
				this.fetcherQueue.push( new IDAsyncDataFetcherContent(
						uri,
						fileName,
						type,
						dataKey,
						IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority.LOW,
						delegate ) );
			}
		}
		return fileName;
	}


	 /**
	 * 	Wrapper for fetch file method that returns boolean to signify request queued
	 * @param uri the uri at which to find the file to store at fileName
	 * @param dataKey a key uniquely identifying the path to be created
	 * @param fileName the path of the file we intend to store
	 * @param type the data type to store
	 * @param requestMode the request mode of the download request
	 * @param delegate a delegate of type IDDownloadDelegateI to receive the request callback. If no delegate
	 * 			 is provided, then the IDDataController itself is used as a delegate by default
	 * @return true if the file was queued
	 */
	 public boolean fetchFileIfNeededAndGetBoolean( String uri, 
                                                    String dataKey,
                                                    String fileName,
                                                    IDDataControllerDataType type,
                                                    IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode requestMode,
                                                    IDDownloadDelegateI delegate)
     {
         // False also covers "file already present", so it does not by itself mean an error.
         boolean queued = false;
         IDAsyncDataFetcherContent content = null;
         if(uri == null)
        {
                return queued;
        }
        if( uri.compareTo("") != 0 )
        {
            if( dataKey.compareTo("") != 0 )
            {
                if( IDDataPersister.doesFileExistAtPath( fileName) == false )
                {
                	//Fall back to the controller itself if no delegate is provided
                	delegate = (delegate != null) ? delegate : this;
                	content = new IDAsyncDataFetcherContent(
                            uri, 
                            fileName,
                            type,
                            dataKey,
                            IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority.LOW,
                            delegate );
                    this.fetcherQueue.push( content );
                    queued = true;
                }
            }
        }
         return queued;
     }

     /**
      * Stays null until init is called. The deprecated fetchJsonAndGetBoolean needs it.
      */
     static RequestQueue requestQueue;

    /**
     *  we need the context here
     * @param ctx our android context
     */
     public static void init( Context ctx ){
         IDDataController.requestQueue = Volley.newRequestQueue(ctx);
     }


     /**
      * Milliseconds. With DefaultRetryPolicy(60000, 1, 1.0f), the first attempt waits 60 s and the
      * single retry waits 120 s, because the timeout grows by timeout × 1.0.
      */
     static int timeout = 60000;

     /**
      * Use Volley to make the json request
      * @return  true if we are able to queue for request, false otherwise.
      */
     //Need to extend JsonRequest so that we can access the raw Bytestream
     //and avoid doing this twice - once ourselves and once in Volley.
     @Deprecated
     public boolean fetchJsonAndGetBoolean(String uri,
                                           String dataKey,
                                           final String fileName,
                                           String dataId,
                                           final ArrayList<IDParam> requestParams,
                                           IDDataControllerDataType type,
                                           IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode requestMode,
                                           final IDDownloadDelegateI delegate,
                                            final IDCustomStreamParser streamParser)
     {
         // GET is the fallback for any request mode not listed below.
         int reqMode = Request.Method.GET;
         switch( requestMode )
         {
             case POST:
                 reqMode = Request.Method.POST;
                 break;
             case PUT:
                 reqMode = Request.Method.PUT;
                 break;
             case DELETE:
                 reqMode = Request.Method.DELETE;
                 break;
         }
         // dataKey is passed as the JsonRequest body, not as a lookup key.
         Request<String> rq = new JsonRequest<String>( reqMode, uri, dataKey,
                 new Response.Listener<String>(){
                     @Override
                     public void onResponse(String response) {

                         delegate.OnSucces(null);
                     }
                 },
                 new Response.ErrorListener(){
                     @Override
                     public void onErrorResponse(VolleyError error) {
                         delegate.OnFail(null);
                     }
                 })
         {
             @Override
             protected Response<String> parseNetworkResponse(NetworkResponse response) {
                 //Okay, so we're rebuilding the response here.  Hopefully
                 //we can avoid doing this entirely.
                 try {
                     // The raw response bytes go to the stream parser here, on a Volley worker
                     // thread, before any listener runs.
                     InputStream is = new ByteArrayInputStream(response.data);
                     streamParser.Parse( is, null );
                 }catch (IOException e)
                 {
                     e.printStackTrace();
                     return Response.error(new ParseError(e));
                 }
                 // The delivered result of a parsed response is always "". A null cache entry
                 // means Volley does not cache this response.
                 return Response.success("", null);
             }
         };
         RetryPolicy policy = new DefaultRetryPolicy( timeout, 1, 1.0f);
         rq.setRetryPolicy(policy);
         requestQueue.add(rq);
         return true;

     }

    /**
     * A canonical version of return from fetchJsonAndGetBoolean
     * Call developer's provided streamParser.Parse when result is successful
     * @param uri the uri at which to find the file to store at fileName
     * @param requestParams  the set of request parameters to apply to file
     *											  includes some members that can be used for posting params, headers, etc.
     * @param fileName the name of the file to store
     * @param dataKey a key uniquely identifying the request
     * @param type the data type to store.
     * @param requestMode  the request mode of the download request
     * @param delegate a delegate of type IDDownloadDelegateI to receive the request callback.
     * @param streamParser an implementation of IDCustomStreamParser to facilitate persistance
     * @return true if the request was queued
     */
     public boolean fetchJsonAndGetBoolean(   String uri,
                                               IDRequestParams requestParams,
                                               final String fileName,
                                               String dataKey,
                                               IDDataControllerDataType type,

                                               IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode requestMode,
                                               final IDDownloadDelegateI delegate,
                                               final IDCustomStreamParser streamParser)
    {
        // Null or empty uri and null delegate are rejected before requestParams is read.
        // requestParams itself must be non-null.
        if ( uri == null || uri.compareTo("") == 0 || delegate == null )
        {
            return false;
        }

        IDAsyncDataFetcherContent content = new IDAsyncDataFetcherContent(
                uri,
                type,
                dataKey,
                IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority.LOW,
                delegate,
                requestParams.getParams(),
                fileName,
                requestMode);

        // Post body, headers and the connection and socket timeouts are copied onto this request
        // only, not onto the shared queue.
        content.setPostBody(requestParams.getPostBody());

        //Need to set custom stream parser implementation so that we can persist the JSON data
        content.setStreamParser( streamParser );

        //Need to set headers
        content.setHeaders(requestParams.getHeaders());

        //Set connection timeouts
        content.setTimeout( requestParams.getConnectionTimeout(), requestParams.getSocketTimeout());
        //Queue the request
        this.fetcherQueue.push( content );

        return true;
    }

     /**
      * Set maximum simultaneous download count, if it makes sense to do so.
      * @param max the maximum number of simultaneous connections
      */
     public void setMaxConnections( int max )
     {
         // Values below 1 are ignored and the current limit is kept.
         if( max < 1 )
         {
             return;
         }
         // This is the shared queue, so the limit applies to every controller.
         this.fetcherQueue.MAX_CONNECTIONS = max;
     }

     public void setConnectionTimeout( int connectionTimeout, int socketTimeout )
     {
         // No range check is made. The values go straight into the shared queue.
         this.fetcherQueue.CONNECTION_TIMEOUT = connectionTimeout;
         this.fetcherQueue.SO_TIMEOUT = socketTimeout;
     }

    /**
     * Did we load data from some cache?
     * @return the boolean variable accessor
     */
    public boolean hasDataLoadedFromCache()
    {
        return this.dataLoadedFromCache;
    }
}
