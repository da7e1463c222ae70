package MyView;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The layer laid over a screen's content that tells why there is nothing to show. setErrorType
 * picks the state: 1 network error, 2 loading, 3 no data (the title), 4 hidden, which is also the
 * state it starts in. In the error and no-data states a tap hides the layer and calls the layout
 * click listener, which retries; a failed retry shows the layer again.
 */
public class EmptyLayout extends LinearLayout {

    private static final int NETWORK_ERROR = 1;
    private static final int NETWORK_LOADING = 2;
    private static final int NODATA = 3;
    private static final int HIDE_LAYOUT = 4;

    private final ProgressBar progressBar;
    private final TextView tv_message;
    private String title = "暂无数据";
    private int errorType;
    private OnClickListener layoutClickListener;

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        progressBar = new ProgressBar(context);
        tv_message = new TextView(context);
        tv_message.setTextColor(Color.GRAY);
        tv_message.setGravity(Gravity.CENTER);
        tv_message.setPadding(0, 20, 0, 20);
        addView(progressBar);
        addView(tv_message);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((errorType == NETWORK_ERROR || errorType == NODATA) && layoutClickListener != null) {
                    setErrorType(HIDE_LAYOUT);
                    layoutClickListener.onClick(v);
                }
            }
        });
        setErrorType(HIDE_LAYOUT);
    }

    /** True when the device has a connected network. */
    public static boolean isConnectivity(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void setErrorType(int type) {
        errorType = type;
        setVisibility(type == HIDE_LAYOUT ? GONE : VISIBLE);
        progressBar.setVisibility(type == NETWORK_LOADING ? VISIBLE : GONE);
        switch (type) {
            case NETWORK_ERROR:
                tv_message.setText("网络连接异常，点击重试");
                break;
            case NETWORK_LOADING:
                tv_message.setText("加载中…");
                break;
            case NODATA:
                tv_message.setText(title);
                break;
        }
    }

    public void setOnLayoutClickListener(OnClickListener listener) {
        layoutClickListener = listener;
    }

    /** The no-data text. */
    public void changeTitle(String title) {
        this.title = title;
        if (errorType == NODATA) {
            tv_message.setText(title);
        }
    }

    public String getTitle() {
        return title;
    }
}
