/*
 * Shows a screen for binding an external account, whose title, hint and label text depend on the
 * "activity_bing" int extra. initView sets the texts for types 2 and 3, and type 1 keeps the
 * layout's own text. On confirm the screen returns a result code chosen from the type and closes,
 * without sending the typed text or any intent data back.
 */
package com.example.tanbo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 绑定账号
 */
public class BingAccountActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout fzt_bingAccount_relayout_title;
    private RelativeLayout fzt_bingAccount_relayout_notice;
    private TextView fzt_bingAccount_tv_delete;
    private TextView fzt_bingAccount_tv_nameAccount;
    private TextView fzt_bingAccount_titleName;
    private EditText fzt_bingAccount_et_bankType;
    private TextView fzt_bingAccount_tv_confirm;
    /**
     * Defaults to 1 when the extra is missing. Only 2 and 3 change the texts, and any value other
     * than 1 or 2 makes confirm return 3.
     */
    private int accountType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bing_account);
        // Read before initView, because initView picks its texts from it.
        accountType = getIntent().getIntExtra("activity_bing", 1);
        initView();
    }

    private void initView() {
        fzt_bingAccount_et_bankType = (EditText)findViewById(R.id.fzt_bingAccount_et_bankType);
        fzt_bingAccount_tv_nameAccount = (TextView)findViewById(R.id.fzt_bingAccount_tv_nameAccount);
        fzt_bingAccount_titleName = (TextView)findViewById(R.id.fzt_bingAccount_titleName);
        fzt_bingAccount_tv_confirm = (TextView)findViewById(R.id.fzt_bingAccount_tv_confirm);
        fzt_bingAccount_tv_confirm.setOnClickListener(this);

        fzt_bingAccount_relayout_title = (RelativeLayout)findViewById(R.id.fzt_bingAccount_relayout_title);
        fzt_bingAccount_relayout_title.setOnClickListener(this);

        fzt_bingAccount_relayout_notice = (RelativeLayout)findViewById(R.id.fzt_bingAccount_relayout_notice);
        fzt_bingAccount_tv_delete = (TextView)findViewById(R.id.fzt_bingAccount_tv_delete);
        fzt_bingAccount_tv_delete.setOnClickListener(this);

        // Type 1, or any value other than 2 and 3, skips both branches and keeps the texts defined
        // in the layout.
        if (accountType==2){
            fzt_bingAccount_titleName.setText("绑定新浪账号");
            fzt_bingAccount_et_bankType.setHint("请填写你需要绑定的新浪账号");
            fzt_bingAccount_tv_nameAccount.setText("新浪账号：");
        }else if (accountType==3){
            fzt_bingAccount_titleName.setText("绑定微信账号");
            fzt_bingAccount_et_bankType.setHint("请填写你需要绑定的微信账号");
            fzt_bingAccount_tv_nameAccount.setText("微信账号：");
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap plays the bg_alpha fade before the switch acts on it.
        AnimationUtils au = new AnimationUtils();
        v.startAnimation(au.loadAnimation(BingAccountActivity.this,
                R.anim.bg_alpha));
        switch (v.getId()) {
            case R.id.fzt_bingAccount_relayout_title:
                finish();
                break;
            case R.id.fzt_bingAccount_tv_delete:
                fzt_bingAccount_relayout_notice.setVisibility(View.GONE);
                break;
            case R.id.fzt_bingAccount_tv_confirm:
                // Maps type 1 to RESULT_OK, 2 to 2 and anything else to 3; for example, type 3
                // returns resultCode 3. The result carries no data, and the entered text is never
                // read.
                if (accountType==1){
                    setResult(RESULT_OK,null);
                }else if (accountType==2){
                    setResult(2,null);
                }else {
                    setResult(3,null);
                }
                // finish runs after setResult, so the calling activity's onActivityResult receives
                // the code set just above.
                finish();
                break;
        }
    }
}
