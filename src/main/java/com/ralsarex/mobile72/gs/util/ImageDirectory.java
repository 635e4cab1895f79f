/*
 * Plain holder with public, unchecked fields: a directory's display name and its image files.
 */
package com.ralsarex.mobile72.gs.util;

import java.io.File;
import java.util.List;

/**
 * One directory found by DirectoryScanner: its last path segment and the matching files in it.
 */
public class ImageDirectory {
	public String name;
	public List<File> images;
}
