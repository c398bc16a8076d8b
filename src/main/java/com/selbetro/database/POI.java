package com.selbetro.database;

/**
 * A point of a tour. order is its index in its tour's list of points, from 0. number picks the
 * page image, and a latitude or longitude of 0 means the point has no position.
 */
public class POI {
	private int idPOI;
	private int idTour;
	private int order;
	private int number;
	private String name;
	private String text;
	private double latitude;
	private double longitude;
	private boolean portrait;
	private boolean photos;

	public POI(int idPOI, int idTour, int order, int number, String name, String text, double latitude, double longitude, boolean portrait) {
		this.idPOI = idPOI;
		this.idTour = idTour;
		this.order = order;
		this.number = number;
		this.name = name;
		this.text = text;
		this.latitude = latitude;
		this.longitude = longitude;
		this.portrait = portrait;
	}

	public int getIdPOI() {
		return idPOI;
	}

	public int getIdTour() {
		return idTour;
	}

	public int getOrder() {
		return order;
	}

	public int getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public boolean hasText() {
		return text != null && text.length() > 0;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public boolean isPortrait() {
		return portrait;
	}

	public boolean hasPhotos() {
		return photos;
	}

	public void setPhotos(boolean photos) {
		this.photos = photos;
	}
}
