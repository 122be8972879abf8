/*
 * Records how a user interacts with a WebView as JSON analytics events, and does nothing unless
 * the metric config contains this listener's key. attachListeners builds a GestureDetector and
 * installs a long-click listener on the view. The host then passes raw touches to
 * collectTouchEvent, which feeds the detector and logs down, up and cancel actions, and reports
 * clicks and click-through URLs through collectClickEvent and appendClickThru. Every event goes
 * through emit, which filters it by category, stamps it with sequence numbers from the shared
 * counters and the session id, and appends it to one event list. recordWebViewPlacement fills a
 * placement object with the view's geometry, and getSessionSummary packages the counters and
 * events. detachListeners removes the listener and calls resetSession, after which no further
 * events or placement data are collected.
 */
package com.amazon.aps.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.amazon.aps.ads.metrics.ApsEventMetricConfig;
import com.amazon.aps.shared.APSAnalytics;
import com.amazon.aps.shared.analytics.APSEventSeverity;
import com.amazon.aps.shared.analytics.APSEventType;
import com.amazon.device.ads.DTBAdUtil;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Central orchestrator which registers listeners to a web view based on allowed events.
 * This attaches listeners to the web view object based on the event metric config.
 * Additionally it collects session details to enable aggregation of the events.
 */
public class ApsWebViewListener {

    /**
     * Config key checked first by attachListeners, collectTouchEvent, collectClickEvent,
     * appendClickThru, detachListeners and recordWebViewPlacement, which return at once when the
     * key is absent; emit also uses it to look up which categories may be stored.
     */
    private static final String EVENT_KEY = "wvl";

    /**
     * Threshold for DIPs, to recognize a swipe.
     */
    private static final int SWIPE_THRESHOLD = DTBAdUtil.pixelsToDeviceIndependenPixels(100);

    /**
     * Velocity threshold for MotionEvent, to recognize a swipe.
     */
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    /**
     * Used only when detaching the long-click listener fails; every other error is reported
     * through APSAnalytics instead.
     */
    private static final String TAG = "WebViewListeners";
    /**
     * Shared by every handler: the value each inc call returns becomes that event's typeIndex, and
     * currentGlobalIndex supplies globalIndex and the summary's totalEvents.
     */
    private final SessionEventCounters counters = new SessionEventCounters();
    /**
     * Fixed for the life of the instance and unchanged by resetSession; it is copied into every
     * emitted event.
     */
    private final String sessionId = UUID.randomUUID().toString();
    /**
     * Held weakly so this listener does not keep the WebView alive; attachListeners and
     * detachListeners check both the reference and its referent before touching the view.
     */
    private WeakReference<WebView> webView;
    /**
     * Events in the order emit received them; getSessionSummary hands out this same array rather
     * than a copy.
     */
    private JSONArray eventPayloads = new JSONArray();
    /**
     * Created by attachListeners and fed only through collectTouchEvent, since no touch listener
     * is set on the view itself.
     */
    private GestureDetector gestureDetector;
    /**
     * Filled in place by recordWebViewPlacement, where each call overwrites the keys from the
     * previous call.
     */
    private JSONObject placement = new JSONObject();
    /**
     * Payload of the most recent view.click event. emit stores this same object in eventPayloads,
     * so URLs added later by appendClickThru appear inside the click event that was already
     * emitted.
     */
    private JSONObject clickEventPayload;

    /**
     * Only stores the reference; no listener is installed until attachListeners runs.
     */
    public ApsWebViewListener(WeakReference<WebView> webView) {
        this.webView = webView;
    }

    /**
     * Resets the counters and drops the collected events, placement and web view reference.
     */
    public void resetSession() {
        this.counters.reset();
        // After a reset, emit drops events on the null event list, and recordWebViewPlacement returns
        // early on the null placement; only counters are reusable.
        this.eventPayloads = null;
        this.placement = null;
        // With the reference gone, later attachListeners and detachListeners calls stop at their
        // null checks, so this instance cannot be re-attached.
        this.webView = null;
    }

    /**
     * Same value as the sessionId field in every emitted event, so callers can match events to
     * this listener.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Returns the live object that recordWebViewPlacement mutates, or null once resetSession has
     * run.
     */
    public JSONObject getPlacement() {
        return placement;
    }

