/*
 * Lists country names, pairing each name with its flag image, from the string list given to the
 * constructor. getView reuses rows through a view holder and gets flags lazily through
 * getRegionFlag. getRegionFlag caches each BitmapDrawable by row position, in an array sized to
 * the country table held by CountryFlag. recycle releases those cached bitmaps, and later binds
 * load them again.
 */
package com.daldavel.hub.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.Resource;

import java.util.List;

public class CountryFlagAdapter extends ArrayAdapter<String> {
    
private Context mContext;
	private List<String> mDataList;

	private final int resId;

	private BitmapDrawable[] countryFlag;

	class CountryFlagViewHolder {
		ImageView countryFlagImage;
		TextView countryFlagName;
	}

	public CountryFlagAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);

		mContext = context;
		mDataList = objects;
		resId = textViewResourceId;

		// There is one cache slot per entry in the country calling-code table, so row positions
		// must stay below that table's length.
		countryFlag = new BitmapDrawable[CountryFlag.getInstance().getArrayCountryCallingCode_SortedByCountryname().length];
	}

	@Override
	public int getCount() {
		// Reports one row fewer than the list holds, so the list's last element is never shown.
		return super.getCount() - 1;
	}

	@Override
	public Filter getFilter() {
		return super.getFilter();
	}

	@Override
	public int getPosition(String item) {
		return super.getPosition(item);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		CountryFlagViewHolder holder = null;
		View row = convertView;
		// Only a freshly inflated row has its holder built and stored as the tag; a recycled row
		// brings its holder back from the tag.
		if (row == null) {
			LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflator.inflate(resId, null);
			holder = new CountryFlagViewHolder();
            holder.countryFlagImage = (ImageView) row.findViewById(Resource.R("R.id.iv_image"));
            holder.countryFlagImage.setPadding(1, 1, 1, 1);
            holder.countryFlagImage.setBackgroundColor(Resource.R("R.color.HubDarkGray"));

            holder.countryFlagName = (TextView) row.findViewById(Resource.R("R.id.tv_item"));
			row.setTag(holder);
		} else {
			holder = (CountryFlagViewHolder) row.getTag();
		}

		final String to = mDataList.get(position);
		// A null entry leaves the row as it was inflated or as it was last bound.
		if (to != null) {
            holder.countryFlagImage.setImageDrawable(getRegionFlag(position));
            holder.countryFlagImage.setPadding(1, 1, 1, 1); 
            holder.countryFlagImage.setBackgroundColor(Resource.R("R.color.HubBlack"));
            holder.countryFlagName.setText(to);
		}
		return row;
	}

	private BitmapDrawable getRegionFlag(int position) {
	    // The flag for a position is fetched from CountryFlag once, and later binds of that
	    // position reuse it.
	    if (countryFlag[position] == null)
            countryFlag[position] = CountryFlag.getInstance().getRegionFlag(position);

        return countryFlag[position];
    }

	public void recycle() {
		// Recycles every cached bitmap and clears its slot, so a later getView fetches a fresh
		// flag instead of drawing a recycled one.
		for (int i = 0; i < countryFlag.length; i++) {
			if (countryFlag[i] != null)
				countryFlag[i].getBitmap().recycle();

			countryFlag[i] = null;
		}
	}
}
