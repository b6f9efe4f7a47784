/*
 * Launches a new transparent proxy activity for each request. The listener travels through a
 * static registry keyed by an integer, because the object itself cannot be put in an Intent. start
 * stores the listener, puts its key and any target Intent in the extras, and launches without
 * animation. onCreate takes the listener out, then either forwards the Intent for a result or lets
 * the listener act. The first result, whether from an activity or a permission request, clears the
 * listener, finishes the proxy and then calls the listener, so each listener is called for at most
 * one result.
 */
package com.galvano.platform.common.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A see-through Activity that runs one request for the SDK and hands its result to a listener:
 * either an Intent started for a result, or (without an Intent) the listener's own work, such as a
 * runtime permission request.
 */
public class JoypleProxyActivity extends Activity {
    /**
     * Request code used for the forwarded Intent. onActivityResult passes the code on without
     * checking it.
     */
    public static final int REQUEST_CODE = 15000;
    private static final String EXTRA_LISTENER = "joyple_proxy_listener";
    private static final String EXTRA_INTENT = "joyple_proxy_intent";
    /**
     * Rises by one per request, so requests in flight get distinct keys.
     */
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();
    /**
     * A concurrent map, because start may run on any thread while onCreate removes entries on the
     * main thread.
     */
    private static final Map<Integer, ActivityListener> LISTENERS = new ConcurrentHashMap<>();

    /**
     * Set only between onCreate and the first result, and null after that.
     */
    private ActivityListener mListener;

    /** What a request without an Intent does in the proxy, and the results it gets back. */
    public abstract static class ActivityListener {
        public void onCreate(Activity activity) {
        }

        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }

    public abstract static class ActivityListenerOnActivityResult extends ActivityListener {
        @Override
        public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static void RunJoypleActivity(Activity activity, Intent intent, ActivityListenerOnActivityResult listener) {
        start(activity, intent, listener);
    }

    public static void RunJoypleActivity(Activity activity, ActivityListener listener) {
        start(activity, null, listener);
    }

    private static void start(Activity activity, Intent intent, ActivityListener listener) {
        // Keys start at 1, so the -1 default read in onCreate never matches a stored listener.
        int key = NEXT_KEY.incrementAndGet();
        LISTENERS.put(key, listener);
        Intent proxy = new Intent(activity, JoypleProxyActivity.class);
        proxy.putExtra(EXTRA_LISTENER, key);
        if (intent != null) {
            proxy.putExtra(EXTRA_INTENT, intent);
        }
        activity.startActivity(proxy);
        // Zero for both animations, so the proxy appears and vanishes without a visible
        // transition.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entry is removed rather than read, so the registry does not keep the listener. A
        // second onCreate for the same Intent, such as after the activity is recreated, finds
        // nothing and finishes.
        mListener = LISTENERS.remove(getIntent().getIntExtra(EXTRA_LISTENER, -1));
        if (mListener == null) {
            finish();
            return;
        }
        Intent target = getIntent().getParcelableExtra(EXTRA_INTENT);
        if (target != null) {
            // ActivityNotFoundException, which is thrown when nothing handles the Intent, is a
            // RuntimeException and is caught below.
            try {
                startActivityForResult(target, REQUEST_CODE);
            } catch (RuntimeException e) {
                // nothing can answer the request: it ends as cancelled
                onActivityResult(REQUEST_CODE, RESULT_CANCELED, null);
            }
        } else {
            // The listener works with the proxy as its Activity, for example by calling
            // requestPermissions. The proxy stays open until one of the result methods below runs.
            mListener.onCreate(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityListener listener = mListener;
        // Cleared before the call, so a second result finds null and is not delivered again. The
        // proxy is already finishing when the listener runs.
        mListener = null;
        finishProxy();
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityListener listener = mListener;
        mListener = null;
        finishProxy();
        if (listener != null) {
            listener.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    private void finishProxy() {
        finish();
        overridePendingTransition(0, 0);
    }
}
