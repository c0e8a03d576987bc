/*
 * Shows the about layout as a plain activity that keeps no state and handles no input of its own.
 */
package ru.lorveto.memory_analyzer;

import android.app.Activity;
import android.os.Bundle;

/**
 * The about screen, opened from the menu.
 */
public class about extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}

}
