/*
 * Shows a picture from a URL in an ImageView and keeps each decoded Bitmap in one process-wide map
 * keyed by the URL string. A hit is set at once on the calling thread. A miss starts a thread that
 * downloads and decodes the picture, stores it, then posts it to the view on the activity's UI
 * thread.
 */
package com.galsalin.cash.rewards.other;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ImageCaching {

    private static final Map<String, Bitmap> cache = new HashMap<>();

    public static void loadImage(final ImageView imageView, final Activity activity, final String url) {
        // A null or blank URL returns without touching the view, so it keeps its old image.
        if (url == null || url.trim().length() == 0) return;
        Bitmap cached;
        // Map access is always under the map's own lock, because loader threads write while the UI
        // thread reads.
        synchronized (cache) {
            cached = cache.get(url);
        }
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // Undecodable data is neither cached nor shown, so the next call for that URL
                    // downloads again.
                    if (bitmap == null) return;
                    synchronized (cache) {
                        cache.put(url, bitmap);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
