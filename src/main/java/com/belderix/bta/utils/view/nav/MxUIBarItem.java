/*
 * Holds the Action that a bar button or the back button runs with the view that was tapped.
 */
package com.belderix.bta.utils.view.nav;

import android.view.View;

public class MxUIBarItem {
    /** What a bar item does when tapped. */
    public abstract static class Action {
        public abstract void invoke(View view);
    }
}
