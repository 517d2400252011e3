/*
 * Keeps one process-wide temporary account record (uid, nickname, pw) in memory and in
 * LocalStorage, using the main activity from CSHubInternal as the storage context. getInstance
 * lazily creates the singleton and loads any stored record into it. join builds a pw from the
 * device UDID plus 16 random bytes and asks RosemaryWSAuth to create the account on a background
 * thread. On success, join saves the record as "nickname&pw&uid" and reloads it, while login
 * reloads the stored record and hands nickname and pw to AsyncLogin. When the lock flag is set,
 * remove, login and join do nothing and return false.
 */
package com.daldavel.hub.api.resource;

import android.content.Context;

import com.daldavel.hub.api.async.AsyncLogin;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateLogin;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

public class TempUser {

    /**
     * In-memory record: null until load finds a stored value or join succeeds, and cleared again
     * by remove.
     */
    private TempCurrentUser tempCurrentUser = null;
    private static TempUser sInstance;
    /**
     * Always read and written through getInstance(), so every caller sees the singleton's flag
     * whichever instance it holds.
     */
    private boolean isLock = false;

    private class TempCurrentUser {
        private String uid;
        private String nickname;
        private String pw;

        public TempCurrentUser(String uid, String nickname, String pw) {
            this.uid = uid;
            this.nickname = nickname;
            this.pw = pw;
        }
    }

    /**
     * Only the first call loads from storage; later calls return the same instance without
     * reloading.
     */
    public static TempUser getInstance() {
        if (sInstance == null) {
            sInstance = new TempUser();
            sInstance.tempCurrentUser = sInstance.load();
        }
        return sInstance;
    }

    private TempUser() {

    }

    /**
     * Reads the singleton's record, not this object's; a missing record raises the caught
     * NullPointerException and yields null.
     */
    public String getUniqueUserId() {
        try {
            if (sInstance != null) {
                return sInstance.tempCurrentUser.uid;
            }
        } catch (NullPointerException e) {
            return null;
        }
        return null;
    }

    /**
     * Returns false only when there is no main activity; otherwise it reports true after handing
     * the token to LocalStorage.
     */
    private boolean save(TempCurrentUser tempCurrentUser) {
        boolean result = true;

        Context ctx = CSHubInternal.getInstance().getMainActivity();
        if (ctx == null) {
            result = false;
        } else {
            String nickname = tempCurrentUser.nickname;
            String pw = tempCurrentUser.pw;
            String uid = tempCurrentUser.uid;
            // Field order must match the split in load: "guest&abcd&42" means nickname "guest", pw
            // "abcd", uid "42".
            String saveToken = nickname + "&" + pw + "&" + uid;
            // load sets the same encryption flag before reading, so both sides use one mode.
            LocalStorage.setEncrytion(true);
            LocalStorage.setDataValueWithKey(ctx, LocalStorage.KEY_TEMP_USER, saveToken);
        }
        return result;
    }

    /**
     * Returns a new record without assigning the field; callers decide whether to keep it. Returns
     * null when there is no context or the key is absent.
     */
    public TempCurrentUser load() {
        TempCurrentUser tempCurrentUser = null;
        try {
            Context ctx = CSHubInternal.getInstance().getMainActivity();
            if (ctx == null || !LocalStorage.isKeysExist(ctx, LocalStorage.KEY_TEMP_USER)) {
                return tempCurrentUser;
            }

            LocalStorage.setEncrytion(true);
            String str = LocalStorage.getDataValueWithKey(ctx, LocalStorage.KEY_TEMP_USER);
            ArrayList<String> loadedArray = Util.stringToArrayListByToken(str, "&");

            String nickname = loadedArray.get(0);
            String pw = loadedArray.get(1);
            String uid = loadedArray.get(2);
            tempCurrentUser = new TempCurrentUser(uid, nickname, pw);

        } catch (NullPointerException e) {
            tempCurrentUser = null;
        }

        return tempCurrentUser;
    }

    /**
     * Reflects only the in-memory record, not what is in storage.
     */
    public boolean isExist() {
        return (tempCurrentUser == null ? false : true);
    }

    /**
     * Clears memory and storage together, so a later load or getInstance on a new process finds
     * nothing.
     */
    public boolean remove() {
        boolean bResult = false;
        if (!isLock()) {
            Context ctx = CSHubInternal.getInstance().getMainActivity();
            tempCurrentUser = null;
            LocalStorage.removeDataValueWithKey(ctx, LocalStorage.KEY_TEMP_USER);
            bResult = true;
        }
        return bResult;
    }

