/*
 * Interpolates a single line of text between a start layout and an end layout and draws it for the
 * owning view. Setters store start or end bounds, gravity, size, color, shadow and typeface, then
 * call x(). Once the view has a size, x() runs b() and d(). b() works out where the text sits at
 * each end. d() blends the stored fraction into the current position, text size, color and shadow.
 * i(canvas) draws the ellipsized text w at the current position, scaled by D, either as text or
 * from the cached bitmap z.
 */
package com.google.android.material.internal;

import android.animation.TimeInterpolator;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.R;
import androidx.appcompat.widget.k2_2;
import androidx.core.text.o_2;
import androidx.core.view.w_2;

import animation.InterpolationUtils;

import math.ClampUtils;

/**
 * Draws a text whose position, size, color and shadow are interpolated
 * between a start state (fraction 0) and an end state (fraction 1).
 */
public final class a_2
{
	// whether the text is drawn from a cached bitmap while scaled
	private static final boolean T;
	private static final Paint U;

	// paint for the cached bitmap
	private Paint A;
	// ascent and descent of the cached bitmap text
	private float B;
	private float C;
	// current scale
	private float D;
	// current text size
	private float E;
	// drawable state
	private int[] F;
	// set when the bounds changed
	private boolean G;
	// position and text size interpolators
	private TimeInterpolator J;
	private TimeInterpolator K;
	// end state shadow: radius, dx, dy, color
	private float L;
	private float M;
	private float N;
	private int O;
	// start state shadow: radius, dx, dy, color
	private float P;
	private float Q;
	private float R_2;
	private int S;
	// whether there is room to draw
	private boolean b;
	// current fraction
	private float c;
	// start and end text colors
	private ColorStateList k;
	private ColorStateList l;
	// start draw y, end draw y, start draw x, end draw x
	private float m_3;
	private float n;
	private float o;
	private float p;
	// current draw x and y
	private float q;
	private float r;
	// end, start and current typefaces
	private Typeface s;
	private Typeface t;
	private Typeface u;
	// full text and ellipsized text
	private CharSequence v;
	private CharSequence w;
	/**
	 * True when the ellipsized text w reads right to left; it is passed into the gravity
	 * resolution in b().
	 */
	private boolean x;
	/**
	 * Whether i() should draw from the bitmap z instead of drawing text; set in I() only when T
	 * holds and the scale D is not 1.
	 */
	private boolean y;
	/**
	 * Bitmap of w rendered at the start state; built by j() and released by h().
	 */
	private Bitmap z;
	// start and end gravity
	private int g = 16;
	private int h = 16;
	// start and end text size
	private float i = 15.0F;
	private float j = 15.0F;
	private final View a;
	private final TextPaint H;
	// paint used only for measuring
	private final TextPaint I;
	// end bounds
	private final Rect e;
	// start bounds
	private final Rect d;
	// current bounds
	private final RectF f;

	static
	{
		T = false;
		U = null;
	}

	public a_2(View view)
	{
		this.a = view;
		this.H = new TextPaint(129);
		this.I = new TextPaint(this.H);
		this.e = new Rect();
		this.d = new Rect();
		this.f = new RectF();
	}

	/**
	 * Re-ellipsizes for textSize through g() and then decides on the bitmap path. The new D from
	 * g() is what makes useTexture true, so g() must run first.
	 */
	private void I(float textSize)
	{
		this.g(textSize);
		boolean useTexture;
		if (T && this.D != 1.0F)
		{
			useTexture = true;
		}
		else
		{
			useTexture = false;
		}
		this.y = useTexture;
		if (useTexture)
		{
			this.j();
		}
		w_2.T(this.a);
	}

	/**
	 * Blends each ARGB channel linearly and truncates the result. Example: ratio 0.5 blending red
	 * 0 into red 200 gives (int)(0*0.5 + 200*0.5) = 100.
	 */
	private static int a(int fromColor, int toColor, float ratio)
	{
		float inverseRatio = 1.0F - ratio;
		return Color.argb((int) (Color.alpha(fromColor) * inverseRatio + Color.alpha(toColor) * ratio),
				(int) (Color.red(fromColor) * inverseRatio + Color.red(toColor) * ratio),
				(int) (Color.green(fromColor) * inverseRatio + Color.green(toColor) * ratio),
				(int) (Color.blue(fromColor) * inverseRatio + Color.blue(toColor) * ratio));
	}

