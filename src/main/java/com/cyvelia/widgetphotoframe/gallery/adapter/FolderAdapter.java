/*
 * Binds a list of gallery folders into RecyclerView rows. Each row shows the folder item's file as
 * a Glide thumbnail, its name, and a selected or unselected icon taken from the item's own
 * isSelected flag. A tap reports the row position to GalleryListener.onFolderClick, but only when
 * that position differs from the remembered selectedPosition. The host can move that remembered
 * position with setSelectedPosition, which redraws every row. The icon follows isSelected while
 * click filtering follows selectedPosition, so the two are tracked separately.
 */
package com.cyvelia.widgetphotoframe.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyvelia.widgetphotoframe.R;
import com.cyvelia.widgetphotoframe.gallery.GalleryItem;
import com.cyvelia.widgetphotoframe.gallery.listener.GalleryListener;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    private ArrayList<GalleryItem> folders;
    /**
     * -1 matches no row, so the first tap on any folder, including position 0, passes the check in
     * the click listener.
     */
    private int selectedPosition = -1;
    private Context context;
    private GalleryListener listener;

    public FolderAdapter(ArrayList<GalleryItem> folders, Context context, GalleryListener listener) {
        this.folders = folders;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout_* attributes on the row's root are not
        // resolved against the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery_folder_view, null);
        FolderViewHolder folderView = new FolderViewHolder(view);
        return folderView;
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        GalleryItem galleryItem = folders.get(position);
        Glide.with(context)
                .load(galleryItem.getFile().getAbsoluteFile())
                .into(holder.thumbnail);

        holder.nameText.setText(galleryItem.getName());
        // The icon is set in both branches because recycled holders keep the drawable from the row
        // they last showed.
        if (galleryItem.isSelected()) {
            holder.selectionIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.drawable_folder_selected, null));
        } else {
            holder.selectionIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.drawable_folder_unselected, null));
        }
        // The lambda captures the position at bind time. setSelectedPosition rebinds all rows
        // through notifyDataSetChanged, so every listener gets a fresh position.
        holder.container.setOnClickListener(v -> {
            // only report a click on a folder other than the current one
            if (selectedPosition != position) {
                // The position is stored before the callback, so a second tap on the same row is
                // ignored even while the listener is still handling the first.
                selectedPosition = position;
                listener.onFolderClick(position);
            }
        });
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // A full redraw rebinds every row, re-reading isSelected for the icons and replacing the
        // click listeners.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Looks up the row's child views once per inflated row so binding does not search the view
     * tree again.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView thumbnail;
        AppCompatTextView nameText;
        AppCompatImageView selectionIcon;
        LinearLayout container;

        FolderViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.llMain);
            thumbnail = itemView.findViewById(R.id.ivGalleryPlaceholder);
            nameText = itemView.findViewById(R.id.tvImageName);
            selectionIcon = itemView.findViewById(R.id.ivSelection);
        }
    }
}
