// Stand-in for the game, an emulator that is not rebuilt here: a plain activity that shows it was opened.
package com.ypan.mame.captcomm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MAME4all extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("MAME4all opened");
		setContentView(text);
	}
}
