/*
 * Pairs a file path with its modification time, and also serves as the comparator that sorts such
 * entries newest first.
 */
package com.example.qebb.publish.been;

import java.util.Comparator;

public class ImageSort implements Comparator<ImageSort>{
	
	public String path;
	
	public long lastModified;

	/**
	 * Orders newest lastModified first; equal times return 0.
	 */
	@Override
	public int compare(ImageSort file1, ImageSort file2) {
		
		return file1.lastModified>file2.lastModified?-1:(file1.lastModified==file2.lastModified?0:1);
	}



}
