package com.mirovik.star.filemanager.ui.pie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.util.Strings;

import java.util.List;

/**
 * Pie chart that draws its slices and a cover bitmap on top of them itself.
 * When a title is set, it is drawn in the middle above the "remain" label.
 */
public class PieChartView extends View
{
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private int paddingLeft;

	private int paddingTop;

	private int paddingRight;

	private int paddingBottom;

	private int width;

	private int height;

	private float startAngle;

	private float sweepAngle;

	private List slices;

	/** 0: no data yet, 1: data set and waiting to be drawn, 2: drawn. */
	private int state = 0;

	private int backgroundColor;

	private String title = "";

	private long total;

	public PieChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PieChartView(Context context)
	{
		super(context);
	}

	public final void resetBackgroundColor()
	{
		backgroundColor = 0xFFEFEFEF;
	}

	public final void setSize(int w, int h)
	{
		width = w;
		height = h;
		paddingLeft = 10;
		paddingRight = 10;
		paddingTop = 10;
		paddingBottom = 10;
	}

	public final void setTitle(String title)
	{
		this.title = title;
	}

	public final void setData(List slices, long total)
	{
		this.slices = slices;
		this.total = total;
		state = 1;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (state == 0)
			return;

		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawColor(backgroundColor);

		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xFFBFBFBF);
		fillPaint.setStrokeWidth(0.5f);
		fillPaint.setFilterBitmap(true);

		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0xFF000000);
		strokePaint.setFilterBitmap(true);
		strokePaint.setStrokeWidth(0.5f);

		RectF pieRect = new RectF(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom);
		startAngle = 30f;

		fillPaint.setColor(0xFFBFBFBF);
		canvas.drawArc(pieRect, startAngle, 360f, true, fillPaint);

		for (int i = 0; i < slices.size(); i++)
		{
			PieSlice slice = (PieSlice) slices.get(i);

			fillPaint.setAntiAlias(true);
			fillPaint.setFilterBitmap(true);
			fillPaint.setColor(slice.color);

			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			sweepAngle = (float) (slice.value) / (float) total * 360.0f;
			canvas.drawArc(pieRect, startAngle, sweepAngle, true, fillPaint);

			startAngle += sweepAngle;
		}

		Bitmap hole = BitmapFactory.decodeResource(getResources(), R.drawable.piechart_cover);
		canvas.drawBitmap(hole, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		if (!Strings.isEmpty(title))
		{
			textPaint.setTypeface(Typeface.SANS_SERIF);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(18);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setColor(0xFF222222);
			textPaint.setStrokeWidth(0.5f);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setFilterBitmap(true);
			canvas.drawText(title, width / 2, height / 2 + 16, textPaint);

			textPaint.setTextSize(12);
			textPaint.setColor(0xFF535353);
			textPaint.setAntiAlias(true);
			textPaint.setFilterBitmap(true);
			String remain = getContext().getString(R.string.remain);
			canvas.drawText(remain, width / 2, height / 2 - 4, textPaint);
		}

		state = 2;
	}
}
