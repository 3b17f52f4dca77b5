// Stand-in for Google Maps' UiSettings: no map is drawn, so the setting is only kept.
package com.google.android.gms.maps;

public final class UiSettings {
	boolean zoomControlsEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
