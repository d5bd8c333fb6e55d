/*
 * Shows the email settings screen, where only the back button is wired; it closes the screen with
 * a slide animation. The TextView with id password_edit is looked up into the email field.
 */
package com.lanlalix.jzxx;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SetEmailActivity extends SuperActivity implements View.OnClickListener {
        
       private ImageView emailset;
       private LinearLayout myacclay;
       private TextView email;
       private String emailName; 
       
       // headbar 返回
       private Button backbtn;
       @Override
       public void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              setContentView(R.layout.my_email_set);
              init();
              
       }

       private void init() {
              backbtn = (Button) findViewById(R.id.back_btn);
              backbtn.setOnClickListener(this);
              email = (TextView) findViewById(R.id.password_edit);
       }
       
       @Override
       public void onClick(View v) {
              switch (v.getId()) {
              case R.id.back_btn:
                     finish();
                     // Applying the transition right after finish makes this screen slide out to
                     // the right while the previous one slides in from the left.
                     this.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
                     break;
              default:
                     break;
              }
       }
}
