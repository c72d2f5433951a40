// Stand-in for the WeChat SDK's WXImageObject: an image file to share.
package com.tencent.mm.sdk.modelmsg;

import java.io.File;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	private String imagePath;

	public void setImagePath(String path) {
		imagePath = path;
	}

	@Override
	public boolean checkArgs() {
		return imagePath != null && new File(imagePath).isFile();
	}
}
