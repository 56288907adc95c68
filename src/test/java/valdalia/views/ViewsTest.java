/*
 * Renders custom views with Robolectric's native graphics: draw measures a view exactly, lays it
 * out, paints it into an ARGB bitmap and returns one pixel, and the tests check those colours or
 * the text handed to drawText on a subclassed Canvas. attrs builds AttributeSets from alternating
 * attribute IDs and string values. Dot lines, graphs and graph frames, GraphView, the switch, text
 * views with asset fonts and swipe pagers whose continuous mode repeats the item list are covered.
 * Idling the main looper drives animations and pager layout.
 */
package valdalia.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valdalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import testsupport.AppRunner;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
	/**
	 * A fresh activity per test, since JUnit creates a new instance for each.
	 */
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	static AttributeSet attrs(Object... pairs) {
		org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
		// Arguments must alternate an Integer id and a String value; an odd count throws
		// ArrayIndexOutOfBoundsException and a wrong type ClassCastException.
		for (int i = 0; i < pairs.length; i += 2) builder.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
		return builder.build();
	}

	/** lays the view out at w x h, draws it and returns the colour at (x, y) */
	static int draw(View view, int w, int h, int x, int y) {
		// EXACTLY specs force the view to w x h whatever size it would ask for.
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	@Test
	public void dotLinesDrawTheSelectedDot() {
		IDDotLineView dots = new IDDotLineView(activity, attrs(R.attr.betweenSpace, "4px"));
		dots.setDotCount(3);
		dots.setSelectedDot(1);
		// With three dots and index 1 selected, the centre of the 200 px width is expected in one
		// colour and a point 13 px to its left in the other.
		assertEquals(0xFF1E6FD9, draw(dots, 200, 40, 100, 20));
		assertEquals(0xFFB0B0B0, draw(dots, 200, 40, 87, 20));

		DotLine line = new DotLine(activity, attrs());
		Paint normal = new Paint();
		normal.setColor(Color.GRAY);
		Paint selected = new Paint();
		selected.setColor(Color.RED);
		line.setPaints(normal, selected);
		// Dot 0 is selected, so x=80 is expected on the red selected dot and x=100 on a gray one.
		line.setIndividualSize(20, 20, 8);
		line.setTotal(3);
		line.setSelected(0);
		assertEquals(Color.RED, draw(line, 200, 40, 80, 20));
		assertEquals(Color.GRAY, draw(line, 200, 40, 100, 20));
	}

	@Test
	public void graphsDrawTheirPathsInsideTheFrame() {
		Path line = new Path();
		line.moveTo(0, 5);
		line.lineTo(10, 5);
		// The path runs along y=5 across the whole 0..10 range, so on a 200 x 100 view the centre
		// pixel (100, 50) lies on the red 4 px stroke.
		AttributeSet graphAttrs = attrs(R.attr.paintColor, "#ff0000", R.attr.paintStyle, "stroke", R.attr.paintWidth, "4px", R.attr.maxX, "10", R.attr.maxY, "10");
		IDGraphView graph = new IDGraphView(activity, graphAttrs);
		graph.setPath(line);
		assertEquals(Color.RED, draw(graph, 200, 100, 100, 50));
		valdalia.views.graph.IDGraphView graph2 = new valdalia.views.graph.IDGraphView(activity, graphAttrs);
		graph2.setPath(line);
		assertEquals(Color.RED, draw(graph2, 200, 100, 100, 50));
		valdalia.views.graph.IDGraphBars bars = new valdalia.views.graph.IDGraphBars(activity);
		bars.setModeCount(5);
		graph2.addDelegate(bars);
		graph2.setMaxX(20);
		// Draws the bars after attaching them and changing maxX; only the absence of an exception
		// is checked.
		draw(bars, 10, 10, 0, 0);

		AttributeSet frameAttrs = attrs(R.attr.leftLayout, "@android:layout/simple_list_item_1", R.attr.leftInset, "30px", R.attr.paddingInset, "10px", R.attr.bottomInset, "20px");
		for (android.widget.FrameLayout frame : Arrays.asList(new IDGraphFrameLayout(activity, frameAttrs),
				new valdalia.views.graph.IDGraphFrameLayout(activity, frameAttrs))) {
			View inner = new View(activity);
			inner.setBackgroundColor(Color.BLUE);
			frame.addView(inner);
			// At (35, 75) the pixel belongs to the blue inner view.
			assertEquals(Color.BLUE, draw(frame, 200, 100, 35, 75));
			assertEquals(40, frame.getChildAt(0).getWidth());
			// The inner view starts at leftInset 30 and ends at 100 - bottomInset 20 = 80.
			assertEquals(30, inner.getLeft());
			assertEquals(80, inner.getBottom());
			int wrap = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			inner.setLayoutParams(new android.widget.FrameLayout.LayoutParams(100, 100));
			frame.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), wrap);
			// With a 100 px child and unspecified height, the frame measures 100 + bottomInset 20
			// = 120.
			assertEquals(120, frame.getMeasuredHeight());
			frame.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), wrap);
			// A second measure gives the same height, so the inset is not added again.
			assertEquals(120, frame.getMeasuredHeight());
		}

		GraphView old = new GraphView(activity, attrs());
		Paint bar = new Paint();
		bar.setColor(Color.GREEN);
		// A bar graph with values 1000 and 500: the first bar reaches (50, 10) in green while
		// (150, 10) above the shorter bar stays transparent.
		old.setGraphType(GraphView.BAR).setGraphValues(new int[]{1000, 500}, null, null)
				.setGraphPaint(new Paint(), new Paint(), new Paint(), bar, new Paint(), new Paint());
		assertEquals(Color.GREEN, draw(old, 200, 100, 50, 10));
		assertEquals(0, draw(old, 200, 100, 150, 10));
	}

	@Test
	public void viewsMadeInCodeDrawWithTheirDefaults() {
		// Views built from a context alone must draw with their defaults; a click then checks the
		// switch.
		GraphView old = new GraphView(activity);
		old.setGraphValues(new int[]{500}, new String[]{"0", "10"}, null);
		draw(old, 200, 100, 0, 0);
		IDSwitchView toggle = new IDSwitchView(activity);
		draw(toggle, 60, 30, 0, 0);
		toggle.performClick();
		assertTrue(toggle.isChecked());
	}

	/** bars on graph's scale, laid out 200 x 40 */
	private valdalia.views.graph.IDGraphBars barsOver(valdalia.views.graph.IDGraphView graph) {
		valdalia.views.graph.IDGraphBars bars = new valdalia.views.graph.IDGraphBars(activity);
		// Takes the graph's scale before layout.
		bars.update(graph);
		bars.layout(0, 0, 200, 40);
		return bars;
	}

	/** a zero step would draw labels forever: the canvas fails after 100 (the timeout alone can't stop a busy loop) */
	@Test(timeout = 60000)
	public void graphBarsWithAZeroStepEndTheirDraw() {
		valdalia.views.graph.IDGraphView graph = new valdalia.views.graph.IDGraphView(activity);
		// maxX 0 gives the first zero-step case.
		graph.setMaxX(0);
		valdalia.views.graph.IDGraphBars bars = barsOver(graph);
		int[] labels = {0};
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)) {
			@Override public void drawText(String text, float x, float y, Paint paint) {
				// Fails the draw once 100 labels are reached, breaking what would be an endless
				// loop.
				assertTrue("endless labels", ++labels[0] < 100);
			}
		};
		bars.setModeCount(4);
		bars.draw(canvas);
		graph.setMaxX(10);
		// A second zero-step case, with a nonzero range but a zero mode difference.
		bars.setModeDifference(0, 0);
		bars.draw(canvas);
	}

	@Test
	public void textViewsKeepTheirStyleAndMissingDefaultsGiveFalse() {
		// A missing asset returns false; defaultFonts is then cleared so no default font applies.
		assertFalse(IDTextView.setDefaultFonts(activity, "missing.ttf"));
		IDTextView.defaultFonts = null;
		// Without default fonts, the bold style yields a bold typeface.
		assertTrue(new IDTextView(activity, attrs(android.R.attr.textStyle, "bold")).getTypeface().isBold());
		IDTextView.setDefaultFonts(activity, "DejaVuSans.ttf");
		IDTextView text = new IDTextView(activity, attrs(android.R.attr.textStyle, "bold"));
		// With a default font, bold may appear as a bold typeface or as fake bold on the paint.
		assertTrue(text.getTypeface().isBold() || text.getPaint().isFakeBoldText());
		// Clears the static so later views are unaffected.
		IDTextView.defaultFonts = null;
	}

	@Test
	public void switchFadesToItsCheckedBackground() {
		IDSwitchView view = new IDSwitchView(activity, attrs(R.attr.onBackground, "#00ff00", R.attr.offBackground, "#ff0000", R.attr.animationDuration, "100"));
		// Lets pending setup tasks run before reading the off colour.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals(Color.RED, draw(view, 60, 30, 5, 5));
		view.performClick();
		assertTrue(view.isChecked());
		// This draw starts the fade; idling 200 ms covers the 100 ms duration, so it ends on the
		// on colour.
		draw(view, 60, 30, 5, 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(Color.GREEN, draw(view, 60, 30, 5, 5));
	}

	@Test
	public void textViewTakesItsFontFromAssets() {
		IDTextView text = new IDTextView(activity, attrs(R.attr.font_name, "DejaVuSans.ttf"));
		// getFont returns the same Typeface instance the view received.
		assertSame(IDTextView.getFont(activity, "DejaVuSans.ttf"), text.getTypeface());
		text.setText("Hello");
		draw(text, 100, 30, 0, 0);
	}

	@Test
	public void swipeViewsPageThroughTheirItems() {
		ArrayList<String> entered = new ArrayList<>();
		IDSwipeView pager = new IDSwipeView(activity, attrs(R.attr.continuous, "true"));
		IDSwipeViewAdapter<String> adapter = new IDSwipeViewAdapter<String>(android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b", "c"))) {
			@Override public void onEnterView(int index, String item) { entered.add(index + item); }
			@Override public View getView(View view, int position, String item) {
				((TextView) view).setText(item);
				return view;
			}
		};
		pager.setAdapter(adapter);
		// In continuous mode with three items, position 4 is index 4 mod 3 = 1, item "b".
		pager.setCurrentItem(4, false);
		activity.setContentView(pager);
		shadowOf(Looper.getMainLooper()).idle();
		// Continuous mode reports 303 positions for three items.
		assertEquals(303, adapter.getCount());
		assertEquals("1b", entered.get(entered.size() - 1));
		// getViewAtPosition takes the list index, not the pager position.
		assertEquals("b", ((TextView) adapter.getViewAtPosition(1)).getText().toString());

		ArrayList<String> old = new ArrayList<>();
		SwipeItemView<String> items = new SwipeItemView<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("x", "y"))) {
			@Override public View getView(View view, int position, String object) { return view; }
			@Override public void onEnterView(int position, String object) { old.add(position + object); }
		};
		activity.setContentView(items);
		shadowOf(Looper.getMainLooper()).idle();
		// The older SwipeItemView reports entering index 1 with "y".
		items.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1y", old.get(old.size() - 1));
	}

	@Test
	public void graphBarsDrawTheirLabels() {
		valdalia.views.graph.IDGraphView graph = new valdalia.views.graph.IDGraphView(activity);
		graph.setMaxX(10);
		valdalia.views.graph.IDGraphBars bars = barsOver(graph);
		ArrayList<String> labels = new ArrayList<>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)) {
			@Override public void drawText(String text, float x, float y, Paint paint) {
				// Reduces x to the label's centre; left-aligned text is shifted by half its
				// measured width.
				labels.add(text + "@" + Math.round(paint.getTextAlign() == Paint.Align.CENTER ? x : x + paint.measureText(text) / 2));
			}
		};
		bars.setModeValues(new float[]{0, 5});
		bars.setFormat("%.0f kWh");
		bars.draw(canvas);
		bars.setModeCount(2);
		bars.setFormatter(value -> "x" + (int) value);
		bars.draw(canvas);
		bars.setFormat(null);
		bars.draw(canvas);
		// On a 200 px width with maxX 10, values 0, 5 and 10 land at x 0, 100 and 200: first the
		// format on the two mode values, then the formatter over two modes, then the default
		// number text once the format is null.
		assertEquals("[0 kWh@0, 5 kWh@100, x0@0, x5@100, x10@200, 0.0@0, 5.0@100, 10.0@200]", labels.toString());
	}

	@Test
	public void continuousSwipeEntersEachItemOnce() {
		ArrayList<Integer> entered = new ArrayList<>();
		IDSwipeView pager = new IDSwipeView(activity, attrs(R.attr.continuous, "true"));
		pager.setAdapter(new IDSwipeViewAdapter<String>(android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "f", "g"))) {
			@Override public void onEnterView(int index, String item) { entered.add(index); }
			@Override public View getView(View view, int position, String item) { return view; }
		});
		activity.setContentView(pager);
		// Position 13 with seven items is index 6; ten drags of -25 px, a release and 60 frames of
		// 16 ms let the pager settle one page on, which wraps to index 0 and must be entered
		// exactly once.
		pager.setCurrentItem(13, false);
		shadowOf(Looper.getMainLooper()).idle();
		entered.clear();
		pager.beginFakeDrag();
		for (int i = 0; i < 60; i++) {
			if (i < 10) pager.fakeDragBy(-25);
			if (i == 10) pager.endFakeDrag();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		assertEquals("[0]", entered.toString());
	}

	@Test
	public void continuousSwipeKeepsItsViewsWhenTheListShrinks() {
		ArrayList<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));
		IDSwipeView pager = new IDSwipeView(activity, attrs(R.attr.continuous, "true"));
		IDSwipeViewAdapter<String> adapter = new IDSwipeViewAdapter<String>(android.R.layout.simple_list_item_1, items) {
			@Override public void onEnterView(int index, String item) {}
			@Override public View getView(View view, int position, String item) { return view; }
		};
		pager.setAdapter(adapter);
		pager.setCurrentItem(4, false);
		activity.setContentView(pager);
		shadowOf(Looper.getMainLooper()).idle();
		items.remove(2);
		adapter.notifyDataSetChanged();
		// After one item is removed, views for the remaining indices 0 and 1 still exist.
		assertTrue(adapter.getViewAtPosition(0) != null && adapter.getViewAtPosition(1) != null);
		items.clear();
		adapter.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		// Once the list is empty, no view is kept at index 0.
		assertEquals(null, adapter.getViewAtPosition(0));
	}
}
