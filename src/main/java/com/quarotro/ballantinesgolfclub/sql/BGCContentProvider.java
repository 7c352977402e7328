package com.quarotro.ballantinesgolfclub.sql;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * One provider for all tables, with each content URI path mapped to one table through sURIMatcher.
 * Not every operation serves every path: the two relation paths are accepted by insert and delete
 * only, and query and update throw IllegalArgumentException for them.
 */
public class BGCContentProvider extends ContentProvider{
	
	// database
	private MySQLiteHelper database;
	
	// authority is the symbolic name for your provider
	// To avoid conflicts with other providers, you should use 
	// Internet domain ownership (in reverse) as the basis of your provider authority.
	private static final String AUTHORITY = "com.quarotro.ballantinesgolfclub.contentprovider";

	
	// create content URIs from the authority by appending a path
	public static final Uri CONTENT_URI_VENUES = Uri.parse("content://" + AUTHORITY + "/venues");
	public static final Uri CONTENT_URI_CARDS = Uri.parse("content://" + AUTHORITY + "/cards");
	public static final Uri CONTENT_URI_VENUE_CAROUSEL_RELATIONS = Uri.parse("content://" + AUTHORITY + "/venue_carousel_relations");
	public static final Uri CONTENT_URI_VENUE_USER_RECOMMENDED_RELATIONS = Uri.parse("content://" + AUTHORITY + "/venue_user_recommended_relations");
	public static final Uri CONTENT_URI_TIPS = Uri.parse("content://" + AUTHORITY + "/tips");
	public static final Uri CONTENT_URI_MEDALS = Uri.parse("content://" + AUTHORITY + "/medals");
	public static final Uri CONTENT_URI_ACTIONS = Uri.parse("content://" + AUTHORITY + "/actions");


