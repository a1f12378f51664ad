package com.cyvelia.widgetphotoframe.gallery;

import java.util.Set;

/**
 * An item of the gallery's earlier selection, which GallerySelectionHolder keeps between visits.
 */
public class GalleryItem2 {

    public static Set<GalleryItem2> getSelectedItems() {
        return GallerySelectionHolder.getInstance().selected;
    }
}
