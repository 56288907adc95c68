package com.android.volley.toolbox;

/**
 * The network IDVolley's queue sends its requests through.
 */
public class InputStreamNetwork extends BasicNetwork {
    public InputStreamNetwork(BaseHttpStack httpStack) {
        super(httpStack);
    }
}
