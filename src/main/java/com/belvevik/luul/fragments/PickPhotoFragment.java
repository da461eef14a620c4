/*
 * Shows a dialog with a three-cell grid for choosing a photo source (Facebook, gallery or camera),
 * then either uploads the chosen image or hands it to a chat file transfer. A grid click launches
 * a camera or document-picker activity, or moves into Facebook album browsing through state shared
 * in StateManager. The picked result returns through onActivityResult, which resolves a file path
 * or URI string into mPath and builds a list of form fields. Depending on isXmppFileTransfer, that
 * list goes to XmppFileTransferTask, which wraps the encoded image for
 * ControlActivity.sendXmppFile, or to ImageUploadTask, which posts it as multipart data and then
 * reloads a business page or logs the user in again. The bitmap field is shared between
 * onActivityResult, decodeFile and the background tasks, and setXmppFileTransfer has to be called
 * before the user picks, because the click handler and onActivityResult both read the flag.
 */
package com.belvevik.luul.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.data.model.TransferFileWrapper;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.MySSLSocketFactory;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.sromku.simple.fb.SimpleFacebook;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.brickred.socialauth.android.SocialAuthAdapter;

public class PickPhotoFragment extends DialogFragment implements AlertDialogFragment.AlertDialogOwner{

	/**
	 * String resource used as the dialog title in onCreateDialog.
	 */
	private int mTitleRes = R.string.photo_multi_choice_pick;
	private GridView gridView;
    private CustomGridViewAdapter customGridAdapter;
    /**
     * Filled by the constructor in the order Facebook, gallery, camera; that order must match the
     * position checks in mItemClickListener, so adding or reordering items means changing both.
     */
    private ArrayList<Item> gridArray = new ArrayList<Item>();

    /**
     * Request codes passed to startActivityForResult; onActivityResult picks its branch and the
     * upload-method label from them.
     */
    private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 2;
	private static final int PICK_FROM_FACEBOOK= 3;
	private static final int GALLERY_KITKAT_INTENT_CALLED = 4;

	/**
	 * For the camera this is set before launch, and onActivityResult reads it instead of the
	 * returned intent; for gallery picks it is replaced with the URI the picker returns.
	 */
	private Uri mImageCaptureUri;
	/**
	 * Path or URI string of the picked image; it is sent as the "image" field and also passed to
	 * sendXmppFile after a chat transfer.
	 */
	private String mPath;
	private String mSelectedString;
	/**
	 * Temporary resized copies made by doFileUpload, deleted after UploadUserPhotoTask finishes;
	 * the list is allocated in onCreate.
	 */
	private List<String> tmpPhotosUrls;
	/**
	 * Rebuilt on every onActivityResult call, so fields from an earlier pick never carry over.
	 */
	private List<NameValuePair> nameValuePairs;
	/**
	 * Name prefix of the form "_<entityId>_", for example "_42_" for entity 42; upload file names
	 * and the user_first_last_name_id field both use it.
	 */
	private String commonPhotoName;
	/**
	 * When true the picked image goes to a chat transfer instead of the upload service, and the
	 * Facebook path copies the flag into StateManager.
	 */
	private boolean isXmppFileTransfer;

	public boolean isXmppFileTransfer() {
		return isXmppFileTransfer;
	}

	public void setXmppFileTransfer(boolean isXmppFileTransfer) {
		this.isXmppFileTransfer = isXmppFileTransfer;
	}


	/**
	 * Takes no arguments; callers set the transfer flag on the returned instance before showing
	 * it.
	 */
	public static final PickPhotoFragment newInstance() {
		final PickPhotoFragment pickPhotoFragment = new PickPhotoFragment();
		return pickPhotoFragment;
	}

	/**
	 * Decodes the three icons through the application's resources held by StateManager, because a
	 * fragment has no activity while its constructor runs; the bitmaps stay in memory for the
	 * fragment's lifetime.
	 */
	public PickPhotoFragment(){
		Bitmap facebookBitmap = BitmapFactory.decodeResource(StateManager.getInstance().getNbsBaseApplication().getResources(),
				R.drawable.icon_facebook);
		Bitmap galleryBitmap = BitmapFactory.decodeResource(StateManager.getInstance().getNbsBaseApplication().getResources(),
				R.drawable.icon_gallery);
		Bitmap cameraBitmap = BitmapFactory.decodeResource(StateManager.getInstance().getNbsBaseApplication().getResources(),
				R.drawable.icon_camera);
		gridArray.add(new Item(facebookBitmap, StateManager.getInstance().getNbsBaseApplication().getResources().getString( R.string.facebook)));
        gridArray.add(new Item(galleryBitmap, StateManager.getInstance().getNbsBaseApplication().getResources().getString( R.string.gallery)));
        gridArray.add(new Item(cameraBitmap, StateManager.getInstance().getNbsBaseApplication().getResources().getString(R.string.camera)));
	}

