/*
 * Builds touch listeners that rerun the connection guard when a finger goes down; all listeners
 * from one factory share one guard and its context.
 */
package com.jalrazo.gerrix.spika;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class TouchListenerFactory {

    private ConnectionGuard dispatcher;

    public TouchListenerFactory(Context context)
    {
        dispatcher = new ConnectionGuard(context);
    }

    // Checks the connection on every touch; the touch itself is not consumed
    public View.OnTouchListener createTouchListener()
    {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        dispatcher.routeUser();
                    }
                    break;
                }
                // Returning false leaves the event to the view, so a WebView still scrolls and
                // follows links.
                return false;
            }
        };
    }
}
