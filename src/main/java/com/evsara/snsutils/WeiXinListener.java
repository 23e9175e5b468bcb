package com.evsara.snsutils;

import android.graphics.Bitmap;

/**
 * The game side of WeiXin sharing: thumbnails for a feed and the news that a feed was posted.
 */
public interface WeiXinListener {
	public Bitmap getNativeThumbBitmap(String nativePath);

	public void onWeixinFeedSucceed();
}
