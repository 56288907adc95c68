package valdalia.datafetch;

/**
 * Told by IDDataController how a load of its data sources went.
 */
public interface IDDataControllerDelegateI {
	/** Every data source is current, fetched or confirmed by the version check. */
	void dataLoadComplete();

	/** Every source satisfied with cached data already holds data. */
	void dataLoadFromCacheComplete();

	void dataLoadFailed();
}
