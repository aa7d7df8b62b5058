/*
 * Holds a web address and the context that Downloader takes its cache folder from.
 */
package in.caltetor.yajan.net;

import android.content.Context;

/**
 * A web address and the context whose cache folder a download of it goes to.
 */
public class WebUri {
    String address;
    Context context;

    public WebUri(String address, Context context) {
        this.address = address;
        this.context = context;
    }
}
