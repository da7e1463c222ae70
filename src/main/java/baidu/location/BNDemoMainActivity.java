/*
 * Opens the same map screen as MapActivity and only changes the title to "< 驾车导航".
 */
package baidu.location;

import android.os.Bundle;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

/**
 * 驾车导航：导航引擎是设备上的程序，这里是地图上我的位置（与 MapActivity 相同，不带目的地）。
 */
public class BNDemoMainActivity extends MapActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the content view, so tv_title can be found after it.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText("< 驾车导航");
    }
}
