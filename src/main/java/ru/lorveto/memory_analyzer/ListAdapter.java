/*
 * Binds each path_item in a shared list to a row that shows an icon, the entry name, its formatted
 * size and a bar scaled against the largest entry. getView inflates a new row on every call
 * instead of reusing convertView. It reads the item's fields each time it is called, so changes to
 * the items in that list appear on the next redraw.
 */
package ru.lorveto.memory_analyzer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class ListAdapter extends ArrayAdapter<path_item> {
	private final Context context;
	private final List<path_item> values;

	public ListAdapter(Context context, int spinner_layout,
			List<path_item> arrayList) {
		// Rows always use spinner_layout_custom, whatever layout id the caller passes in.
		super(context, R.layout.spinner_layout_custom, arrayList);
		this.context = context;
		this.values = arrayList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.spinner_layout_custom, parent,
				false);
		TextView nameView = (TextView) rowView.findViewById(R.id.path_name);

		TextView sizeView = (TextView) rowView.findViewById(R.id.path_weight);
		ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar1);
		final ImageView iv = (ImageView) rowView.findViewById(R.id.imageView1);
		// icon depends on whether the entry is a file or a folder
		if (values.get(position).file.isFile())
			iv.setImageDrawable(context.getResources().getDrawable(
					R.drawable.document));
		// An entry that is neither a file nor a directory, such as one deleted since the scan,
		// keeps the layout's default image.
		if (values.get(position).file.isDirectory())
			iv.setImageDrawable(context.getResources().getDrawable(
					R.drawable.folder_orange));
		nameView.setText(values.get(position).path_name);
		sizeView.setText(values.get(position).path_size);
		// progress is a 0–100 share of the largest size, computed in MainActivity.get_dir_info.
		progressBar.setProgress(values.get(position).progress);
		progressBar.setProgressDrawable(context.getResources().getDrawable(
				R.drawable.verticalprogressbar));
		 
		return rowView;
	}
}
