/*
 * Reads the route in Globals.lastSelectedRoute, which must be set before this screen starts, and
 * lists one title per point. A tap stores the chosen point in Globals.lastSelectedRoutePoint
 * before opening its details screen, which reads it from there.
 */
package com.melvefen.dropi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvefen.dropi.support.Globals;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Lists the points of Globals.lastSelectedRoute; a tap opens the point's details.
 */
public class RoutePointListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_point_list);
		setTitle(Globals.lastSelectedRoute.title);

		final JSONArray points = Globals.lastSelectedRoute.points;
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < points.length(); i++) {
			// A point without a title gets an empty row.
			titles.add(points.optJSONObject(i).optString("title"));
		}

		ListView list = (ListView) findViewById(R.id.route_points_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position equals the point's index in the array, because titles were
				// added in array order.
				Globals.lastSelectedRoutePoint = points.optJSONObject(position);
				startActivity(new Intent(getApplicationContext(), RoutePointDetailsActivity.class));
			}
		});
	}
}
