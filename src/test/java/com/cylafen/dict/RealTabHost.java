package com.cylafen.dict;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and TabSpec run their own code on the Robolectric device, as on a phone:
 * Robolectric's default shadows keep the tab indicators out of the TabWidget and never switch the
 * tab content.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * An empty shadow in place of the default one, so every TabSpec method runs its framework
	 * code.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
