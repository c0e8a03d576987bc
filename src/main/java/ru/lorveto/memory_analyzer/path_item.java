/*
 * Holds one listed entry: its name, size text, bar percentage, byte size and the File it came
 * from.
 */
package ru.lorveto.memory_analyzer;

import java.io.File;

public class path_item {
	String path_name;
	String path_size;
	int progress;
	long size;
	File file;

	public path_item(String path_name, String path_size, int progress,
			long size, File file) {
		this.path_name = path_name;
		this.path_size = path_size;
		this.progress = progress;
		this.size = size;
		this.file = file;
	}

}
