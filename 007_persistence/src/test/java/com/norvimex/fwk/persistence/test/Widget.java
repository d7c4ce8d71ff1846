package com.norvimex.fwk.persistence.test;

/** The tests' own public-field entity for the JDBC manager (table widget, key widgetid). */
public class Widget {
	public String widgetid;
	public String name;

	public Widget() {
	}

	public Widget(String widgetid, String name) {
		this.widgetid = widgetid;
		this.name = name;
	}

	public String getWidgetid() { return widgetid; }
	public void setWidgetid(String widgetid) { this.widgetid = widgetid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
