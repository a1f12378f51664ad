package com.cyvelia.widgetphotoframe.gallery;

/**
 * The bucket of a folder, given by its id.
 */
public class FolderCursorInfo {

    private final long bucketId;

    public FolderCursorInfo(long bucketId) {
        this.bucketId = bucketId;
    }

    public long getBucketId() {
        return bucketId;
    }
}
