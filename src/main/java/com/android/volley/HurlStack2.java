package com.android.volley;

import com.android.volley.toolbox.HurlStack;

/**
 * The HttpURLConnection stack IDVolley's queue runs on.
 */
public class HurlStack2 extends HurlStack {
}
