/*
 * Holds the shared constants of the HUB API: negative integer result codes beside a zero success
 * code, and a set of enums, several of which carry a string or int code for wire values. The
 * code-carrying enums convert both ways through getCode() and static lookups, while the static
 * helpers on the outer class match a whole constant name instead. The lookups differ on a miss:
 * some return null and others return a fixed default constant, so callers must know which kind
 * they call.
 */
package com.daldavel.hub.api;

/**
 * Enumerated type definition constants for Hub.
 */
public class CSHubType {

    /**
     * Only M_E_SUCCESS is zero; each other code is negative and all fourteen values are distinct,
     * so a code can be matched by plain int equality.
     */
    public static final int M_E_SUCCESS = 0;
    public static final int M_E_ERROR = -1;
    public static final int M_E_EXIST = -5;
    public static final int M_E_ACCESS = -24;
    public static final int M_E_ACCESSDENY = -36;
    public static final int M_E_MAXCOUNT = -66;
    public static final int M_E_INVALID = -9;
    public static final int M_E_TIMEOUT = -20;
    public static final int M_E_INVALIDDATA = -65;
    public static final int M_E_NOMEMORY = -17;
    public static final int M_E_SHORTBUF = -18;
    public static final int M_E_NOTSUP = -16;
    public static final int M_E_NOENT = -12;
    public static final int M_E_ISCONN = -10;
    
    /**
     * These constants carry no explicit code, so any code that stores or compares them relies on
     * name() or ordinal(), and reordering them changes each ordinal().
     */
    public enum DisplayOrientation {
        DisplayOrientation_None,
        DisplayOrientation_CCW_90,
        DisplayOrientation_CCW_180,
        DisplayOrientation_CCW_270,
        DisplayOrientation_SENSOR
    };
    
    /**
     * define the types of options for the personal data.
     */
    public enum HubAccountInfoType {
        /**
         * Codes are explicit and skip 6, so getCode() never equals ordinal(): Email has ordinal 0
         * and code 1, and Phone has ordinal 5 and code 7.
         */
        HubAccountInfoType_Email(1),
        HubAccountInfoType_Password(2),
        HubAccountInfoType_Username(3),
        HubAccountInfoType_Birthday(4),
        HubAccountInfoType_CountryCode(5),
        HubAccountInfoType_Phone(7),
        HubAccountInfoType_Comment(8),
        HubAccountInfoType_AccessLevel(9),
        HubAccountInfoType_Gender(10),
        HubAccountInfoType_Blood(11);
        
        /**
         * Set once by the constructor; no method shown here writes it afterwards.
         */
        private int code;

        private HubAccountInfoType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
        
        /**
         * Scans values() in declaration order and returns the first constant whose code matches;
         * an absent code such as 0 or 6 returns null, so callers must check for null.
         */
        public static HubAccountInfoType getEnum(int code) {
            for(HubAccountInfoType c : HubAccountInfoType.values()) {
                if(c.getCode() == code) {
                   return c;
                }
             }
            return null;
        }

    };

    /**
     * define the types of images.
     */
    public enum HubImageType {
        /**
         * Resolved from text only through getImageTypeByString, which needs the full constant name
         * such as "HubImageType_Png".
         */
        HubImageType_URL, HubImageType_Jpeg, HubImageType_Png, HubImageType_Native, HubImageType_Wrapper
    };

    /**
     * define the types of gender.
     */
    public enum HubUserGenderType {
        /**
         * Codes are single letters; getEnum maps any other text to Unknown instead of null.
         */
        HubUserGenderType_Unknown("U"),
        HubUserGenderType_Male("M"),
        HubUserGenderType_Female("F");
        
        private final String code;
        
        private HubUserGenderType(String code) {
             this.code = code;
        }
        
        public String getCode() { 
             return code; 
        }
        
        /**
         * equals is called on the constant's code, not on the argument, so a null argument raises
         * no exception and falls through to Unknown; getEnum("F") gives Female, while getEnum("f")
         * gives Unknown because the match is case-sensitive.
         */
        public static HubUserGenderType getEnum(String code) {
             for(HubUserGenderType c : HubUserGenderType.values()) {
                  if(c.getCode().equals(code)) {
                      return c;
                  }
             }
             return HubUserGenderType_Unknown;
        }
    };

    /**
     * define the types of blood.
     */
    public enum HubUserBloodType {
        /**
         * "AB" is the only two-letter code; lookups compare the whole string, so "A" never matches
         * AB.
         */
        HubUserBloodType_Unknown("U"),
        HubUserBloodType_A("A"),
        HubUserBloodType_B("B"),
        HubUserBloodType_O("O"), 
        HubUserBloodType_AB("AB");
        
