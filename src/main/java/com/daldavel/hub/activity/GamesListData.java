/*
 * Keeps the more-games catalogue (gallery and cell string lists plus the GameItem records) and
 * caches it in one serialized file under the app's files directory. save() writes the whole object
 * with Java serialization, then stores the MD5 of the written bytes in shared preferences. load()
 * reads the file back only when its current MD5 equals that stored value. mergeListdata() changes
 * listdata only in memory, so a later save() is needed to persist the result.
 */
package com.daldavel.hub.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

class GamesListData implements Serializable {
  private static final long serialVersionUID = 3728377841271648568L;
  
  String lastupdatedate = null;
  /**
   * Preference key that save() writes the file hash under and load() reads. Being a non-static
   * field, it is also written into the serialized file.
   */
  String HUB_MORE_GAMES_CACHE_MD5 = "HUB_MORE_GAMES_CACHE_MD5";
  ArrayList<String> galleryList = null;
  ArrayList<String> cellList = null;
  ArrayList<GameItem> listdata = null;

  public GamesListData(ArrayList<String> galleryList, ArrayList<String> cellList, ArrayList<GameItem> listdata) {
    this.galleryList = galleryList;
    this.cellList = cellList;
    this.listdata = listdata;
  }

  /**
   * Linear scan that returns the first item whose gameindex equals the argument, or null when none
   * does. listdata must be non-null.
   */
  public GameItem getGameItemWithGameIndex(String gameIndex) {
    GameItem item = null;
    for (int i = 0; i < listdata.size(); i++) {
      if (listdata.get(i).gameindex.equals(gameIndex)) {
        item = listdata.get(i);
        break;
      }
    }
    return item;
  }
  
  public boolean save(Context context) {
    boolean isSuccess = false;
    
    // load() reads this same path. mkdir only has to create the moreGames folder, because
    // getFilesDir() creates the files directory itself.
    File morePath = new File(context.getFilesDir().getPath() + "/moreGames/gameListData.hub");
    if (!morePath.getParentFile().exists()) {
      morePath.getParentFile().mkdir();
    }
    
    try {
      // This hash of the old file is computed and discarded; it is skipped when no file exists
      // yet, and throws if reading an existing file fails, which skips the write.
      if (morePath.exists()) {
        Util.getMD5Hash(Util.getByteArrayFromFile(morePath));
      }
      String md5Origin = "";
      
      // Replaces any previous file with the whole object. The streams are closed before hashing,
      // so the hash covers the complete written bytes.
      FileOutputStream f_out = new FileOutputStream(morePath);
      ObjectOutputStream obj_out = new ObjectOutputStream(f_out);
      obj_out.writeObject(this);
      obj_out.close();
      f_out.close();
      
      // remember the hash of the written file so load() can validate it
      md5Origin = Util.getMD5Hash(Util.getByteArrayFromFile(morePath));
      SharedPreferences pref = context.getSharedPreferences(LocalStorage.HUB_SharedPreferences, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = pref.edit();
      editor.putString(HUB_MORE_GAMES_CACHE_MD5, md5Origin);
      editor.commit();
      isSuccess = true;
    } catch (FileNotFoundException fe) {

    } catch (IOException e) {

    }
    
    return isSuccess;
  }

  /**
   * Replaces the four data fields and returns true only when the file hash matches the one save()
   * stored; a missing preference is compared as "NOT". Any exception gives false and leaves this
   * object unchanged.
   */
  public boolean load(Context context) throws InterruptedException {
    boolean isSuccess = false;
    
    File morePath = new File(context.getFilesDir().getPath() + "/moreGames/gameListData.hub");
    try {
      String md5Hash = Util.getMD5Hash(Util.getByteArrayFromFile(morePath));
      SharedPreferences pref = context.getSharedPreferences(LocalStorage.HUB_SharedPreferences, Context.MODE_PRIVATE);
      String md5Origin = pref.getString(HUB_MORE_GAMES_CACHE_MD5, "NOT");
      
      if (md5Hash.equals(md5Origin)) {
        FileInputStream f_in = new FileInputStream(morePath);
        
        try {
          ObjectInputStream obj_in = new ObjectInputStream(f_in);
          GamesListData datas = (GamesListData) obj_in.readObject();
          obj_in.close();
          f_in.close();
          
          // Fields are copied only after readObject succeeds, so a failed read never mixes old and
          // new lists.
          this.cellList = datas.cellList;
          this.galleryList = datas.galleryList;
          this.listdata = datas.listdata;
          this.lastupdatedate = datas.lastupdatedate;
          
          isSuccess = true;
        } catch (Exception e) {
          
        }
      }
    } catch (Exception e) {

    }
    
    return isSuccess;
  }

  /**
   * Every listdata entry whose gameindex matches an incoming item gets its fields overwritten, and
   * its small.png and icon.png under moreGames/<gameindex> are deleted. Unmatched items are
   * appended by reference. Example: listdata holds A and the input is A', B, B'. A is updated, B
   * is appended, then B' updates that appended B.
   */
  public boolean mergeListdata(Context context, ArrayList<GameItem> newlistdata) {
    boolean result = true;
    
    for (int i = 0; newlistdata.size() > 0 && i < newlistdata.size(); i++) {
      boolean isExist = false;
      
      for (int j = 0; j < listdata.size(); j++) {
        if (newlistdata.get(i).gameindex.equals(listdata.get(j).gameindex)) {
          isExist = true;
          listdata.get(j).gameindex = newlistdata.get(i).gameindex;
          listdata.get(j).gamename = newlistdata.get(i).gamename;
          listdata.get(j).iconimageurl = newlistdata.get(i).iconimageurl;
          listdata.get(j).largeimageurl = newlistdata.get(i).largeimageurl;
          listdata.get(j).linkmobile = newlistdata.get(i).linkmobile;
          listdata.get(j).linkurl = newlistdata.get(i).linkurl;
          listdata.get(j).publisher = newlistdata.get(i).publisher;
          listdata.get(j).smallimageurl = newlistdata.get(i).smallimageurl;
          listdata.get(j).tag = newlistdata.get(i).tag;
          
          File smallCheck = new File(context.getFilesDir()+"/moreGames/"+listdata.get(j).gameindex, "small.png");
          if (smallCheck.exists()) {
            smallCheck.delete();
          }
          
          File iconCheck = new File(context.getFilesDir()+"/moreGames/"+listdata.get(j).gameindex, "icon.png");
          if (iconCheck.exists()) {
            iconCheck.delete();
          }
        }
      }

      if (isExist == false) {
        listdata.add(newlistdata.get(i));
      }
    }
    
    return result;
  }
}
