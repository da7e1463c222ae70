/*
 * Sets the activity_release__goods layout on creation and adds nothing else to BaseActivity.
 */
package merchants.activity;

import android.os.Bundle;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.fzt.R;

public class Release_GoodsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release__goods);
    }
}
