package org.cocos2dx.javascript;

import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost calls the change listener even when the tab is already current; Android
 * does not, and IMSDKHelpActivity's listener selects the tab again, so without this it recurses.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {
    @Implementation
    @Override
    protected void setCurrentTabByTag(String tag) {
        if (!tag.equals(getCurrentTabTag())) {
            super.setCurrentTabByTag(tag);
        }
    }
}
