/*
 * Holds one user's profile as public string fields plus three Bitmap fields, with helpers that
 * derive avatar URLs from pubavatar. The default constructor sets every string to "" and every
 * bitmap to null. The Parcel constructor, writeToParcel and readFromParcel move the fields across
 * a Parcel in one fixed order. CREATOR rebuilds objects through the Parcel constructor, and
 * getClone returns a shallow copy.
 */
package com.daldavel.hub.api.resource;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * This class contains user information.
 *
 */
public class User implements Cloneable, Parcelable {
    public String uid;
    public String email;
    public String nickname;
    public String phonenumber;
    public String countryCode;
    public String countryName;
    public String pubavatar;
    public String privavatar;
    public Bitmap bmp_flag;
    public Bitmap bmp_pubavatar;
    public Bitmap bmp_privavatar;
    public String comment;
    public String auth;
    public String cash;
    public String birthday;
    public String gender;
    public String bloodtype;
    public String market;
    public String friendtype;
    public String status;
    public String requestfrom;

    /**
     * Removes the two characters before the last "." and keeps the extension, e.g. "abc12.jpg"
     * becomes "abc.jpg". Only a null pubavatar is caught, and it yields null.
     */
    public String getURLPubAvatarOrigin() {
        String urlPubAvatarOrigin = null;

        try {
            int index = pubavatar.lastIndexOf(".");
            String urlBefore = pubavatar.substring(0, index);
            String urlAfter = pubavatar.substring(index + 1, pubavatar.length());
            urlPubAvatarOrigin = urlBefore.substring(0, urlBefore.length() - 2) + "." + urlAfter;
        } catch (NullPointerException e) {

        }
        return urlPubAvatarOrigin;
    }

    /**
     * Trims the same two characters but inserts "_t50" before the extension, e.g. "abc12.jpg"
     * becomes "abc_t50.jpg". There is no catch here, so a null pubavatar throws.
     */
    public String getURLPubAvatar50PX() {
        int index = pubavatar.lastIndexOf(".");
        String urlBefore = pubavatar.substring(0, index);
        String urlAfter = pubavatar.substring(index + 1, pubavatar.length());

        String urlPubAvatar50PX = urlBefore.substring(0, urlBefore.length() - 2) + "_t50" + "."
                + urlAfter;
        return urlPubAvatar50PX;
    }

    /**
     * Leaves the strings non-null for the default constructor; the Parcel constructor skips this,
     * so fields can be null when null was written.
     */
    private void init() {
        uid = "";
        email = "";
        nickname = "";
        phonenumber = "";
        countryCode = "";
        countryName = "";
        pubavatar = "";
        privavatar = "";
        bmp_flag = null;
        bmp_pubavatar = null;
        bmp_privavatar = null;
        comment = "";
        auth = "";
        cash = "";
        birthday = "";
        gender = "";
        bloodtype = "";
        market = "";
        friendtype = "";
        status = "";
        requestfrom = "";
    }

    public User() {
        init();

    }

    public User(Parcel in) {
        readFromParcel(in);
    }
    /**
     * Object.clone copies field references, so the clone shares the same Bitmap objects.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {

        return super.clone();
    }

    /**
     * Because User implements Cloneable, clone does not throw here, so the null path is not
     * reached.
     */
    public User getClone() {
        User newobj = null;
        try {
            newobj = (User) this.clone();
        } catch (CloneNotSupportedException e) {
        }
        return newobj;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Writes 8 strings, then 3 bitmaps, then 10 strings; readFromParcel must read in exactly this
     * order, or values shift into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.email);
        dest.writeString(this.nickname);
        dest.writeString(this.phonenumber);
        dest.writeString(this.countryCode);
        dest.writeString(this.countryName);
        dest.writeString(this.pubavatar);
        dest.writeString(this.privavatar);
        // A null bitmap is written as a null marker and read back as null.
        dest.writeParcelable(this.bmp_flag, 0);
        dest.writeParcelable(this.bmp_pubavatar, 0);
        dest.writeParcelable(this.bmp_privavatar, 0);
        dest.writeString(this.comment);
        dest.writeString(this.auth);
        dest.writeString(this.cash);
        dest.writeString(this.birthday);
        dest.writeString(this.gender);
        dest.writeString(this.bloodtype);
        dest.writeString(this.market);
        dest.writeString(this.friendtype);
        dest.writeString(this.status);
        dest.writeString(this.requestfrom);
    }

    private void readFromParcel(Parcel in) {
        this.uid = in.readString();
        this.email = in.readString();
        this.nickname = in.readString();
        this.phonenumber = in.readString();
        this.countryCode = in.readString();
        this.countryName = in.readString();
        this.pubavatar = in.readString();
        this.privavatar = in.readString();
        // Passes Bitmap's class loader so readParcelable can recreate the Bitmap.
        this.bmp_flag = in.readParcelable(Bitmap.class.getClassLoader());
        this.bmp_pubavatar = in.readParcelable(Bitmap.class.getClassLoader());
        this.bmp_privavatar = in.readParcelable(Bitmap.class.getClassLoader());
        this.comment = in.readString();
        this.auth = in.readString();
        this.cash = in.readString();
        this.birthday = in.readString();
        this.gender = in.readString();
        this.bloodtype = in.readString();
        this.market = in.readString();
        this.friendtype = in.readString();
        this.status = in.readString();
        this.requestfrom = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild User objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

}
