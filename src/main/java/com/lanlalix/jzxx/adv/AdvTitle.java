package com.lanlalix.jzxx.adv;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AdvTitle extends LinearLayout
{

    public AdvTitle(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * Rebuilds the title as one white 14sp TextView. The loop sets its text once, to
     * advs[currentIndex], and only when currentIndex is below count.
     */
    public void generatePageControl(int currentIndex, int count, List<Adv> advs){
    	this.removeAllViews();
    	TextView tv = new TextView(this.getContext());
    	tv.setTextColor(Color.rgb(0xff, 0xff, 0xff));
    	tv.setTextSize(14);
    	for(int j = 0; j < count; j ++){
            if(j == currentIndex) {
            tv.setText(advs.get(currentIndex).getMessage());
            }
        }
    	this.addView(tv);
    }
}
