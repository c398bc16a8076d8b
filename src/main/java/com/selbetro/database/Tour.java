/*
 * Immutable holder for one tour: its id, and the title and indication that DataBaseHelper read in
 * the language of the query.
 */
package com.selbetro.database;

public class Tour {
	private int id;
	private String title;
	private String indication;

	public Tour(int id, String title, String indication) {
		this.id = id;
		this.title = title;
		this.indication = indication;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getIndication() {
		return indication;
	}
}
