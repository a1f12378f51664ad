/*
 * Shows the items the user has chosen as thumbnails, each with a delete button and an edit button.
 * Thumbnails load from each item's path through Glide, with a placeholder shown while loading.
 * Both buttons report only the row position to GalleryListener. The host then edits its own list
 * and passes it back through setItems, which rebinds every row. No list changes happen inside the
 * adapter itself.
 */
package com.cyvelia.widgetphotoframe.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.cyvelia.widgetphotoframe.R;
import com.cyvelia.widgetphotoframe.gallery.GalleryItem;
import com.cyvelia.widgetphotoframe.gallery.listener.GalleryListener;

import java.util.ArrayList;

public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.SelectedViewHolder> {

    private ArrayList<GalleryItem> items;
    private Context context;
    private GalleryListener listener;

    public SelectedAdapter(ArrayList<GalleryItem> items, Context context, GalleryListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SelectedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A null parent means the row root's layout_* attributes are not applied against the
        // RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_selected_view, null);
        return new SelectedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedViewHolder holder, int position) {
        GalleryItem galleryItem = items.get(position);

        RequestManager requestManager = Glide.with(context);
        // Gives the thumbnail a placeholder image until the file at getPath() has loaded.
        requestManager.applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_picture_placeholder));
        requestManager.load(galleryItem.getPath()).into(holder.thumbnail);

        // Both lambdas capture the bind-time position. Because setItems rebinds every row, the
        // captured positions line up with the new list after each replacement.
        holder.deleteButton.setOnClickListener(v -> listener.onDeleteClick(position));
        holder.editButton.setOnClickListener(v -> listener.onEditClick(position));
    }

    public void setItems(ArrayList<GalleryItem> items) {
        // Every later bind and count reads this list, so it must be replaced rather than left
        // stale after the host removes or edits an item.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SelectedViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView thumbnail;
        AppCompatImageView deleteButton;
        AppCompatImageView editButton;

        public SelectedViewHolder(@NonNull View itemView) {
            super(itemView);
            editButton = itemView.findViewById(R.id.ivEditImage);
            thumbnail = itemView.findViewById(R.id.ivGalleryPlaceholder);
            deleteButton = itemView.findViewById(R.id.ivDelete);
        }
    }
}
