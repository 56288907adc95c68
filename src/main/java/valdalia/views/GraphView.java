/*
 * Draws a flow (filled line) chart or a bar chart from integer values, with optional labels along
 * the left axis and under the bottom axis. Configuration is done through chained setters that
 * return the view, after which onDraw computes a plot area from the view size minus the pixel
 * margins and draws labels, grid lines, the data shape and finally the two axes. Each value is
 * read as per mille of the plot height, so 1000 reaches the top of the plot. Paints created at
 * construction are plain defaults until setGraphPaint replaces them.
 */
package valdalia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import valdalia.helpers.Helpers;

@Deprecated
public class GraphView extends View {
    /**
     * Values for type; any other type draws labels and axes but no data.
     */
    public final static int FLOW = 0;
    public final static int BAR = 1;
    /**
     * When true, a horizontal grid line is drawn at every side label except the lowest one, which
     * lies on the bottom axis.
     */
    boolean drawLinesThrough = true;
    int[] values;
    String[] sideValues;
    String[] bottomValues;
    String valueTypeText;
    /**
     * Margins are stored in pixels, converted from dp by setGraphMarginDp.
     */
    float marginLeft, marginTop, marginRight, marginBottom;
    int type;
    Paint textPaint;
    Paint linePaint;
    Paint fillPaintFlow;
    Paint fillPaintBar;
    Paint outlinePaint;
    Paint strokePaint;

    public GraphView(Context context) {
        super(context);
        Initialize();
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Initialize();
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Initialize();
    }

    public void setDrawLinesThrough(boolean drawLinesThrough) {
        this.drawLinesThrough = drawLinesThrough;
    }

    private void Initialize() {
        textPaint = new Paint();
        linePaint = new Paint();
        fillPaintFlow = new Paint();
        fillPaintBar = new Paint();
        outlinePaint = new Paint();
        strokePaint = new Paint();
    }

    public GraphView setGraphMarginDp(int marginLeftDp, int marginTopDp, int marginRightDp, int marginBottomDp) {
        this.marginLeft = Helpers.convertDipToPixels(getContext(), marginLeftDp);
        this.marginTop = Helpers.convertDipToPixels(getContext(), marginTopDp);
        this.marginRight = Helpers.convertDipToPixels(getContext(), marginRightDp);
        this.marginBottom = Helpers.convertDipToPixels(getContext(), marginBottomDp);

        return this;
    }

    public GraphView setGraphValueType(String valueTypeText) {
        this.valueTypeText = valueTypeText;

        return this;
    }

    public GraphView setGraphType(int type) {
        this.type = type;

        return this;
    }

    public GraphView setGraphValues(int[] values, String[] sideValues, String[] bottomValues) {
        this.values = values;
        this.sideValues = sideValues;
        this.bottomValues = bottomValues;

        return this;
    }

