/*
 * Holds one album: its name, an image count starting at 0, and a linked list of its ImageItem
 * entries.
 */
package com.example.qebb.publish.been;

import java.util.LinkedList;

/**
 * 封装相册对象，所有图片都在ImageItem
 */
public class ImageBucket {
	public int count = 0;
	
	public String bucketName;
	public LinkedList<ImageItem> imageList;
}
