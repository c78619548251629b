/*
 * Holds up to three renditions of one image (thumbnail, original and HD original), each an
 * ImageProp with a URL and pixel size. Any rendition is null when the JSON omits it. Other models
 * read these renditions to get cover and gallery URLs.
 */
package com.redmadrobot.geometria.api;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

public class Image {
	private ImageProp original;
	private ImageProp originalHd;
	private ImageProp thumbnail;
	public ImageProp getThumbnail() {
		return thumbnail;
	}
	public ImageProp getOriginal() {
		return original;
	}
	public ImageProp getOriginalHd() {
		return originalHd;
	}
	
	public void setThumbnail(ImageProp thumbnail) {
		this.thumbnail = thumbnail;
	}
	public void setOriginal(ImageProp original) {
		this.original = original;
	}
	public void setOriginalHd(ImageProp originalHd) {
		this.originalHd = originalHd;
	}
	@Override
	public String toString() {
		return "Image [thumbnail=" + thumbnail + ", original=" + original + ", originalHd=" + originalHd + "]";
	}


	/**
	 * Unknown keys are ignored; width and height default to 0 when the JSON leaves them out.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ImageProp {
		
		
		private String url;
		private int width;
		private int height;
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public int getWidth() {
			return width;
		}
		public int getHeight() {
			return height;
		}
		@Override
		public String toString() {
			return "{ImageProp :[url:" + url + ", width:" + width + ", height:" + height + "]}";
		}
		

	}
}
