/*
 * Empty activity declaring the intent key "currentChannelObj".
 */
package com.zenvinix.devs;

import android.app.Activity;

public class ChannelsNewActivity3 extends Activity {

	static final String CURRENT_CHANNEL = "currentChannelObj";

}
