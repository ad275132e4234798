/*
 * Declares an activity subclass that adds no behaviour of its own.
 */
package com.zenvinix.devs;

import android.app.Activity;

public class MobileChannelListActivity extends Activity
{
}
