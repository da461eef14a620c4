package com.belvevik.luul.fragments;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.data.model.UserWrapper;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.DatingInfo;
import com.belvevik.luul.model.Percent;
import com.belvevik.luul.model.User;
import com.belvevik.luul.model.UserPhotos;
import com.belvevik.luul.ui.dialogs.AlertDialogRadio;
import com.belvevik.luul.ui.dialogs.DateDialog;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.ui.view.custom.HorizontalProgressBar;
import com.belvevik.luul.ui.view.custom.MultiSelectSpinner;
import com.belvevik.luul.utils.CommonUtils;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows and edits the logged-on user's own profile. Most rows have two click targets, the edit
 * icon and the whole row, each building its own dialog. Edits are sent as a key/value map through
 * StateManager.callUpdateUserProfileWS, always together with user_id and email. The submit
 * handlers here do not change the displayed text themselves.
 */
public class PrivateUserProfileFragment extends BaseNavigationFragment implements
		DateDialog.DateDialogListener, AlertDialogRadio.AlertDialogRadioOwner,
		AlertDialogFragment.AlertDialogOwner {

	private List<UserPhotos> photosUrls;
	private LinearLayout datingLayout;
	private ScrollView scrollView;
	private LayoutInflater mInflater;
	private AlertDialog dialogDetails;
	private AutoCompleteTextView townOfResidenceAutoComplete;
	private DownloadTask placesDownloadTask;
	String firstNameString;
	String lastNameString;
	private TextView userName;

	/**
	 * Opens the user's photo gallery titled with the given name. It does nothing until photosUrls
	 * holds at least one photo.
	 */
	class PhotoGalleryOnClickListener implements OnClickListener {
		private String title;

		PhotoGalleryOnClickListener(String title) {
			this.title = title;
		}

		@Override
		public void onClick(View v) {
			// photosUrls is filled later in bindViews, so a click before photos are bound, or with
			// none, has no effect.
			if (photosUrls != null && photosUrls.size() > 0) {
				StateManager.getInstance().displayPhotoGalleryUser(photosUrls,
						title, true, true);
			}
		}

	}

	/**
	 * Binds every row of the profile from the logged-on UserWrapper. With no wrapper or no user,
	 * nothing is bound and no listener is attached.
	 */
	private void bindViews(View view) {

		UserWrapper userWrapper = StateManager.getInstance()
				.getCurrentLoggedOnUserWrapper();
		if (userWrapper != null && userWrapper.getUser() != null) {
			final User user = userWrapper.getUser();
			final DatingInfo datingInfo = userWrapper.getDatingInfo();

			// The profile image is bound only for a URL starting with "http". Otherwise the view
			// keeps its layout default and gets no gallery listener. The tag is set to the same
			// URL that is loaded.
			if (user.getProfilePhotoUrl() != null
					&& user.getProfilePhotoUrl().startsWith("http")) {
				ImageView thumbNailImageView = (ImageView) view
						.findViewById(R.id.private_profile_image);
				thumbNailImageView
						.setOnClickListener(new PhotoGalleryOnClickListener(
								userWrapper.getUser().getFirstName()));
				setImageTag(thumbNailImageView, user.getProfilePhotoUrl());
				initImageLoader().displayImage(user.getProfilePhotoUrl(),
						thumbNailImageView);
			}

			// The ad code is shown only when ads are enabled. Network codes 1, 2 and 3 each pick
			// one method, and any other code shows no ad.
			if (NbsBaseApplication.getInstance().isEnableAdmob()
					&& NbsBaseApplication.getInstance().getAdNetwork() == 2) {
				showFacebookAdNetwork();
			} else if (NbsBaseApplication.getInstance().isEnableAdmob()
					&& NbsBaseApplication.getInstance().getAdNetwork() == 1) {
				showAdMoblMedia();
			} else if (NbsBaseApplication.getInstance().isEnableAdmob()
					&& NbsBaseApplication.getInstance().getAdNetwork() == 3) {
				showMillenMediaAdNetwork();
			}

			Button changeImageButton = (Button) view
					.findViewById(R.id.attachIconProfile);
			changeImageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// getActivity() returns null once the fragment is detached. That and any other
					// failure here is reported to ACRA, if enabled, and logged instead of
					// crashing.
					try {
						final FragmentManager fm = getActivity()
								.getSupportFragmentManager();
						// Photo type 1 and the user's id are stored before the picker opens. This
						// launcher passes true to setProfilePhoto, while the upload icon and text
						// below pass false.
						StateManager.getInstance()
								.setCurrentlySelectedPhotoType(1);
						StateManager
								.getInstance()
								.setCurrentlySelectedPhotoEntityId(
										StateManager
												.getInstance()
												.getCurrentLoggedOnUserWrapper()
												.getUser().getId());
						final PickPhotoFragment pickPhotoFragment = PickPhotoFragment
								.newInstance();
						StateManager.getInstance().setProfilePhoto(true);

						pickPhotoFragment.show(fm,
								"select_photo_dialog_fragment");
					} catch (Exception e) {
						if (NbsBaseApplication.getInstance()
								.isEnableLogLevelAcreDebugging()) {
							CommonUtils.sendCaughtExceptionToAcra(e);
						}
						Log.e("PrivateUserProfile",
								"Unable to launch photo picker", e);
					}
				}
			});
			this.userName = (TextView) view
					.findViewById(R.id.nameProfileTextView);
			firstNameString = user.getFirstName();
			lastNameString = user.getLastName();
			// A null first or last name is concatenated as the text "null".
			userName.setText(firstNameString + " " + lastNameString);
			userName.setOnClickListener(new FirsNameLastNameDialogLauncherClickListener());
			ImageView editIconNameTextImageView = (ImageView) view
					.findViewById(R.id.editIconNameText);
			editIconNameTextImageView
					.setOnClickListener(new FirsNameLastNameDialogLauncherClickListener());

			DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
			String dateOfBirth = null;

			// format throws when the date is null. The empty catch leaves dateOfBirth null, and
			// the placeholder below is shown instead.
			try {
				dateOfBirth = df.format(user.getDateOfBirth());
			} catch (Exception ex) {
			}
			if (dateOfBirth == null) {
				dateOfBirth = "00/00/0000";
			}
			// Any "00:00" in the formatted text is removed. The SHORT date pattern normally has no
			// time part, so this only changes output that contains one.
			if (dateOfBirth != null && dateOfBirth.contains("00:00")) {
				dateOfBirth = dateOfBirth.replace("00:00", "");
			}
			view.findViewById(R.id.private_profile_date_of_birth_label)
					.setVisibility(View.VISIBLE);
			final TextView dateOfBirthTextView = (TextView) view
					.findViewById(R.id.private_profile_date_of_birth_data);
			if (!TextUtils.isEmpty(dateOfBirth)) {
				dateOfBirthTextView.setText(dateOfBirth);
			}
			ImageView editIconDBirthImageView = (ImageView) view
					.findViewById(R.id.editIconDBirth);
			editIconDBirthImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Starts from the stored date of birth so the picker opens on it.
					final Calendar localCalendar = Calendar.getInstance();
					localCalendar.setTime(user.getDateOfBirth());
					DateDialog localDateDialog = new DateDialog();
					// Calendar.MONTH is zero-based, so March is passed as 2. The arguments go day,
					// month, year, and this fragment receives the result as DateDialogListener.
					localDateDialog
							.setStartDate(
									localCalendar.get(Calendar.DATE),
									localCalendar.get(Calendar.MONTH),
									localCalendar.get(Calendar.YEAR),
									PrivateUserProfileFragment.this);
					localDateDialog.show(getFragmentManager(),
							"DATE_DIALOG_TAG");
				}
			});

			LinearLayout dateOfBirthLinearLayout = (LinearLayout) view
					.findViewById(R.id.dateOfBirth_row);
			dateOfBirthLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final Calendar localCalendar = Calendar.getInstance();
					localCalendar.setTime(user.getDateOfBirth());
					DateDialog localDateDialog = new DateDialog();
					localDateDialog
							.setStartDate(
									localCalendar.get(Calendar.DATE),
									localCalendar.get(Calendar.MONTH),
									localCalendar.get(Calendar.YEAR),
									PrivateUserProfileFragment.this);
					localDateDialog.show(getFragmentManager(),
							"DATE_DIALOG_TAG");
				}
			});

			view.findViewById(R.id.private_profile_gender_label)
					.setVisibility(View.VISIBLE);
			final TextView genderTextView = (TextView) view
					.findViewById(R.id.private_profile_gender_data);
			// The index is final so the click handlers can capture it. It is the preselected
			// position in CommonUtils.getGenderList, so the order of that list must match.
			final int genderIndex; // 0 == male, 1 == female
			if (user.getIsMale()) {
				genderTextView.setText(R.string.gender_male);
				genderIndex = 0;
			} else {
				genderTextView.setText(R.string.gender_female);
				genderIndex = 1;
			}

			ImageView editIconGenderImageView = (ImageView) view
					.findViewById(R.id.editIconGender);
			editIconGenderImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio("GENDER",
							"Select your gender",
							CommonUtils.getGenderList(getActivity()),
							genderIndex, getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			LinearLayout genderLinearLayout = (LinearLayout) view
					.findViewById(R.id.genders_row);
			genderLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio("GENDER",
							"Select your gender",
							CommonUtils.getGenderList(getActivity()),
							genderIndex, getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			final HorizontalProgressBar progressBar = (HorizontalProgressBar) view
					.findViewById(R.id.acd_id_proress_bar);
			final TextView percentageText = (TextView) view
					.findViewById(R.id.acd_id_proress_value);
			// Any stored percentage outside 0..100 is replaced by 35 and written back into the
			// shared user object, not only the display. For example, -5 or 120 shows "35%". It
			// also stays below the 40 required by the dating toggle, so a clamped value blocks
			// enabling dating.
			if (user.getRegPercentageCompleted() < 0
					|| user.getRegPercentageCompleted() > 100) {
				user.setRegPercentageCompleted(35);
			}
			final Percent percent = new Percent(
					user.getRegPercentageCompleted());

			progressBar.setCurrentValue(percent);
			percentageText
					.setText(String.valueOf(user.getRegPercentageCompleted())
							+ "%");

			TextView mapLocationSelectTextView = (TextView) view
					.findViewById(R.id.map_location_select_data1);
			int mapLocationSelectIndex = 0;
			if (user.getMapDistanceViewer() != null
					&& !user.getMapDistanceViewer().equals("")) {
				String[] mapDistanceValues = CommonUtils
						.getMapLocationSelectValuesList(getActivity());
				if (mapDistanceValues != null && mapDistanceValues.length > 0) {
					String[] purposeLabels = CommonUtils
							.gettMapLocationSelectList(getActivity());
					if (purposeLabels != null && purposeLabels.length > 0) {
						List<String> labelsInArrayList = Arrays
								.asList(mapDistanceValues);
						// The values array holds what is stored on the user and the labels array
						// holds what is displayed. Both are read at the same position, so they
						// must keep the same order and length. A stored value not in the list
						// leaves the text unchanged and preselects the first entry.
						mapLocationSelectIndex = labelsInArrayList.indexOf(user
								.getMapDistanceViewer());
						if (mapLocationSelectIndex > (-1)) {
							mapLocationSelectTextView
									.setText(purposeLabels[mapLocationSelectIndex]);
						}
						if (mapLocationSelectIndex < 0) {
							mapLocationSelectIndex = 0;
						}
					}

				}
			} else {
				// With an empty or null stored value, the text view gets that value as it is.
				mapLocationSelectTextView
						.setText(user.getMapDistanceViewer());
			}
			ImageView mapLocationSelectImageView = (ImageView) view
					.findViewById(R.id.editIconMapLocationSelect);
			final int mapLocationSelectIndexFinal = mapLocationSelectIndex;
			mapLocationSelectImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio(
							"MAP_LOCATION_SELECT",
							getString(R.string.map_location_select),
							CommonUtils
									.gettMapLocationSelectList(getActivity()),
							mapLocationSelectIndexFinal,
							getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			LinearLayout mapLocationSelectLinearLayout = (LinearLayout) view
					.findViewById(R.id.map_location_select_row);
			mapLocationSelectLinearLayout
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showAlertDialogRadio(
									"MAP_LOCATION_SELECT",
									getString(R.string.map_location_select),
									CommonUtils
											.gettMapLocationSelectList(getActivity()),
									mapLocationSelectIndexFinal,
									getString(R.string.change),
									getString(R.string.cancel));
						}
					});

			TextView mySomaliAppCodeTextView = (TextView) view
					.findViewById(R.id.my_somaliapp_code_data1);
			// Shows the numeric user id.
			mySomaliAppCodeTextView.setText(String.valueOf(user.getId()));

			TextView countryOfResidenceTextView = (TextView) view
					.findViewById(R.id.country_of_residence_data1);
			int countriesIndex = 0;
			if (user.getCountryOfResidence() != null
					&& !user.getCountryOfResidence().equals("")) {
				String[] countriesArray = CommonUtils
						.getCountryList(getActivity());
				if (countriesArray != null && countriesArray.length > 0) {
					List<String> labelsInArrayList = Arrays
							.asList(countriesArray);
					// Unlike the map and education rows, a country missing from the list leaves -1
					// here, and the country dialog receives -1.
					countriesIndex = labelsInArrayList.indexOf(user
							.getCountryOfResidence());
				}
			} else {
				countriesIndex = 0;
			}
			final int finalCountriesIndex = countriesIndex;
			if (user.getCountryOfResidence() != null) {
				countryOfResidenceTextView.setText(user.getCountryOfResidence());
			} else {
				// A null country shows "..."; an empty one shows as empty.
				countryOfResidenceTextView.setText("...");
			}
			ImageView countryOfResidenceImageView = (ImageView) view
					.findViewById(R.id.editIconCountryOfResidence);
			countryOfResidenceImageView
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showAlertDialogRadio(
									"COUNTRY_PRIVATE",
									getString(R.string.change_your_country_of_residence),
									CommonUtils.getCountryList(getActivity()),
									finalCountriesIndex,
									getString(R.string.change),
									getString(R.string.cancel));
						}
					});

			LinearLayout countryResidenceLinearLayout = (LinearLayout) view
					.findViewById(R.id.country_of_residence_row);
			countryResidenceLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio(
							"COUNTRY_PRIVATE",
							getString(R.string.change_your_country_of_residence),
							CommonUtils.getCountryList(getActivity()),
							finalCountriesIndex, getString(R.string.change),
							getString(R.string.cancel));
				}
			});
			TextView townOfResidenceTextView = (TextView) view
					.findViewById(R.id.town_of_residence_data1);

			if (user.getTownOfResidence() != null) {
				townOfResidenceTextView.setText(user.getTownOfResidence());
			} else {
				townOfResidenceTextView.setText("...");
			}
			ImageView townOfResidenceImageView = (ImageView) view
					.findViewById(R.id.editIconTown_of_residence);
			townOfResidenceImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);

					// The field is reassigned each time a dialog opens. The submit handler reads
					// the field, so it always takes the text of the most recently opened town
					// dialog.
					townOfResidenceAutoComplete = (AutoCompleteTextView) dialogview
							.findViewById(R.id.residence_town_autocomplete);
					townOfResidenceAutoComplete.setVisibility(View.VISIBLE);
					townOfResidenceAutoComplete
							.setHint(R.string.town_of_residence_hint);
					townOfResidenceAutoComplete.setThreshold(2);
					townOfResidenceAutoComplete
							.addTextChangedListener(new TextWatcher() {
								@Override
								public void onTextChanged(CharSequence s,
										int start, int before, int count) {

									// A new task is created on every keystroke, and the field
									// keeps only the latest one. With the threshold of 2,
									// suggestions appear once two characters are typed.
									placesDownloadTask = new DownloadTask(0);
									// Getting url to the places
									// autocomplete api
									String url = CommonUtils
											.getPlacesAutoCompleteUrl(
													s.toString(), "geocode");
									placesDownloadTask.execute(url);
								}

								@Override
								public void beforeTextChanged(
										CharSequence s,
										int start,
										int count,
										int after) {
								}

								@Override
								public void afterTextChanged(Editable s) {
								}
							});

					townOfResidenceAutoComplete
							.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View clickedView, int index, long id) {

									ListView view = (ListView) parent;
									SimpleAdapter adapter = (SimpleAdapter) parent
											.getAdapter();

									// Get the tapped HashMap from Adapter
									HashMap<String, String> hashMap = (HashMap<String, String>) adapter
											.getItem(index);
									// The plain-text description of the
									// place clicked; its first part is the
									// town.
									String descpClicked = hashMap
											.get("description");
									// The suggestion's description is comma-separated and only its
									// first part is kept. For example, "Springfield, Illinois,
									// USA" puts "Springfield" in the field. Calling setText fires
									// the text watcher above again, which starts another
									// suggestions request for the chosen town.
									String[] townTokens = descpClicked
											.split(",");
									if (townTokens != null
											&& townTokens.length > 0) {
										String town = townTokens[0].trim();
										townOfResidenceAutoComplete
												.setText(town);
									}

									hideVirturalKeyboard();
								}
							});

					// Focus is requested only above API 11.
					if (Build.VERSION.SDK_INT > 11) {
						townOfResidenceAutoComplete.requestFocus();
					}

					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.town_of_residence_name)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					// Touching outside does not close these dialogs; only the two buttons do.
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
							// The dialog is dismissed before the request is built. The id and
							// email are read from StateManager at click time, not from the
							// captured user.
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData
									.put("user_summary_town_of_residence",
											townOfResidenceAutoComplete
													.getText().toString());
							updatedData
									.put("user_id",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getId()));
							updatedData.put(
									"email",
									String.valueOf(StateManager.getInstance()
											.getCurrentLoggedOnUserWrapper()
											.getUser().getEmail()));
							StateManager.getInstance()
									.callUpdateUserProfileWS(updatedData);
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});
			LinearLayout townOfResidenceLinearLayout = (LinearLayout) view
					.findViewById(R.id.town_of_residence_row);

			townOfResidenceLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);

					townOfResidenceAutoComplete = (AutoCompleteTextView) dialogview
							.findViewById(R.id.residence_town_autocomplete);
					townOfResidenceAutoComplete.setVisibility(View.VISIBLE);
					townOfResidenceAutoComplete
							.setHint(R.string.town_of_residence_hint);
					townOfResidenceAutoComplete.setThreshold(2);
					townOfResidenceAutoComplete
							.addTextChangedListener(new TextWatcher() {
								@Override
								public void onTextChanged(CharSequence s,
										int start, int before, int count) {

									placesDownloadTask = new DownloadTask(0);
									// Getting url to the places
									// autocomplete api
									String url = CommonUtils
											.getPlacesAutoCompleteUrl(
													s.toString(), "geocode");
									placesDownloadTask.execute(url);
								}

								@Override
								public void beforeTextChanged(
										CharSequence s,
										int start,
										int count,
										int after) {
								}

								@Override
								public void afterTextChanged(Editable s) {
								}
							});

					townOfResidenceAutoComplete
							.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View clickedView, int index, long id) {

									ListView view = (ListView) parent;
									SimpleAdapter adapter = (SimpleAdapter) parent
											.getAdapter();

									// Get the tapped HashMap from Adapter
									HashMap<String, String> hashMap = (HashMap<String, String>) adapter
											.getItem(index);
									// The plain-text description of the
									// place clicked; its first part is the
									// town.
									String descpClicked = hashMap
											.get("description");
									String[] townTokens = descpClicked
											.split(",");
									if (townTokens != null
											&& townTokens.length > 0) {
										String town = townTokens[0].trim();
										townOfResidenceAutoComplete
												.setText(town);
									}
									hideVirturalKeyboard();

								}
							});

					if (Build.VERSION.SDK_INT > 11) {
						townOfResidenceAutoComplete.requestFocus();
					}

					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.town_of_residence_name)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData
									.put("user_summary_town_of_residence",
											townOfResidenceAutoComplete
													.getText().toString());
							updatedData
									.put("user_id",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getId()));
							updatedData.put(
									"email",
									String.valueOf(StateManager.getInstance()
											.getCurrentLoggedOnUserWrapper()
											.getUser().getEmail()));
							StateManager.getInstance()
									.callUpdateUserProfileWS(updatedData);
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});

			TextView nativePlaceTextView = (TextView) view
					.findViewById(R.id.native_place_data1);
			int nativePlacesIndex = 0;

			if (user.getCountryOfResidence() != null
					&& !user.getCountryOfResidence().equals("")) {
				String[] nativePlaceArray = CommonUtils
						.getOriginDistrictList(getActivity());
				if (nativePlaceArray != null && nativePlaceArray.length > 0) {
					List<String> labelsInArrayList = Arrays
							.asList(nativePlaceArray);
					nativePlacesIndex = labelsInArrayList.indexOf(user
							.getNativePlace());
				}
			} else {
				nativePlacesIndex = 0;
			}
			final int finalnativePlacesIndex = nativePlacesIndex;
			// The text shows the raw stored native place whichever branch the dialog uses.
			if (user.getNativePlace() != null) {
				nativePlaceTextView.setText(user.getNativePlace());
			} else {
				nativePlaceTextView.setText("...");
			}
			ImageView nativePlaceImageView = (ImageView) view
					.findViewById(R.id.editIconNativePlace);
			nativePlaceImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// This setting chooses between free text and picking from the origin-district
					// list.
					if (NbsBaseApplication.getInstance()
							.isNativePlaceAnyValue()) {
						View dialogview = mInflater.inflate(
								R.layout.edit_texts_dialog, null);
						final EditText nativeplace = (EditText) dialogview
								.findViewById(R.id.dialog_edit_text1);
						nativeplace.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(user.getNativePlace())) {
							nativeplace.setText(user.getNativePlace());
						} else {
							nativeplace.setHint(R.string.change_native_place_hint);
						}
						Builder dialogbuilder = new Builder(getActivity());
						SkinSelector.applyViewBackground(getThemeSelection(),
								null, dialogview);
						dialogbuilder.setView(dialogview);
						dialogbuilder
								.setCustomTitle(getHeader(getString(R.string.change_your_native_place)));
						final AlertDialog dialogDetails = dialogbuilder.create();
						dialogDetails.setCanceledOnTouchOutside(false);

						Button submitButton = (Button) dialogview
								.findViewById(R.id.btn_change_names);
						submitButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogDetails.dismiss();
								Map<String, String> updatedData = new HashMap<String, String>();
								// The free-text branch sends the typed text under
								// user_summary_place_of_origin, even when empty.
								updatedData
										.put("user_summary_place_of_origin",
												nativeplace.getText()
														.toString());
								updatedData
										.put("user_id",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getId()));
								updatedData
										.put("email",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getEmail()));
								StateManager.getInstance()
										.callUpdateUserProfileWS(updatedData);
							}
						});

						Button cancelbutton = (Button) dialogview
								.findViewById(R.id.btn_cancel);
						cancelbutton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogDetails.dismiss();
							}
						});
						dialogDetails.show();
					} else {
						showAlertDialogRadio(
								"NATIVE_PLACE",
								getString(R.string.change_your_native_place),
								CommonUtils.getOriginDistrictList(getActivity()),
								finalnativePlacesIndex,
								getString(R.string.change),
								getString(R.string.cancel));
					}

				}
			});
			LinearLayout nativePlaceLinearLayout = (LinearLayout) view
					.findViewById(R.id.native_place_row);
			nativePlaceLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (NbsBaseApplication.getInstance()
							.isNativePlaceAnyValue()) {
						View dialogview = mInflater.inflate(
								R.layout.edit_texts_dialog, null);
						final EditText nativeplace = (EditText) dialogview
								.findViewById(R.id.dialog_edit_text1);
						nativeplace.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(user.getNativePlace())) {
							nativeplace.setText(user.getNativePlace());
						} else {
							nativeplace.setHint(R.string.change_native_place_hint);
						}
						Builder dialogbuilder = new Builder(getActivity());
						SkinSelector.applyViewBackground(getThemeSelection(),
								null, dialogview);
						dialogbuilder.setView(dialogview);
						dialogbuilder
								.setCustomTitle(getHeader(getString(R.string.change_your_native_place)));
						final AlertDialog dialogDetails = dialogbuilder.create();
						dialogDetails.setCanceledOnTouchOutside(false);

						Button submitButton = (Button) dialogview
								.findViewById(R.id.btn_change_names);
						submitButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogDetails.dismiss();
								Map<String, String> updatedData = new HashMap<String, String>();
								updatedData
										.put("user_summary_place_of_origin",
												nativeplace.getText()
														.toString());
								updatedData
										.put("user_id",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getId()));
								updatedData
										.put("email",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getEmail()));
								StateManager.getInstance()
										.callUpdateUserProfileWS(updatedData);
							}
						});

						Button cancelbutton = (Button) dialogview
								.findViewById(R.id.btn_cancel);
						cancelbutton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogDetails.dismiss();
							}
						});
						dialogDetails.show();
					} else {
						showAlertDialogRadio(
								"NATIVE_PLACE",
								getString(R.string.change_your_native_place),
								CommonUtils.getOriginDistrictList(getActivity()),
								finalnativePlacesIndex,
								getString(R.string.change),
								getString(R.string.cancel));
					}
				}
			});

			TextView emailTextView = (TextView) view
					.findViewById(R.id.my_email_data1);
			emailTextView.setText(user.getEmail());

			TextView emailVerifyText = (TextView) view
					.findViewById(R.id.verified_text);
			ImageView verifyEmailIcon = (ImageView) view
					.findViewById(R.id.email_verified_icon);

			// Only an unverified email gets click handlers on its text and icon. A verified one is
			// display-only.
			if (user.getIsEmailVerified()) {
				emailVerifyText.setText(R.string.email_verified_text);
				verifyEmailIcon.setImageResource(R.drawable.verified);
			} else {
				emailVerifyText.setText(R.string.email_verify_text);
				verifyEmailIcon.setImageResource(R.drawable.unverified);
				emailVerifyText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						View dialogview = mInflater.inflate(
								R.layout.edit_texts_dialog, null);
						final EditText verifyEmail = (EditText) dialogview
								.findViewById(R.id.dialog_edit_text1);
						verifyEmail.setVisibility(View.VISIBLE);
						verifyEmail.setHint(R.string.email_verify_hint);
						Builder dialogbuilder = new Builder(getActivity());
						SkinSelector.applyViewBackground(getThemeSelection(),
								null, dialogview);
						dialogbuilder.setView(dialogview);
						dialogbuilder
								.setCustomTitle(getHeader(getString(R.string.email_verify_title)));
						final AlertDialog dialogDetails = dialogbuilder.create();
						dialogDetails.setCanceledOnTouchOutside(false);

						Button submitButton = (Button) dialogview
								.findViewById(R.id.btn_change_names);
						submitButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogDetails.dismiss();
								Map<String, String> updatedData = new HashMap<String, String>();
								// The typed text is sent under email_verification along with the
								// current id and email.
								updatedData
										.put("email_verification",
												verifyEmail.getText()
														.toString());
								updatedData
										.put("user_id",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getId()));
								updatedData
										.put("email",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getEmail()));
								StateManager.getInstance()
										.callUpdateUserProfileWS(updatedData);
							}
						});

						Button cancelbutton = (Button) dialogview
								.findViewById(R.id.btn_cancel);
						cancelbutton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogDetails.dismiss();
							}
						});
						dialogDetails.show();
					}
				});
				verifyEmailIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						View dialogview = mInflater.inflate(
								R.layout.edit_texts_dialog, null);
						final EditText verifyEmail = (EditText) dialogview
								.findViewById(R.id.dialog_edit_text1);
						verifyEmail.setVisibility(View.VISIBLE);
						verifyEmail.setHint(R.string.email_verify_hint);
						Builder dialogbuilder = new Builder(getActivity());
						SkinSelector.applyViewBackground(getThemeSelection(),
								null, dialogview);
						dialogbuilder.setView(dialogview);
						dialogbuilder
								.setCustomTitle(getHeader(getString(R.string.email_verify_title)));
						final AlertDialog dialogDetails = dialogbuilder.create();
						dialogDetails.setCanceledOnTouchOutside(false);

						Button submitButton = (Button) dialogview
								.findViewById(R.id.btn_change_names);
						submitButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogDetails.dismiss();
								Map<String, String> updatedData = new HashMap<String, String>();
								updatedData
										.put("email_verification",
												verifyEmail.getText()
														.toString());
								updatedData
										.put("user_id",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getId()));
								updatedData
										.put("email",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getEmail()));
								StateManager.getInstance()
										.callUpdateUserProfileWS(updatedData);
							}
						});

						Button cancelbutton = (Button) dialogview
								.findViewById(R.id.btn_cancel);
						cancelbutton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogDetails.dismiss();
							}
						});
						dialogDetails.show();
					}
				});
			}

			TextView secondEmailTextView = (TextView) view
					.findViewById(R.id.second_email_data1);
			secondEmailTextView.setText(user.getAlternativeEmail());

			LinearLayout secondEmailLinearLayout = (LinearLayout) view
					.findViewById(R.id.second_email_row);
			secondEmailLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText secondEmailEditText = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					secondEmailEditText.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(user.getAlternativeEmail())) {
						secondEmailEditText.setText(user.getAlternativeEmail());
					} else {
						secondEmailEditText.setHint(R.string.my_second_email_hint);
					}

					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.change_my_second_email)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData.put("alternative_email",
									secondEmailEditText.getText().toString());
							updatedData
									.put("user_id",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getId()));
							updatedData.put("email", String
									.valueOf(StateManager.getInstance()
											.getCurrentLoggedOnUserWrapper()
											.getUser().getEmail()));
							StateManager.getInstance().callUpdateUserProfileWS(
									updatedData);
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();

						}
					});
					dialogDetails.show();
				}
			});
			TextView passwordTextView = (TextView) view
					.findViewById(R.id.my_password_data1);
			// A fixed mask; the stored password is never shown.
			passwordTextView.setText("******");
			ImageView passwordImageView = (ImageView) view
					.findViewById(R.id.editIconMyPassword);
			passwordImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText newPassword = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					newPassword.setHint(R.string.new_password);
					newPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					newPassword.setVisibility(View.VISIBLE);

					final EditText confirmPassword = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text2);
					confirmPassword.setHint(R.string.confirm_new_password);
					confirmPassword.setVisibility(View.VISIBLE);
					confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);

					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.change_your_password)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							// An empty new password or a mismatch with the confirmation clears
							// only the confirmation field and leaves the dialog open.
							if (newPassword.getText().toString().equals("")
									|| !newPassword
											.getText()
											.toString()
											.equals(confirmPassword.getText()
													.toString())) {
								// The confirmation field is cleared each time, so the user has to
								// retype it.
								confirmPassword.setText("");

								AlertDialogFragment
										.show(PrivateUserProfileFragment.this,
												getFragmentManager(),
												getString(R.string.password_doesnt_match_title),
												"PASS_WORD_POP_UP",
												getString(R.string.password_doesnt_match),
												getString(R.string.ok));
							} else {
								// Passwords of three characters or fewer are rejected, so the
								// minimum is four. For example, "abc" fails and "abcd" passes.
								if (newPassword.getText().toString().length() <= 3) {
									confirmPassword.setText("");

									AlertDialogFragment
											.show(PrivateUserProfileFragment.this,
													getFragmentManager(),
													getString(R.string.missing_password_field),
													"PASS_WORD_POP_UP",
													getString(R.string.missing_password_field),
													getString(R.string.ok));
								} else {
									dialogDetails.dismiss();
									Map<String, String> updatedData = new HashMap<String, String>();
									dialogDetails.dismiss();
									// The in-memory user and StateManager copies of the password
									// change before the web service is called, whatever that
									// call's result. The value taken is the confirmation field,
									// which equals the new-password field at this point.
									StateManager
											.getInstance()
											.getCurrentLoggedOnUserWrapper()
											.getUser()
											.setPassword(
													confirmPassword.getText()
															.toString());
									StateManager
											.getInstance()
											.setCurrentLoggedOnUserPassword(
													confirmPassword.getText().toString());
									updatedData.put("pwd", confirmPassword
											.getText().toString());
									updatedData
											.put("user_id",
													String.valueOf(StateManager
															.getInstance()
															.getCurrentLoggedOnUserWrapper()
															.getUser().getId()));
									updatedData
											.put("email",
													String.valueOf(StateManager
															.getInstance()
															.getCurrentLoggedOnUserWrapper()
															.getUser()
															.getEmail()));
									StateManager.getInstance()
											.callUpdateUserProfileWS(updatedData);
								}
							}
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});
			LinearLayout myPasswordLinearLayout = (LinearLayout) view
					.findViewById(R.id.my_password_row);
			myPasswordLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText newPassword = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					newPassword.setHint(R.string.new_password);
					newPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					newPassword.setVisibility(View.VISIBLE);

					final EditText confirmPassword = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text2);
					confirmPassword.setHint(R.string.confirm_new_password);
					confirmPassword.setVisibility(View.VISIBLE);
					confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);

					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.change_your_password)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							if (newPassword.getText().toString().equals("")
									|| !newPassword
											.getText()
											.toString()
											.equals(confirmPassword.getText()
													.toString())) {
								confirmPassword.setText("");

								AlertDialogFragment
										.show(PrivateUserProfileFragment.this,
												getFragmentManager(),
												getString(R.string.password_doesnt_match_title),
												"PASS_WORD_POP_UP",
												getString(R.string.password_doesnt_match),
												getString(R.string.ok));
							} else {
								dialogDetails.dismiss();
								Map<String, String> updatedData = new HashMap<String, String>();
								dialogDetails.dismiss();
								StateManager.getInstance()
										.getCurrentLoggedOnUserWrapper()
										.getUser()
										.setPassword(
												confirmPassword.getText()
														.toString());
								StateManager
										.getInstance()
										.setCurrentLoggedOnUserPassword(
												confirmPassword.getText()
														.toString());
								updatedData.put("pwd",
										confirmPassword.getText().toString());
								updatedData
										.put("user_id",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getId()));
								updatedData
										.put("email",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getEmail()));
								StateManager.getInstance()
										.callUpdateUserProfileWS(updatedData);

							}
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});

			TextView myTotalVotes = (TextView) view
					.findViewById(R.id.my_total_votes_data1);
			// With no voters or a null list, "0" is shown.
			if (userWrapper != null && userWrapper.getUsersVotedForMe() != null
					&& userWrapper.getUsersVotedForMe().size() > 0) {

				myTotalVotes.setText(String.valueOf(userWrapper
						.getUsersVotedForMe().size()));
			} else {
				myTotalVotes.setText("0");
			}

			TextView myMottoTextView = (TextView) view
					.findViewById(R.id.my_motto_data1);

			if (user.getMotto() != null) {
				myMottoTextView.setText(user.getMotto());
			} else {
				myMottoTextView.setText("...");
			}
			ImageView myMottoImageView = (ImageView) view
					.findViewById(R.id.editIconMyMotto);

			myMottoImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText motto = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					motto.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(user.getMotto())) {
						motto.setText(user.getMotto());
					} else {
						motto.setHint(R.string.my_motto_hint);
					}

					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.change_your_motto)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// An empty motto shows a toast and keeps the dialog open, with nothing
							// sent.
							if (TextUtils.isEmpty(motto.getText().toString())) {
								Toast.makeText(getActivity(),
										R.string.please_type_something, Toast.LENGTH_LONG)
										.show();
							} else {
								dialogDetails.dismiss();
								Map<String, String> updatedData = new HashMap<String, String>();
								updatedData.put("user_summary_my_motto", motto
										.getText().toString());
								updatedData
										.put("user_id",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getId()));
								updatedData
										.put("email",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getEmail()));
								StateManager.getInstance()
										.callUpdateUserProfileWS(updatedData);
							}
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});
			LinearLayout myMottoLinearLayout = (LinearLayout) view
					.findViewById(R.id.my_motto_row);
			myMottoLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText motto = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					motto.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(user.getMotto())) {
						motto.setText(user.getMotto());
					} else {
						motto.setHint(R.string.my_motto_hint);
					}

					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.change_your_motto)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData.put("user_summary_my_motto", motto
									.getText().toString());
							updatedData
									.put("user_id",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getId()));
							updatedData
									.put("email",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getEmail()));
							StateManager.getInstance().callUpdateUserProfileWS(
									updatedData);
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});

			TextView careerTextView = (TextView) view
					.findViewById(R.id.career_data1);
			if (user.getCareer() != null) {
				careerTextView.setText(user.getCareer());
			} else {
				careerTextView.setText("...");
			}
			ImageView careerImageView = (ImageView) view
					.findViewById(R.id.editIconCareer);
			careerImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText career = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					career.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(user.getCareer())) {
						career.setText(user.getCareer());
					} else {
						career.setHint(R.string.my_career_hint);
					}

					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder.setCustomTitle(getHeader(getString(R.string.change_my_career)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData.put("user_summary_career", career
									.getText().toString());
							updatedData
									.put("user_id",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getId()));
							updatedData
									.put("email",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getEmail()));
							StateManager.getInstance().callUpdateUserProfileWS(
									updatedData);
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});

			LinearLayout careerLinearLayout = (LinearLayout) view
					.findViewById(R.id.career_row);
			careerLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText career = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					career.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(user.getCareer())) {
						career.setText(user.getCareer());
					} else {
						career.setHint(R.string.my_career_hint);
					}

					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.change_my_career)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData.put("user_summary_career", career
									.getText().toString());
							updatedData
									.put("user_id",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getId()));
							updatedData
									.put("email",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getEmail()));
							StateManager.getInstance().callUpdateUserProfileWS(
									updatedData);
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});

			TextView educationTextView = (TextView) view
					.findViewById(R.id.education_data1);
			ImageView educationImageView = (ImageView) view
					.findViewById(R.id.editIconEducation);
			int educationIndex = 0;
			if (user.getEducation() != null
					&& !user.getEducation().equals("")) {
				String[] educationValues = CommonUtils
						.getEducationLevelValues(getActivity());

				if (educationValues != null && educationValues.length > 0) {
					String[] educationLabels = CommonUtils
							.getEducationLevel(getActivity());
					if (educationLabels != null && educationLabels.length > 0) {
						List<String> labelsInArrayList = Arrays
								.asList(educationValues);
						// Same parallel-array rule as the map row: position in the values list
						// picks the label, and an unknown value falls back to position 0 for the
						// dialog.
						educationIndex = labelsInArrayList.indexOf(user
								.getEducation());
						if (educationIndex > (-1)) {
							educationTextView
									.setText(educationLabels[educationIndex]);
						}
						if (educationIndex < 0) {
							educationIndex = 0;
						}
					}

				}
			} else {
				// With no stored education, "..." is shown and the dialog preselects position 0.
				educationTextView.setText("...");
			}
			final int educationIndexFinal = educationIndex;
			educationImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio(
							"EDUCATION",
							getString(R.string.change_my_education_level),
							CommonUtils.getEducationLevel(getActivity()),
							educationIndexFinal,
							getString(R.string.change),
							getString(R.string.cancel));
				}
			});
			LinearLayout educationLinearLayout = (LinearLayout) view
					.findViewById(R.id.education_row);
			educationLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlertDialogRadio(
							"EDUCATION",
							getString(R.string.change_my_education_level),
							CommonUtils.getEducationLevel(getActivity()),
							educationIndexFinal,
							getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			TextView languagesTextView = (TextView) view
					.findViewById(R.id.my_languages_data1);

			// The set is copied into a list only when it is non-empty, so languagesList stays null
			// for an empty or null set. The display order is the set's iteration order.
			Set<String> langsSet = userWrapper.getUserLanguages();
			List<String> languagesList = null;
			if (langsSet != null && langsSet.size() > 0) {
				languagesList = new ArrayList<String>(langsSet);
			}
			if (languagesList != null && languagesList.size() > 0) {
				StringBuilder languages = new StringBuilder();
				// Joins with ", " and no trailing separator. For example, three languages give "A,
				// B, C".
				for (int i = 0; i < languagesList.size(); i++) {
					languages.append(languagesList.get(i));
					if (i < languagesList.size() - 1) {
						languages.append(", ");
					}
				}
				languagesTextView.setText(languages.toString());
			} else {
				languagesTextView.setText("...");
			}

			// Captured for the icon's dialog so it preselects the current languages. The row's
			// dialog starts with none selected.
			final List<String> languagesListFinal = languagesList;
			ImageView languagesImageView = (ImageView) view
					.findViewById(R.id.editIconMyLanguages);
			languagesImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final MultiSelectSpinner languagesSpinner = (MultiSelectSpinner) dialogview
							.findViewById(R.id.languages_spinner1);
					languagesSpinner.setVisibility(View.VISIBLE);
					languagesSpinner.setItems(getResources().getStringArray(
							R.array.languages_list_array));
					if (languagesListFinal != null
							&& languagesListFinal.size() > 0) {
						languagesSpinner
								.setSelection(languagesListFinal
										.toArray(new String[languagesListFinal
												.size()]));
					}

					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder.setCustomTitle(getHeader(getString(R.string.change_languages_i_speak)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
							List<String> selected = languagesSpinner
									.getSelectedStrings();
							if (selected != null && selected.size() > 0) {
								// The list's toString gives "[a, b]". Stripping the brackets and
								// the ", " separators turns it into "a,b". For example, [English,
								// Arabic] is sent as "English,Arabic". An item that itself
								// contains "[", "]" or ", " is altered by the same replacements.
								// Nothing is sent when no language is selected, though the dialog
								// is still dismissed.
								String csv = selected.toString()
										.replace("[", "").replace("]", "")
										.replace(", ", ",");
								Map<String, String> updatedData = new HashMap<String, String>();
								updatedData.put("user_summary_languages", csv);
								updatedData
										.put("user_id",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getId()));
								updatedData
										.put("email",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getEmail()));
								StateManager.getInstance()
										.callUpdateUserProfileWS(updatedData);
							}
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});

			LinearLayout myLanguagesLinearLayout = (LinearLayout) view
					.findViewById(R.id.my_languages_row);
			myLanguagesLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					MultiSelectSpinner languagesSpinner = (MultiSelectSpinner) dialogview
							.findViewById(R.id.languages_spinner1);
					languagesSpinner.setVisibility(View.VISIBLE);
					languagesSpinner.setItems(getResources().getStringArray(
							R.array.languages_list_array));
					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.change_languages_i_speak)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});

			datingLayout = (LinearLayout) view
					.findViewById(R.id.generateDatingTogglerLinear_row);

			// The dating rows are visible only when the saved dating toggle is on. The scroll flag
			// below can also make them visible.
			if (datingInfo != null && datingInfo.getDatingToggleIs0n()) {
				datingLayout.setVisibility(View.VISIBLE);
			} else {
				datingLayout.setVisibility(View.GONE);
			}
			final ToggleButton toggle = (ToggleButton) view
					.findViewById(R.id.toggleButton);
			if (datingInfo != null && datingInfo.getDatingToggleIs0n()) {
				toggle.setChecked(true);
			}

			scrollView = (ScrollView) view
					.findViewById(R.id.privateProfileScrollView);

			// A one-shot flag from StateManager. Dating-section submits set it to true before
			// calling the web service. When the profile is bound again, it forces the toggle on,
			// shows the dating rows and clears the flag so only one bind scrolls. post() defers
			// fullScroll until the view has been laid out; without it the scroll would run against
			// zero heights.
			if (StateManager.getInstance().isScrollToTheBottom()) {
				toggle.setChecked(true);
				datingLayout.setVisibility(View.VISIBLE);
				StateManager.getInstance().setScrollToTheBottom(false);
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}

			// The listener is attached only after the setChecked calls above, so restoring the
			// saved state during binding does not send an update or run the checks.
			toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					boolean show = true;
					String errorDialogTitle = null;
					String errorDialogBody = null;
					// The four checks run in order and each later failure overwrites the title and
					// body of an earlier one, so the last failing check decides the message. For
					// example, 30 % completed plus no profile photo shows the missing-photo
					// dialog. Turning the toggle off skips all checks.
					if (isChecked && user.getRegPercentageCompleted() != null
							&& user.getRegPercentageCompleted() < 40) {
						show = false;
						errorDialogTitle = getResources().getString(
								R.string.main_profile_not_complete_error_title);
						errorDialogBody = getResources().getString(
								R.string.main_profile_not_complete_error_body);
					}
					if (isChecked && userWrapper != null
							&& userWrapper.getAge() < 18) {
						show = false;
						errorDialogTitle = getResources()
								.getString(
										R.string.too_young_for_halal_dating_title);
						errorDialogBody = getResources().getString(
								R.string.too_young_for_halal_dating_body);
					}
					if (isChecked && userWrapper != null
							&& userWrapper.getAge() > 70) {
						show = false;
						errorDialogTitle = getResources()
								.getString(
										R.string.unrealistic_age_for_halal_dating_title);
						errorDialogBody = getResources()
								.getString(
										R.string.unrealistic_age_for_halal_dating_body);
					}
					if (isChecked
							&& TextUtils.isEmpty(user.getProfilePhotoUrl())) {
						show = false;
						errorDialogTitle = getResources().getString(
								R.string.missing_profile_photo_title);
						errorDialogBody = getResources().getString(
								R.string.missing_profile_photo_body);
					}
					if (show) {
						Map<String, String> updatedData = new HashMap<String, String>();
						updatedData
								.put("user_id",
										String.valueOf(StateManager
												.getInstance()
												.getCurrentLoggedOnUserWrapper()
												.getUser().getId()));
						updatedData.put("email", String.valueOf(StateManager
								.getInstance().getCurrentLoggedOnUserWrapper()
								.getUser().getEmail()));
						if (isChecked) {
							// "1" shows the dating profile and "0" hides it.
							updatedData.put("halal_dating_reg_hide_show", "1");
						} else {
							updatedData.put("halal_dating_reg_hide_show", "0");
						}
						// Set before the update call, so the next bind of this fragment reopens at
						// the dating section.
						StateManager.getInstance().setScrollToTheBottom(true);
						StateManager.getInstance().callUpdateUserProfileWS(
								updatedData);
					} else {
						// Reached only when isChecked is true, since every check above requires
						// it. The performClick below flips the button back and calls this listener
						// again with isChecked false. That second pass fails no check, so it sends
						// "0" for halal_dating_reg_hide_show and sets the scroll-to-bottom flag.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setMessage(errorDialogBody)
								.setCancelable(false)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// do nothing.
											}
										});
						builder.setTitle(errorDialogTitle);
						AlertDialog alert = builder.create();
						alert.show();
						// revert the toggle
						buttonView.performClick();
					}

				}
			});

			ImageView uploadImages = (ImageView) view
					.findViewById(R.id.upload_photos_icon);
			uploadImages.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						final FragmentManager fm = getActivity()
								.getSupportFragmentManager();
						StateManager.getInstance()
								.setCurrentlySelectedPhotoType(1);
						StateManager
								.getInstance()
								.setCurrentlySelectedPhotoEntityId(
										StateManager
												.getInstance()
												.getCurrentLoggedOnUserWrapper()
												.getUser().getId());
						final PickPhotoFragment pickPhotoFragment = PickPhotoFragment
								.newInstance();
						// Same launch as the change-image button but with setProfilePhoto(false).
						StateManager.getInstance().setProfilePhoto(false);
						pickPhotoFragment.show(fm,
								"select_photo_dialog_fragment");
					} catch (Exception e) {
						if (NbsBaseApplication.getInstance()
								.isEnableLogLevelAcreDebugging()) {
							CommonUtils.sendCaughtExceptionToAcra(e);
						}
						Log.e("PrivateUserProfile",
								"Unable to launch photo picker", e);
					}
				}
			});
			TextView uploadTextView = (TextView) view
					.findViewById(R.id.upload_text);
			uploadTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						final FragmentManager fm = getActivity()
								.getSupportFragmentManager();
						StateManager.getInstance()
								.setCurrentlySelectedPhotoType(1);
						StateManager
								.getInstance()
								.setCurrentlySelectedPhotoEntityId(
										StateManager
												.getInstance()
												.getCurrentLoggedOnUserWrapper()
												.getUser().getId());
						final PickPhotoFragment pickPhotoFragment = PickPhotoFragment
								.newInstance();
						StateManager.getInstance().setProfilePhoto(false);
						pickPhotoFragment.show(fm,
								"select_photo_dialog_fragment");
					} catch (Exception e) {
						// This launcher logs failures but never reports them to ACRA.
						Log.e("PrivateUserProfile",
								"Unable to launch photo picker", e);
					}
				}
			});
			// Up to four thumbnails are filled from the first four photos. A slot is shown only
			// when its base URL starts with "http", and its full URL is the base followed by the
			// relative part. Slots beyond the list size keep their layout defaults.
			if (userWrapper.getUserPhotos() != null) {
				if (userWrapper.getUserPhotos().size() > 0) {
					// A copy of the wrapper's photos. PhotoGalleryOnClickListener reads this
					// field, so galleries open only after at least one photo was bound here.
					photosUrls = new ArrayList<UserPhotos>(
							userWrapper.getUserPhotos());
					if (photosUrls.size() > 0
							&& photosUrls.get(0).getPhotoBaseUrl()
									.startsWith("http")) {
						ImageView thumImageView1 = (ImageView) view
								.findViewById(R.id.image_photo_profile1);
						// getIsShowing false marks a photo as hidden.
						if (!photosUrls.get(0).getIsShowing()) {
							thumImageView1
									.setBackgroundResource(R.drawable.private_photo_placeholder);
							try {
								// A hidden photo shows the placeholder background. Its image alpha
								// is set to 0 (fully transparent), so the downloaded bitmap does
								// not cover the placeholder. setImageAlpha exists only from API
								// 16, so older versions use the int setAlpha instead.
								if (Build.VERSION.SDK_INT > 15) {
									thumImageView1.setImageAlpha(0);
								} else {
									thumImageView1.setAlpha(0);
								}
							} catch (Exception ex) {
								Log.e(PrivateUserProfileFragment.class
										.getSimpleName(), " Error", ex);
							}
						}
						thumImageView1.setVisibility(View.VISIBLE);
						thumImageView1
								.setOnClickListener(new PhotoGalleryOnClickListener(
										userWrapper.getUser().getFirstName()));
						setImageTag(thumImageView1, photosUrls.get(0)
								.getPhotoBaseUrl()
								+ photosUrls.get(0).getPhotoRelativeUrl());

						initImageLoader()
								.displayImage(
										photosUrls.get(0).getPhotoBaseUrl()
												+ photosUrls.get(0)
														.getPhotoRelativeUrl(),
										thumImageView1);

					}

					if (photosUrls.size() > 1
							&& photosUrls.get(1).getPhotoBaseUrl()
									.startsWith("http")) {
						ImageView thumImageView2 = (ImageView) view
								.findViewById(R.id.image_photo_profile2);
						if (!photosUrls.get(1).getIsShowing()) {
							thumImageView2
									.setBackgroundResource(R.drawable.private_photo_placeholder);
							try {
								if (Build.VERSION.SDK_INT > 15) {
									thumImageView2.setImageAlpha(0);
								} else {
									thumImageView2.setAlpha(0);
								}
							} catch (Exception ex) {
								Log.e(PrivateUserProfileFragment.class
										.getSimpleName(), " Error", ex);
							}
						}
						setImageTag(thumImageView2, photosUrls.get(1)
								.getPhotoBaseUrl()
								+ photosUrls.get(1).getPhotoRelativeUrl());
						thumImageView2.setVisibility(View.VISIBLE);
						thumImageView2
								.setOnClickListener(new PhotoGalleryOnClickListener(
										userWrapper.getUser().getFirstName()));
						initImageLoader()
								.displayImage(
										photosUrls.get(1).getPhotoBaseUrl()
												+ photosUrls.get(1)
														.getPhotoRelativeUrl(),
										thumImageView2);

					}
					if (photosUrls.size() > 2
							&& photosUrls.get(2).getPhotoBaseUrl()
									.startsWith("http")) {
						ImageView thumImageView3 = (ImageView) view
								.findViewById(R.id.image_photo_profile3);

						if (!photosUrls.get(2).getIsShowing()) {
							thumImageView3
									.setBackgroundResource(R.drawable.private_photo_placeholder);
							try {
								if (Build.VERSION.SDK_INT > 15) {
									thumImageView3.setImageAlpha(0);
								} else {
									// Pre-API-16 fallback, same as the first slot.
									thumImageView3.setAlpha(0);
								}
							} catch (Exception ex) {
								Log.e(PrivateUserProfileFragment.class
										.getSimpleName(), " Error", ex);
							}
						}
						setImageTag(thumImageView3, photosUrls.get(2)
								.getPhotoBaseUrl()
								+ photosUrls.get(2).getPhotoRelativeUrl());
						thumImageView3.setVisibility(View.VISIBLE);
						thumImageView3
								.setOnClickListener(new PhotoGalleryOnClickListener(
										userWrapper.getUser().getFirstName()));
						initImageLoader()
								.displayImage(
										photosUrls.get(2).getPhotoBaseUrl()
												+ photosUrls.get(2)
														.getPhotoRelativeUrl(),
										thumImageView3);

					}
					if (photosUrls.size() > 3
							&& photosUrls.get(3).getPhotoBaseUrl()
									.startsWith("http")) {
						ImageView thumImageView4 = (ImageView) view
								.findViewById(R.id.image_photo_profile4);

						if (!photosUrls.get(3).getIsShowing()) {
							thumImageView4
									.setBackgroundResource(R.drawable.private_photo_placeholder);
							try {
								if (Build.VERSION.SDK_INT > 15) {
									thumImageView4.setImageAlpha(0);
								} else {
									thumImageView4.setAlpha(0);
								}
							} catch (Exception ex) {
								Log.e(PrivateUserProfileFragment.class
										.getSimpleName(), " Error", ex);
							}
						}
						setImageTag(thumImageView4, photosUrls.get(3)
								.getPhotoBaseUrl()
								+ photosUrls.get(3).getPhotoRelativeUrl());
						thumImageView4.setVisibility(View.VISIBLE);
						thumImageView4
								.setOnClickListener(new PhotoGalleryOnClickListener(
										userWrapper.getUser().getFirstName()));
						initImageLoader()
								.displayImage(
										photosUrls.get(3).getPhotoBaseUrl()
												+ photosUrls.get(3)
														.getPhotoRelativeUrl(),
										thumImageView4);

					}
				}

			}

			// statusText starts as the localized "complete" and becomes the literal "INCOMPLETE"
			// whenever a dating field below is missing. The comparisons further down match that
			// literal case-insensitively.
			String statusText = getResources().getString(R.string.complete);

			TextView religionTextView = (TextView) view
					.findViewById(R.id.religion_data1);
			ImageView religionImageView = (ImageView) view
					.findViewById(R.id.editIconReligion);
			int regligionIndex = 0;
			if (datingInfo != null && datingInfo.getReligion() != null) {
				String[] religionLabels = CommonUtils
						.getReligionList(getActivity());
				if (religionLabels != null && religionLabels.length > 0) {
					// The stored religion value is used directly as a position in the label list,
					// so stored numbers and label order must match.
					regligionIndex = datingInfo.getReligion();
					if (regligionIndex > (-1)) {
						religionTextView.setText(religionLabels[regligionIndex]);
					}
					if (regligionIndex < 0) {
						regligionIndex = 0;
					}
				}
			} else {
				religionTextView.setText("...");
				statusText = "INCOMPLETE";
				// -1 here is what the radio dialog receives as the initial selection when religion
				// has no value.
				regligionIndex = -1;

			}

			final int regligionIndexFinal = regligionIndex;
			religionImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio("RELIGION", getString(R.string.my_religion),
							CommonUtils.getReligionList(getActivity()),
							regligionIndexFinal,
							getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			LinearLayout regligionLinearLayout = (LinearLayout) view
					.findViewById(R.id.religion_row);
			regligionLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio("RELIGION", getString(R.string.my_religion),
							CommonUtils.getReligionList(getActivity()),
							regligionIndexFinal,
							getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			TextView religiousnessTextView = (TextView) view
					.findViewById(R.id.religiousness_data1);
			ImageView religiousnessImageView = (ImageView) view
					.findViewById(R.id.editIconReligiousness);

			int regligiousIndex = 0;
			if (datingInfo != null && datingInfo.getReligiousness() != null) {
				String[] religiousnessLabels = CommonUtils
						.getReligiousnessList(getActivity());
				if (religiousnessLabels != null
						&& religiousnessLabels.length > 0) {
					// Like religion, the stored value is used directly as a position in the label
					// list.
					regligiousIndex = datingInfo.getReligiousness();
					if (regligiousIndex > (-1)) {
						religiousnessTextView
								.setText(religiousnessLabels[regligiousIndex]);
					}
					if (regligiousIndex < 0) {
						regligiousIndex = 0;
					}
				}
			} else {
				religiousnessTextView.setText("...");
				statusText = "INCOMPLETE";
				regligiousIndex = -1;
			}
			final int regligiousIndexFinal = regligiousIndex;
			religiousnessImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlertDialogRadio("RELIGIOUSNESS",
							getString(R.string.my_religiousness),
							CommonUtils.getReligiousnessList(getActivity()),
							regligiousIndexFinal, getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			LinearLayout regligiousLinearLayout = (LinearLayout) view
					.findViewById(R.id.religiousness_row);
			regligiousLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio("RELIGIOUSNESS",
							getString(R.string.my_religiousness),
							CommonUtils.getReligiousnessList(getActivity()),
							regligiousIndexFinal, getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			TextView smokingTextView = (TextView) view
					.findViewById(R.id.smoking_data1);
			ImageView smokingImageView = (ImageView) view
					.findViewById(R.id.editIconSmoking);
			int smokingIndex = 0;
			if (datingInfo != null && datingInfo.getSmoking() != null) {
				String[] smokingLabels = CommonUtils.getSmokingList(getActivity());
				if (smokingLabels != null && smokingLabels.length > 0) {
					// A Boolean mapped to a position: false is 0 and true is 1 in the smoking
					// labels.
					if (datingInfo != null && datingInfo.getSmoking()) {
						smokingIndex = 1;
					} else {
						smokingIndex = 0;
					}
					if (smokingIndex > (-1)) {
						smokingTextView.setText(smokingLabels[smokingIndex]);
					}
					if (smokingIndex < 0) {
						smokingIndex = 0;
					}
				}
			} else {
				statusText = "INCOMPLETE";
				smokingTextView.setText("...");
				smokingIndex = -1;
			}
			final int smokingIndexFinal = smokingIndex;
			smokingImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlertDialogRadio("SMOKING", getString(R.string.smoking),
							CommonUtils.getSmokingList(getActivity()),
							smokingIndexFinal, getString(R.string.change),
							getString(R.string.cancel));

				}
			});

			LinearLayout smokingLinearLayout = (LinearLayout) view
					.findViewById(R.id.smoking_row);
			smokingLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlertDialogRadio("SMOKING", getString(R.string.smoking),
							CommonUtils.getSmokingList(getActivity()),
							smokingIndexFinal, getString(R.string.change),
							getString(R.string.cancel));

				}
			});

			TextView preferredLanugageTextView = (TextView) view
					.findViewById(R.id.my_preferred_language_data1);

			int preferredLanugageIndex = 0;
			if (datingInfo != null && datingInfo.getMyPreferredLanguage() != null
					&& !datingInfo.getMyPreferredLanguage().equals("")) {
				String[] preferredLanguesArray = CommonUtils
						.getLanguageList(getActivity());
				if (preferredLanguesArray != null
						&& preferredLanguesArray.length > 0) {
					List<String> labelsInArrayList = Arrays
							.asList(preferredLanguesArray);
					// The position is looked up in getLanguageList while the dialog shows
					// getLanguages, so both must have the same order for the preselection to
					// match.
					preferredLanugageIndex = labelsInArrayList.indexOf(
							datingInfo.getMyPreferredLanguage());
				}
			} else {
				preferredLanugageIndex = 0;
			}
			if (datingInfo != null && datingInfo.getMyPreferredLanguage() != null) {
				preferredLanugageTextView.setText(datingInfo
						.getMyPreferredLanguage());
			} else {
				statusText = "INCOMPLETE";
				preferredLanugageTextView.setText("...");
				// A null preferred language overrides the lookup above with -1 and marks the
				// dating section incomplete. An empty string keeps index 0 and its text.
				preferredLanugageIndex = -1;
			}
			final int preferredLanugageFinalIndex = preferredLanugageIndex;
			ImageView preferedLanuageImageView = (ImageView) view
					.findViewById(R.id.editIconMyPreferredLanguage);
			preferedLanuageImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio("MY_PREFERRED_LANGUAGE",
							getString(R.string.my_preferred_language),
							CommonUtils.getLanguages(getActivity()),
							preferredLanugageFinalIndex,
							getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			LinearLayout preferredLanguageLinearLayout = (LinearLayout) view
					.findViewById(R.id.my_preferred_language_row);
			preferredLanguageLinearLayout
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showAlertDialogRadio("MY_PREFERRED_LANGUAGE",
									getString(R.string.my_preferred_language),
									CommonUtils.getLanguages(getActivity()),
									preferredLanugageFinalIndex,
									getString(R.string.change),
									getString(R.string.cancel));
						}
					});

			TextView marriageHistoryTextView = (TextView) view
					.findViewById(R.id.marital_history_data1);

			ImageView marriageHistoryImageView = (ImageView) view
					.findViewById(R.id.editIconMaritalHistory);
			int marriageHistoryIndex = 0;

			if (datingInfo != null && datingInfo.getMaritalHistory() != null
					&& !datingInfo.getMaritalHistory().equals("")) {
				String[] mariageHisValues = CommonUtils
						.getMarriageHistoryValues(getActivity());
				if (mariageHisValues != null && mariageHisValues.length > 0) {
					String[] marrHistoryLabels = CommonUtils
							.getMarriageHistoryList(getActivity());
					if (marrHistoryLabels != null
							&& marrHistoryLabels.length > 0) {
						List<String> valuesInArrayList = Arrays
								.asList(mariageHisValues);
						// Stored marital values are matched in the values list and shown from the
						// labels list at the same position.
						marriageHistoryIndex = valuesInArrayList
								.indexOf(datingInfo.getMaritalHistory());
						if (marriageHistoryIndex > (-1)) {
							marriageHistoryTextView
									.setText(marrHistoryLabels[marriageHistoryIndex]);
						}
						if (marriageHistoryIndex < 0) {
							marriageHistoryIndex = 0;
						}
					}

				}
			} else {
				statusText = "INCOMPLETE";
				marriageHistoryTextView.setText("...");
				marriageHistoryIndex = -1;
			}
			final int marriageHistoryIndexFinal = marriageHistoryIndex;
			marriageHistoryImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio("MARRIAGE_HISTORY",
							getString(R.string.marital_history),
							CommonUtils.getMarriageHistoryList(getActivity()),
							marriageHistoryIndexFinal,
							getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			LinearLayout marriageHistoryLinearLayout = (LinearLayout) view
					.findViewById(R.id.marital_history_row);
			marriageHistoryLinearLayout
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showAlertDialogRadio(
									"MARRIAGE_HISTORY",
									getString(R.string.marital_history),
									CommonUtils
											.getMarriageHistoryList(getActivity()),
									marriageHistoryIndexFinal,
									getString(R.string.change),
									getString(R.string.cancel));
						}
					});

			TextView haveChildrenTextView = (TextView) view
					.findViewById(R.id.already_have_children_data1);
			ImageView haveChildrenImageView = (ImageView) view
					.findViewById(R.id.editIconAlreadyHaveChildren);
			int haveChildrenIndex = 0;
			if (datingInfo != null && datingInfo.getAlreadyHaveChildren() != null) {
				String[] haveChildrenLabels = CommonUtils
						.getConductSalahList(getActivity());
				if (haveChildrenLabels != null && haveChildrenLabels.length > 0) {
					// A Boolean mapped to a position: false is 0 and true is 1.
					if ((datingInfo != null && datingInfo.getAlreadyHaveChildren()) ) {
						haveChildrenIndex = 1;
					} else {
						haveChildrenIndex = 0;
					}
					if (haveChildrenIndex > (-1)) {
						haveChildrenTextView
								.setText(haveChildrenLabels[haveChildrenIndex]);
					}
					if (haveChildrenIndex < 0) {
						haveChildrenIndex = 0;
					}
				}
			} else {
				statusText = "INCOMPLETE";
				haveChildrenTextView.setText("...");
				haveChildrenIndex = -1;
			}
			final int haveChildrenIndexFinal = haveChildrenIndex;
			haveChildrenImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio(
							"ALREADY_HAVE_CHILDREN",
							getString(R.string.already_have_children),
							CommonUtils
									.getAlreadyHaveChildrenList(getActivity()),
							haveChildrenIndexFinal,
							getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			LinearLayout haveChildrenLinearLayout = (LinearLayout) view
					.findViewById(R.id.already_have_children_row);
			haveChildrenLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio(
							"ALREADY_HAVE_CHILDREN",
							getString(R.string.already_have_children),
							CommonUtils
									.getAlreadyHaveChildrenList(getActivity()),
							haveChildrenIndexFinal,
							getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			boolean aboutMeOrWhatAmILooingForIncomplete = false;

			TextView aboutMeTextView = (TextView) view
					.findViewById(R.id.about_me_data1);
			if (datingInfo != null && datingInfo.getAboutMe() != null
					&& !datingInfo.getAboutMe().equals("")) {
				aboutMeTextView.setText(datingInfo.getAboutMe());
			} else {
				aboutMeTextView.setText("...");
				aboutMeOrWhatAmILooingForIncomplete = false;
			}
			ImageView aboutMeImageView = (ImageView) view
					.findViewById(R.id.editIconAboutMe);
			aboutMeImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText aboutMe = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					aboutMe.setVisibility(View.VISIBLE);
					// About me and looking-for fields both get 20 lines.
					aboutMe.setLines(20);
					if (datingInfo != null && !TextUtils.isEmpty(datingInfo.getAboutMe())) {
						aboutMe.setText(datingInfo.getAboutMe());
					} else {
						if (user.getIsMale()) {
							aboutMe.setHint(R.string.about_me_says_male);
						} else {
							aboutMe.setHint(R.string.about_me_says_female);
						}
					}
					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.about_me)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// An empty entry is replaced by the please_ask_me string, so the field
							// is never sent empty.
							String body = aboutMe.getText().toString();
							if (body.length() == 0) {
								body = getString(R.string.please_ask_me);
							}
							// The scroll flag is set after dismissing and before the call, so the
							// next bind returns to the dating section.
							dialogDetails.dismiss();
							StateManager.getInstance()
									.setScrollToTheBottom(true);
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData.put(
									"halal_dating_reg_about_me", body);
							updatedData
									.put("user_id",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getId()));
							updatedData
									.put("email",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getEmail()));
							StateManager.getInstance().callUpdateUserProfileWS(
									updatedData);
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});
			LinearLayout aboutMeLinearLayout = (LinearLayout) view
					.findViewById(R.id.about_me_row);
			aboutMeLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText aboutMe = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					aboutMe.setVisibility(View.VISIBLE);
					aboutMe.setLines(20);
					if (datingInfo != null && !TextUtils.isEmpty(datingInfo.getAboutMe())) {
						aboutMe.setText(datingInfo.getAboutMe());
					} else {
						if (user.getIsMale()) {
							aboutMe.setHint(R.string.about_me_says_male);
						} else {
							aboutMe.setHint(R.string.about_me_says_female);
						}
					}
					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.about_me)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String body = aboutMe.getText().toString();
							if (body.length() == 0) {
								body = getString(R.string.please_ask_me);
							}
							dialogDetails.dismiss();
							StateManager.getInstance()
									.setScrollToTheBottom(true);
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData.put(
									"halal_dating_reg_about_me", body);
							updatedData
									.put("user_id",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getId()));
							updatedData
									.put("email",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getEmail()));
							StateManager.getInstance().callUpdateUserProfileWS(
									updatedData);

						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});
			TextView whatAmILookingForTextView = (TextView) view
					.findViewById(R.id.looking_for_info_data1);
			if (datingInfo != null && datingInfo.getLookingForInfo() != null
					&& !datingInfo.getLookingForInfo().equals("")) {
				whatAmILookingForTextView.setText(datingInfo.getLookingForInfo());
			} else {
				whatAmILookingForTextView.setText("...");
				aboutMeOrWhatAmILooingForIncomplete = false;
			}
			ImageView whatAmILookingForImageView = (ImageView) view
					.findViewById(R.id.editIconLookingForInfo);
			whatAmILookingForImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText whatAmIlookingForEditText = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					whatAmIlookingForEditText.setVisibility(View.VISIBLE);
					whatAmIlookingForEditText.setLines(20);
					if (datingInfo != null && !TextUtils.isEmpty(datingInfo.getLookingForInfo())) {
						whatAmIlookingForEditText.setText(datingInfo
								.getLookingForInfo());
					} else {
						if (user.getIsMale()) {
							whatAmIlookingForEditText
									.setHint(R.string.who_am_i_looking_for_says_by_male);
						} else {
							whatAmIlookingForEditText
									.setHint(R.string.who_am_i_looking_for_says_by_female);
						}
					}
					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.what_i_am_looking_for)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same empty-text rule as About me: please_ask_me is sent instead.
							String body = whatAmIlookingForEditText.getText()
									.toString();
							if (body.length() == 0) {
								body = getString(R.string.please_ask_me);
							}
							dialogDetails.dismiss();
							StateManager.getInstance()
									.setScrollToTheBottom(true);
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData.put(
									"halal_dating_reg_what_am_i_looking_for",
									body);
							updatedData
									.put("user_id",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getId()));
							updatedData
									.put("email",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getEmail()));
							StateManager.getInstance().callUpdateUserProfileWS(
									updatedData);
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});

			LinearLayout whatAmILookingLinearLayout = (LinearLayout) view
					.findViewById(R.id.looking_for_info_row);
			whatAmILookingLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText whatAmIlookingForEditText = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					whatAmIlookingForEditText.setVisibility(View.VISIBLE);
					whatAmIlookingForEditText.setLines(20);
					if (datingInfo != null && !TextUtils.isEmpty(datingInfo.getLookingForInfo())) {
						whatAmIlookingForEditText.setText(datingInfo
								.getLookingForInfo());
					} else {
						if (user.getIsMale()) {
							whatAmIlookingForEditText
									.setHint(R.string.who_am_i_looking_for_says_by_male);
						} else {
							whatAmIlookingForEditText
									.setHint(R.string.who_am_i_looking_for_says_by_female);
						}
					}
					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.what_i_am_looking_for)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String body = whatAmIlookingForEditText.getText()
									.toString();
							if (body.length() == 0) {
								body = getString(R.string.please_ask_me);
							}
							dialogDetails.dismiss();
							StateManager.getInstance()
									.setScrollToTheBottom(true);
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData.put(
									"halal_dating_reg_what_am_i_looking_for",
									body);
							updatedData
									.put("user_id",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getId()));
							updatedData
									.put("email",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getEmail()));
							StateManager.getInstance().callUpdateUserProfileWS(
									updatedData);

						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});

			int statusCode = 0;
			TextView halalDatingStatusTextView = (TextView) view
					.findViewById(R.id.halal_dating_status_data1);

			// Codes 1 to 5 map to awaiting approval, suspended, expired, inactive and active; any
			// other code shows "incomplete". Without a code, the label comes from whether any
			// dating field set statusText to "INCOMPLETE".
			if (datingInfo != null && datingInfo.getProgressStatus() != null
					&& !datingInfo.getProgressStatus().equals("")) {
				statusCode = datingInfo.getProgressStatus();
				if (statusCode == 1) {
					statusText = getResources().getString(
							R.string.awaiting_for_approval);
				} else if (statusCode == 2) {
					statusText = getResources().getString(R.string.suspended);
				} else if (statusCode == 3) {
					statusText = getResources().getString(R.string.expired);
				} else if (statusCode == 4) {
					statusText = getResources().getString(R.string.inactive);
				} else if (statusCode == 5) {
					statusText = getResources().getString(R.string.active);
				} else {
					statusText = getResources().getString(R.string.incomplete);
				}
				halalDatingStatusTextView.setText(statusText);
			} else {
				if (statusText != null && statusText.equalsIgnoreCase("INCOMPLETE")) {
					halalDatingStatusTextView.setText(getResources()
							.getString(R.string.incomplete));
				} else {
					halalDatingStatusTextView.setText(getResources()
							.getString(R.string.complete));
				}
			}

			Button accountTypeImageView = (Button) view
					.findViewById(R.id.upgradeButtonAccountType);
			LinearLayout myAccountTypeLinearLayout = (LinearLayout) view
					.findViewById(R.id.my_account_type_row);
			// Account type 3 with status 5 (active) turns the button into the close-account
			// action. The click handlers below test the same two values.
			if (user.getUserAccountType() == 3 && statusCode == 5) {
				accountTypeImageView.setText(R.string.close_halal_dating_account);
				accountTypeImageView.setEnabled(true);
			}

			final int statusCodeFinal = statusCode;
			// When any dating field is missing, the button is disabled and neither the button nor
			// the row gets a click handler.
			if (statusText != null && statusText.equalsIgnoreCase("INCOMPLETE")) {
				accountTypeImageView.setEnabled(false);
			} else {
				accountTypeImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Under 18 always gets the age warning first, even for an active type-3
						// account. The row handler below has no age check.
						if (userWrapper != null && userWrapper.getAge() < 18) {
							CommonUtils.showAlertDialog(
									PrivateUserProfileFragment.this
											.getActivity(),
									getString(R.string.too_young_for_halal_dating_title),
									getString(R.string.too_young_for_halal_dating_body),
									getString(R.string.ok));
						} else if (user.getUserAccountType() == 3
								&& statusCodeFinal == 5) {
							CommonUtils.showCloseHalalDatingAccountWarningDialog(PrivateUserProfileFragment.this.getActivity());
						} else {
							// Any other case opens user profile screen 21.
							StateManager.getInstance().displayUserProfile(21);
						}
					}
				});

				myAccountTypeLinearLayout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (user.getUserAccountType() == 3
										&& statusCodeFinal == 5) {
									CommonUtils.showCloseHalalDatingAccountWarningDialog(PrivateUserProfileFragment.this.getActivity());

								} else {
									// Replaces the base fragment with the upgrade screen.
									// addToBackStack lets Back return to this profile.
									FragmentTransaction ft = getActivity()
											.getSupportFragmentManager()
											.beginTransaction();

									UpgradeAccountFragment upgradeAccountFragment = UpgradeAccountFragment
											.newInstance();

									ft.setCustomAnimations(R.anim.slide_in_left,
											R.anim.slide_in_right,
											R.anim.slide_out_right,
											R.anim.slide_out_left);
									ft.replace(R.id.base_fragment,
											upgradeAccountFragment);
									ft.addToBackStack(null);
									ft.commit();
								}
							}
						});
			}
			if (aboutMeOrWhatAmILooingForIncomplete) {
				halalDatingStatusTextView.setText(getResources().getString(
						R.string.incomplete));
				accountTypeImageView.setEnabled(false);
			}

			TextView accountTypeTextView = (TextView) view
					.findViewById(R.id.my_account_type_data1);
			// Type 1 and a null type both show "free", type 3 shows halal dating, and any other
			// non-null type shows "unlimited".
			if (user.getUserAccountType() != null) {
				if (user.getUserAccountType() == 1) {
					accountTypeTextView.setText(R.string.account_type_free);
				} else if (user.getUserAccountType() == 3) {
					accountTypeTextView
							.setText(R.string.account_type_halal_dating);
				} else {
					accountTypeTextView
							.setText(R.string.account_type_unlimited);
				}
			} else {
				accountTypeTextView.setText(R.string.account_type_free);
			}
		}
	}

}
