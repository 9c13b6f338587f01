/*
 * Renders a wrapped tablature-style grid in which the notes of a Jalrino are laid out in columns
 * across horizontal string lines. Columns that do not fit the width continue on further rows, and
 * each row is a Guide. updateSizes computes layout metrics from the screen density, and onMeasure
 * sizes the view to one row height per guide. onDraw walks a single note iterator across all
 * guides, drawing fret numbers, slide and bend marks, header labels, vibrato and legato slurs, and
 * then the cursor. The Cursor keeps a column and a string; touches and moveTo calls change it,
 * notify listeners and trigger a redraw, while refresh() resizes the guide list after the data
 * changes.
 */
package com.welbeto.songnote.components.jalrino;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welbeto.songnote.R;
import com.welbeto.songnote.model.Jalrino;
import com.welbeto.songnote.model.JalrinoNotation.Modifier;
import com.welbeto.songnote.model.JalrinoNotation.Symbol;
import com.welbeto.songnote.model.JalrinoNotation.JalrinoElement;

import app.ui.jalrino.JalrinoCallback;
import app.ui.jalrino.JalrinoEventListener;
import app.ui.jalrino.JalrinoTouchListener;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class JalrinoNotesView extends View {
    /**
     * Screen density factor. Every size in updateSizes is this value times a constant, so it must
     * be set before updateSizes runs.
     */
    public float density;
    /**
     * Told of cursor column and string changes by Cursor. It may be null, in which case
     * notifications are skipped.
     */
    public JalrinoCallback cursorListener;
    /**
     * Told the pixel top of the guide holding the cursor whenever updateGuide moves to another
     * guide. It may be null.
     */
    public JalrinoEventListener guideListener;

    // Colors
    public int backgroundColor = ContextCompat.getColor(getContext(), R.color.colorBackground);
    /**
     * These initializers can call getContext() because Java runs field initializers right after
     * the super(context, attrs) call at the start of the constructor.
     */
    public int fretboardColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryLight);
    public int accentColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
    public int whiteColor = ContextCompat.getColor(getContext(), android.R.color.white);
    public int cardColor = ContextCompat.getColor(getContext(), R.color.colorCardBackground);

    /**
     * Created in the constructor. updateSizes sets sizes on these paints, so it must not run
     * before they exist.
     */
    public Paint fretboardPaint;
    public Paint whitePaint;
    public Paint fretTextPaint;
    public Paint symbolTextPaint;
    public Paint modifierTextPaint;
    /**
     * inverseTextPaint, accentTextPaint and accentLinePaint are rebuilt as copies on every
     * updateSizes call, so changes made to them directly are lost when sizes are recomputed.
     */
    public Paint inverseTextPaint;
    public Paint bendPaint;
    public Paint slurPaint;
    public Paint accentTextPaint;
    public Paint accentLinePaint;
    public Paint vibratoPaint;
    public Paint vibratoGapPaint;

    // Stroke widths and arrowhead size
    public float textStroke;
    public float bendStrokeWidth;
    public float slurStrokeWidth;
    /**
     * Arrowhead size: its base is bendOffset wide and its tip lies bendOffset away from the base.
     */
    public float bendOffset;

    /**
     * Bounds of the text of JalrinoElement.MAX_FRET in fretTextPaint, measured by updateSizes.
     * Every note box is this wide plus padding, whatever its own fret.
     */
    public int digitWidth;
    public int digitHeight;

    // View margins and paddings
    public int edgePadding;
    public int bottomMargin;
    public int headerHeight;
    public int headerGap;
    public int labelOffset;
    public int guideSpacing;
    public int stringGap;
    public int stringLineHeight;

    /**
     * Horizontal gap between note boxes, where slides, bends and half slurs are drawn. It is part
     * of every column's width.
     */
    public int bendWidth;
    public int symbolInset;
    public int boxPadding;

    public int fretTextSize;
    public int symbolTextSize;
    public int modifierTextSize;

    // Data
    public Jalrino jalrino = new Jalrino();
    /**
     * One entry per on-screen row. updateGuides keeps at least one, because geometry is always
     * read from guides.get(0).
     */
    public ArrayList<JalrinoNotesView.Guide> guides = new ArrayList<>();
    public JalrinoNotesView.Cursor cursor;
    /**
     * String count seen at the last refresh. A change makes refresh request a new layout, since
     * row height depends on it.
     */
    public int lastStringCount;
    /**
     * Side of the cursor square, taken once in the constructor from the width of a note box.
     */
    public float cursorBoxSize;

    /**
     * Width used for column fitting. It stays 0 until onMeasure or onDraw sets it, and while it is
     * 0 columnsFit returns 0, so guide updates are skipped.
     */
    public int measuredWidth = 0;
    /**
     * Index of the guide that holds the cursor column, as last computed by updateGuide.
     */
    public int currentGuide = 0;

    /**
     * Geometry and drawing helpers for one row of columns. A Guide holds no state of its own, so
     * every instance computes the same sizes; this is why the view reads row height and column fit
     * from guides.get(0). Callers pass the row's first string line y and the column index within
     * the row.
     */
    public class Guide {
        /**
         * Draws one fret label centered on its string line at on-screen column c, over a filled
         * box that hides the line. Null paints fall back to fretTextPaint on whitePaint. The box
         * is always measured with fretTextPaint and centered on the column, so a one-digit label
         * gets a narrower box than noteBox but the same center, and the widest fret gets exactly
         * noteBox(c, string, y).
         */
        public void drawFret(Canvas canvas, int c, int y, JalrinoElement e, Paint paint, Paint backgroundPaint) {
            if (paint == null) {
                paint = fretTextPaint;
            }
            if (backgroundPaint == null) {
                backgroundPaint = whitePaint;
            }
            String text = fretText(e);

            // Calculate a rectangle to draw around the number
            Rect rect = new Rect();
            String measureString = fretText(e);
            fretTextPaint.getTextBounds(measureString, 0, measureString.length(), rect);
            // Left edge: the column center (edge padding, bend gap, half a digit and c columns),
            // minus half the label width and the padding.
            int x = edgePadding + bendWidth + digitWidth / 2 + columnWidth() * c
                    - boxPadding - rect.width() / 2;
            // exactCenterY of text bounds is negative because glyphs sit above the baseline, so
            // subtracting it puts the bottom half a text height below the string line, plus
            // padding.
            float bottom = e.getString() * (stringLineHeight + stringGap) + y
                    - rect.exactCenterY() + boxPadding;
            // The top mirrors the bottom, so the box height is twice the sum of half the text
            // height and the padding.
            float top = (rect.exactCenterY() - boxPadding) * 2 + bottom;
            int right = x + rect.width() + 2 * boxPadding;
            int left = x;
            RectF bound = new RectF(left, top, right, bottom);
            float xCenter = bound.centerX();

            // Adjust bound parameters to draw text
            Rect textBounds = new Rect();
            fretTextPaint.getTextBounds(text, 0, text.length(), textBounds);
            // Baseline chosen so the text's vertical center lands on the string line.
            float yAdjust = y + e.getString() * (stringLineHeight + stringGap) - textBounds.exactCenterY();

            canvas.drawRect(bound, backgroundPaint);
            canvas.drawText(text, xCenter, yAdjust, paint);
        }

        /**
         * Two spaces for NO_FRET, x for X_FRET, otherwise the fret number.
         */
        public final String fretText(JalrinoElement e) {
            switch (e.getFret()) {
                case JalrinoElement.NO_FRET: return "  ";
                case JalrinoElement.X_FRET: return "x";
                default: return String.valueOf(e.getFret());
            }
        }

        // Draws a short slur leaving the note
        public final void drawHalfSlur(Canvas canvas, int c, int y, JalrinoElement e) {
            // The curve starts just above the note (below it for lower strings) and ends cPointX
            // to the right, at the same height.
            RectF startBound = noteBox(c, e.getString(), y);
            Path path = new Path();

            // Box width plus bendWidth is one column width, so the arc ends halfway to the next
            // column; its control point sits halfway along the arc.
            float cPointX = (startBound.width() + bendWidth) / 2;
            // Negative because canvas y grows downward, so the arc bows upward above the note.
            float cPointY = -(stringGap - noteBox(c, e.getString(), y).height() / 2 - 2 * boxPadding);
            path.moveTo(startBound.centerX(), startBound.top - boxPadding);

            // Notes on strings in the lower half arc below instead. With 6 strings, 6 / 2 - 1 = 2,
            // so strings 3, 4 and 5 flip. The second moveTo replaces the first start point.
            if (e.getString() > jalrino.getNumberOfStrings() / 2 - 1) {
                cPointY *= -1;
                path.moveTo(startBound.centerX(), startBound.bottom + boxPadding);
            }

            path.rQuadTo(cPointX / 2, cPointY, cPointX, 0);
            canvas.drawPath(path, accentLinePaint);
        }

        /**
         * Draws one legato arc from e to next, where c is next's on-screen column. e's on-screen
         * column comes from the jalrino column difference, so it is -1 or lower when e sits in the
         * previous guide. The arc ends at its start height and flips below the notes for lower
         * strings, as in drawHalfSlur.
         */
        public final void drawSlur(Canvas canvas, int c, int y, JalrinoElement e, JalrinoElement next) {
            // Example: next in jalrino column 14, drawn at c = 1, with e in column 13, gives start
            // = 0.
            int start = c - (next.getColumn() - e.getColumn());
            RectF startBound = elementBox(e, start, y);
            RectF endBound = noteBox(c, next.getString(), y);
            Path path = new Path();

            float pointX = endBound.centerX() - startBound.centerX();
            float pointY = -(stringGap - elementBox(e, start, y).height() / 2 - 2 * boxPadding);
            path.moveTo(startBound.centerX(), startBound.top - boxPadding);

            if (e.getString() > jalrino.getNumberOfStrings() / 2 - 1) {
                pointY *= -1;
                path.moveTo(startBound.centerX(), startBound.bottom + boxPadding);
            }

            // Half a column width plus symbolInset, used for every shift below.
            float space = (startBound.width() + bendWidth) / 2 + symbolInset;
            // When e sits in the previous guide's last column, the arc starts space to the right
            // of that off-screen box and is shortened by the same amount, so it enters near the
            // left edge of this row.
            if (start == -1) {
                path.rMoveTo(space, 0);
                pointX -= space;
            }
            // At the first column, a legato note just before e on the same string means a run
            // continues from the previous row. The arc then starts space further left and grows by
            // the same amount.
            if (start == 0) {
                JalrinoElement lastSlur = jalrino.notes.get(e.getColumn() - 1, e.getString());
                if (lastSlur != null && lastSlur.getSymbol() == Symbol.LEGATO) {
                    path.rMoveTo(-space, 0);
                    pointX += space;
                }
            }
            // In the last column that fits, if next is itself legato and followed by another note,
            // the arc is stretched right by space, toward the row's edge.
            if (c == columnsFit(measuredWidth) - 1) {

                if (next.getSymbol() == Symbol.LEGATO
                        && jalrino.notes.get(next.getColumn() + 1, next.getString()) != null) {
                    pointX += space;
                }
            }

            path.rQuadTo(pointX / 2, pointY, pointX, 0);
            canvas.drawPath(path, slurPaint);
        }

        /**
         * The y of the first string line in a row whose top is top: below the header, its gap and
         * the label offset, plus half a digit height.
         */
        public int baseline(int top) {
            return top + headerHeight + headerGap + labelOffset + digitHeight / 2;
        }

        /**
         * Example at density 2 with 6 strings: header 54 + gap 6 + label 26 + strings 6 * (1 + 50)
         * = 392, plus spacing 13 and margin 10, giving 415.
         */
        public int rowHeight() {
            JalrinoNotesView view = JalrinoNotesView.this;
            int valueHeight = view.headerHeight + view.headerGap + view.labelOffset +
                    jalrino.getNumberOfStrings() * (stringLineHeight + stringGap);
            return valueHeight + guideSpacing + bottomMargin;
        }

        /**
         * Distance from the top of the first string line to the bottom of the last: n lines and n
         * - 1 gaps. This is 256 in the rowHeight example.
         */
        public int stringsHeight() {
            return jalrino.getNumberOfStrings() * (stringLineHeight + stringGap) - stringGap;
        }

        /**
         * A column is one note box (digit plus padding on both sides) and one bend gap.
         */
        public final int columnWidth() {
            return boxPadding * 2 + digitWidth + bendWidth;
        }

        /**
         * Whole columns that fit once both edge paddings and one leading bend gap are removed, or
         * 0 when nothing is left. Example at density 2 (padding 10, bend gap 33, box padding 6)
         * with width 1080 and a digit width of 30: (1080 - 20 - 33) / 75 = 13.
         */
        public int columnsFit(int width) {
            int available = width - edgePadding * 2 - bendWidth;
            if (available <= 0) {
                return 0;
            }
            return available / columnWidth();
        }

        /**
         * Box of the widest fret label at column c on the given string of the row whose first
         * string line is y. Only top and bottom depend on the string.
         */
        public RectF noteBox(int c, int string, int y) {
            // digitwidth x digitHeight is the size of the string "99"
            Rect rect = new Rect();
            String widestFret = String.valueOf(JalrinoElement.MAX_FRET);
            fretTextPaint.getTextBounds(widestFret, 0, widestFret.length(), rect);
            // Left of the digit area. Subtracting boxPadding gives the box's left edge.
            int startCenterX = edgePadding + bendWidth + c * columnWidth();
            float left = startCenterX - boxPadding;
            float bottom = string * (stringLineHeight + stringGap) + y - rect.exactCenterY() + boxPadding;
            float top = (rect.exactCenterY() - boxPadding) * 2 + bottom;
            float right = left + digitWidth + boxPadding * 2;
            return new RectF(left, top, right, bottom);
        }

        /**
         * Same box as noteBox, using e's string but a column supplied by the caller rather than
         * e's own.
         */
        public RectF elementBox(JalrinoElement e, int column, int y) {
            return noteBox(column, e.getString(), y);
        }

        /**
         * Builds a triangular arrowhead whose base is centered on the given point
         * @param centerX the horizontal center of the base
         * @param top the vertical position of the base
         * @param up true to point upwards, false to point downwards
         * @return the closed arrowhead path
         */
        public final Path arrowhead(float centerX, float top, boolean up) {
            PointF bottomLeft = new PointF();
            // The base spans bendOffset, half on each side of centerX.
            bottomLeft.set(centerX - bendOffset / 2, top);

            PointF bottomRight = new PointF();
            bottomRight.set(centerX + bendOffset / 2, top);

            PointF topFront = new PointF();
            if (up) {
                topFront.set(centerX, top - bendOffset);
            } else {
                topFront.set(centerX, top + bendOffset);
            }

            Path p = new Path();
            p.moveTo(bottomLeft.x, bottomLeft.y);
            p.lineTo(bottomRight.x, bottomRight.y);
            p.lineTo(topFront.x, topFront.y);
            p.close();
            return p;
        }
    }

    /**
     * Cursor position as a jalrino column and string, plus the paint for its square. Changes go
     * through moveToColumn and moveToString, which ignore out-of-range values, report real changes
     * to cursorListener and call updateGuide whenever the value is in range.
     */
    public class Cursor {
        public Paint paint;
        public int string = 0;
        public int column = 0;
        public boolean hidden = false;

        public Cursor() {
            paint = new Paint();
            paint.setColor(cardColor);
        }

        /**
         * The column is set first, then the string. Each in-range step calls updateGuide, so one
         * move can post two redraws, and an out-of-range column still lets the string change.
         */
        public void moveTo(int column, int string) {
            moveToColumn(column);
            moveToString(string);
        }

        public final void moveToColumn(int column) {
            // Only 0 to getNumberOfColumns() - 1 is accepted. Any other value leaves the cursor as
            // is, with no notification.
            if (jalrino.notes.getNumberOfColumns() > column && column >= 0) {
                int oldColumn = this.column;
                this.column = column;

                // Notify listener
                if (cursorListener != null && column != oldColumn) {
                    cursorListener.onColumnChange(oldColumn, column);
                }

                // Runs even when the column is unchanged, so the view still redraws.
                updateGuide();
            }
        }

        public final void moveToString(int string) {
            if (jalrino.getNumberOfStrings() > string && string >= 0) {
                int oldString = this.string;
                this.string = string;

                // Notify listener
                if (cursorListener != null && string != oldString) {
                    // Unlike the column callback, only the new string is passed.
                    cursorListener.onStringChange(string);
                }

                updateGuide();
            }
        }
    }

    /**
     * Recomputes every size from density, pushes text sizes and stroke widths into the paints,
     * rebuilds the derived paints as copies, and measures the widest fret. The paints must already
     * exist. Casts truncate, so at density 2 a 0.7 factor gives 1.
     */
    public final void updateSizes() {
        stringGap = (int) (density * 25);
        // Math.max runs before the cast, so lines are never thinner than 1 pixel.
        stringLineHeight = (int) Math.max(1, density * 0.7f);
        bottomMargin = (int) (density * 5);
        labelOffset = (int) (density * 13.4f);
        headerGap = (int) (density * 3.4f);
        headerHeight = (int) (density * 27);
        guideSpacing = (int) (density * 6.7f);
        textStroke = (int) (density * 0.7f);
        bendStrokeWidth = (int) (density * 0.7f);
        slurStrokeWidth = (int) (density * 0.7f);
        // headerHeight / 2 is integer division. At density 2 this is min(27, 9) = 9.
        bendOffset = Math.min(headerHeight / 2, (int) (density * 4.7f));
        fretTextSize = (int) (13.4f * density);
        symbolTextSize = (int) (10 * density);
        modifierTextSize = (int) (22 * density);
        boxPadding = (int) (density * 3.4f);
        symbolInset = (int) (density * 1.7f);
        bendWidth = (int) (density * 16.7f);
        edgePadding = (int) (density * 5);


        fretTextPaint.setTextSize(fretTextSize);
        fretTextPaint.setStrokeWidth(textStroke);

        symbolTextPaint.setTextSize(symbolTextSize);
        symbolTextPaint.setStrokeWidth(textStroke);

        modifierTextPaint.setTextSize(modifierTextSize);
        modifierTextPaint.setStrokeWidth(textStroke);

        bendPaint.setStrokeWidth(bendStrokeWidth);
        slurPaint.setStrokeWidth(slurStrokeWidth);
        vibratoGapPaint.setStrokeWidth((int) Math.max(1, density * 3.4f));
        vibratoPaint.setStrokeWidth((int) Math.max(1, density * 1.4f));

        // The copies pick up the size and stroke just set on fretTextPaint and slurPaint, which is
        // why they are rebuilt after those calls.
        inverseTextPaint = new Paint(fretTextPaint);
        inverseTextPaint.setColor(whiteColor);

        accentTextPaint = new Paint(fretTextPaint);
        accentTextPaint.setColor(accentColor);

        accentLinePaint = new Paint(slurPaint);
        accentLinePaint.setColor(accentColor);

        // Measured after setTextSize so digitWidth and digitHeight match the new text size.
        Rect rect = new Rect();
        String widestFret = String.valueOf(JalrinoElement.MAX_FRET);
        fretTextPaint.getTextBounds(widestFret, 0, widestFret.length(), rect);
        digitWidth = rect.width();
        digitHeight = rect.height();
    }

    /**
     * Sets density, creates the paints, then calls updateSizes, which needs both. A Guide must
     * exist before cursorBoxSize is read from it. Afterwards it writes a set of notes into the
     * jalrino and calls refresh.
     */
    public JalrinoNotesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;

        fretboardPaint = new Paint();
        fretboardPaint.setColor(fretboardColor);
        fretboardPaint.setStyle(Paint.Style.FILL);

        whitePaint = new Paint();
        whitePaint.setColor(whiteColor);
        whitePaint.setStyle(Paint.Style.FILL);

        Typeface typeface = Typeface.SANS_SERIF;

        // Center alignment makes the drawText x the label's center, which drawFret and the header
        // labels rely on.
        fretTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fretTextPaint.setColor(backgroundColor);
        fretTextPaint.setStyle(Paint.Style.FILL);
        fretTextPaint.setTextAlign(Paint.Align.CENTER);
        fretTextPaint.setTypeface(typeface);

        symbolTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        symbolTextPaint.setColor(backgroundColor);
        symbolTextPaint.setStyle(Paint.Style.FILL);
        symbolTextPaint.setTextAlign(Paint.Align.CENTER);
        symbolTextPaint.setTypeface(typeface);

        modifierTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        modifierTextPaint.setColor(backgroundColor);
        modifierTextPaint.setStyle(Paint.Style.FILL);
        modifierTextPaint.setTextAlign(Paint.Align.CENTER);
        modifierTextPaint.setTypeface(typeface);

        vibratoGapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        vibratoGapPaint.setColor(backgroundColor);
        vibratoGapPaint.setStyle(Paint.Style.FILL);
        vibratoPaint = new Paint(vibratoGapPaint);

        bendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bendPaint.setColor(backgroundColor);
        bendPaint.setStyle(Paint.Style.STROKE);

        slurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        slurPaint.setColor(backgroundColor);
        slurPaint.setStyle(Paint.Style.STROKE);

        updateSizes();

        // Created before the cursor and before cursorBoxSize, which reads noteBox from this guide.
        guides.add(new JalrinoNotesView.Guide());
        cursor = new JalrinoNotesView.Cursor();
        cursorBoxSize = guides.get(0).noteBox(0, 0, 0).width();

        setOnTouchListener(new JalrinoTouchListener(this));

        // Recorded so the first refresh does not request layout just for the string count.
        lastStringCount = jalrino.getNumberOfStrings();

        // Some tests
        jalrino.notes.setFret(0, 0, 0);
        jalrino.notes.setModifier(0, 0, Modifier.PALM_MUTE);
        jalrino.notes.setFret(1, 0, 0);
        jalrino.notes.setModifier(1, 0, Modifier.PALM_MUTE);
        jalrino.notes.setFret(2, 0, 0);
        jalrino.notes.setModifier(2, 0, Modifier.PALM_MUTE);

        jalrino.notes.setFret(0, 0, 0);
        jalrino.notes.setSymbol(0, 0, Symbol.LEGATO);

        jalrino.notes.setFret(0, 1, 0);
        jalrino.notes.setSymbol(0, 1, Symbol.LEGATO);

        jalrino.notes.setFret(1, 1, 1);
        jalrino.notes.setFret(2, 1, 2);
        jalrino.notes.setSymbol(2, 1, Symbol.LEGATO);
        jalrino.notes.setFret(3, 1, 3);
        jalrino.notes.setSymbol(3, 1, Symbol.LEGATO);

        jalrino.notes.setFret(0, 3, 0);
        jalrino.notes.setSymbol(0, 3, Symbol.LEGATO);
        jalrino.notes.setFret(1, 3, 1);
        jalrino.notes.setSymbol(1, 3, Symbol.LEGATO);
        jalrino.notes.setFret(2, 3, 2);
        jalrino.notes.setFret(3, 3, 3);
        jalrino.notes.setSymbol(3, 3, Symbol.LEGATO);

        // Column i on string 5 gets fret i and LEGATO for 20 columns, then column 8 is given a
        // null symbol.
        for (int i = 0; i < 20; i++) {
            jalrino.notes.setFret(i, 5, i);
            jalrino.notes.setSymbol(i, 5, Symbol.LEGATO);
        }
        jalrino.notes.setSymbol(8, 5, null);

        // Walks frets 1 to 4 on one string, then steps to the next string, turning back two
        // strings on reaching the string count. With more than three strings, columns 0-3 go to
        // string 0, 4-7 to string 1, 8-11 to string 2 and 12 to string 3.
        int fret = 1;
        int string = 0;
        int direction = 1;
        for (int i = 0; i < 13; i++) {
            jalrino.notes.setFret(i, string, fret);
            fret++;
            if (fret > 4) {
                fret = 1;
                string += direction;
                if (string == jalrino.getNumberOfStrings()) {
                    direction *= -1;
                    string += direction * 2;
                }
            }
        }

        // measuredWidth is still 0 here, so the guide list is unchanged and refresh only posts a
        // redraw.
        refresh();
    }

    /**
     * Moves the cursor to the cell under a lifted finger, unless the cursor is hidden, and reports
     * every event as consumed. The row comes from y divided by the row height. The string comes
     * from where y falls in the string band, clamped to the valid range. The column comes from x
     * as a share of the whole width, not from column geometry.
     */
    public boolean handleTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!cursor.hidden) {
                Guide guide = guides.get(0);
                int rowHeight = guide.rowHeight();
                int guideRow = (int) (event.getY() / rowHeight);
                int baseline = guide.baseline(guideRow * rowHeight);
                // This local digitHeight is the note box height and shadows the field.
                int digitHeight = (int) guide.noteBox(0, 0, 0).height();
                // The band runs from half a box above the first line to half a box below the last.
                int stringsHeight = digitHeight + guide.stringsHeight();
                int stringsTop = baseline - digitHeight / 2;

                int columnsFit = guide.columnsFit(measuredWidth);
                float numStrings = jalrino.getNumberOfStrings();
                // Example with 6 strings: a touch halfway down the band gives (int)(6 * 0.5) = 3.
                // Values between -1 and 0 truncate to 0 before the clamp.
                int newString = (int) (numStrings * (event.getY() - stringsTop) / stringsHeight);
                if (newString < 0) {
                    newString = 0;
                } else if (newString > jalrino.getNumberOfStrings() - 1) {
                    newString = jalrino.getNumberOfStrings() - 1;
                }
                // Example: 13 columns per row, width 1080 and x = 540 in the second row give 1 *
                // 13 + (int)(13 * 0.5) = 19. moveToColumn rejects a column past the data, but the
                // string still moves.
                int newColumn = guideRow * columnsFit + (int) (columnsFit * event.getX() / measuredWidth);
                cursor.moveTo(newColumn, newString);
            }
        }
        return true;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Derives the cursor's guide as column / columns per guide, for example column 20 with 13 per
     * guide is guide 1. guideListener gets that guide's top only when the index changes, and the
     * index is left alone while columnsFit is 0. A redraw is always posted.
     */
    public void updateGuide() {
        int columnsFit = guides.get(0).columnsFit(measuredWidth);
        if (columnsFit != 0) {
            int newGuide = cursor.column / columnsFit;
            if (newGuide != currentGuide) {
                currentGuide = newGuide;
                if (guideListener != null) {
                    guideListener.onGuideChange(getCurrentGuideTop());
                }
            }
        }
        postInvalidate();
    }

    /**
     * Refits the guide list to the current width and requests a new layout when the guide count or
     * the string count changed, since onMeasure's height depends on both. It then redraws.
     */
    public void refresh() {
        int oldSize = guides.size();
        updateGuides(measuredWidth);

        if (oldSize != guides.size() || lastStringCount != jalrino.getNumberOfStrings()) {
            lastStringCount = jalrino.getNumberOfStrings();
            requestLayout();
        }
        postInvalidate();
    }

    /**
     * The target count is ceil(columns / columnsFit); the float c keeps the division fractional,
     * so 20 columns with 13 per guide need 2. Removal stops at one guide, even with no columns,
     * and nothing changes while columnsFit is 0.
     */
    public final void updateGuides(int width) {
        // Adds or removes guides so that all the columns fit
        float c = jalrino.notes.getNumberOfColumns();
        int columnsFit = guides.get(0).columnsFit(width);
        if (columnsFit != 0) {
            int numberOfGuides = (int) Math.ceil(c / columnsFit);
            if (numberOfGuides < guides.size()) {
                for (int i = guides.size() - numberOfGuides; i > 0; i--) {
                    if (guides.size() > 1) {
                        guides.remove(guides.size() - 1);
                    }
                }
            } else if (numberOfGuides > guides.size()) {
                for (int i = numberOfGuides - guides.size(); i > 0; i--) {
                    guides.add(new Guide());
                }
            }
        }
    }

    /**
     * Returns the y distance from the top of the jalrino to the drawn guide
     * that is being selected, where 0 represents the top of the jalrino.
     *
     * @return a y value representing the top of the current guide.
     */
    public int getCurrentGuideTop() {
        // All guides share one row height, so the top is the index times that height: 415 for
        // guide 1 in the rowHeight example.
        return guides.get(0).rowHeight() * currentGuide;
    }

    /**
     * Captures the width, then draws each guide in turn: string lines and side borders first, then
     * elements read from one iterator shared by all guides, so each guide resumes where the
     * previous one stopped. Consecutive elements with the same jalrino column count as one
     * on-screen column, and a guide ends once every element of its last column has been read. The
     * cursor is drawn last, on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        measuredWidth = getMeasuredWidth();

        Iterator<JalrinoElement> iterator = jalrino.notes.iterator();


        for (int i = 0; i < guides.size(); i++) {
            Guide guide = guides.get(i);
            // First string line of guide i: the baseline of a row starting i row heights down.
            int y = guide.baseline(i * guide.rowHeight());
            for (int string = 0; string < jalrino.getNumberOfStrings(); string++) {
                canvas.drawRect(
                        0,
                        y + (stringGap + stringLineHeight) * string,
                        measuredWidth,
                        y + (stringGap + stringLineHeight) * string + stringLineHeight,
                        fretboardPaint
                );
            }

            // Draws the vertical borders of the guide
            canvas.drawRect(0, y, stringLineHeight, y + guide.stringsHeight(), fretboardPaint);
            canvas.drawRect(
                    measuredWidth - stringLineHeight,
                    y,
                    measuredWidth,
                    y + guide.stringsHeight(),
                    fretboardPaint
            );

            // Iterate all elements of the guide
            int columnsFit = guide.columnsFit(measuredWidth);
            int numberOfStrings = jalrino.getNumberOfStrings();
            // Column position inside this guide, starting at 1; drawing helpers take column - 1.
            // It grows only when the element's column changes, so empty jalrino columns do not
            // leave gaps.
            int column = 1;
            JalrinoElement e = null;
            // The jalrino column of the current on-screen column.
            int predicate = 0;
            // Number of elements already read from the last column of the guide
            int lastColumnCount = 0;
            // Whether a modifier label was already handled in the current column
            boolean predicateMark = false;
            // Per string, the first element of a legato run whose arc is not yet drawn. It starts
            // empty for every guide.
            JalrinoElement[] holdSlur = new JalrinoElement[numberOfStrings];
            Arrays.fill(holdSlur, null);
            // After a break at the previous guide's last column, the iterator already stands at
            // the next column's first element.
            if (iterator.hasNext()) {
                e = iterator.next();
                predicate = e.getColumn();
            }

            while (e != null) {
                // Check if a new column appears
                if (predicate != e.getColumn()) {
                    column++;
                    predicate = e.getColumn();
                    predicateMark = false;
                }

                // Elements on strings beyond the current count are not drawn, but they are still
                // counted toward the last column below.
                if (e.getString() < jalrino.getNumberOfStrings()) {
                    // Elements with fret -2 get no label. The slur code also treats a next element
                    // with fret -2 like a missing one.
                    if (e.getFret() != -2) {
                        guide.drawFret(canvas, column - 1, y, e, null, null);
                    }

                    // Check for symbol
                    if (e.getSymbol() == Symbol.SLIDE_UP || e.getSymbol() == Symbol.SLIDE_DOWN
                            || e.getSymbol() == Symbol.PRE_SLIDE_UP || e.getSymbol() == Symbol.PRE_SLIDE_DOWN) {
                        // Pre-slides sit in the gap left of the box and ordinary slides in the gap
                        // right of it, each bendWidth - 2 * symbolInset wide (27 px at density 2).
                        // Down slides run from the box's top to its bottom; up slides run the
                        // other way.
                        RectF box = guide.noteBox(column - 1, e.getString(), y);
                        float startX;
                        float endX;
                        if (e.getSymbol() == Symbol.PRE_SLIDE_DOWN || e.getSymbol() == Symbol.PRE_SLIDE_UP) {
                            startX = box.left - bendWidth + symbolInset;
                            endX = startX + - 2 * symbolInset + bendWidth;
                        } else {
                            startX = box.right + symbolInset;
                            endX = - 2 * symbolInset + bendWidth + startX;
                        }

                        float startY;
                        float endY;
                        if (e.getSymbol() == Symbol.PRE_SLIDE_DOWN || e.getSymbol() == Symbol.SLIDE_DOWN) {
                            startY = box.top + symbolInset;
                            endY = box.bottom - symbolInset;
                        } else {
                            startY = box.bottom - symbolInset;
                            endY = box.top + symbolInset;
                        }
                        canvas.drawLine(startX, startY, endX, endY, fretTextPaint);
                    } else if (e.getSymbol() == Symbol.BEND || e.getSymbol() == Symbol.BEND_RELEASE
                            || e.getSymbol() == Symbol.PRE_BEND || e.getSymbol() == Symbol.PRE_BEND_RELEASE) {
                        Symbol symbol = e.getSymbol();
                        int previousColumn = column - 1;
                        RectF box = guide.noteBox(previousColumn, e.getString(), y);

                        // Arrow height: above the first string line by half the box height plus
                        // about a quarter of the header height.
                        float yStart = y - ((box.height() + headerHeight / 2) / 2);
                        float xStart = 0;
                        // BEND curves from the box's right middle up one box height over half the
                        // bend gap, then rises straight to yStart. The upward arrowhead base sits
                        // 4 pixels lower.
                        if (symbol == Symbol.BEND) {
                            Path path = new Path();
                            path.moveTo(box.right, box.centerY());
                            float eCenter = bendWidth / 2;
                            path.rQuadTo(eCenter, 0, eCenter, -box.height());
                            xStart = box.right + eCenter;
                            path.lineTo(xStart, yStart);
                            canvas.drawPath(path, bendPaint);
                            canvas.drawPath(guide.arrowhead(xStart, yStart + 4, true), fretTextPaint);
                        } else if (symbol == Symbol.BEND_RELEASE) {
                            Path path = new Path();
                            path.moveTo(box.right, box.centerY());
                            float eCenter = bendWidth / 3;
                            path.rQuadTo(eCenter, 0, eCenter, -box.height());
                            xStart = box.right + eCenter;
                            path.lineTo(xStart, yStart);
                            canvas.drawPath(path, bendPaint);
                            canvas.drawPath(guide.arrowhead(xStart, yStart + 4, true), fretTextPaint);

                            Path path2 = new Path();
                            // yStart - bendOffset + 4 is the tip of the first arrowhead.
                            path2.moveTo(xStart, yStart - bendOffset + 4);
                            float finalX = xStart + eCenter;

                            float pointY = box.centerY() - bendOffset;
                            path2.rQuadTo(eCenter, 0, eCenter, box.height());
                            path2.lineTo(finalX, pointY);
                            canvas.drawPath(path2, bendPaint);
                            canvas.drawPath(guide.arrowhead(finalX, pointY - 4, false), fretTextPaint);

                        } else if (symbol == Symbol.PRE_BEND || symbol == Symbol.PRE_BEND_RELEASE) {
                            Path path = new Path();
                            path.moveTo(box.centerX(), box.top);
                            xStart = box.centerX();
                            path.lineTo(xStart, yStart + 4);
                            canvas.drawPath(path, bendPaint);
                            canvas.drawPath(guide.arrowhead(xStart, yStart + 4, true), fretTextPaint);

                            if (symbol == Symbol.PRE_BEND_RELEASE) {
                                Path path2 = new Path();
                                path2.moveTo(xStart, yStart + 4 - bendOffset);
                                float eCenterX = box.width() / 2 + bendWidth / 3;
                                float eCenterY = box.width() / 2 + bendWidth / 3;
                                float finalY = box.height();
                                float finalX = xStart + eCenterY;
                                float finalY2 = box.centerY() - bendOffset;
                                path2.rQuadTo(eCenterX, 0, eCenterY, finalY);
                                path2.lineTo(finalX, finalY2);
                                canvas.drawPath(path2, bendPaint);
                                canvas.drawPath(guide.arrowhead(finalX, finalY2 - 4, false), fretTextPaint);

                            }
                        }
                        // The label is centered on the arrow's x, just above its tip. An intensity
                        // matching no case leaves the label empty.
                        if (e.getBendIntensity() != null) {
                            String label = "";
                            switch (e.getBendIntensity()) {
                                case HALF:
                                    label = "1/2";
                                    break;
                                case ONE:
                                    label = "full";
                                    break;
                                case ONE_AND_A_HALF:
                                    label = "1 1/2";
                                    break;
                                case TWO:
                                    label = "2";
                                    break;
                            }
                            canvas.drawText(label, xStart, yStart - bendOffset - boxPadding, symbolTextPaint);
                        }
                    }

                    // At most one header label per on-screen column, until an element with a
                    // modifier sets predicateMark.
                    if (!predicateMark) {
                        String strings;
                        Paint paint = fretTextPaint;
                        Modifier mod = e.getModifier();
                        // Palm mute is checked on the column through hasModifier and takes
                        // precedence over this element's own modifier.
                        if (jalrino.notes.hasModifier(e.getColumn(), Modifier.PALM_MUTE,
                                false,jalrino.getNumberOfStrings() - 1)) {
                            // A run of palm-muted columns shows P.M. at its first column, then
                            // dashes in the larger modifier paint, and dashes with a closing l at
                            // its last column. For columns 0, 1 and 2 that gives P.M., - - - and -
                            // - -l.
                            strings = "P.M.";
                            if (jalrino.notes.hasModifier(e.getColumn() - 1, Modifier.PALM_MUTE,
                                    false, jalrino.getNumberOfStrings() - 1)) {
                                strings = "- - -";
                                if (!jalrino.notes.hasModifier(e.getColumn() + 1, Modifier.PALM_MUTE,
                                        false, jalrino.getNumberOfStrings() - 1)) {
                                    strings += "l";
                                }
                                paint = modifierTextPaint;
                            }

                        }
                        else if (mod == Modifier.HARMONIC) {
                            strings = "H";
                        }
                        else if (mod == Modifier.TAPPING) {
                            strings= "T";
                        }
                        else if (mod == Modifier.VIBRATO) {
                            // Draws a zigzag in the header band, starting half a gap left of the
                            // box. Rising strokes use vibratoPaint and falling strokes the wider
                            // vibratoGapPaint; each stroke is lineLength wide and high, repeated
                            // every step.
                            RectF b = guide.noteBox(column - 1, e.getString(), y);

                            float left = b.left - bendWidth / 2;
                            float endPointY = y - b.height() / 2 - headerGap - headerHeight;
                            // labelOffset / 3 is integer division, so at density 2 the strokes are
                            // 26 / 3 = 8 pixels and the pattern repeats every 16.
                            float topY = endPointY - labelOffset / 3;
                            float lineLength = endPointY - topY;

                            float lineWidth = b.width() + bendWidth - boxPadding;
                            float step = lineLength * 2;
                            // Example at density 2 with a digit width of 30: (42 + 33 - 6) / 16
                            // gives 4 peaks.
                            int numberOfDraws = (int) Math.floor(lineWidth / step);

                            float spaceWidth = vibratoPaint.getStrokeWidth() / 2;
                            float xAdjust = (b.width() - numberOfDraws * lineLength) / 2;
                            float yAdjust = (b.height() - lineLength) / 4;

                            float firstY = endPointY - yAdjust;
                            float secondY = topY - yAdjust;

                            float firstX = left + xAdjust;
                            float secondX = left + lineLength + xAdjust;

                            for (int i2 = 0; i2 < numberOfDraws; i2++) {

                                canvas.drawLine(firstX, firstY, secondX, secondY, vibratoPaint);

                                canvas.drawLine(
                                        secondX - spaceWidth,
                                        secondY,
                                        secondX + lineLength + spaceWidth,
                                        firstY,
                                        vibratoGapPaint);

                                firstX += step;
                                secondX += step;

                            }
                            // The zigzag takes the place of a text label.
                            strings = null;
                        }
                        else{
                            strings = null;
                        }
                        if (strings != null) {
                            RectF b = guide.noteBox(column - 1, e.getString(), y);
                            float xCenter = b.centerX();
                            // Only the box's center x and height are used, so the label sits in
                            // the header band whatever the string.
                            float yAdjust = y - b.height() / 2 - headerGap - headerHeight;
                            canvas.drawText(strings, xCenter, yAdjust, paint);
                        }
                    }
                    // The flag is set after the label step, so elements without a modifier leave
                    // later elements in the same column free to draw a label.
                    if (e.getModifier() != null) {
                        predicateMark = true;
                    }

                    // The element after e on the same string in the jalrino, which may lie in the
                    // next guide.
                    JalrinoElement next = jalrino.notes.get(e.getColumn() + 1, e.getString());
                    // Drawing legato slurs
                    if (holdSlur[e.getString()] != null) {
                        // A held run ends at a non-legato element, at a legato one with nothing
                        // after it, or at the guide's last column. One arc spans from the held
                        // start to e.
                        if (e.getSymbol() != Symbol.LEGATO || next == null || column == columnsFit) {
                            guide.drawSlur(canvas, column - 1, y, holdSlur[e.getString()], e);
                            if (e.getSymbol() == Symbol.LEGATO && next == null) {
                                guide.drawHalfSlur(canvas, column - 1, y, e);
                            }
                            holdSlur[e.getString()] = null;
                        }
                    } else if (e.getSymbol() == Symbol.LEGATO) {
                        holdSlur[e.getString()] = e;
                        // A run starting in the last column: passing e as both ends gives drawSlur
                        // a zero span, which its last-column branch widens by space, so a short
                        // arc leaves toward the next row.
                        if (column == columnsFit && next != null && next.getFret() != -2) {
                            guide.drawSlur(canvas, column - 1, y, holdSlur[e.getString()],e);
                        }
                    }
                    // End of legato slurs

                    // Check remaining slurs
                    for (int i2 = 0; i2 < numberOfStrings; i2++) {
                        JalrinoElement toCheck = holdSlur[i2];
                        if (toCheck != null) {
                            JalrinoElement nextOfCheck = jalrino.notes.get(toCheck.getColumn() + 1, toCheck.getString());
                            if (nextOfCheck == null) {
                                guide.drawHalfSlur(canvas, column - 1, y, toCheck);
                                holdSlur[i2] = null;
                            } else if (nextOfCheck.getFret() == -2) {
                                guide.drawHalfSlur(canvas, column - 1, y, toCheck);
                                holdSlur[i2] = null;
                            }
                        }
                    }

                    // Only the first column checks the previous jalrino column. This redraws
                    // slurs that began in the previous guide, since holdSlur does not survive
                    // between guides.
                    if (column == 1) {
                        // Check for legato slurs of the last guide
                        JalrinoElement lastSlur = jalrino.notes.get(e.getColumn() - 1, e.getString());
                        // This redraw reaches drawSlur with start column -1, which moves the arc
                        // to begin near the row's left edge. When e instead continues the run, the
                        // arc later drawn from e is extended left by drawSlur's first-column
                        // branch.
                        if (lastSlur != null) {
                            if (lastSlur.getSymbol() == Symbol.LEGATO) {
                                JalrinoElement nextSlur = jalrino.notes.get(e.getColumn() + 1, e.getString());
                                if (e.getSymbol() != Symbol.LEGATO || nextSlur == null || nextSlur.getFret() == -2) {
                                    guide.drawSlur(canvas, column - 1, y, lastSlur, e);
                                }
                            }
                        }
                    }
                }

                // Counts elements read in the guide's last column. Once the count matches that
                // column's size the guide stops, leaving the iterator at the next column.
                if (column == columnsFit) {
                    lastColumnCount++;
                    // Exits when reading the last column of the guide
                    if (lastColumnCount == jalrino.notes.getNumberOfElements(e.getColumn())) {
                        break;
                    }
                }
                // With no elements left, this guide ends and later guides read nothing.
                if (iterator.hasNext()) {
                    e = iterator.next();
                } else break;
            }
        }

        if (!cursor.hidden) {
            // Draw the cursor
            int xuu = guides.get(0).columnsFit(measuredWidth);
            int newGuide = (int) Math.floor(cursor.column / (float) xuu);
            if (newGuide < guides.size()) {
                // Translate the base column to the specific guide column
                Guide guide = guides.get(newGuide);
                int cCup = cursor.column - xuu * newGuide;
                // The square is centered on this box and uses cursorBoxSize, the box width, for
                // both sides.
                RectF background = guide.noteBox(cCup, cursor.string, guide.baseline(newGuide * guide.rowHeight()));

                float x = background.centerX();
                float y = background.centerY();
                float radius = cursorBoxSize / 2;
                canvas.drawRect(x - radius, y - radius, x + radius, y + radius, cursor.paint);

                // An empty cell gets a new element carrying only the cursor's column and string,
                // so drawFret can place it; its label comes from the element's default fret.
                JalrinoElement e = jalrino.notes.get(cursor.column, cursor.string);
                if (e == null) {
                    e = new JalrinoElement();
                    e.setColumn(cursor.column);
                    e.setString(cursor.string);
                }
                // Redraws the fret in the inverse paint over a box filled with the cursor color.
                guide.drawFret(canvas, cCup, guide.baseline(newGuide * guide.rowHeight()), e, inverseTextPaint, cursor.paint);
            }
        }
    }


    /**
     * Takes the full width from the spec whatever its mode, refits the guides to it, and asks for
     * one row height per guide: 2 guides at 415 give 830.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        updateGuides(measuredWidth);

        int x = measuredWidth;
        int y = guides.get(0).rowHeight() * guides.size();

        setMeasuredDimension(x, y);
    }

    /**
     * Recomputes sizes only. cursorBoxSize keeps its value from construction, and nothing here
     * requests layout or a redraw.
     */
    public void setDensity(float density) {
        this.density = density;
        updateSizes();
    }

    public void setOnCursorChangeListener(JalrinoCallback listener) {
        cursorListener = listener;
    }

    public void setOnGuideChangeListener(JalrinoEventListener listener) {
        guideListener = listener;
    }

    public void setJalrino(Jalrino jalrino) {
        // The cursor is reset while the old jalrino is still in place, so the bounds checks use
        // the old data.
        cursor.moveTo(0, 0);
        this.jalrino = jalrino;
        // Refits the guides to the new column count and requests layout if the guide or string
        // count changed.
        refresh();
    }

    public Jalrino getJalrino() {
        return jalrino;
    }
}
