/*
 * Stand-in for the blackbox_vision WheelView picker, which no registry here serves: a plain
 * column of the items. Tapping one selects it, marks it and reports its index to the loop
 * listener. Only the members the app calls.
 */
package io.blackbox_vision.wheelview.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class WheelView extends LinearLayout {
    private LoopListener loopListener;
    private int selected;
    private float textSize = 16f;

    public interface LoopListener {
        void onItemSelect(int item);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setInitPosition(int position) {
        selected = position;
    }

    /**
     * A column has no ends to join, so looping is never on.
     */
    public void setCanLoop(boolean canLoop) {
    }

    public void setLoopListener(LoopListener listener) {
        loopListener = listener;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setItems(List<String> items) {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            TextView item = new TextView(getContext());
            item.setText(items.get(i));
            item.setTextSize(textSize);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 8, 0, 8);
            final int index = i;
            item.setOnClickListener(view -> select(index));
            addView(item);
        }
        mark();
    }

    private void select(int index) {
        selected = index;
        mark();
        if (loopListener != null) {
            loopListener.onItemSelect(index);
        }
    }

    private void mark() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView item = (TextView) getChildAt(i);
            item.setSelected(i == selected);
            item.setBackgroundColor(i == selected ? Color.parseColor("#FFE0B2") : Color.TRANSPARENT);
        }
    }
}
