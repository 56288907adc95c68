package valdalia.volley;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageStreamLoader;
import com.android.volley.toolbox.InputStreamNetwork;

import java.io.File;

public class IDVolley {
    private static IDVolley mInstance;
    private static Context mCtx;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private IDVolley(Context context) {
        mCtx = context.getApplicationContext();
        mRequestQueue = getRequestQueue();
        // Runs after the queue is built because the image loader sends its requests through that
        // queue.
        mImageLoader = new ImageStreamLoader(mRequestQueue, new LruBitmapCache(mCtx));
    }

    // Create the shared instance on first use and return it
    public static synchronized IDVolley getInstance(Context context) {
        // Only the first caller's context (as its application context) is kept; later calls return
        // the existing instance and ignore the context they pass.
        if (mInstance == null) {
            mInstance = new IDVolley(context);
        }
        return mInstance;
    }

    // Return a RequestQueue instance that can be reused for all the requests
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = getInputStreamRequestQueue();
        }
        return mRequestQueue;
    }

    // Build and start a queue backed by an input-stream network
    private RequestQueue getInputStreamRequestQueue() {

        // Disk cache directory for the queue
        final File rootCache = new File(mCtx.getApplicationContext().getCacheDir(), "volley");

            try {
                String userAgent = mCtx.getApplicationContext().getPackageName();
                String version = userAgent + "/" + mCtx.getApplicationContext().getPackageManager().getPackageInfo(userAgent, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }

            HurlStack stack = new HurlStack();

        InputStreamNetwork networkStream = new InputStreamNetwork(stack);

        // Responses are cached on disk under the app cache directory's "volley" folder.
        RequestQueue streamQueue = new RequestQueue(new DiskBasedCache(rootCache), networkStream);
        // Starts the dispatchers before the queue is handed out; requests added to an unstarted
        // queue are never processed.
        streamQueue.start();
        return streamQueue;

    }

    // Add the request to the RequestQueue
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    // Return an ImageLoader instance
    public ImageLoader getImageLoader() {
        return this.mImageLoader;
    }
}
