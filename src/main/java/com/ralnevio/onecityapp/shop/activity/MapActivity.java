package com.ralnevio.onecityapp.shop.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.wanbotongcheng.R;

/**
 * 地图：标出一个地点。
 * A shop hands its place as "intent.title", "info.lat", "intent.lon", "intent.addr", the label
 * colour as "intent.titlecolor", and asks for the route line from the user's location with
 * "intent.shop.map.line". "LBS" (catalog, shop list) shows the user's own location instead.
 * The map SDK's stand-in has no map view, so the place (and the user's location with the line
 * between them) is drawn on a plain view scaled to fit; the address is shown below it.
 */
public class MapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);

		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleTv = (TextView) findViewById(R.id.ec_title);
		TextView addressTv = (TextView) findViewById(R.id.map_address_tv);
		PlaceMapView mapView = new PlaceMapView(this);

		boolean hasMyLocation = Constants.LBS_LATITUDE != 0 || Constants.LBS_LONGITUDE != 0;
		String myLocation = getString(R.string.shopcls_my_location);
		if (getIntent().getBooleanExtra("LBS", false)) {
			titleTv.setText(myLocation);
			addressTv.setText(Constants.LBS_CITY);
			if (hasMyLocation) {
				mapView.setPlace(Constants.LBS_LATITUDE, Constants.LBS_LONGITUDE, myLocation, Color.BLUE);
			}
		} else {
			String title = getIntent().getStringExtra("intent.title");
			String titleColor = getIntent().getStringExtra("intent.titlecolor");
			titleTv.setText(title);
			addressTv.setText(getIntent().getStringExtra("intent.addr"));
			mapView.setPlace(getIntent().getDoubleExtra("info.lat", 0),
					getIntent().getDoubleExtra("intent.lon", 0), title,
					titleColor != null ? Color.parseColor(titleColor) : Color.RED);
			if (getIntent().hasExtra("intent.shop.map.line") && hasMyLocation) {
				mapView.setOrigin(Constants.LBS_LATITUDE, Constants.LBS_LONGITUDE, myLocation);
			}
		}
		((FrameLayout) findViewById(R.id.map_container)).addView(mapView);
	}

	/**
	 * Draws the place as a marker with its label and, when an origin is set, the origin marker and
	 * the straight line from it to the place. Longitude runs left to right and latitude bottom to
	 * top, scaled so that both points fit.
	 */
	static class PlaceMapView extends View {
		private boolean hasPlace, hasOrigin;
		private double placeLat, placeLon, originLat, originLon;
		private String placeTitle, originTitle;
		private int placeColor;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		PlaceMapView(Context context) {
			super(context);
			setBackgroundColor(Color.rgb(0xEE, 0xF1, 0xE6));
		}

		void setPlace(double lat, double lon, String title, int color) {
			hasPlace = true;
			placeLat = lat;
			placeLon = lon;
			placeTitle = title;
			placeColor = color;
		}

		void setOrigin(double lat, double lon, String title) {
			hasOrigin = true;
			originLat = lat;
			originLon = lon;
			originTitle = title;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (!hasPlace) {
				return;
			}
			float pad = 60 * getResources().getDisplayMetrics().density;
			float w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
			double minLat = placeLat, maxLat = placeLat, minLon = placeLon, maxLon = placeLon;
			if (hasOrigin) {
				minLat = Math.min(minLat, originLat);
				maxLat = Math.max(maxLat, originLat);
				minLon = Math.min(minLon, originLon);
				maxLon = Math.max(maxLon, originLon);
			}
			double span = Math.max(maxLat - minLat, maxLon - minLon);
			double scale = span > 0 ? Math.min(w, h) / span : 0;
			float cx = getWidth() / 2f, cy = getHeight() / 2f;
			double midLat = (minLat + maxLat) / 2, midLon = (minLon + maxLon) / 2;

			float px = (float) (cx + (placeLon - midLon) * scale);
			float py = (float) (cy - (placeLat - midLat) * scale);
			if (hasOrigin) {
				float ox = (float) (cx + (originLon - midLon) * scale);
				float oy = (float) (cy - (originLat - midLat) * scale);
				paint.setColor(Color.rgb(0x33, 0x77, 0xDD));
				paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
				canvas.drawLine(ox, oy, px, py, paint);
				drawMarker(canvas, ox, oy, originTitle, Color.BLUE);
			}
			drawMarker(canvas, px, py, placeTitle, placeColor);
		}

		private void drawMarker(Canvas canvas, float x, float y, String label, int color) {
			float density = getResources().getDisplayMetrics().density;
			paint.setColor(color);
			canvas.drawCircle(x, y, 8 * density, paint);
			if (label != null) {
				paint.setTextSize(14 * density);
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(label, x, y - 14 * density, paint);
			}
		}
	}
}