	/**
	 * Computes the end baseline n and left x p at end size j, then the start baseline m_3 and left
	 * x o at start size i, measuring w each time. Finally it drops the cached bitmap and calls
	 * I(previousTextSize) to restore the paint to the size it had before.
	 */
	private void b()
	{
		float previousTextSize = this.E;
		this.g(this.j);
		CharSequence text = this.w;
		float expandedWidth = 0.0F;
		float collapsedWidth;
		if (text != null)
		{
			collapsedWidth = this.H.measureText(text, 0, text.length());
		}
		else
		{
			collapsedWidth = 0.0F;
		}
		int endGravity = androidx.core.view.e_2.b(this.h, this.x ? 1 : 0);
		int endVertical = endGravity & 0x70;
		if (endVertical != 48)
		{
			if (endVertical != 80)
			{
				// Puts the baseline so the ascent-to-descent box is centred. Example: ascent -15
				// and descent 5 give (5+15)/2 - 5 = 5, so centerY 50 gives baseline 55.
				float offset = (this.H.descent() - this.H.ascent()) / 2.0F - this.H.descent();
				this.n = this.e.centerY() + offset;
			}
			else
			{
				this.n = this.e.bottom;
			}
		}
		else
		{
			// For top alignment the baseline sits below the top edge by the ascent; ascent is
			// negative, so it is subtracted.
			this.n = this.e.top - this.H.ascent();
		}
		int endHorizontal = endGravity & 0x800007;
		// A horizontal gravity of 1 centres the measured width, 5 aligns it to the right edge, and
		// anything else falls back to the left edge.
		if (endHorizontal != 1)
		{
			if (endHorizontal != 5)
			{
				this.p = this.e.left;
			}
			else
			{
				this.p = this.e.right - collapsedWidth;
			}
		}
		else
		{
			this.p = this.e.centerX() - collapsedWidth / 2.0F;
		}
		this.g(this.i);
		CharSequence startText = this.w;
		if (startText != null)
		{
			expandedWidth = this.H.measureText(startText, 0, startText.length());
		}
		int startGravity = androidx.core.view.e_2.b(this.g, this.x ? 1 : 0);
		int startVertical = startGravity & 0x70;
		if (startVertical != 48)
		{
			if (startVertical != 80)
			{
				float offset = (this.H.descent() - this.H.ascent()) / 2.0F - this.H.descent();
				this.m_3 = this.d.centerY() + offset;
			}
			else
			{
				this.m_3 = this.d.bottom;
			}
		}
		else
		{
			this.m_3 = this.d.top - this.H.ascent();
		}
		int startHorizontal = startGravity & 0x800007;
		if (startHorizontal != 1)
		{
			if (startHorizontal != 5)
			{
				this.o = this.d.left;
			}
			else
			{
				this.o = this.d.right - expandedWidth;
			}
		}
		else
		{
			this.o = this.d.centerX() - expandedWidth / 2.0F;
		}
		this.h();
		this.I(previousTextSize);
	}

	private void d()
	{
		this.f(this.c);
	}

	private boolean e(CharSequence text)
	{
		return (w_2.t(this.a) == 1 ? o_2.d : o_2.c).isRtl(text, 0, text.length());
	}

	/**
	 * Applies a fraction to every animated property. Bounds and position use interpolator J, text
	 * size uses K, and the shadow uses plain linear blending. The colors are blended only when the
	 * start and end lists are different objects; otherwise the end color is used as is.
	 */
	private void f(float fraction)
	{
		this.r(fraction);
		this.q = u(this.o, this.p, fraction, this.J);
		this.r = u(this.m_3, this.n, fraction, this.J);
		this.I(u(this.i, this.j, fraction, this.K));
		if (this.l != this.k)
		{
			this.H.setColor(a(this.o(), this.n(), fraction));
		}
		else
		{
			this.H.setColor(this.n());
		}
		this.H.setShadowLayer(u(this.P, this.L, fraction, null), u(this.Q, this.M, fraction, null), u(this.R_2, this.N, fraction, null),
				a(this.S, this.O, fraction));
		w_2.T(this.a);
	}

