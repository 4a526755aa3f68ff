// Stand-in for the Umeng social SDK's share-media type (UMediaObject): what setShareMedia accepts, an
// image or a platform's share content.
package com.umeng.socialize.media;

public interface UMediaObject {
}
