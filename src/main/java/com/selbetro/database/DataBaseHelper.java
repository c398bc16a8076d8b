package com.selbetro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selbetro.frontoccidental.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * One instance for the application, made by the first getHelper(Context). The database is built
 * from assets/database.sql. Names, titles and texts are read in the language of
 * R.string.app_language at the time of each query.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static DataBaseHelper helper;
	private Context context;

	private DataBaseHelper(Context context) {
		super(context, "frontoccidental.db", null, 1);
		this.context = context;
	}

	public static synchronized DataBaseHelper getHelper(Context context) {
		if (helper == null)
			helper = new DataBaseHelper(context.getApplicationContext());
		return helper;
	}

	public static DataBaseHelper getHelper() {
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			InputStream in = context.getAssets().open("database.sql");
			String sql = new String(in.readAllBytes(), "UTF-8");
			in.close();
			for (String statement : sql.split(";\n"))
				if (statement.trim().length() > 0)
					db.execSQL(statement);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

	private String language() {
		return context.getString(R.string.app_language);
	}

	public ArrayList<Tour> getTours() {
		return tours("", new String[0]);
	}

	/**
	 * Returns null when no tour has that id.
	 */
	public Tour getTour(int idTour) {
		ArrayList<Tour> tours = tours(" WHERE id = ?", new String[] { String.valueOf(idTour) });
		return tours.isEmpty() ? null : tours.get(0);
	}

	private ArrayList<Tour> tours(String where, String[] args) {
		ArrayList<Tour> tours = new ArrayList<Tour>();
		Cursor c = getReadableDatabase().rawQuery("SELECT id, title_" + language() + ", indication_" + language() + " FROM tour" + where + " ORDER BY id", args);
		while (c.moveToNext())
			tours.add(new Tour(c.getInt(0), c.getString(1), c.getString(2)));
		c.close();
		return tours;
	}

	/**
	 * The points of a tour in their order. 0 gives the points of every tour, tour by tour.
	 */
	public ArrayList<POI> getPOIByTour(int idTour) {
		if (idTour == 0)
			return pois("", new String[0]);
		return pois(" WHERE id_tour = ?", new String[] { String.valueOf(idTour) });
	}

	public POI getPOI(int idPOI) {
		return pois(" WHERE id = ?", new String[] { String.valueOf(idPOI) }).get(0);
	}

	private ArrayList<POI> pois(String where, String[] args) {
		ArrayList<POI> pois = new ArrayList<POI>();
		Cursor c = getReadableDatabase().rawQuery("SELECT id, id_tour, ord, number, name_" + language() + ", text_" + language()
				+ ", latitude, longitude, portrait FROM poi" + where + " ORDER BY id_tour, ord", args);
		while (c.moveToNext())
			pois.add(new POI(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getString(4), c.getString(5), c.getDouble(6), c.getDouble(7), c.getInt(8) == 1));
		c.close();
		return pois;
	}

	/**
	 * The names of the point's photos, under photos/<idTour>/ in the expansion file.
	 */
	public ArrayList<String> getPhotos(int idPOI) {
		ArrayList<String> photos = new ArrayList<String>();
		Cursor c = getReadableDatabase().rawQuery("SELECT name FROM photo WHERE id_poi = ? ORDER BY id", new String[] { String.valueOf(idPOI) });
		while (c.moveToNext())
			photos.add(c.getString(0));
		c.close();
		return photos;
	}
}
