/*
 * Renders a text label onto a background bitmap twice, once plain and once with a white wash, and
 * shows one of the two as the view's background. highlight and unhighlight swap the two drawables,
 * and the showingNormal flag keeps repeated calls from resetting the background. Each render also
 * sets the view's layout size to the final bitmap size.
 */
package com.welrelia.android.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class HighlightableLabelView extends ImageView
{

    public HighlightableLabelView(final Context context, final Bitmap backBitmap, final String text, final int width, final int height)
    {
        super(context);
        dimmedDrawable = createLabelDrawable(backBitmap, text, width, height, false);
        highlightedDrawable = createLabelDrawable(backBitmap, text, width, height, true);
        // showingNormal starts true, so this call installs the highlighted drawable; without it
        // the view would have no background.
        highlight();
    }

    /**
     * Builds the label in steps: make a mutable copy of the background, add the grey border, scale
     * to refHeight keeping the aspect ratio, draw a white band and centred bold black text that is
     * shrunk to fit, then optionally draw a translucent white wash. The width argument is used
     * only when backBitmap is null.
     */
    private BitmapDrawable createLabelDrawable(final Bitmap backBitmap, final String text, final int width, final int refHeight, final boolean highlight)
    {
        Bitmap scaleBitmap;
        final float borderOffset=2F;
        // With no background, a blank ARGB bitmap of width by refHeight stands in for it.
        if(backBitmap == null)
        {
            final Bitmap.Config conf = android.graphics.Bitmap.Config.ARGB_8888;
            scaleBitmap = Bitmap.createBitmap(width, refHeight, conf);
        } else
        {
            scaleBitmap = backBitmap;
        }
        final Bitmap.Config conf = android.graphics.Bitmap.Config.ARGB_8888;
        // The copy is mutable and in ARGB_8888, so the caller's bitmap is never drawn on.
        final Bitmap backBitmapFinal = scaleBitmap.copy(conf, true);
        Bitmap backBitmap2 = backBitmapFinal;
        // two pixels of grey border on each side
        Bitmap smallerBitmap = Bitmap.createBitmap(backBitmap2.getWidth()+4, backBitmap2.getHeight(), conf);
        final Canvas smallerCanvas = new Canvas(smallerBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        smallerCanvas.drawRect(0.0F, 0.0F, smallerBitmap.getWidth(), smallerBitmap.getHeight(), paint);
        smallerCanvas.drawBitmap(backBitmap2, borderOffset,0.0F,null);
        backBitmap2 = smallerBitmap;
        // Worked example: a 100x40 background becomes 104x40 with its border, and with refHeight
        // 40 it scales to 104*40/40 = 104 by 40.
        backBitmap2 = Bitmap.createScaledBitmap(backBitmap2, (backBitmap2.getWidth() * refHeight) / backBitmap2.getHeight(), refHeight, true);
        final Canvas canvas = new Canvas(backBitmap2);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        int backBitmapHeight = backBitmap2.getHeight();
        final int bitmapWidth = backBitmap2.getWidth();
        final int shadowVerticalOffset = backBitmapHeight/6;
        // For a height of 40 the offset is 40/6 = 6, so the white band spans y 14 to 26 and x 2 to
        // 105.
        final Rect shadowArea = new Rect(+2, backBitmapHeight/2 - shadowVerticalOffset, bitmapWidth+1, backBitmapHeight/2 + shadowVerticalOffset);
        canvas.drawRect(shadowArea, paint);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        float fontSize = 18F;
        paint.setTextSize(fontSize);
        final Typeface font = Typeface.DEFAULT_BOLD;
        paint.setTypeface(font);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text starts at 18 and loses one unit per pass until its width is at most width minus
        // width/5, for example 104 - 20 = 84. Empty text has width 0 and is never shrunk.
        final Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // shrink the font until the text fits into four fifths of the width
        for(; textBounds.width() > bitmapWidth - (bitmapWidth / 5); paint.getTextBounds(text, 0, text.length(), textBounds))
        {
            fontSize = paint.getTextSize() - 1F;
            paint.setTextSize(fontSize);
        }

        backBitmapHeight = backBitmap2.getHeight();
        // With Align.CENTER the x value is the text's centre; the baseline sits a tenth of the
        // height below the middle, so 20 + 4 = 24 for a height of 40.
        canvas.drawText(text, backBitmap2.getWidth() / 2 , (backBitmapHeight/2) + (backBitmapHeight / 10 ) , paint);
        if(!highlight)
        {
            paint = new Paint();
            paint.setColor(Color.WHITE);
            // An alpha of 100 out of 255 gives the dimmed variant its partial white wash.
            paint.setAlpha(100);
            final Rect rectWhiteDim = new Rect(2, 0, backBitmap2.getWidth() + 1, backBitmap2.getHeight());
            canvas.drawRect(rectWhiteDim, paint);
        }
        final ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(backBitmap2.getWidth(), backBitmap2.getHeight());
        setLayoutParams(viewParams);
        // Only the intermediate bitmaps are recycled; backBitmap2 stays alive inside the returned
        // drawable.
        backBitmapFinal.recycle();
        smallerBitmap.recycle();
        return new BitmapDrawable(backBitmap2);
    }

    public final void unhighlight()
    {
        // Acts only when the view is showing the highlighted drawable, so repeated calls do
        // nothing.
        if(!showingNormal)
        {
            if(dimmedDrawable != null)
                setBackgroundDrawable(dimmedDrawable);
            showingNormal = true;
        }
    }

    public final void highlight()
    {
        if(showingNormal)
        {
            if(highlightedDrawable != null)
                setBackgroundDrawable(highlightedDrawable);
            showingNormal = false;
        }
    }

    private BitmapDrawable dimmedDrawable;
    private BitmapDrawable highlightedDrawable;
    /**
     * true means the dimmed state; it is also the starting value, which lets the constructor's
     * highlight call run.
     */
    private boolean showingNormal = true;
}
