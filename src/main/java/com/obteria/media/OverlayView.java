/*
 * Base for views drawn over the video. A caller hands it an array of parts, and onDraw draws each
 * text part as one horizontally centred line, starting at the baseline the subclass picks in
 * textTop and stepping down for each line. Parts that are not text are skipped.
 */
package com.obteria.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A view drawn over the video (captions, overlays, diagrams): it keeps the parts it is given and
 * the sizes of the display and the video, and draws the text parts.
 */
abstract class OverlayView extends View {

    protected Object[] content;
    protected View anchorView;
    protected int displayWidth;
    protected int displayHeight;
    protected int videoWidth;
    protected int videoHeight;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    OverlayView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        // Text is 16 scaled pixels converted by the font scale density, so it follows the user's
        // font size setting.
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setContent(Object[] content) {
        this.content = content;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /** Where the first line of text goes. */
    protected abstract float textTop();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no content yet, nothing is drawn beyond the base view.
        if (content == null) {
            return;
        }
        float y = textTop();
        for (Object part : content) {
            if (part instanceof CharSequence) {
                String text = part.toString();
                // Centring works like this: on a 1080 px wide view, text 200 px wide starts at x
                // 440; y is the baseline.
                canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2, y, paint);
                // Each line sits 1.2 text sizes below the previous one, and parts that are not
                // text do not advance it.
                y += paint.getTextSize() * 1.2f;
            }
        }
    }
}
