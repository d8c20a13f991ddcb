/*
 * Shows the engine's frame bitmap on a surface sized to that bitmap, repainting it whole when the
 * engine or the surface asks. The surface's pixel format follows the bitmap's config, and the
 * bitmap reference is dropped when the surface is destroyed.
 */
package com.classic.game.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class FrameView extends SurfaceView implements
		android.view.SurfaceHolder.Callback {
	private Bitmap bitmap;
	private SurfaceHolder holder;

	public FrameView(Context context, Bitmap bitmap) {
		super(context);
		this.bitmap = bitmap;
		holder = getHolder();
		holder.addCallback(this);
	}

	/**
	 * Every call draws the full bitmap at the origin. lockCanvas returns null while no surface is
	 * ready, and then nothing is drawn.
	 */
	public final void Update(int x1, int y1, int x2, int y2) {

		Canvas c = holder.lockCanvas();
		if (c != null) {
			c.drawBitmap(bitmap, 0, 0, null);
			holder.unlockCanvasAndPost(c);
		}
	}

	public final void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {		
		Update(0, 0, width - 1, height - 1);
	}
		
	public final void surfaceCreated(SurfaceHolder holder) {		
		// A fixed size makes the surface buffer match the bitmap, and the system scales it to the
		// view.
		this.holder.setFixedSize(bitmap.getWidth(), bitmap.getHeight());
		Bitmap.Config config=bitmap.getConfig();
		if(config==Bitmap.Config.RGB_565)
			this.holder.setFormat(PixelFormat.RGB_565);
		else if(config==Bitmap.Config.ARGB_8888)
			this.holder.setFormat(PixelFormat.RGBA_8888);
		this.holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
	}

	public final void surfaceDestroyed(SurfaceHolder holder) {
		bitmap=null;
	}

}
