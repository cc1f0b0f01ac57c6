/*
 * Custom view that reads a polygon type and a fill color from its XML attributes, then draws the
 * chosen shape in onDraw, filled or outlined depending on the hollow flag. The setters only store
 * values in fields that onDraw reads, so a change shows up on the next draw of the view.
 */
package com.bellebex.ultimatefram.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.bellebex.ultimatefram.R;

/**
 * 绘制各种多边形
 */
public class PolygonView extends View {
    /**
     * Replaced in init by the XML attribute, or by its default, so this initial value never
     * reaches onDraw.
     */
    private Polygon mPolygonType = Polygon.square;
    private Paint mPaint;
    /**
     * Read on every draw to pick STROKE (outline) or FILL style for the shared paint.
     */
    private boolean mIsHollow;/* 是否镂空 */
    private int mPolygonColor;
    private int mLineColor = Color.BLACK;

    public PolygonView(Context context) {
        this(context, null);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolygonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PolygonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PolygonView);
        // The attribute value is used as an index into Polygon's declaration order. The default 1
        // selects triangle.
        int intExtra = a.getInt(R.styleable.PolygonView_polygonType, 1);
        mPolygonColor = a.getColor(R.styleable.PolygonView_polygonColor, Color.BLACK);
        mPolygonType = Polygon.values()[intExtra];
        // Recycled right after reading, because the TypedArray must not be used once it is
        // returned.
        a.recycle();
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Style and color are applied on every draw, so setter changes take effect on the next
        // redraw.
        mPaint.setStyle(mIsHollow ? Paint.Style.STROKE : Paint.Style.FILL);
        mPaint.setColor(mPolygonColor);

        switch (mPolygonType) {
            case square:
                break;
            case trapezoid:
                break;
            case triangle:
                Path path = new Path();
                // Apex at top center, base along the bottom edge; e.g. w=100, h=80 gives (50,0),
                // (100,80), (0,80). w / 2 is integer division.
                path.moveTo(w / 2, 0);
                path.lineTo(w, h);
                path.lineTo(0, h);
                path.close();
                canvas.drawPath(path, mPaint);
                break;
            case circle:
                break;
            case pentagon:
                break;
        }
    }

    public void setHollow(boolean hollow) {
        this.mIsHollow = hollow;
    }

    public void setLineColor(int lineColor) {
        this.mLineColor = lineColor;
    }

    public void setPolygonColor(int mPolygonColor) {
        this.mPolygonColor = mPolygonColor;
    }

    public void setPolygonType(Polygon polygonType) {
        this.mPolygonType = polygonType;
    }

    /**
     * Declaration order is significant: init maps the polygonType attribute value to these
     * constants by index.
     */
    public enum Polygon {
        square,/*方形:正方形或长方形*/
        triangle, /*三角形*/
        trapezoid, /*梯形*/
        circle, /*圆形*/
        pentagon /*五边形 五边方形或五边长方形*/
    }
}
