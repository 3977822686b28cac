/*
 * Keeps a crop selection in image coordinates (imageRect) and a copy mapped to screen pixels
 * through imageMatrix (cropRect), which drawing uses. getHitZone classifies a touch, and the zone
 * plus screen deltas go to onDrag, which converts them to image units, moves or resizes imageRect
 * inside imageBounds, remaps cropRect and invalidates the host view. draw then dims the view
 * outside the selection and outlines it, adding handles in Grow mode. setup must run before any
 * other call, since it assigns the matrix, rectangles and handle drawables.
 */
package com.mirovik.star.filemanager.gui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.mirovik.star.filemanager.R;

/**
 * A crop highlight drawn over a view that can be dragged and resized.
 */
public final class CropHighlighter {
    /**
     * Crop area in image coordinates; after setup this is the RectF the caller passed in, not a
     * copy, so drags change the caller's object too.
     */
    RectF imageRect;
    /**
     * Limits for imageRect in image coordinates, copied from the whole-image rect given to setup.
     */
    private RectF imageBounds;
    /**
     * Width over height of the initial selection, used to tie the two deltas together when
     * keepAspect is set.
     */
    private float aspectRatio;
    private Drawable widthHandle;
    private Drawable heightHandle;
    private Drawable autoCropIndicator;
    /**
     * imageRect mapped to screen pixels and rounded; it is recomputed only in setup, onDrag and
     * updateCropRect.
     */
    Rect cropRect;
    Matrix imageMatrix;
    private CropMode mode = CropMode.None;
    private boolean keepAspect = false;
    private boolean circle = false;
    boolean hidden;

    View hostView;
    private final Paint dimPaint = new Paint();
    private final Paint dimPaintSecondary = new Paint();
    private final Paint borderPaint = new Paint();
    /**
     * True draws the dimmed overlay with a coloured border and handles; false draws only a plain
     * opaque black outline.
     */
    boolean active;

    /**
     * Hit zones are bit flags, and HIT_NONE also occupies a bit, so once edges are OR-ed in the
     * result differs from HIT_NONE; left plus top gives 1|2|8 = 11.
     */
    static final int HIT_NONE = 1;
    private static final int HIT_LEFT = 2;
    private static final int HIT_RIGHT = 4;
    private static final int HIT_TOP = 8;
    private static final int HIT_BOTTOM = 0x10;
    static final int HIT_MOVE = 0x20;

    /**
     * Compared against the mapped rect, so this tolerance is in screen pixels.
     */
    private static final float TOL = 20;
    /**
     * onDrag applies this minimum to imageRect, so it is measured in image units rather than
     * screen pixels.
     */
    private static final float MIN_DIMENSION_PIXELS = 25;

    public CropHighlighter(View view) {
        hostView = view;
    }

    /**
     * Maps imageRect through imageMatrix into screen space and rounds each side to the nearest
     * pixel, returning a new Rect each call.
     */
    private Rect mapCropRect() {
        // First the region
        RectF tr = new RectF(imageRect.left, imageRect.top, imageRect.right, imageRect.bottom);
        imageMatrix.mapRect(tr);
        return new Rect((int)Math.round(tr.left),
                        (int)Math.round(tr.top),
                        (int)Math.round(tr.right),
                        (int)Math.round(tr.bottom));
    }