    public void setLock(boolean lock) {
        TempUser.getInstance().isLock = lock;
    }

    public boolean isLock() {
        return TempUser.getInstance().isLock;
    }

    /**
     * Returns true once the request is started, not when login succeeds; the outcome reaches
     * mDelegate through AsyncLogin.
     */
    public boolean login(AsyncDelegateLogin mDelegate) {
        boolean bResult = false;
        if (!isLock()) {
            Context ctx = CSHubInternal.getInstance().getMainActivity();
            // Uses the stored record rather than the in-memory field.
            TempCurrentUser tempUser = load();
            if (tempUser != null) {
                AsyncLogin asyncLogin = new AsyncLogin(ctx, mDelegate);
                asyncLogin.request(tempUser.nickname, tempUser.pw, true);
                bResult = true;
            }
        }
        return bResult;
    }

    public interface AsyncDelegateJoinTempUser {
        public void onSuccess(String uid, String nickname, String password);

        public void onFail(Object result, String resultCode, String resultMessage);
    }

    /**
     * Returns true once the worker thread starts. Success or failure is reported later through
     * mDelegate on that worker thread, not on the caller's thread.
     */
    public boolean join(final AsyncDelegateJoinTempUser mDelegate) {
        boolean bResult = false;

        if (!isLock()) {
            StringBuffer sbuffer = new StringBuffer();
            CSHubInternal mHub = CSHubInternal.getInstance();
            String pwByTwo = null;
            try {
                // Appends 16 random bytes to the UDID bytes before hashing. A 10-byte UDID gives a
                // 26-byte input, and the same device gets a different pw on each call.
                byte[] udid = mHub.getUDID().getBytes("UTF-8");
                byte[] salt = new byte[16];
                new SecureRandom().nextBytes(salt);
                byte[] code = new byte[udid.length + salt.length];
                System.arraycopy(udid, 0, code, 0, udid.length);
                System.arraycopy(salt, 0, code, udid.length, salt.length);
                pwByTwo = Util.getMD5Hash(code);
                // Pads very short results, e.g. "ab" becomes "ab0000".
                if (pwByTwo.length() < 4) {
                    pwByTwo = pwByTwo + "0000";
                }
            } catch (UnsupportedEncodingException e) {
                return bResult;
            }

            final String pw = pwByTwo;

            new Thread(new Runnable() {
                public void run() {
                    RosemaryWSAuth rosemaryWSAuth = new RosemaryWSAuth();
                    HashMap<String, String> mhashmap = rosemaryWSAuth.setTempJoin(pw);

                    // A "result" of "100" is the only response treated as success.
                    if (mhashmap.containsKey("result")
                            && mhashmap.get("result").equals("100")) {
                        CurrentUser user = new CurrentUser();
                        user.uid = mhashmap.get("uid");
                        user.nickname = mhashmap.get("nickname");

                        // The field is set before saving so it holds the new account even if save
                        // fails.
                        tempCurrentUser = new TempCurrentUser(user.uid, user.nickname, pw);

                        boolean saveResult = save(tempCurrentUser);
                        if (saveResult) {
                            // Reloading makes the field match exactly what storage returns.
                            tempCurrentUser = load();
                            mDelegate.onSuccess(user.uid, user.nickname, pw);
                        } else {
                            mDelegate.onFail(mhashmap, null, null);
                        }

                    } else {
                        String resultCode = "";
                        String resultMessage = "";

                        // The message is the second "|"-separated part of "resultmsg", e.g.
                        // "E|Name taken" gives "Name taken"; a missing or single-part value falls
                        // to "" in the catch. If none of the keys are present, both strings stay
                        // "".
                        if (mhashmap.containsKey("result") || mhashmap.containsKey("resultmsg")) {
                            resultCode = mhashmap.get("result");
                            try {
                                ArrayList<String> array_resultMsg = Util.stringToArrayListByToken(
                                        mhashmap.get("resultmsg"), "|");
                                resultMessage = array_resultMsg.get(1);
                            } catch (Exception e) {
                                resultMessage = "";
                            }
                        } else if (mhashmap.containsKey("errorcode") || mhashmap.containsKey("errormsg")) {
                            resultCode = mhashmap.get("errorcode");
                            resultMessage = mhashmap.get("errormsg");
                        }

                        mDelegate.onFail(mhashmap, resultCode, resultMessage);
                    }
                }
            }).start();
            bResult = true;
        }
        return bResult;
    }

}
