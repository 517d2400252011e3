/*
 * Shows and edits the signed-in user's own profile page inside a tabbed hub. It fills text fields
 * from the shared CurrentUser, loads the two avatar images and a games and friends preview on
 * worker threads, and opens a separate editor activity for each field. An avatar change is a chain
 * of activity results started through the parent TabGroupActivity: pick from the camera or album,
 * crop, then upload on a worker thread and write the result back into CurrentUser. onDestroy nulls
 * the view fields, so late callbacks from those threads null-check or catch the
 * NullPointerException. Logout, and resuming with no logged-in user, both end by starting
 * ActivityLogin as a child of the tab group.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavel.hub.api.CSHubSettings;
import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.async.AsyncFriendProfile;
import com.daldavel.hub.api.async.AsyncLogout;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendProfile;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateLogout;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.facebook.SessionStore;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.jni.HubParamFactory;
import com.daldavel.hub.rosemary.RosemaryWSAccount;
import com.daldavel.hub.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Assumes it is hosted by a TabGroupActivity whose own parent is a TabController. getParent() is
 * cast to both types, and dialogs, child activities and activity results all go through the
 * parent.
 */
public class ActivityMyInfo extends HubActivity {
    /**
     * Localized gender labels read once in onCreate and reused by onNewIntent when the gender
     * target is refreshed.
     */
    private String strMan;
    private String strWoman;
    private String strNotSelected;
    
    /**
     * Pixel height given to each preview row when refreshProfile sizes the games and friends
     * lists. It starts at 76, but onCreate replaces it with 52dp converted to pixels plus 3.
     * Because it is static, every instance shares the value from the most recent onCreate.
     */
    private static int cell_height = 52 + 24;
    /**
     * Request codes for the avatar flow. Pick codes 2, 3, 5 and 6 lead to a second request for
     * cropping, with 4 for the public avatar and 7 for the private one. Code 1 returns a game
     * character icon with no crop step. handleActivityResult branches on these numbers, so each
     * must stay distinct.
     */
    public static final int CODE_PUBLIC_AVATAR_PICK_FROM_GAME_CHARACTER = 1;
    public static final int CODE_PUBLIC_AVATAR_PICK_FROM_CAMERA         = 2;
    public static final int CODE_PUBLIC_AVATAR_PICK_FROM_ALBUM          = 3;
    public static final int CODE_PUBLIC_AVATAR_CROP_FROM_CAMERA         = 4;
    public static final int CODE_PRIVATE_AVATAR_PICK_FROM_CAMERA        = 5;
    public static final int CODE_PRIVATE_AVATAR_PICK_FROM_ALBUM         = 6;
    public static final int CODE_PRIVATE_AVATAR_CROP_FROM_CAMERA        = 7;

    private TextView navigationTitle;
    /** about my page */
    private TextView editText_username;
    private TextView editText_email, editText_gender;
    private TextView editText_region, editText_phonenumber, editText_birthday, editText_auth, editText_bloodtype;
    private TextView tv_comment;
    private TextView statusBarFriendsList;
    private RelativeLayout hub_myinfo_cell_gender;
    private ImageView hub_myinfo_cell_gender_arrow;
    /**
     * The image being worked on between activity results: either the camera's output file or the
     * Uri picked from the album. The crop step and its fallback both read it after another
     * activity returns.
     */
    private Uri        mImageCaptureUri;
    /**
     * True only when mImageCaptureUri points at a temp file that doTakePhotoAction named for the
     * camera. The crop result handler deletes the file only in that case, so an image picked from
     * the album is left alone.
     */
    private boolean    mIsCaptureTempFile = false;
    private ImageView iv_private;
    private ImageView iv_public;
    private ImageView nationImage;
    /**
     * Set after the first logout tap so that repeated taps do not start another request. Nothing
     * in this class resets it, so each instance logs out at most once.
     */
    private boolean   isClickedLogout = false;
    
    /**
     * Switchers under each preview list. refreshProfile shows child 1, 2 or 3 depending on the
     * server's total count, and its failure callback shows child 1.
     */
    private ViewChanger vf_more_games;
    private ViewChanger vf_more_friends;
    private ListView          hub_lv_games;
    private ListView          hub_lv_friends;
    /**
     * Adapters capped at three rows by setMaxCount. refreshProfile appends the server's rows to
     * their listData, and onResume asks them to redraw.
     */
    private ProfileGamesListViewAdapter   profileGamesListViewAdapter;
    private ProfileFriendsListViewAdapter profileFriendsListViewAdapter;
    
    /**
     * Groups of cells made visible at the end of setup. They are looked up through the decor view
     * and null-checked, so a layout without one of these ids is tolerated.
     */
    private LinearLayout avartar_myinfo_cells;
    private LinearLayout auth_myinfo_cells;
    private LinearLayout profileList_myinfo_cells;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views
        // pick it up.
        setTheme(Resource.R("R.style.HubTheme"));
        super.onCreate(savedInstanceState);
        setContentView(Resource.R("R.layout.hub_activity_my_info"));
        
        // WOW버튼 디버그모드에서만 보이도록 수정.
        if (!CSHubSettings.isDebugMode()) findViewById(Resource.R("R.id.wow")).setVisibility(View.GONE);
        
        strMan         = getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_MAN"));
        strWoman       = getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_WOMAN"));
        strNotSelected = getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_NOT"));
        
