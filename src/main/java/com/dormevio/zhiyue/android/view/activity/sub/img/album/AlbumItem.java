package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import java.util.ArrayList;

/**
 * One album of the device: a folder's name, its first picture as cover and all its pictures.
 */
public class AlbumItem {
	String coverImgSrc;
	String name;
	/**
	 * All of the album's pictures. Its size is the count shown in the list, and it is handed to
	 * the photo screen as it is.
	 */
	ArrayList<String> imgList;

	public String getCoverImgSrc() {
		return coverImgSrc;
	}

	public void setCoverImgSrc(String coverImgSrc) {
		this.coverImgSrc = coverImgSrc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<String> getImgList() {
		return imgList;
	}

	public void setImgList(ArrayList<String> imgList) {
		this.imgList = imgList;
	}
}
