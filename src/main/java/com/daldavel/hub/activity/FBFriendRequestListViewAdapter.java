/*
 * Extends the friend-request adapter so it fills its rows page by page from a JSON array of friend
 * entries. The constructor keeps only the indices that fall inside the array, together with any
 * matching User objects. addNextBundle then turns the next 15 of them into rows. getUser and
 * getFBUID read back by position in that filtered list.
 */
package com.daldavel.hub.activity;

import android.app.Activity;

import com.daldavel.hub.api.resource.User;

import org.json.JSONArray;
import org.json.JSONObject;

class FBFriendRequestListViewAdapter extends FriendRequestListViewAdapter {
    
    /**
     * Number of rows added by each addNextBundle call.
     */
    private final static int BUNDLE_COUNT = 15;
    
    private JSONArray mJsonArray;
    private int[] mIdxArrValid;
    private User[] mArrUser;

    /**
     * Number of filtered entries already turned into rows; it is also the index where the next
     * bundle starts.
     */
    private int mAddedJsonCount; 
    
    public FBFriendRequestListViewAdapter(Activity context, int stateOfInit, int layout_id) {
        super(context, stateOfInit, layout_id);
        
        mJsonArray = null;
        mIdxArrValid = null;
        mArrUser = null;

        mAddedJsonCount = 0;
    }
    
    public FBFriendRequestListViewAdapter(Activity context, int stateOfInit, int layout_id, JSONArray jsonList, int[] idxArrValid, User[] arrUserInfo) {
        super(context, stateOfInit, layout_id);
        
        mJsonArray = jsonList;
        
        // The first pass counts indices in the range 0 to length-1; for example, {2, -1, 7} over a
        // five-entry array keeps only 2.
        int validCount = 0;
        for(int i = 0; i < idxArrValid.length; i++)
            if(idxArrValid[i] >=0 && idxArrValid[i] < mJsonArray.length()) validCount++;
        
        if(validCount > 0) {
            mIdxArrValid = new int[validCount];
            if(arrUserInfo != null) mArrUser = new User[validCount];
            else mArrUser = null;
            
            validCount = 0;
            for(int i = 0; i < idxArrValid.length; i++) {
                if(idxArrValid[i] < 0 || idxArrValid[i] >= mJsonArray.length()) continue;
                
                mIdxArrValid[validCount] = idxArrValid[i];
                // Users are picked by the original index i, so arrUserInfo must line up with
                // idxArrValid and be at least as long.
                if(arrUserInfo != null) mArrUser[validCount] = arrUserInfo[i];
                validCount++;
            }
        } else {
            // With no valid index, existNextBundle is false and nothing is ever added.
            mIdxArrValid = null;
            mArrUser = null;
        }
        
        mAddedJsonCount = 0;
    }
    
    public boolean existNextBundle() {
        return (mJsonArray != null && mIdxArrValid != null && mAddedJsonCount < mIdxArrValid.length);
    }
    
    public void addNextBundle() {
        if(!existNextBundle()) return;
        
        // Takes min(valid count, added + 15); with 40 valid entries and 30 already added, this
        // gives 40 and adds the last 10.
        int after_added_count = (mIdxArrValid.length < mAddedJsonCount+BUNDLE_COUNT) ? mIdxArrValid.length : mAddedJsonCount+BUNDLE_COUNT;
        
        for(int i = mAddedJsonCount; i < after_added_count; i++) {
            try {
                JSONObject jsonObject = mJsonArray.getJSONObject(mIdxArrValid[i]);
                
                if(mArrUser != null && mArrUser[i] != null) {
                    User user = mArrUser[i];
                    
                    // The user's status string picks the state the row starts in; an unknown
                    // status falls back to the initial state.
                    if("none".equals(user.status)) add(user, STATE_REQUEST);
                    else if("added".equals(user.status)) add(user, STATE_ADDED);
                    else if("request".equals(user.status)) add(user, STATE_CANCEL);
                    else if("requested".equals(user.status)) add(user, STATE_DENY_ACCEPT);
                    else add(user);
                } else {
                    // Without a User, one is built from the entry's "name" and "pic_square" fields
                    // and added in the initial state.
                    User user = new User();
                    user.nickname = jsonObject.optString("name");
                    user.pubavatar = jsonObject.optString("pic_square");
                    user.status = "none";
                    add(user);
                }
            } catch (Exception ex) {
                // Stops at the entry that failed, so the next call starts again from it.
                mAddedJsonCount = i;
                return;
            }
        }        

        mAddedJsonCount = after_added_count;
    }
    
    public User getUser(int position) {
        // The position indexes the filtered arrays, which match adapter rows only while rows are
        // added through addNextBundle.
        if(mArrUser != null && position >= 0 && position < mArrUser.length) {
            return mArrUser[position];
        } else {
            return null;
        }
    }

    public String getFBUID(int position) {
        String fbuid = null;
        
        if(position >= 0 && position < mIdxArrValid.length) {
            try {
                JSONObject jsonObject = mJsonArray.getJSONObject(mIdxArrValid[position]);
                // getString throws when "uid" is missing, so the method returns null.
                fbuid = jsonObject.getString("uid");
            }
            catch (Exception ex) {}
        }
        
        return fbuid;
    }
}
