/*
 * Robolectric tests of location features: the Home tab's district and stored coordinates, the
 * distance and route shown from a merchant's detail page, and the location screen's send and
 * navigation buttons. A @Before hook sets a fixed position in system properties and zeroes the
 * coordinates on MyApplication. An @After hook removes those properties, so each test starts from
 * the same position. Each test follows navigation by reading the activity that a tap started and
 * checking its visible texts.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.example.tanbo.activity.MainActivity;
import com.example.tanbo.activity.MerchantsFragment_DetailActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import baidu.location.BNDemoMainActivity;
import baidu.location.BaiduLocationActivity;
import baidu.location.MapActivity;

/** Section 17: locating the user (the Home tab's district, 2.4), the distance and route to a merchant, the location screen. */
@Config(qualifiers = "w360dp-h1600dp")
public class MapTest extends JobTest {

    @Before
    public void standInShenzhen() {
        System.setProperty("location.latitude", "22.5331");
        System.setProperty("location.longitude", "113.9536");
        System.setProperty("location.district", "南山区");
        System.setProperty("location.address", "深圳市南山区科技园");
        // The static coordinates are reset to zero so that the latitude and longitude assertions
        // later can pass only if launching the app wrote the configured values back.
        MyApplication.latitude = MyApplication.longitude = 0;
    }

    @After
    public void clearLocation() {
        // Clearing every key set in the @Before hook keeps the position from leaking into tests of
        // other classes that run in the same JVM.
        for (String key : new String[]{"latitude", "longitude", "district", "address"}) {
            System.clearProperty("location." + key);
        }
    }

    private String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void locateMeShowsMyDistrictOnHome() throws Exception {
        MainActivity main = launchMain();
        assertEquals("南山区", text(main, R.id.fzt_storeFragment_address));
        assertEquals(22.5331, MyApplication.latitude, 1e-9);
        assertEquals(113.9536, MyApplication.longitude, 1e-9);
    }

    @Test
    public void distanceAndRouteToAMerchant() throws Exception {
        MainActivity main = launchMain();
        tapRow(withText(main, "张三数码生活馆"));
        MerchantsFragment_DetailActivity page = next(main);
        assertEquals("距离 1.1KM", text(page, R.id.tv_distance));
        tap(page, R.id.relayout_location);
        MapActivity map = next(page);
        assertEquals("目的地：张三数码生活馆 南山区科技园1号", text(map, R.id.tv_end));
        assertEquals("距离：1.1公里", text(map, R.id.tv_distance));

        // Blanking the latitude of the second shop, the one opened with id 2 below, turns the
        // distance label into the no-location text. Tapping the location row then only shows a
        // toast instead of opening the map.
        backend.data().getJSONArray("shops").getJSONObject(1).put("latitude", "");
        page = launch(MerchantsFragment_DetailActivity.class, new Intent().putExtra("id", 2));
        assertEquals("未上传位置", text(page, R.id.tv_distance));
        tap(page, R.id.relayout_location);
        assertEquals("该商家未上传经纬度暂时无法定位。", toast());
    }

    @Test
    public void locationScreenSendsMyPositionOrOpensNavigation() throws Exception {
        // The location screen is opened directly, with a destination name in the address extra;
        // the map later shows that name as its destination.
        BaiduLocationActivity screen = launch(BaiduLocationActivity.class, new Intent().putExtra("address", "张三数码生活馆"));
        tap(screen, R.id.map_sendmap_btn);
        // The send button shows a toast with the address from the location.address property before
        // it opens the map.
        assertEquals("深圳市南山区科技园", toast());
        MapActivity map = next(screen);
        assertEquals("我的位置：深圳市南山区科技园", text(map, R.id.tv_start));
        assertEquals("目的地：张三数码生活馆", text(map, R.id.tv_end));

        tap(screen, R.id.bike);
        // Each getNextStartedActivity call takes a recorded start. The bike button is checked to
        // open the map screen and the driver button to open the navigation demo screen.
        assertEquals(MapActivity.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        tap(screen, R.id.driver);
        assertEquals(BNDemoMainActivity.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
