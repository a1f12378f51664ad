package com.cyvelia.widgetphotoframe.gallery;

import android.database.Cursor;
import android.provider.MediaStore;

/**
 * The bucket of the folder row a cursor stands on.
 */
public class FolderCursorInfo {

    private final long bucketId;

    private FolderCursorInfo(long bucketId) {
        this.bucketId = bucketId;
    }

    public static FolderCursorInfo fromCursor(Cursor cursor) {
        return new FolderCursorInfo(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID)));
    }

    public long getBucketId() {
        return bucketId;
    }
}