    /**
     * The given paints are changed in place: text is center aligned, the line is a 2dp
     * anti-aliased stroke, fills use fill style and the outline and stroke paints get 1dp widths.
     */
    public GraphView setGraphPaint(Paint textPaint, Paint linePaint, Paint fillPaintFlow, Paint fillPaintBar, Paint outlinePaint, Paint strokePaint) {
        this.textPaint = textPaint;
        this.textPaint.setTextAlign(Paint.Align.CENTER);

        this.linePaint = linePaint;
        this.linePaint.setStrokeWidth(Helpers.convertDipToPixels(getContext(), 2f));
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStyle(Paint.Style.STROKE);

        this.fillPaintFlow = fillPaintFlow;
        this.fillPaintFlow.setStyle(Paint.Style.FILL);

        this.fillPaintBar = fillPaintBar;
        this.fillPaintBar.setStyle(Paint.Style.FILL);

        this.outlinePaint = outlinePaint;
        this.outlinePaint.setStrokeWidth(Helpers.convertDipToPixels(getContext(), 1f));
        this.strokePaint = strokePaint;
        this.strokePaint.setStrokeWidth(Helpers.convertDipToPixels(getContext(), 1f));
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);

        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //calculate general width and height
        float width = getWidth() - marginLeft - marginRight;
        float height = getHeight() - marginTop - marginBottom;
        // Without values only the message is drawn, placed at the middle of the plot size without
        // adding the margins.
        if (values == null) {
            //no values message
            canvas.drawText("No values set", width / 2f, height / 2f, textPaint);
        } else {
            //draw the value type label
            if (valueTypeText != null) {
                // The label is centered at half the left margin and half the top margin, above the
                // side labels.
                canvas.drawText(valueTypeText, marginLeft / 2f, marginTop / 2f, textPaint);
            }

            int textOffset = Helpers.convertDipToPixels(getContext(), 10f);
            int textSideOffset = Helpers.convertDipToPixels(getContext(), 8f);

            //draw side texts
            if (sideValues != null) {
                for (int i = 0; i < sideValues.length; i++) {
                    // Spreads the labels evenly from bottom to top: with 5 labels and a 400 pixel
                    // plot, label 0 sits at marginTop + 400 and label 4 at marginTop, 100 pixels
                    // apart.
                    float posY = marginTop + (height / (sideValues.length - 1)) * (sideValues.length - i - 1);
                    // Side labels are centered in the left margin and pushed down by 8dp so the
                    // text sits near its grid line.
                    canvas.drawText(sideValues[i], marginLeft / 2f, posY + textSideOffset, textPaint);

                    if (i != 0 && drawLinesThrough) {
                        canvas.drawLine(marginLeft, posY, marginLeft + width, posY, strokePaint);
                    }
                }
            }

            //draw bottom text
            if (bottomValues != null) {
                // Each bottom label is centered in one of equal-width columns, so column i is
                // centered at marginLeft + barWidth * i + barWidth / 2.
                float barWidth = width / bottomValues.length;

                for (int i = 0; i < bottomValues.length; i++) {
                    // Labels containing a newline are drawn as two lines at half text size.
                    if (bottomValues[i].indexOf('\n') == -1) {
                        // Single-line labels are placed roughly in the middle of the bottom
                        // margin.
                        canvas.drawText(bottomValues[i], marginLeft + (width / bottomValues.length) * i + (barWidth / 2f), textOffset / 2 + marginTop + height + marginBottom / 2f, textPaint);
                    } else {
                        //split at the line break and draw both lines at half text size
                        float oldTextSize = textPaint.getTextSize();
                        // The text size is halved only for this label and restored afterwards, so
                        // the shared paint keeps its size for later labels.
                        textPaint.setTextSize(oldTextSize / 2f);

                        Rect rcText = new Rect();
                        // The bounds are measured on the whole label at half size, and their
                        // height lifts the first line above the second.
                        textPaint.getTextBounds(bottomValues[i], 0, bottomValues[i].length(), rcText);

                        canvas.drawText(bottomValues[i].substring(0, bottomValues[i].indexOf('\n')), marginLeft + (width / bottomValues.length) * i + (barWidth / 2f), textOffset + marginTop + height + marginBottom / 2f - rcText.height() - textSideOffset / 4, textPaint);
                        canvas.drawText(bottomValues[i].substring(bottomValues[i].indexOf('\n') + 1), marginLeft + (width / bottomValues.length) * i + (barWidth / 2f), textOffset + marginTop + height + marginBottom / 2f, textPaint);

                        textPaint.setTextSize(oldTextSize);
                    }
                }
            }

            //switch to type
            if (type == FLOW) {
                // The flow points use the same columns as the bottom labels, each point at the
                // center of its column.
                float segment = width / values.length;

                //draw values
                Path polyLine = new Path();
                Path fill = new Path();

                // Both paths start on the bottom axis under the first point so the fill has a flat
                // base.
                polyLine.moveTo(marginLeft + (segment / 2f), marginTop + height);
                fill.moveTo(marginLeft + (segment / 2f), marginTop + height);

                for (int i = 0; i < values.length; i++) {
                    // Integer math scales the value to pixels: with a 400 pixel plot, a value of
                    // 250 gives dy = 100; values above 1000 rise past the top of the plot.
                    int dy = (values[i] * (int) height) / 1000;

                    polyLine.lineTo(marginLeft + (segment * i) + (segment / 2f), marginTop + height - dy);
                    fill.lineTo(marginLeft + (segment * i) + (segment / 2f), marginTop + height - dy);
                }

                // Both paths drop back to the axis under the last point; only the fill is closed
                // into an area, while the line stays open.
                fill.lineTo(marginLeft + width - (segment / 2f), marginTop + height);
                polyLine.lineTo(marginLeft + width - (segment / 2f), marginTop + height);

                fill.close();

                // The fill is drawn first so the line stays on top of it.
                canvas.drawPath(fill, fillPaintFlow);
                canvas.drawPath(polyLine, linePaint);

            } else if (type == BAR) {
                // Bars occupy the middle 60 percent of each column, from 20 to 80 percent of its
                // width.
                float barWidth = width / values.length;

                //draw individual rectangles
                for (int i = 0; i < values.length; i++) {
                    int dy = (values[i] * (int) height) / 1000;
                    canvas.drawRect(marginLeft + (barWidth * i) + (barWidth * .2f),
                            marginTop + height - dy,
                            marginLeft + (barWidth * i) + (barWidth * .8f),
                            marginTop + height,
                            fillPaintBar);
                }
            }

            //draw lines
            canvas.drawLine(marginLeft, marginTop - textSideOffset, marginLeft, marginTop + height, outlinePaint);//vertical
            // Axes are drawn last so they cover the data edges; the vertical axis also extends 8dp
            // above the plot top.
            canvas.drawLine(marginLeft, marginTop + height, marginLeft + width, marginTop + height, outlinePaint);//horizontal
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes whatever size the spec gives, whatever its mode, so it fills the space
        // offered by the parent.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        this.setMeasuredDimension(parentWidth, parentHeight);
    }
}
