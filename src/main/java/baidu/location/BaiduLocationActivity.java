/*
 * Shows the device's position on a Baidu map and passes the latest fix on to other screens.
 * onCreate sets up the map, starts a LocationClient that asks for a fix every second, and
 * registers one shared click handler for the send button, the back bar and three travel-mode tabs.
 * The inner listener stores each fix in mlocation, pushes it to the map's my-location layer and
 * centres the camera on the first fix only. sendMessage reads that stored fix, so it does nothing
 * until a fix has arrived. onDestroy stops the client before tearing down the map, and nulling
 * mMapView makes later callbacks and sends return early.
 */
package baidu.location;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.fzt.R;

public class BaiduLocationActivity extends BaseActivity {
    BaiduMap mBaiduMap;
    LocationClient mLocClient;
    private Button btn;
    /**
     * Most recent fix from the location client; null until the first callback, and sendMessage
     * does nothing while it is null.
     */
    BDLocation mlocation;
    private RelativeLayout location_back;
    private TextView[] locationTypeViews;
    /**
     * Tab ids in index order 0 = walk, 1 = driver, 2 = bike; these indices match locationTypeViews
     * and the position argument of changeFont.
     */
    private int[] locationTypeId = {
            R.id.walk,
            R.id.driver,
            R.id.bike
    };
    /**
     * Index of the highlighted tab, starting at 1, so the driver tab counts as selected until
     * another tab is clicked; it must stay within 0..2 because it indexes locationTypeViews.
     */
    private int changePosition = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_location);
        btn = (Button) findViewById(R.id.map_sendmap_btn);
        location_back = (RelativeLayout) findViewById(R.id.location_back);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // Turns on the my-location layer so the data set in the listener is drawn; onDestroy turns
        // it off again.
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // Requests a fix every 1000 ms, so onReceiveLocation runs about once a second while the
        // client is started.
        option.setScanSpan(1000);
        // Asks for address data, which sendMessage reads through getAddrStr().
        option.setAddrType("all");
        mLocClient.setLocOption(option);
        mLocClient.start();
        // Sized from locationTypeId so the two arrays stay index-aligned; the loop below fills it
        // before any click can arrive.
        locationTypeViews = new TextView[locationTypeId.length];
        View.OnClickListener onClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Every click first plays the bg_alpha animation on the clicked view, then
                // dispatches on its id.
                AnimationUtils util = new AnimationUtils();
                Animation animation = util.loadAnimation(BaiduLocationActivity.this,R.anim.bg_alpha);
                v.startAnimation(animation);
                switch (v.getId()){
                    case R.id.map_sendmap_btn:
                        sendMessage(v);
                        break;
                    case R.id.location_back:
                        finish();
                        break;
                    case R.id.walk:
                        // Each tab passes its own view, the view at the old changePosition and its
                        // own index. For example, clicking walk while driver (1) is selected
                        // colours walk white, recolours driver with touming_white, and sets
                        // changePosition to 0.
                        changeFont(locationTypeViews[0],locationTypeViews[changePosition],0);
                        break;
                    case R.id.driver:
                        changeFont(locationTypeViews[1],locationTypeViews[changePosition],1);
                        // Driver also opens BNDemoMainActivity on every click, whether or not it
                        // was already selected.
                        startActivity(new Intent(BaiduLocationActivity.this,BNDemoMainActivity.class));
                        break;
                    case R.id.bike:
                        changeFont(locationTypeViews[2],locationTypeViews[changePosition],2);
                        // Bike sends the current fix in the same way as the send button.
                        sendMessage(v);
                        break;
                }
            }
        };
        //注册点击
        for(int i=0;i<locationTypeId.length;i++){
            // The cast assumes each id in locationTypeId is a TextView in the layout; the click
            // handler indexes this array, so it must be filled before clicks are possible.
            locationTypeViews[i] = (TextView) findViewById(locationTypeId[i]);
            locationTypeViews[i].setOnClickListener(onClickListener);
        }
        btn.setOnClickListener(onClickListener);
        location_back.setOnClickListener(onClickListener);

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
        // Location updates are stopped first, so no new fix is requested while the map is torn
        // down; the listener returns early on any callback that arrives after mMapView is set to
        // null.
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    /**
     * Assigned in onCreate and set back to null in onDestroy; the listener and sendMessage test it
     * for null.
     */
    MapView mMapView = null;
    /**
     * Created when the activity is constructed, so it already exists when onCreate registers it.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * True until the first fix has centred the map; the listener clears it.
     */
    boolean isFirstLoc = true;
    public class MyLocationListenner implements com.baidu.location.BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Drops null fixes and any fix that arrives after onDestroy has nulled the map view.
            if (location == null || mMapView == null)
                return;
            mlocation = location;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(mlocation.getRadius())
                    .direction(100).latitude(mlocation.getLatitude())
                    .longitude(mlocation.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Only the first fix moves the camera, to that point at zoom 18; later fixes update
            // the marker and leave the user's pan and zoom as they are.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }

        /**
         * Empty: POI results are not handled.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }


        /**
         * Hotspot connection messages are ignored.
         */
        @Override
        public void onConnectHotSpotMessage(String s, int i) {
        }
    }
    /**
     * Opens MapActivity with the last fix. Latitude and longitude are sent as strings by
     * concatenating with "", so 39.9 becomes "39.9". The destination is forwarded from this
     * activity's own "address" extra and may be null. Returns without doing anything when no fix
     * has arrived yet or the activity has been destroyed.
     */
    public void sendMessage(View v) {

        if (mlocation == null || mMapView == null)
            return;
        Intent intent = new Intent(BaiduLocationActivity.this,MapActivity.class);
        mlocation.getAddrStr();
        intent.putExtra("getLatitude",""+mlocation.getLatitude());
        intent.putExtra("getLongitude",""+mlocation.getLongitude());
        intent.putExtra("getAddress",mlocation.getAddrStr());
        intent.putExtra("endAddress",getIntent().getStringExtra("address"));
        startActivity(intent);
        // Also shows the current address in a long toast.
        Toast.makeText(BaiduLocationActivity.this,mlocation.getAddrStr(),Toast.LENGTH_LONG).show();
    }


    /**
     * Colours tv1 white, dims tv2 with touming_white and records the new position. Does nothing
     * when position is already selected, so tapping the active tab again changes no colours.
     * Callers must pass the view at the old changePosition as tv2.
     */
    private void changeFont(TextView tv1,TextView tv2,int position){
        if(changePosition!=position) {
            tv1.setTextColor(ContextCompat.getColor(BaiduLocationActivity.this,R.color.white));
            tv2.setTextColor(ContextCompat.getColor(BaiduLocationActivity.this,R.color.touming_white));
            changePosition = position;
        }
    }

}
