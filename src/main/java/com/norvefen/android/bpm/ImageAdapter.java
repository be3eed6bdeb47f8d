/*
 * Supplies the grid's six menu icons. Each position maps to one drawable in iImages, and the item
 * id is the position itself, so a click handler can act on the position alone.
 */
package com.norvefen.android.bpm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * The six cells of menu2's grid, in the order of its click handler.
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The order is positional: a click handler keyed on position depends on it, so reordering
	 * changes what each cell opens.
	 */
	private Integer[] iImages = { R.drawable.add, R.drawable.data, R.drawable.chart,
			R.drawable.knowledge, R.drawable.setting, R.drawable.send };

	public ImageAdapter(Context context) {
		mContext = context;
	}

	public int getCount() {
		return iImages.length;
	}

	public Object getItem(int position) {
		return iImages[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A recycled view is reused and only its image is replaced; a new view gets wrap-content
		// size and 8 px padding on every side.
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setPadding(8, 8, 8, 8);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(iImages[position]);
		return imageView;
	}
}