        private final String code;
        
        private HubUserBloodType(String code) {
            this.code = code;
        }
        
        public String getCode() { 
             return code; 
        }
        
        /**
         * Same scheme as the gender lookup: exact, case-sensitive match, with Unknown as the
         * result for null or unmatched text.
         */
        public static HubUserBloodType getEnum(String code) {
             for(HubUserBloodType c : HubUserBloodType.values()) {
                  if(c.getCode().equals(code)) {
                      return c;
                  }
             }
             return HubUserBloodType_Unknown;
        }
    };

    /**
     * define the type of user's profile avatar.
     */
    public enum HubUserAvatarType {
        /**
         * Resolved from text through getAvatarTypeByString by the full constant name.
         */
        HubUserAvatarType_Public, HubUserAvatarType_Private
    };

    /**
     * define the size of user's profile avatar.
     */
    public enum HubUserAvatarSize {
        HubUserAvatarSize_100px, HubUserAvatarSize_50px
    };
    
    /**
     * Compares the whole name(), so "HubUserAvatarType_Public" matches but "Public" returns null;
     * equals is called on the argument, so a null argument throws NullPointerException.
     */
    public static HubUserAvatarType getAvatarTypeByString(String strAvatarType) {
        for(int i = 0; i < HubUserAvatarType.values().length; i++){
            if(strAvatarType.equals(HubUserAvatarType.values()[i].name())){
                return HubUserAvatarType.values()[i];
            }
        }
        return null;
    };
    
    /**
     * Same contract as getAvatarTypeByString: the full constant name gives the constant, any other
     * text gives null, and a null argument throws.
     */
    public static HubUserAvatarSize getAvatarSizeByString(String strAvatarSize) {
        for(int i = 0; i < HubUserAvatarSize.values().length; i++){
            if(strAvatarSize.equals(HubUserAvatarSize.values()[i].name())){
                return HubUserAvatarSize.values()[i];
            }
        }
        return null;
    };
    
    /**
     * Returns null for an unmatched name rather than a default type.
     */
    public static HubImageType getImageTypeByString(String strImgType) {
        for(int i = 0; i < HubImageType.values().length; i++){
            if(strImgType.equals(HubImageType.values()[i].name())){
                return HubImageType.values()[i];
            }
        }
        return null;
    };
    
    /**
     * Returns null on a miss even though the enum has an Unknown constant; that constant is
     * returned only when its full name is passed.
     */
    public static HubFriendRequestActionType getFriendRequestActionTypeByString(String strActionType) {
        for(int i = 0; i < HubFriendRequestActionType.values().length; i++){
            if(strActionType.equals(HubFriendRequestActionType.values()[i].name())){
                return HubFriendRequestActionType.values()[i];
            }
        }
        return null;
    }    

    //Callback delegate ID
    /**
     * Defines the type of command request to the server HUB.
     * The type of callback delegate command.
     */
    public enum HubCommandType {
        /**
         * The first constant Unknown has ordinal 0; no codes are attached, so command identity
         * rests on name() or ordinal().
         */
        HubCommandType_Unknown,
        HubCommandType_Error,
        HubCommandType_CheckRegister,
        HubCommandType_Register,
        HubCommandType_RegisterTempUser,
        HubCommandType_TempUsername,
        HubCommandType_ModifyOptionInfo,
        HubCommandType_Login,
        HubCommandType_LoginWithSessionKey,
        HubCommandType_Logout,
        HubCommandType_RefreshSessionKey, 
        HubCommandType_CheckUserinfoWithUDID,
        HubCommandType_AccountInfo,
        HubCommandType_PublicAvatarModify,
        HubCommandType_PrivateAvatarModify,
        HubCommandType_AccountInfoModify,
        HubCommandType_FeaturedInfo,
        HubCommandType_FeaturedInfoGameList,
        HubCommandType_PublicAvatarList,
        HubCommandType_FriendRequest,
        HubCommandType_FriendRequestAction,
        HubCommandType_FriendRequestInvite,
        HubCommandType_FriendRequestList,
        HubCommandType_FriendSearch,
        HubCommandType_FriendRegisterAccount,
        HubCommandType_UserProfile,
        HubCommandType_FriendList,
        HubCommandType_GameFriendList,
        HubCommandType_UploadData,
        HubCommandType_DownloadData,
        HubCommandType_UserGameList,
        HubCommandType_GameList,
        HubCommandType_PortalRSS,
        HubCommandType_HubNews,
        HubCommandType_Update,
        HubCommandType_StatusChange,
        HubCommandType_DMWrite,
        HubCommandType_DMRead,
        HubCommandType_DMReadConfirm,
        HubCommandType_DMDelete,
        HubCommandType_PromotionList,
        HubCommandType_JoinPromotion,
        HubCommandType_CheckPromotionReward,
        HubCommandType_PromotionReward,
        HubCommandType_PromotionAppLaunch,
        HubCommandType_RegisterPushNotificationToken,
        HubCommandType_GameDataCheckExist,
        HubCommandType_GameDataBackup,
        HubCommandType_GameDataBackupComplete,
        HubCommandType_GameDataRestore,
        HubCommandType_GameDataRestoreComplete
    };

