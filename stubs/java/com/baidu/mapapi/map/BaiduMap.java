// Stand-in for the Baidu Map SDK (a renderer): the map shown by a MapView. It keeps what it is given
// (type, centre and zoom, overlays, info window, my-location data and settings) and draws it in its
// MapView without tiles: a plain background in the map type's colour with the overlays, the device
// position and the info window on top.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 21f;

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private int mapType = MAP_TYPE_NORMAL;
	private LatLng center = new LatLng(39.915, 116.404);
	private float zoom = 12f;
	private OnMarkerClickListener markerClickListener;
	private InfoWindow infoWindow;
	private boolean myLocationEnabled;
	private MyLocationConfiguration myLocationConfiguration;
	private MyLocationData myLocationData;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMapType(int type) {
		this.mapType = type;
		mapView.invalidate();
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		if (update.target != null) {
			center = update.target;
		}
		if (update.zoom != null) {
			zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
		}
		mapView.invalidate();
	}

	/** Applies the update at once: the stand-in does not animate. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public LatLng getCenter() {
		return center;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
		mapView.invalidate();
	}

	/** The misspelt name is the one the SDK generation the callers use has. */
	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		this.myLocationConfiguration = configuration;
		mapView.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		this.myLocationData = data;
		mapView.invalidate();
	}

	public MyLocationData getMyLocationData() {
		return myLocationData;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		mapView.invalidate();
		return overlay;
	}

	/** The overlays added since the last clear(), in the order they were added. */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(overlays);
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		overlays.clear();
		infoWindow = null;
		mapView.invalidate();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	public void showInfoWindow(InfoWindow window) {
		this.infoWindow = window;
		mapView.invalidate();
	}

	public void hideInfoWindow() {
		this.infoWindow = null;
		mapView.invalidate();
	}

	public Projection getProjection() {
		return new Projection(center, zoom, mapView.getWidth(), mapView.getHeight());
	}

	/** Draws the map as it is now into a Bitmap of the MapView's size and hands it over at once. */
	public void snapshot(SnapshotReadyCallback callback) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mapView.getWidth()), Math.max(1, mapView.getHeight()),
				Bitmap.Config.ARGB_8888);
		mapView.draw(new Canvas(bitmap));
		callback.onSnapshotReady(bitmap);
	}

	void pan(float dx, float dy) {
		Projection p = getProjection();
		center = p.fromScreenLocation(new android.graphics.Point(Math.round(mapView.getWidth() / 2f - dx),
				Math.round(mapView.getHeight() / 2f - dy)));
		mapView.invalidate();
	}

	void zoomBy(float delta) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom + delta));
		mapView.invalidate();
	}

	private RectF infoWindowBounds(Projection projection, Context context) {
		if (infoWindow == null || infoWindow.position == null || infoWindow.bitmap == null) {
			return null;
		}
		Bitmap b = infoWindow.bitmap.getBitmap(context);
		if (b == null) {
			return null;
		}
		float[] xy = projection.toScreen(infoWindow.position);
		float bottom = xy[1] + infoWindow.yOffset;
		return new RectF(xy[0] - b.getWidth() / 2f, bottom - b.getHeight(), xy[0] + b.getWidth() / 2f, bottom);
	}

	private List<Overlay> markersTopFirst() {
		List<Overlay> markers = new ArrayList<Overlay>();
		for (Overlay o : overlays) {
			if (o instanceof Marker) {
				markers.add(o);
			}
		}
		Collections.sort(markers, new Comparator<Overlay>() {
			public int compare(Overlay a, Overlay b) {
				return ((Marker) b).getZIndex() - ((Marker) a).getZIndex();
			}
		});
		return markers;
	}

	/** A tap at (x, y): the info window first, then the topmost marker under the tap. */
	boolean handleTap(float x, float y) {
		Context context = mapView.getContext();
		Projection projection = getProjection();
		RectF info = infoWindowBounds(projection, context);
		if (info != null && info.contains(x, y)) {
			if (infoWindow.listener != null) {
				infoWindow.listener.onInfoWindowClick();
			}
			return true;
		}
		for (Overlay o : markersTopFirst()) {
			RectF r = ((MarkerOptions) o.options).bounds(projection, context);
			if (r != null && r.contains(x, y)) {
				if (markerClickListener != null) {
					return markerClickListener.onMarkerClick((Marker) o);
				}
				return false;
			}
		}
		return false;
	}

	void draw(Canvas canvas) {
		Context context = mapView.getContext();
		canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF3E4F3A : 0xFFF2EFE9);
		Projection projection = getProjection();
		List<Overlay> markers = markersTopFirst();
		for (Overlay o : overlays) {
			if (!(o instanceof Marker)) {
				o.options.draw(canvas, projection, context);
			}
		}
		for (int i = markers.size() - 1; i >= 0; i--) {
			markers.get(i).options.draw(canvas, projection, context);
		}
		if (myLocationEnabled && myLocationData != null) {
			LatLng here = new LatLng(myLocationData.latitude, myLocationData.longitude);
			float[] xy = projection.toScreen(here);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			float r = projection.metersToPixels(myLocationData.accuracy, here.latitude);
			p.setColor(0x332196F3);
			canvas.drawCircle(xy[0], xy[1], r, p);
			Bitmap custom = myLocationConfiguration != null && myLocationConfiguration.customMarker != null
					? myLocationConfiguration.customMarker.getBitmap(context) : null;
			if (custom != null) {
				canvas.drawBitmap(custom, xy[0] - custom.getWidth() / 2f, xy[1] - custom.getHeight() / 2f, null);
			} else {
				p.setColor(0xFFFFFFFF);
				canvas.drawCircle(xy[0], xy[1], 10f, p);
				p.setColor(0xFF2196F3);
				canvas.drawCircle(xy[0], xy[1], 7f, p);
			}
		}
		RectF info = infoWindowBounds(projection, context);
		if (info != null) {
			canvas.drawBitmap(infoWindow.bitmap.getBitmap(context), info.left, info.top, null);
		}
	}
}
