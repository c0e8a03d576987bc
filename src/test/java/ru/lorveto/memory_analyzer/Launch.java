/*
 * Runs the app once under Robolectric on a chosen folder and prints what a user would see, reusing
 * the start and rows helpers of MainActivityTest.
 */
package ru.lorveto.memory_analyzer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, which stands in for the device, on the folder given as
 * -Droot=FOLDER, and prints the action bar's title and each row as it is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		// Uses /storage when no root property is given.
		MainActivity activity = MainActivityTest.start(new File(System.getProperty("root", "/storage")));
		System.out.println(activity.getActionBar().getTitle());
		for (String row : MainActivityTest.rows())
			System.out.println(row);
	}

}
