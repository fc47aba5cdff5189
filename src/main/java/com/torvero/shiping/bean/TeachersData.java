/*
 * Holds one teacher's display data. imageId is a resource id for the photo, and intro/intro1 and
 * str1/str2 are text pairs that the getters return unchanged. Every field has a getter and a
 * setter and starts as 0 or null.
 */
package com.torvero.shiping.bean;

/**
 * One teacher: photo, name, short and full motto, short and full biography.
 */
public class TeachersData {
	private int imageId;
	private String name;
	private String intro;
	private String intro1;
	private String str1;
	private String str2;

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getIntro1() {
		return intro1;
	}

	public void setIntro1(String intro1) {
		this.intro1 = intro1;
	}

	public String getStr1() {
		return str1;
	}

	public void setStr1(String str1) {
		this.str1 = str1;
	}

	public String getStr2() {
		return str2;
	}

	public void setStr2(String str2) {
		this.str2 = str2;
	}
}
