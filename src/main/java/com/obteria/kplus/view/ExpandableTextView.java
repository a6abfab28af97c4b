/*
 * Shows a text clipped to two lines with an ellipsis, plus a clickable label that switches between
 * the clipped and the full text. A list adapter calls setText for each bound row and passes a map
 * from position to collapsed flag that all rows share. The view reads its state from that map and
 * writes every toggle back. A recycled view therefore shows the state of the row it is bound to
 * now, not the row it showed before.
 */
package com.obteria.kplus.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.kplus.R;

import java.util.Map;

/**
 * A text shown collapsed to a few lines with a "read more / read less" button; the collapsed
 * state of each list position is kept in the map the list gives with the text.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_COLLAPSED_LINES = 2;

    private TextView textView;
    public View readMoreLessButton;
    private Map<Integer, Boolean> collapsedStatus;
    private int position;
    private boolean collapsed = true;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    /**
     * Runs from both onFinishInflate and setText, and the null check keeps the children from being
     * added twice. It uses an inflated child with the expandable_text id when there is one,
     * otherwise it creates that child, and it always appends a new button after it.
     */
    private void findViews() {
        if (textView == null) {
            textView = (TextView) findViewById(R.id.expandable_text);
            if (textView == null) {
                textView = new TextView(getContext());
                textView.setId(R.id.expandable_text);
                addView(textView);
            }
            TextView button = new TextView(getContext());
            button.setText(R.string.kplus_read_more);
            readMoreLessButton = button;
            addView(readMoreLessButton);
            readMoreLessButton.setOnClickListener(this);
        }
    }

    public void setText(String text, Map<Integer, Boolean> collapsedStatus, int position) {
        findViews();
        this.collapsedStatus = collapsedStatus;
        this.position = position;
        Boolean status = collapsedStatus.get(position);
        // Positions missing from the map start collapsed: null or true collapse the text, and only
        // an explicit false expands it.
        collapsed = status == null || status;
        textView.setText(text);
        apply();
    }

    @Override
    public void onClick(View view) {
        collapsed = !collapsed;
        // Before setText has given a map, the toggle still works but is not remembered for the
        // position.
        if (collapsedStatus != null) {
            collapsedStatus.put(position, collapsed);
        }
        apply();
    }

    private void apply() {
        // Integer.MAX_VALUE lifts the line limit, and the ellipsis is dropped with it so the
        // expanded text is not cut off.
        textView.setMaxLines(collapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
        textView.setEllipsize(collapsed ? TextUtils.TruncateAt.END : null);
        ((TextView) readMoreLessButton).setText(collapsed ? R.string.kplus_read_more : R.string.kplus_read_less);
    }
}
