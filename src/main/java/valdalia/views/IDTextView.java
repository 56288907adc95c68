package valdalia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdalia.R;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * TextView whose typeface comes from a file under assets/fonts named by the font_name attribute,
 * with shared defaults as fallback.
 */
public class IDTextView extends TextView {

	public static final String TAG = "ValdaLia.Font";
	public static final int NORMAL = 0;
	public static final int BOLD = 1;
	public static final int ITALIC = 2;
	public static final int BOLDITALIC = 3;
	/**
	 * Soft references let cached typefaces be reclaimed under memory pressure; getFont loads them
	 * again.
	 */
	private static final Hashtable<String, SoftReference<Typeface>> fontCache = new Hashtable<String, SoftReference<Typeface>>();
	
	/**
	 * Order is regular, bold, italic, bold italic. It is null until setDefaultFonts and shared by
	 * every view.
	 */
	static String [] defaultFonts = null; 

	public IDTextView(Context context) {
		super(context);
	}

	public IDTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(this, context, attrs, R.styleable.com_valdalia_views_IDTextView, R.styleable.com_valdalia_views_IDTextView_font_name);
	}

	public IDTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(this, context, attrs, R.styleable.com_valdalia_views_IDTextView, R.styleable.com_valdalia_views_IDTextView_font_name);
	}
	
	/**
	 * Uses the given font as the default replacement for Regular, Bold, Italic and Bold Italic.
	 * Fonts are loaded from the assets/fonts directory.
	 * @return true if all fonts could be loaded
	 */
	public static boolean setDefaultFonts(Context ctx, String regular) {
		return setDefaultFonts(ctx, regular, regular, regular, regular);
	}
	
	public static boolean setDefaultFonts(Context ctx, String regular, String bold, String italic, String bolditalic) {
		// Stored before loading, so the defaults stay set even if a font fails to load.
		defaultFonts = new String[] { regular, bold, italic, bolditalic };
		// The non-short-circuit & loads and caches all four even after one fails the check. A file
		// that cannot be loaded throws, which gives false.
		try {
			return (getFont(ctx, regular) != null) &
				(getFont(ctx, bold) != null) &
				(getFont(ctx, italic) != null) &
				(getFont(ctx, bolditalic) != null);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Sets a font on a textview. This version utilizes the default replacement fonts if the
	 * font attribute is not present or the font cannot be set.
	 * @param textView TextView instance
	 * @param array R.styleable instance
	 * @param id R.styleable id
	 */
	public static void setCustomFont (View textView, Context ctx, AttributeSet attrs, int[] array, int id) {	
		TypedArray ta=ctx.obtainStyledAttributes(attrs, array);
		String customFont = ta.getString(id);
		boolean isSet = IDTextView.setCustomFont(textView, ctx, customFont);
		// Fallback runs only when the attribute is absent or empty, or loading it threw. Bold
		// italic is tested first, since such a face also reports isBold and isItalic alone. A null
		// default falls through to the next style, ending at regular.
		if(!isSet && defaultFonts != null){
			Typeface tf;
			if(textView instanceof TextView)
				tf = ((TextView)textView).getTypeface();
			else
				tf = ((Button)textView).getTypeface();
			if(tf == null) {
				/**
				 * No typeface set on the view, so just
				 * assume regular and set it to that
				 */
				setCustomFont (textView, ctx, defaultFonts[0]);
			} else {
				/**
				 * Check for the style property
				 */
				if(defaultFonts[3] != null && (tf.isBold() && tf.isItalic())) { // Does the font have the bold and italic properties
					setCustomFont (textView, ctx, defaultFonts[3]);
				} else if(defaultFonts[2] != null && tf.isItalic()) { // Does the font have the italic property
					setCustomFont (textView, ctx, defaultFonts[2]);
				} else if(defaultFonts[1] != null && tf.isBold()) { // Does the font have the bold property
					setCustomFont (textView, ctx, defaultFonts[1]);
				} else {
					setCustomFont (textView, ctx, defaultFonts[0]);
				}
			}
		}
		ta.recycle();
	}
	
	/**
	 * Attempts to load the specified font from the assets/fonts directory, using the
	 * relative path from there.
	 * @return false if no font was given or it could not be set
	 */
	private static boolean setCustomFont(View tv, Context ctx, String customFont) {
		if (TextUtils.isEmpty(customFont)) {
			return false;
		}
		// A failed load is logged and reported as false so the caller can fall back.
		try {
			Typeface tf = getFont(ctx, customFont);
			if(tv instanceof TextView)
				((TextView)tv).setTypeface(tf, ((TextView)tv).getTypefaceStyle());
		} catch (Exception e) {
			Log.e(TAG, "Could not get typeface: " + customFont, e);
			return false;
		}
		return true;
	}
	
	/**
	 * customFont must not be null, since Hashtable rejects null keys. The lookup holds the cache
	 * lock, so concurrent callers load a name once; a cleared reference is loaded again and
	 * replaced.
	 */
	public static Typeface getFont(Context ctx, String customFont) {
		synchronized (fontCache) {
	        if (fontCache.get(customFont) != null) {
	            SoftReference<Typeface> ref = fontCache.get(customFont);
	            if (ref.get() != null) {
	                return ref.get();
	            }
	        }
			Typeface tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/"+customFont);
			fontCache.put(customFont, new SoftReference<Typeface>(tf));
			return tf;
		}
	}
	
	@Override
	public void setTypeface(Typeface tf, int aStyle) {
		// A default is chosen only when no typeface is given. aStyle also selects which default,
		// and TextView fakes whatever bold or italic the chosen typeface lacks.
		if(tf == null && defaultFonts != null) {
			if(defaultFonts[3] != null && aStyle == Typeface.BOLD_ITALIC) {
				tf = getFont(getContext(), defaultFonts[3]);
			} else if(defaultFonts[2] != null && aStyle == Typeface.ITALIC) {
				tf = getFont(getContext(), defaultFonts[2]);
			} else if(defaultFonts[1] != null && aStyle == Typeface.BOLD) {
				tf = getFont(getContext(), defaultFonts[1]);
			} else {
				tf = getFont(getContext(), defaultFonts[0]);
			}
		}
		super.setTypeface(tf, aStyle);
	}

}
