/*
 * Fills list rows with a place's address, type label, name and distance from the last known
 * location. Each row is inflated once, its views are cached in a ViewHolder stored as the row's
 * tag, and the row is reused when the list recycles it.
 */
package tallaria.android.finderbase;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import tallaria.android.finderbase.database.DataItem;

import java.util.ArrayList;

public final class PlaceAdapter extends ArrayAdapter<DataItem> {

	/**
	 * The same list object handed to ArrayAdapter; getView reads rows from it directly.
	 */
	private ArrayList<DataItem> places;

	public PlaceAdapter(Context context, int textViewResourceId, ArrayList<DataItem> items) {
		super(context, textViewResourceId, items);
		this.places = items;
	}

	final class ViewHolder {
		public TextView addressView;
		public TextView typeView;
		public TextView titleView;
		public TextView distanceView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		ViewHolder holder;
		Context context = parent.getContext();

		if (v == null) {

			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the root layout params are not applied to the row.
			v = vi.inflate(R.layout.item_row, null);

			holder = new ViewHolder();

			// Each lookup fails fast with a NullPointerException when the row layout lacks that
			// view, so a layout missing an id breaks on the first row drawn.
			holder.addressView = (TextView) v.findViewById(R.id.listItemAddress);
			if (holder.addressView == null)
				throw new NullPointerException("Missing Address Button");
			holder.addressView.setEllipsize(TextUtils.TruncateAt.END);

			holder.typeView = (TextView) v.findViewById(R.id.listItemType);
			if (holder.typeView == null)
				throw new NullPointerException("Missing Type Button");

			holder.titleView = (TextView) v.findViewById(R.id.listItemTitle);
			if (holder.titleView == null)
				throw new NullPointerException("Missing Title Button");

			holder.distanceView = (TextView) v.findViewById(R.id.listDistance);
			if (holder.distanceView == null)
				throw new NullPointerException("Missing Distance Button");
			
			// The holder travels with the row, so recycled rows skip the findViewById lookups.
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		DataItem place = places.get(position);

		if (place != null) {

			TextView addressView = holder.addressView;
			TextView typeView = holder.typeView;
			TextView titleView = holder.titleView;
			TextView distanceView = holder.distanceView;

			if (addressView != null) {
				addressView.setText(place.address);
			}

			if (typeView != null) {

				String type0 = context.getResources().getString(R.string.type0);
				String type1 = context.getResources().getString(R.string.type1);
				String type2 = context.getResources().getString(R.string.type2);

				// Types 0, 1 and 2 map to the type0, type1 and type2 strings.
				switch(place.type) {
					case 0:
						typeView.setText(type0);
						break;
					case 1:
						typeView.setText(type1);
						break;
					case 2:
						typeView.setText(type2);
						break;
				}
			}

			if (titleView != null) {
				titleView.setText(place.name);
			}

			if (distanceView != null) {
				// Shows the unknown string until a fix exists. After that it shows km, or miles
				// for the US.
				String distance = BaseLocationActivity.formatDistance(place.location, context);
				distanceView.setText(distance);
			}
		}

		return v;
	}

}
