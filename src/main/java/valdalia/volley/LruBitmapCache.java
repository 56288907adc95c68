package valdalia.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of the image loader: holds about three screens' worth of bitmaps.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache(Context context) {
        super(cacheSize(context));
    }

    private static int cacheSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 4 bytes per pixel of one screen, three screens
        return metrics.widthPixels * metrics.heightPixels * 4 * 3;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
