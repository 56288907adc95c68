package com.android.volley.toolbox;

import com.android.volley.RequestQueue;

/**
 * The image loader IDVolley hands out, on IDVolley's queue.
 */
public class ImageStreamLoader extends ImageLoader {
    public ImageStreamLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }
}
