// Stand-in for Google Play services maps (com.google.android.gms.maps): no Play services under Robolectric.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A FrameLayout that hosts one GoogleMap. getMapAsync calls back onMapReady on the main looper;
 * the map-loaded callback follows the first layout. It draws a plain map (no tiles: a grid in Web
 * Mercator around the camera), the markers as dots with their titles, open info windows, the
 * my-location dot, zoom and my-location buttons when enabled, and the camera's target and zoom.
 * A tap reports a map click (or opens a marker's info window), a drag pans the camera, and a long
 * press on a draggable marker drags it, reporting start, moves and end.
 */
public class MapView extends FrameLayout {

    static final double TILE_DP = 256.0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GoogleMap map;
    private final List<GoogleMap.OnMapLoadedCallback> pendingLoaded = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private boolean destroyed;

    // gesture state
    private float downX, downY, lastX, lastY;
    private boolean panning;
    private Marker pressedMarker;
    private Marker draggedMarker;
    private final Runnable startDrag = this::startMarkerDrag;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map = new GoogleMap(this);
    }

    // ---------------------------------------------------------------- lifecycle forwarded by the host

    public void onCreate(Bundle savedInstanceState) {
        // The saved state bundle is ignored here, so the camera and markers always start fresh;
        // the Play services MapView restores its map state from the bundle passed to onCreate.
        destroyed = false;
    }

    /**
     * This stub does nothing on resume; in Play services, the host must forward this call for the
     * map view to resume.
     */
    public void onResume() {
    }

    /**
     * This stub does nothing on pause; in Play services, the host must forward this call for the
     * map view to pause.
     */
    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        pendingLoaded.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * This stub ignores low-memory notices; the Play services MapView expects them forwarded so
     * that it can react to low memory.
     */
    public void onLowMemory() {
    }

    /** Hands the map to the callback on the main thread (not from inside this call). */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(() -> {
            if (!destroyed) callback.onMapReady(map);
        });
    }

    void whenLoaded(GoogleMap.OnMapLoadedCallback callback) {
        if (isLaidOut() && getWidth() > 0 && getHeight() > 0) {
            mainHandler.post(() -> {
                if (!destroyed) callback.onMapLoaded();
            });
        } else {
            pendingLoaded.add(callback);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!pendingLoaded.isEmpty() && getWidth() > 0 && getHeight() > 0) {
            final List<GoogleMap.OnMapLoadedCallback> ready = new ArrayList<>(pendingLoaded);
            pendingLoaded.clear();
            mainHandler.post(() -> {
                if (destroyed) return;
                for (GoogleMap.OnMapLoadedCallback c : ready) c.onMapLoaded();
            });
        }
    }

    // ---------------------------------------------------------------- projection (Web Mercator)

    static double worldX(double longitude, double world) {
        return (longitude + 180.0) / 360.0 * world;
    }

    static double worldY(double latitude, double world) {
        double s = Math.sin(Math.toRadians(latitude));
        s = Math.max(-0.9999, Math.min(0.9999, s));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
    }

    static double longitudeAt(double x, double world) {
        return x / world * 360.0 - 180.0;
    }

    static double latitudeAt(double y, double world) {
        double n = Math.PI - 2.0 * Math.PI * y / world;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    private double worldSize() {
        return TILE_DP * density * Math.pow(2, map.getCameraPosition().zoom);
    }

    /** Screen position of a point, as {x, y}. */
    private float[] toScreen(LatLng p) {
        CameraPosition cam = map.getCameraPosition();
        double world = worldSize();
        double dx = worldX(p.longitude, world) - worldX(cam.target.longitude, world);
        if (dx > world / 2) dx -= world;
        if (dx < -world / 2) dx += world;
        double dy = worldY(p.latitude, world) - worldY(cam.target.latitude, world);
        return new float[]{(float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 + dy)};
    }

    private LatLng fromScreen(float x, float y) {
        CameraPosition cam = map.getCameraPosition();
        double world = worldSize();
        double wx = worldX(cam.target.longitude, world) + (x - getWidth() / 2.0);
        double wy = worldY(cam.target.latitude, world) + (y - getHeight() / 2.0);
        wy = Math.max(0, Math.min(world, wy));
        return new LatLng(latitudeAt(wy, world), longitudeAt(wx, world));
    }

    // ---------------------------------------------------------------- drawing

    private float dp(float v) {
        return v * density;
    }

    private RectF zoomInRect() {
        return new RectF(getWidth() - dp(52), getHeight() - dp(100), getWidth() - dp(12), getHeight() - dp(60));
    }

    private RectF zoomOutRect() {
        return new RectF(getWidth() - dp(52), getHeight() - dp(56), getWidth() - dp(12), getHeight() - dp(16));
    }

    private RectF myLocationRect() {
        return new RectF(getWidth() - dp(52), dp(12), getWidth() - dp(12), dp(52));
    }

    private boolean showsMyLocationButton() {
        return map.isMyLocationEnabled() && map.getUiSettings().isMyLocationButtonEnabled();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        canvas.drawColor(0xFFEDE9DF);

        // tile grid
        double world = worldSize();
        double tile = TILE_DP * density;
        CameraPosition cam = map.getCameraPosition();
        double originX = worldX(cam.target.longitude, world) - w / 2.0;
        double originY = worldY(cam.target.latitude, world) - h / 2.0;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(0xFFD6D0C2);
        for (double x = -(originX % tile); x < w; x += tile) canvas.drawLine((float) x, 0, (float) x, h, paint);
        for (double y = -(originY % tile); y < h; y += tile) canvas.drawLine(0, (float) y, w, (float) y, paint);

        // my location
        Location me = map.getMyLocation();
        if (me != null) {
            float[] p = toScreen(new LatLng(me.getLatitude(), me.getLongitude()));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x401E88E5);
            canvas.drawCircle(p[0], p[1], dp(16), paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p[0], p[1], dp(7), paint);
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(p[0], p[1], dp(5), paint);
        }

        // markers
        paint.setTextSize(dp(12));
        for (Marker m : map.getMarkers()) {
            float[] p = toScreen(m.getPosition());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFD32F2F);
            canvas.drawCircle(p[0], p[1] - dp(12), dp(8), paint);
            paint.setStrokeWidth(dp(3));
            canvas.drawLine(p[0], p[1] - dp(6), p[0], p[1], paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p[0], p[1] - dp(12), dp(3), paint);
            if (m.getTitle() != null && !m.isInfoWindowShown()) {
                paint.setColor(0xFF333333);
                paint.setTypeface(Typeface.DEFAULT);
                canvas.drawText(m.getTitle(), p[0] + dp(11), p[1] - dp(8), paint);
            }
        }
        for (Marker m : map.getMarkers()) {
            if (m.isInfoWindowShown() && (m.getTitle() != null || m.getSnippet() != null)) drawInfoWindow(canvas, m);
        }

        // controls
        if (map.getUiSettings().isZoomControlsEnabled()) {
            drawButton(canvas, zoomInRect(), "+");
            drawButton(canvas, zoomOutRect(), "\u2212");
        }
        if (showsMyLocationButton()) drawButton(canvas, myLocationRect(), "\u25CE");

        // camera readout
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(dp(10));
        paint.setColor(0xFF777777);
        canvas.drawText(String.format(Locale.ROOT, "%.5f, %.5f  z%.1f", cam.target.latitude, cam.target.longitude, cam.zoom),
                dp(8), h - dp(8), paint);
        paint.setTypeface(Typeface.DEFAULT);
    }

    private void drawInfoWindow(Canvas canvas, Marker m) {
        float[] p = toScreen(m.getPosition());
        paint.setTextSize(dp(13));
        String title = m.getTitle(), snippet = m.getSnippet();
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        float tw = title == null ? 0 : paint.measureText(title);
        paint.setTypeface(Typeface.DEFAULT);
        float sw = snippet == null ? 0 : paint.measureText(snippet);
        float bw = Math.min(Math.max(tw, sw) + dp(16), getWidth() - dp(8));
        float lines = (title != null ? 1 : 0) + (snippet != null ? 1 : 0);
        float bh = lines * dp(18) + dp(10);
        float left = Math.max(dp(4), Math.min(getWidth() - bw - dp(4), p[0] - bw / 2));
        float bottom = p[1] - dp(24);
        RectF box = new RectF(left, bottom - bh, left + bw, bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x33000000);
        canvas.drawRoundRect(new RectF(box.left + dp(1), box.top + dp(2), box.right + dp(1), box.bottom + dp(2)), dp(6), dp(6), paint);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(box, dp(6), dp(6), paint);
        float y = box.top + dp(18);
        canvas.save();
        canvas.clipRect(box);
        if (title != null) {
            paint.setColor(0xFF222222);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            canvas.drawText(title, box.left + dp(8), y, paint);
            y += dp(18);
        }
        if (snippet != null) {
            paint.setColor(0xFF666666);
            paint.setTypeface(Typeface.DEFAULT);
            canvas.drawText(snippet, box.left + dp(8), y, paint);
        }
        canvas.restore();
        paint.setTypeface(Typeface.DEFAULT);
    }

    private void drawButton(Canvas canvas, RectF r, String label) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xEEFFFFFF);
        canvas.drawRoundRect(r, dp(4), dp(4), paint);
        paint.setColor(0xFF555555);
        paint.setTextSize(dp(20));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label, r.centerX(), r.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    // ---------------------------------------------------------------- touch

    private Marker markerAt(float x, float y) {
        Marker best = null;
        float bestDist = dp(24);
        for (Marker m : map.getMarkers()) {
            float[] p = toScreen(m.getPosition());
            float d = (float) Math.hypot(p[0] - x, (p[1] - dp(12)) - y);
            if (d <= bestDist) {
                bestDist = d;
                best = m;
            }
        }
        return best;
    }

    private void startMarkerDrag() {
        if (pressedMarker == null || !pressedMarker.isDraggable() || panning) return;
        draggedMarker = pressedMarker;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        map.markerDragStarted(draggedMarker);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) return false;
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                panning = false;
                draggedMarker = null;
                pressedMarker = markerAt(x, y);
                if (pressedMarker != null && pressedMarker.isDraggable()) {
                    mainHandler.postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggedMarker != null) {
                    draggedMarker.setPosition(fromScreen(x, y + dp(12)));
                    map.markerDragged(draggedMarker);
                } else {
                    if (!panning && Math.hypot(x - downX, y - downY) > touchSlop) {
                        panning = true;
                        mainHandler.removeCallbacks(startDrag);
                        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (panning) {
                        CameraPosition cam = map.getCameraPosition();
                        LatLng target = fromScreen(getWidth() / 2f - (x - lastX), getHeight() / 2f - (y - lastY));
                        map.setCamera(new CameraPosition(target, cam.zoom));
                    }
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                mainHandler.removeCallbacks(startDrag);
                if (draggedMarker != null) {
                    Marker m = draggedMarker;
                    draggedMarker = null;
                    map.markerDragEnded(m);
                } else if (!panning) {
                    onTap(x, y);
                }
                pressedMarker = null;
                panning = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mainHandler.removeCallbacks(startDrag);
                if (draggedMarker != null) {
                    Marker m = draggedMarker;
                    draggedMarker = null;
                    map.markerDragEnded(m);
                }
                pressedMarker = null;
                panning = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** The map pans in every direction, so a pager around it leaves horizontal drags to it. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return isEnabled();
    }

    private void onTap(float x, float y) {
        CameraPosition cam = map.getCameraPosition();
        if (map.getUiSettings().isZoomControlsEnabled()) {
            if (zoomInRect().contains(x, y)) {
                map.setCamera(new CameraPosition(cam.target, CameraUpdateFactory.clampZoom(cam.zoom + 1)));
                return;
            }
            if (zoomOutRect().contains(x, y)) {
                map.setCamera(new CameraPosition(cam.target, CameraUpdateFactory.clampZoom(cam.zoom - 1)));
                return;
            }
        }
        if (showsMyLocationButton() && myLocationRect().contains(x, y)) {
            Location me = map.getMyLocation();
            if (me != null) {
                map.setCamera(new CameraPosition(new LatLng(me.getLatitude(), me.getLongitude()), Math.max(cam.zoom, 15f)));
            }
            return;
        }
        Marker m = markerAt(x, y);
        // Here a marker tap only opens its info window and leaves the camera where it is; by
        // default the Play services map also moves the camera to the tapped marker.
        if (m != null) {
            if (m.getTitle() != null || m.getSnippet() != null) m.showInfoWindow();
            return;
        }
        map.mapClicked(fromScreen(x, y));
    }
}
