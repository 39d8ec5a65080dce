/*
 * Value object filled once by the constructor; with no setters, its id and path stay unchanged.
 */
package com.evvimex.lib.entity;

//本地图片：服务器 id 与文件路径
public class ImgInfo {
	private int id;
	private String filepath;

	public ImgInfo(int id, String filepath) {
		this.id = id;
		this.filepath = filepath;
	}

	public int getId() {
		return id;
	}

	public String getFilepath() {
		return filepath;
	}
}
