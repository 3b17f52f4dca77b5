// Stand-in for Google Maps' Marker: no map draws it; the stand-in MapFragment shows it as a text
// row (toString: title, snippet, and "[icon]" once an icon is set).
package com.google.android.gms.maps.model;

public final class Marker {
	final MarkerOptions options;
	final Runnable onChange;
	BitmapDescriptor icon;

	/** Made by the stand-in GoogleMap; onChange redraws its rows. */
	public Marker(MarkerOptions options, Runnable onChange) {
		this.options = options;
		this.onChange = onChange;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		onChange.run();
	}

	@Override
	public String toString() {
		return options.title + " - " + options.snippet + (icon != null ? " [icon]" : "");
	}
}
