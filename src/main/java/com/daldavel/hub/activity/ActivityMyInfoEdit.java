/*
 * Shows the signed-in user's profile, read from the shared current-user object, and lets the user
 * change it. Each text row opens its own editing screen. When that screen comes back through
 * onNewIntent with a "refresh" flag and a "target" name, only the matching row is re-read from the
 * current user. Avatar edits run as a chain of activity results: pick from the camera or gallery,
 * then crop, then send the bitmap to the account web service on a worker thread. A progress dialog
 * is shown before the upload and dismissed on the UI thread after it. mImageCaptureUri carries the
 * image location between these steps and across saved instance state.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.jni.HubParamFactory;
import com.daldavel.hub.rosemary.RosemaryWSAccount;
import com.daldavel.hub.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ActivityMyInfoEdit extends Activity {
	/**
	 * Request codes route onActivityResult. A public pick (2 or 3) leads to crop code 4, and a
	 * private pick (5 or 6) leads to crop code 7. Code 1 is the game-character screen, which
	 * returns an icon directly and is never cropped.
	 */
	public static final int CODE_PUBLIC_AVATAR_PICK_FROM_GAME_CHARACTER = 1;
	public static final int CODE_PUBLIC_AVATAR_PICK_FROM_CAMERA    = 2;		// 일반 카메라에서 사진 가져오기
	public static final int CODE_PUBLIC_AVATAR_PICK_FROM_ALBUM  = 3;		// 앨범에서 사진 가져오기
	public static final int CODE_PUBLIC_AVATAR_CROP_FROM_CAMERA    = 4;		// 크롭하기
	public static final int CODE_PRIVATE_AVATAR_PICK_FROM_CAMERA = 5;		// 프라이빗 아바타 카메라에서 사진 촬영하기
	public static final int CODE_PRIVATE_AVATAR_PICK_FROM_ALBUM = 6;		// 프라이빗 아바타 갤러리에서 사진 가져오기
	public static final int CODE_PRIVATE_AVATAR_CROP_FROM_CAMERA = 7;		// 프라이빗 아바타 촬영된 사진 크롭하기
	
	
	private String strMan;
	private String strWoman;
	private String strNotSelected;
	
	/**
	 * Set by doTakePhotoAction before the camera starts, replaced by the gallery result's data
	 * URI, and read again when the crop result arrives. It is saved in onSaveInstanceState so that
	 * a recreated activity still has it mid-chain.
	 */
	private Uri mImageCaptureUri;
	
	private TextView editText_username;
	private TextView editText_email;
	private TextView editText_gender;
	private TextView editText_region;
	private TextView editText_phonenumber;
	private TextView editText_birthday;
	private TextView editText_auth;
	private TextView editText_bloodtype;
	private RelativeLayout hub_myinfo_cell_gender;
	/**
	 * Static, so every instance shares it; onCreate overwrites it with 52dp converted to pixels
	 * plus 3, and it is only logged here.
	 */
	private static int cell_height = 76;
	
	private TextView navigationTitle;
	private ImageView iv_public;
	private ImageView nationImage;
	private TextView tv_comment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate and setContentView, so that the
		// inflated layout picks it up.
		this.setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		this.setContentView(Resource.R("R.layout.hub_activity_my_info_edit"));
		
		strMan = getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_MAN"));
		strWoman = getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_WOMAN"));
		strNotSelected = getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_NOT"));
		// Example: at a display density of 2.0, 52dp is 104 px, so cell_height becomes 107.
		cell_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics()) + 3;
		CSHubInternal.log("mj", "cell height is :" + cell_height);
		
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		
		navigationTitle = (TextView)this.findViewById(Resource.R("R.id.navigationTitle"));
		navigationTitle.setText(currentUser.nickname);
		
		editText_username = (TextView)findViewById(Resource.R("R.id.editText_username"));
		editText_email = (TextView)findViewById(Resource.R("R.id.editText_email"));
		editText_gender = (TextView)findViewById(Resource.R("R.id.editText_gender"));
		editText_region = (TextView)findViewById(Resource.R("R.id.editText_region"));
		editText_phonenumber = (TextView)findViewById(Resource.R("R.id.editText_phonenumber"));
		editText_birthday = (TextView)findViewById(Resource.R("R.id.editText_birthday"));
		editText_auth = (TextView)findViewById(Resource.R("R.id.editText_auth"));
		editText_bloodtype = (TextView)findViewById(Resource.R("R.id.editText_bloodtype"));
		
		editText_email.setText(currentUser.email);
		
		// "M" and "F" map to the localized man/woman strings; any other value shows "not
		// selected". gender must be non-null, since equals is called on it directly.
		if(currentUser.gender.equals("M"))
			editText_gender.setText(strMan);
		else if(currentUser.gender.equals("F"))
			editText_gender.setText(strWoman);
		else
			editText_gender.setText(strNotSelected);
		
		editText_username.setText(currentUser.nickname);
		editText_region.setText(currentUser.countryName);
		editText_phonenumber.setText(currentUser.phonenumber);
		editText_birthday.setText(currentUser.birthday);
		
		hub_myinfo_cell_gender = (RelativeLayout)findViewById(Resource.R("R.id.hub_myinfo_cell_gender"));
		editText_username.setTextColor(Color.parseColor("#FFFFFF"));
		// Once gender is M or F, the gender row stops taking clicks and its text turns white. An
		// unset gender leaves the row clickable so it can still be chosen.
		if(currentUser.gender.equals("M") || currentUser.gender.equals("F"))
		{
			hub_myinfo_cell_gender.setClickable(false);
			editText_gender.setTextColor(Color.parseColor("#FFFFFF") );
		}
		
		// null or "0" shows everyone, "1" shows friends only and "2" shows none. Any other value
		// leaves the text the layout started with.
		if(currentUser.auth == null || currentUser.auth.equals("0")){
			editText_auth.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_AUTH_EVERYONE")));
		}else{
			if(currentUser.auth.equals("1")){
				editText_auth.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_AUTH_FRIENDONLY")));
			}else if(currentUser.auth.equals("2")){
				editText_auth.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_AUTH_NONE")));
			}
		}
		
		// null or "U" shows no blood type; A, B, AB and O each get their own string, and other
		// values leave the text unchanged.
		if(currentUser.bloodtype == null || currentUser.bloodtype.equals("U")){
			editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_NONE")));
		}else{
			if(currentUser.bloodtype.equals("A")){
				editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_A")));
			}else if(currentUser.bloodtype.equals("B")){
				editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_B")));
			}else if(currentUser.bloodtype.equals("AB")){
				editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_AB")));
			}else if(currentUser.bloodtype.equals("O")){
				editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_O")));
			}
		}
		
		nationImage = (ImageView)findViewById(Resource.R("R.id.nationImage"));
		nationImage.setImageDrawable(new BitmapDrawable(currentUser.bmp_flag));
		
		iv_public = (ImageView) findViewById(Resource.R("R.id.iv_public"));
		tv_comment = (TextView) findViewById(Resource.R("R.id.tv_comment"));
		tv_comment.setText(currentUser.comment);
		
		// The public avatar bitmap is fetched on a worker thread and handed to the UI thread,
		// because views may only be changed there.
		new Thread(new Runnable() {
			public void run() {
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				final Bitmap pubavatar = currentUser.getPubavatarBitmap();
				
				ActivityMyInfoEdit.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// onDestroy nulls iv_public, so a fetch that finishes after the activity
						// is gone skips the update instead of touching a cleared field.
						if (iv_public != null)
							iv_public.setImageBitmap(Util.setRoundedCornerBitmap(pubavatar, 11, 2));
					}
				});
			}
		}).start();

		// Tapping the public avatar opens the image viewer on the original-size URL, and does
		// nothing when the user has no such URL.
		iv_public.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				String url = currentUser.getURLPubAvatarOrigin();
				if (url != null) {
					Dashboard.startImageViewerWithUri(ActivityMyInfoEdit.this, Uri.parse(url));
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Dropping these references lets the destroyed activity's views be released. Posted
		// runnables that check for null then see the activity as gone. recursiveRecycle walks the
		// decor view before super.onDestroy runs.
		strMan = null;
		strWoman = null;
		strNotSelected = null;
		editText_username = null;
		editText_email = null;
		editText_gender = null;
		editText_region = null;
		editText_phonenumber = null;
		editText_birthday = null;
		editText_auth = null;
		editText_bloodtype = null;
		navigationTitle = null;
		iv_public = null;
		nationImage = null;
		tv_comment = null;
		mImageCaptureUri = null;
		Util.recursiveRecycle(getWindow().getDecorView());
		
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Android delivers a new intent here when a running instance is reused instead of
		// recreated. Without "refresh" set to true nothing is updated.
		boolean refresh = intent.getBooleanExtra("refresh", false);
		
		if(refresh){
			CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
			// When refresh is true, "target" must be present, because equals is called on it.
			// Unknown target names fall through every branch and change nothing.
			String target = intent.getStringExtra("target");
			if(target.equals("email")){
				editText_email.setText(currentUser.email);
			}else if(target.equals("phone")){
				editText_phonenumber.setText(currentUser.phonenumber);
			}else if(target.equals("region")) {
				editText_region.setText(currentUser.countryName);
				ImageView nationImage = (ImageView)findViewById(Resource.R("R.id.nationImage"));
				nationImage.setImageDrawable(new BitmapDrawable(currentUser.bmp_flag));
			}else if(target.equals("password")) {
				
			}else if(target.equals("birthday")) {
				editText_birthday.setText(currentUser.birthday);
			}else if(target.equals("gender")) {
				if(currentUser.gender.equals("M"))
					editText_gender.setText(strMan);
				else if(currentUser.gender.equals("F"))
					editText_gender.setText(strWoman);
				else
					editText_gender.setText(strNotSelected);
				
				// This only ever disables the gender row; a gender that is not M or F leaves the
				// row's current clickable state as it is.
				if(currentUser.gender.equals("M") || currentUser.gender.equals("F"))
				{
					hub_myinfo_cell_gender.setClickable(false);
				}
			}else if(target.equals("comment")){
				tv_comment.setText(currentUser.comment);
			}else if(target.equals("auth")){
				// Unlike onCreate, this branch calls equals on auth without a null check, so auth
				// must be set when target is "auth".
				if(currentUser.auth.equals("0")){
					editText_auth.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_AUTH_EVERYONE")));
				}else if(currentUser.auth.equals("1")){
					editText_auth.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_AUTH_FRIENDONLY")));
				}else if(currentUser.auth.equals("2")){
					editText_auth.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_AUTH_NONE")));
				}
			}else if(target.equals("bloodtype")){
				// bloodtype must be non-null here for the same reason; an unmatched value keeps
				// the previous text.
				if(currentUser.bloodtype.equals("U")){
					editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_NONE")));
				}else if(currentUser.bloodtype.equals("A")){
					editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_A")));
				}else if(currentUser.bloodtype.equals("B")){
					editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_B")));
				}else if(currentUser.bloodtype.equals("AB")){
					editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_AB")));
				}else if(currentUser.bloodtype.equals("O")){
					editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_O")));
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The Uri is stored as its string form and parsed back in onRestoreInstanceState. Without
		// this, a camera result arriving after the process is recreated would find the field null.
		if (mImageCaptureUri != null)
			outState.putString("mImageCaptureUri", mImageCaptureUri.toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle saveInstanceState) {
		super.onRestoreInstanceState(saveInstanceState);
		String savedUri = saveInstanceState.getString("mImageCaptureUri");
		if (savedUri != null)
			mImageCaptureUri = Uri.parse(savedUri);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and routed to onBackPressed, which only finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Offers three choices for the private avatar: camera, gallery, or reusing the current public
	 * avatar. -1 means no item starts selected. The dialog is cancelled before the chosen action
	 * starts, so it is gone before another screen opens.
	 */
	public void clickEditPrivateAvatar(View targetView) {
		String[] selection = new String[] {
				getString(Resource.R("R.string.HUB_MYINFO_TEXT_TAKE_A_PHOTO")),
				getString(Resource.R("R.string.HUB_MYINFO_TEXT_TAKE_A_GALLERY")),
				getString(Resource.R("R.string.HUB_MYINFO_TEXT_USE_PUBLIC"))
		};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, selection);
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		
		alt_bld.setTitle(getString(Resource.R("R.string.HUB_MYINFO_TEXT_SELECT_PRIVATE")));
		alt_bld.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.cancel();
				switch (item) {
				case 0:
					doTakePhotoAction(CODE_PRIVATE_AVATAR_PICK_FROM_CAMERA);
					break;
				case 1:
					doTakeAlbumAction(CODE_PRIVATE_AVATAR_PICK_FROM_ALBUM);
					break;
				case 2:
					doTakePublicAvatar();
					break;

				default:
					break;
				}
			}
		});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}
	
	/**
	 * Same chooser as for the private avatar, except the third choice opens the game-character
	 * screen, and the camera and gallery picks carry the public request codes.
	 */
	public void clickEditPublicAvatar(View targetView) {
		String[] selection = new String[] {
				getString(Resource.R("R.string.HUB_MYINFO_TEXT_TAKE_A_PHOTO")),
				getString(Resource.R("R.string.HUB_MYINFO_TEXT_TAKE_A_GALLERY")),
				getString(Resource.R("R.string.HUB_MYINFO_TEXT_SELECT_CHARACTER"))
		};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, selection);
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		
		alt_bld.setTitle(getString(Resource.R("R.string.HUB_MYINFO_TEXT_PUBLIC_AVATAR")));
		alt_bld.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.cancel();
				switch (item) {
				case 0:
					doTakePhotoAction(CODE_PUBLIC_AVATAR_PICK_FROM_CAMERA);
					break;
				case 1:
					doTakeAlbumAction(CODE_PUBLIC_AVATAR_PICK_FROM_ALBUM);
					break;
				case 2:
					doTakeGameCharacter();
					break;

				default:
					break;
				}
			}
		});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}
	
	/**
	 * The profile edit screens are started without a request code; their changes come back through
	 * onNewIntent with a target name.
	 */
	public void clickEditComment(View targetView) {
		Intent intent = new Intent(this, ActivityAccountEditComment.class);
		startActivity(intent);
	}
	
	public void clickEditUsername(View targetView) {
		Intent intent = new Intent(this, ActivityAccountEditUsername.class);
		startActivity(intent);
	}
	
	public void clickEditEmail(View targetView) {
		Intent intent = new Intent(this, ActivityAccountEditEmail.class);
		startActivity(intent);
	}
	
	public void clickEditPhone(View targetView) {
		Intent intent = new Intent(this, ActivityAccountEditPhone.class);
		startActivity(intent);
	}
	
	public void clickEditRegion(View targetView) {
		Intent intent = new Intent(this, ActivityAccountEditRegion.class);
		startActivity(intent);
	}
	
	public void clickEditPassword(View targetView) {
		Intent intent = new Intent(this, ActivityAccountEditPassword.class);
		startActivity(intent);
	}
	
	public void clickEditBirthday(View targetView) {
		Intent intent = new Intent(this, ActivityAccountEditBirthday.class);
		startActivity(intent);
	}
	
	public void clickEditGender(View targetView) {
		Intent intent = new Intent(this, ActivityAccountEditGender.class);
		startActivity(intent);
	}
	
	public void clickEditAuth(View targetView){
		Intent intent = new Intent(this, ActivityAccountEditAuth.class);
		startActivity(intent);
	}
	
	public void clickEditBloodtype(View targetView){
		Intent intent = new Intent(this, ActivityAccountEditBloodtype.class);
		startActivity(intent);
	}

	/**
	 * The chosen character is returned in onActivityResult under code 1 as an "icon" byte array.
	 */
	private void doTakeGameCharacter() {
		Intent intent = new Intent(ActivityMyInfoEdit.this, ActivityAccountEditPubavatar.class);
		 startActivityForResult(intent, CODE_PUBLIC_AVATAR_PICK_FROM_GAME_CHARACTER);
	}
	
	/**
	 * Builds a file name such as tmp_12345.jpg from the current time in milliseconds. With
	 * external storage ready, the file is placed at the storage root. Otherwise an empty file is
	 * created in the app's files directory, with world-readable and world-writable modes so that
	 * another app can open it. Errors while creating it are ignored and the URI is built anyway.
	 */
	private void doTakePhotoAction(int respondCode) {
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		
        boolean sdcardReady = Util.sdcardReady(CSHubInternal.getInstance().getMainActivity());
        if(sdcardReady)
        {
        	CSHubInternal.log("mj", "sdcardReady true");
            /*
             *    sdcard 최상위에 파일명을 지정해서 저장한다.
             */
            mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
        }
        // sd 없음
        else
        {
        	CSHubInternal.log("mj", "sdcardReady flase");
            /*
             *    앱의 files 폴더에 파일명을 지정해서 빈 파일을 만들어 둔다.
             */
            try {
				FileOutputStream fos = openFileOutput(url, Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
				fos.close();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}
            
            mImageCaptureUri = Uri.fromFile(new File(getFilesDir(), url));
        }
        
        CSHubInternal.log("mj", "doTakePhotoAction : " + mImageCaptureUri.getPath());
		// EXTRA_OUTPUT asks the camera to write the full image to this URI. That is why the later
		// steps fall back to the stored URI when the result intent has no data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(intent, respondCode);
	}
	
	/**
	 * Lets the user pick one image from the gallery. The result intent's data URI names the chosen
	 * image and replaces mImageCaptureUri in onActivityResult.
	 */
	private void doTakeAlbumAction(int respondCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, respondCode);
	}
	
	/**
	 * Sets the private avatar to the public one by sending the public avatar's URL string,
	 * Base64-encoded with its MD5 hash, as type "url". Result "100" stores the returned privavatar
	 * and reuses the bitmap now shown in iv_public. Result "240" shows its own toast, and anything
	 * else shows the offline message. The dialog is dismissed on every path.
	 */
	private void doTakePublicAvatar() {
		// Called from the dialog's click handler on the UI thread, where runOnUiThread runs the
		// dialog at once rather than queueing it.
		runOnUiThread(new Runnable() {
			public void run() {
				UIAssistance.showProgressDialog(ProgressDialog.show(ActivityMyInfoEdit.this, "",
						ActivityMyInfoEdit.this.getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
			}
		});
		
		new Thread(new Runnable() {
			public void run() {
				String url = CSHubInternal.getInstance().getCurrentUser().pubavatar;
				
	    		byte[] byteArr = url.getBytes();
	    		String data = new String(Util.encodeBase64(byteArr));
	    		String hash = Util.getMD5Hash(byteArr);
				
				final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				RosemaryWSAccount wsAccount = new RosemaryWSAccount();
				final HashMap<String, String> returnObj = wsAccount.privateAvatarModify(currentUser, "url", data, hash);
				
				ActivityMyInfoEdit.this.runOnUiThread(new Runnable() {
					public void run() {
						if(returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
							BitmapDrawable bd = (BitmapDrawable) iv_public.getDrawable();
							currentUser.privavatar = returnObj.get("privavatar");
							currentUser.bmp_privavatar = bd.getBitmap();
						}else if(returnObj.containsKey("result") && returnObj.get("result").equals("240")){
							UIAssistance.showToast(getApplicationContext(),
									ActivityMyInfoEdit.this.getResources().getString(Resource.R("R.string.HUB_MYINFO_TEXT_NOT_PUBLIC_AVARTAR_URL")));
						}else {
							UIAssistance.showToast(getApplicationContext(), 
									ActivityMyInfoEdit.this.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE")));
						}
						
						UIAssistance.dismissProgressDialog();
					}
				});
			}
		}).start();
	}

	/**
	 * Uploads the full bitmap as an image-type private avatar but caches a 100x100 copy as
	 * bmp_privavatar. The user object is changed only on result "100", and the change runs on the
	 * UI thread.
	 */
	private void setPrivateAvatarWithBitmap(final Bitmap bitmap) {

		this.runOnUiThread(new Runnable() {
			public void run() {
				UIAssistance.showProgressDialog(ProgressDialog.show(ActivityMyInfoEdit.this, "",
								ActivityMyInfoEdit.this.getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
			}
		});

		new Thread(new Runnable() {
			public void run() {
				final Bitmap sizeDown = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
				byte[] byteArr = Util.getByteArrFromBitmap(bitmap);
	    		String data = new String(Util.encodeBase64(byteArr));
	    		String hash = Util.getMD5Hash(byteArr);

				final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

				RosemaryWSAccount wsAccount = new RosemaryWSAccount();
				final HashMap<String, String> returnObj = wsAccount.privateAvatarModify(currentUser, RosemaryWSAccount.avatartype_image, data, hash);

				ActivityMyInfoEdit.this.runOnUiThread(new Runnable() {
					public void run() {
						if(returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
							currentUser.privavatar = returnObj.get("privavatar");
							currentUser.bmp_privavatar = sizeDown;
						} else {
							UIAssistance.showToast(getApplicationContext(),
									ActivityMyInfoEdit.this.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE")));
						}

						UIAssistance.dismissProgressDialog();
					}
				});
			}
		}).start();
	}

	/**
	 * Uses the same privateAvatarModify call with type "public". On result "100" it shows the full
	 * bitmap with rounded corners and stores the value returned under "privavatar" as pubavatar.
	 * It caches a 100x100 copy as bmp_pubavatar, then notifies the native side through
	 * callbackForJNI.
	 */
	private void setPublicAvatarWithBitmap(final Bitmap bitmap) {

		this.runOnUiThread(new Runnable() {
			public void run() {
				UIAssistance.showProgressDialog(ProgressDialog.show(ActivityMyInfoEdit.this, "",
								ActivityMyInfoEdit.this.getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
			}
		});

		new Thread(new Runnable() {
			public void run() {

				Util.getByteArrFromBitmap(bitmap);
				
				final Bitmap sizeDown = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
				byte[] byteArr = Util.getByteArrFromBitmap(bitmap);
	    		String data = new String(Util.encodeBase64(byteArr));
	    		String hash = Util.getMD5Hash(byteArr);
				
				final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				
				RosemaryWSAccount wsAccount = new RosemaryWSAccount();
				final HashMap<String, String> returnObj = wsAccount.privateAvatarModify(currentUser, "public", data, hash);

				ActivityMyInfoEdit.this.runOnUiThread(new Runnable() {
					public void run() {
						if(returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
							
							iv_public.setImageBitmap(Util.setRoundedCornerBitmap(bitmap, 11, 2));
							
							currentUser.pubavatar = returnObj.get("privavatar");
							currentUser.bmp_pubavatar = sizeDown;
							
							callbackForJNI();
						} else {
							UIAssistance.showToast(getApplicationContext(),
									ActivityMyInfoEdit.this.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE")));
						}

						UIAssistance.dismissProgressDialog();
					}
				});
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		CSHubInternal.log("mj", "ActivityMyInfoEdit handleActivityResult : " + requestCode);
		
		CSHubInternal.log("mj", "ActivityMyInfoEdit resultCode : " + resultCode);
		
		// A cancelled or failed step ends the chain here; mImageCaptureUri keeps whatever it held
		// before.
		if (resultCode != RESULT_OK) {
			CSHubInternal.log("mj", "ActivityMyInfoEdit resultCode : " + resultCode);
			return;
		}

		switch (requestCode) {
		// Decodes the returned "icon" bytes, shows them rounded in iv_public and notifies the
		// native side. A missing intent or icon raises the NullPointerException that is caught
		// here, and then nothing is shown.
		case CODE_PUBLIC_AVATAR_PICK_FROM_GAME_CHARACTER:
			try{
				intent.getStringExtra("url");
				
				byte[] iconByte = intent.getByteArrayExtra("icon");
				
				CSHubInternal.log("mj", "CODE_PUBLIC_AVATAR");
				
				{
					iv_public.setImageBitmap(Util.setRoundedCornerBitmap(Util.getBitmapFromByteArr(iconByte), 11, 2));
					
					callbackForJNI();
				}
			}catch(NullPointerException e){
				
			}
			break;
			
		// Takes the picked image's URI and, with no break, falls through into the camera case so
		// that gallery images are cropped the same way. A null result intent ends here.
		case CODE_PUBLIC_AVATAR_PICK_FROM_ALBUM:
		case CODE_PRIVATE_AVATAR_PICK_FROM_ALBUM:
			try {
				mImageCaptureUri = intent.getData();
			} catch (NullPointerException e) {
				break;
			}
			// 선택한 사진도 카메라 사진과 같이 크롭한다.
			
		case CODE_PUBLIC_AVATAR_PICK_FROM_CAMERA:
		case CODE_PRIVATE_AVATAR_PICK_FROM_CAMERA:
		{
			CSHubInternal.log("mj", mImageCaptureUri.getPath());

			// Asks a crop activity for a square (1:1) crop of mImageCaptureUri. The crop's request
			// code follows the pick: public codes 2 or 3 become 4 and private codes 5 or 6 become
			// 7. For example, a private gallery pick (6) is cropped under 7.
			Intent intentNext = new Intent("com.android.camera.action.CROP");
			intentNext.setDataAndType(mImageCaptureUri, "image/*");
			intentNext.putExtra("aspectX", 1);
			intentNext.putExtra("aspectY", 1);
			intentNext.putExtra("scale", true);

			Intent i = new Intent(intentNext);
			startActivityForResult(i, requestCode == CODE_PUBLIC_AVATAR_PICK_FROM_ALBUM || requestCode == CODE_PUBLIC_AVATAR_PICK_FROM_CAMERA
					? CODE_PUBLIC_AVATAR_CROP_FROM_CAMERA : CODE_PRIVATE_AVATAR_CROP_FROM_CAMERA);
		}
		break;
			
		case CODE_PUBLIC_AVATAR_CROP_FROM_CAMERA:
		case CODE_PRIVATE_AVATAR_CROP_FROM_CAMERA:
		{
			// Nothing can be decoded without a URI, so the chain stops.
			if (mImageCaptureUri == null) {
				CSHubInternal.log("mj", "CODE_PUBLIC_AVATAR_CROP_FROM_CAMERA mImageCaptureUri is null");
				break;
			}
			
			CSHubInternal.log("mj", "CODE_PUBLIC_AVATAR_CROP_FROM_CAMERA mImageCaptureUri is " + mImageCaptureUri.toString());

			File file = new File(mImageCaptureUri.toString());

			if (!file.exists())
			{
				try {
					
					// The bitmap comes from the first source that exists: the crop result's "data"
					// extra, then the result's data URI, then the stored capture URI.
					Bitmap photo = (intent != null && intent.getExtras() != null) ? (Bitmap) intent.getExtras().getParcelable("data") : null;
					if (photo == null)
						photo = MediaStore.Images.Media.getBitmap(getContentResolver(),
								(intent != null && intent.getData() != null) ? intent.getData() : mImageCaptureUri);
					
					if (photo != null) {
						
						// Only width is checked. An image 1080 wide becomes 500x500, while one 400
						// wide is kept as it is. The crop asked for 1:1, so a square is expected.
						if (photo.getWidth() > 500) {
							photo = Bitmap.createScaledBitmap(photo, 500, 500, true);
						}
						
						// Crop code 4 uploads as the public avatar; code 7 uploads as the private
						// one.
						if(requestCode == ActivityMyInfoEdit.CODE_PUBLIC_AVATAR_CROP_FROM_CAMERA)
							setPublicAvatarWithBitmap(photo);
						else
							setPrivateAvatarWithBitmap(photo);
					}
					
					file.delete();

				} catch (FileNotFoundException e) {
					// A missing or unreadable image ends the result handling without any upload or
					// toast.
					break;
				} catch (IOException e) {
					break;
				}								
			}
		}
			break;
		}
		
	}

	/**
	 * Tells the native side the public avatar changed. It builds an avatar parameter list
	 * containing, in order, the user object's hashCode, its uid, "1" and the 100px avatar size
	 * name. It then raises the login-avatar-download event and posts the public-avatar-modify
	 * command with 0.
	 */
	private void callbackForJNI() {
		CSHubInternal.log("mj", "callbackForJNI");
		final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

		HubParamFactory paramForPub = new HubParamFactory();
		paramForPub.AddParamType(HubParamFactory.ParamType.HubParamAvatar);
		paramForPub.AddParam(String.valueOf(currentUser.hashCode()));
		
		paramForPub.AddParam(String.valueOf(currentUser.uid));
		paramForPub.AddParam(String.valueOf(1));
		
		paramForPub.AddParam(CSHubType.HubUserAvatarSize.HubUserAvatarSize_100px.name());

		HubConstant.HubEventCallback(CSHubType.HubEventType.HubEventType_LoginAvatarDownload, paramForPub);
		HubConstant.postHandlerForCallback(CSHubType.HubCommandType.HubCommandType_PublicAvatarModify, 0);
	}

	
}
