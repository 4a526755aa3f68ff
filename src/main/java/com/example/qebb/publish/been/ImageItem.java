/*
 * Serializable record of one image: its id, thumbnail path, full image path and a selection flag
 * that starts false.
 */
package com.example.qebb.publish.been;

import java.io.Serializable;

/**
 * 封装图片实体
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
