/*
 * Shows one sticker bitmap rotated and scaled about its centre, with a frame along its rotated
 * outline, a delete icon at one corner and a rotate-and-scale icon at the opposite corner.
 * setBitmapAndTransform is the central step: it stores centre, angle and scale, has computeCorners
 * find the rotated corners and bounding box, rebuilds matrix so the bitmap lines up with those
 * corners, and lays the view out so the box plus a half-icon margin on every side is centred on
 * centerPoint. onTouchEvent drags the sticker by moving centerPoint, or from the rotate icon turns
 * finger motion into a new scale and an angle step and calls setBitmapAndTransform again. Focus
 * and delete presses go to IllustrationActionListener.
 */
package com.l99.stickers.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.l99.stickers.R;
import com.l99.stickers.IllustrationActionListener;

import java.util.Random;

public class IllustrationView extends View {
    /**
     * 默认贴图旋转角标icon
     */
    static final int rotateIconRes = R.mipmap.stickers_button_rotation;

    /**
     * 边框四个角的坐标点
     */
    Point cornerA, cornerB, cornerC, cornerD;
    /**
     * Both handles are the same Point objects as cornerA and cornerC, so they follow the corners
     * after every computeCorners; corners and handles are assigned only there, so
     * setBitmapAndTransform has to run before the first draw or touch.
     */
    Point deleteHandle, rotateHandle;
    Random random = new Random(System.currentTimeMillis());
    DisplayMetrics displayMetrics;

    /**
     * Shift that moves the rotated corners so the rectangle's centre sits in the middle of the
     * bounding box; also used as the bitmap translation in matrix.
     */
    int centerOffsetX, centerOffsetY;
    int initX;
    int initY;
    /**
     * Size of the axis-aligned box around the rotated, scaled bitmap, without the icon margin.
     */
    int boxWidth, boxHeight;
    /**
     * Layout bounds in parent coordinates, as last passed to layout().
     */
    int layoutWidth, layoutHeight, layoutLeft, layoutTop;
    Matrix matrix = new Matrix();
    Matrix tempMatrix = new Matrix();
    int touchMode = 0;
    /**
     * Touch points are kept in parent coordinates (event position plus layoutLeft/layoutTop)
     * because the view itself moves during a drag; view-local points would shift with every
     * relayout.
     */
    PointF lastTouch = new PointF();
    PointF currentTouch = new PointF();
    PointF scratchPoint1 = new PointF();
    PointF scratchPoint2 = new PointF();
    long startTime = 0;

    /**
     * Copy of rotation taken after each rotate-handle move; returned by getIllustrationRotation.
     */
    double lastRotation = 0;
    float zoom = 1f;

    public int illustrationId;
    /**
     * Accumulated angle in degrees; it can grow past 360, and matrix uses it modulo 360.
     */
    public float rotation; // 旋转角度
    public Point centerPoint; // 中心位置坐标
    /**
     * Scale factor against the original bitmap size.
     */
    public float scale; // 缩放比例
    public int flags;

    public String path;
    /**
     * Half the controller icon size; used as the margin around the box, the hit radius of both
     * handles and the offset for drawing the icons centred on the corners.
     */
    public int iconHalfWidth = 0;
    public int iconHalfHeight = 0;
    private final Paint paint;
    private Bitmap bitmap;

    private Bitmap deleteIcon;
    private Bitmap controllerIcon;
    private int controllerIconRes = rotateIconRes;
    private boolean controllerVisible = true;

    private boolean frameVisible;
    private int frameColor = Color.WHITE;

    private IllustrationActionListener listener;
    private final Context context;

    public IllustrationView(Context context) {
        super(context);
        this.context = context;
        this.paint = new Paint();
        initView();
    }

