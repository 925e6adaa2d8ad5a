/*
 * Draws a simple map itself instead of hosting a tile map. It holds a camera target and zoom plus
 * the markers and polylines added to it, and projects every point to the screen with Web Mercator
 * scaled by 2^zoom and screen density. Callers add items and move the camera with newLatLngZoom or
 * newLatLngBounds, and each change calls invalidate. onDraw first drops removed items, then
 * strokes the lines and draws the markers on top. The redraw runnable is handed to every marker
 * and line, and running it posts an invalidate.
 */
package com.mivitra.taxidriver.library.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The map of a screen. It keeps the camera, the markers and the lines itself and draws them on a
 * plain background (Web Mercator): lines as strokes, markers as their icon or a small dot, and an
 * open info window as the title above the marker.
 */
public class QUpMap extends FrameLayout {

    /**
     * This class calls only onMapLoaded.
     */
    public interface Listener {
        void onRequest();

        void onEnableClick(boolean isEnable);

        void onMapLoaded();
    }

    /**
     * Street-level zoom used by initialize and newLatLngZoom; at zoom 16 one world unit spans
     * 65536 times density pixels.
     */
    private static final float DEFAULT_ZOOM = 16;
    /**
     * Limits for the zoom that newLatLngBounds computes; the other camera calls set DEFAULT_ZOOM
     * directly.
     */
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    private static final int BACKGROUND = Color.rgb(236, 233, 225);
    private static final int DOT = Color.rgb(33, 33, 33);

