/*
 * Tracks a user's saved game data against the Rosemary game-data web service. checkGameDataExist
 * resets all state and fills gameDataList with id and date pairs. downloadGameData then stores the
 * decoded bytes into the matching entry and points dataIdPointer at the requested id, which
 * getGameData reads back. Uploads send the bytes as Base64 with a lowercase MD5 hash, and
 * uploadCompleteGameData and downloadCompleteGameData send the completion calls for a data id.
 * Every service call counts only a "result" of "100" as success.
 */
package com.daldavel.hub.api.resource;

import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSGameData;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class GameDataManager
{
	public int			size = 0;
	/**
	 * Id of the last successful download; empty means nothing has been downloaded since the last
	 * clear.
	 */
	public String		dataIdPointer = new String();
	public ArrayList<GameData> gameDataList = new ArrayList<GameData>();

	public void clearGameDataManager()
	{
		size = 0;
		dataIdPointer = "";
		gameDataList.clear();
	}

	public GameData getGameDataWithID( String id )
	{
		if( gameDataList.size() != 0 )
		{
			for( int i = 0; i < gameDataList.size(); i++ )
			{
				if( gameDataList.get(i).id.equals(id) )
				{
					CSHubInternal.log( "mj", "getGameDataWithID 1" );
					return gameDataList.get(i);
				}
			}
			
			CSHubInternal.log( "mj", "getGameDataWithID 2" );
			
			return null;
		}

		CSHubInternal.log( "mj", "getGameDataWithID 0" );
		
		return null;
	}

	public boolean checkGameDataExist( long uniqueUserId )
	{
		CSHubInternal.log( "mj", "checkGameDataExist" );
		
		try
		{
			// Clearing first means a failure below leaves no entries from an earlier check.
			clearGameDataManager();
			RosemaryWSGameData rosemaryWSGameData = new RosemaryWSGameData();
			
			HashMap<String, Object> returnData = rosemaryWSGameData.checkGameData( Long.toString(uniqueUserId ) );
			
			if(!returnData.containsKey("result"))
			{
				return false;
			}
			
			if (returnData.get("result").equals("100") && returnData.containsKey("result"))
			{
				// A non-numeric count throws NumberFormatException, which is not caught here and
				// reaches the caller.
				size = Integer.parseInt(( String ) returnData.get("count" ));
				
				for( int i = 0; i < size; i++ )
				{
					String id = ((ArrayList<String>)returnData.get("idList")).get(i);
					String date = ((ArrayList<String>)returnData.get("dateList")).get(i);
					
					gameDataList.add( new GameData(id, date) );
				}
				
				return true;
			}
			else
			{
				return false;
			}
		}
		catch(IndexOutOfBoundsException e)
		{
			// Reached when idList or dateList is shorter than count. With count "3" and two ids,
			// two entries are added, get(2) throws and size drops from 3 to 2, matching the list,
			// yet false is returned.
			size--;
			return false;
		}
	}
	
	public boolean uploadGameData( long uniqueUserId, boolean overwrite, String dataId, byte[] data )
	{
		String uniqueUserId_tmp = Long.toString(uniqueUserId );
		String overwrite_tmp;
		
		if( overwrite )
		{
			overwrite_tmp = "YES";
		}
		else
		{
			overwrite_tmp = "NO";
		}
		
		CSHubInternal.log( "mj", "uploadGameData length : " + data.length );
		
		RosemaryWSGameData rosemaryWSGameData = new RosemaryWSGameData();
		// data must be non-null, since its length is logged above; the hash is taken over the raw
		// bytes, not the Base64 text.
		HashMap<String, String> returnData = rosemaryWSGameData.uploadGameData( uniqueUserId_tmp, overwrite_tmp, dataId, new String(Util.encodeBase64(data)), Util.getMD5Hash(data).toLowerCase() );
		
		if( !returnData.containsKey("result") )
		{
			return false;
		}
		else if (returnData.get("result").equals("100") && returnData.containsKey("result"))
		{
			return true;
		}
		else if (returnData.get("result").equals("200"))
		{
			return false;
		}
		else if (returnData.get("result").equals("210"))
		{
			return false;
		}
		else if (returnData.get("result").equals("220"))
		{
			return false;
		}
		
		return false;
	}
	
	public boolean uploadCompleteGameData( long uniqueUserId, String dataId )
	{
		String uniqueUserId_tmp = Long.toString(uniqueUserId );

		RosemaryWSGameData rosemaryWSGameData = new RosemaryWSGameData();
		HashMap<String, String> returnData = rosemaryWSGameData.uploadGameDataComplete( uniqueUserId_tmp, dataId );
		
		if(!returnData.containsKey("result"))
		{
			return false;
		}
		else if (returnData.get("result").equals("100") && returnData.containsKey("result"))
		{
			return true;
		}
		else if (returnData.get("result").equals("200"))
		{
			return false;
		}
		
		return false;
	}
	
	public boolean downloadGameData( long uniqueUserId, String dataId )
	{
		String uniqueUserId_tmp = Long.toString(uniqueUserId );

		RosemaryWSGameData rosemaryWSGameData = new RosemaryWSGameData();
		HashMap<String, String> returnData = rosemaryWSGameData.downloadGameData( uniqueUserId_tmp, dataId );
		
		if(!returnData.containsKey("result"))
		{
			return false;
		}
		else if (returnData.get("result").equals("100") && returnData.containsKey("result"))
		{
			String dataIdTemp = returnData.get("dataid");
			String data = returnData.get("data");
			String dataHash = returnData.get("datahash");
			
			// The pointer takes the caller's dataId, but the bytes go to the entry named by the
			// server's "dataid". If checkGameDataExist produced no such entry, the data is dropped
			// and true is still returned.
			dataIdPointer = dataId;
			
			GameData gameData = getGameDataWithID(dataIdTemp);
			
			if( gameData != null )
			{
				gameData.data = Util.decodeBase64(data.getBytes());	
			}
			
			return true;
		}
		else if (returnData.get("result").equals("200"))
		{
			return false;
		}
		else if (returnData.get("result").equals("210"))
		{
			return false;
		}
		
		return false;
	}
	
	public boolean downloadCompleteGameData( long uniqueUserId, String dataId )
	{
		String uniqueUserId_tmp = Long.toString(uniqueUserId );

		RosemaryWSGameData rosemaryWSGameData = new RosemaryWSGameData();
		HashMap<String, String> returnData = rosemaryWSGameData.downloadGameDataComplete( uniqueUserId_tmp, dataId );
		
		if(!returnData.containsKey("result"))
		{
			return false;
		}
		else if (returnData.get("result").equals("100") && returnData.containsKey("result"))
		{			
			return true;
		}
		else if (returnData.get("result").equals("200"))
		{
			return false;
		}
		
		return false;
	}
	
	public byte[] getGameData() {
		byte[] tmp = new byte[0];

		// Returns an empty array, not null, when nothing has been downloaded or the pointer
		// matches no entry.
		if (dataIdPointer.equals("")) {
			CSHubInternal.log("mj", "getGameData dataIdPointer is 1");
		}
		else {
			GameData gameData = getGameDataWithID(dataIdPointer);

			if (gameData == null) {
				CSHubInternal.log("mj", "getGameData dataIdPointer is 2 with " + dataIdPointer);
			}
			else {
				CSHubInternal.log("mj", "getGameData dataIdPointer is 3");
				tmp = gameData.data;
			}
		}

		return tmp;
	}
}
