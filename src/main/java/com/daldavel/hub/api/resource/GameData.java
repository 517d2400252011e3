package com.daldavel.hub.api.resource;

/**
 * One saved game-data entry of the user: its id and upload date ("yyyy-MM-dd HH:mm:ss", UTC) as
 * the server lists them, and the bytes once downloaded.
 */
public class GameData
{
	public String	id;
	public String	date;
	/**
	 * Null until the bytes are downloaded; the constructor sets only id and date.
	 */
	public byte[]	data;

	public GameData( String id, String date )
	{
		this.id = id;
		this.date = date;
	}
}