    /**
     * The order of adding is the drawing order, so a later marker paints over an earlier one.
     */
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    /**
     * A single paint is shared by all drawing, so each step sets the style, colour and alpha it
     * needs before it draws.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * postInvalidate, unlike invalidate, may be called from any thread.
     */
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            postInvalidate();
        }
    };
    /**
     * Pixels per density-independent pixel; map distances, the dot radius, the text size and the
     * gaps are all scaled by it.
     */
    private final float density;
    private Listener listener;
    private LatLng target = new LatLng(0, 0);
    private float zoom = DEFAULT_ZOOM;
    /**
     * Set by initialize and never cleared here; isAdded reports it.
     */
    private boolean added;

    public QUpMap(Context context) {
        this(context, null);
    }

    public QUpMap(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QUpMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        // A FrameLayout skips onDraw by default; this turns drawing on.
        setWillNotDraw(false);
        setBackgroundColor(BACKGROUND);
    }

    /**
     * Whether Play services are there for the map and the fused location. The stand-in services
     * always are.
     */
    public static boolean checkPlayServices(Context context) {
        return true;
    }

    public boolean isAdded() {
        return added;
    }

    /**
     * Opens the map on the point. onMapLoaded follows on the main thread, so a listener set right
     * after this call still gets it.
     */
    public void initialize(FragmentManager fragmentManager, LatLng latLng) {
        added = true;
        target = latLng;
        zoom = DEFAULT_ZOOM;
        invalidate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMapLoaded();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The plain map has no location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** The plain map has no gestures. */
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    /** The plain map's markers take no clicks. */
    public void setOnMarkerClickListener() {
    }

    /**
     * Returns the map's marker, for QUpMarker.setObject.
     */
    public Object addMarker(QUpMarker<?> qUpMarker) {
        // The position, anchor, alpha, icon and title are copied once. Later changes reach this
        // marker through QUpMarker's setters.
        Marker marker = new Marker(new LatLng(qUpMarker.getLat(), qUpMarker.getLon()), redraw);
        marker.setAnchor(qUpMarker.getU(), qUpMarker.getV());
        marker.setAlpha(qUpMarker.getAlpha());
        // A resId of 0 means no icon, so the marker is drawn as a dot unless an icon is set later.
        if (qUpMarker.getResId() != 0) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(qUpMarker.getResId()));
        }
        if (qUpMarker.getTitle() != null) {
            marker.setTitle(qUpMarker.getTitle());
        }
        markers.add(marker);
        invalidate();
        return marker;
    }

    public Object addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, redraw);
        polylines.add(polyline);
        invalidate();
        return polyline;
    }

    /** The camera's centre. */
    public LatLng target() {
        return target;
    }

    /** Centres on the point at street zoom; the plain map does not animate. */
    public void newLatLngZoom(LatLng latLng, boolean animate) {
        target = latLng;
        zoom = DEFAULT_ZOOM;
        invalidate();
    }

    /**
     * Shows the whole box. Throws IllegalStateException before layout, as the map has no size.
     */
    public void newLatLngBounds(LatLngBounds bounds) {
        if (getWidth() == 0 || getHeight() == 0) {
            throw new IllegalStateException("Map size can't be 0");
        }
        target = bounds.getCenter();
        // Box size in pixels at zoom 0, which is the world-unit span times density. For height,
        // north y is subtracted from south y because Mercator y grows southward.
        double width = (x(bounds.northeast.longitude) - x(bounds.southwest.longitude)) * density;
        double height = (y(bounds.southwest.latitude) - y(bounds.northeast.latitude)) * density;
        // A side with no span gives Double.MAX_VALUE, so a single-point box clamps to MAX_ZOOM.
        // The smaller ratio wins, so both sides fit.
        double scale = Math.min(width > 0 ? getWidth() / width : Double.MAX_VALUE,
                height > 0 ? getHeight() / height : Double.MAX_VALUE);
        // zoom = log2(scale) makes span × 2^zoom × density equal the view size. Example: a box 0.1
        // units wide at density 2 is 0.2 px at zoom 0; in an 800 px view the scale is 4000 and the
        // zoom is about 11.97.
        zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Removal happens here, so a removed marker or line disappears on the next frame.
        prune();
        // The stroke settings are set again on each frame because drawMarker leaves the paint in
        // FILL with text settings.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline polyline : polylines) {
            Path path = new Path();
            for (LatLng point : polyline.getPoints()) {
                PointF p = toScreen(point);
                // The first point starts the path; a polyline with no points draws nothing.
                if (path.isEmpty()) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : markers) {
            drawMarker(canvas, marker);
        }
    }

    private void prune() {
        // Iterator.remove drops items while iterating without a ConcurrentModificationException.
        for (Iterator<Marker> it = markers.iterator(); it.hasNext(); ) {
            if (it.next().isRemoved()) {
                it.remove();
            }
        }
        for (Iterator<Polyline> it = polylines.iterator(); it.hasNext(); ) {
            if (it.next().isRemoved()) {
                it.remove();
            }
        }
    }

    private void drawMarker(Canvas canvas, Marker marker) {
        PointF p = toScreen(marker.getPosition());
        // Alpha is clamped to 0..1 and then scaled; 0.5 gives Math.round(127.5) = 128.
        int alpha = Math.round(Math.max(0, Math.min(1, marker.getAlpha())) * 255);
        float width = 0;
        float height = 0;
        BitmapDescriptor icon = marker.getIcon();
        Bitmap bitmap = icon != null ? icon.getBitmap() : null;
        // A bitmap icon is drawn first if there is one; otherwise the resource drawable; otherwise
        // a dot.
        Drawable drawable = icon != null && icon.getResourceId() != 0 ? ContextCompat.getDrawable(getContext(), icon.getResourceId()) : null;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            paint.setAlpha(alpha);
            // With the default anchors u 0.5 and v 1, a 40×60 bitmap is drawn at (p.x − 20, p.y −
            // 60), so its bottom centre sits on the point.
            canvas.drawBitmap(bitmap, p.x - marker.getAnchorU() * width, p.y - marker.getAnchorV() * height, paint);
        } else if (drawable != null) {
            // A drawable with no intrinsic size, such as a shape, is drawn 24 dp square.
            float size = 24 * density;
            width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
            height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
            int left = Math.round(p.x - marker.getAnchorU() * width);
            int top = Math.round(p.y - marker.getAnchorV() * height);
            // mutate keeps setAlpha from changing other drawables that share the same constant
            // state.
            drawable = drawable.mutate();
            drawable.setBounds(left, top, left + Math.round(width), top + Math.round(height));
            drawable.setAlpha(alpha);
            drawable.draw(canvas);
        } else {
            float radius = 5 * density;
            // The size is recorded so that the title is placed above the dot as well.
            width = height = 2 * radius;
            // setColor comes before setAlpha because setColor also replaces the alpha.
            paint.setColor(DOT);
            paint.setAlpha(alpha);
            // The dot is offset by its anchor as an icon of its size would be: with the default
            // anchors its centre sits one radius above the point, so its bottom touches the point.
            canvas.drawCircle(p.x + (0.5f - marker.getAnchorU()) * width, p.y + (0.5f - marker.getAnchorV()) * height, radius, paint);
        }
        if (marker.isInfoWindowShown() && marker.getTitle() != null) {
            // Color.BLACK also resets alpha to 255, so the title is drawn opaque even over a faded
            // marker.
            paint.setColor(Color.BLACK);
            paint.setTextSize(14 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            // The text is centred on the marker's x, with its baseline 4 dp above the top of the
            // drawn marker.
            canvas.drawText(marker.getTitle(), p.x, p.y - marker.getAnchorV() * height - 4 * density, paint);
        }
        // Restores full alpha on the shared paint after this marker.
        paint.setAlpha(255);
    }

    /** Screen position of a point, with the camera target at the centre of the view. */
    private PointF toScreen(LatLng point) {
        // The offset from the target in world units is scaled by 2^zoom and density, then moved to
        // the view centre, so the target lands at (width/2, height/2).
        float sx = (float) ((x(point.longitude) - x(target.longitude)) * Math.pow(2, zoom) * density) + getWidth() / 2f;
        float sy = (float) ((y(point.latitude) - y(target.latitude)) * Math.pow(2, zoom) * density) + getHeight() / 2f;
        return new PointF(sx, sy);
    }

    /** Web Mercator x of a longitude, in 256-unit world tiles at zoom 0. */
    private static double x(double longitude) {
        // −180 gives 0, 0 gives 128, and 180 gives 256.
        return (longitude + 180) / 360 * 256;
    }

    /** Web Mercator y of a latitude, in 256-unit world tiles at zoom 0. */
    private static double y(double latitude) {
        // Latitude is clamped to ±85 so that 1 − sin stays above zero, since at ±90 the log would
        // be infinite. Latitude 0 gives 128, and points further north give smaller y.
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
    }
}
