/*
 * Lists the children of a storage directory with each one's total size. The user can tap into
 * folders, open files in another app, delete entries with a long press and sort by name or size
 * from the action bar. State is static: path_items is the list the adapter draws, and history is a
 * stack of visited directories whose top sits at history_index. get_dir_info refills path_items
 * one child per Handler message while a progress dialog counts. Back pops history and rescans; the
 * options menu toggles zero-size entries, returns to the root, opens the about screen or exits.
 */
package ru.lorveto.memory_analyzer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MainActivity extends Activity implements ActionBar.OnNavigationListener {
	/**
	 * Set in onCreate; get_dir_info needs it to build its dialog and load strings.
	 */
	static Context context;
	public final static String APP_PREFERENCES = "memoryanalyzer";
	static SharedPreferences mSettings;
	/**
	 * The adapter holds this same list instance, so the list is cleared and refilled in place and
	 * never replaced.
	 */
	public static ArrayList<path_item> path_items = new ArrayList<path_item>();
	static ListView pathes;
	static ListAdapter adapter;
	static Handler h;

	/**
	 * 0 sorts by name and 1 by size, matching the positions in the action-bar list.
	 */
	static int sort_type = 1;
	/**
	 * Index of the shown directory in history; init_folder resets it to 0.
	 */
	static int history_index = 0;

	public static ArrayList<File> history = new ArrayList<File>();
	Dialog popUp_pc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

		context = this;

		pathes = (ListView) findViewById(R.id.listView1);

		pathes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int idPosition, long id) {

				File to_discover = path_items.get(idPosition).file;

				// listFiles returns null for unreadable directories, and those are skipped.
				if (to_discover.isDirectory() && to_discover.listFiles() != null) {
					// Pushing before the scan keeps history.get(history_index) equal to the shown
					// directory, which the back handler and the delete confirmation both rely on.
					history.add(to_discover);
					history_index++;
					get_dir_info(to_discover.getAbsolutePath(), to_discover.listFiles().length);
				}
				// While the delete dialog is showing, taps on files do nothing.
				if (to_discover.isFile())
					if (popUp_pc==null || !popUp_pc.isShowing())
					{
						
						MimeTypeMap myMime = MimeTypeMap.getSingleton();
						Intent newIntent = new Intent(Intent.ACTION_VIEW);
						// fileExt returns the extension with its dot and lowercased, e.g. ".PDF"
						// becomes ".pdf"; substring(1) then gives "pdf" for the MIME lookup.
						String ext = fileExt(to_discover.getAbsoluteFile().toString());
						// files without an extension are opened with no MIME type
						String mimeType = ext == null ? null
								: myMime.getMimeTypeFromExtension(ext.substring(1));
						newIntent.setDataAndType(
								Uri.fromFile(to_discover.getAbsoluteFile()), mimeType);
						newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							context.startActivity(newIntent);
						} catch (ActivityNotFoundException e) {
	
							Toast.makeText(context,
									"No handler for this type of file.", Toast.LENGTH_LONG)
									.show();
						}
					}

			}

		});

		pathes.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					int idPosition, long id) {
				delete_file(path_items.get(idPosition).file);
				// Returning true consumes the long press, so no normal click follows.
				return true;
			}
		});

		// The scan's first message is handled on the main thread only after onCreate returns, and
		// by then adapter is assigned.
		init_folder();
		adapter = new ListAdapter(this, R.layout.spinner_layout_custom,
				path_items);

		final ActionBar actionBar = getActionBar();

		actionBar.setTitle((String) getResources().getText(R.string.sort_by) + " ");

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		ArrayList<String> list = new ArrayList<String>();
		list.add((String) getResources().getText(R.string.name)); 
		list.add((String) getResources().getText(R.string.size));
		ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, android.R.id.text1, list);

		actionBar.setDisplayShowHomeEnabled(false);

		actionBar.setListNavigationCallbacks(sortAdapter, this);
		// Starts with sorting by size selected.
		actionBar.setSelectedNavigationItem(1);

	}

	public void init_folder() {

		history_index = 0;
		history = new ArrayList<File>();
		// The root comes from the "root" preference, defaulting to /storage; the length of its
		// listing becomes the dialog's maximum.
		File root = new File(mSettings.getString("root", "/storage"));
		get_dir_info(root.getAbsolutePath(), root.listFiles().length);
		history.add(root);

	}

	static class compare_by_name implements Comparator<path_item> {
		public int compare(path_item a, path_item b) {
			// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
			return a.path_name.compareTo(b.path_name);

		}
	}

	static class compare_by_size implements Comparator<path_item> {
		public int compare(path_item a, path_item b) {
			// Comparing b with a gives descending order: for a=10 and b=3, Long.compare(3, 10) is
			// -1, so the 10-byte entry comes first.
			return Long.compare(b.size, a.size);
		}
	}

	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		sort_type = position;
		if (sort_type == 0) 

		{
			Collections.sort(path_items, new compare_by_name());
		}

		if (sort_type == 1) 
		{
			Collections.sort(path_items, new compare_by_size());
		}

		// Setting the adapter again makes the list redraw in the new order.
		pathes.setAdapter(adapter);

		return false;
	}

	/**
	 * Time of the last key event that was not swallowed; it drives the 500 ms filter on Back.
	 */
	long time;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// a second back event within 500 ms is swallowed
		if (System.currentTimeMillis() - 500 < time
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			time = System.currentTimeMillis();
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				if (history_index > 0) {
					Log.v("back", String.valueOf(history_index) + " "
							+ history.get(history_index).getName());
					// Drops the current directory, then rescans the parent that is now on top.
					history.remove(history_index);
					history_index--;
					get_dir_info(history.get(history_index).getAbsolutePath(),
							history.get(history_index).listFiles().length);
				}

		}

		// Back never reaches super, so it never closes the activity; the menu's exit item does.
		return event.getKeyCode() != KeyEvent.KEYCODE_BACK && super.dispatchKeyEvent(event);
	}

	public static void get_dir_info(final String path,final int max) {
		// The list is empty from here until messages refill it.
		path_items.clear();
		
		// Progress counts the children scanned so far; max is the child count the caller passed.
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage((String)context.getResources().getText(R.string.loading));
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setProgress(0);
		pd.setIndeterminate(true);
		pd.setCancelable(false);
		pd.show();
		// After show: before it, a max of 0 is dropped and the bar keeps 100.
		pd.setMax(max);

		// Each message measures the child at index getProgress() and schedules the next one 50 ms
		// later. Once progress reaches max, the chain stops and the dialog closes.
		h = new Handler() {
			public void handleMessage(Message msg) {

				pd.setIndeterminate(false);

				if (pd.getProgress() < pd.getMax()) {

					File dir = new File(path);
					long size = dirSize(dir.listFiles()[pd.getProgress()]);
				

					// Entries of size 0 are kept only while the "zeros" preference is on, which it
					// is by default.
					if (size != 0 || mSettings.getBoolean("zeros", true)) {
						path_items.add(new path_item(dir.listFiles()[pd
								.getProgress()].getName(), readableFileSize(size),
								0, size, dir.listFiles()[pd.getProgress()]));
					}

					pd.incrementProgressBy(1);

					h.sendEmptyMessageDelayed(0, 50);
				} else {
					pd.dismiss();
				}
				// Bars are recomputed after every message, so they stay relative to the largest
				// size found so far: sizes 50 and 200 give 25 and 100. If every size is 0, then
				// 0/0 is NaN and the int cast gives 0.
				long max = 0;
				for (int i = 0; i < path_items.size(); i++)
					if (max < path_items.get(i).size)
						max = path_items.get(i).size;
				for (int i = 0; i < path_items.size(); i++)
					path_items.get(i).progress = (int) (100 * ((float) path_items
							.get(i).size / max));

				// Sorting again on each step keeps the growing list in the chosen order.
				if (sort_type == 0) // by name
				{
					Collections.sort(path_items, new compare_by_name());
				}
				if (sort_type == 1) // by size
				{
					Collections.sort(path_items, new compare_by_size());
				}
				pathes.setAdapter(adapter);

			}
		};

		// The first message is sent after 500 ms; h handles it on the thread that created it.
		h.sendEmptyMessageDelayed(0, 500);

	}

	public static String readableFileSize(long size) {
		if (size <= 0)
			return "0 B";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// digitGroups is the power of 1024 at or below size: for 1536, log10(1536)/log10(1024) ≈
		// 1.06 becomes 1, and 1536/1024 formats as "1.5 KB".
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size
				/ Math.pow(1024, digitGroups))
				+ " " + units[digitGroups];
	}

	/**
	 * Shows a modal confirmation and returns null at once. Deletion and the rescan happen only in
	 * the confirm button's listener.
	 */
	public String delete_file(final File file) {

		popUp_pc = new Dialog(this);
		popUp_pc.setContentView(R.layout.popup);
		popUp_pc.setTitle((String) getResources().getText(R.string.deletion));
		popUp_pc.show();
		popUp_pc.setCancelable(false);

		TextView question = (TextView) popUp_pc.findViewById(R.id.textView1);
		TextView file_name = (TextView) popUp_pc.findViewById(R.id.textView2);
		if (file.isFile())
			question.setText((String) getResources().getText(R.string.file_delete));
		if (file.isDirectory())
			question.setText((String) getResources().getText(R.string.folder_delete));
		file_name.setText(file.getName());

		Button pc_cancel = (Button) popUp_pc.findViewById(R.id.cancel_pc);
		Button pc_save = (Button) popUp_pc.findViewById(R.id.save_pc);

		pc_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popUp_pc.cancel();
			}
		});

		pc_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DeleteRecursive(file);
				// Rescans the directory on top of history, which held the deleted entry.
				get_dir_info(history.get(history_index).getAbsolutePath(),
						history.get(history_index)
								.listFiles().length);
				popUp_pc.cancel();
			}
		});

		return null;
	}

	/**
	 * Children are deleted first because File.delete does not remove a non-empty directory.
	 */
	void DeleteRecursive(File fileOrDirectory) {

		if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null)
			for (File child : fileOrDirectory.listFiles())
				DeleteRecursive(child);
		fileOrDirectory.delete();

	}

	/**
	 * Sums file lengths under dir recursively, and a plain file gives its own length. A missing
	 * path counts as 0, and so does an unreadable directory, where listFiles returns null and
	 * reading its length throws.
	 */
	private static long dirSize(File dir) {

		if (dir.isFile()) 
			return dir.length();

		try {
			if (dir.exists()) {
				long result = 0;
				File[] fileList = dir.listFiles();
				for (int i = 0; i < fileList.length; i++) {
					if (fileList[i].isDirectory()) {
						result += dirSize(fileList[i]);
					} else {
						result += fileList[i].length();
					}

				}
				return result; 

			}
	      } 
		catch (Exception e) 
		{
			return 0;
	      }
		return 0; 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// onOptionsItemSelected matches items by title, so these titles must equal the string
		// resources it compares against.
		menu.add(R.string.zero).setCheckable(true)
				.setChecked(mSettings.getBoolean("zeros", true));
		menu.add(R.string.root);
		menu.add(R.string.about);
		menu.add(R.string.exit);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		final SharedPreferences.Editor editor = mSettings.edit();

	
		if (item.getTitle().equals((String) getResources().getText(R.string.about))) {
			Intent aboutIntent = new Intent(getApplicationContext(), about.class);
			aboutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(aboutIntent);
		}
		if (item.getTitle().equals((String) getResources().getText(R.string.root)))
			init_folder();
		if (item.getTitle().equals((String) getResources().getText(R.string.zero))) 
		{
			// The check mark is toggled by hand and saved under "zeros". The root is then
			// rescanned so the filter takes effect.
			item.setChecked(!item.isChecked());
			editor.putBoolean("zeros", item.isChecked());
			editor.commit(); 
			init_folder();
		}
		if (item.getTitle().equals((String) getResources().getText(R.string.exit)))
			System.exit(0);

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Removes anything from a "?" on, takes the text from the last dot, and cuts it at a "%" or
	 * "/", then lowercases it. For example, "/a/b.Tar.GZ" gives ".gz", and a path with no dot
	 * gives null.
	 */
	private String fileExt(String url) {
		if (url.indexOf("?") > -1) {
			url = url.substring(0, url.indexOf("?"));
		}
		if (url.lastIndexOf(".") == -1) {
			return null;
		} else {
			String ext = url.substring(url.lastIndexOf("."));
			if (ext.indexOf("%") > -1) {
				ext = ext.substring(0, ext.indexOf("%"));
			}
			if (ext.indexOf("/") > -1) {
				ext = ext.substring(0, ext.indexOf("/"));
			}
			return ext.toLowerCase();
		}
	}

}
