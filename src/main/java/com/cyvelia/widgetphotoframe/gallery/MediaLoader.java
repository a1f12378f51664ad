/*
 * Scans the media store for photos and videos, newest first, and keeps the first row met for each
 * bucket id. Every folder therefore appears once, with its newest file as its thumbnail uri. Rows
 * are added in scan order, so folders are ordered by the date of their newest file. The scan runs
 * on the calling thread; only the finished MatrixCursor is posted. FolderLoader reuses the uri,
 * selection, arguments and order defined here.
 */
package com.cyvelia.widgetphotoframe.gallery;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.HashSet;
import java.util.Set;

/**
 * Lists the media store's folders that hold photos or videos, one row per bucket (bucket_id,
 * bucket_display_name and the uri of its newest file), newest folder first. The rows reach the
 * listener on the main thread.
 */
public class MediaLoader {

    static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    /**
     * Two placeholders, filled by MEDIA_ARGS in order: the image type, then the video type.
     */
    static final String MEDIA_SELECTION = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
    static final String[] MEDIA_ARGS = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
    static final String ORDER = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private MediaLoadListener listener;
    private int selectedPosition;

    public interface MediaLoadListener {
        void onFolderCursorLoaded(Cursor data);
    }

    public void onCreate(Context context, MediaLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadFolders() {
        MatrixCursor folders = new MatrixCursor(new String[]{MediaStore.MediaColumns.BUCKET_ID,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, "uri"});
        // Holds the bucket ids already emitted. HashSet.add returns false for a repeat, which
        // skips every later, older file of that folder. For example, files A (bucket 5), B (bucket
        // 7), C (bucket 5) give a row for 5 with A's uri and a row for 7 with B's.
        Set<Long> buckets = new HashSet<>();
        // try-with-resources closes the file cursor once its rows are copied. The MatrixCursor
        // stays open for the listener.
        try (Cursor files = context.getContentResolver().query(FILES_URI, new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME},
                MEDIA_SELECTION, MEDIA_ARGS, ORDER)) {
            while (files.moveToNext()) {
                if (buckets.add(files.getLong(1))) {
                    folders.addRow(new Object[]{files.getLong(1), files.getString(2),
                            MediaStore.Files.getContentUri("external", files.getLong(0)).toString()});
                }
            }
        }
        // The listener gets the cursor on the main thread even when loadFolders ran elsewhere, and
        // onCreate must have set the listener first.
        handler.post(() -> listener.onFolderCursorLoaded(folders));
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
}
