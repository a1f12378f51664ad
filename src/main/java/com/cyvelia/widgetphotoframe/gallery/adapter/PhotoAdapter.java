/*
 * Binds photos and videos into RecyclerView rows. Each row shows a Glide thumbnail loaded from the
 * item's path with a placeholder. A selected item shows a badge with its getSelectedCount value,
 * and a video also shows its formatted duration. A tap passes both the row position and the item's
 * id to GalleryListener.onPhotoClick. The host swaps the whole list with setPhotos, or redraws one
 * row with refreshItem after changing that item's state.
 */
package com.cyvelia.widgetphotoframe.gallery.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.cyvelia.widgetphotoframe.R;
import com.cyvelia.widgetphotoframe.gallery.GalleryItem;
import com.cyvelia.widgetphotoframe.gallery.listener.GalleryListener;

import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    private ArrayList<GalleryItem> photos;
    private Context context;
    private GalleryListener listener;

    public PhotoAdapter(ArrayList<GalleryItem> photos, Context context, GalleryListener listener) {
        this.photos = photos;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery_view, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        GalleryItem galleryItem = photos.get(position);
        // A null entry leaves the row's views exactly as they were from their previous binding,
        // since none of them are reset here.
        if (galleryItem != null) {
            if (galleryItem.isSelected()) {
                holder.selectionIcon.setVisibility(View.VISIBLE);
                holder.selectionCountText.setText(String.valueOf(galleryItem.getSelectedCount()));
            } else {
                holder.selectionIcon.setVisibility(View.GONE);
                // The count is cleared as well as hidden, because a recycled holder may still hold
                // the number from another item.
                holder.selectionCountText.setText("");
            }

            RequestManager requestManager = Glide.with(context);
            // Sets the placeholder drawable shown in the thumbnail until the image at getPath()
            // finishes loading.
            requestManager.applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_picture_placeholder));
            requestManager.load(galleryItem.getPath()).into(holder.thumbnail);

            holder.container.setOnClickListener(v -> {
                // The item's id is passed alongside the position so the listener can identify the
                // item without relying on the index alone.
                listener.onPhotoClick(position, galleryItem.getId());
            });

            if (galleryItem.isVideo()) {
                holder.durationText.setVisibility(View.VISIBLE);
                // getDuration is divided by 1000 before formatElapsedTime, which takes seconds.
                // For example, 125000 becomes 125 seconds and is shown as 02:05.
                holder.durationText.setText(DateUtils.formatElapsedTime(galleryItem.getDuration() / 1000));
            } else {
                // It is hidden rather than cleared; a recycled photo row would otherwise keep a
                // duration from an earlier video.
                holder.durationText.setVisibility(View.GONE);
            }
        }
    }

    public void setPhotos(ArrayList<GalleryItem> photos) {
        // Replaces the list reference that every later bind and getItemCount read, then rebinds
        // all rows.
        this.photos = photos;
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        // Rebinds only the given row, so a selection change on one item does not redraw the whole
        // list.
        this.notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView selectionIcon;
        AppCompatImageView thumbnail;
        AppCompatTextView selectionCountText;
        AppCompatTextView durationText;
        RelativeLayout container;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            selectionIcon = itemView.findViewById(R.id.ivSelection);
            thumbnail = itemView.findViewById(R.id.ivGalleryPlaceholder);
            container = itemView.findViewById(R.id.llMain);
            selectionCountText = itemView.findViewById(R.id.tvSelectionCount);
            durationText = itemView.findViewById(R.id.tvVideoDuration);
        }
    }
}
