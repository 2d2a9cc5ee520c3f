// Stand-in for the Doodle library's DoodleView: draws strokes and shapes over a bitmap fitted in the view.
package cn.hzw.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.hzw.doodle.core.IDoodle;

public class DoodleView extends View implements IDoodle {
    private final Bitmap bitmap;
    private final IDoodleListener listener;
    private final Shader eraser;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Item> items = new ArrayList<>();
    private final List<Item> undone = new ArrayList<>();
    private DoodleTouchDetector detector;
    private DoodlePen pen = DoodlePen.BRUSH;
    private DoodleShape shape = DoodleShape.HAND_WRITE;
    private DoodleColor color = new DoodleColor(Color.RED);
    private float size = 10;
    private Item current;
    private float scale = 1, left, top;
    private boolean ready;

    public DoodleView(Context context, Bitmap bitmap, IDoodleListener listener) {
        super(context);
        this.bitmap = bitmap;
        this.listener = listener;
        eraser = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setDefaultTouchDetector(DoodleTouchDetector detector) {
        this.detector = detector;
    }

    public void setPen(DoodlePen pen) {
        this.pen = pen;
    }

    public void setShape(DoodleShape shape) {
        this.shape = shape;
    }

    public DoodleShape getShape() {
        return shape;
    }

    public void setColor(DoodleColor color) {
        this.color = color;
    }

    @Override
    public void setSize(float size) {
        this.size = size;
    }

    public void undo() {
        if (!items.isEmpty()) {
            undone.add(items.remove(items.size() - 1));
            invalidate();
        }
    }

    public void redo(int step) {
        for (int i = 0; i < step && !undone.isEmpty(); i++) {
            items.add(undone.remove(undone.size() - 1));
        }
        invalidate();
    }

    public void clear() {
        items.clear();
        undone.clear();
        invalidate();
    }

    // Draws the items onto a copy of the image at the image's own size.
    public void save() {
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        for (Item item : items) {
            draw(canvas, item);
        }
        listener.onSaved(this, out, null);
    }

    float toX(float viewX) {
        return (viewX - left) / scale;
    }

    float toY(float viewY) {
        return (viewY - top) / scale;
    }

    /**
     * Each touch starts a new item, because this stub cannot select or move drawn items as the
     * library can.
     */
    void begin(float x, float y) {
        current = new Item(pen, shape, color.getColor(), size, x, y);
        invalidate();
    }

    void extend(float x, float y) {
        current.path.lineTo(x, y);
        current.endX = x;
        current.endY = y;
        invalidate();
    }

    void end() {
        items.add(current);
        undone.clear();
        current = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fitting and centring the image is the only view transform here, while the library's view
        // can also be zoomed, moved and rotated. For example, a 200x100 image in a 400x400 view
        // gives scale 2, left 0 and top 100.
        scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        left = (w - bitmap.getWidth() * scale) / 2;
        top = (h - bitmap.getHeight() * scale) / 2;
        if (!ready) {
            ready = true;
            listener.onReady(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector != null ? detector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        for (Item item : items) {
            draw(canvas, item);
        }
        if (current != null) {
            draw(canvas, current);
        }
        canvas.restore();
    }

    // Canvas here is in image coordinates, so the eraser's shader lines up with the original image.
    private void draw(Canvas canvas, Item item) {
        boolean fill = item.shape == DoodleShape.FILL_CIRCLE || item.shape == DoodleShape.FILL_RECT;
        paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(item.size);
        paint.setShader(item.pen == DoodlePen.ERASER ? eraser : null);
        paint.setColor(item.pen == DoodlePen.ERASER ? Color.BLACK : item.color);
        float dx = item.endX - item.startX, dy = item.endY - item.startY;
        switch (item.shape) {
            case HAND_WRITE:
                canvas.drawPath(item.path, paint);
                break;
            case LINE:
                canvas.drawLine(item.startX, item.startY, item.endX, item.endY, paint);
                break;
            case ARROW:
                drawArrow(canvas, item, dx, dy);
                break;
            case HOLLOW_CIRCLE:
            case FILL_CIRCLE:
                canvas.drawCircle(item.startX, item.startY, (float) Math.hypot(dx, dy), paint);
                break;
            case HOLLOW_RECT:
            case FILL_RECT:
                RectF rect = new RectF(item.startX, item.startY, item.endX, item.endY);
                rect.sort();
                canvas.drawRect(rect, paint);
                break;
        }
    }

    // The arrow's size is its head; the shaft is a third as wide.
    private void drawArrow(Canvas canvas, Item item, float dx, float dy) {
        float length = (float) Math.hypot(dx, dy);
        if (length == 0) {
            return;
        }
        float head = Math.min(item.size, length), ux = dx / length, uy = dy / length;
        float baseX = item.endX - ux * head, baseY = item.endY - uy * head;
        paint.setStrokeWidth(item.size / 3);
        canvas.drawLine(item.startX, item.startY, baseX, baseY, paint);
        Path tip = new Path();
        tip.moveTo(item.endX, item.endY);
        tip.lineTo(baseX - uy * head / 2, baseY + ux * head / 2);
        tip.lineTo(baseX + uy * head / 2, baseY - ux * head / 2);
        tip.close();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(tip, paint);
    }

    private static class Item {
        final DoodlePen pen;
        final DoodleShape shape;
        final int color;
        final float size, startX, startY;
        final Path path = new Path();
        float endX, endY;

        Item(DoodlePen pen, DoodleShape shape, int color, float size, float x, float y) {
            this.pen = pen;
            this.shape = shape;
            this.color = color;
            this.size = size;
            startX = endX = x;
            startY = endY = y;
            path.moveTo(x, y);
        }
    }
}
