package com.ralnevio.onecityapp.bbs.model;

/**
 * A picture of a new post: the local file, and the names the picture and its thumbnail are
 * uploaded under (url, thumb_url).
 */
public class PublishImgItem {

	private String localFile;
	private String url;
	private String thumb_url;

	public String getLocalFile() {
		return localFile;
	}

	public void setLocalFile(String localFile) {
		this.localFile = localFile;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumb_url() {
		return thumb_url;
	}

	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}
}
