/*
 * Draws a grid of square tiles, one for each entry in a list of states, picking a green or red
 * bitmap for each tile. Callers append entries with addItem, change an entry from 0 to 1 with
 * markState, and switch modes. In normal mode, 0 draws green and 1 draws red. enableGrid draws
 * every tile green, and showHighlight turns tiles red whose index is in highlighted. onMeasure and
 * onDraw both derive the tiles per row from the width stored by setViewWidth, which also fills
 * highlighted for two specific widths.
 */
package com.mirovik.star.filemanager.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.analytics.PadChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TempView extends View {
	
	private Bitmap greenTile;
	
	private Bitmap redTile;
	
	private Paint paint;
	
	/**
	 * 每一项的缓存状态
	 */
	private List<Integer> states;
	
	/**
	 * 是否显示网格
	 */
	private boolean showGrid;
	
	/**
	 * 标志位，是否显示标记效果
	 */
	private boolean flagged;
	
	/**
	 * 缓存瓦片的高度
	 */
	private int tileHeight;
	
	/**
	 * The green tile's width in pixels. Together with viewWidth it gives the number of tiles per
	 * row.
	 */
	private int tileSize;
	
	/**
	 * Set only by setViewWidth, so it stays 0 until that method is called.
	 */
	private int viewWidth;
	
	/**
	 * Used as a set of tile indexes. onDraw only checks whether get returns non-null and never
	 * reads the values.
	 */
	private Map<Integer, Integer> highlighted;
	
	public TempView(Context context) {
		super(context);
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		states = new ArrayList<Integer>();
		showGrid = false;
		flagged = false;
		tileHeight = 0;
		highlighted = new HashMap<Integer, Integer>();
		loadTiles();
	}
	
	public TempView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		states = new ArrayList<Integer>();
		showGrid = false;
		flagged = false;
		tileHeight = 0;
		highlighted = new HashMap<Integer, Integer>();
		loadTiles();
	}
	
	public TempView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		states = new ArrayList<Integer>();
		showGrid = false;
		flagged = false;
		tileHeight = 0;
		highlighted = new HashMap<Integer, Integer>();
		loadTiles();
	}
	
	/**
	 * Every tile, row and measured size comes from the decoded bitmap's width, so picking the big
	 * set makes all of them larger.
	 */
	private void loadTiles() {
		
		if (!PadChecker.isPad(this.getContext())) {
			greenTile = BitmapFactory.decodeResource(getResources(), R.drawable.temp_grid_green);
			redTile = BitmapFactory.decodeResource(getResources(), R.drawable.temp_grid_red);
		} else {
			greenTile = BitmapFactory.decodeResource(getResources(), R.drawable.temp_grid_green_big);
			redTile = BitmapFactory.decodeResource(getResources(), R.drawable.temp_grid_red_big);
		}
		// 获得瓦片的高度，由于是方形，所以可以从已有的瓦片中选择一个
		tileHeight = greenTile.getWidth();
		paint.setTextAlign(Paint.Align.CENTER);
		// 尺寸确定为宽度
		tileSize = greenTile.getWidth();
		
	}
	
	/**
	 * Returns the list itself, not a copy. Edits a caller makes are drawn only after something
	 * invalidates the view.
	 */
	public final List<Integer> getStates() {
		return states;
	}
	
	public final void setViewWidth(int width) {
		viewWidth = width;
		// Tiles per row: the width minus four tiles of margin, divided by the tile width. For
		// example, tileSize 20 and width 1000 give (1000 - 80) / 20 = 46.
		int rowCount = (width - tileSize * 4) / tileSize;
		// The fixed index sets load only while highlighted is empty. Whichever of the two widths
		// is seen first keeps its set for the life of the view.
		if (rowCount == 45) {
			if (highlighted.isEmpty()) {
				highlighted.put(51, 51);
				highlighted.put(52, 52);
				highlighted.put(53, 53);
				highlighted.put(70, 70);
				highlighted.put(74, 74);
				highlighted.put(97, 97);
				highlighted.put(104, 104);
				highlighted.put(105, 105);
				highlighted.put(108, 108);
				highlighted.put(109, 109);
				highlighted.put(116, 116);
				highlighted.put(118, 118);
				highlighted.put(142, 142);
				highlighted.put(148, 148);
				highlighted.put(151, 151);
				highlighted.put(152, 152);
				highlighted.put(155, 155);
				highlighted.put(162, 162);
				highlighted.put(187, 187);
				highlighted.put(193, 193);
				highlighted.put(200, 200);
				highlighted.put(207, 207);
				highlighted.put(232, 232);
				highlighted.put(239, 239);
				highlighted.put(232, 232);
				highlighted.put(244, 244);
				highlighted.put(252, 252);
				highlighted.put(277, 277);
				highlighted.put(285, 285);
				highlighted.put(288, 288);
				highlighted.put(297, 297);
				highlighted.put(321, 321);
				highlighted.put(322, 322);
				highlighted.put(323, 323);
				highlighted.put(331, 332);
				highlighted.put(332, 332);
				highlighted.put(342, 342);
			}
		}
		// Same pattern for 39 tiles per row. Any other width loads no highlights.
		if (rowCount == 39) {
			if (highlighted.isEmpty()) {
				highlighted.put(45, 45);
				highlighted.put(46, 46);
				highlighted.put(47, 47);
				highlighted.put(64, 64);
				highlighted.put(68, 68);
				highlighted.put(85, 85);
				highlighted.put(92, 92);
				highlighted.put(93, 93);
				highlighted.put(96, 96);
				highlighted.put(97, 97);
				highlighted.put(104, 104);
				highlighted.put(106, 106);
				highlighted.put(124, 124);
				highlighted.put(130, 130);
				highlighted.put(133, 133);
				highlighted.put(134, 134);
				highlighted.put(137, 137);
				highlighted.put(144, 144);
				highlighted.put(163, 163);
				highlighted.put(169, 169);
				highlighted.put(176, 176);
				highlighted.put(183, 183);
				highlighted.put(202, 202);
				highlighted.put(209, 209);
				highlighted.put(202, 202);
				highlighted.put(214, 214);
				highlighted.put(222, 222);
				highlighted.put(241, 241);
				highlighted.put(249, 249);
				highlighted.put(252, 252);
				highlighted.put(261, 261);
				highlighted.put(279, 279);
				highlighted.put(280, 280);
				highlighted.put(281, 281);
				highlighted.put(289, 289);
				highlighted.put(290, 290);
				highlighted.put(300, 300);
			}
		}
		
	}
	
	/**
	 * Turns on grid mode. If showHighlight has already set flagged, highlights still show, because
	 * only the constructors reset flagged.
	 */
	public final void enableGrid() {
		showGrid = true;
		postInvalidate();
	}
	
	/**
	 * Accepts only indexes 1 to size - 1; index 0 and out-of-range values are ignored. A tile that
	 * is already non-zero keeps its value, but a redraw is still posted for any accepted index.
	 */
	public final void markState(int index) {
		if (index > 0 && index < states.size()) {
			if (!states.get(index).equals(0)) {
			} else {
				states.set(index, 1);
			}
			postInvalidate();
		}
	}
	
	/**
	 * Grid mode with flagged set. onDraw then paints highlighted indexes red once there are at
	 * least six rows.
	 */
	public final void showHighlight() {
		flagged = true;
		showGrid = true;
		postInvalidate();
	}
	
	/**
	 * flagged is left unchanged here.
	 */
	public final void clear() {
		showGrid = false;
		states.clear();
		postInvalidate();
	}
	
	public final void addItem() {
		states.add(0);
		// A layout request is needed because the measured height grows with the number of rows
		// once they pass ten.
		this.requestLayout();
		this.postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 绘制瓦片表格
		int positionX = 0;
		int positionY = 0;
		// 先画一个绿色瓦片的背景
		canvas.drawBitmap(greenTile, 0, 0, paint);
		// With no states the loop draws nothing, so only this tile at the origin shows. Otherwise
		// index 0 is drawn on top of it.
		int length = states.size();
		// 每行的瓦片数
		int rowCount = (viewWidth - tileSize * 4) / tileSize;
		
		// rowCount holds tiles per row and columnCount the number of rows, counting a partly
		// filled last row. With 46 per row and 100 states, 100 / 46 + 1 = 3. A width that leaves
		// rowCount at zero makes this division throw ArithmeticException.
		int columnCount = length / rowCount + 1;
		
		for (int i = 0; i < length; i++) {
			int value = states.get(i);
			// When i + 1 is a multiple of rowCount, the cursor moves to x = 0 one tileHeight
			// lower, and the tile is drawn there without advancing x.
			if ((i + 1) % rowCount == 0) {
				// 开始新的一行
				positionX = 0;
				positionY += tileHeight;
				// In grid mode the state value is ignored; only flagged and highlighted decide the
				// colour.
				if (showGrid) {
					// 绘制空白背景
					if (!flagged) {
						canvas.drawBitmap(greenTile, positionX, positionY, paint);
					} else {
						// Highlights show only once there are at least six rows. With 45 tiles per
						// row that means at least 225 states, since 225 / 45 + 1 = 6.
						if (columnCount >= 6) {
							if (highlighted.get(i) != null) {
								canvas.drawBitmap(redTile, positionX, positionY, paint);
							} else {
								canvas.drawBitmap(greenTile, positionX, positionY, paint);
							}
						} else {
							canvas.drawBitmap(greenTile, positionX, positionY, paint);
						}
					}
				} else {
					// 普通的显示
					if (value == 0) {
						// 显示未缓存
						canvas.drawBitmap(greenTile, positionX, positionY, paint);
					} else if (value == 1) {
						// 显示已经缓存
						canvas.drawBitmap(redTile, positionX, positionY, paint);
					}
				}
			} else {
				// The same colour rules as the row-start branch, drawn at the current x.
				if (showGrid) {
					// 绘制空白背景
					if (!flagged) {
						canvas.drawBitmap(greenTile, positionX, positionY, paint);
					} else {
						if (columnCount >= 6) {
							if (highlighted.get(i) != null) {
								canvas.drawBitmap(redTile, positionX, positionY, paint);
							} else {
								canvas.drawBitmap(greenTile, positionX, positionY, paint);
							}
						} else {
							canvas.drawBitmap(greenTile, positionX, positionY, paint);
						}
					}
				} else {
					// 普通的显示
					if (value == 0) {
						// 显示未缓存
						canvas.drawBitmap(greenTile, positionX, positionY, paint);
					} else if (value == 1) {
						// 显示已经缓存
						canvas.drawBitmap(redTile, positionX, positionY, paint);
					}
				}
				
				// Moving by tileHeight equals moving by tileSize, because both come from the same
				// bitmap width.
				positionX += tileHeight;
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measure specs are overridden. Width is rowCount - 1 tiles, and height is the row
		// count but never fewer than ten tiles. For example, tile 20, rowCount 46 and 100 states
		// give 3 rows, so the view measures 900 by 200 pixels.
		int rowCount = (viewWidth - tileSize * 4) / tileSize;
		int columnCount = states.size() / rowCount + 1;
		if (columnCount < 10) {
			int widthMeasure = tileHeight * (rowCount - 1);
			int heightMeasure = tileHeight * 10;
			this.setMeasuredDimension(widthMeasure, heightMeasure);
		} else {
			int widthMeasure = tileHeight * (rowCount - 1);
			int heightMeasure = tileHeight * columnCount;
			this.setMeasuredDimension(widthMeasure, heightMeasure);
		}
	}
	
}
