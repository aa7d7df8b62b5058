/*
 * Downloads a WebUri's address to a named file in the cache folder on a new thread, then calls the
 * subclass's onFileDownloaded on the main thread. A subclass supplies only that callback. Each
 * startDownload starts its own thread, and downloads given the same file name write to the same
 * file.
 */
package in.caltetor.yajan.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Fetches a WebUri over HTTP or HTTPS into the app's cache folder, off the UI thread, and hands
 * the file to onFileDownloaded on the UI thread.
 */
public abstract class Downloader {
    WebUri webUri;

    public Downloader(WebUri webUri) {
        this.webUri = webUri;
    }

    /**
     * A failed download is logged, and onFileDownloaded is not called.
     */
    public void startDownload(String fileName) {
        // The name is resolved inside the cache folder, and an existing file of that name is
        // overwritten.
        final File outFile = new File(webUri.context.getCacheDir(), fileName);
        new Thread() {
            @Override
            public void run() {
                try (InputStream in = new URL(webUri.address).openStream();
                     OutputStream out = new FileOutputStream(outFile)) {
                    byte[] buffer = new byte[8192];
                    // Copies 8 KB at a time until read gives -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    Log.e("Downloader", "download of " + webUri.address + " failed", e);
                    return;
                }
                // Posted only after try-with-resources has closed both streams, so the callback
                // sees the complete file.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onFileDownloaded(outFile);
                    }
                });
            }
        }.start();
    }

    public abstract void onFileDownloaded(File outFile);
}
