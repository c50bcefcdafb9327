package com.zentarix.read.model;

/**
 * Holds one pagesource row. thunb500 and thunb160 map to the thumb500 and thumb160 columns, and
 * context maps to the content column.
 */
public class PageSource {
private String sid;
private String thunb500;
private String thunb160;
private String context;
private String html;
public String getSid() {
	return sid;
}
public void setSid(String sid) {
	this.sid = sid;
}
public String getThunb500() {
	return thunb500;
}
public void setThunb500(String thunb500) {
	this.thunb500 = thunb500;
}
public String getThunb160() {
	return thunb160;
}
public void setThunb160(String thunb160) {
	this.thunb160 = thunb160;
}
public String getContext() {
	return context;
}
public void setContext(String context) {
	this.context = context;
}
public String getHtml() {
	return html;
}
public void setHtml(String html) {
	this.html = html;
}

}
