/*
 * Callbacks the folder, photo and selected-item adapters use to report row taps to their host.
 */
package com.cyvelia.widgetphotoframe.gallery.listener;

public interface GalleryListener {

    void onFolderClick (int position);

    /**
     * primaryKey receives GalleryItem.getId() from PhotoAdapter.
     */
    void onPhotoClick(int position, int primaryKey);

    void onDeleteClick(int position);

    void onEditClick (int position);
}
