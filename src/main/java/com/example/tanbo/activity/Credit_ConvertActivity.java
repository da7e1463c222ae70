/*
 * Shows the redemption-record screen by inflating its layout; it holds no other logic.
 */
package com.example.tanbo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

//兑换记录界面//
public class Credit_ConvertActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit__convert);
    }
}