	/**
	 * AlertDialogOwner callbacks with empty defaults; the dialog built here has no positive or
	 * neutral button wired to them.
	 */
	public void positiveAction(DialogInterface dialog, int which) {
		//  Override me
	}

	public void negativeAction(DialogInterface dialog, int which) {
		//  Override me
	}

	public void neutralAction(DialogInterface dialog, int which) {
		//  Override me
	}

	/**
	 * Default implementation only closes the dialog.
	 */
	public void itemClickAction(AdapterView<?> parent, View view,
			int position, long id) {
		//  Override me
		dismiss();
	}

	public AdapterView.OnItemClickListener getItemClickListener() {
		return mItemClickListener;
	}

	// Grid positions: 0 = Facebook, 1 = gallery, 2 = camera
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Camera: the output file is created on external storage and its URI is passed as
			// EXTRA_OUTPUT, so the photo is read back from that file rather than from the result
			// intent.
			if(position == 2){
				final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

				// The current millisecond count in the name gives each capture its own file.
				File file = new File(Environment.getExternalStorageDirectory(),
						"tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
				mImageCaptureUri = Uri.fromFile(file);

				// startActivityForResult throws ActivityNotFoundException when no camera app can
				// handle the intent; the catch reports it and the dialog stays open.
				try {
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							mImageCaptureUri);
					intent.putExtra("return-data", true);

					startActivityForResult(intent, PICK_FROM_CAMERA);
				} catch (Exception e) {
					if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
						CommonUtils.sendCaughtExceptionToAcra(e);
					}
					e.printStackTrace();
				}
			}else if(position == 1){
				// Below API 19 ACTION_GET_CONTENT is used and its URI is later resolved to a file
				// path through MediaStore; from 19 on ACTION_OPEN_DOCUMENT is used, and its URI
				// gets a persistable permission in onActivityResult.
				if (Build.VERSION.SDK_INT < 19) {
					Intent intent = new Intent();

					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);

					startActivityForResult(Intent.createChooser(intent, getString(R.string.photo_multi_choice_pick)),
							PICK_FROM_FILE);
				} else {
					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");

					startActivityForResult(Intent.createChooser(intent, getString(R.string.photo_multi_choice_pick)),
							GALLERY_KITKAT_INTENT_CALLED);

				}
			}else if(position == 0){

				// Copied into StateManager because the Facebook responses are handled by
				// StateManager's listeners, not by this fragment.
				if(isXmppFileTransfer){
					StateManager.getInstance().setXmppFileTransfer(true);
				}
				// Only when facebook support is enabled
				if(NbsBaseApplication.getInstance().isEnableFacebookSupport()){

					// The dialog closes before any Facebook work, so the album screen or the login
					// flow replaces it rather than stacking on top of it.
					StateManager.getInstance().setFbIsProfileRequest(false);
					PickPhotoFragment.this.dismiss();

					// If albums were already loaded, the cached list is shown straight away in a
					// new back-stack fragment and no request is made.
					if(StateManager.getInstance().getFbProfilePhotosMasterList() != null &&  
							StateManager.getInstance().getFbProfilePhotosMasterList().size() > 0 ){
						StateManager.getInstance().getLoadingDialog().hide(true);

						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						AlbumThumbNailPullToRefreshFragment ap = AlbumThumbNailPullToRefreshFragment.newInstance();
						ap.setPhotos(StateManager.getInstance().getFbProfilePhotosMasterList());
						ft.replace(R.id.base_fragment, ap);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						ft.addToBackStack(null);
						ft.commit();
					}else{

						// Request details are stored before login starts, since the login and
						// album results come back to listeners owned by StateManager.
						StateManager.getInstance().setSimpleFacebookRequestType(1);
						StateManager.getInstance().setFbIsProfileRequest(false);

						// A client name of 0 selects the SocialAuth path; any other value uses
						// SimpleFacebook.
						if(StateManager.getInstance().getFacebookClientName() == 0){

							StateManager stm = StateManager.getInstance(); 
							// The adapter is created once and cached in StateManager, so later
							// clicks reuse it.
							if(StateManager.getInstance().getSocialAuthAdapter() == null){

								SocialAuthAdapter	adapter = 
										new SocialAuthAdapter(stm.new SocialAuthResponseListener());
								stm.setSocialAuthAdapter(adapter);
							}
							StateManager.getInstance().getSocialAuthAdapter()
							.authorize(getActivity(), SocialAuthAdapter.Provider.FACEBOOK);	
						}
						else{
							// With an existing SimpleFacebook instance the albums are fetched
							// directly; otherwise an instance is created and login starts first.
							if(StateManager.getInstance().getmSimpleFacebook() != null){
								if(StateManager.getInstance().getmSimpleFacebook() != null){
									StateManager.getInstance().getmSimpleFacebook().
									getAlbums(StateManager.getInstance().getOnAlbumListener());
								}
							}else{
								StateManager.getInstance().setmSimpleFacebook(SimpleFacebook.getInstance(getActivity()));
								StateManager.getInstance().getmSimpleFacebook().
								login(StateManager.getInstance().getmOnLoginListener());

							}
						}

					}
				}else{
					// With Facebook support disabled, the Facebook cell only shows a failure
					// toast.
					Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
				}
			}
		}

	};

	/**
	 * Empty handler; onCreateDialog does not attach it to any button.
	 */
	private DialogInterface.OnClickListener mNeutralClickListener = 
			new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};


	/**
	 * The only listener onCreateDialog attaches, as the Cancel button.
	 */
	private DialogInterface.OnClickListener mNegativeClickListener = 
			new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			PickPhotoFragment.this.dismiss();
		}
	};

	private DialogInterface.OnClickListener mPositiveClickListener = 
			new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};


	public DialogInterface.OnClickListener getNegativeClickListener() {
		return mNegativeClickListener;
	}

	public DialogInterface.OnClickListener getNeutralClickListener() {
		return mNeutralClickListener;
	}

	public DialogInterface.OnClickListener getPositiveClickListener() {
		return mPositiveClickListener;
	}

	@Override
	public void onCreate(final Bundle savedInstaceState) {
		super.onCreate(savedInstaceState);
		// Allocated here rather than at declaration, so doFileUpload relies on onCreate having run
		// first.
		tmpPhotosUrls = new ArrayList<String>();
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// Inflated with a null parent because the AlertDialog supplies the container once setView
		// is called.
		View view = getActivity().getLayoutInflater().inflate(R.layout.pick_photo_dialog, null);
		gridView = (GridView) view.findViewById(R.id.photopickgrid);
		// The adapter is handed the same gridArray list the constructor filled.
		customGridAdapter = new CustomGridViewAdapter(getActivity(), R.layout.photo_pick_dialog_row_item, gridArray);
		gridView.setAdapter(customGridAdapter);
		gridView.setOnItemClickListener(getItemClickListener());

		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
		// Only a negative button is added; picking is done by tapping a grid cell.
		builder.setTitle(mTitleRes); 
		builder.setView(view);
		builder.setNegativeButton(R.string.cancel, getNegativeClickListener());
		return builder.create();
	}

	/**
	 * Binds each Item to a row through a view holder, so a recycled row skips the findViewById
	 * calls.
	 */
	class CustomGridViewAdapter extends ArrayAdapter<Item> {
		Context context; 
		int layoutResourceId;    
		ArrayList<Item> data = new ArrayList<Item>();

		public CustomGridViewAdapter(Context context, int layoutResourceId, ArrayList<Item> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			RecordHolder holder = null;

			try{
				// A new row is inflated and its holder stored as the tag; a recycled row gets its
				// holder back from that tag.
				if(row == null)
				{
					LayoutInflater inflater = getActivity().getLayoutInflater();
					row = inflater.inflate(layoutResourceId, parent, false);
					holder = new RecordHolder();
					holder.txtTitle = (TextView) row.findViewById(R.id.item_text);
					holder.imageItem = (ImageView) row.findViewById(R.id.item_image);
					row.setTag(holder);
				}
				else
				{
					holder = (RecordHolder)row.getTag();
				}

				Item item = data.get(position);
				holder.txtTitle.setText(item.getTitle());
				holder.imageItem.setImageBitmap(item.getImage());
			}catch(Exception e){
				if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
			}
			return row;        
		}

		class RecordHolder
		{
			TextView txtTitle;
			ImageView imageItem;
		}
	}

	@Override
	public void onPositiveButtonClicked(String message) {

	}

	@Override
	public void onCancelled(String message) {

	}

	/**
	 * Icon and caption for one grid cell.
	 */
	class Item
	{
		Bitmap image;
		String title;
		public Item(Bitmap image, String title) {
			super();
			this.image = image;
			this.title = title;
		}
		public Bitmap getImage() {
			return image;
		}
		public void setImage(Bitmap image) {
			this.image = image;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}


	}

	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
			try {
				// Runs first, so the dialog closes on every result, including a cancelled one;
				// when resultCode is not RESULT_OK nothing else happens.
				dismiss();
				nameValuePairs = new ArrayList<NameValuePair>();
				if(resultCode == Activity.RESULT_OK){
					// Shown here and hidden in the tasks' onPostExecute or in this method's catch
					// block.
					StateManager.getInstance().getLoadingDialog().show(true);
					// Upper-cased and appended to the analytics action, for example
					// "USER_PHOTO_UPLOADS_PHOTO_UPLOAD_METHOD_GALLERY" for a user gallery pick.
					String sMethod = "photo_upload_method_gallery";
					if(requestCode == PICK_FROM_FILE){
						mImageCaptureUri = data.getData();
						mPath = getPath(mImageCaptureUri);
						nameValuePairs.add(new BasicNameValuePair("photo_upload_method", "photo_upload_method_gallery"));
						// When MediaStore gives no file path for a URI with this photos-provider
						// prefix, mPath keeps the URI string and the bitmap is decoded now from
						// the content stream; decodeFile later resizes that bitmap instead of
						// reading a file.
						if(mPath == null && mImageCaptureUri.toString() != null &&
								mImageCaptureUri.toString().startsWith("content://com.google.android.apps.photos.content")){
							mPath = mImageCaptureUri.toString();
							InputStream is = getActivity().getContentResolver().openInputStream(Uri.parse(mImageCaptureUri.toString()));
							if(is != null) {
								bitmap = BitmapFactory.decodeStream(is);
								is.close();
							}
						}
					}else if(requestCode == PICK_FROM_CAMERA){
						// Resolves the file URI that the click handler set before launching the
						// camera.
						mPath  = getPath(mImageCaptureUri);
						nameValuePairs.add(new BasicNameValuePair("photo_upload_method", "photo_upload_method_capture"));
						sMethod = "photo_upload_method_capture";
					}else if(requestCode == PICK_FROM_FACEBOOK){
						nameValuePairs.add(new BasicNameValuePair("photo_upload_method", "photo_upload_method_facebook"));
						sMethod = "photo_upload_method_facebook";

					}else if(requestCode == GALLERY_KITKAT_INTENT_CALLED){
						mImageCaptureUri = data.getData();
						// Keeps only the read and write grant bits from the result flags, because
						// takePersistableUriPermission accepts no other bits.
						int takeFlags = data.getFlags();
						takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						getActivity().getContentResolver().takePersistableUriPermission(mImageCaptureUri, takeFlags);
						// Here mPath is a content URI string, not a file path, so the image is
						// decoded through a file descriptor just below.
						mPath = mImageCaptureUri.toString(); 
						// A bitmap already held in the field is kept and not decoded again.
						if(bitmap == null){
							bitmap = getBitmapFromUri(mImageCaptureUri);
						}
					}
					boolean isProfilePhoto = StateManager.getInstance().isProfilePhoto();
					int entityId = StateManager.getInstance().getCurrentlySelectedPhotoEntityId();
					// Photo type 2 logs a business analytics event, type 3 logs nothing, and any
					// other type logs a user event; all three set the same name prefix.
					if(StateManager.getInstance().getCurrentlySelectedPhotoType() == 2){
						commonPhotoName = "_" + entityId + "_";
						CommonUtils.sendEventGAnalytics("PHOTO_UPLOADS",
								"BUSINESS_PHOTO_UPLOADS_" + sMethod.toUpperCase(), null);
					}
					else if(StateManager.getInstance().getCurrentlySelectedPhotoType() == 3){
						commonPhotoName = "_" + entityId + "_";
					}
					else{
						CommonUtils.sendEventGAnalytics("PHOTO_UPLOADS",
								"USER_PHOTO_UPLOADS_" + sMethod.toUpperCase(), null);
						commonPhotoName = "_" + entityId + "_";

						//If no profile photo is set then auto set the first photo uploaded as profile photo at server side
						if(TextUtils.isEmpty(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getProfilePhotoUrl())){
							isProfilePhoto = true;
						}
					}

					// A chat transfer needs only the image field; the identity and location fields
					// are added only for a server upload.
					if(isXmppFileTransfer){
						nameValuePairs.add(new BasicNameValuePair("image", mPath));
						XmppFileTransferTask uploadUserPhotoTask = new XmppFileTransferTask();
						uploadUserPhotoTask.execute(new List[] { nameValuePairs });
					}else{
						nameValuePairs.add(new BasicNameValuePair("hs",CommonUtils.getHash("null", "YOUR_HASH_SALT","MD5") ));
						// Uses the country stored in shared preferences, falling back to the
						// application's default.
						String country = SharedPrefUtils.getString("nativeCountryId",NbsBaseApplication.getInstance().getNativeCountryId());
						nameValuePairs.add(new BasicNameValuePair("appId",NbsBaseApplication.getInstance().getAppId()));
						nameValuePairs.add(new BasicNameValuePair("nativeCountryId", country));
						nameValuePairs.add(new BasicNameValuePair("entity_id", String.valueOf(entityId)));
						nameValuePairs.add(new BasicNameValuePair("photo_type", String.valueOf(StateManager.getInstance().getCurrentlySelectedPhotoType())));
						// Sent as the text "true" or "false".
						nameValuePairs.add(new BasicNameValuePair("is_profile_photo", String.valueOf(isProfilePhoto)));
						nameValuePairs.add(new BasicNameValuePair("user_first_last_name_id", commonPhotoName));
						nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId())));
						nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(StateManager.getInstance().getLatitude())));
						nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(StateManager.getInstance().getLongitude())));
						// Both upload paths treat the field named "image" (compared ignoring case)
						// as the file and send every other field as text.
						nameValuePairs.add(new BasicNameValuePair("image", mPath));

						ImageUploadTask uploadUserPhotoTask = new ImageUploadTask();
						// The list goes in as a one-element array; doInBackground reads only index
						// 0.
						uploadUserPhotoTask.execute(new List[] { nameValuePairs });
					}

				}
			} catch (Exception e) {
				if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				StateManager.getInstance().getLoadingDialog().hide(true);
				Toast.makeText(StateManager.getInstance().getNbsBaseApplication(), R.string.request_failed, Toast.LENGTH_LONG).show();
			}
	}

	/**
	 * Shared decoded image: onActivityResult may set it, decodeFile resizes or replaces it, and
	 * the tasks compress it on a background thread.
	 */
	Bitmap bitmap = null;
	/**
	 * Builds a multipart POST in which each "image" field is resized into a temp file and attached
	 * as a file part, and every other field becomes a text part, with null sent as "". It returns
	 * the response body, or null when any step throws.
	 */
	private String doFileUpload(String urlString, List<NameValuePair> nameValuePairs) {
		HttpClient client = null;
		String response_str = null;
		try {
			client = MySSLSocketFactory.getNewHttpClient();
			HttpPost post = new HttpPost(urlString);
			MultipartEntity reqEntity = new MultipartEntity();
			for(int index = 0 ; index < nameValuePairs.size() ; index++){
				if(nameValuePairs.get(index).getName().equalsIgnoreCase("image")) {
					String originalImageUrl = nameValuePairs.get(index).getValue();
					// The temp file goes in the app cache directory because useCache is true.
					String newImageUrl = getTmpPhotoFileName(commonPhotoName,originalImageUrl, true);
					resizePhoto(originalImageUrl, newImageUrl, null);
					reqEntity.addPart(nameValuePairs.get(index).getName(), new FileBody(new File(newImageUrl)));
					// Recorded so UploadUserPhotoTask can delete the copy after the request.
					tmpPhotosUrls.add(newImageUrl);
				}else{
					String value = nameValuePairs.get(index).getValue();
					if(value == null) {
						value = "";
					}
					reqEntity.addPart(nameValuePairs.get(index).getName(), new StringBody(value));
				}
			}

			post.setEntity(reqEntity);
			HttpResponse response = client.execute(post);
			HttpEntity resEntity = response.getEntity();
        response_str = EntityUtils.toString(resEntity);
		} catch (Exception ex) {
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
				CommonUtils.sendCaughtExceptionToAcra(ex);
			}
			Log.e("Debug", "error: " + ex.getMessage(), ex);
		}
		return response_str;
	}

	/**
	 * Builds a fresh file name from the prefix and current time, keeping ".png" only when the
	 * source ends in png in any case. For example "_42_" with "/x/a.PNG" gives "_42_<millis>.png"
	 * in the cache directory; with useCache false the file goes in external storage instead.
	 */
	private String getTmpPhotoFileName(String commonPhotoName, String originalImageUrl, boolean useCache) {
		String fname = "";
		if(originalImageUrl.toLowerCase().endsWith(".png")){
			fname = commonPhotoName + System.currentTimeMillis()+".png";
		}
		else{
			fname = commonPhotoName + System.currentTimeMillis()+".jpg";
		}
		File f = null;
		String absoluteFilePath = null;
		try{
			if(useCache){
				f = new File(StateManager.getInstance().getNbsBaseApplication().getCacheDir(), fname);
				absoluteFilePath = f.getAbsolutePath();
			}
			if(absoluteFilePath == null){
				f = new File(Environment.getExternalStorageDirectory(), fname);
				absoluteFilePath = f.getAbsolutePath();
			}
		}catch(Exception e){
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			e.printStackTrace();
		}

		return absoluteFilePath;
	}

	/**
	 * Writes a copy of originalImageUrl scaled down by a power of two to newImageUrl. If the file
	 * cannot be decoded the given facebookBitMap is written instead, and if writing fails the
	 * original bytes are copied unchanged.
	 */
	private void resizePhoto(String originalImageUrl, String  newImageUrl, Bitmap facebookBitMap) throws Exception{
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// With inJustDecodeBounds only the width and height are read, so no pixel memory is
		// allocated for this pass.
		BitmapFactory.decodeFile(originalImageUrl, o);
		final int REQUIRED_SIZE = 920;
		int scale = 1;
		int size_prop  = Math.max(o.outWidth, o.outHeight);
		// Doubles the scale until the longest side divided by it drops below 920. For 4000x3000:
		// 4000 then 2000 then 1000 all stay at or above 920, and 500 does not, so scale ends at 8
		// and the decode is about 500x375; a side under 920 keeps scale 1.
		while(size_prop/ scale >= REQUIRED_SIZE){
			scale *=2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// The decoder subsamples by this factor, reading one pixel out of every scale in each
		// direction.
		o2.inSampleSize = scale;
		o2.inPurgeable = true;
		o2.inJustDecodeBounds = false;
		o2.inDither=false;                     //Disable Dithering mode
		o2.inScaled = false;
		o2.inPreferredConfig=Bitmap.Config.ARGB_8888;   //Set to Full Quality

		Bitmap bit  = BitmapFactory.decodeFile(originalImageUrl, o2);
		// A failed decode returns null, and the passed bitmap is used instead.
		if(bit == null){
			bit = facebookBitMap;
		}
		try{
			FileOutputStream fos  = new FileOutputStream(newImageUrl);
			if(originalImageUrl.endsWith("PNG") || originalImageUrl.endsWith("png")){
				bit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}
			else{
				bit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}
			fos.flush();
			fos.close();
		}catch(Throwable e){
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
				CommonUtils.sendCaughtExceptionToAcra(new RuntimeException(e));
			}
			e.printStackTrace();
			copyFile(originalImageUrl, newImageUrl);
		}
	}

	/**
	 * Streams the file through a 1 KB buffer until read returns -1.
	 */
	private void copyFile(String originalImageUrl, String newImageUrl) throws IOException {
		InputStream in = new FileInputStream(originalImageUrl);
		FileOutputStream out = new FileOutputStream(newImageUrl);

		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) != -1){
			out.write(buf, 0, len);
		}
		out.flush();
		in.close();
		out.close();      
	}

	/**
	 * Looks up the MediaStore DATA column for the URI and returns its value. When the resolver
	 * returns no cursor, the URI's own path part is returned instead.
	 */
	public String getPath(Uri uri) {
		String filePath = null;

		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				filePath = cursor.getString(columnIndex);
			} finally {
				cursor.close();
			}
		}
		else{
			filePath = uri.getPath();
		}

		return filePath;
	}


	/**
	 * If a bitmap is already held it is resized through CommonUtils with 920 as the size argument;
	 * otherwise the file at url is decoded through CommonUtils. Errors are reported and leave
	 * bitmap unchanged.
	 */
	private void decodeFile(String url){
		//decodes image and scales it to reduce memory consumption
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		try{

			File f=new File(url);
			if(bitmap != null){
				bitmap = CommonUtils.getResizedBitmap(bitmap, 920);

			}else{

				bitmap = CommonUtils.new_decode(f);
			}

		}catch(Exception e){
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
		}
	}

	/**
	 * Uploads through doFileUpload, deletes the temp copies, and then logs in again with stored
	 * credentials.
	 */
	private class UploadUserPhotoTask extends AsyncTask<List<NameValuePair>, Void, String> {

		protected String doInBackground(List<NameValuePair>... nameValuePairs) {
			String result = "";
			try{
				result = doFileUpload(NbsBaseApplication.getInstance().getPrimaryServicesRootUrl() + "user/upload_user_photos",
						nameValuePairs[0]);
				// Deletion runs only after doFileUpload returns, and the list is cleared so a
				// later upload does not try to delete these files again.
				for(String url : tmpPhotosUrls){
					File f = new File(url);
					f.delete();
				}
				tmpPhotosUrls.clear();
			}
			catch(Exception e){
				if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
					CommonUtils.sendCaughtExceptionToAcra(e);
				}

				Log.d("Background Task", e.toString() );
			}

			return result;
		}


		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try{
				StateManager.getInstance().getLoadingDialog().hide(true);
				String email = SharedPrefUtils.getString("email", null);
				String password = SharedPrefUtils.getString("pwd", null);

				// A login is made again only when both an email and a password are stored.
				if(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)){
					StateManager.getInstance().callLoginWS(email, password, "false", getActivity(), "true");
				}
			}catch(Exception e){
				if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				e.printStackTrace();
			}
		}
	}

	

	/**
	 * Decodes the full image through a read-only file descriptor from the content resolver, which
	 * works for document URIs that have no file path. It returns null if opening or decoding
	 * fails, and the descriptor is closed in every case.
	 */
	private Bitmap getBitmapFromUri(Uri uri) {

		ParcelFileDescriptor parcelFileDescriptor = null;
		Bitmap image = null;

		try {
			parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(uri, "r");
			FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
			image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
		} catch (Exception e) {
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			e.printStackTrace();
		} finally {
			if (parcelFileDescriptor != null) {
				try {
					parcelFileDescriptor.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return image;
	}


	/**
	 * Encodes the shared bitmap into bytes in memory and posts it with the text fields as
	 * multipart data; the result is the response body, or null on any error or error status.
	 */
	class ImageUploadTask extends AsyncTask<List<NameValuePair>, Void, String> {

		protected String doInBackground(List<NameValuePair>... nameValuePairs) {
			String result = "";
			try{
				Date today = new Date();        
				String s = CommonUtils.generateRandomCharacters("RRRRRRRRRRRRRR");
				// Every image part is named prefix, random text and ".jpg", for example
				// "_42_<random>.jpg", even when the bytes are PNG.
				String newImage = commonPhotoName+s+".jpg";

				String url = NbsBaseApplication.getInstance().getPrimaryServicesRootUrl() + "user/upload_user_photos";

				HttpClient httpClient = MySSLSocketFactory.getNewHttpClient();

				HttpContext localContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost(url);
				HttpResponse response = null;
				byte[] data = null;
				MultipartEntity entity = new MultipartEntity();
				List< NameValuePair > nameValuePairsLocal = nameValuePairs[0];
				for(int index = 0 ; index < nameValuePairsLocal.size() ; index++){
					if(nameValuePairsLocal.get(index).getName().equalsIgnoreCase("image")) {
						String urlToImageString = nameValuePairsLocal.get(index).getValue();
						// Sets the shared bitmap to a version resized or decoded from this path
						// before it is compressed.
						decodeFile(urlToImageString);
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						if(urlToImageString.endsWith("PNG") || urlToImageString.endsWith("png")){
							// PNG is lossless, so the quality argument has no effect.
							bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
						}
						else{
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , bos);
						}
						data = bos.toByteArray();
						Log.i("Bytes are",data.toString()+"");
						// Compared with 500 * 1024 = 512000 bytes: a 300 KB result takes the
						// branch below and is replaced by the full-size original, while a 600 KB
						// result keeps the scaled bytes.
						long lengthbmp = data.length;
						// Small local files are re-encoded from the original file
						if(lengthbmp <= 500 * 1024 
								&& !urlToImageString.startsWith("content://com.google.android.apps.photos.content")){
							Bitmap originalBitmap = BitmapFactory.decodeFile(urlToImageString);
							if(originalBitmap != null){
								bitmap = originalBitmap;
								bos.reset();
								if(urlToImageString.endsWith("PNG") || urlToImageString.endsWith("png")){
									bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
								}
								else{
									bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , bos);
								}
								data = bos.toByteArray();
							}
						}
						// Sends the bytes as a file part under the generated name without writing
						// a temp file.
						ByteArrayBody bab = new ByteArrayBody(data, newImage);
						entity.addPart(nameValuePairsLocal.get(index).getName(),bab);
					}else{
						String value = nameValuePairsLocal.get(index).getValue();
						if(value == null) {
							value = "";
						}
						entity.addPart(nameValuePairsLocal.get(index).getName(), new StringBody(value));
					}

				}

				httpPost.setEntity(entity);
				response=httpClient.execute(httpPost,localContext);
				// BasicResponseHandler throws for any status of 300 or above, which the catch
				// turns into a null result.
				result = (new BasicResponseHandler().handleResponse(response));

			}
			catch(Exception e){
				if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				Log.e(e.getClass().getName(), e.getMessage(), e);
				result = null;
			}

			return result;
		}

		protected void onProgressUpdate(Void... unsued) {

		} 

		@Override
		protected void onPostExecute(String sResponse) {
			super.onPostExecute(sResponse);
			try{
				//If it is a business photo upload then reload the business page again
				if(StateManager.getInstance().getCurrentlySelectedPhotoType() == 2){ 
					try{
						// The distance is reset to 0.0 and the business details are requested
						// again, so the page shows the new photo.
						int bId = StateManager.getInstance().getCurrentlySelectedPhotoEntityId();
						double distance = 0.0;
						StateManager.getInstance().setSelectedBusinessId(bId);
						StateManager.getInstance().setSelectedBusinessDistance(distance);
						StateManager.getInstance().callFullSingleBusinessDetailsWS(StateManager.getInstance().getSelectedBusinessId());
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					ControlActivity act = (ControlActivity)getActivity();
					StateManager.getInstance().getLoadingDialog().hide(true);
					String email = SharedPrefUtils.getString("email", null);
					String password = SharedPrefUtils.getString("pwd", null);
					String userSelectedLoginOption = SharedPrefUtils.getUserLoginOption();
					// Logs in again only when credentials are stored and the saved option is
					// automatic login, and first records that option as the last requested one.
					if(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password) 
							&& userSelectedLoginOption != null && userSelectedLoginOption.equalsIgnoreCase("AUTOMATIC_LOGIN")){
						SharedPrefUtils.putString("last_requested_login_option", "AUTOMATIC_LOGIN");
						StateManager.getInstance().callLoginWS(email, password, "false", getActivity(), "true");
					}
				}

			}catch(Exception e){
				if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				e.printStackTrace();
			}
		} 
	}


	/**
	 * Encodes the shared bitmap like ImageUploadTask but, instead of posting it, wraps the bytes,
	 * a generated name, their size and a description in a TransferFileWrapper; it returns null if
	 * any step throws.
	 */
	class XmppFileTransferTask extends AsyncTask<List<NameValuePair>, Void, TransferFileWrapper> {

		protected TransferFileWrapper doInBackground(List<NameValuePair>... nameValuePairs) {
			TransferFileWrapper transferFileWrapper = null;

			try{
				Date today = new Date();        
				String s = CommonUtils.generateRandomCharacters("RRRRRRRRRRRRRR");
				List< NameValuePair > nameValuePairsLocal = nameValuePairs[0];
				for(int index = 0 ; index < nameValuePairsLocal.size() ; index++){
					if(nameValuePairsLocal.get(index).getName().equalsIgnoreCase("image")) {
						String urlToImageString = nameValuePairsLocal.get(index).getValue();
						String  fileNameStr = "";
						decodeFile(urlToImageString);
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						if(urlToImageString.endsWith("PNG") || urlToImageString.endsWith("png")){
							// The name suffix follows the source path: ".png" for a path ending in
							// png or PNG, ".jpg" otherwise.
							fileNameStr = commonPhotoName+s+".png";
							bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
						}
						else{
							fileNameStr = commonPhotoName+s+".jpg";
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , bos);
						}
						byte[] data = bos.toByteArray();
						Log.i("Bytes are",data.toString()+"");
						long lengthbmp = data.length;
						// The wrapper gets an in-memory stream over the encoded bytes, and its
						// size is their byte count.
						final ByteArrayInputStream is = new ByteArrayInputStream(data);
						transferFileWrapper = new TransferFileWrapper();
						transferFileWrapper.setFileStream(is);
						transferFileWrapper.setFileName(fileNameStr);
						transferFileWrapper.setFileSize(lengthbmp);
						// Description format is chat name, ":::" and the chat profile image URL.
						String msg = StateManager.getInstance().getSelectedChatName() + ":::" 
								+ StateManager.getInstance().getSelectedChatProfileImageUrl();
						transferFileWrapper.setFileDescription(msg);

					}
				}

			}
			catch(Exception e){
				if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				Log.e(e.getClass().getName(), e.getMessage(), e);
				transferFileWrapper = null;
			}

			return transferFileWrapper;
		}

		protected void onProgressUpdate(Void... unsued) {

		} 

		@Override
		protected void onPostExecute(TransferFileWrapper  transferFileWrapper) {
			super.onPostExecute(transferFileWrapper);
			try{
				// Uses the activity held by StateManager, because this fragment was already
				// dismissed in onActivityResult.
				ControlActivity act = (ControlActivity)StateManager.getInstance().getmActivity();
				act.sendXmppFile(transferFileWrapper, mPath);
			}catch(Exception e){
				if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				e.printStackTrace();
			}
		} 
	}

	/**
	 * Empty AlertDialogOwner callbacks.
	 */
	@Override
	public void onNegativeButtonClicked(String message) {

	}

	@Override
	public void onNeutralButtonClicked(String message) {

	}

}
