/*
 * Shows another user's profile screen with friend controls. onCreate finds the views, wires the
 * list clicks and the add and delete friend buttons, then calls refreshProfile. refreshProfile
 * shows a cancelable loading dialog and requests the profile of the user passed as the launching
 * Intent's "user" extra. On success the returned User replaces the field user, and runnables
 * posted to the UI thread fill in the avatar, the friend-button page chosen from the status
 * string, the text and icons, and both lists. The field user is assigned only in that callback,
 * and both button handlers read its uid. onDestroy detaches listeners and adapters, drops view
 * references and recycles the view tree.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.async.AsyncFriendProfile;
import com.daldavel.hub.api.async.AsyncFriendRequest;
import com.daldavel.hub.api.async.AsyncFriendRequestAction;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendProfile;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendRequest;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendRequestAction;
import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.util.HubAnimation;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;

public class ActivityFriendsInfoProfile extends Activity {

    /**
     * Height in pixels added to a list view for each row it receives. The starting value is
     * replaced in onCreate once the display density is known.
     */
    private int cell_height = 76;
    private TextView navigationTitle;
    private TextView statusBarFriendsList;
    private LinearLayout buttonContainer;

    private ListView hub_lv_games;
    private ListView hub_lv_friends;
    private ProfileGamesListViewAdapter profileGamesListViewAdapter;
    private ProfileFriendsListViewAdapter profileFriendsListViewAdapter;

    private ImageView hub_iv_profile_avatar;
    private TextView hub_tv_profile_username;
    private TextView hub_tv_profile_comment;
    private ImageView hub_iv_profile_bloodtype;
    private ImageView hub_iv_profile_status;
    private ImageView hub_iv_profile_country;
    private ImageView hub_iv_profile_gender;

    private ImageButton hub_btn_add_friend;
    private ImageButton hub_btn_delete_friend;

    /**
     * Set in the profile callback from the current user's friends manager. Within this class it is
     * read only to pick the avatar URL, which is the same in both branches.
     */
    private boolean isFriend = false;
    /**
     * Server copy of the profiled user, set in the profile callback. It stays null until that
     * callback runs.
     */
    private User user;
    /**
     * The two list switchers choose a page from the server counts in the profile callback.
     */
    private ViewChanger vf_hub_lv_games;
    private ViewChanger vf_hub_lv_friends;
    /**
     * Shows one of four pages, indexed by the TYPE_BTN_ constants below: progress, add, delete or
     * the viewer's own profile.
     */
    private ViewChanger hub_friend_btn_flipper;

    /**
     * These indexes must match the order of hub_friend_btn_flipper's children in the layout, or
     * each setDisplayedChild call shows the wrong control.
     */
    private final int TYPE_BTN_PROGRESS = 0;
    private final int TYPE_BTN_ADD = 1;
    private final int TYPE_BTN_DELETE = 2;
    private final int TYPE_BTN_ME = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated views
        // pick it up.
        setTheme(Resource.R("R.style.HubTheme"));
        super.onCreate(savedInstanceState);

        // Converts 52 dp to pixels, truncates, and adds 3. At density 1.5 that is 78 + 3 = 81 px
        // per row; at density 2.0 it is 104 + 3 = 107 px.
        cell_height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics())) + 3;

        this.setContentView(Resource.R("R.layout.hub_activity_friends_info_profile"));

        navigationTitle = (TextView) this.findViewById(Resource.R("R.id.navigationTitle"));
        statusBarFriendsList = (TextView) this.findViewById(Resource.R("R.id.statusBarFriendsList"));
        buttonContainer = (LinearLayout) this.findViewById(Resource.R("R.id.customButtonContainer"));
        hub_lv_games = (ListView) this.findViewById(Resource.R("R.id.hub_lv_games"));
        hub_lv_friends = (ListView) this.findViewById(Resource.R("R.id.hub_lv_friends"));

        hub_iv_profile_avatar = (ImageView) this.findViewById(Resource.R("R.id.hub_iv_profile_avatar"));
        hub_tv_profile_username = (TextView) this.findViewById(Resource.R("R.id.hub_tv_profile_username"));
        hub_tv_profile_comment = (TextView) this.findViewById(Resource.R("R.id.hub_tv_profile_comment"));
        hub_iv_profile_bloodtype = (ImageView) this.findViewById(Resource.R("R.id.hub_iv_profile_bloodtype"));
        hub_iv_profile_status = (ImageView) this.findViewById(Resource.R("R.id.hub_iv_profile_status"));
        hub_iv_profile_country = (ImageView) this.findViewById(Resource.R("R.id.hub_iv_profile_country"));
        hub_iv_profile_gender = (ImageView) this.findViewById(Resource.R("R.id.hub_iv_profile_gender"));

        hub_btn_add_friend = (ImageButton) this.findViewById(Resource.R("R.id.hub_btn_add_friend"));
        hub_btn_delete_friend = (ImageButton) this.findViewById(Resource.R("R.id.hub_btn_delete_friend"));

        vf_hub_lv_games = (ViewChanger) this.findViewById(Resource.R("R.id.vf_hub_lv_games"));
        vf_hub_lv_friends = (ViewChanger) this.findViewById(Resource.R("R.id.vf_hub_lv_friends"));
        hub_friend_btn_flipper = (ViewChanger) this.findViewById(Resource.R("R.id.hub_friend_btn_flipper"));

        // The adapters start out unattached. They are set on the lists only after the profile data
        // has been copied into them.
        profileGamesListViewAdapter = new ProfileGamesListViewAdapter(this);
        profileFriendsListViewAdapter = new ProfileFriendsListViewAdapter(this);

        // Tapping a game row opens the game page for the adapter item at that position.
        hub_lv_games.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GameItem gameItem = profileGamesListViewAdapter.getItem(position);
                Dashboard.startGamePage(ActivityFriendsInfoProfile.this, gameItem);
            }
        });

        // Tapping a friend row opens that user's profile page, which can be another instance of
        // this screen.
        hub_lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = profileFriendsListViewAdapter.getItem(position);
                Dashboard.startProfilePage(ActivityFriendsInfoProfile.this, user);
            }
        });

        // Sends a friend request to the profiled user. The flipper shows progress until one of the
        // four callbacks below picks the resulting page.
        hub_btn_add_friend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching to the progress page first hides both buttons, so a second tap cannot
                // start another request while this one is pending.
                hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_PROGRESS);

                AsyncFriendRequest asyncFriendRequest = new AsyncFriendRequest(ActivityFriendsInfoProfile.this, new AsyncDelegateFriendRequest(){

                    // Every callback changes views through runOnUiThread. Android runs the
                    // runnable at once when already on the UI thread and queues it otherwise.
                    public void onSuccess(final String opponentuid) {
                        CSHubInternal.log("mj", "onSuccess");
                        ActivityFriendsInfoProfile.this.runOnUiThread(new Runnable() {

                            public void run() {
                                // A NullPointerException in these runnables is swallowed, and the
                                // flipper keeps the progress page.
                                try {
                                    hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);
                                } catch(NullPointerException npe) {}
                            }
                        });
                    }

                    // On failure the add page comes back and a generic failure string is shown,
                    // not the server message.
                    public void onFail(Object returnObj, final String code, final String message) {
                        CSHubInternal.log("mj", "onFail");
                        ActivityFriendsInfoProfile.this.runOnUiThread(new Runnable() {

                            public void run() {
                                try {
                                    hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_ADD);
                                    UIAssistance.showToast(ActivityFriendsInfoProfile.this, getString(Resource.R("R.string.HUB_FRIENDS_INFO_PROFILE_REQUEST_FRIEND_FAIL")));
                                } catch(NullPointerException npe) {}

                            }
                        });
                    }

                    // The other user had already asked to be friends. The delete page is shown
                    // with the server's msg as a toast.
                    public void onAlreadyRequestFriendToMe(final String opponentuid, final String friendtype, final String code, final String msg) {
                        CSHubInternal.log("mj", "onAlreadyRequestFriendToMe");
                        CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
                        currentUser.getFriendsManager();

                        if(!friendtype.equals("game_friends")) {
                            friendtype.equals("other_friends");
                        }

                        ActivityFriendsInfoProfile.this.runOnUiThread(new Runnable() {

                            public void run() {
                                try {
                                    hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);
                                    UIAssistance.showToast(ActivityFriendsInfoProfile.this, msg);
                                } catch(NullPointerException npe) {}
                            }
                        });
                    }

                    // A request from the viewer was already pending. The delete page is shown with
                    // the server's message.
                    public void onAlreadyRequestFriendToYou(final String pushfriendkey, final String code, final String message) {
                        ActivityFriendsInfoProfile.this.runOnUiThread(new Runnable() {

                            public void run() {
                                try {
                                    hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);
                                    UIAssistance.showToast(ActivityFriendsInfoProfile.this, message);
                                } catch(NullPointerException npe) {}
                            }
                        });
                    }
                });

                // The request goes out only after the delegate is built, using the uid from the
                // profile response held in the field user.
                CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
                asyncFriendRequest.request(currentUser, user.uid);
            }
        });

        // Removes a friend or cancels a pending request. Like the add button, it shows progress
        // first.
        hub_btn_delete_friend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_PROGRESS);

                AsyncFriendRequestAction friendReqAction = new AsyncFriendRequestAction(ActivityFriendsInfoProfile.this, new AsyncDelegateFriendRequestAction() {

                    // Either kind of successful action leaves no link, so the add page returns.
                    public void onSuccess(final String opponentuid, CSHubType.HubFriendRequestActionType actionType) {
                        ActivityFriendsInfoProfile.this.runOnUiThread(new Runnable() {

                            public void run() {
                                try {
                                    hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_ADD);
                                } catch(NullPointerException npe) {}
                            }
                        });
                    }

                    // On failure the delete page is restored so the user can retry, with the
                    // server message as a toast.
                    public void onFail(Object returnObj, String code, final String message) {
                        ActivityFriendsInfoProfile.this.runOnUiThread(new Runnable() {

                            public void run() {
                                try {
                                    hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);
                                    UIAssistance.showToast(ActivityFriendsInfoProfile.this, message);
                                } catch(NullPointerException npe) {}

                            }
                        });
                    }

                    // Both race outcomes leave a link in place, so each keeps the delete page.
                    public void onAlreadyCancelBeforeAccept(String opponentuid, CSHubType.HubFriendRequestActionType actionType, String code, final String msg) {
                        ActivityFriendsInfoProfile.this.runOnUiThread(new Runnable() {

                            public void run() {
                                try {
                                    hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);
                                } catch(NullPointerException npe) {}
                            }
                        });
                    }

                    public void onAlreadyAcceptBeforeCancel(String pushfriendkey, CSHubType.HubFriendRequestActionType actionType, final String friendType) {
                        ActivityFriendsInfoProfile.this.runOnUiThread(new Runnable() {

                            public void run() {
                                try {
                                    hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);
                                } catch(NullPointerException npe) {}
                            }
                        });
                    }
                });

                // Chooses the action from local state. If the friends manager lists user.uid, the
                // action is Remove; otherwise the link is taken to be a pending request and the
                // action is Cancel.
                CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
                if(currentUser.getFriendsManager().isFriend(user.uid)) {
                    friendReqAction.request(currentUser, user.uid, CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Remove);
                } else {
                    friendReqAction.request(currentUser, user.uid, CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Cancel);
                }
            }
        });

        refreshProfile();
    }

    /**
     * Loads the profile and fills the whole screen. It runs once from onCreate, and the list rows
     * are appended to the adapters, not replaced.
     */
    public void refreshProfile() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                // The dialog has an empty title and a loading message, and it is indeterminate and
                // cancelable. Cancelling it, for example with BACK, finishes the activity, so the
                // screen is never left half-filled.
                UIAssistance.showProgressDialog(ProgressDialog.show(ActivityFriendsInfoProfile.this, "", ActivityFriendsInfoProfile.this.getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ActivityFriendsInfoProfile.this.finish();
                    }
                }));
            }
        });

        // Each success step applies its views in its own UI-thread runnable. Any failure closes
        // the screen.
        AsyncFriendProfile asyncFriendProfile = new AsyncFriendProfile(ActivityFriendsInfoProfile.this, new AsyncDelegateFriendProfile() {

            public void onSuccess(User tmpUser, ArrayList<User> friends, int friend_count, ArrayList<GameItem> games, int game_count) {
                // This must come before every runnable below, because they all read the field user
                // rather than tmpUser.
                ActivityFriendsInfoProfile.this.user = tmpUser;

                ActivityFriendsInfoProfile.this.isFriend = CSHubInternal.getInstance().getCurrentUser().getFriendsManager().isFriend(user.uid);

                String avatar_url = "";

                if (isFriend) {
                    avatar_url = user.pubavatar;
                } else {
                    avatar_url = user.pubavatar;
                }

                // Final copy so the anonymous runnable can capture the URL.
                final String s = avatar_url;
                // The cached bitmap is fetched inside a runnable posted to the hub's main handler.
                // The result is then applied on the UI thread, and any exception during the fetch
                // is ignored.
                CSHubInternal.getInstance().getMainHandler().post(new Runnable() {

                    public void run() {
                        try {
                            RosemaryHttp rosemaryHttp = HttpClient.getRosemaryHttp();
                            final Bitmap bmp_avatar = rosemaryHttp.getCachedBitmap(s);

                            ActivityFriendsInfoProfile.this.runOnUiThread(new Runnable() {

                                public void run() {
                                    Bitmap bitmap = null;

                                    try {
                                        // Rounds the corners with the arguments 11 and 2, then
                                        // recycles the source bitmap, which is no longer needed.
                                        // If bmp_avatar is null, the recycle call throws at the
                                        // latest, and the catch returns without touching the
                                        // avatar view.
                                        bitmap = Util.setRoundedCornerBitmap(bmp_avatar, 11, 2);
                                        bmp_avatar.recycle();

                                    } catch(NullPointerException e) {
                                        return;
                                    }

                                    try {
                                        HubAnimation hubAnimation = new HubAnimation();
                                        // A NullPointerException here means the avatar view is
                                        // gone, and the activity is finished.
                                        hubAnimation.startFadeInOutImageView(hub_iv_profile_avatar, bitmap);
                                    } catch(NullPointerException npe) {
                                        ActivityFriendsInfoProfile.this.finish();
                                    }
                                }
                            });
                        } catch(Exception e) {}
                    }

                });

                ActivityFriendsInfoProfile.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Maps the status string to a flipper page: "added" and "request" give
                            // delete, "me" gives the own-profile page, and "none", "requested",
                            // null or any other value give add.
                            if (user.status != null && user.status.equals("none")) {
                                hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_ADD);
                            } else if (user.status != null && user.status.equals("added")) {
                                hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);
                            } else if (user.status != null && user.status.equals("request")) {
                                hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);
                            } else if (user.status != null && user.status.equals("requested")) {
                                hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_ADD);
                            } else if (user.status != null && user.status.equals("me")) {
                                hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_ME);
                            } else {
                                hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_ADD);
                            }
                        } catch(Exception e) {
                            ActivityFriendsInfoProfile.this.finish();
                        }

                    }
                });

                ActivityFriendsInfoProfile.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // The nickname fills the title, the status-bar format string and the
                            // username field.
                            navigationTitle.setText(user.nickname);
                            statusBarFriendsList.setText(getString(Resource.R("R.string.HUB_MYINFO_STATUS_BAR_3"), user.nickname));
                            hub_tv_profile_username.setText(user.nickname);
                            hub_tv_profile_comment.setText(user.comment);

                            // A null or "U" blood type shows the unknown icon. A value outside A,
                            // B, AB and O leaves the image as the layout set it.
                            if (user.bloodtype == null || user.bloodtype.equals("U")) {
                                hub_iv_profile_bloodtype.setImageResource(Resource.R("R.drawable.hub_bloodtype_u"));
                            } else if (user.bloodtype.equals("A")) {
                                hub_iv_profile_bloodtype.setImageResource(Resource.R("R.drawable.hub_bloodtype_a"));
                            } else if (user.bloodtype.equals("B")) {
                                hub_iv_profile_bloodtype.setImageResource(Resource.R("R.drawable.hub_bloodtype_b"));
                            } else if (user.bloodtype.equals("AB")) {
                                hub_iv_profile_bloodtype.setImageResource(Resource.R("R.drawable.hub_bloodtype_ab"));
                            } else if (user.bloodtype.equals("O")) {
                                hub_iv_profile_bloodtype.setImageResource(Resource.R("R.drawable.hub_bloodtype_o"));
                            }

                            // Gender works the same way. Null or "U" shows the unknown icon, and
                            // any value other than M or F leaves the image unchanged.
                            if (user.gender == null || user.gender.equals("U")) {
                                hub_iv_profile_gender.setImageResource(Resource.R("R.drawable.hub_gender_u"));
                            } else if (user.gender.equals("M")) {
                                hub_iv_profile_gender.setImageResource(Resource.R("R.drawable.hub_gender_man"));
                            } else if (user.gender.equals("F")) {
                                hub_iv_profile_gender.setImageResource(Resource.R("R.drawable.hub_gender_woman"));
                            }

                            // Looks up the flag drawable by the user's two-letter country code.
                            BitmapDrawable flag = CountryFlag.getInstance().getDrawableWithCountry2Code(user.countryCode);
                            hub_iv_profile_country.setImageDrawable(flag);

                            // The status icon is always set to off, whatever the user's state.
                            hub_iv_profile_status.setImageResource(Resource.R("R.drawable.hub_status_off"));

                            // Each item is appended to the adapter's list and grows the list
                            // view's height by one row. For example, three games at 81 px add 243
                            // px to the height the layout gave the list.
                            for (int i = 0; i < games.size(); i++) {
                                profileGamesListViewAdapter.listData.add(games.get(i));
                                hub_lv_games.getLayoutParams().height += cell_height;
                            }
                            for (int i = 0; i < friends.size(); i++) {
                                profileFriendsListViewAdapter.listData.add(friends.get(i));
                                hub_lv_friends.getLayoutParams().height += cell_height;
                            }

                            // The page comes from the server count, not the list size. A count of
                            // 0 gives page 0, 1 to 3 gives page 1, and 4 or more gives page 2;
                            // with 10 games, for example, page 2 is shown.
                            if (game_count == 0) {
                                vf_hub_lv_games.setDisplayedChild(0);
                            } else if (game_count <= 3) {
                                vf_hub_lv_games.setDisplayedChild(1);
                            } else {
                                vf_hub_lv_games.setDisplayedChild(2);
                            }

                            if (friend_count == 0) {
                                vf_hub_lv_friends.setDisplayedChild(0);
                            } else if (friend_count <= 3) {
                                vf_hub_lv_friends.setDisplayedChild(1);
                            } else {
                                vf_hub_lv_friends.setDisplayedChild(2);
                            }

                            // Attaching the adapters after filling them makes the lists draw the
                            // rows already added.
                            hub_lv_games.setAdapter(profileGamesListViewAdapter);
                            hub_lv_friends.setAdapter(profileFriendsListViewAdapter);

                            // The loading dialog is dismissed only when every step succeeded. Any
                            // exception finishes the activity instead.
                            UIAssistance.dismissProgressDialog();

                        } catch(Exception e) {
                            ActivityFriendsInfoProfile.this.finish();
                        }
                    }
                });
            }

            // Any profile failure closes the screen. The dialog is not dismissed here.
            public void onFail(Object returnObj, String code, String message) {
                ActivityFriendsInfoProfile.this.finish();
            }
        });
        CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

        // The uid comes from the Intent's Parcelable "user" extra, not the field, which is still
        // unset. The two 3s are passed through to the request unchanged.
        User user = (User) getIntent().getParcelableExtra("user");
        String opponentuid = user.uid;
        asyncFriendProfile.request(currentUser, opponentuid, 3, 3);
    }

    /**
     * Adds nothing to the default resume behaviour.
     */
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only BACK is consumed; other keys such as volume reach the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        CSHubInternal.log("mj", "onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes directly rather than using the default back behaviour.
     */
    public void onBackPressed() {
        this.finish();
    }

    /**
     * Passes the original Intent extra, not the fetched profile, to the screen that lists more
     * games.
     */
    public void clickMoreGames(View targetView) {
        User user = (User) getIntent().getParcelableExtra("user");

        Intent edit = new Intent(this, ActivityFriendsInfoProfileMoreGames.class);
        edit.putExtra("user", user);
        this.startActivity(edit);
    }

    /**
     * Passes the original Intent extra in the same way to the screen that lists more friends.
     */
    public void clickMoreFriends(View targetView) {
        User user = (User) getIntent().getParcelableExtra("user");

        Intent edit = new Intent(this, ActivityFriendsInfoProfileMoreFriends.class);
        edit.putExtra("user", user);
        this.startActivity(edit);
    }

    @Override
    protected void onDestroy() {
        // Detaches listeners and adapters so the views, adapters and this activity stop
        // referencing each other, then recycles the whole view tree.
        super.onDestroy();
        CSHubInternal.log("mj", "ActivityFriendsInfoProfile onDestory");

        navigationTitle = null;
        statusBarFriendsList = null;
        buttonContainer = null;

        hub_lv_games.setOnItemClickListener(null);
        hub_lv_games.setAdapter(null);
        hub_lv_games = null;

        hub_lv_friends.setOnItemClickListener(null);
        hub_lv_friends.setAdapter(null);
        hub_lv_friends = null;

        // The adapters' destroy runs after they are detached from the lists.
        profileGamesListViewAdapter.destroy();
        profileFriendsListViewAdapter.destroy();

        profileGamesListViewAdapter = null;
        profileFriendsListViewAdapter = null;

        hub_iv_profile_avatar = null;
        hub_tv_profile_username = null;
        hub_tv_profile_comment = null;
        hub_iv_profile_bloodtype = null;
        hub_iv_profile_status = null;
        hub_iv_profile_country = null;
        hub_iv_profile_gender = null;

        hub_btn_add_friend.setOnClickListener(null);
        hub_btn_add_friend = null;

        hub_btn_delete_friend.setOnClickListener(null);
        hub_btn_delete_friend = null;

        vf_hub_lv_games = null;
        vf_hub_lv_friends = null;

        user = null;
        // Recycles what the decor view holds, after the fields above are cleared.
        Util.recursiveRecycle(getWindow().getDecorView());
        this.setResult(RESULT_OK);
    }

    /**
     * Adds two items, HOME with id 0 and EXIT with id 1, each with a system icon. The menu is
     * shown whenever the superclass result is true.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        // These ids are the cases handled in onOptionsItemSelected.
        menu.add(0, 0, 0, "HOME");
        menu.add(0, 1, 1, "EXIT");

        menu.getItem(0).setIcon(android.R.drawable.ic_menu_slideshow);
        menu.getItem(1).setIcon(android.R.drawable.ic_menu_send);

        return result;
    }

    /**
     * Id 0 only writes a log line and id 1 closes the dashboard; both report the item as handled.
     * Any other id goes to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        switch (itemId) {
            case 0:
                CSHubInternal.log("mj", "onOptionsItemSelected goHome");
                break;
            case 1:
                Dashboard.close();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