        // 리스트 셀 높이 계산
        cell_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52.0f, getResources().getDisplayMetrics()) + 3;
        CSHubInternal.log("mj", "cell height is :" + cell_height);
        
        // Every field below is read from this shared CurrentUser. Its gender must be non-null,
        // because equals is called on it directly.
        CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
        
        navigationTitle = (TextView)findViewById(Resource.R("R.id.navigationTitle"));
        // This title shows the cached nickname first. refreshProfile later overwrites it with the
        // nickname from the profile response.
        navigationTitle.setText(currentUser.nickname);
        
        editText_username = (TextView)findViewById(Resource.R("R.id.editText_username"));
        editText_email = (TextView)findViewById(Resource.R("R.id.editText_email"));
        editText_gender = (TextView)findViewById(Resource.R("R.id.editText_gender"));
        editText_region = (TextView)findViewById(Resource.R("R.id.editText_region"));
        editText_phonenumber = (TextView)findViewById(Resource.R("R.id.editText_phonenumber"));
        editText_birthday = (TextView)findViewById(Resource.R("R.id.editText_birthday"));
        editText_auth = (TextView)findViewById(Resource.R("R.id.editText_auth"));
        editText_bloodtype = (TextView)findViewById(Resource.R("R.id.editText_bloodtype"));
        statusBarFriendsList = (TextView)findViewById(Resource.R("R.id.statusBarFriendsList"));
       
        vf_more_games = (ViewChanger)findViewById(Resource.R("R.id.vf_more_games"));
        vf_more_friends = (ViewChanger)findViewById(Resource.R("R.id.vf_more_friends"));
        
        editText_email.setText(currentUser.email);
        if(currentUser.gender.equals("M")) {
            editText_gender.setText(strMan);
        } else if(currentUser.gender.equals("F")) {
            editText_gender.setText(strWoman);
        } else {
            editText_gender.setText(strNotSelected);
        }
        editText_username.setText(currentUser.nickname);
        editText_region.setText(currentUser.countryName);
        editText_phonenumber.setText(currentUser.phonenumber);
        editText_birthday.setText(currentUser.birthday);
        
        hub_myinfo_cell_gender       = (RelativeLayout)findViewById(Resource.R("R.id.hub_myinfo_cell_gender"));
        hub_myinfo_cell_gender_arrow = (ImageView)findViewById(Resource.R("R.id.hub_myinfo_cell_gender_arrow"));
        
        // 성별설정을 한 적이 있는 경우에는 변경할 수 없도록
        if( currentUser.gender.equals("M") || currentUser.gender.equals("F")) {
            hub_myinfo_cell_gender.setClickable(false);
            hub_myinfo_cell_gender_arrow.setVisibility(View.GONE);
        }
        
        // A null or "0" auth shows the everyone label, "1" shows friends only and "2" shows none.
        // Any other value leaves the text the layout supplied.
        if( currentUser.auth != null && currentUser.auth.equals("0") == false) {
            if( currentUser.auth.equals("1")) {
                editText_auth.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_AUTH_FRIENDONLY")));
            } else if( currentUser.auth.equals("2")) {
                editText_auth.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_AUTH_NONE")));
            }
        } else {
            editText_auth.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_AUTH_EVERYONE")));
        }

       
        // A null or "U" bloodtype shows the none label, and A, B, AB and O each get their own
        // label. Other values keep the layout's text.
        if( currentUser.bloodtype != null && currentUser.bloodtype.equals("U") == false ) {
            if( currentUser.bloodtype.equals("A")) {
                editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_A")));
            } else if( currentUser.bloodtype.equals("B")) {
                editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_B")));
            } else if( currentUser.bloodtype.equals("AB")) {
                editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_AB")));
            } else if( currentUser.bloodtype.equals("O")) {
                editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_O")));
            }
        } else {
            editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_NONE")));
        }
        
        // The status bar string is a format string, filled in here with the nickname.
        statusBarFriendsList.setText(getString(Resource.R("R.string.HUB_MYINFO_STATUS_BAR_3"), currentUser.nickname));
        
        nationImage = (ImageView)findViewById(Resource.R("R.id.nationImage"));
        // The country flag bitmap comes from CurrentUser. A region refresh in onNewIntent draws it
        // again.
        nationImage.setImageDrawable(new BitmapDrawable(currentUser.bmp_flag));
        
        // 처음부터 다 보이면 되는게 아니므로 어느정도 딜레이를 두고 표시.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                avartar_myinfo_cells = (LinearLayout) getWindow().getDecorView().findViewById(Resource.R("R.id.avartar_myinfo_cells"));
                if (avartar_myinfo_cells != null) avartar_myinfo_cells.setVisibility(View.VISIBLE);
                auth_myinfo_cells = (LinearLayout) getWindow().getDecorView().findViewById(Resource.R("R.id.auth_myinfo_cells"));
                if (auth_myinfo_cells != null) auth_myinfo_cells.setVisibility(View.VISIBLE);
                profileList_myinfo_cells = (LinearLayout) getWindow().getDecorView().findViewById(Resource.R("R.id.profileList_myinfo_cells"));
                if (profileList_myinfo_cells != null) profileList_myinfo_cells.setVisibility(View.VISIBLE);
            }
        });

        iv_private = (ImageView)findViewById(Resource.R("R.id.iv_private"));
        iv_public = (ImageView)findViewById(Resource.R("R.id.iv_public"));
        tv_comment = (TextView)findViewById(Resource.R("R.id.tv_comment"));
        tv_comment.setText(currentUser.comment);
        
        hub_lv_games = (ListView)findViewById(Resource.R("R.id.hub_lv_games"));
        hub_lv_friends = (ListView)findViewById(Resource.R("R.id.hub_lv_friends"));
        profileGamesListViewAdapter = new ProfileGamesListViewAdapter(this);
        profileFriendsListViewAdapter = new ProfileFriendsListViewAdapter(this);
        // Each preview lists at most three rows. clickMoreGames and clickMoreFriends open the full
        // lists.
        profileGamesListViewAdapter.setMaxCount(3); // 최대 3개 까지만 표시
        profileFriendsListViewAdapter.setMaxCount(3); // 최대 3개 까지만 표시
        hub_lv_games.setAdapter(profileGamesListViewAdapter);
        hub_lv_friends.setAdapter(profileFriendsListViewAdapter);
        // position indexes the adapter's rows directly. The tapped item and the parent activity
        // are handed to Dashboard to open the game or profile page.
        hub_lv_games.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GameItem app = profileGamesListViewAdapter.getItem(position);
                Dashboard.startGamePage(getParent(), app);
            }
        });
        hub_lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User friend = profileFriendsListViewAdapter.getItem(position);
                Dashboard.startProfilePage(getParent(), friend);
            }
        });
        
        // The avatar bitmaps are fetched off the UI thread and then drawn on it. The same worker
        // thread then starts refreshProfile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
                final Bitmap pubavatar  = currentUser.getPubavatarBitmap();
                final Bitmap priavatar  = currentUser.getPriavatarBitmap();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy sets these views to null, so a post that arrives after the
                        // page is gone returns here instead of drawing.
                        if (iv_public == null || iv_private == null) return;
                        iv_public.setImageBitmap(Util.setRoundedCornerBitmap(pubavatar, 11.0f, 2));
                        iv_private.setImageBitmap(Util.setRoundedCornerBitmap(priavatar, 11.0f, 2));
                    }
                });
                
                // refreshProfile builds and starts its request on this worker thread. Its
                // callbacks post their UI work back to the UI thread themselves.
                try {
                    refreshProfile();
                } catch ( NullPointerException e ) {
                    // 들어오면서 다른 탭으로 넘어가는 경우에 npe발생할 수 있으니 ignore
                }
            }
        }).start();
        
        // Tapping the public avatar opens its full-size original in the image viewer, and with no
        // original URL the tap does nothing. No tap listener is set on the private avatar in this
        // method.
        iv_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
                String originalURL = currentUser.getURLPubAvatarOrigin();
                if(originalURL!=null)
                    Dashboard.startImageViewerWithUri(ActivityMyInfo.this, Uri.parse(originalURL));
            }
        });
    }
    
    
    @Override
    protected void onStart()
    {
        super.onStart();
        // Only logs whether a user is logged in and whether the intent carried isUILogin. It
        // changes no state.
        if( CSHubInternal.getInstance().isUserLoggedIn()==true && this.getIntent().getBooleanExtra("isUILogin", false)==true ) {
            CSHubInternal.log("mj", "isUILogin true");
        } else {
            CSHubInternal.log("mj", "isUILogin false");
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // With no logged-in user, a loading dialog stays up for 3000 ms through the main handler.
        // After that, ActivityLogin is started as a child of the tab group, with animation set to
        // "no".
        if( CSHubInternal.getInstance().isUserLoggedIn()==false) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // The arguments to show are an empty title, the loading text, an indeterminate
                    // spinner, not cancelable and no cancel listener. The user therefore cannot
                    // dismiss the dialog before the delayed runnable does.
                    UIAssistance.showProgressDialog(ProgressDialog.show(ActivityMyInfo.this.getParent(), "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
                    CSHubInternal.getInstance().getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UIAssistance.dismissProgressDialog();
                            Intent intent = new Intent(getParent(), ActivityLogin.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("animation", "no");
                            ((TabGroupActivity)getParent()).startChildActivity("ActivityLogin", intent);
                        }
                    }, 3000);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared before the chooser opens, so one request opens the
                    // public avatar chooser once rather than on every later resume.
                    if( HubConstant.isShowChangeAvatarActionSheet )
                    {
                        HubConstant.isShowChangeAvatarActionSheet = false;
                        clickEditPublicAvatar(getWindow().getDecorView());
                    }
                    // Both previews are redrawn from whatever their listData currently holds.
                    profileGamesListViewAdapter.notifyDataSetChanged();
                    profileFriendsListViewAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onDestroy()
    {
        // Each field is nulled so that the worker-thread callbacks above skip their UI work once
        // the activity is gone. They do this by null-checking or by catching NullPointerException.
        strMan         = null;
        strWoman       = null;
        strNotSelected = null;
        
        editText_username     = null;
        editText_email        = null;
        editText_gender       = null;
        editText_region       = null;
        editText_phonenumber  = null;
        editText_birthday     = null;
        editText_auth         = null;
        editText_bloodtype    = null;
        statusBarFriendsList  = null;
        navigationTitle       = null;
        iv_private            = null;
        iv_public             = null;
        nationImage           = null;
        tv_comment            = null;
        mImageCaptureUri      = null;
        
        // The item listeners are anonymous classes that hold this activity. They and the adapters
        // are detached from the lists before the references are dropped.
        if (profileGamesListViewAdapter != null)   profileGamesListViewAdapter.destroy();
        if (profileFriendsListViewAdapter != null) profileFriendsListViewAdapter.destroy();
        if (hub_lv_games != null)
        {
            hub_lv_games.setOnItemClickListener(null);
            hub_lv_games.setAdapter(null);
        }
        if (hub_lv_friends != null)
        {
            hub_lv_friends.setOnItemClickListener(null);
            hub_lv_friends.setAdapter(null);
        }
        hub_lv_games                  = null;
        hub_lv_friends                = null;
        profileGamesListViewAdapter   = null;
        profileFriendsListViewAdapter = null;
        vf_more_games                 = null;
        vf_more_friends               = null;
        
        avartar_myinfo_cells    = null;
        auth_myinfo_cells       = null;
        profileList_myinfo_cells = null;
        
        // Called after every field above is cleared, with the whole decor view tree as its root,
        // and before super.onDestroy.
        Util.recursiveRecycle(getWindow().getDecorView());
        
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // An intent with refresh=true names one field in target, which is then redrawn from
        // CurrentUser. target must be present whenever refresh is true, because equals is called
        // on it directly. An unrecognized target changes nothing.
        boolean refresh = intent.getBooleanExtra("refresh", false);
        if (refresh) {
            CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
            String target = intent.getStringExtra("target");
            if (target.equals("email")) {
                editText_email.setText(currentUser.email);
            } else if (target.equals("phone")) {
                editText_phonenumber.setText(currentUser.phonenumber);
            } else if (target.equals("region")) {
                editText_region.setText(currentUser.countryName);
                // The flag view is looked up again by id and shows the flag bitmap for the updated
                // country.
                ImageView nationImage = (ImageView)findViewById(Resource.R("R.id.nationImage"));
                nationImage.setImageDrawable(new BitmapDrawable(currentUser.bmp_flag));
            } else if (target.equals("password")) {
                // 비밀번호는 화면에 표시할 내용이 없음
            } else if (target.equals("birthday")) {
                editText_birthday.setText(currentUser.birthday);
            } else if (target.equals("gender")) {
                if(currentUser.gender.equals("M")) {
                    editText_gender.setText(strMan);
                } else if(currentUser.gender.equals("F")) {
                    editText_gender.setText(strWoman);
                } else {
                    editText_gender.setText(strNotSelected);
                }
                // This is the same lock as in onCreate: once a gender has been saved, the cell can
                // no longer be tapped.
                if( currentUser.gender.equals("M") || currentUser.gender.equals("F")) {
                    hub_myinfo_cell_gender.setClickable(false);
                    hub_myinfo_cell_gender_arrow.setVisibility(View.GONE);
                }
            } else if (target.equals("comment")) {
                tv_comment.setText(currentUser.comment);
            } else if (target.equals("auth")) {
                // Unlike onCreate, this branch and the bloodtype branch do not check for null, so
                // CurrentUser must hold a non-null value before either target is sent.
                if( currentUser.auth.equals("0")) {
                    editText_auth.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_AUTH_EVERYONE")));
                } else if( currentUser.auth.equals("1")) {
                    editText_auth.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_AUTH_FRIENDONLY")));
                } else if( currentUser.auth.equals("2")) {
                    editText_auth.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_AUTH_NONE")));
                }
            } else if (target.equals("bloodtype")) {
                if( currentUser.bloodtype.equals("U")) {
                    editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_NONE")));
                } else if( currentUser.bloodtype.equals("A")) {
                    editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_A")));
                } else if( currentUser.bloodtype.equals("B")) {
                    editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_B")));
                } else if( currentUser.bloodtype.equals("AB")) {
                    editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_AB")));
                } else if( currentUser.bloodtype.equals("O")) {
                    editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_O")));
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Both capture fields are saved so that a recreated activity can still crop the image and,
        // for a camera photo, delete the temp file afterwards.
        outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
        outState.putBoolean("mIsCaptureTempFile", mIsCaptureTempFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle saveInstanceState)
    {
        super.onRestoreInstanceState(saveInstanceState);
        // The flag defaults to false when absent, which means a missing entry never causes a file
        // to be deleted.
        mImageCaptureUri = saveInstanceState.getParcelable("mImageCaptureUri");
        mIsCaptureTempFile = saveInstanceState.getBoolean("mIsCaptureTempFile", false);
    }

    /* KEYPAD OVERRIDE */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only BACK is handled here, and it closes the hub.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true keeps the key from reaching the default handler once closeHub has
            // run.
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the whole hub through the grandparent TabController instead of finishing this page.
     * The cast fails unless the activity sits two levels below that controller.
     */
    @Override
    public void onBackPressed()
    {
        ((TabController)getParent().getParent()).closeHub();
    }

    /**
     * doLogout only queues its work, so the flag is already set before any later tap is handled on
     * the UI thread.
     */
    public void clickBtnLogout(View v)
    {
        if (isClickedLogout == false) {
            doLogout();
            isClickedLogout = true;
        }
    }
    
    public void doLogout()
    {
        // The dialog is built on the parent activity and handed to UIAssistance. Both logout
        // callbacks later dismiss it.
        runOnUiThread(new Runnable() {
            public void run() {
                UIAssistance.showProgressDialog(ProgressDialog.show(ActivityMyInfo.this.getParent(), "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
            }
        });

        final Activity info = this;
        // Both callbacks end on ActivityLogin with isLogout=true. errorCode is 0 on success and -1
        // on failure.
        AsyncLogout asyncLogout = new AsyncLogout(this, new AsyncDelegateLogout() {

            @Override
            public void onSuccess(User user) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            UIAssistance.dismissProgressDialog();
                            Intent intent = new Intent(getParent(), ActivityLogin.class);
                            intent.putExtra("isLogout", true);
                            intent.putExtra("errorCode", 0);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            ((TabGroupActivity)getParent()).startChildActivity("ActivityLogin", intent);
                        } catch ( IllegalArgumentException e ) {
                            // getParent() not attached to a manager
                        }
                    }
                });

                // SessionStore.clear is called right after the screen change is posted, without
                // waiting for it to run. The failure path leaves the stored session as it is.
                SessionStore.clear(info);
            }

            @Override
            public void onFail(Object returnObj, String code, String message) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        UIAssistance.dismissProgressDialog();
                        Intent intent = new Intent(getParent(), ActivityLogin.class);
                        intent.putExtra("isLogout", true);
                        intent.putExtra("errorCode", -1);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ((TabGroupActivity)getParent()).startChildActivity("ActivityLogin", intent);
                    }
                });
            }
        });

        // request() starts the logout. The dialog shown above stays up until one of the callbacks
        // dismisses it.
        asyncLogout.request();
    }

    public void clickEditPrivateAvatar(View targetView)
    {
        // The order of the entries must match the switch below: item 0 is the camera, item 1 the
        // gallery, and item 2 reuses the public avatar.
        String[] selection = new String[3];
        selection[0] = getString(Resource.R("R.string.HUB_MYINFO_TEXT_TAKE_A_PHOTO"));
        selection[1] = getString(Resource.R("R.string.HUB_MYINFO_TEXT_TAKE_A_GALLERY"));
        selection[2] = getString(Resource.R("R.string.HUB_MYINFO_TEXT_USE_PUBLIC"));
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getParent(), android.R.layout.select_dialog_item, selection);
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getParent());
        alt_bld.setTitle(getString(Resource.R("R.string.HUB_MYINFO_TEXT_SELECT_PRIVATE")));
        // -1 means no item starts checked. The first tap cancels the dialog and then acts on that
        // index. Camera and gallery use the private pick codes, so their results are later cropped
        // and uploaded as the private avatar.
        alt_bld.setSingleChoiceItems(adapter, -1, 
            new DialogInterface.OnClickListener() {
                public void onClick(
                       DialogInterface dialog, int item ) 
                {
                    dialog.cancel();
                       // Do something with the selection
                       switch( item ) {
                           case 0:
                               doTakePhotoAction(CODE_PRIVATE_AVATAR_PICK_FROM_CAMERA);
                               break;
                           case 1:
                               doTakeAlbumAction(CODE_PRIVATE_AVATAR_PICK_FROM_ALBUM);
                               break;
                           case 2:
                               doTakePublicAvatar();
                               break;
                       }
                }
        } );
        AlertDialog alert = alt_bld.create();
        alert.show();
       
    }

    public void clickEditPublicAvatar(View targetView)
    {
        // This is the same chooser as the private one, except that item 2 opens the game character
        // list. The public pick codes send the results to the public avatar.
        String[] selection = new String[3];
        selection[0] = getString(Resource.R("R.string.HUB_MYINFO_TEXT_TAKE_A_PHOTO"));
        selection[1] = getString(Resource.R("R.string.HUB_MYINFO_TEXT_TAKE_A_GALLERY"));
        selection[2] = getString(Resource.R("R.string.HUB_MYINFO_TEXT_SELECT_CHARACTER"));
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getParent(), android.R.layout.select_dialog_item, selection);
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getParent());
        alt_bld.setTitle(getString(Resource.R("R.string.HUB_MYINFO_TEXT_PUBLIC_AVATAR")));
        alt_bld.setSingleChoiceItems(adapter, -1, 
            new DialogInterface.OnClickListener() {
                public void onClick(
                       DialogInterface dialog, int item ) 
                {
                    dialog.cancel();
                       // Do something with the selection
                       switch( item ) {
                           case 0:
                               doTakePhotoAction(CODE_PUBLIC_AVATAR_PICK_FROM_CAMERA);
                               break;
                           case 1:
                               doTakeAlbumAction(CODE_PUBLIC_AVATAR_PICK_FROM_ALBUM);
                               break;
                           case 2:
                               doTakeGameCharacter();
                               break;
                       }
                }
        } );
        AlertDialog alert = alt_bld.create();
        alert.show();
       
    }

    public void clickEditComment(View targetView)
    {
        // Each edit tap opens one editor activity with no extras. A field on this page is redrawn
        // only when an intent with refresh and the matching target reaches onNewIntent.
        Intent intent = new Intent(getParent(), ActivityAccountEditComment.class);
        startActivity(intent);
    }

    public void clickEditEmail(View targetView)
    {
        Intent intent = new Intent(getParent(), ActivityAccountEditEmail.class);
        startActivity(intent);
    }

    public void clickEditPhone(View targetView)
    {
        Intent intent = new Intent(getParent(), ActivityAccountEditPhone.class);
        startActivity(intent);
    }

    public void clickEditRegion(View targetView)
    {
        Intent intent = new Intent(getParent(), ActivityAccountEditRegion.class);
        startActivity(intent);
    }

    public void clickEditPassword(View targetView)
    {
        Intent intent = new Intent(getParent(), ActivityAccountEditPassword.class);
        startActivity(intent);
    }

    public void clickEditBirthday(View targetView)
    {
        Intent intent = new Intent(getParent(), ActivityAccountEditBirthday.class);
        startActivity(intent);
    }

    public void clickEditGender(View targetView)
    {
        Intent intent = new Intent(getParent(), ActivityAccountEditGender.class);
        startActivity(intent);
    }
    
    public void clickEditAuth(View targetView)
    {
        Intent intent = new Intent(getParent(), ActivityAccountEditAuth.class);
        startActivity(intent);
    }
       
    public void clickEditBloodtype(View targetView)
    {
        Intent intent = new Intent(getParent(), ActivityAccountEditBloodtype.class);
        startActivity(intent);
    }    
    
    //--------------------------------------------------------------------------
    //-------------------------------- Avatar ----------------------------------
    //--------------------------------------------------------------------------
    
    private void doTakeGameCharacter() 
    {
        // Started through the parent TabGroupActivity. The result comes back to
        // handleActivityResult under code 1, which reads an icon extra from it.
        Intent intent = new Intent(this, ActivityAccountEditPubavatar.class);
        ((TabGroupActivity)getParent()).startActivityForResult(intent, CODE_PUBLIC_AVATAR_PICK_FROM_GAME_CHARACTER);
    }
    
    private void doTakePhotoAction(int respondCode) 
    {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        // 임시로 사용할 파일의 경로를 생성
        String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        boolean sdcardReady = com.daldavel.hub.util.Util.sdcardReady(CSHubInternal.getInstance().getMainActivity());
        if( sdcardReady == true ) {
            CSHubInternal.log("mj", "sdcardReady true");
            mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
        } else {
            CSHubInternal.log("mj", "sdcardReady flase");
            mImageCaptureUri = Uri.fromFile(new File(getCacheDir(), url));
        }
        
        // Marks the Uri as a temp file of this class, so the crop handler deletes it afterwards.
        // EXTRA_OUTPUT asks the camera to write the full photo to that file, which the crop step
        // then reads through mImageCaptureUri.
        mIsCaptureTempFile = true;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        intent.putExtra("return-data", true);

        // respondCode is passed on unchanged, so the result returns under whichever public or
        // private pick code the chooser gave.
        TabGroupActivity parentActivity =  (TabGroupActivity)getParent();
        parentActivity.startActivityForResult(intent, respondCode);
    }
    
    private void doTakeAlbumAction( int respondCode) 
    {
        // The picked image's Uri comes back as the result intent's data. handleActivityResult
        // stores it in mImageCaptureUri and clears the temp flag.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        
        TabGroupActivity parentActivity =  (TabGroupActivity)getParent();
        parentActivity.startActivityForResult(intent, respondCode);
    }
    
    /**
     * Makes the private avatar the same as the public one by sending the public avatar's URL
     * rather than image bytes. The dialog is posted to the UI thread, the network call runs on a
     * new thread, and the outcome is applied back on the UI thread.
     */
    private void doTakePublicAvatar()
    {
        runOnUiThread(new Runnable() {
            public void run() {
                UIAssistance.showProgressDialog(ProgressDialog.show(ActivityMyInfo.this.getParent(), "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = CSHubInternal.getInstance().getCurrentUser().pubavatar;
                // The URL's bytes in the platform default charset are Base64-encoded for the body,
                // and the MD5 hash is taken from the same bytes. pubavatar must be non-null.
                byte[] byteArr = url.getBytes();
                String data = new String(Util.encodeBase64(byteArr));
                String hash = Util.getMD5Hash(byteArr);

                final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
                RosemaryWSAccount wsaccount = new RosemaryWSAccount();
                final HashMap<String, String> returnObj = wsaccount.privateAvatarModify(currentUser, "url", data, hash);

                runOnUiThread(new Runnable() {
                    public void run() {
                        // With result "100", the bitmap currently shown in the public view is
                        // copied into the private view and into CurrentUser, and privavatar is
                        // taken from the response. The public view's drawable must be a
                        // BitmapDrawable for the cast. "240" shows its own message, and anything
                        // else, including a missing result key, shows the offline message.
                        if (returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
                            BitmapDrawable bd = (BitmapDrawable)iv_public.getDrawable();
                            iv_private.setImageBitmap(Util.setRoundedCornerBitmap(bd.getBitmap(), 11.0f, 2));

                            currentUser.privavatar = returnObj.get("privavatar");
                            currentUser.bmp_privavatar = bd.getBitmap();
                        } else if (returnObj.containsKey("result") && returnObj.get("result").equals("240")) {
                            int resCode = Resource.R("R.string.HUB_MYINFO_TEXT_NOT_PUBLIC_AVARTAR_URL");
                            UIAssistance.showToast(getApplicationContext(), getResources().getString(resCode));
                        } else {
                            int resCode = Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE");
                            UIAssistance.showToast(getApplicationContext(), getResources().getString(resCode));
                        }

                        // Placed after all three branches, so the dialog is dismissed whatever the
                        // result.
                        UIAssistance.dismissProgressDialog();
                    }
                });
            }
        }).start();
    }
    
    /**
     * Uploads a new private avatar bitmap. The dialog is posted to the UI thread, scaling,
     * encoding and the network call run on a new thread, and the result is applied on the UI
     * thread, where the dialog is also dismissed.
     */
    private void setPrivateAvatarWithBitmap(final Bitmap bitmap)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                UIAssistance.showProgressDialog(ProgressDialog.show(ActivityMyInfo.this.getParent(), "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                Util.getByteArrFromBitmap(bitmap);
                
                // 웹서버에 업로드하고 리턴값으로  bmp_priavatar에 넣어버리는게 더 바람직 할 듯..?     
                // 지금은 일단 100x100으로 리사이징 개념으로 비트맵을 새로 만들어서 교체
                final Bitmap sizeDown = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                
                // 업로드용
                byte[] byteArr = Util.getByteArrFromBitmap(bitmap);
                // The full-size bitmap is Base64-encoded for upload and hashed from the same raw
                // bytes, but CurrentUser keeps only the 100x100 copy. A 500x500 crop, for example,
                // is stored at one fifth of its side.
                String data = new String(Util.encodeBase64(byteArr));
                String hash = Util.getMD5Hash(byteArr);

                final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
                RosemaryWSAccount wsaccount = new RosemaryWSAccount();
                // The call runs synchronously on this worker thread and returns its fields as a
                // map. Mode "image" sends pixel data, unlike the "url" mode of doTakePublicAvatar.
                final HashMap<String, String> returnObj = wsaccount.privateAvatarModify(currentUser, "image", data, hash);

                runOnUiThread(new Runnable() {
                    public void run() {
                        // On "100", the private view shows the uploaded bitmap and CurrentUser
                        // takes the response's privavatar value. Any other result, or a missing
                        // key, shows the offline message.
                        if (returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
                            iv_private.setImageBitmap(Util.setRoundedCornerBitmap(bitmap, 11.0f, 2));

                            currentUser.privavatar = returnObj.get("privavatar");
                            currentUser.bmp_privavatar = sizeDown;
                        } else {
                            int resCode = Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE");
                            UIAssistance.showToast(getApplicationContext(), getResources().getString(resCode));
                        }

                        UIAssistance.dismissProgressDialog();
                    }
                });
            }
        }).start();
    }
    
    /**
     * Public counterpart of setPrivateAvatarWithBitmap, using the same threads, dialog and 100x100
     * copy.
     */
    private void setPublicAvatarWithBitmap(final Bitmap bitmap)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                UIAssistance.showProgressDialog(ProgressDialog.show(ActivityMyInfo.this.getParent(), "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                Util.getByteArrFromBitmap(bitmap);

                // 웹서버에 업로드하고 리턴값으로  bmp_pubavatar에 넣어버리는게 더 바람직 할 듯..?     
                // 지금은 일단 100x100으로 리사이징 개념으로 비트맵을 새로 만들어서 교체
                final Bitmap sizeDown = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                
                // 업로드용
                byte[] byteArr = Util.getByteArrFromBitmap(bitmap);
                String data = new String(Util.encodeBase64(byteArr));
                String hash = Util.getMD5Hash(byteArr);

                final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
                RosemaryWSAccount wsaccount = new RosemaryWSAccount();
                // Mode "public" selects the public avatar. On "100", the value under the
                // response's privavatar key is stored as pubavatar.
                final HashMap<String, String> returnObj = wsaccount.privateAvatarModify(currentUser, "public", data, hash);

                runOnUiThread(new Runnable() {
                    public void run() {
                        if (returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
                            iv_public.setImageBitmap(Util.setRoundedCornerBitmap(bitmap, 11.0f, 2));

                            currentUser.pubavatar = returnObj.get("privavatar");
                            currentUser.bmp_pubavatar = sizeDown;
                            
                            // Runs after CurrentUser has been updated, because callbackForJNI
                            // reads the current user again.
                            callbackForJNI();
                            
                        } else {
                            int resCode = Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE");
                            UIAssistance.showToast(getApplicationContext(), getResources().getString(resCode));
                        }

                        UIAssistance.dismissProgressDialog();
                    }
                });
            }
        }).start();
    }
    
    /**
     * Second half of the avatar flow, handling results that the parent TabGroupActivity routes
     * back here. A camera or album result leads to a crop request, and the crop result leads to an
     * upload.
     */
    @Override
    void handleActivityResult( int requestCode, int resultCode, Intent intent ) 
    {
        // Any result other than RESULT_OK, such as a cancelled camera, gallery or crop, returns at
        // once, leaving the avatars and mImageCaptureUri as they were.
        if ( resultCode != RESULT_OK ) {
            return;
        }

        switch ( requestCode ) {
            // The game character screen returns its icon bytes directly, so no crop step follows.
            // A null intent throws NullPointerException here, which is caught and ends the handler
            // with nothing changed. This branch updates only the view and then notifies the native
            // side.
            case CODE_PUBLIC_AVATAR_PICK_FROM_GAME_CHARACTER : {            
                byte[] iconByte = null;
                
                try {
                    intent.getStringExtra("url");
                    iconByte = intent.getByteArrayExtra("icon");
                     
                    CSHubInternal.log("mj", "CODE_PUBLIC_AVATAR");
                    iv_public.setImageBitmap(Util.setRoundedCornerBitmap(Util.getBitmapFromByteArr(iconByte), 11.0f, 2));
                    
                    // 변경된 공개 아바타를 JNI 콜백으로 알림
                    callbackForJNI();

                } catch( NullPointerException e ) {
                    return;
                }
                break;
            }
            // Album picks fall through into the camera cases after the chosen image's Uri replaces
            // the capture Uri. The temp flag is cleared so that the crop result will not delete
            // the user's own image.
            case CODE_PUBLIC_AVATAR_PICK_FROM_ALBUM :
            case CODE_PRIVATE_AVATAR_PICK_FROM_ALBUM : {
                mImageCaptureUri = intent.getData();
                mIsCaptureTempFile = false;
                //break 하지 않는다
            }
            case CODE_PUBLIC_AVATAR_PICK_FROM_CAMERA :
            case CODE_PRIVATE_AVATAR_PICK_FROM_CAMERA : {
                // Asks for a square region scaled to 500x500, with the cropped bitmap returned in
                // the result extras rather than written to a file.
                Intent data = new Intent("com.android.camera.action.CROP");
                data.setDataAndType(mImageCaptureUri, "image/*");
                data.putExtra("aspectX", 1);
                data.putExtra("aspectY", 1);
                data.putExtra("outputX", 500);
                data.putExtra("outputY", 500);
                data.putExtra("scale", true);
                data.putExtra("return-data", true);

                TabGroupActivity parentActivity =  (TabGroupActivity)getParent();
                
                Intent i = new Intent(data);
                try{
                    // result가 오면 다시 이 메소드가 불리므로
                    // 크롭용 요청 코드를 따로 두어서 activity별로 돌 수 있도록 한다.
                    if( requestCode == CODE_PUBLIC_AVATAR_PICK_FROM_ALBUM || requestCode == CODE_PUBLIC_AVATAR_PICK_FROM_CAMERA ) {
                        // Example: a private camera pick returns with code 5 and is sent to crop
                        // as 7. The crop result with code 7 then reaches
                        // setPrivateAvatarWithBitmap below.
                        parentActivity.startActivityForResult(i, CODE_PUBLIC_AVATAR_CROP_FROM_CAMERA);
                    } else if( requestCode == CODE_PRIVATE_AVATAR_PICK_FROM_ALBUM || requestCode == CODE_PRIVATE_AVATAR_PICK_FROM_CAMERA ) {
                        parentActivity.startActivityForResult(i, CODE_PRIVATE_AVATAR_CROP_FROM_CAMERA);
                    }
                } catch( ActivityNotFoundException e ) {
                    // With no crop activity, the uncropped image is uploaded as it is. It is first
                    // decoded as a plain file path, which covers the camera temp file, then
                    // through the content resolver. If both attempts give null, nothing is
                    // uploaded.
                    e.printStackTrace();
                    
                    // 크롭이 안될 경우 원본 파일을 디코딩
                    File f = new File(mImageCaptureUri.getPath());
                    Bitmap photo = BitmapFactory.decodeFile(f.getAbsolutePath());
                    if (photo == null) {
                        try {
                            photo = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri);
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                    if (photo == null) {
                        break;
                    }
                    
                    CSHubInternal.log("mj", "respond code : " + requestCode + "/" + photo.getWidth() + "/" + photo.getHeight());
                    
                    // requestCode in this branch is still a pick code, never a crop code, so
                    // the pick codes choose which avatar the decoded photo is uploaded as.
                    if( requestCode == CODE_PUBLIC_AVATAR_PICK_FROM_ALBUM || requestCode == CODE_PUBLIC_AVATAR_PICK_FROM_CAMERA ) {
                        setPublicAvatarWithBitmap(photo);
                    } else if( requestCode == CODE_PRIVATE_AVATAR_PICK_FROM_ALBUM || requestCode == CODE_PRIVATE_AVATAR_PICK_FROM_CAMERA ) {
                        setPrivateAvatarWithBitmap(photo);
                    }
                }
                
                break;
            }
            
            case CODE_PUBLIC_AVATAR_CROP_FROM_CAMERA :
            case CODE_PRIVATE_AVATAR_CROP_FROM_CAMERA : {
                // The cropped bitmap comes back under "data" because return-data was set. With no
                // extras nothing is uploaded, but the temp-file check below still runs.
                Bundle extras = intent.getExtras();
                if ( extras != null ) {
                    Bitmap photo = extras.getParcelable("data");

                    CSHubInternal.log("mj", "respond code : " + requestCode + "/" + photo.getWidth() + "/" + photo.getHeight());
                    
                    if( requestCode == CODE_PUBLIC_AVATAR_CROP_FROM_CAMERA) {
                        setPublicAvatarWithBitmap(photo);
                    } else if( requestCode == CODE_PRIVATE_AVATAR_CROP_FROM_CAMERA ) {
                        setPrivateAvatarWithBitmap(photo);
                    }

                }
                
                // The file behind mImageCaptureUri is deleted after a crop only when it was a
                // camera temp file; a path taken from an album Uri is kept.
                File f = new File(mImageCaptureUri.getPath());
                if (mIsCaptureTempFile && f.exists()) {
                    f.delete();
                }
                
                break;
            }
            default : {
                break;
            }
        }
    }


    // 프로파일
    public void refreshProfile()
    {
        // Requests the current user's own profile together with the games and friends previews.
        // Both callbacks post their view changes to the UI thread.
        AsyncFriendProfile asyncFriendProfile = new AsyncFriendProfile(this, new AsyncDelegateFriendProfile() {
            @Override
            public void onSuccess(final User user, final ArrayList<User> friends, final int friends_count, final ArrayList<GameItem> games, final int games_count) {
                // Heights come from the rows actually returned, while the switchers below use the
                // server's totals. Example: games_count 5 with three rows returned gives a list of
                // 3 × cell_height and shows child 3, and games_count 0 shows child 1.
                final int heightOfProfileGames   = games.size()   * cell_height;
                final int heightOfProfileFriends = friends.size() * cell_height;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	try {
	                        // Rows are appended directly to each adapter's listData, after any
	                        // rows it already holds.
	                        for (int i = 0; i < games.size(); ++i) {
	                            profileGamesListViewAdapter.listData.add(games.get(i));
	                        }
	                        for (int i = 0; i < friends.size(); ++i) {
	                            profileFriendsListViewAdapter.listData.add(friends.get(i));
	                        }
	
	                        navigationTitle.setText(user.nickname);
	                        // Setting height on the existing LayoutParams sizes each list to
	                        // exactly its returned rows.
	                        hub_lv_games.getLayoutParams().height = heightOfProfileGames;
	                        hub_lv_friends.getLayoutParams().height = heightOfProfileFriends;
	                        if (games_count == 0) {
	                            vf_more_games.setDisplayedChild(1);
	                        } else if( games_count <= 3 ) {
	                            vf_more_games.setDisplayedChild(2);
	                        } else {
	                            vf_more_games.setDisplayedChild(3);
	                        }
	                        if (friends_count == 0) {
	                            vf_more_friends.setDisplayedChild(1);
	                        } else if( friends_count <= 3 ) {
	                            vf_more_friends.setDisplayedChild(2);
	                        } else {
	                            vf_more_friends.setDisplayedChild(3);
	                        }
                    	} catch ( NullPointerException e ) {
                    		// 들어오면서 다른 탭으로 넘어가는 경우
                    	}
                    }
                });
            }

            @Override
            public void onFail(Object returnObj, String code, String message) {
                // On failure, both switchers show child 1, the same child used for a zero count.
                // The null check covers an activity that has already been destroyed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (vf_more_games == null || vf_more_friends == null) return;
                        vf_more_games.setDisplayedChild(1);
                        vf_more_friends.setDisplayedChild(1);
                    }
                });
            }
        });
        
        CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
        // Both trailing arguments are 3, the same number the adapters use in setMaxCount.
        asyncFriendProfile.request(currentUser, currentUser.uid, 3, 3);
    }
    
    public void clickMoreGames(View targetView)
    {
        // The whole CurrentUser is sent as the "user" extra, and the screen is started from the
        // parent activity. clickMoreFriends below does the same for the friends list.
        CurrentUser aUser = CSHubInternal.getInstance().getCurrentUser();
        Intent intentAction = new Intent(getParent(), ActivityFriendsInfoProfileMoreGames.class);
        intentAction.putExtra("user", aUser);
        getParent().startActivity(intentAction);
    }
    
    public void clickMoreFriends(View targetView)
    {
        CurrentUser aUser = CSHubInternal.getInstance().getCurrentUser();
        Intent intentAction = new Intent(getParent(), ActivityFriendsInfoProfileMoreFriends.class);
        intentAction.putExtra("user", aUser);
        getParent().startActivity(intentAction);
    }
    
    /*
     * 공개 아바타 변경에 성공했을 때 JNI 쪽으로 아바타 다운로드 이벤트와
     * 공개 아바타 변경 명령 콜백을 전달.
     */
    private void callbackForJNI()
    {
        CSHubInternal.log("mj", "callbackForJNI");
        CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
        // After the avatar type, parameters are added in a fixed order: the CurrentUser object's
        // hashCode, its uid, the constant 1 and the 100px size name. The avatar download event is
        // fired before the PublicAvatarModify command is posted with 0.
        HubParamFactory paramForPub = new HubParamFactory();
        paramForPub.AddParamType(HubParamFactory.ParamType.HubParamAvatar);
        paramForPub.AddParam(String.valueOf(currentUser.hashCode()));
        paramForPub.AddParam(String.valueOf(currentUser.uid));
        paramForPub.AddParam(String.valueOf(1));
        paramForPub.AddParam(CSHubType.HubUserAvatarSize.HubUserAvatarSize_100px.name());
        HubConstant.HubEventCallback(CSHubType.HubEventType.HubEventType_LoginAvatarDownload, paramForPub);
        
        HubConstant.postHandlerForCallback(CSHubType.HubCommandType.HubCommandType_PublicAvatarModify, 0);
    }
    
    public void wow( View view )
    {   
        // Reachable only in debug mode, since onCreate hides the button otherwise. Two entries are
        // listed, and only item 0 has a case, which opens ActivityDirectMessage.
        String[] selection = new String[2];
        selection[0] = "쪽지";
        selection[1] = "친구요청";

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getParent(), android.R.layout.select_dialog_item, selection);
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getParent());
        alt_bld.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.cancel();
                // Do something with the selection
                switch (item) {
                case 0:
                    Intent intent = new Intent(ActivityMyInfo.this, ActivityDirectMessage.class);
                    startActivity(intent);
                    break;
                }
            }
        });
        AlertDialog alert = alt_bld.create();
        alert.show();
    }
}
