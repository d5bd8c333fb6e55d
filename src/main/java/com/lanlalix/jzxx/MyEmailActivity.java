/*
 * Shows the signed-in user's bound email, or a smaller grey prompt when none is bound, and opens
 * SetEmailActivity from the set icon.
 */
package com.lanlalix.jzxx;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyEmailActivity extends SuperActivity implements
	View.OnClickListener {
    private LinearLayout myacclay;
    private Button backbtn;
    private ImageView emailset;
    private TextView emailName;
    private String ename;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.my_email_main);
	init();
    }

    @SuppressLint("ResourceAsColor")
    private void init() {
	backbtn = (Button) findViewById(R.id.back_btn);
	backbtn.setOnClickListener(this);
	emailset = (ImageView) findViewById(R.id.set_email);
	emailset.setOnClickListener(this);
	
	emailName = (TextView) findViewById(R.id.email_name);
	// Read only once during onCreate, so returning from SetEmailActivity does not refresh this
	// text.
	ename = Setting.USER.getUser().getEmail();
	// Both null and an empty string count as no email bound.
	if(ename != null && !"".equals(ename)){
	    emailName.setText(ename);
	}else{
	    emailName.setText("您还没有绑定邮箱，点击右边进行绑定");
	    emailName.setTextSize(12);
	    emailName.setTextColor(getResources().getColor(R.color.grav_color));
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.back_btn:
	    finish();
	    break;
	case R.id.set_email:
	    moveToActivity(SetEmailActivity.class, false);
	    // The slide transition is applied right after the start call so it animates this
	    // navigation.
	    overridePendingTransition(R.anim.slide_right_in,
			    R.anim.slide_left_out);
	default:
	    break;
	}
    }

}