    /**
     * Circles test distance from the centre: within TOL of the radius picks one edge by the
     * dominant axis, closer in is HIT_MOVE. Example: radius 100, point 5 right and 110 above the
     * centre gives d = 110, |110 - 100| = 10 <= 20, |cy| > |cx| and cy < 0, so HIT_TOP.
     */
    public final int getHitZone(float x, float y) {
        int result = HIT_NONE;
        Rect r = mapCropRect();
        if (circle) {
            float cx = x - r.centerX();
            float cy = y - r.centerY();
            int d = (int)Math.sqrt(cx * cx + cy * cy);
            int rad = cropRect.width() / 2;
            if (Math.abs(d - rad) <= TOL) {
                if (Math.abs(cy) > Math.abs(cx)) {
                    if (cy < 0) {
                        result = HIT_TOP;
                    } else {
                        result = HIT_BOTTOM;
                    }
                } else {
                    if (cx < 0) {
                        result = HIT_LEFT;
                    } else {
                        result = HIT_RIGHT;
                    }
                }
            } else if (d < rad) {
                result = HIT_MOVE;
            } else {
                result = HIT_NONE;
            }
        } else {
            // Edge hits count only within TOL of the rect's span on the other axis, so a point far
            // past a corner does not match the extension of an edge line.
            boolean verticalCheck = (y >= r.top - TOL) && (y < r.bottom + TOL);
            boolean horizCheck = (x >= r.left - TOL) && (x < r.right + TOL);

            if ((Math.abs(r.left - x) < TOL) && verticalCheck) {
                result |= HIT_LEFT;
            }

            if ((Math.abs(r.right - x) < TOL) && verticalCheck) {
                result |= HIT_RIGHT;
            }

            if ((Math.abs(r.top - y) < TOL) && horizCheck) {
                result |= HIT_TOP;
            }

            if ((Math.abs(r.bottom - y) < TOL) && horizCheck) {
                result |= HIT_BOTTOM;
            }

            // No edge was near, so a point inside the rect means moving the whole selection;
            // otherwise HIT_NONE stays.
            if (result == HIT_NONE) {
                if (r.contains((int)x, (int)y))
                    result = HIT_MOVE;
            }
        }

        return result;
    }

    /**
     * Returns imageRect in image coordinates with each side truncated by the int cast, whereas
     * mapCropRect rounds.
     */
    public final Rect getCropRect() {
        return new Rect((int)imageRect.left,
                        (int)imageRect.top,
                        (int)imageRect.right,
                        (int)imageRect.bottom);
    }

