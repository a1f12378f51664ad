package com.cyvelia.widgetphotoframe.gallery;

import java.util.Set;

/**
 * Carries the gallery's earlier selection across its launches instead of the intent.
 */
public class GallerySelectionHolder {

    private static final GallerySelectionHolder INSTANCE = new GallerySelectionHolder();

    public Set<GalleryItem> selected;
    public boolean hasSelection;

    public static GallerySelectionHolder getInstance() {
        return INSTANCE;
    }
}
