/*
 * Drives MainActivity under Robolectric against real files in a temporary folder, and checks what
 * its list shows and what taps, long presses, the back key and the options menu do. Every test
 * begins with start, which writes the root preference before the activity is built. Each action is
 * followed by idle, which runs the main looper forward so delayed loading finishes before rows
 * reads the adapter. The helpers read MainActivity's static pathes, path_items and history
 * directly, so the tests see that shared state and no instance fields.
 */
package ru.lorveto.memory_analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Each test gets a fresh, empty folder that is removed afterwards, so the names and sizes
	 * asserted below are exact.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Points the "root" setting at the folder and starts the app as its launcher does. */
	static MainActivity start(File root) {
		// commit writes synchronously, so the value is already stored when setupActivity creates
		// the activity.
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.APP_PREFERENCES, 0)
				.edit().putString("root", root.getPath()).commit();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		idle();
		return activity;
	}

	/** Loading takes 500 ms, then 50 ms an entry. */
	static void idle() {
		// Five seconds covers the 500 ms load plus at most ninety entries at 50 ms each (4500 /
		// 50). A folder with more entries would need a longer idle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	/** Each row as it is shown: name | size | bar. */
	static List<String> rows() {
		ListView list = MainActivity.pathes;
		List<String> rows = new ArrayList<String>();
		// Each row is built fresh through getView with no recycled view, so this reflects the
		// adapter's data even for rows not laid out on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.path_name)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.path_weight)).getText() + " | "
					+ ((ProgressBar) row.findViewById(R.id.progressBar1)).getProgress());
		}
		return rows;
	}

	/**
	 * Makes the parent folders first so nested names such as sub/big work. The content is that
	 * many zero bytes, so the file's length equals bytes.
	 */
	static File file(File dir, String name, int bytes) throws IOException {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[bytes]);
		}
		return f;
	}

	/** The folder as listFiles answers without read permission: null. */
	static File unreadable(File dir) {
		// Keeps the same path, so it still equals an ordinary File for that folder, but its
		// listing is always null.
		return new File(dir.getPath()) {
			@Override
			public File[] listFiles() {
				return null;
			}
		};
	}

	static void tap(int position) {
		// Goes through the list's item click listener as a real tap would, then idles for any load
		// that the click starts.
		shadowOf(MainActivity.pathes).performItemClick(position);
		idle();
	}

	static void back(MainActivity activity) {
		// Sends only a key-down event, and the back tests below show the activity reacts to that
		// alone.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	static void menu(MainActivity activity, int title) {
		// Builds a detached menu and selects each item whose title matches the string, so
		// onOptionsItemSelected runs without a visible action bar. If no title matches, the call
		// only idles.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals(activity.getString(title)))
				activity.onOptionsItemSelected(menu.getItem(i));
		idle();
	}

	@Test
	public void listsRootWithIconsSizesAndBars() throws IOException {
		File root = tmp.getRoot();
		file(root, "sub/big", 3000);
		file(root, "ten", 10);
		file(root, "empty", 0);
		MainActivity activity = start(root);
		// Runs in MainActivity's order: a title, a navigation index, then the rows.
		assertEquals("Sort by ", activity.getActionBar().getTitle());
		assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
		// Sorted largest first. sub totals 3000 bytes, shown as 2.9 KB (3000 / 1024 ≈ 2.93), with
		// a full bar. ten gets 10/3000 of the bar, which truncates to 0. The empty file is still
		// listed.
		assertEquals(List.of("sub | 2.9 KB | 100", "ten | 10 B | 0", "empty | 0 B | 0"), rows());
		ListView list = MainActivity.pathes;
		// Only the first two rows are checked: a folder gets the orange folder icon and a file
		// gets the document icon.
		int[] icons = { R.drawable.folder_orange, R.drawable.document };
		for (int i = 0; i < icons.length; i++) {
			ImageView icon = list.getAdapter().getView(i, null, list).findViewById(R.id.imageView1);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void emptyFoldersListNothing() throws IOException {
		start(tmp.newFolder("none"));
		assertEquals(List.of(), rows());
		// The temp root now holds only the empty none folder, so tapping it must also give an
		// empty list.
		start(tmp.getRoot());
		tap(0);
		assertEquals(List.of(), rows());
	}

	@Test
	public void sortsByNameOrSize() throws IOException {
		File root = tmp.getRoot();
		file(root, "b", 5);
		file(root, "a", 1);
		file(root, "c", 9);
		MainActivity activity = start(root);
		activity.getActionBar().setSelectedNavigationItem(0);
		idle();
		// Each bar is the size over the largest size, times 100, truncated: 1/9 gives 11 and 5/9
		// gives 55. Index 0 sorts by name ascending and index 1 by size descending.
		assertEquals(List.of("a | 1 B | 11", "b | 5 B | 55", "c | 9 B | 100"), rows());
		activity.getActionBar().setSelectedNavigationItem(1);
		idle();
		assertEquals(List.of("c | 9 B | 100", "b | 5 B | 55", "a | 1 B | 11"), rows());
	}

	@Test
	public void opensFolderAndPushesIt() throws IOException {
		File root = tmp.getRoot();
		file(root, "sub/inner/x", 40);
		file(root, "sub/y", 10);
		start(root);
		tap(0);
		// The bar for y is 10 / 40 × 100 = 25, and opening sub pushes it after root.
		assertEquals(List.of("inner | 40 B | 100", "y | 10 B | 25"), rows());
		assertEquals(List.of(root, new File(root, "sub")), MainActivity.history);
		// Swaps in a folder whose listing is null, to show that such a folder is not pushed onto
		// history.
		MainActivity.path_items.set(0, new path_item("inner", "40 B", 100, 40, unreadable(new File(root, "sub/inner"))));
		tap(0);
		assertEquals(List.of(root, new File(root, "sub")), MainActivity.history);
	}

	@Test
	public void backListsPreviousFolderOnceIn500ms() throws Exception {
		File root = tmp.getRoot();
		file(root, "sub/inner/x", 40);
		MainActivity activity = start(root);
		// Back at the root lists the root again instead of finishing the activity.
		back(activity);
		assertEquals(List.of("sub | 40 B | 100"), rows());
		assertFalse(activity.isFinishing());
		tap(0);
		tap(0);
		// After two taps, history is root, sub, inner. Waiting 600 ms of real time lets the next
		// back press take effect, and it lists sub, whose only entry is inner.
		Thread.sleep(600);
		back(activity);
		assertEquals(List.of("inner | 40 B | 100"), rows());
		// This second back comes within 500 ms of the previous one, so it is ignored and the
		// listing stays the same.
		back(activity);
		assertEquals(List.of("inner | 40 B | 100"), rows());
		Thread.sleep(600);
		back(activity);
		assertEquals(List.of("sub | 40 B | 100"), rows());
	}

	@Test
	public void opensFileWithItsMimeTypeOrToastsWithoutHandler() throws IOException {
		File root = tmp.getRoot();
		// Rows sort largest first, so a.TXT (20 bytes) is row 0 and bare (10 bytes) is row 1. The
		// upper-case extension still gives text/plain.
		File text = file(root, "a.TXT", 20);
		File bare = file(root, "bare", 10);
		start(root);
		tap(0);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(text), intent.getData());
		assertEquals("text/plain", intent.getType());
		tap(1);
		intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Uri.fromFile(bare), intent.getData());
		// A name with no extension gives no MIME type at all.
		assertNull(intent.getType());
		// With activity checking on, an intent that no activity resolves makes startActivity
		// throw. The activity then shows the toast asserted below.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(0);
		assertEquals("No handler for this type of file.", ShadowToast.getTextOfLatestToast());
	}

	static Dialog longPress(int position) {
		// Uses the laid-out child rather than the adapter, so the activity's long-click listener
		// runs as it would on a device. The result is the last dialog shown.
		MainActivity.pathes.getChildAt(position).performLongClick();
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void longPressDeletesOnConfirmOnly() throws IOException {
		File root = tmp.getRoot();
		file(root, "sub/in/a", 30);
		file(root, "sub/b", 20);
		File keep = file(root, "keep", 5);
		MainActivity activity = start(root);
		Dialog dialog = longPress(0);
		assertEquals("Deletion", shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.folder_delete), text(dialog, R.id.textView1));
		assertEquals("sub", text(dialog, R.id.textView2));
		// save_pc confirms the delete. sub goes with its nested folder, the dialog closes and the
		// list reloads.
		dialog.findViewById(R.id.save_pc).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(new File(root, "sub").exists());
		assertEquals(List.of("keep | 5 B | 100"), rows());
		dialog = longPress(0);
		assertEquals(activity.getString(R.string.file_delete), text(dialog, R.id.textView1));
		// cancel_pc closes the dialog and leaves the file in place.
		dialog.findViewById(R.id.cancel_pc).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(keep.exists());
		assertEquals(List.of("keep | 5 B | 100"), rows());
		// A folder that can't be listed is not removed. The reload shows locked's 1 byte against
		// keep's 5, so its bar is 20.
		File locked = file(root, "locked/x", 1).getParentFile();
		MainActivity.path_items.set(0, new path_item("locked", "1 B", 100, 1, unreadable(locked)));
		longPress(0).findViewById(R.id.save_pc).performClick();
		idle();
		assertEquals(List.of("keep | 5 B | 100", "locked | 1 B | 20"), rows());
	}

	@Test
	public void untickingEmptyEntriesHidesThemAndReloadsRoot() throws IOException {
		File root = tmp.getRoot();
		file(root, "sub/x", 10);
		file(root, "sub/zero", 0);
		file(root, "empty", 0);
		MainActivity activity = start(root);
		tap(0);
		// Unticking the zeros item stores false. Even from inside sub, it then reloads from the
		// root with history reset to it, so empty entries disappear.
		menu(activity, R.string.zero);
		assertFalse(activity.getSharedPreferences(MainActivity.APP_PREFERENCES, 0).getBoolean("zeros", true));
		assertEquals(List.of("sub | 10 B | 100"), rows());
		assertEquals(List.of(root), MainActivity.history);
	}

	@Test
	public void rootListsRootAgain() throws IOException {
		File root = tmp.getRoot();
		file(root, "sub/x", 10);
		MainActivity activity = start(root);
		tap(0);
		// Root lists the top folder again and cuts history back to that single entry.
		menu(activity, R.string.root);
		assertEquals(List.of("sub | 10 B | 100"), rows());
		assertEquals(List.of(root), MainActivity.history);
	}

	@Test
	public void aboutOpensAboutScreen() {
		MainActivity activity = start(tmp.getRoot());
		menu(activity, R.string.about);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(about.class.getName(), intent.getComponent().getClassName());
		about screen = Robolectric.buildActivity(about.class, intent).setup().get();
		// The first child of the about layout is expected to be the app-name text.
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(activity.getString(R.string.app_name), ((TextView) layout.getChildAt(0)).getText());
	}

	@Test
	public void exitEndsTheProcess() {
		MainActivity activity = start(tmp.getRoot());
		final List<Integer> status = new ArrayList<Integer>();
		// Permits every check but throws on exit, so the status passed to System.exit is recorded
		// without ending the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int code) {
				status.add(code);
				throw new SecurityException();
			}
		});
		try {
			menu(activity, R.string.exit);
		} catch (SecurityException expected) {
		} finally {
			// Removed in finally so that the other tests run without it.
			System.setSecurityManager(null);
		}
		// Exit must have been requested exactly once, with status 0.
		assertEquals(List.of(0), status);
	}
}
