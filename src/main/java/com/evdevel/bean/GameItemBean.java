/*
 * Holds one game entry as plain strings, each with a getter and setter and no checks, so any field
 * stays null until it is set; even the star rating is kept as text, not as a number.
 */
package com.evdevel.bean;

/**
 * One game of the more-games server's list.
 */
public class GameItemBean {
	private String id;
	private String title;
	private String content;
	private String icon;
	private String star;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