	/**
	 * Picks the real paint size and the scale D for an animated textSize. Near j, the text is
	 * drawn at j with scale 1. Otherwise it is drawn at start size i and scaled by textSize/i. The
	 * text is then re-ellipsized only when the size, typeface or bounds changed, or when there is
	 * no ellipsized text yet.
	 */
	private void g(float textSize)
	{
		if (this.v != null)
		{
			float availableWidth = this.e.width();
			float startWidth = this.d.width();
			boolean atEndSize = s(textSize, this.j);
			float newTextSize;
			boolean updateText;
			if (atEndSize)
			{
				newTextSize = this.j;
				this.D = 1.0F;
				if (this.u != this.s)
				{
					this.u = this.s;
					updateText = true;
				}
				else
				{
					updateText = false;
				}
			}
			else
			{
				newTextSize = this.i;
				if (this.u != this.t)
				{
					this.u = this.t;
					updateText = true;
				}
				else
				{
					updateText = false;
				}
				if (s(textSize, newTextSize))
				{
					this.D = 1.0F;
				}
				else
				{
					this.D = textSize / this.i;
				}
				// Ellipsis width for the start-size text must still fit the end bounds once it is
				// scaled up. Example: i=15, j=30, start width 100, end width 150 give ratio 2.
				// Since 200 > 150, the width becomes min(75, 100) = 75.
				float sizeRatio = this.j / this.i;
				if (startWidth * sizeRatio > availableWidth)
				{
					availableWidth = Math.min(availableWidth / sizeRatio, startWidth);
				}
				else
				{
					availableWidth = startWidth;
				}
			}
			if (availableWidth > 0.0F)
			{
				// G forces re-ellipsizing after a bounds change even if the size and typeface
				// stayed the same.
				if (this.E == newTextSize && !this.G && !updateText)
				{
					updateText = false;
				}
				else
				{
					updateText = true;
				}
				this.E = newTextSize;
				this.G = false;
			}
			if (this.w == null || updateText)
			{
				this.H.setTextSize(this.E);
				this.H.setTypeface(this.u);
				this.H.setLinearText(this.D != 1.0F);
				CharSequence ellipsized = TextUtils.ellipsize(this.v, this.H, availableWidth, TextUtils.TruncateAt.END);
				if (!TextUtils.equals(ellipsized, this.w))
				{
					this.w = ellipsized;
					this.x = this.e(ellipsized);
				}
			}
		}
	}

	private void h()
	{
		Bitmap texture = this.z;
		if (texture != null)
		{
			texture.recycle();
			this.z = null;
		}
	}

	/**
	 * Renders w at the start state into a bitmap as tall as descent minus ascent. It does nothing
	 * if a bitmap already exists, the start bounds are empty or there is no text. It calls f(0),
	 * which moves the current position, color and shadow to fraction 0 as a side effect.
	 */
	private void j()
	{
		if (this.z == null && !this.d.isEmpty() && !TextUtils.isEmpty(this.w))
		{
			this.f(0.0F);
			this.B = this.H.ascent();
			this.C = this.H.descent();
			CharSequence text = this.w;
			int width = Math.round(this.H.measureText(text, 0, text.length()));
			int height = Math.round(this.C - this.B);
			if (width > 0 && height > 0)
			{
				this.z = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(this.z);
				CharSequence displayText = this.w;
				// The baseline is set at height minus descent, so the ascent area fills the top of
				// the bitmap.
				canvas.drawText(displayText, 0, displayText.length(), 0.0F, height - this.H.descent(), this.H);
				if (this.A == null)
				{
					this.A = new Paint(3);
				}
			}
		}
	}

	/**
	 * Start color for the current drawable state, or the default color when no state has been set;
	 * k must be non-null here.
	 */
	private int o()
	{
		int[] state = this.F;
		if (state != null)
		{
			return this.k.getColorForState(state, 0);
		}
		return this.k.getDefaultColor();
	}

	private void q(TextPaint paint)
	{
		paint.setTextSize(this.j);
		paint.setTypeface(this.s);
	}

	/**
	 * Interpolates the current bounds f; the top uses the start and end baselines rather than the
	 * rect tops.
	 */
	private void r(float fraction)
	{
		this.f.left = u(this.d.left, this.e.left, fraction, this.J);
		this.f.top = u(this.m_3, this.n, fraction, this.J);
		this.f.right = u(this.d.right, this.e.right, fraction, this.J);
		this.f.bottom = u(this.d.bottom, this.e.bottom, fraction, this.J);
	}

