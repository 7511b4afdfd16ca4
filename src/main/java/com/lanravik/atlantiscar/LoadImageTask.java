/*
 * Fetches an image over HTTP on the AsyncTask background thread, decodes it into a Bitmap and
 * reports the result on the main thread through Listener. The index given as the second parameter
 * is kept in a field and handed back with the image, so the caller can tell which request
 * finished.
 */
package com.lanravik.atlantiscar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the image at params[0] and hands it back with the index given in params[1].
 */
public class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

    public static interface Listener {
        void onImageLoaded(Bitmap bmp, int i);
        void onError();
    }

    private Listener listener;
    private int index;

    public LoadImageTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            // Parsed before the connection opens, so a bad index fails early and ends in onError.
            index = Integer.parseInt(params[1]);
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream and the connection are released whether or not decoding succeeded.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap means the download or the decoding failed.
        if (bitmap != null) {
            listener.onImageLoaded(bitmap, index);
        } else {
            listener.onError();
        }
    }
}
