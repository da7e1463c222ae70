/*
 * Opens a screen that only shows the goods-release layout.
 */
package galmezo.activity;

import android.os.Bundle;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.fzt.R;

public class ReleaseGoodsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_goods);
    }
}
