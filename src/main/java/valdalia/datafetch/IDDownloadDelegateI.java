package valdalia.datafetch;

/**
 * Told by IDAsyncDataFetcherQueue how a request went. OnSucces and onProgressUpdate run on the main
 * thread; OnFail runs on the worker thread that made the request.
 */
public interface IDDownloadDelegateI {
	void OnSucces(IDAsyncDataFetcherContent content);

	void OnFail(IDAsyncDataFetcherContent content);

	void onProgressUpdate(IDAsyncDataFetcherContent content, int progress, String source);
}
