/*
 * Plain value object with no logic. PageSourceTable.parseCursor fills it from a row, and MyService
 * fills it when it caches a keep's page, setting both thumbnails to empty strings.
 */
package com.zentarix.read.model;

/**
 * Holds one pagesource row: its sid, thumbnails, text content and html.
 */
public class PageSource {
/**
 * Matches a Keep's sid. MyService looks a page up by this value.
 */
private String sid;
private String thumb500;
private String thumb160;
private String content;
private String html;
public String getSid() {
	return sid;
}
public void setSid(String sid) {
	this.sid = sid;
}
public String getThumb500() {
	return thumb500;
}
public void setThumb500(String thumb500) {
	this.thumb500 = thumb500;
}
public String getThumb160() {
	return thumb160;
}
public void setThumb160(String thumb160) {
	this.thumb160 = thumb160;
}
public String getContent() {
	return content;
}
public void setContent(String content) {
	this.content = content;
}
public String getHtml() {
	return html;
}
public void setHtml(String html) {
	this.html = html;
}

}
