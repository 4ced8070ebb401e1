/*
 * Stand-in for the AdWhirl ad library's layout; the ad service is not rebuilt. It is an empty
 * view with the constructor that AllAppViewer calls, and it shows no ad.
 */
package com.adwhirl;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdWhirlLayout extends FrameLayout
{
    public AdWhirlLayout(Activity context, String keyAdWhirl)
    {
        // The key is ignored here, while AdWhirl's own layout uses it to load its ad settings.
        super(context);
    }
}
