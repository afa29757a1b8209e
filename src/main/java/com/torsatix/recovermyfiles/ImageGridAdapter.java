/*
 * Backs a grid of ImageItem objects, loading each thumbnail with Glide and keeping selection in
 * the items themselves rather than in the adapter. getView reuses rows through a holder and tags
 * both overlay images with the current item, so onClick can flip that item's selected flag
 * directly. After each toggle it pushes the new selected count to the hosting MainActivity and
 * calls notifyDataSetChanged so the checkmark overlay is redrawn. The constructor stores the
 * caller's list reference, so selection changes are visible to whoever else holds that list.
 */
package com.torsatix.recovermyfiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private ArrayList<ImageItem> images;
	private LayoutInflater inflater;

	public ImageGridAdapter(Context context, ArrayList<ImageItem> images) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.images = images;
	}

	/**
	 * Builds a new list on each call, keeping grid order; a null images list gives an empty
	 * result.
	 */
	public ArrayList<ImageItem> getSelectedImages() {
		ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();
		if (this.images != null) {
			for (int i=0; i<this.images.size(); i++) {
				if (this.images.get(i).isSelected()) {
					selectedImages.add(this.images.get(i));
				}
			}
		}
		return selectedImages;
	}

	/**
	 * Resets each selected item's flag to false in place; a null or empty list is left as it is.
	 */
	public void clearSelection() {
		if (this.images != null) {
			for (int i=0; i<this.images.size(); i++) {
				if (this.images.get(i).isSelected()) {
					this.images.get(i).setSelected(false);
				}
			}
		}
	}

	public int getCount() {
		return images.size();
	}

	public Object getItem(int position) {
		return images.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private static class ImageViewHolder {
		public ImageView image;
		public ImageView imageNone;
		public ImageView imageSelected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ImageViewHolder viewHolder;

		// A null convertView means no recycled row, so one is inflated, all three images are wired
		// to this adapter's onClick, and the lookups are cached in a holder stored as the row's
		// tag.
		if (rowView == null) {
			rowView = this.inflater.inflate(R.layout.grid_row, null);
			viewHolder = new ImageViewHolder();
			viewHolder.image = rowView.findViewById(R.id.image);
			viewHolder.image.setOnClickListener(this);
			viewHolder.imageNone = rowView.findViewById(R.id.image_none);
			viewHolder.imageNone.setOnClickListener(this);
			viewHolder.imageSelected = rowView.findViewById(R.id.image_selected);
			viewHolder.imageSelected.setOnClickListener(this);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ImageViewHolder)rowView.getTag();
		}

		ImageItem item = images.get(position);

		// Recycled rows keep their old tags, so both overlays are re-tagged with the item now at
		// this position before any click reads them.
		viewHolder.imageNone.setTag(item);
		viewHolder.imageSelected.setTag(item);
		// INVISIBLE rather than GONE keeps the overlay's space in the layout when the item is not
		// selected.
		viewHolder.imageSelected.setVisibility(item.isSelected()?View.VISIBLE:View.INVISIBLE);

		// Glide
		Glide.with(this.context).load(item.getPath()).centerCrop().into(viewHolder.image);

		return rowView;
	}

	/**
	 * Only the two overlay views carry an ImageItem tag; the thumbnail has no tag, so its id falls
	 * to default and the click is ignored. The context must be a MainActivity, because the new
	 * count is pushed to it through a cast.
	 */
	public void onClick(View v) {
		ImageItem data = null;

		switch (v.getId()) {
			case R.id.image_none:
				data = (ImageItem)v.getTag();
				Logger.log("ImageGridViewAdapter", "data = " + data.getPath());
				if (data.isSelected()) {
					data.setSelected(false);
				} else {
					data.setSelected(true);
				}
				break;
			case R.id.image_selected:
				data = (ImageItem)v.getTag();
				Logger.log("ImageGridViewAdapter", "data = " + data.getPath());
				if (data.isSelected()) {
					data.setSelected(false);
				} else {
					data.setSelected(true);
				}
				break;
			default:
				return;
		}
		((MainActivity)context).updateSelectedCount(getSelectedImages().size());

		// call to update
		notifyDataSetChanged();
	}

}