	//  sUriMatcher is the object that matches the content URIs that the provider recognizes using the paths it has been given.
	private static final int VENUES = 10;
	/**
	 * Only venues has an item form with a trailing id; the codes only need to be distinct from
	 * each other and from NO_MATCH.
	 */
	private static final int VENUE_ID = 20;
	private static final int CARDS = 30;
	private static final int VENUE_CAROUSEL_RELATIONS = 40;
	private static final int VENUE_USER_RECOMMENDED_RELATIONS = 50;
	private static final int TIPS = 60;
	private static final int MEDALS = 70;
	private static final int ACTIONS = 80;
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(AUTHORITY, "venues", VENUES);
		// "#" matches a numeric segment only, so "venues/12" gives VENUE_ID while "venues/abc"
		// gives NO_MATCH and every operation throws IllegalArgumentException.
		sURIMatcher.addURI(AUTHORITY, "venues/#", VENUE_ID);
		sURIMatcher.addURI(AUTHORITY, "cards", CARDS);
		sURIMatcher.addURI(AUTHORITY, "venue_carousel_relations", VENUE_CAROUSEL_RELATIONS);
		sURIMatcher.addURI(AUTHORITY, "venue_user_recommended_relations", VENUE_USER_RECOMMENDED_RELATIONS);
		sURIMatcher.addURI(AUTHORITY, "tips", TIPS);
		sURIMatcher.addURI(AUTHORITY, "medals", MEDALS);
		sURIMatcher.addURI(AUTHORITY, "actions", ACTIONS);

	}

	// constructor
	public BGCContentProvider(){
	}
	
	
	@Override
	public boolean onCreate() {
		// create database for content provider
		database = new MySQLiteHelper(getContext());
		return false;
	}

	/*
	Same parameters as the parameters in ContentResolver.query(). 
	The content provider might use all, some, or none of the arguments to determine the data to return. 
	
		Uri: You determine the data that the provider offers by mapping content URIs to tables.
		projection:  if the projection is null, then the provider returns all columns, otherwise it returns only the specified columns
		selection: if selection is null, then the provider returns all the rows
		selectionArgs: the number of elements in the selection and that array must match
		sortOrder: if null, the default sort order (which might be unordered) is used.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Uisng SQLiteQueryBuilder instead of query() method
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		int uriType = sURIMatcher.match(uri);

		// ---Set the table---
		switch (uriType) {
			case VENUES:
				queryBuilder.setTables("venues");
				break;
			case VENUE_ID:
				// adding the ID to the original query
				queryBuilder.setTables("venues");
				// The builder wraps this clause and the caller's selection separately, so venues/7
				// with selection "a = ? OR b = ?" runs as "(id_venue=7) AND (a = ? OR b = ?)".
				queryBuilder.appendWhere("id_venue="+uri.getLastPathSegment());
				break;
			case CARDS:
				queryBuilder.setTables("cards");
				break;
			case TIPS:
				queryBuilder.setTables("tips");
				break;
			case MEDALS:
				queryBuilder.setTables("medals");
				break;
			case ACTIONS:
				queryBuilder.setTables("actions");
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// ---Query with conditions specified---
		SQLiteDatabase db = database.getWritableDatabase();
		// The notification URI set next ties this cursor to changes notified on uri or on URIs
		// beneath it, such as venues/42 after an insert.
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}


	@Override
	public String getType(Uri uri) {
		return null;
	}


	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		long id = 0;
		switch (uriType) {
		case VENUES:
			// CONFLICT_REPLACE deletes the row that clashes on a unique or primary key and inserts
			// the new one, so inserting the same record again replaces it instead of failing.
			id = sqlDB.insertWithOnConflict("venues", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		case CARDS:
			id = sqlDB.insertWithOnConflict("cards", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		case VENUE_CAROUSEL_RELATIONS:
			id = sqlDB.insertWithOnConflict("relation_venue_carousel_images", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		case VENUE_USER_RECOMMENDED_RELATIONS:
			id = sqlDB.insertWithOnConflict("relation_venue_user_recommend", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		case TIPS:
			id = sqlDB.insertWithOnConflict("tips", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		case MEDALS:
			id = sqlDB.insertWithOnConflict("medals", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		case ACTIONS:
			id = sqlDB.insertWithOnConflict("actions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		Uri itemUri = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(itemUri, null);
		return itemUri;
	}


	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsDeleted = 0;
		switch (uriType) {
		case VENUES:
			// A null or empty selection deletes every row of the table.
			rowsDeleted = sqlDB.delete("venues", selection,
					selectionArgs);
			break;
		case VENUE_ID:
			String id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("venues",
						"id_venue=" + id, 
						null);
			} else {
				// Unlike in query, the id and the caller's selection are joined without
				// parentheses, so a selection using OR must be parenthesised by the caller because
				// AND binds tighter. selectionArgs are passed only when a selection is given.
				rowsDeleted = sqlDB.delete("venues",
						"id_venue=" + id 
						+ " and " + selection,
						selectionArgs);
			}
			break;
		case CARDS:
			rowsDeleted = sqlDB.delete("cards", selection,
					selectionArgs);
			break;
		case VENUE_CAROUSEL_RELATIONS:
			rowsDeleted = sqlDB.delete("relation_venue_carousel_images", selection,
					selectionArgs);
			break;
		case VENUE_USER_RECOMMENDED_RELATIONS:
			rowsDeleted = sqlDB.delete("relation_venue_user_recommend", selection,
					selectionArgs);
			break;
		case TIPS:
			rowsDeleted = sqlDB.delete("tips", selection,
					selectionArgs);
			break;
		case MEDALS:
			rowsDeleted = sqlDB.delete("medals", selection,
					selectionArgs);
			break;
		case ACTIONS:
			rowsDeleted = sqlDB.delete("actions", selection,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Sent even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}


	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsUpdated = 0;
		switch (uriType) {
		case VENUES:
			rowsUpdated = sqlDB.update("venues", values,
					selection, selectionArgs);
			break;
		case VENUE_ID:
			String id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("venues",
						values,
						"id_venue=" + id, 
						null);
			} else {
				// Same unparenthesised join as in delete: a selection using OR needs its own
				// parentheses.
				rowsUpdated = sqlDB.update("venues", 
						values,
						"id_venue=" + id 
						+ " and " 
						+ selection,
						selectionArgs);
			}
			break;
		case CARDS:
			rowsUpdated = sqlDB.update("cards", values,
					selection,
					selectionArgs);
			break;
		case TIPS:
			rowsUpdated = sqlDB.update("tips", values,
					selection,
					selectionArgs);
			break;
		case MEDALS:
			rowsUpdated = sqlDB.update("medals", values,
					selection,
					selectionArgs);
			break;
		case ACTIONS:
			rowsUpdated = sqlDB.update("actions", values,
					selection,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Sent even when rowsUpdated is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

}
