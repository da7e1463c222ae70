/*
 * Only shows the activity_problem_feedback layout; there is no other logic here.
 */
package com.example.tanbo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ProblemFeedback extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_feedback);
    }
}