    final void onDrag(int edge, float dx, float dy) {
        Rect r = mapCropRect();
        if (edge == HIT_NONE) {
            return;
        }
        if (edge == HIT_MOVE) {
            // Convert screen pixels to amount in the image coordinate space
            float x = (imageRect.width() / r.width()) * dx;
            float y = (imageRect.height() / r.height()) * dy;
            // Kept so the repaint covers where the selection was as well as where it lands.
            Rect beforeDrag = new Rect(cropRect);

            imageRect.offset(x, y);
            // The first offset only pushes right or down past the left and top limits, the second
            // only left or up past the right and bottom limits.
            imageRect.offset(Math.max(0, imageBounds.left - imageRect.left),
                             Math.max(0, imageBounds.top - imageRect.top));

            imageRect.offset(Math.min(0, imageBounds.right - imageRect.right),
                             Math.min(0, imageBounds.bottom - imageRect.bottom));

            cropRect = mapCropRect();

            // Update invalidation rectangle
            beforeDrag.union(cropRect);
            // Grown by 10 pixels per side so the border stroke, which straddles the rect's edge,
            // is repainted too.
            beforeDrag.inset(-10, -10);
            hostView.invalidate(beforeDrag);
        }
        else {
            // Image units per screen pixel
            float xByPixel = imageRect.width() / r.width();
            float yByPixel = imageRect.height() / r.height();

            // Capture the delta in screen pixels
            float xDelta = (edge & HIT_LEFT | edge & HIT_RIGHT) == 0 ? 0 : dx;
            float yDelta = (edge & HIT_TOP | edge & HIT_BOTTOM) == 0 ? 0 : dy;

            // Adjust delta to the same units as the base image
            xDelta *= xByPixel;
            yDelta *= yByPixel;

            // Negating for left and top makes a positive delta always mean growth: dragging the
            // left edge 10 pixels left gives dx = -10, which becomes +10.
            if ((edge & HIT_LEFT) != 0) {
                xDelta = -xDelta;
            }
            if ((edge & HIT_TOP) != 0) {
                yDelta = -yDelta;
            }

            // With a locked ratio the x delta wins when both are set; aspectRatio 2 and xDelta 10
            // give yDelta 5.
            if (keepAspect) {
                if (xDelta != 0) {
                    yDelta = xDelta / aspectRatio;
                } else if (yDelta != 0) {
                    xDelta = aspectRatio * yDelta;
                }
            }

            RectF newRect = new RectF(imageRect);

            // inset moves both sides, so width grows by 2 * xDelta; this caps it at the bounds
            // width. Example: bounds 400, width 380 and xDelta 20 becomes (400 - 380) / 2 = 10.
            if (xDelta > 0 && (newRect.width() + 2 * xDelta > imageBounds.width())) {
                xDelta = (imageBounds.width() - newRect.width()) / 2F;
                if (keepAspect) {
                    yDelta = xDelta / aspectRatio;
                }
            }

            if (yDelta > 0 && (newRect.height() + 2 * yDelta > imageBounds.height())) {
                yDelta = (imageBounds.height() - newRect.height()) / 2F;
                if (keepAspect) {
                    xDelta = yDelta * aspectRatio;
                }
            }

            newRect.inset(-xDelta, -yDelta);

            float w = MIN_DIMENSION_PIXELS;
            if (newRect.width() < w) {
                newRect.inset(-(w - newRect.width()) / 2, 0);
            }

            // With keepAspect the minimum height is scaled by the ratio, so both minima describe
            // the same shape.
            float h = keepAspect ? (MIN_DIMENSION_PIXELS / aspectRatio) : MIN_DIMENSION_PIXELS;
            if (newRect.height() < h) {
                newRect.inset(0, -(h - newRect.height()) / 2);
            }

            // keep the rectangle inside the image bounds
            if (newRect.left < imageBounds.left) {
                newRect.offset(imageBounds.left - newRect.left, 0);
            } else if (newRect.right > imageBounds.right) {
                newRect.offset(-(newRect.right - imageBounds.right), 0);
            }
            if (newRect.top < imageBounds.top) {
                newRect.offset(0, imageBounds.top - newRect.top);
            } else if (newRect.bottom > imageBounds.bottom) {
                newRect.offset(0, -(newRect.bottom - imageBounds.bottom));
            }
            imageRect.set(newRect);
            cropRect = mapCropRect();
            hostView.invalidate();
        }
    }

