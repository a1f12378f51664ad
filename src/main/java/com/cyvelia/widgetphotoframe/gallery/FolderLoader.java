/*
 * Queries the media store synchronously in load, keeps the open cursor, then posts one delivery to
 * the main looper that hands it to the listener and closes it. onCreate must run before load,
 * since load reads the stored context and delivery the listener. The pending-cursor field ties
 * load, delivery and onDestroy together. Whichever of delivery or onDestroy runs first takes the
 * cursor and clears the field.
 */
package com.cyvelia.widgetphotoframe.gallery;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Loads the photos and videos of one folder, newest first, and hands them to the listener on the
 * main thread. A load still pending when onDestroy runs is dropped with onLoaderReset.
 */
public class FolderLoader {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable instance lets removeCallbacks in onDestroy find the posted delivery.
     */
    private final Runnable deliver = this::deliver;
    private Context context;
    private FolderLoadListener listener;
    private Cursor loading;

    public interface FolderLoadListener {
        void onImagesLoaded(Cursor data);

        void onLoadingFinished();

        void onLoaderReset();
    }

    public void onCreate(Context context, FolderLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load(FolderCursorInfo info) {
        // The bucket filter is combined with the image-or-video filter. The arguments list the
        // bucket id first, then the two media types, matching the order of the ? marks.
        loading = context.getContentResolver().query(MediaLoader.FILES_URI,
                new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Video.Media.DURATION,
                        MediaStore.Files.FileColumns.MIME_TYPE},
                MediaStore.MediaColumns.BUCKET_ID + "=? AND (" + MediaLoader.MEDIA_SELECTION + ")",
                new String[]{String.valueOf(info.getBucketId()), MediaLoader.MEDIA_ARGS[0], MediaLoader.MEDIA_ARGS[1]},
                MediaLoader.ORDER);
        handler.post(deliver);
    }

    private void deliver() {
        Cursor data = loading;
        loading = null;
        // The listener must finish with the cursor inside these two callbacks, since it is closed
        // as soon as onLoadingFinished returns.
        listener.onImagesLoaded(data);
        listener.onLoadingFinished();
        data.close();
    }

    public void onDestroy() {
        if (loading != null) {
            // Removing the posted runnable before closing keeps delivery from ever handing out a
            // closed cursor.
            handler.removeCallbacks(deliver);
            loading.close();
            loading = null;
            listener.onLoaderReset();
        }
    }
}
