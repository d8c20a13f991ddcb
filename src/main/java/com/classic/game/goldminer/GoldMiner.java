/*
 * Configures a game activity by filling inherited resource, layout, timing, ad and buffer fields,
 * then shows the main layout on creation.
 */
package com.classic.game.goldminer;

import android.os.Bundle;

import com.classic.game.engine.GameActivity;

public class GoldMiner extends GameActivity {
	@Override
	protected void SetRes() {
		resourceId = R.raw.game;
		frameLayoutId = R.id.rootLayout;
		layoutId = R.id.adLayout;
		adLayoutId = R.id.adContainer;
		frameTime = 20;
		adUnitId = "YOUR_AD_UNIT_ID";
		// Evaluates to 3,145,728, three times 1024 squared.
		bufferSize = 3 * 1024 * 1024;
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}
}