    public enum HubLoginViewType {
        HubLoginViewType_Login,
        HubLoginViewType_Register,
        HubLoginViewType_Default
    };

    public enum HubMainStartType {
        HubMainStartType_Home,
        HubMainStartType_Friend,
        HubMainStartType_Game
    };
    
    /**
     * define types of callback event for game systems integrated Hub.
     */
    public enum HubEventType {
        /**
         * Constants carry no codes; their order only fixes each ordinal().
         */
        HubEventType_LoginCreate,
        HubEventType_LoginDestroy,
        HubEventType_LoginLoginOpen,
        HubEventType_LoginLoginClose,
        HubEventType_LoginRegisterBegin,
        HubEventType_LoginRegisterComplete,
        HubEventType_LoginRegisterDone,
        HubEventType_LoginRegisterCancel,
        HubEventType_LoginAvatarDownload,
        HubEventType_MainCreate,
        HubEventType_MainDestroy,
        HubEventType_MainOpen,
        HubEventType_MainClose,
        HubEventType_MainBeforePostToFacebookWall,
        HubEventType_MainBeforePostTwitToAll,
        HubEventType_MainBeforePostTwitToFriend,
        HubEventType_MainFriendAdded,
        HubEventType_MainFriendRemoved,
        HubEventType_MainFriendRequested,
        HubEventType_PromotionViewOpen,
        HubEventType_PromotionViewClose
    };

    /**
     * define the types of user's status.
     */
    public enum HubUserOnOffStatusType {
        /**
         * Unknown is declared first, so it has ordinal 0.
         */
        HubUserOnOffStatusType_Unknown, HubUserOnOffStatusType_Offline, HubUserOnOffStatusType_Online
    };

    /**
     * define the types of relationship with a user.
     */
    public enum HubUserRelationshipType {
        /**
         * Unknown has ordinal 0.
         */
        HubUserRelationshipType_Unknown,
        HubUserRelationshipType_NoRelationship,
        HubUserRelationshipType_Me,
        HubUserRelationshipType_Request,
        HubUserRelationshipType_Requested,
        HubUserRelationshipType_Friend
    };

    /**
     * define the types of list of users.
     */
    public enum HubUserListType {
        HubUserListType_AllFriends,
        HubUserListType_GameFriends,
        HubUserListType_OtherFriends,
        HubUserListType_MyFriendRequests,
        HubUserListType_FriendRequestedByOthers
    };

    /**
     * define the types of friend request actions.
     */
    public enum HubFriendRequestActionType {
        /**
         * Has an Unknown constant, but the string lookup on the outer class does not fall back to
         * it.
         */
        HubFriendRequestActionType_Unknown,
        HubFriendRequestActionType_Accept,
        HubFriendRequestActionType_Deny,
        HubFriendRequestActionType_Cancel,
        HubFriendRequestActionType_Remove
    };

    /**
     * define the positions of the icon.
     */
    public enum HubIconPositionType {
        /**
         * These names also appear in IconPositionType below; only this enum has Default, and
         * references must be qualified by enum type to pick one.
         */
        HubIconPositionType_TopLeft,
        HubIconPositionType_TopRight,
        HubIconPositionType_BottomLeft,
        HubIconPositionType_BottomRight,
        HubIconPositionType_Default
    };

    /**
     * define the types of access level.
     */
    public enum HubAccessLevelType {
        /**
         * Codes are the digit strings "0" to "2"; getEnum falls back to Everyone for null or any
         * other text, such as "3".
         */
        HubAccessLevelType_Everyone("0"),
        HubAccessLevelType_FriendsOnly("1"),
        HubAccessLevelType_OnlyMe("2");
        
        private final String code;

        private HubAccessLevelType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
        
        public static HubAccessLevelType getEnum(String code) {
             for(HubAccessLevelType c : HubAccessLevelType.values()) {
                  if(c.getCode().equals(code)) {
                      return c;
                  }
             }
             return HubAccessLevelType_Everyone;
        }
    };
    
