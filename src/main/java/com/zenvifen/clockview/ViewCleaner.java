/*
 * Walks a view tree depth first, clearing each background drawable's callback and emptying every
 * non-adapter group only after its children have been visited, so no drawable keeps pointing back
 * at a view.
 */
package com.zenvifen.clockview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Lets go of a finished screen's view tree, so its views and drawables can be collected once the
 * activity is destroyed. Called from onDestroy with the window's decor view.
 */
class ViewCleaner {

    /**
     * Detaches every background drawable from its view, then empties each view group from the
     * leaves up. Adapter views refuse removeAllViews, so their children are left to the adapter.
     */
    static void releaseView(View view) {
        if (view.getBackground() != null) {
            // With the callback cleared, the drawable no longer holds this view as the target of
            // its invalidate and schedule calls.
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseView(group.getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                // This runs after the loop because removing first would drop getChildCount to zero
                // and the children would never be released.
                group.removeAllViews();
            }
        }
    }
}
