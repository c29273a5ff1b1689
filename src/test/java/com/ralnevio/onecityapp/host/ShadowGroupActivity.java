package com.ralnevio.onecityapp.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Host setup: an ActivityGroup takes the same parent lookup as every other activity (a group can
 * sit in a group too).
 */
@Implements(ActivityGroup.class)
public class ShadowGroupActivity extends ShadowGroupChildActivity {
}