    protected final void draw(Canvas canvas) {
        if (hidden) {
            return;
        }
        canvas.save();
        Path path = new Path();
        // Inactive highlights get only an outline, with no dimming or handles.
        if (!active) {
            borderPaint.setColor(0xff000000);
            canvas.drawRect(cropRect, borderPaint);
        } else {
            Rect viewDrawingRect = new Rect();
            hostView.getDrawingRect(viewDrawingRect);

            if (circle) {
                float width = cropRect.width();
                float height = cropRect.height();
                path.addCircle(cropRect.left + (width / 2), cropRect.top + (height / 2),
                               width / 2, Path.Direction.CW);
                borderPaint.setColor(0xffef04d6);
            } else {
                path.addRect(new RectF(cropRect), Path.Direction.CW);
                borderPaint.setColor(0xffff8a00);
            }

            // exclude the selection from the dimmed area
            try {
                // DIFFERENCE clipping leaves the selection out, so the dim rect darkens only the
                // area around it; if clipping throws, the error is ignored and the dim covers the
                // selection as well.
                canvas.clipPath(path, Region.Op.DIFFERENCE);
            } catch (Exception e) {
                // do nothing.
            }
            canvas.drawRect(viewDrawingRect, active ? dimPaint : dimPaintSecondary);
            // Restoring before the outline is drawn keeps the inner half of the stroke, which the
            // clip would otherwise cut off.
            canvas.restore(); // remove the clip region
            canvas.drawPath(path, borderPaint);

            // draw the handles to let the user know that the area is resizable
            if (mode == CropMode.Grow) {
                if (circle) {
                    int widthPadding = autoCropIndicator.getIntrinsicWidth();
                    int heightPadding = autoCropIndicator.getIntrinsicHeight();

                    // position the indicator
                    int hp = (int)Math.round(Math.cos(Math.PI / 4) * (cropRect.width() / 2.0));
                    int left = (cropRect.left + (cropRect.width()/2)) + hp - (widthPadding/2);
                    int top =  (cropRect.top + (cropRect.height()/2)) - hp - (heightPadding/2);
                    autoCropIndicator.setBounds(left, top,
                                                left + autoCropIndicator.getIntrinsicWidth(),
                                                top + autoCropIndicator.getIntrinsicHeight());
                    autoCropIndicator.draw(canvas);
                } else {
                    // draw the selection handles
                    int left = cropRect.left + 1;
                    int right = cropRect.right + 1;
                    int top = cropRect.top + 4;
                    int bottom = cropRect.bottom + 3;

                    int widthWidth = widthHandle.getIntrinsicWidth() / 2;
                    int widthHeight = widthHandle.getIntrinsicHeight() / 2;
                    int heightHeight = heightHandle.getIntrinsicHeight() / 2;
                    int heightWidth = heightHandle.getIntrinsicWidth() / 2;

                    int xMiddle = cropRect.left + ((cropRect.right - cropRect.left) / 2);
                    int yMiddle = cropRect.top + ((cropRect.bottom - cropRect.top) / 2);

                    widthHandle.setBounds(left - widthWidth,
                                          yMiddle - widthHeight,
                                          left + widthWidth,
                                          yMiddle + widthHeight);
                    widthHandle.draw(canvas);

                    widthHandle.setBounds(right - widthWidth,
                                          yMiddle - widthHeight,
                                          right + widthWidth,
                                          yMiddle + widthHeight);
                    widthHandle.draw(canvas);

                    heightHandle.setBounds(xMiddle - heightWidth,
                                           top - heightHeight,
                                           xMiddle + heightWidth,
                                           top + heightHeight);
                    heightHandle.draw(canvas);

                    heightHandle.setBounds(xMiddle - heightWidth,
                                           bottom - heightHeight,
                                           xMiddle + heightWidth,
                                           bottom + heightHeight);
                    heightHandle.draw(canvas);
                }
            }
        }
    }

    /**
     * imageRect is the whole image and becomes imageBounds; cropRect is the initial selection in
     * image coordinates, stored by reference as this.imageRect. The matrix is copied, so later
     * changes to m do not reach this object.
     */
    public final void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean keepAspect) {
        // A circular selection always keeps its initial width to height ratio.
        if (circle) {
            keepAspect = true;
        }
        imageMatrix = new Matrix(m);
        this.imageRect = cropRect;
        imageBounds = new RectF(imageRect);
        this.keepAspect = keepAspect;
        this.circle = circle;
        aspectRatio = this.imageRect.width() / this.imageRect.height();
        this.cropRect = mapCropRect();

        // Both dim paints use alpha 125 out of 255, so the content stays partly visible.
        dimPaint.setARGB(125, 50, 50, 50);
        dimPaintSecondary.setARGB(125, 50, 50, 50);

        borderPaint.setStrokeWidth(3F);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);

        mode = CropMode.None;

        Resources r = hostView.getResources();
        widthHandle = r.getDrawable(R.drawable.crop_width);
        heightHandle = r.getDrawable(R.drawable.crop_height);
        autoCropIndicator = r.getDrawable(R.drawable.indicator_autocrop);
    }

    /**
     * Repaints only on a real change, since handles are drawn only in Grow mode.
     */
    public final void setMode(CropMode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            hostView.invalidate();
        }
    }

    /**
     * Call after imageMatrix changes so the drawn cropRect follows it.
     */
    public final void updateCropRect() {
        cropRect = mapCropRect();
    }

}
