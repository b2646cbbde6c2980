/*
 * Android drawing helpers exposed to BA code. setProgressDrawable stacks a corner drawable under a
 * left-clipped gradient so a ProgressBar fills from the left. The two tiled drawables share one
 * paint whose BitmapShader repeats a pattern scaled to one tile; that shader exists only after
 * Initialize or InitializeWithPattSize has run, so draw needs one of them first.
 */
package com.dorravia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.LabelWrapper;

/**
 * Window flags, label shadows, progress bar styling and tiled bitmap drawables.
 */
@BA.ShortName("Display")
public class Display {

	public static int getWINFLAG_KEEPSCREENON() {
		return WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
	}

	public void SetWindowFlags(BA ba, int Flags) {
		// Needs a BA tied to an activity; flags are only added here, never cleared.
		SetWindowFlags(ba.activity.getWindow(), Flags);
	}

	public void SetWindowFlags(Window window, int Flags) {
		window.addFlags(Flags);
	}

	public void TextViewLabelShadow(LabelWrapper Label, float Radius, float Dx, float Dy, int Color) {
		Label.getObject().setShadowLayer(Radius, Dx, Dy, Color);
	}

	/** The gradient fills the progress part, clipped from the left; the corner drawable the rest. */
	public static void setProgressDrawable(ProgressBar Bar, Drawable Gradient, Drawable Corner) {
		LayerDrawable layers = new LayerDrawable(new Drawable[] {Corner, new ClipDrawable(Gradient, Gravity.LEFT, ClipDrawable.HORIZONTAL)});
		// ProgressBar finds its layers by these ids and sets the level of the progress layer; the
		// ClipDrawable shows that share of the gradient, so progress 50 of 100 reveals its left
		// half.
		layers.setId(0, android.R.id.background);
		layers.setId(1, android.R.id.progress);
		Bar.setProgressDrawable(layers);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
			return ((BitmapDrawable) drawable).getBitmap();
		// Drawables without a size report 0 or -1, so each side is raised to at least 1 pixel, the
		// smallest bitmap createBitmap accepts.
		Bitmap b = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
		drawable.draw(c);
		return b;
	}

	/** A bitmap scaled to one tile's size and repeated over the bounds. */
	private abstract static class TiledDrawable extends Drawable {
		public final Shader.TileMode TileMode_REPEAT = Shader.TileMode.REPEAT;
		protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		protected void tile(Bitmap Pattern, int TileWidth, int TileHeight, Shader.TileMode Mode) {
			// Scaled with filtering to one tile, each side at least 1 pixel; the shader then
			// repeats it in both directions with the given mode.
			Bitmap t = Bitmap.createScaledBitmap(Pattern, Math.max(1, TileWidth), Math.max(1, TileHeight), true);
			paint.setShader(new BitmapShader(t, Mode, Mode));
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			// Reported as translucent whatever the pattern holds, so views never treat it as
			// opaque.
			return PixelFormat.TRANSLUCENT;
		}
	}

	@BA.ShortName("BitmapDrawableExtra")
	public static class BitmapDrawableExtra extends TiledDrawable {
		private int gravity = Gravity.CENTER;

		public void Initialize(Bitmap Pattern, int TileWidth, int TileHeight, Shader.TileMode Mode) {
			tile(Pattern, TileWidth, TileHeight, Mode);
		}

		/** Where the tiles start: at the left edge for LEFT, else centred. */
		public void setGravity(int Gravity) {
			gravity = Gravity;
			invalidateSelf();
		}

		@Override
		public void draw(Canvas canvas) {
			Rect r = getBounds();
			Matrix m = new Matrix();
			// Moves the shader's tile grid to the bounds' left edge or its centre column; with
			// bounds from 0 to 200 and centred gravity, a tile starts at x 100.
			m.setTranslate((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? r.left : r.centerX(), r.top);
			paint.getShader().setLocalMatrix(m);
			canvas.drawRect(r, paint);
		}
	}

	/** A tiled pattern in a rounded rectangle, with a border line set before it is initialised. */
	@BA.ShortName("BitmapDrawableCorner")
	public static class BitmapDrawableCorner extends TiledDrawable {
		private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
		private int width, height;
		private float radius;

		public void BorderLine(int Width, int Color) {
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(Width);
			border.setColor(Color);
		}

		public void InitializeWithPattSize(Bitmap Pattern, int ViewWidth, int ViewHeight, int PatternWidth, int PatternHeight, Shader.TileMode Mode, float CornerRadius) {
			tile(Pattern, PatternWidth, PatternHeight, Mode);
			width = ViewWidth;
			height = ViewHeight;
			radius = CornerRadius;
		}

		@Override
		public int getIntrinsicWidth() {
			return width;
		}

		@Override
		public int getIntrinsicHeight() {
			return height;
		}

		@Override
		public void draw(Canvas canvas) {
			RectF r = new RectF(getBounds());
			canvas.drawRoundRect(r, radius, radius, paint);
			// A new Paint has a stroke width of 0, so no border is drawn until BorderLine sets
			// one.
			if (border.getStrokeWidth() > 0) {
				float h = border.getStrokeWidth() / 2;
				// Inset by half the stroke so the whole line falls inside the bounds; a 4-pixel
				// border is drawn on a rectangle 2 pixels in on every side.
				r.inset(h, h);
				canvas.drawRoundRect(r, radius, radius, border);
			}
		}
	}
}
