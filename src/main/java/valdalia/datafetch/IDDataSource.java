package valdalia.datafetch;

import java.io.File;
import java.util.ArrayList;

import valdalia.datafetch.IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode;
import valdalia.helpers.Helpers;

/**
 * Base of a data source for IDDataController. The data is kept in the IDDataPersister cache
 * directory in a file named after the source's ID (fetched data goes to a temp file first), and
 * the version it was fetched for in the shared preferences. A subclass names the URL and reads the
 * data. IDDataPersister must be initialised before a source is used.
 */
public abstract class IDDataSource {

	public static final String VERSION_SUFFIX = "_version";

	/**
	 * Must agree with the key the source is registered under in the controller.
	 */
	protected String dataID;
	protected ArrayList<IDParam> headers = new ArrayList<IDParam>();
	protected AsyncDataFetcherRequestMode requestType = AsyncDataFetcherRequestMode.GET;
	/**
	 * When set, data whose stored version equals the newest version is not fetched again.
	 */
	protected boolean versionCheck = true;
	/**
	 * When set, cached data counts for IDDataControllerDelegateI.dataLoadFromCacheComplete.
	 */
	protected boolean satisfiedWithCache = true;
	private boolean hasData = false;

	public IDDataSource(String dataID) {
		this.dataID = dataID;
	}

	/**
	 * @return the URL the data is fetched from
	 */
	public abstract String getURL();

	/**
	 * Reads the data of this source.
	 * @param data the text of the fetched or cached file
	 * @return true if the data could be used
	 */
	protected abstract boolean parseData(String data);

	/**
	 * A copy, since the queue adds its defaults and the response headers to the list it is given.
	 */
	public ArrayList<IDParam> getHeaders() {
		return new ArrayList<IDParam>(headers);
	}

	public AsyncDataFetcherRequestMode getRequestType() {
		return requestType;
	}

	public boolean GetVersionCheck() {
		return versionCheck;
	}

	public boolean getSatisfiedWithCache() {
		return satisfiedWithCache;
	}

	/**
	 * Reads the cached file the first time it is found.
	 */
	public boolean hasData() {
		if (!hasData && IDDataPersister.doesFileExistAtPath(getFile(getFileName()).getAbsolutePath())) {
			setData(false);
		}
		return hasData;
	}

	/**
	 * @return the version stored with the cached data, or null
	 */
	public String getDataVersion() {
		return IDDataPersister.getFromSharedPreferences(dataID + VERSION_SUFFIX);
	}

	public void saveToTempFile(byte[] data) {
		IDDataPersister.saveDataToFile(getTempFileName(), data == null ? new byte[0] : data);
	}

	/**
	 * Reads the temp file (fromTempFile) or the cached file into the source. Data that cannot be
	 * read leaves what the source held.
	 * @return true if the data was read
	 */
	public boolean setData(boolean fromTempFile) {
		String data = IDDataPersister.loadDataFromFile(fromTempFile ? getTempFileName() : getFileName());
		boolean read = Helpers.isSet(data) && parseData(data);
		if (read) {
			hasData = true;
		}
		return read;
	}

	public void renameTempFileToValidFile() {
		getFile(getTempFileName()).renameTo(getFile(getFileName()));
	}

	/**
	 * Keeps the data read from the temp file as the cached data, fetched for dataVersion.
	 */
	public void setDataAndSaveToFile(String dataVersion) {
		renameTempFileToValidFile();
		IDDataPersister.saveToSharedPreferences(dataID + VERSION_SUFFIX, dataVersion);
	}

	protected String getFileName() {
		return dataID;
	}

	protected String getTempFileName() {
		return dataID + "_" + IDDataController.TEMP_FILE_TAG;
	}

	private File getFile(String fileName) {
		return new File(IDDataPersister.getDirectoryForPathType(IDDataPersister.IDDataPersisterPath.CACHE), fileName);
	}
}
