/*
 * Shows a list of PicInfo images in a RecyclerView, inflating one item layout per row. Binding
 * loads each item's file with Picasso, with a placeholder, the RGB_565 bitmap config and a
 * transformation that caps width at 512 pixels and crops extreme shapes. Each row's cover view
 * takes clicks and reports the item and its current adapter position to an optional listener.
 * updateItems replaces the contents of the constructor's list in place and refreshes every row.
 */
package com.qualetro.cooldp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.qualetro.cooldp.R;
import com.qualetro.cooldp.model.PicInfo;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    /**
     * Finds the row's image and its cover view once for each inflated row.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private View coverView;

        ImageViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.image_view);
            coverView = view.findViewById(R.id.view_cover);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PicInfo picInfo, int position);
    }
    private OnItemClickListener listener = null;

    private Context context = null;

    private LayoutInflater inflater = null;

    private List<PicInfo> items = null;

    /**
     * The adapter keeps and later changes the caller's list itself, so updateItems alters that
     * list for the caller too.
     */
    public ImageAdapter(Context context, List<PicInfo> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return newViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder vh, int position) {
        bindItem(vh, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void updateItems(List<PicInfo> items) {
        // A null argument is ignored and the rows stay as they were.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public ImageViewHolder newViewHolder(ViewGroup viewGroup, int viewType) {
        Log.d("COOLDP", "onCreateViewHolder()");
        // attachToRoot is false because the RecyclerView adds the row itself.
        View itemView = inflater.inflate(R.layout.item_image, viewGroup, false);
        return new ImageViewHolder(itemView);
    }

    public void bindItem(final ImageViewHolder holder, int position) {
        Log.d("COOLDP", "onBindViewHolder() " + position);

        Picasso.with(context)
                .load(items.get(position).getFile())
                .placeholder(R.drawable.ic_placeholder)
                .config(Bitmap.Config.RGB_565)
                .transform(new SquareTransform())
                .into(holder.imageView);

        // The listener must be set before rows are bound; rows bound earlier get no click handler.
        if (listener != null) {
            holder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because rows can move after binding,
                    // which would make the bind-time position stale.
                    int pos = holder.getAdapterPosition();
                    // No position between a data change and the next layout
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onItemClick(items.get(pos), pos);
                }
            });
        }
    }

    private class SquareTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            Log.d("COOLDP", "transform()");

            long startTime = System.currentTimeMillis();

            int targetWidth = source.getWidth();
            int targetHeight = source.getHeight();
            // Example: 2048 x 1536 scales to 512 x 384; an image 512 wide or narrower keeps its
            // size.
            if (targetWidth > 512) {
                targetWidth = 512;
                targetHeight = (int) (source.getHeight() / (source.getWidth() / (float) targetWidth));
            }
            Log.d("COOLDP", "target size: " + targetWidth + ", " + targetHeight);

            Bitmap target = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);

            // Crop very tall or very wide images.
            float ratio = (float) targetHeight / targetWidth;
            // A ratio above 3 is taller than 3:1; the y offset (h - 3w) / 2 skips part of the top,
            // e.g. 512 x 2048 starts at y 256.
            if (ratio > 3) {
                target = Bitmap.createBitmap(target, 0, (targetHeight - targetWidth * 3) / 2,
                        targetWidth, targetHeight - (targetHeight - targetWidth * 3) / 2);
            } else if (ratio <= 0.33f) {
                target = Bitmap.createBitmap(target,
                        (targetWidth - targetHeight * 3) / 2, 0,
                        targetWidth - (targetWidth - targetHeight * 3) / 2, targetHeight);
            }
            Log.d("COOLDP", "target size: " + targetWidth + ", " + targetHeight);

            // Picasso expects the source to be recycled when a different bitmap is returned;
            // recycling the returned bitmap itself would break it.
            if (target != source) {
                source.recycle();
            }
            Log.d("COOLDP", "Cost: " + (System.currentTimeMillis() - startTime) + "ms");

            return target;
        }

        @Override
        public String key() {
            // Picasso uses this key to tell transformed results apart in its cache; every image
            // here shares the same key.
            return "square()";
        }
    }
}
