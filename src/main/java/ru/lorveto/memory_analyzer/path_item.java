package ru.lorveto.memory_analyzer;

import java.io.File;

/**
 * One listed entry: name, formatted size, bar percent, bytes and file.
 */
public class path_item {
	String path__name;
	String path__size;
	int progress;
	long size;
	File file1;

	public path_item(String path__name, String path__size, int progress,
			long size, File file1) {
		this.path__name = path__name;
		this.path__size = path__size;
		this.progress = progress;
		this.size = size;
		this.file1 = file1;
	}

}