    /**
     * Must run before collectTouchEvent, because that method hands each touch to the detector
     * created here. Only the long-click listener is set on the view; all other gestures depend on
     * the host forwarding touches.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void attachListeners(Context context) {
        if (!ApsEventMetricConfig.getInstance().containsEvent(EVENT_KEY)) return;

        // Preconditions
        if (webView == null) {
            return;
        }
        // The WebView may already have been garbage-collected, in which case nothing is created or
        // attached.
        if (webView.get() == null) {
            return;
        }

        // Create gesture detector for swipe/fling/tap/etc.
        gestureDetector = new GestureDetector(
                context,
                new GestureDetector.SimpleOnGestureListener() {
                    // Whatever the callbacks return goes back through
                    // gestureDetector.onTouchEvent, and collectTouchEvent discards that result, so
                    // the value does not decide whether the web view still receives the touch.
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Each gesture callback increments its own counter and emits the event
                        // point under the GESTURE category, so gesture events can be stored or
                        // filtered as one group.
                        int countByType = counters.incGestureDown();
                        emit("gesture.down", "GESTURE", countByType, pointPayload(e));

                        // Not consuming - allow clicks or other events to pass through
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        // This detector event is separate from the view.long_click event sent by
                        // the view's own listener below, so one hold can produce both.
                        int countByType = counters.incGestureLongPress();
                        emit("gesture.long_press", "GESTURE", countByType, pointPayload(e));
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        int countByType = counters.incGestureSingleTapUp();
                        emit("gesture.single_tap_up", "GESTURE", countByType, pointPayload(e));

                        // Let other handlers also receive click
                        return true;
                    }

                    // The detector delivers double taps here because SimpleOnGestureListener also
                    // implements OnDoubleTapListener, which GestureDetector registers when it is
                    // given this listener.
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        int countByType = counters.incGestureDoubleTap();
                        emit("gesture.double_tap", "GESTURE", countByType, pointPayload(e));

                        // Let other handlers also receive click
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        // dx and dy are the change since the previous scroll callback, not since
                        // the drag began, so one drag produces many scroll_change events, each
                        // with a new typeIndex.
                        int countByType = counters.incScroll(dx, dy);
                        JSONObject payload = new JSONObject();
                        JSONObject directionPayload = new JSONObject();
                        try {
                            payload.put("dx", dx); // positive = user scrolling right
                            payload.put("dy", dy); // positive = user scrolling down

                            // Horizontal direction
                            String horizontalDir =
                                    dx == 0 ? "NONE" : (dx > 0 ? "RIGHT" : "LEFT");
                            // Vertical direction
                            String verticalDir =
                                    dy == 0 ? "NONE" : (dy > 0 ? "DOWN" : "UP");

                            directionPayload.put("horizontal", horizontalDir);
                            directionPayload.put("vertical", verticalDir);
                            payload.put("direction", directionPayload);
                        } catch (JSONException ex) {
                            // If a put fails, the partly built payload is still emitted below.
                            APSAnalytics.logEvent(
                                    APSEventSeverity.FATAL,
                                    APSEventType.EXCEPTION,
                                    "Error in creating Scroll Payload",
                                    ex);
                        }
                        emit("gesture.scroll_change", "SCROLL", countByType, payload);
                        // Not consuming, allow child views to handle scroll as needed.
                        return true;
                    }

                    @Override
                    public boolean onFling(
                            MotionEvent e1,
                            MotionEvent e2,
                            float velocityX,
                            float velocityY) {
                        // GestureDetector can pass a null start event; such a fling is rejected
                        // before any counter changes.
                        if (e1 == null || e2 == null) return false;

                        try {
                            // Convert pixel coordinates to device-independent pixels for
                            // consistency
                            float diffX =
                                    DTBAdUtil.pixelsToDeviceIndependenPixels((int) e2.getX())
                                            - DTBAdUtil.pixelsToDeviceIndependenPixels(
                                                    (int) e1.getX());
                            float diffY =
                                    DTBAdUtil.pixelsToDeviceIndependenPixels((int) e2.getY())
                                            - DTBAdUtil.pixelsToDeviceIndependenPixels(
                                                    (int) e1.getY());
                            String direction = null;
                            // The axis with the larger absolute change wins, and a tie counts as
                            // vertical. For example diffX=-150 and diffY=40 give a horizontal
                            // fling, labelled LEFT if 150 exceeds SWIPE_THRESHOLD and |velocityX|
                            // exceeds 100.
                            boolean isHorizontal = Math.abs(diffX) > Math.abs(diffY);

                            // Keeps its initial value only when no direction is set, and that path
                            // returns before emit, so this initial value is never emitted.
                            int typeIndex = 0;
                            // Both the distance and the velocity limits must be exceeded on the
                            // dominant axis; the other axis is not checked, even if it is long.
                            if (isHorizontal
                                    && Math.abs(diffX) > SWIPE_THRESHOLD
                                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                                if (diffX > 0) {
                                    direction = "RIGHT";
                                    typeIndex = counters.incFlingRight();
                                } else {
                                    direction = "LEFT";
                                    typeIndex = counters.incFlingLeft();
                                }
                            } else if (!isHorizontal
                                    && Math.abs(diffY) > SWIPE_THRESHOLD
                                    && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                                if (diffY > 0) {
                                    direction = "DOWN";
                                    typeIndex = counters.incFlingDown();
                                } else {
                                    direction = "UP";
                                    typeIndex = counters.incFlingUp();
                                }
                            }
                            // A short or slow fling emits nothing, increments no counter, and
                            // returns false.
                            if (direction == null) return false;
                            JSONObject payload =
                                    swipePayload(
                                            direction,
                                            isHorizontal,
                                            e1,
                                            e2,
                                            diffX,
                                            diffY,
                                            velocityX,
                                            velocityY);
                            emit("gesture.fling.swipe", "SWIPE", typeIndex, payload);
                        } catch (Exception ex) {
                            // Also catches JSONException from swipePayload; in that case the
                            // direction counter has already been incremented although no event is
                            // stored.
                            APSAnalytics.logEvent(
                                    APSEventSeverity.FATAL, APSEventType.EXCEPTION, "Fling error", ex);
                            return false;
                        }

                        // Returns true to consume the fling event if a swipe was detected.
                        return true;
                    }
                });

        // Long (hold) click
        webView.get()
                .setOnLongClickListener(
                        new View.OnLongClickListener() {
                            // Emits view.long_click under CLICK with an empty payload. Returning
                            // false lets the view run its default long-click handling as well.
                            @Override
                            public boolean onLongClick(View v) {
                                emit(
                                        "view.long_click",
                                        "CLICK",
                                        counters.incLongClick(),
                                        new JSONObject());
                                // false = let normal long-click processing continue as needed
                                return false;
                            }
                        });
    }

    /**
     * Forwards touch events to our GestureDetector and logs raw touches.
     */
    public void collectTouchEvent(MotionEvent event) {
        // Must be called by the host for every touch on the WebView. The config check comes first,
        // so with the key absent the detector is not fed either.
        if (!ApsEventMetricConfig.getInstance().containsEvent(EVENT_KEY)) return;

        try {
            // The detector sees every action, including MOVE and multi-pointer actions, before the
            // filtering below, so scroll and fling detection still receive the moves that are not
            // logged as raw touches.
            gestureDetector.onTouchEvent(event);

            int action = event.getActionMasked();
            String eventType;
            // Set by each case that falls through to emit; the other cases return first.
            int count = 0;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    eventType = "touch.action_down";
                    count = counters.incTouchDown();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves are not recorded as raw touches
                    return;
                case MotionEvent.ACTION_UP:
                    eventType = "touch.action_up";
                    count = counters.incTouchUp();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    eventType = "touch.action_cancel";
                    count = counters.incTouchCancel();
                    break;
                default:
                    // Ignore pointer down/up (multi-touch) and other actions
                    return;
            }

            // Only DOWN, UP and CANCEL reach this point, each with its own counter value as
            // typeIndex.
            emit(eventType, "TOUCH", count, touchPayload(event, action));
        } catch (Exception exception) {
            APSAnalytics.logEvent(
                    APSEventSeverity.FATAL,
                    APSEventType.EXCEPTION,
                    "Failed to capture Touch Event",
                    exception);
        }
    }

    /**
     * Each call creates a new payload with an empty clickThru array and replaces
     * clickEventPayload, so later appendClickThru calls attach URLs to this newest click only.
     */
    public void collectClickEvent() {
        if (!ApsEventMetricConfig.getInstance().containsEvent(EVENT_KEY)) return;

        int count = counters.incClick();
        clickEventPayload = new JSONObject();
        JSONArray clickArray = new JSONArray();
        try {
            clickEventPayload.put("clickThru", clickArray);
        } catch (JSONException exception) {
            APSAnalytics.logEvent(
                    APSEventSeverity.FATAL,
                    APSEventType.EXCEPTION,
                    "Failed to collect click Event",
                    exception);
        }
        // Emitted at once with the array still empty; URLs appended later are visible through the
        // same object held in eventPayloads.
        emit("view.click", "CLICK", count, clickEventPayload);
    }

    /**
     * If no click has been recorded yet, a view.click event is created first so the URL has a
     * payload to join. For example, appendClickThru("u", false) adds
     * {"url":"u","navigationStatus":"FAILURE"} to the latest click's clickThru array.
     */
    public void appendClickThru(String url, boolean status) {
        if (!ApsEventMetricConfig.getInstance().containsEvent(EVENT_KEY)) return;

        if (clickEventPayload == null) {
            collectClickEvent();
        }
        try {
            JSONObject clickObject = new JSONObject();
            clickObject.put("url", url);
            clickObject.put("navigationStatus", status ? "SUCCESS" : "FAILURE");
            // getJSONArray throws JSONException when the key is missing; the catch below logs it
            // and nothing is appended.
            JSONArray clickArray = clickEventPayload.getJSONArray("clickThru");
            clickArray.put(clickObject);
        } catch (JSONException exception) {
            APSAnalytics.logEvent(
                    APSEventSeverity.FATAL,
                    APSEventType.EXCEPTION,
                    "Failed to collect click Event metadata",
                    exception);
        }
    }

    /**
     * When the reference or its view is gone, only the detector is dropped and the counters,
     * events and placement stay. Otherwise the long-click listener is cleared and the whole
     * session is reset.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void detachListeners() {
        if (!ApsEventMetricConfig.getInstance().containsEvent(EVENT_KEY)) return;

        if (webView == null) {
            gestureDetector = null;
            return;
        }
        if (webView.get() == null) {
            gestureDetector = null;
            return;
        }
        try {
            // The long-click listener is the only listener this class sets on the view, so it is
            // the only one removed.
            webView.get().setOnLongClickListener(null);
        } catch (Exception exception) {
            // log and continue with cleanup
            Log.e(TAG, "Failed to detach listeners", exception);
        }
        // Cleanup session and GestureDetector & WebView reference as needed
        resetSession();
        // resetSession has already cleared webView, so a later attachListeners on this instance
        // returns early; collecting again needs a new instance.
        gestureDetector = null;
    }

    // --- Helpers

    private JSONObject pointPayload(MotionEvent motionEvent) {
        // getX and getY are relative to the view that received the event. They are truncated to
        // whole pixels before conversion, and the times use MotionEvent's uptime-based
        // milliseconds.
        JSONObject payload = new JSONObject();
        JSONObject motionData = new JSONObject();
        try {
            payload.put(
                    "eventX",
                    DTBAdUtil.pixelsToDeviceIndependenPixels((int) motionEvent.getX()));
            payload.put(
                    "eventY",
                    DTBAdUtil.pixelsToDeviceIndependenPixels((int) motionEvent.getY()));

            motionData.put("downTimeMs", motionEvent.getDownTime());
            motionData.put("eventTimeMs", motionEvent.getEventTime());

            payload.put("motionEvent", motionData);
        } catch (JSONException e) {
            APSAnalytics.logEvent(
                    APSEventSeverity.FATAL,
                    APSEventType.EXCEPTION,
                    "Failed to create gesture payload",
                    e);
        }
        // Returned even if a put failed, so the event may carry only some of these fields.
        return payload;
    }

    /**
     * Throws instead of catching so the failure reaches onFling's handler, which logs it and
     * returns false; start and end come from the first and last events of the fling.
     */
    private JSONObject swipePayload(
            String direction,
            boolean isHorizontal,
            MotionEvent e1,
            MotionEvent e2,
            float diffX,
            float diffY,
            float velocityX,
            float velocityY)
            throws JSONException {
        JSONObject swipe = new JSONObject();
        JSONObject start = new JSONObject();
        JSONObject end = new JSONObject();
        JSONObject delta = new JSONObject();
        JSONObject velocity = new JSONObject();
        JSONObject thresholds = new JSONObject();

        start.put("x", DTBAdUtil.pixelsToDeviceIndependenPixels((int) e1.getX()));
        start.put("y", DTBAdUtil.pixelsToDeviceIndependenPixels((int) e1.getY()));
        start.put("eventTimeMs", e1.getEventTime());

        end.put("x", DTBAdUtil.pixelsToDeviceIndependenPixels((int) e2.getX()));
        end.put("y", DTBAdUtil.pixelsToDeviceIndependenPixels((int) e2.getY()));
        end.put("eventTimeMs", e2.getEventTime());

        delta.put("dx", diffX);
        delta.put("dy", diffY);

        velocity.put("vx", velocityX);
        velocity.put("vy", velocityY);

        // Records the limits this fling was checked against in onFling.
        thresholds.put("swipeThresholdPx", SWIPE_THRESHOLD);
        thresholds.put("swipeVelocityThresholdPx", SWIPE_VELOCITY_THRESHOLD);

        swipe.put("direction", direction);
        swipe.put("axis", isHorizontal ? "HORIZONTAL" : "VERTICAL");
        swipe.put("start", start);
        swipe.put("end", end);
        swipe.put("delta", delta);
        swipe.put("velocity", velocity);
        swipe.put("thresholds", thresholds);

        // Both events share the same uptime clock; for example event times 1000 and 1180 give 180.
        long duration = e2.getEventTime() - e1.getEventTime();
        swipe.put("durationMs", duration);

        return swipe;
    }

    /**
     * Coordinates, tool type, size and pressure come from pointer index 0 only; pointerCount shows
     * whether other pointers were down.
     */
    private JSONObject touchPayload(MotionEvent args, int action) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("action", actionName(action));
            payload.put("actionCode", action);
            payload.put(
                    "x",
                    DTBAdUtil.pixelsToDeviceIndependenPixels((int) args.getX()));
            payload.put(
                    "y",
                    DTBAdUtil.pixelsToDeviceIndependenPixels((int) args.getY()));
            payload.put("pointerCount", args.getPointerCount());
            payload.put("pointerType", getPointerType(args.getToolType(0)));
            payload.put("size", args.getSize());
            payload.put("pressure", args.getPressure());
            payload.put("downTimeMs", args.getDownTime());
            payload.put("eventTimeMs", args.getEventTime());
            // Set unconditionally because collectTouchEvent passes every event to the detector
            // before building this payload.
            payload.put("forwardedToGestureDetector", true);
        } catch (JSONException e) {
            APSAnalytics.logEvent(
                    APSEventSeverity.FATAL,
                    APSEventType.EXCEPTION,
                    "Failed to create touch payload",
                    e);
        }
        return payload;
    }

    /**
     * Tool types not listed below, including TOOL_TYPE_UNKNOWN, are reported as UNKNOWN.
     */
    private String getPointerType(int toolType) {
        switch (toolType) {
            case MotionEvent.TOOL_TYPE_FINGER:
                return "FINGER";
            case MotionEvent.TOOL_TYPE_MOUSE:
                return "MOUSE";
            case MotionEvent.TOOL_TYPE_STYLUS:
                return "STYLUS";
            case MotionEvent.TOOL_TYPE_ERASER:
                return "ERASER";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * collectTouchEvent only passes DOWN, UP and CANCEL. Any other code keeps its number, so 7
     * would become ACTION_7.
     */
    private String actionName(int actionMasked) {
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                return "ACTION_DOWN";
            case MotionEvent.ACTION_MOVE:
                return "ACTION_MOVE";
            case MotionEvent.ACTION_UP:
                return "ACTION_UP";
            case MotionEvent.ACTION_CANCEL:
                return "ACTION_CANCEL";
            default:
                return "ACTION_" + actionMasked;
        }
    }

    /**
     * Takes the WebView as an argument instead of using the weak reference. It does nothing unless
     * the view is attached to a window and has a parent, and after resetSession the null placement
     * also stops it. Each call overwrites the keys it writes, so getPlacement shows the latest
     * snapshot.
     */
    public void recordWebViewPlacement(WebView webView) {
        if (!ApsEventMetricConfig.getInstance().containsEvent(EVENT_KEY)) return;

        if (webView == null) return;
        if (!webView.isAttachedToWindow()) return;

        if (webView.getParent() == null || placement == null) return;

        try {
            // ---- rects / sizes ----

            // View bounds (parent coordinates)
            JSONObject viewRect = new JSONObject();
            // getLeft, getTop, getRight and getBottom are pixel offsets within the parent,
            // converted to device-independent pixels.
            viewRect.put(
                    "left",
                    DTBAdUtil.pixelsToDeviceIndependenPixels(webView.getLeft()));
            viewRect.put(
                    "top",
                    DTBAdUtil.pixelsToDeviceIndependenPixels(webView.getTop()));
            viewRect.put(
                    "right",
                    DTBAdUtil.pixelsToDeviceIndependenPixels(webView.getRight()));
            viewRect.put(
                    "bottom",
                    DTBAdUtil.pixelsToDeviceIndependenPixels(webView.getBottom()));

            placement.put("bounds", viewRect);

            // Width/Height
            JSONObject size = new JSONObject();
            size.put(
                    "width",
                    DTBAdUtil.pixelsToDeviceIndependenPixels(webView.getWidth()));
            size.put(
                    "height",
                    DTBAdUtil.pixelsToDeviceIndependenPixels(webView.getHeight()));
            placement.put("size", size);

            // ---- absolute screen position ----
            int[] activityPosition = new int[2];
            // getLocationOnScreen writes the view's top-left x and y into the two array slots.
            webView.getLocationOnScreen(activityPosition);
            JSONObject absoluteLocation = new JSONObject();
            absoluteLocation.put(
                    "x",
                    DTBAdUtil.pixelsToDeviceIndependenPixels(activityPosition[0]));
            absoluteLocation.put(
                    "y",
                    DTBAdUtil.pixelsToDeviceIndependenPixels(activityPosition[1]));
            placement.put("locationOnScreen", absoluteLocation);

            // Position relative to its window
            int[] windowPosition = new int[2];
            // Window-relative position; it differs from the screen position when the window itself
            // is offset on screen.
            webView.getLocationInWindow(windowPosition);
            JSONObject windowLocation = new JSONObject();
            windowLocation.put(
                    "x",
                    DTBAdUtil.pixelsToDeviceIndependenPixels(windowPosition[0]));
            windowLocation.put(
                    "y",
                    DTBAdUtil.pixelsToDeviceIndependenPixels(windowPosition[1]));
            placement.put("locationInWindow", windowLocation);

            // ---- transforms / visibility ----
            JSONObject transform = new JSONObject();
            // Stored as raw floats without conversion, unlike the bounds and sizes above;
            // translation is therefore in pixels.
            transform.put("translationX", webView.getTranslationX());
            transform.put("translationY", webView.getTranslationY());
            transform.put("scaleX", webView.getScaleX());
            transform.put("scaleY", webView.getScaleY());
            transform.put("rotation", webView.getRotation());
            transform.put("alpha", webView.getAlpha());
            placement.put("transform", transform);

            placement.put("visibility", visibilityName(webView.getVisibility()));
            placement.put("shown", webView.isShown()); // false if hidden/any ancestor hidden

            // ---- parent & layout params ----
            ViewParent viewParent = webView.getParent();
            JSONObject parent = new JSONObject();
            // The parent's class name is recorded for any ViewParent; width, height and child
            // count are added only when the parent is a ViewGroup.
            parent.put("class", viewParent.getClass().getName());
            if (viewParent instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) viewParent;
                parent.put(
                        "width",
                        DTBAdUtil.pixelsToDeviceIndependenPixels(vg.getWidth()));
                parent.put(
                        "height",
                        DTBAdUtil.pixelsToDeviceIndependenPixels(vg.getHeight()));
                parent.put("childCount", vg.getChildCount());
            }
            placement.put("parent", parent);

            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            // When the view has no layout params this key is not written, so a layoutParams value
            // from an earlier call stays in placement.
            if (layoutParams != null) {
                JSONObject lp = new JSONObject();
                lp.put("width", layoutParamSize(layoutParams.width));
                lp.put("height", layoutParamSize(layoutParams.height));

                placement.put("layoutParams", lp);
            }

        } catch (JSONException exception) {
            APSAnalytics.logEvent(
                    APSEventSeverity.FATAL,
                    APSEventType.EXCEPTION,
                    "Failed to build placement payload",
                    exception);
        }
    }

    /**
     * Unexpected values keep their number in the label, so the output never silently collapses
     * them.
     */
    private static String visibilityName(int vis) {
        switch (vis) {
            case View.VISIBLE:
                return "VISIBLE";
            case View.INVISIBLE:
                return "INVISIBLE";
            case View.GONE:
                return "GONE";
            default:
                return "UNKNOWN_" + vis;
        }
    }

    /**
     * MATCH_PARENT and WRAP_CONTENT are negative sentinels (-1 and -2), so they are matched before
     * conversion; any other value is a pixel size, converted to device-independent pixels and
     * returned as a string.
     */
    private static String layoutParamSize(int value) {
        if (value == ViewGroup.LayoutParams.MATCH_PARENT) return "MATCH_PARENT";
        if (value == ViewGroup.LayoutParams.WRAP_CONTENT) return "WRAP_CONTENT";
        return String.valueOf(DTBAdUtil.pixelsToDeviceIndependenPixels(value));
    }

    /**
     * Adds a sequence object to the caller's payload object itself, so the click payload kept in
     * clickEventPayload also gains it. Events are silently dropped once resetSession has cleared
     * the list.
     */
    private void emit(String eventType, String category, int typeIndex, JSONObject payload) {
        if (eventPayloads == null) return;
        try {
            // Only add if whitelisted
            if (!ApsEventMetricConfig.getInstance().payloadContains(EVENT_KEY, category))
                return;
            // Inject sequence info
            JSONObject seq = new JSONObject();
            seq.put("typeIndex", typeIndex);
            // Only read here; emit itself never advances the counters.
            seq.put("globalIndex", counters.currentGlobalIndex());
            payload.put("sequence", seq);

            JSONObject event = new JSONObject();
            // Wall-clock time, unlike the uptime-based times inside payloads.
            long timestampMs = System.currentTimeMillis();
            event.put("eventId", UUID.randomUUID().toString());
            event.put("eventType", eventType);
            event.put("category", category);
            event.put("timestampMs", timestampMs);
            event.put("sessionId", sessionId);
            event.put("payload", payload);

            // Appended in call order, which is the order getSessionSummary reports.
            eventPayloads.put(event);
        } catch (JSONException exception) {
            APSAnalytics.logEvent(
                    APSEventSeverity.FATAL,
                    APSEventType.EXCEPTION,
                    "Failed to emit event",
                    exception);
        }
    }

    /**
     * Builds a new summary on each call and is not gated by the config. events refers to the live
     * list, so events emitted after this call also show up in a summary already returned. After
     * resetSession the list is null, and put with a null value leaves the events key out.
     */
    public JSONObject getSessionSummary() {
        JSONObject sessionSummary = new JSONObject();
        long sessionEndMs = System.currentTimeMillis();
        long sessionStartMs = counters.sessionStartMs();
        int totalEvents = counters.currentGlobalIndex();
        try {
            sessionSummary.put("sessionStartMs", sessionStartMs);
            sessionSummary.put("sessionEndMs", sessionEndMs);
            // Example: a start of 10000 and an end of 25000 give 15000 ms.
            sessionSummary.put("durationMs", sessionEndMs - sessionStartMs);
            // Taken from the counters rather than from the length of the events array.
            sessionSummary.put("totalEvents", totalEvents);
            sessionSummary.put("sessionEventCounts", counters.snapshot());
            sessionSummary.put("events", eventPayloads);
        } catch (JSONException e) {
            APSAnalytics.logEvent(
                    APSEventSeverity.FATAL,
                    APSEventType.EXCEPTION,
                    "Failed to build session summary",
                    e);
        }

        return sessionSummary;
    }
}
