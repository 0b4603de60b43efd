/*
 * Tracks a finger over a 3×3 grid, building an ordered list of touched cells and drawing rings
 * plus a connecting line. onTouchEvent feeds points, via moveTo on moves, into detectAndAddHit,
 * which adds a skipped middle cell and then the hit cell through addCell. addCell keeps drawn and
 * pattern in step and reports each step to the listener, which receives the live list rather than
 * a copy. displayMode only picks the color of used cells and the line.
 */
package com.fenmevo.wisdomseal.view.lock;

import app.StringRes;
import app.StyleableRes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3×3手势图案：手指划过的格子依次连成图案，抬起手指时交给监听者
 */
public class LockPatternView extends View {

    /**
     * 一个格子，行列都从0起；同一格子只有一个对象，所以图案可以直接比较
     */
    public static final class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Arguments outside 0 to 2 throw ArrayIndexOutOfBoundsException.
         */
        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    /**
     * For a gesture's first cell, onPatternCellAdded fires before onPatternStart, since the hit is
     * added first; each later cell fires onPatternCellAdded, a lift with cells fires
     * onPatternDetected, and a cancel or a press off every cell fires onPatternCleared.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private static final int COLOR_NORMAL = 0xFFCCCCCC;
    private static final int COLOR_CORRECT = 0xFF1E6FD9;
    private static final int COLOR_WRONG = 0xFFE53935;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Cells in touch order; only addCell and resetPattern change it or drawn, so the two always
     * agree.
     */
    private final ArrayList<Cell> pattern = new ArrayList<>(9);
    /**
     * Stops a cell being added twice and tells onDraw which rings to color.
     */
    private final boolean[][] drawn = new boolean[3][3];
    private OnPatternListener onPatternListener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    /**
     * Set once a gesture hits its first cell and cleared on lift or cancel; while set, onDraw
     * extends the line to inProgressX/Y.
     */
    private boolean inProgress = false;
    private float inProgressX = -1;
    private float inProgressY = -1;
    /**
     * One cell's size inside the padding, set in onSizeChanged and zero before the first layout.
     */
    private float squareWidth;
    private float squareHeight;
    /** "square"（默认）、"lock_width"或"lock_height" */
    private String aspect;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.LockPatternView);
        aspect = a.getString(StyleableRes.LockPatternView_aspect);
        a.recycle();
        if (aspect == null) {
            aspect = "square";
        }
        setClickable(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    /**
     * Changes color only; the next press resets it to Correct through resetPattern.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * Leaves inProgress as it is and sends no listener callback.
     */
    public void clearPattern() {
        resetPattern();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    /**
     * 图案转成数字串，每个格子一位：第一行1、2、3，第二行4、5、6，第三行7、8、9
     */
    public static String patternToString(List<Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Cell cell : pattern) {
            // Row*3+column+1 is always one digit from 1 to 9; e.g. (0,0), (1,1), (2,2) give "159".
            sb.append(cell.getRow() * 3 + cell.getColumn() + 1);
        }
        return sb.toString();
    }

    private void resetPattern() {
        pattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                drawn[i][j] = false;
            }
        }
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The parent's size is then trimmed: 600×900 becomes 600×600 for square, also 600×600 for
        // lock_width, and stays 600×900 for lock_height, where the width is already the smaller
        // side; other strings keep it unchanged.
        if ("square".equals(aspect)) {
            width = height = Math.min(width, height);
        } else if ("lock_width".equals(aspect)) {
            height = Math.min(width, height);
        } else if ("lock_height".equals(aspect)) {
            width = Math.min(width, height);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Padding is removed before splitting into thirds; 600 wide with 30 padding on each side
        // gives 180 px cells.
        squareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
        squareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
    }

    private float centerXForColumn(int column) {
        // E.g. 30 padding and 180 px cells put column 2's center at 30+360+90 = 480.
        return getPaddingLeft() + column * squareWidth + squareWidth / 2f;
    }

    private float centerYForRow(int row) {
        return getPaddingTop() + row * squareHeight + squareHeight / 2f;
    }

    /** 手指所在的格子；离格子中心超过格宽的0.35倍时不算 */
    private Cell cellAt(float x, float y) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerXForColumn(column);
                float dy = y - centerYForRow(row);
                // With 180 px cells the hit radius is 63 px, leaving 54 px between neighbouring
                // circles where no cell is hit.
                float r = Math.min(squareWidth, squareHeight) * 0.35f;
                if (dx * dx + dy * dy <= r * r) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        drawn[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        announceForAccessibility(getContext().getString(StringRes.lockscreen_access_pattern_cell_added));
        if (onPatternListener != null) {
            onPatternListener.onPatternCellAdded(pattern);
        }
    }

    private Cell detectAndAddHit(float x, float y) {
        Cell cell = cellAt(x, y);
        // Null when the point misses every circle or lands on a used cell.
        if (cell == null || drawn[cell.getRow()][cell.getColumn()]) {
            return null;
        }
        // 跨过中间一格时，中间那格也算划过
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.getRow() - last.getRow();
            int dColumn = cell.getColumn() - last.getColumn();
            // True when each axis moves by 0 or 2, e.g. (0,0) to (2,2) adds (1,1) and (0,0) to
            // (0,2) adds (0,1); a one-step move or (0,0) to (2,1) adds nothing between.
            if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                int row = last.getRow() + dRow / 2;
                int column = last.getColumn() + dColumn / 2;
                // An already used middle is passed over, not added twice.
                if (!drawn[row][column]) {
                    addCell(Cell.of(row, column));
                }
            }
        }
        addCell(cell);
        return cell;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabling input mid-gesture drops the remaining moves and the lift, so no
        // onPatternDetected is sent.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every press starts from an empty pattern and Correct mode.
                resetPattern();
                if (detectAndAddHit(x, y) != null) {
                    inProgress = true;
                    announceForAccessibility(getContext().getString(StringRes.lockscreen_access_pattern_start));
                    if (onPatternListener != null) {
                        onPatternListener.onPatternStart();
                    }
                } else {
                    // The press still returns true so moves keep arriving; moveTo can start the
                    // pattern once the finger reaches a cell.
                    inProgress = false;
                    announceForAccessibility(getContext().getString(StringRes.lockscreen_access_pattern_cleared));
                    if (onPatternListener != null) {
                        onPatternListener.onPatternCleared();
                    }
                }
                inProgressX = x;
                inProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Batched samples are replayed first so a fast swipe still registers cells passed
                // between two events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveTo(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A lift with no cells sends nothing; otherwise the trailing segment ends and the
                // pattern stays shown until the next press or clearPattern.
                if (!pattern.isEmpty()) {
                    inProgress = false;
                    announceForAccessibility(getContext().getString(StringRes.lockscreen_access_pattern_detected));
                    if (onPatternListener != null) {
                        onPatternListener.onPatternDetected(pattern);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Unlike a missed press, a cancel gives no accessibility announcement.
                inProgress = false;
                resetPattern();
                if (onPatternListener != null) {
                    onPatternListener.onPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    private void moveTo(float x, float y) {
        // Starts only a gesture that began off every cell; a gesture begun on a cell already set
        // inProgress on press.
        if (detectAndAddHit(x, y) != null && !inProgress) {
            inProgress = true;
            if (onPatternListener != null) {
                onPatternListener.onPatternStart();
            }
        }
        inProgressX = x;
        inProgressY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Correct and Animate draw alike; only Wrong switches to COLOR_WRONG.
        int activeColor = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        // Rings are 0.3 of the smaller cell side, under the 0.35 hit radius in cellAt; 180 px
        // cells give 54 px rings against 63 px hits.
        float radius = Math.min(squareWidth, squareHeight) * 0.3f;
        circlePaint.setStrokeWidth(radius / 8f);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float cx = centerXForColumn(column);
                float cy = centerYForRow(row);
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setColor(drawn[row][column] ? activeColor : COLOR_NORMAL);
                canvas.drawCircle(cx, cy, radius, circlePaint);
                circlePaint.setStyle(Paint.Style.FILL);
                // Unused cells get a transparent center, so only used cells show the inner dot a
                // third of the ring radius.
                circlePaint.setColor(drawn[row][column] ? activeColor : Color.TRANSPARENT);
                canvas.drawCircle(cx, cy, radius / 3f, circlePaint);
            }
        }
        if (pattern.isEmpty()) {
            return;
        }
        // rewind empties the reused Path but keeps its storage for the next frame.
        path.rewind();
        for (int i = 0; i < pattern.size(); i++) {
            Cell cell = pattern.get(i);
            float cx = centerXForColumn(cell.getColumn());
            float cy = centerYForRow(cell.getRow());
            if (i == 0) {
                path.moveTo(cx, cy);
            } else {
                path.lineTo(cx, cy);
            }
        }
        if (inProgress) {
            path.lineTo(inProgressX, inProgressY);
        }
        pathPaint.setColor(activeColor);
        // A quarter of the ring radius, e.g. 13.5 px for 54 px rings.
        pathPaint.setStrokeWidth(radius / 4f);
        canvas.drawPath(path, pathPaint);
    }
}