	/**
	 * Treats sizes within 0.001 as equal, so float rounding from interpolation still counts as
	 * reaching a size.
	 */
	private static boolean s(float first, float second)
	{
		return Math.abs(first - second) < 0.001F;
	}

	private static float u(float start, float end, float fraction, TimeInterpolator interpolator)
	{
		return InterpolationUtils.lerp(start, end, interpolator != null ? interpolator.getInterpolation(fraction) : fraction);
	}

	/**
	 * Reads only fontFamily from the style. A missing family yields null. The finally block
	 * recycles the TypedArray on every path.
	 */
	private Typeface w(int resId)
	{
		TypedArray attributes = this.a.getContext().obtainStyledAttributes(resId, new int[]{android.R.attr.fontFamily});
		try
		{
			String family = attributes.getString(0);
			if (family == null)
			{
				return null;
			}
			return Typeface.create(family, 0);
		}
		finally
		{
			attributes.recycle();
		}
	}

	private static boolean y(Rect rect, int left, int top, int right, int bottom)
	{
		return rect.left == left && rect.top == top && rect.right == right && rect.bottom == bottom;
	}

	/**
	 * Loads an end-state text appearance. Color and size change only when present, while the four
	 * shadow values fall back to 0 or the default when absent. The typeface is then read from the
	 * same style, and the layout is recomputed.
	 */
	public void A(int resId)
	{
		k2_2 attributes = k2_2.s(this.a.getContext(), resId, R.styleable.TextAppearance);
		int textColorIndex = R.styleable.TextAppearance_android_textColor;
		if (attributes.r(textColorIndex))
		{
			this.l = attributes.c(textColorIndex);
		}
		int textSizeIndex = R.styleable.TextAppearance_android_textSize;
		if (attributes.r(textSizeIndex))
		{
			this.j = attributes.f(textSizeIndex, (int) this.j);
		}
		this.O = attributes.k(R.styleable.TextAppearance_android_shadowColor, 0);
		this.M = attributes.i(R.styleable.TextAppearance_android_shadowDx, 0.0F);
		this.N = attributes.i(R.styleable.TextAppearance_android_shadowDy, 0.0F);
		this.L = attributes.i(R.styleable.TextAppearance_android_shadowRadius, 0.0F);
		attributes.v();
		this.s = this.w(resId);
		this.x();
	}

	public void B(ColorStateList textColor)
	{
		if (this.l != textColor)
		{
			this.l = textColor;
			this.x();
		}
	}

	public void C(int gravity)
	{
		if (this.h != gravity)
		{
			this.h = gravity;
			this.x();
		}
	}

	/**
	 * Sets the start bounds and marks them changed for g(). It only updates the room flag b;
	 * positions change on the next x().
	 */
	public void D(int left, int top, int right, int bottom)
	{
		if (!y(this.d, left, top, right, bottom))
		{
			this.d.set(left, top, right, bottom);
			this.G = true;
			this.v();
		}
	}

	public void E(ColorStateList textColor)
	{
		if (this.k != textColor)
		{
			this.k = textColor;
			this.x();
		}
	}

	public void F(int gravity)
	{
		if (this.g != gravity)
		{
			this.g = gravity;
			this.x();
		}
	}

	public void G(float textSize)
	{
		if (this.i != textSize)
		{
			this.i = textSize;
			this.x();
		}
	}

	/**
	 * The fraction is clamped to 0..1, and an unchanged value skips the whole update.
	 */
	public void H(float fraction)
	{
		float clamped = ClampUtils.clamp(fraction, 0.0F, 1.0F);
		if (clamped != this.c)
		{
			this.c = clamped;
			this.d();
		}
	}

	public void J(TimeInterpolator interpolator)
	{
		this.J = interpolator;
		this.x();
	}

	/**
	 * Stores the drawable state and returns true only when either color list is stateful, after
	 * recomputing with the new state.
	 */
	public final boolean K(int[] state)
	{
		this.F = state;
		if (this.t())
		{
			this.x();
			return true;
		}
		return false;
	}