    /**
     * define the types of country code.
     */
    public enum CountryCodeType {
        /**
         * The trailing comma after the last constant is allowed by Java and adds no constant.
         */
        CountryCodeType_ISO3166_1_Alpha2, 
        CountryCodeType_ISO3166_1_Alpha3, 
        CountryCodeType_ISO3166_1_Numeric, 
    };
    
    /**
     * define the types of user interaction.
     */
    public enum HubUserInteractionType {
        HubUserInteractionType_UserProfile, HubUserInteractionType_RemoveFriend
    };
    
    /**
     * Each code equals the constant's ordinal, from 0 to 3.
     */
    public enum IconPositionType{
        HubIconPositionType_TopLeft(0),
        HubIconPositionType_TopRight(1),
        HubIconPositionType_BottomLeft(2),
        HubIconPositionType_BottomRight(3);
        private int code;

        private IconPositionType(int code) {
            
            this.code = code;
        }

        public int getCode() {
            return code;
        }
        
        /**
         * Unlike the other getEnum methods this one is an instance method, so it is called through
         * any constant: HubIconPositionType_TopLeft.getEnum(2) returns BottomLeft, and any code
         * outside 0 to 3 returns null.
         */
        public  IconPositionType getEnum(int code) {
             for(IconPositionType c : IconPositionType.values()) {
                  if(c.getCode() == code) {
                      return c;
                  }
             }
             return null;
        }

    };
    
    /**
     * Codes are lowercase words; getEnum returns All for null or unmatched text.
     */
    public enum ReadTarget {
        All("all"),
        Received("received"),
        Sent("sent");
        
        private final String code;

        private ReadTarget(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
        
        public static ReadTarget getEnum(String code) {
             for(ReadTarget c : ReadTarget.values()) {
                  if(c.getCode().equals(code)) {
                      return c;
                  }
             }
             return All;
        }
    };
    
    /**
     * define the types of DM (direct message).
     */
    public enum HubDMReadReadType {
        /**
         * Two lookups exist: getEnum matches the lowercase code such as "msgid_list", while
         * getEnumByCString matches the constant name.
         */
        HubDMReadReadType_UnopenedItem("unopened_item"),
        HubDMReadReadType_Unread("unread"),
        HubDMReadReadType_MessageIdList("msgid_list"),
        HubDMReadReadType_UpdateTime("updatetime"),
        HubDMReadReadType_Range("range");
        
        private final String code;

        private HubDMReadReadType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
        
        /**
         * A null argument or an unmatched code returns UnopenedItem rather than null.
         */
        public static HubDMReadReadType getEnum(String code) {
             for(HubDMReadReadType c : HubDMReadReadType.values()) {
                  if(c.getCode().equals(code)) {
                      return c;
                  }
             }
             return HubDMReadReadType_UnopenedItem;
        }

        /**
         * toString() is not overridden here, so it yields the constant name:
         * "HubDMReadReadType_Range" gives Range, while "range" falls back to UnopenedItem.
         */
        public static HubDMReadReadType getEnumByCString(String cString) {
            for(HubDMReadReadType e : HubDMReadReadType.values()) {
                if(e.toString().equals(cString)) {
                    return e;
                }
            }
            return HubDMReadReadType_UnopenedItem;
        }
        
    };

    /**
     * The All, Received and Sent codes match ReadTarget's codes; None, with code "none", is the
     * fallback of both lookups.
     */
    public enum HubDMReadReadTargetType {
        HubDMReadReadTargetType_None("none"),
        HubDMReadReadTargetType_All("all"),
        HubDMReadReadTargetType_Received("received"),
        HubDMReadReadTargetType_Sent("sent");
        
        private final String code;

        private HubDMReadReadTargetType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
        
        public static HubDMReadReadTargetType getEnum(String code) {
             for(HubDMReadReadTargetType c : HubDMReadReadTargetType.values()) {
                  if(c.getCode().equals(code)) {
                      return c;
                  }
             }
             return HubDMReadReadTargetType_None;
        }

        /**
         * Matches the constant name as toString() returns it; any other text gives None.
         */
        public static HubDMReadReadTargetType getEnumByCString(String cString) {
            for(HubDMReadReadTargetType e : HubDMReadReadTargetType.values()) {
                if(e.toString().equals(cString)) {
                    return e;
                }
            }
            return HubDMReadReadTargetType_None;
        }
    };

    public enum HubPropertyType {
        HubPropertyType_DefaultLanguage,
        HubPropertyType_ForgotURL
    };

};
