/*
 * Draws a horizontal storage bar: six coloured segments, one per file category, each as wide as
 * its share of all categorised bytes, then stretches a background and a shadow bitmap over the
 * whole view. When there is no StorageStats, no card size or nothing categorised, it draws a hint
 * about mounting the SD card instead. The two bitmaps are decoded once in the constructors and
 * reused on every draw, while the ratio fields are recomputed in each onDraw from the
 * application's StorageStats and StorageInfo.
 */
package com.mirovik.star.filemanager.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.StorageStats;
import com.mirovik.star.filemanager.util.StorageInfo;

public class StorageBarView extends View
{

	/**
	 * Reset to 0 at the start of each onDraw, so a value from an earlier draw never selects the
	 * bar branch.
	 */
	private double totalRatio;
	private double firstRatio;
	private double secondRatio;
	private double thirdRatio;
	private double fourthRatio;
	private double fifthRatio;
	private double lastRatio;
	private Bitmap shadowBitmap;
	private Bitmap backgroundBitmap;
	private Rect backgroundSrcRect;
	private Rect backgroundDstRect;
	private Rect shadowSrcRect;
	private Rect shadowDstRect;

	/**
	 * Both constructors decode the same two raw bitmaps, so the view has them ready for onDraw
	 * whichever way it is inflated.
	 */
	public StorageBarView(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
		shadowBitmap = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.storage_shadow));
		backgroundBitmap = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.storage_bg));
	}

	public StorageBarView(Context context, AttributeSet attr)
	{
		super(context, attr);
		shadowBitmap = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.storage_shadow));
		backgroundBitmap = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.storage_bg));
	}

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Paint paint = new Paint();
        // Each ratio is a category's share of the card, in the storage chart's colours and order
        // (photo, document, archive, video, music, apk); totalRatio is their sum, so the segments
        // fill the bar. No card, or nothing found on it, leaves it at 0 and the hint shows.
        StorageStats sizes = FileManagerApplication.getListAdapter();
        // A double divisor makes each size over it a fraction instead of an integer result.
        double cardBytes = StorageInfo.getTotalStorage();
        totalRatio = 0.0;
        if (sizes != null && cardBytes > 0)
        {
            firstRatio = sizes.getCached() / cardBytes;
            secondRatio = sizes.getTotal() / cardBytes;
            thirdRatio = sizes.getFree() / cardBytes;
            fourthRatio = sizes.getBuffered() / cardBytes;
            fifthRatio = sizes.getReserved() / cardBytes;
            lastRatio = sizes.getUsed() / cardBytes;
            totalRatio = firstRatio + secondRatio + thirdRatio + fourthRatio + fifthRatio + lastRatio;
        }

        if (totalRatio > 0.0)
        {

            // Segments run from y=1 down to the full view height.
            float stride = (float) (((double) getHeight()));
            // pixel per percent
            float pixelPerPercent = (float) ((getWidth()) / (totalRatio * 100.0));

            canvas.drawColor(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xff4CA0E3);
            float drawWidth = (float) (pixelPerPercent * firstRatio * 100.0);

            // A segment narrower than one pixel is widened to 1 px, so each empty category still
            // draws a sliver, four of them in the example above.
            if (drawWidth < 1)
            {
                drawWidth = 1;
            }
            canvas.drawRect(1, 1, 1 + drawWidth, stride, paint);

            // Each segment starts where the previous one ended, in the fixed order of the chart
            // colours.
            float firstEnd = 1 + drawWidth;
            paint.setColor(0xffDB7E46);
            float secondWidth = (float) (pixelPerPercent * secondRatio * 100.0);

            if (secondWidth < 1)
            {
                secondWidth = 1;
            }
            canvas.drawRect(firstEnd, 1, firstEnd + secondWidth, stride, paint);
            float secondEnd = firstEnd + secondWidth;

            paint.setColor(0xffEB5BC4);
            float thirdWidth = (float) (pixelPerPercent * thirdRatio * 100.0);

            if (thirdWidth < 1)
            {
                thirdWidth = 1;
            }

            canvas.drawRect(secondEnd, 1, secondEnd + thirdWidth, stride, paint);

            float thirdEnd = secondEnd + thirdWidth;

            paint.setColor(0xffAB4FA7);
            float fourthWidth = (float) (pixelPerPercent * fourthRatio * 100.0);

            if (fourthWidth < 1)
            {
                fourthWidth = 1;
            }
            canvas.drawRect(thirdEnd, 1, thirdEnd + fourthWidth, stride, paint);

            float fourthEnd = thirdEnd + fourthWidth;

            paint.setColor(0xff7AD35D);
            float fifthWidth = (float) (pixelPerPercent * fifthRatio * 100.0);

            if (fifthWidth < 1)
            {
                fifthWidth = 1;
            }
            canvas.drawRect(fourthEnd, 1, fourthEnd + fifthWidth, stride, paint);

            float fifthEnd = fourthEnd + fifthWidth;

            paint.setColor(0xffE8DA3D);
            float lastWidth = (float) (pixelPerPercent * lastRatio * 100.0);
            if (lastWidth < 1)
            {
                lastWidth = 1;
            }
            canvas.drawRect(fifthEnd, 1, fifthEnd + lastWidth, stride, paint);
        }
        else
        {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xff222222);
            // Text size is in pixels; the baseline sits 13 px down and the text starts 6 px in.
            paint.setTextSize(12);
            canvas.drawText(getContext().getString(R.string.make_sure_your_sdcard_mounts_to_your_mobile_phone), 6,
            		13, paint);
        }
        // Drawn after the segments or hint, so these bitmaps lie over them, each scaled from its
        // full size to the whole view.
        backgroundSrcRect = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
        backgroundDstRect = new Rect(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(backgroundBitmap, backgroundSrcRect, backgroundDstRect, paint);
        shadowSrcRect = new Rect(0, 0, shadowBitmap.getWidth(), shadowBitmap.getHeight());        
        shadowDstRect = new Rect(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(shadowBitmap, shadowSrcRect, shadowDstRect, paint);
    }
}
