/*
 * Shows a single text passed in the "content" extra and closes when the title bar is tapped. When
 * the extra is absent, the text view keeps its layout default.
 */
package baidu.location;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

public class HtmlEmptyActivity extends AppCompatActivity {
    private RelativeLayout relayout_back;
    private TextView tv_content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_empty);
        // The back handler is attached to the view with id relayout_title, held in relayout_back.
        relayout_back = (RelativeLayout) findViewById(R.id.relayout_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        // A missing extra leaves the layout's text unchanged rather than setting it to null.
        if(getIntent().getStringExtra("content") != null){
            tv_content.setText(getIntent().getStringExtra("content"));
        }
        relayout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HtmlEmptyActivity.this.finish();
            }
        });

    }
}
