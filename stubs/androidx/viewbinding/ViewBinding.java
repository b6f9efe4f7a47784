package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for androidx.viewbinding's ViewBinding (Google's Maven only, not served here): what the
 * hand-written bindings in com.galvano.platform.databinding implement.
 */
public interface ViewBinding {
    View getRoot();
}
