/*
 * Vertical strip that draws a header label followed by the numbers 1 to 30 in equal-height cells,
 * and reports which cell the finger is over. onLayout splits the height into 31 cells and sizes
 * the text to fit them. onDraw paints each entry centred in its cell, with the highlighted entry
 * in red. Touches update the highlight through getHint and call the listener.
 */
package com.solririx.msy.Tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SideBar extends View {
    /**
     * Entry 0 is a header label; entries 1 to 30 are the selectable numbers.
     */
    private final static String[] CHARACTERS = {"层", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"};
    /**
     * Highlighted entry, kept between 1 and 30 so the header is never highlighted.
     */
    private int index = 1;

    private OnSelectListener listener;
    private Paint characterPaint;
    private Paint specialPaint;
    private Rect textRect;
    private float cellHeight;
    private int width, height;
    private float touchX, touchY;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textRect = new Rect();
        characterPaint = new Paint();
        specialPaint = new Paint();
        characterPaint.setColor(Color.parseColor("#6699ff"));
        specialPaint.setColor(Color.parseColor("#ff0000"));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            cellHeight = height * 1f / CHARACTERS.length;
            // Example: 40 pixels wide and 620 high gives 31 cells of 20 pixels and a text size of
            // 0.75 * 20 = 15.
            int textSize = (int) (0.75f * (width <= cellHeight ? width : cellHeight));
            characterPaint.setTextSize(textSize);
            specialPaint.setTextSize(textSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCharacters(canvas);
    }

    private void drawCharacters(Canvas canvas) {
        for (int i = 0; i < CHARACTERS.length; i++) {
            String character = CHARACTERS[i];
            characterPaint.getTextBounds(character, 0, character.length(), textRect);
            // Both paints have the same text size, so the second call leaves bounds in textRect
            // that fit either paint.
            specialPaint.getTextBounds(character, 0, character.length(), textRect);
            if (i == index) {
                // The text is centred horizontally, and its baseline sits half the text height
                // below the middle of the cell, so the glyphs appear vertically centred.
                canvas.drawText(character, (width - textRect.width()) / 2f, i * cellHeight + (cellHeight + textRect.height()) / 2f, specialPaint);
            } else {
                canvas.drawText(character, (width - textRect.width()) / 2f, i * cellHeight + (cellHeight + textRect.height()) / 2f, characterPaint);
            }
        }
    }


    private String getHint() {
        // Example: touchY 45 with 20-pixel cells gives 2 and returns "2"; touchY -5 truncates to 0
        // and returns the header; touchY 700 gives 35, highlights 30 and returns null.
        int index = (int) (touchY / cellHeight);
        // 高亮位置不落在首项，返回值仍按触摸位置
        this.index = index <= 0 ? 1 : Math.min(index, CHARACTERS.length - 1);
        if (index >= 0 && index < CHARACTERS.length) {
            return CHARACTERS[index];
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                // A touch at exactly x 0 calls neither method, and a finger dragged left past the
                // view's edge reports onMoveUp instead of onSelect.
                if (listener != null && touchX > 0) {
                    listener.onSelect(getHint());
                }
                if (listener != null && touchX < 0) {
                    listener.onMoveUp(getHint());
                }
                // getHint, which moves the highlight, runs only when a listener is set, so without
                // one the redraw shows the same entry.
                invalidate();
                // Returning true keeps the MOVE and UP events coming to this view after DOWN.
                return true;
            case MotionEvent.ACTION_UP:
                touchY = event.getY();
                // Lifting the finger always reports onMoveUp with the entry under the final y
                // position, which may be null.
                if (listener != null) listener.onMoveUp(getHint());
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        void onSelect(String character);

        void onMoveUp(String text);
    }
}
