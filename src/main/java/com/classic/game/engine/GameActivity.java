/*
 * Base activity for a game. Subclasses set resource ids, timings and the ad unit in SetRes, and
 * this class builds the frame bitmap, view and engine and passes lifecycle and touch events on.
 * onCreate extracts the APK assets and loads the native library. The first onStart reads the game
 * from a raw resource, creates the engine and starts it, and pause, resume and destroy are then
 * queued to the engine. The frame bitmap is static, so later instances reuse the one sized to the
 * display.
 */
package com.classic.game.engine;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

public abstract class GameActivity extends Activity 
{
		/**
		 * RGB_565 is used for the shared bitmap and passed to the library init call.
		 */
		private static Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
		private static Bitmap sharedBitmap;
		private CSGEngine engine;
		private ActivityEngineListener listener = new ActivityEngineListener(this);
		FrameView frameView;		
		private FrameLayout surfaceFrame;
		private LinearLayout adContainer;
	    private AdView adView;
	    protected String adUnitId;
	    protected int resourceId=0;
	    protected int frameLayoutId=0;
	    protected int layoutId=0;
		protected int adLayoutId=0;
	    protected int frameTime=30;
	    /**
	     * Default native buffer size: 0x300000 is 3,145,728 bytes.
	     */
	    protected int bufferSize=0x300000;
	    
	    private String assetName;
	    private AssetExtractor extractor;
	    private String extractedPath;
	    
	    
	    /**
	     * Called in onCreate before anything else. It must set frameLayoutId, adLayoutId, layoutId
	     * and resourceId to views and a game that InitGameLayout can find.
	     */
	    protected abstract void SetRes();
	    
	    
	    /**
	     * Falls back to a default unit id when adUnitId is null, then adds a banner to the ad
	     * container and requests an ad.
	     */
	    void AddADView() {
	    	if (adUnitId == null)
	    		adUnitId = "YOUR_AD_UNIT_ID";
			adView = new AdView(this, AdSize.BANNER, adUnitId);
			adContainer.addView(adView);
			adView.loadAd(new AdRequest());
	    }
		
		void InitGameLayout() {			
			
			// Created once per process at the display's pixel size; for example, 480x800 in
			// RGB_565 takes 768,000 bytes.
			if(sharedBitmap==null) {
				Display display=getWindowManager().getDefaultDisplay();
				DisplayMetrics metrics=new DisplayMetrics();
				display.getMetrics(metrics);
				sharedBitmap=Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, bitmapConfig);
			}
			
			frameView=new FrameView(this,sharedBitmap);
			// The game comes from resourceId as a byte buffer, so the engine opens it with
			// OpenFromBuffer.
			byte[] s=ReadGameRes();
			engine = new CSGEngine(this,s, sharedBitmap,bufferSize,listener);
			
			surfaceFrame=(FrameLayout)findViewById(frameLayoutId);
			adContainer = (LinearLayout) findViewById(adLayoutId);
			AddADView();
			surfaceFrame.addView(frameView);
			LinearLayout opLayer=(LinearLayout)findViewById(layoutId);
			// Keeps the control layer drawn above the surface view.
			surfaceFrame.bringChildToFront(opLayer);
			// Must come before StartPlayer, because the handler puts in its default only if the
			// value is still zero when it is created.
			engine.SetFrameTime(frameTime);
			engine.StartPlayer();
		}
		
		/**
		 * Reads the asset named by assetName; returns null when no name is set or reading fails.
		 */
		byte[] ReadGameFile() {
			if(assetName==null)
				return null;
			else {
				AssetManager am=getResources().getAssets();
				
				try {
					InputStream is=am.open(assetName);
					byte s[]=new byte[is.available()];
					is.read(s);
					return s;				
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		/**
		 * Returns null when resourceId is 0 or reading fails; once opened, the stream is closed in
		 * every case.
		 */
		byte[] ReadGameRes() {
			if(resourceId==0)
				return null;
			else {
				
				InputStream is=getResources().openRawResource(resourceId);
				if(is==null)
					return null;
				try {
					byte s[]=new byte[is.available()];
					is.read(s);
					return s;				
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				} finally {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	    @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			MobclickAgent.c(this);
			setPersistent(true);			
			SetRes();
			extractor = new AssetExtractor(this);
			ApplicationInfo appinfo = this.getApplicationInfo();
			// Extraction runs on each create but copies only once; the path is null if it failed.
			extractedPath = extractor.Extract(appinfo.sourceDir,
					getPackageName());
			CSGEngine.Init(this, bitmapConfig);
		}
		
		@Override
	    public void onDestroy() {
	   	 	if(adView!=null)
			adView.destroy();
	   	 // Teardown is queued and runs on the engine thread after the activity has finished
	   	 // destroying.
	   	 super.onDestroy();	   	 
			if(engine!=null)
				engine.DestroyPlayer();								
	    }
	    
		@Override
		public void onPause() {		
			super.onPause();
			MobclickAgent.onPause(this);
			if(engine!=null)
				engine.PausePlayer();			
		}		
	    
	    @Override
		public void onResume() {
			super.onResume(); 
			MobclickAgent.onResume(this);
			if(engine!=null)
				engine.ResumePlayer();		
			}

		@Override
		public void onStart() {
	    	super.onStart();
	    	// The engine is built only on the first start; later starts reuse it, so the game
	    	// survives a stop and restart.
	    	if(engine==null)
	    		InitGameLayout();		 
	    }
	
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	    	int x=(int)(event.getX());
	    	int y=(int)(event.getY());	    	
			// Touch actions map to engine codes: down 0x20, move 0x22, up 0x21. Other actions are
			// ignored but still consumed, and coordinates are view pixels truncated to int.
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				engine.PushMouseEvent(x, y,0x20);
				break;
			case MotionEvent.ACTION_MOVE:
				engine.PushMouseEvent(x, y,0x22);
				break;
			case MotionEvent.ACTION_UP:
				engine.PushMouseEvent(x, y,0x21);
				break;
			}
			return true;
		}	    
}
