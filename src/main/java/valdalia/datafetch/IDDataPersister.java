package valdalia.datafetch;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * This class provides a private bucket of logic for persisting
 * our data to disk.
 * It only has static members and cannot be instantiated.
 *
 */
public class IDDataPersister {
	
	/**
	 * The directory we will use for cached files
	 */
	private static File _cacheDir;
	
	/**
	 * Null until init. The shared-preference methods do not check hasBeenInitialized, so they need
	 * init to have run first.
	 */
	private static SharedPreferences sharedPreferences;
	/**
	 * An enum defining various paths to which to write
	 *
	 */
	public static enum IDDataPersisterPath
	{
		CACHE
	}

	/**
	 * The codified path type
	 */
	private static IDDataPersisterPath path;
	
	/**
	 * Flag to determine if we have had an initialization call
	 */
	private static boolean hasBeenInitialized = false;
	
	/**
	 * Private initializer
	 */
	private IDDataPersister()
	{
		
	}
	
	/*
	 * Public initializer
	 */
	public static void init( IDDataPersisterPath type, File baseDir, SharedPreferences sharedPreferences, Context ctx )
	{
		// CACHE is the only path type. Until init runs with it, every file method throws.
		switch(type)
		{
			case CACHE:
				_cacheDir = baseDir;
				hasBeenInitialized = true;
				path = IDDataPersisterPath.CACHE;
				IDDataPersister.sharedPreferences = sharedPreferences;
				break;			
		}
	}

    /**
     * Return the directory for our specified path type
     * @param path the path type
     * @return the directory for that given path type
     */
       public static String getDirectoryForPathType (IDDataPersisterPath path)
        {
            if( ! hasBeenInitialized)
            {
                throw new UnsupportedOperationException( "The data persister has not been initialized" );
            }
            switch(path)
            {
                case CACHE:
                    return _cacheDir.getAbsolutePath();
                // Not reachable while CACHE is the only enum value.
                default:
                    return _cacheDir.getAbsolutePath();
            }


        }

    /**
     * Save out the provided data to our specified path type as a
     * SYNCHRONOUS I/O operation.
     * @param fileName the file name to which to write the data
     * @param data the data to write to the file system
     */
    public static void saveDataToFile(String fileName, byte[] data)
    {
        if( ! hasBeenInitialized)
        {
            throw new UnsupportedOperationException( "The data persister has not been initialized" );
        }
        switch(path)
        {
            case CACHE:
                saveDataToCache( fileName, data);
                break;
        }
    }

    /**
     * Load in the data from our specified path type
     * @param fileName the file name from which to load the data
     */
    public static String loadDataFromFile(String fileName)
    {
        if( ! hasBeenInitialized)
        {
            throw new UnsupportedOperationException( "The data persister has not been initialized" );
        }
        String result = null;
        switch(path)
        {
            case CACHE:
                result = loadDataFromCache(fileName);
                break;
        }
        return result;
    }
    /**
     * Save a value to persisted shared preferences
     * @param key
     * @param value
     */
    public static void saveToSharedPreferences( String key, String value )
    {
        SharedPreferences.Editor editor = sharedPreferences.edit( );
		editor.putString( key, value );
		// commit writes synchronously and blocks the calling thread.
		editor.commit();
    }
    /**
     * Return the stored string value for an associated key.
     * @param key the key with which to associate the stored value
     * @return the string value or null if not stored
     */
    public static String getFromSharedPreferences( String key )
    {
        // Null is returned when the key was never stored.
        return sharedPreferences.getString(key, null);
    }
	/**
	 * Get the storage type
	 * @return the storage type type
	 */
	public static IDDataPersisterPath getStorageType() {
		return path;
	}

	/**
	 * Save the provided data to the cache directory with the given path
	 * File system I/O is done synchronously
	 * @param fileName the name of the file to which to write
	 * @param data The data to write out
	 * @return true if able to successfully write the data, false otherwise
	 */
	private static boolean saveDataToCache( String fileName, byte[] data)
	{
		File file = null;
	    OutputStream outputStream = null;
		try
		{
			// fileName is relative to the cache directory. FileOutputStream truncates any existing
			// file.
			file = new File(_cacheDir, fileName);
			outputStream = new FileOutputStream( file );
			outputStream.write(data);
			outputStream.close();
		}
		catch (IOException e)
		{
			try { if(outputStream != null) outputStream.close(); } catch (IOException closeError) { }
			return false;
		}
		
		return true;
	}
	
	/**
	 * Load the data held in cache at the given file path if it exists
	 * @param fileName the name of the file
	 * @return the data retrieved from cache. Returns whatever could be read (possibly empty)
	 * if the file could not be read.
	 */
	private static String loadDataFromCache( String fileName)
	{
		String result = null;
	    File file = null;
	    BufferedReader reader = null;
	    StringBuilder jsonString = null;
	    
	    try
	    {
	    	// Line terminators are dropped when joining. That only removes whitespace between JSON
	    	// tokens, but joins plain text lines together.
	    	jsonString = new StringBuilder();
		    file = new File( _cacheDir, fileName);
		    
			try
			{
				// A missing file raises FileNotFoundException, an IOException. The inner catch
				// handles it, so the result is "" rather than null.
				reader = new BufferedReader( new FileReader( file ));
				String line = null;
				while( ( line = reader.readLine()) != null )
				{
					jsonString.append(line);
				}
				reader.close();
			}
			catch(IOException e)
			{
				try { if(reader != null) reader.close(); } catch (IOException closeError) { }
				//Return what was read so far
			}
			result = jsonString.toString();
	    }
	    catch(Exception e)
	    {
	    	//Return null
	    }
	    return result;
	}
		

	/**
	 * Query the existence of the file at a given path
	 * @param filePath the path to which we intend to write
	 * @return true if a file already exists at the given path name, false otherwise
	 */
	public static boolean doesFileExistAtPath( String filePath )
	{
		// Unlike save and load, this takes a full path and is not resolved against the cache
		// directory.
		return new File( filePath ).exists();
	}
	
	public static boolean hasBeenInitialized()
	{
		return hasBeenInitialized;
	}

    public void deleteAllFilesInDirectory(IDDataPersisterPath type)
    {
        throw new UnsupportedOperationException();
    }

    public void deleteAllFilesInDirectory(IDDataPersisterPath type, int ageLimit )
    {
        throw new UnsupportedOperationException();
    }	
}
