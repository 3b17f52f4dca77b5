// Stand-in for Google Maps' MapFragment: no map is drawn. Its view lists the map's camera
// (target and zoom) and one text row per marker; a tap on a row fires the map's
// OnInfoWindowClickListener with that marker, as a tap on its info window would.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.Locale;

public class MapFragment extends Fragment {

	LinearLayout rows;

	final GoogleMap map = new GoogleMap(new Runnable() {
		public void run() {
			showRows();
		}
	});

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scroll = new ScrollView(getActivity());
		rows = new LinearLayout(getActivity());
		rows.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(rows);
		showRows();
		return scroll;
	}

	@Override
	public void onDestroyView() {
		rows = null;
		super.onDestroyView();
	}

	void showRows() {
		if (rows == null)
			return;
		rows.removeAllViews();
		TextView camera = new TextView(getActivity());
		camera.setText(map.target == null ? "Camera: not placed, zoom " + map.zoom
				: String.format(Locale.US, "Camera: %.5f, %.5f, zoom %s", map.target.latitude, map.target.longitude, map.zoom));
		rows.addView(camera);
		for (final Marker m : map.markers) {
			TextView row = new TextView(getActivity());
			row.setText(m.toString());
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (map.infoWindowClickListener != null)
						map.infoWindowClickListener.onInfoWindowClick(m);
				}
			});
			rows.addView(row);
		}
	}
}