    public IllustrationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.paint = new Paint();
        initView();
    }

    public IllustrationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.paint = new Paint();
        initView();
    }

    private void initView() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.delete_n);
        controllerIcon = BitmapFactory.decodeResource(getResources(), controllerIconRes);
        // The delete icon is assumed to match the controller icon, since only the controller icon
        // sets these half sizes.
        iconHalfWidth = (int) (controllerIcon.getWidth() * 0.5f);
        iconHalfHeight = (int) (controllerIcon.getHeight() * 0.5f);

        displayMetrics = getResources().getDisplayMetrics();
        // Random start point: initY is a quarter of the screen height moved up or down by up to 99
        // px, initX half the width moved by up to 199 px.
        initY = (displayMetrics.heightPixels / 4) + (random.nextInt(2) == 1 ? 1 : -1) * random.nextInt(100);
        initX = (displayMetrics.widthPixels / 2) + (random.nextInt(2) == 1 ? 1 : -1) * random.nextInt(200);
    }

    /**
     * 代码改变贴图时使用
     *
     * @return id，默认0
     */
    public int getIllustrationId() {
        return illustrationId;
    }

    public void setIllustrationId(int id) {
        this.illustrationId = id;
    }

    private void setLayoutBounds(int boxWidth, int boxHeight, int x, int y) {
        // The view is the box plus one icon half on each side: a 200x100 box with 24x24 half-icons
        // gives a 248x148 view whose left edge is x - 24.
        int w = (int) (boxWidth + (iconHalfWidth / 0.5f));
        int h = (int) (boxHeight + (iconHalfHeight / 0.5f));
        int l = x - iconHalfWidth;
        int t = y - iconHalfHeight;
        this.layoutWidth = w;
        this.layoutHeight = h;
        this.layoutLeft = l;
        this.layoutTop = t;
        int r = layoutLeft + layoutWidth;
        int b = layoutTop + layoutHeight;
        layout(layoutLeft, layoutTop, r, b);
    }

    protected void setCPoint(Point cPoint) {
        this.centerPoint = cPoint;
        // Keeps size and angle and only moves the view so the box stays centred on cPoint.
        setLayoutBounds(boxWidth, boxHeight, centerPoint.x - boxWidth / 2, centerPoint.y - boxHeight / 2);
    }

    protected void setBitmapAndTransform(Bitmap bitmap, Point cpoint, float rotation, float scale) {
        this.bitmap = bitmap;
        this.centerPoint = cpoint;
        this.rotation = rotation;
        this.scale = scale;
        // w and h are the scaled bitmap size, so computeCorners works on the rectangle as drawn.
        int w = (int) (bitmap.getWidth() * scale);
        int h = (int) (bitmap.getHeight() * scale);
        computeCorners(0, 0, w, h, rotation);
        this.matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Rotates about the scaled bitmap's centre, matching the centre computeCorners rotates
        // about.
        matrix.postRotate(rotation % 360, bitmap.getWidth() * scale / 2, scale * bitmap.getHeight() / 2);
        // Same shift as applied to the corners in computeCorners, so bitmap and frame line up
        // inside the icon margin.
        matrix.postTranslate(centerOffsetX + iconHalfWidth, centerOffsetY + iconHalfHeight);
        setLayoutBounds(boxWidth, boxHeight, centerPoint.x - boxWidth / 2, centerPoint.y - boxHeight / 2);
    }

    /**
     * 对Android Point类旋转
     *
     * @param rotationCenter   旋转中心点
     * @param point            预备旋转点
     * @param degreesClockwise 角度
     * @return point 旋转后的点坐标
     */
    private static Point rotatePoint(Point rotationCenter, Point point, float degreesClockwise) {
        // The passed point is changed in place to be relative to the centre; callers must not
        // reuse it.
        point.x -= rotationCenter.x;
        point.y -= rotationCenter.y;

        Point result = new Point();
        Point rotationPoint = point;

        double theta = 0;
        double radius = Math.sqrt(rotationPoint.x * rotationPoint.x
                + rotationPoint.y * rotationPoint.y);

        // A point on the centre returns the centre object itself, not a copy.
        if (rotationPoint.x == 0 && rotationPoint.y == 0) {
            return rotationCenter;

        }
        // 1象限
        if (rotationPoint.x >= 0 && rotationPoint.y >= 0) {
            //Android坐标系的第一象限 位于Math坐标系的第四象限 象限值增量(4-1) * 90
            theta = 0 + Math.asin(rotationPoint.y / radius);

        } else if (rotationPoint.x < 0 && rotationPoint.y >= 0) {
            //Android坐标系的第二象限 位于Math坐标系的第三象限
            theta = Math.PI / 2 + Math.asin(Math.abs(rotationPoint.x) / radius);

        } else if (rotationPoint.x < 0 && rotationPoint.y < 0) {
            theta = Math.PI + Math.asin(Math.abs(rotationPoint.y) / radius);
        } else if (rotationPoint.x >= 0 && rotationPoint.y < 0) {
            theta = 3 * Math.PI / 2 + Math.asin(rotationPoint.x / radius);
        }
        // theta is the point's angle measured from +x towards +y (downwards on screen); adding
        // degreesClockwise turns it clockwise on screen.
        theta = toRadians(degreesClockwise + toDegrees(theta));

        //Android坐标系 绕Math坐标系 逆时针旋转
        result.x = (int) Math.round(radius * Math.cos(theta));
        // Example: centre (0,0), point (10,0), 90 degrees gives theta 90 and result (0,10),
        // directly below the centre.
        result.y = (int) Math.round(radius * Math.sin(theta));

        result.x += rotationCenter.x;
        result.y += rotationCenter.y;

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 在视图中绘制矩形框
        drawFrame(canvas);
        // drawFrame may have left the paint transparent, and drawBitmap uses the paint's alpha, so
        // alpha 255 is set again before drawing the bitmap and icons.
        paint.setARGB(255, 138, 43, 226);
        paint.setStrokeWidth(2f);
        if (null != bitmap) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
        // Each icon is drawn centred on its corner by subtracting the half sizes.
        if (controllerVisible) {
            canvas.drawBitmap(deleteIcon, deleteHandle.x - iconHalfWidth, deleteHandle.y - iconHalfHeight, paint);
            canvas.drawBitmap(controllerIcon, rotateHandle.x - iconHalfWidth, rotateHandle.y - iconHalfHeight, paint);
        }
        // Re-applies layout on every draw so the view bounds match the current box and centre.
        setLayoutBounds(boxWidth, boxHeight, centerPoint.x - boxWidth / 2, centerPoint.y - boxHeight / 2);
    }

    private void drawFrame(Canvas canvas) {
        Log.d(getClass().getName(), "drawRectReal");
        // A hidden frame is still drawn, but in a transparent colour.
        paint.setColor(!this.frameVisible ? Color.TRANSPARENT : this.frameColor);
        paint.setStrokeWidth(4f);
        canvas.drawLine(cornerA.x, cornerA.y, cornerB.x, cornerB.y, paint); // 上
        canvas.drawLine(cornerB.x, cornerB.y, cornerC.x, cornerC.y, paint); // 右
        canvas.drawLine(cornerC.x, cornerC.y, cornerD.x, cornerD.y, paint); // 下
        canvas.drawLine(cornerD.x, cornerD.y, cornerA.x, cornerA.y, paint);
    }

    /**
     * 计算旋转后四个角的坐标。
     */
    private void computeCorners(int left, int top, int right, int bottom, float rotation) {
        // Example: w=100, h=50, 90 degrees about (50,25) gives A(75,-25), B(75,75), C(25,75),
        // D(25,-25); the box is 50 wide and 100 high, the diagonals cross at (50,25), the offsets
        // are (-25,25), and the corners end at A(50,0), B(50,100), C(0,100), D(0,0) before the
        // icon margin is added.
        Point a = new Point(left, top);
        Point b = new Point(right, top);
        Point c = new Point(right, bottom);
        Point d = new Point(left, bottom);
        Point center = new Point((left + right) / 2, (top + bottom) / 2);
        this.cornerA = rotatePoint(center, a, rotation);
        this.cornerB = rotatePoint(center, b, rotation);
        this.cornerC = rotatePoint(center, c, rotation);
        this.cornerD = rotatePoint(center, d, rotation);

        int biggestx = cornerA.x;
        int smallestx = cornerA.x;
        if (cornerB.x > biggestx) {
            biggestx = cornerB.x;
        }
        if (cornerC.x > biggestx) {
            biggestx = cornerC.x;
        }
        if (cornerD.x > biggestx) {
            biggestx = cornerD.x;
        }
        if (cornerB.x < smallestx) {
            smallestx = cornerB.x;
        }
        if (cornerC.x < smallestx) {
            smallestx = cornerC.x;
        }
        if (cornerD.x < smallestx) {
            smallestx = cornerD.x;
        }
        // The bounding box comes from the smallest and largest x and y over the four rotated
        // corners.
        int boxWidth = biggestx - smallestx;
        int biggesty = cornerA.y;
        int smallesty = cornerA.y;
        if (cornerB.y > biggesty) {
            biggesty = cornerB.y;
        }
        if (cornerC.y > biggesty) {
            biggesty = cornerC.y;
        }
        if (cornerD.y > biggesty) {
            biggesty = cornerD.y;
        }
        if (cornerB.y < smallesty) {
            smallesty = cornerB.y;
        }
        if (cornerC.y < smallesty) {
            smallesty = cornerC.y;
        }
        if (cornerD.y < smallesty) {
            smallesty = cornerD.y;
        }
        int boxHeight = biggesty - smallesty;

        // The diagonals D-B and A-C cross at the rectangle's centre, the point to be moved to the
        // middle of the box.
        Point intersectingPoint = this.intersectLines(cornerD, cornerB, cornerA, cornerC);
        centerOffsetX = boxWidth / 2 - intersectingPoint.x;
        centerOffsetY = boxHeight / 2 - intersectingPoint.y;
        // Adding the icon half sizes moves everything inside the margin left for the handles.
        this.cornerA.x += centerOffsetX + iconHalfWidth;
        this.cornerB.x += centerOffsetX + iconHalfWidth;
        this.cornerC.x += centerOffsetX + iconHalfWidth;
        this.cornerD.x += centerOffsetX + iconHalfWidth;
        this.cornerA.y += centerOffsetY + iconHalfHeight;
        this.cornerB.y += centerOffsetY + iconHalfHeight;
        this.cornerC.y += centerOffsetY + iconHalfHeight;
        this.cornerD.y += centerOffsetY + iconHalfHeight;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;

        // Delete goes on the top-left corner of the unrotated bitmap and rotate on the
        // bottom-right; both turn with the sticker.
        this.deleteHandle = this.cornerA;
        this.rotateHandle = this.cornerC;
    }

    /**
     * 求两条对角线的交点
     */
    private Point intersectLines(Point l1p1, Point l1p2, Point l2p1, Point l2p2) {
        Point result = new Point(0, 0);
        double numerator = (l1p2.y - l1p1.y) * (l1p1.x - l2p1.x) - (l1p2.x - l1p1.x) * (l1p1.y - l2p1.y);
        double denom = (l1p2.y - l1p1.y) * (l2p2.x - l2p1.x) - (l1p2.x - l1p1.x) * (l2p2.y - l2p1.y);
        result.x = (int) (l2p1.x + (l2p2.x - l2p1.x) * numerator / denom);
        double startY = l2p1.y;
        result.y = (int) ((l2p2.y - l2p1.y) * numerator / denom + startY);
        return result;
    }

    private int hitTestHandle(int x, int y) {
        // Squared distances to each handle, compared against the squared icon half width so no
        // square root is needed.
        int deleteDistanceSquared = (x - deleteHandle.x) * (x - deleteHandle.x) + (y - deleteHandle.y) * (y - deleteHandle.y);
        int rotateDistanceSquared = (x - rotateHandle.x) * (x - rotateHandle.x) + (y - rotateHandle.y) * (y - rotateHandle.y);
        System.out.println("kk1:" + deleteDistanceSquared + "  kk2:" + rotateDistanceSquared + "  x,y" + x + "|" + y);
        // Returns 1 for delete, 2 for rotate, 0 for neither; delete is tested first and wins if
        // both circles cover the point.
        if ((deleteDistanceSquared) < (iconHalfWidth * iconHalfWidth)) {
            return 1;
        }
        if ((rotateDistanceSquared) < (iconHalfWidth * iconHalfWidth)) {
            return 2;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int hit;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                boolean handlesShown = controllerVisible;
                if (null != listener) {
                    listener.onFocused(this);
                }
                // Focus is reported before the hit test, so even a delete press focuses the
                // sticker first.
                this.lastTouch.set(event.getX() + layoutLeft, event.getY() + layoutTop);
                // Handles can only be hit while they are shown.
                hit = handlesShown ? hitTestHandle((int) event.getX(), (int) event.getY()) : 0;
                if (hit == 2) {
                    System.out.println("点中了控件yidong：" + event.getX() + "|" + event.getY());
                    this.touchMode = 4;
                    break;
                } else if (hit == 1) {
                    System.out.println("点中了控件Del：" + event.getX() + "|" + event.getY());
                    if (null != listener) {
                        listener.onDeleted(this);
                    }
                    return true;
                }
                this.touchMode = 1;
                System.out.println("点中了控件：" + event.getX() + "|" + event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchMode == 4) {
                    currentTouch.set(event.getX() + layoutLeft, event.getY() + layoutTop);
                    // New scale is the finger's distance from the centre over half the unscaled
                    // bitmap diagonal: for a 60x80 bitmap (half diagonal 50), a finger 100 px from
                    // the centre gives scale 2.
                    float d1 = (float) Math.sqrt((bitmap.getWidth() * bitmap.getWidth() + bitmap.getHeight()
                            * bitmap.getHeight()) / 4f);
                    float d2 = (float) Math.sqrt((currentTouch.x - centerPoint.x)
                            * (currentTouch.x - centerPoint.x) + (currentTouch.y - centerPoint.y)
                            * (currentTouch.y - centerPoint.y));
                    float sf = d2 / d1;
                    this.scale = sf;
                    double a, b, c;
                    a = this.distance(lastTouch.x, lastTouch.y, centerPoint.x, centerPoint.y);
                    b = this.distance(currentTouch.x, currentTouch.y, lastTouch.x, lastTouch.y);
                    c = this.distance(currentTouch.x, currentTouch.y, centerPoint.x, centerPoint.y);
                    // Law of cosines in the triangle centre, previous touch, current touch: a and
                    // c are the sides from the centre, b the finger step, so acos gives the angle
                    // turned about the centre.
                    double cosB = (a * a + c * c - b * b) / (2 * a * c);
                    // When a or c is zero the result is NaN, and rounding can push it past ±1;
                    // clamping keeps acos defined, and NaN becomes a zero turn.
                    if (cosB > 1 || Double.isNaN(cosB)) {
                        System.out.println(" sf:" + sf + " cosB:" + cosB);
                        cosB = 1;
                    } else if (cosB < -1) {
                        cosB = -1;
                    }
                    float rotated = (float) ((Math.acos(cosB)) / Math.PI * 180);
                    Log.d("illustration", String.format("illustration rotation:%s", this.lastRotation));
                    float lastDx = this.lastTouch.x - centerPoint.x;
                    float currentDx = this.currentTouch.x - centerPoint.x;
                    float lastDy = this.lastTouch.y - centerPoint.y;
                    float currentDy = this.currentTouch.y - centerPoint.y;
                    // acos gives no direction, so these branches set the sign from the two
                    // offsets' slopes and half-planes. With the centre at (0,0) and the last touch
                    // at (10,0), a current touch at (10,1) keeps the angle positive (clockwise on
                    // screen) and one at (10,-1) makes it negative.
                    if (lastDx == 0) {
                        if (currentDx > 0 && lastDy >= 0 && currentDy >= 0 || currentDx < 0 && lastDy < 0 && currentDy < 0) {
                            rotated = -rotated;
                        }
                    } else if (currentDx == 0) {
                        if (lastDx < 0 && lastDy >= 0 && currentDy >= 0 || lastDx > 0 && lastDy < 0 && currentDy < 0) {
                            rotated = -rotated;
                        }
                    } else if (lastDx != 0 && currentDx != 0) {
                        if (lastDy / lastDx < currentDy / currentDx) {
                            if (lastDx < 0 && currentDx > 0 && lastDy >= 0 && currentDy >= 0 || currentDx < 0 && lastDx > 0
                                    && lastDy < 0 && currentDy < 0) {
                                rotated = -rotated;
                            }
                        } else {
                            if (currentDx < 0 && lastDx > 0 && lastDy >= 0 && currentDy >= 0 || currentDx > 0 && lastDx < 0
                                    && lastDy < 0 && currentDy < 0) {
                            } else {
                                rotated = -rotated;
                            }
                        }
                    }
                    // The step is added to rotation, and the scale is kept at no less than 0.5.
                    lastTouch.x = currentTouch.x;
                    lastTouch.y = currentTouch.y;

                    // 限制缩放比例，防止缩放过小
                    setBitmapAndTransform(bitmap, centerPoint, rotated + rotation, sf <= 0.5f ? 0.5f : (sf >= Float.MAX_VALUE ? Float.MAX_VALUE : sf));
                    // lastRotation tracks the angle just set inside setBitmapAndTransform.
                    this.lastRotation = this.rotation;
                }
                if (this.touchMode == 1) {
                    // dragging
                    this.currentTouch.set(event.getX() + layoutLeft, event.getY() + layoutTop);
                    // Dragging moves centerPoint by the finger's step in parent coordinates and
                    // re-lays out the view there.
                    centerPoint.x += (currentTouch.x - lastTouch.x);
                    centerPoint.y += (currentTouch.y - lastTouch.y);

                    lastTouch.x = currentTouch.x;
                    lastTouch.y = currentTouch.y;
                    setCPoint(centerPoint);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting the finger or adding or removing a second one ends any drag or rotate.
                this.touchMode = 0;
                break;
        }
        return true;
    }

    private float distance(float dx, float bx, float dy, float by) {
        // Distance between the points (dx, bx) and (dy, by); callers pass x1, y1, x2, y2 in that
        // order.
        return (float) Math.sqrt((dx - dy) * (dx - dy) + (bx - by) * (bx - by));
    }

    private static double toDegrees(double radians) {
        return radians * 180d / Math.PI;
    }

    private static double toRadians(double degrees) {
        return degrees * Math.PI / 180d;
    }

    public void setIllustrationControllerIcon(int resId) {
        this.controllerIconRes = resId;
        this.controllerIcon = BitmapFactory.decodeResource(getResources(), controllerIconRes);
        invalidate();
    }

    public void setIllustrationControllerVisiable(boolean visiable) {
        this.controllerVisible = visiable;
    }

    public void setIllusrationFrameColor(int color) {
        this.frameColor = color;
    }

    public void setIllustrationFrameNeedDraw(boolean needDraw) {
        this.frameVisible = needDraw;
    }

    /**
     * Frame and handles are shown or hidden together; the setters alone do not redraw, so
     * invalidate is called here.
     */
    public void setFocus(boolean focus) {
        if (focus) {
            this.setIllustrationFrameNeedDraw(true);
            this.setIllustrationControllerVisiable(true);
        } else {
            this.setIllustrationFrameNeedDraw(false);
            this.setIllustrationControllerVisiable(false);
        }
        this.invalidate();
    }

    public void setIllustrationListener(IllustrationActionListener listener) {
        this.listener = listener;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public float getIllustrationRotation() {
        // Returns the angle stored by the last rotate-handle move, 0 before any such move.
        if (Build.VERSION.SDK_INT >= 11 && lastRotation == 0) {
            getRotation();
        }
        return (float) lastRotation;
    }

    public Point getCpoint() {
        return centerPoint;
    }

    public float getSfxs() {
        return scale;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Matrix getMMatrix() {
        return matrix;
    }

    public Bitmap getmBitmap() {
        return bitmap;
    }
}
