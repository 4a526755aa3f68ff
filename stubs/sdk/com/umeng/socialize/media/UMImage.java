// Stand-in for the Umeng social SDK's share image (UMImage): the address of the picture to share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

	private final String imageUrl;

	public UMImage(Context context, String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public String toString() {
		return "UMImage[" + imageUrl + "]";
	}
}
