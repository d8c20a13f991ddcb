package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ad service's banner view: not the real ad library. It fetches no ad; once
 * loaded it shows a plain placeholder banner of the given size, and destroy() hides it.
 */
public class AdView extends TextView {
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (size.width * density));
		setMinimumHeight((int) (size.height * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
		setVisibility(View.INVISIBLE);
	}

	public void loadAd(AdRequest request) {
		setText("Ad");
		setVisibility(View.VISIBLE);
	}

	public void destroy() {
		setVisibility(View.GONE);
	}
}
