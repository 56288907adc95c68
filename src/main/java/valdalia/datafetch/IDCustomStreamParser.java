package valdalia.datafetch;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a response body itself instead of having it collected into the content's file data.
 */
public interface IDCustomStreamParser {
	void Parse(InputStream is, IDAsyncDataFetcherContent content) throws IOException;
}
