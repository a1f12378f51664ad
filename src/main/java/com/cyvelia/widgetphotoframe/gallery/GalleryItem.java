/*
 * Holds what the gallery shows and tracks for one entry. The first constructor fills a media item
 * from id, path, name, video flag and duration. The second fills a folder entry from id, name,
 * selected flag and thumbnail file. Selection flag, selection count and index can change later
 * through setters. The shared picked set comes from GallerySelectionHolder.
 */
package com.cyvelia.widgetphotoframe.gallery;

import java.io.File;
import java.util.Set;

/**
 * A photo or video of a folder, or a folder itself (its thumbnail file in file). selectedCount is
 * how often the item stands in the picked list.
 */
public class GalleryItem {

    private int id;
    /**
     * path is set only by the media constructor, so it is null for folder entries.
     */
    private String path;
    private String name;
    /**
     * video and duration are set only by the media constructor; a folder entry reports false and
     * 0.
     */
    private boolean video;
    private long duration;
    /**
     * file is set only by the folder constructor, so it is null for media entries.
     */
    private File file;
    private boolean selected;
    /**
     * selectedCount and index start at 0 and change only through their setters.
     */
    private int selectedCount;
    private int index;

    /**
     * The gallery's earlier selection, which GallerySelectionHolder keeps between visits.
     */
    public static Set<GalleryItem> getSelectedItems() {
        // Returns the holder's set itself, not a copy, so changes made through it are seen by
        // every caller. It stays null until something assigns the holder's field.
        return GallerySelectionHolder.getInstance().selected;
    }

    public GalleryItem(int id, String path, int width, int height, int size, String name, String date,
                       boolean image, boolean video, long duration) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.video = video;
        this.duration = duration;
    }

    public GalleryItem(String bucketName, int id, String name, boolean selected, boolean folder, File file) {
        this.id = id;
        this.name = name;
        this.selected = selected;
        this.file = file;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public boolean isVideo() {
        return video;
    }

    public long getDuration() {
        return duration;
    }

    public File getFile() {
        return file;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