	/**
	 * A null text always resets; equal non-null text returns early. Clearing w and the bitmap
	 * forces g() to ellipsize the new text.
	 */
	public void L(CharSequence text)
	{
		if (text != null && text.equals(this.v))
		{
			return;
		}
		this.v = text;
		this.w = null;
		this.h();
		this.x();
	}

	public void M(TimeInterpolator interpolator)
	{
		this.K = interpolator;
		this.x();
	}

	/**
	 * Uses one typeface for both ends, so g() sees no typeface change between the start and end
	 * sizes.
	 */
	public void N(Typeface typeface)
	{
		this.t = typeface;
		this.s = typeface;
		this.x();
	}

	/**
	 * Measures the full, unellipsized text at the end size and typeface with the measuring paint
	 * I, leaving the drawing paint H untouched.
	 */
	public float c()
	{
		if (this.v == null)
		{
			return 0.0F;
		}
		this.q(this.I);
		CharSequence text = this.v;
		return this.I.measureText(text, 0, text.length());
	}

	/**
	 * On the bitmap path, drawY moves from the baseline up by the scaled ascent to the bitmap's
	 * top. The canvas is scaled about the draw point, so the anchor stays fixed while the text
	 * grows or shrinks.
	 */
	public void i(Canvas canvas)
	{
		int saveCount = canvas.save();
		if (this.w != null && this.b)
		{
			float drawX = this.q;
			float baseY = this.r;
			boolean drawTexture = this.y && this.z != null;
			float ascent;
			if (drawTexture)
			{
				ascent = this.B * this.D;
			}
			else
			{
				ascent = this.H.ascent() * this.D;
				this.H.descent();
			}
			float drawY = drawTexture ? baseY + ascent : baseY;
			float scale = this.D;
			if (scale != 1.0F)
			{
				canvas.scale(scale, scale, drawX, drawY);
			}
			if (drawTexture)
			{
				canvas.drawBitmap(this.z, drawX, drawY, this.A);
			}
			else
			{
				CharSequence text = this.w;
				canvas.drawText(text, 0, text.length(), drawX, drawY, this.H);
			}
		}
		canvas.restoreToCount(saveCount);
	}

	/**
	 * Fills bounds with the end-state text box. Its width is the full text width from c(), pinned
	 * to the right edge for right-to-left text. Its height is the end-size ascent from m().
	 */
	public void k(RectF bounds)
	{
		boolean rtl = this.e(this.v);
		float left;
		if (!rtl)
		{
			left = this.e.left;
		}
		else
		{
			left = this.e.right - this.c();
		}
		bounds.left = left;
		bounds.top = this.e.top;
		bounds.right = !rtl ? left + this.c() : this.e.right;
		bounds.bottom = this.e.top + this.m();
	}

	public ColorStateList l()
	{
		return this.l;
	}

	/**
	 * Returns the height from the top of the end-size text to its baseline; ascent is negative, so
	 * it is negated.
	 */
	public float m()
	{
		this.q(this.I);
		return -this.I.ascent();
	}

	public int n()
	{
		int[] state = this.F;
		if (state != null)
		{
			return this.l.getColorForState(state, 0);
		}
		return this.l.getDefaultColor();
	}

	public float p()
	{
		return this.c;
	}

	/**
	 * True if either color list changes with state, meaning a new drawable state can change the
	 * drawn color.
	 */
	public final boolean t()
	{
		ColorStateList endColor = this.l;
		if (endColor == null || !endColor.isStateful())
		{
			ColorStateList startColor = this.k;
			if (startColor == null || !startColor.isStateful())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Drawing in i() needs both the start and end bounds to have a positive width and height.
	 */
	void v()
	{
		this.b = this.e.width() > 0 && this.e.height() > 0 && this.d.width() > 0 && this.d.height() > 0;
	}

	/**
	 * Skips recomputation until the view has a nonzero width and height, so b() never positions
	 * against an unlaid-out view.
	 */
	public void x()
	{
		if (this.a.getHeight() > 0 && this.a.getWidth() > 0)
		{
			this.b();
			this.d();
		}
	}

	/**
	 * Sets the end bounds; as with D, only the room flag b and the change mark G are updated here.
	 */
	public void z(int left, int top, int right, int bottom)
	{
		if (!y(this.e, left, top, right, bottom))
		{
			this.e.set(left, top, right, bottom);
			this.G = true;
			this.v();
		}
	}
}
