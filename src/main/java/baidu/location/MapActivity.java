/*
 * Shows a Baidu map with the start point as the my-location dot. When a destination is known, the
 * map centres on it and the screen shows the distance to it. Each start coordinate comes from the
 * "getLatitude"/"getLongitude" extras and falls back to MyApplication's stored value when absent
 * or unparsable. An "endAddress" starting with "{" is parsed as a shop object for its title,
 * address and coordinates; any other value is shown as plain text, with no distance. The MapView
 * receives the activity's pause, resume and destroy calls.
 */
package baidu.location;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图：我的位置（"getLatitude"/"getLongitude"/"getAddress"，没有时用定位到的位置）和目的地
 * （"endAddress"：商家的 JSON，带 latitude/longitude，或一段地址），以及两者间的距离。
 */
public class MapActivity extends BaseActivity {
    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // Tapping the title bar closes the screen.
        findViewById(R.id.relayout_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mMapView = (MapView) findViewById(R.id.bmapView);
        BaiduMap map = mMapView.getMap();
        // Each coordinate falls back on its own, so a missing latitude with a valid longitude
        // combines the stored latitude with the intent's longitude.
        LatLng start = new LatLng(toDouble(getIntent().getStringExtra("getLatitude"), MyApplication.latitude),
                toDouble(getIntent().getStringExtra("getLongitude"), MyApplication.longitude));
        // With no address or an empty one, the start coordinates are shown instead, e.g.
        // "我的位置：30.5，114.3".
        String address = getIntent().getStringExtra("getAddress");
        ((TextView) findViewById(R.id.tv_start)).setText("我的位置：" + (address == null || address.isEmpty()
                ? start.latitude + "，" + start.longitude : address));
        // The location layer is enabled before location data is set, so the start appears as the
        // my-location dot.
        map.setMyLocationEnabled(true);
        map.setMyLocationData(new MyLocationData.Builder().latitude(start.latitude).longitude(start.longitude).build());
        LatLng end = null;
        String endAddress = getIntent().getStringExtra("endAddress");
        if (endAddress != null && endAddress.startsWith("{")) {
            try {
                JSONObject shop = new JSONObject(endAddress);
                endAddress = shop.optString("title") + " " + shop.optString("addr");
                // If latitude or longitude is missing or not a number, end stays null. endAddress
                // has already been replaced by title and addr, so that text still shows, while the
                // distance is skipped and the map centres on the start.
                end = new LatLng(Double.parseDouble(shop.getString("latitude")), Double.parseDouble(shop.getString("longitude")));
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        ((TextView) findViewById(R.id.tv_end)).setText("目的地：" + (endAddress == null ? "" : endAddress));
        if (end != null) {
            // The distance is in metres. Below 1000 it is shown as whole metres (850.7 becomes
            // "850米"); otherwise it is shown in kilometres with one decimal (2345 becomes
            // "2.3公里").
            double distance = DistanceUtil.getDistance(start, end);
            ((TextView) findViewById(R.id.tv_distance)).setText("距离：" + (distance < 1000
                    ? (int) distance + "米" : String.format("%.1f公里", distance / 1000)));
        }
        // The camera targets the destination when known, otherwise the start, at zoom 16.
        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .target(end == null ? start : end).zoom(16.0f).build()));
    }

    private static double toDouble(String s, double other) {
        try {
            return s == null ? other : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return other;
        }
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
}
