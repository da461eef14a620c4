/*
 * Builds the list shown in a sliding side menu and reports taps on it to the hosting activity.
 * onCreate reads the saved theme choice, and onCreateView inflates the list layout and paints its
 * background from that theme. onActivityCreated fills a MenuItemAdapter with header rows and sub
 * rows, some of which depend on the logged-in user and on application feature flags, and then
 * records each row's view type by position. The adapter inflates one of two row layouts per type
 * and reuses recycled rows through a ViewHolder tag. A tapped row's displayed name and fixed
 * identifier go to the activity, which onAttach requires to implement
 * OnSlidingMenuItemSelectedListener.
 */
package com.belvevik.luul.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.utils.CommonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class SlidingMenuFragment extends SherlockListFragment {
	/**
	 * Created and filled in onActivityCreated, so it is null before then; onListItemClick reads
	 * rows from it by position.
	 */
	MenuItemAdapter mAdapter;
	/**
	 * Set in onAttach, which runs before any list click can arrive.
	 */
	OnSlidingMenuItemSelectedListener mListener;
	/**
	 * Theme key read in onCreate and consumed by onCreateView to pick the background colour.
	 */
	String mThemeSelection ;

	public MenuItemAdapter getmAdapter() {
		return mAdapter;
	}

	/**
	 * Only swaps the field: the list keeps the adapter given to setListAdapter, while
	 * onListItemClick reads items from whatever adapter this field holds.
	 */
	public void setmAdapter(MenuItemAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}

	/**
	 * The host activity must implement this; onAttach casts the activity to it and throws if it
	 * cannot.
	 */
	public interface OnSlidingMenuItemSelectedListener {
		/**
		 * @param name
		 *            : the translated title of the selected item
		 * @param untTranslationName
		 *            : the untranslated name that must be used to identify
		 *            the selected section
		 */
		public void onSlidingMenuItemSelected(String name, String untTranslationName);
	}

	/**
	 * Inner, non-static class because its constructor calls the fragment's getResources(), so
	 * items can only be built while the fragment is attached to an activity.
	 */
	public class MenuItem {
		private String name;
		private Drawable drawable;
		/**
		 * One of MenuItemAdapter's TYPE_ constants; getView uses it to choose the row layout.
		 */
		private int type;
		// region: for these variables unTranslated == unDifferentiated
		private String unTranslationName;
		/**
		 * Text put into the row's badge view; empty for every row except messages, which gets the
		 * unread count.
		 */
		private String badge;

		// endregion

		public MenuItem(String name, int imageId, int type, String unTranslationName, String badge) {
			this.name = name;
			// The icon is resolved once here, so rows reuse this same Drawable each time they are
			// bound.
			drawable = getResources().getDrawable(imageId);
			this.type = type;

			this.unTranslationName = unTranslationName;
			this.badge = badge;
		}

		public Drawable getIcon() {
			return drawable;
		}

		public String getName() {
			return name;
		}

		public int getType() {
			return type;
		}

		public String getUnTranslationName() {
			return unTranslationName;
		}

		public void setUnTranslationName(String unTranslationName) {
			this.unTranslationName = unTranslationName;
		}

		public String getBadge() {
			return badge;
		}

		public void setBadge(String badge) {
			this.badge = badge;
		}
	}

	/**
	 * Rows are typed per position; the type map must hold every position before the list asks for
	 * views.
	 */
	public class MenuItemAdapter extends ArrayAdapter<MenuItem> {

		private class ViewHolder {
			public ImageView icon;
			public TextView title;
			public TextView badgeHolder;
		}

		/**
		 * ListView recycles by view type, so this count must be 3 and every type returned must
		 * fall in 0 to 2.
		 */
		private static final int TYPE_MAX_COUNT = 3;
		private static final int TYPE_MAIN = 0;
		private static final int TYPE_SUB_MID = 1;
		private static final int TYPE_SUB_END = 2;
		/**
		 * Filled once after all rows are added; getItemViewType unboxes the stored Integer, so a
		 * position with no entry throws NullPointerException.
		 */
		private Map<Integer, Integer> positionToTypeMap = new LinkedHashMap<Integer, Integer>();

		public MenuItemAdapter(Context context) {
			// Layout resource 0 is passed because getView inflates its own layouts and never uses
			// ArrayAdapter's default row view.
			super(context, 0);

		}

		/**
		 * Putting an existing position again replaces its type.
		 */
		public void addItemtoPositionMap(int position, int type) {
			positionToTypeMap.put(position, type);

		}

		@Override
		public int getItemViewType(int position) {
			return positionToTypeMap.get(position);
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			View v = convertView;
			// This fresh holder is only filled on the inflate path; the tag read below replaces it
			// in both cases.
			ViewHolder holder = new ViewHolder();
			// A non-null convertView comes from a row of the same view type, so its tagged holder
			// already points at the matching views.
			if (convertView == null) {

				switch (type) {
				case TYPE_MAIN:
					v = LayoutInflater.from(getContext()).inflate(R.layout.sliding_menu_item, null);
					holder.icon = (ImageView) v.findViewById(R.id.row_icon);
					holder.title = (TextView) v.findViewById(R.id.row_title);
					holder.badgeHolder = (TextView) v.findViewById(R.id.badgeHolder);
					break;
				case TYPE_SUB_MID:
					v = LayoutInflater.from(getContext()).inflate(R.layout.sliding_menu_item_sub, null);
					holder.icon = (ImageView) v.findViewById(R.id.sub_item_icon);
					holder.title = (TextView) v.findViewById(R.id.sub_item_title);
					holder.badgeHolder = (TextView) v.findViewById(R.id.sub_item_badge);
					break;
				// Same layout and view ids as TYPE_SUB_MID; end rows differ only by the icon
				// chosen when the MenuItem was built.
				case TYPE_SUB_END:
					v = LayoutInflater.from(getContext()).inflate(R.layout.sliding_menu_item_sub, null);
					holder.icon = (ImageView) v.findViewById(R.id.sub_item_icon);
					holder.title = (TextView) v.findViewById(R.id.sub_item_title);
					holder.badgeHolder = (TextView) v.findViewById(R.id.sub_item_badge);
					break;
				}

				// The tag lets a recycled row skip the findViewById lookups.
				v.setTag(holder);
			}

			holder = (ViewHolder) v.getTag();
			holder.icon.setImageDrawable(getItem(position).getIcon());
			holder.title.setText(getItem(position).getName());
			// The badge is set on every bind, including empty ones, so a recycled row never keeps
			// another row's badge.
			holder.badgeHolder.setText(getItem(position).getBadge());
			return v;
		}
		
	}

	@Override
	public void onActivityCreated(Bundle inSavedState) {
		super.onActivityCreated(inSavedState);
		// A new adapter is built on every call, so the menu reflects user state and flags as they
		// stand at this point.
		mAdapter = new MenuItemAdapter(getActivity());
		// Stays empty when the wrapper, user or either name part is missing, leaving the profile
		// row without a title.
		String userFullName = "";
		if (StateManager.getInstance().getCurrentLoggedOnUserWrapper() != null &&
			StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser() != null&&
			StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getFirstName() != null &&
			StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getLastName() != null) {
			userFullName = StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getFirstName()
					+ " " + StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getLastName();
		}
		// The profile header uses the same "home" identifier as the My Home row, so tapping either
		// reports "home".
		mAdapter.add(new MenuItem(userFullName , R.drawable.sliding_menu_icon_profile , MenuItemAdapter.TYPE_MAIN,"home","" ));
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.my_home) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID,"home","" ));
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.my_info) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID,"my_info" ,""));
		// The unread count is read once here; for a count of 3 the badge reads "  +3", and it is
		// not refreshed until the menu is rebuilt.
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.my_messages) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID,"my_messages" ,"  +"+NbsBaseApplication.getInstance().getNumOfUnreadConversations()));
		// The jobs row appears only when the user's browsing level is above 1 and the wrapper has
		// at least one user agent.
		if (StateManager.getInstance().getCurrentLoggedOnUserWrapper() != null &&
			StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser() != null &&
			StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getBrowsingLevel() > 1 &&
			StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUserAgents() != null &&
			StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUserAgents().size()>0) {
			mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.my_jobs) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID,"my_jobs" ,""));
		}
		if (NbsBaseApplication.getInstance().isEnableFacebookSupport()) {
			mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.go_to_facebook) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID ,"go_to_facebook" ,""));
		}
		// Change location always closes the first group, so it carries the end icon and
		// TYPE_SUB_END.
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.change_location) , R.drawable.sliding_menu_icon_submenu_end , MenuItemAdapter.TYPE_SUB_END,"change_location" ,""));
		
		// Second group: header row followed by people-related sub rows.
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.people), R.drawable.sliding_menu_icon_friends , MenuItemAdapter.TYPE_MAIN,"people","" ));
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.nearby_people) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID,"nearby_people" ,""));
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.hot_list) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID,"hot_list" ,""));
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.halal_dating_people) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID,"halal_dating_people" ,""));
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.visitors) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID,"visitors" ,""));
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.voters) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID,"voters" ,""));
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.people_i_blocked) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID,"block_list" ,""));
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.my_friends) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID,"my_friends" ,""));
		
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.chatrooms) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID,"chatrooms" ,""));
		if (NbsBaseApplication.getInstance().isEnableFacebookSupport()) {
			mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.share_somaliapp_on_facebook) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID,"share_somaliapp_on_facebook" ,""));
		}
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.who_is_online) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID,"who_is_online" ,""));
		if (NbsBaseApplication.getInstance().isEnableFacebookSupport()) {
			// With Facebook support off this row is skipped, and the group's last row,
			// who_is_online, keeps the mid icon.
			mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.invite_facebook_friends) , R.drawable.sliding_menu_icon_submenu_end , MenuItemAdapter.TYPE_SUB_END,"invite_facebook_friends" ,""));
		}
		
		// Third group: its three sub rows are unconditional, so register_business always closes
		// it.
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.businesses) , R.drawable.sliding_menu_icon_rate , MenuItemAdapter.TYPE_MAIN ,"businesses" ,""));
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.nearby_businesses) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID,"nearby_businesses" ,""));
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.my_saved_places) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID,"my_saved_places" ,""));
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.register_business) , R.drawable.sliding_menu_icon_submenu_end , MenuItemAdapter.TYPE_SUB_END ,"register_business" ,""));
		
		// The news header appears when any of the six sections is shown. It uses the same
		// identifier as the Somali news row.
		if(NbsBaseApplication.getInstance().isShowNewsSection()||
		   NbsBaseApplication.getInstance().isShowAboutWomenNews()||
		   NbsBaseApplication.getInstance().isShowJobsSection()||
		   NbsBaseApplication.getInstance().isShowTvsSection()||
		   NbsBaseApplication.getInstance().isShowRadiosSection()||
		   NbsBaseApplication.getInstance().isShowSportsSection())
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.news) , R.drawable.sliding_menu_icon_newsfeed , MenuItemAdapter.TYPE_MAIN ,"news_somali" ,""));
		// Each news sub row below is gated by its own flag, in the same order the header check
		// lists them.
		if (NbsBaseApplication.getInstance().isShowNewsSection()) {
			mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.news_somali) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID  ,"news_somali" ,""));
			mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.news_english) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID  ,"news_english" ,""));
		}
		if (NbsBaseApplication.getInstance().isShowAboutWomenNews()) {
			mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.news_about_women) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID  ,"news_about_women" ,""));
		}
		if (NbsBaseApplication.getInstance().isShowRadiosSection()) {
			mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.somali_radios) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID  ,"somali_radios" ,""));
		}
		if (NbsBaseApplication.getInstance().isShowSportsSection()) {
			mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.news_sport) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID  ,"news_sport" ,""));
		}
		// The TV row takes the end style only when no jobs row follows it: TVs on and jobs off
		// gives TYPE_SUB_END; with both on, jobs_in_somalia closes the group instead.
		if (NbsBaseApplication.getInstance().isShowTvsSection()) {
			
			if (NbsBaseApplication.getInstance().isShowJobsSection()) {
				mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.somali_tvs) , R.drawable.sliding_menu_icon_submenu_mid , MenuItemAdapter.TYPE_SUB_MID  ,"somali_tvs" ,""));
			} else {
				mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.somali_tvs) , R.drawable.sliding_menu_icon_submenu_end , MenuItemAdapter.TYPE_SUB_END  ,"somali_tvs" ,""));
			}
		}
		// When present, the jobs row is always last in the news group and so always uses the end
		// style.
		if (NbsBaseApplication.getInstance().isShowJobsSection()) {
			mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.jobs_in_somalia) , R.drawable.sliding_menu_icon_submenu_end , MenuItemAdapter.TYPE_SUB_END  ,"jobs_in_somalia" ,""));
		}
		
		// The remaining rows are standalone headers with no sub rows beneath them.
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.settings) , R.drawable.sliding_menu_icon_settings , MenuItemAdapter.TYPE_MAIN ,"settings" ,""));
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.feedback) , R.drawable.sliding_menu_icon_chat , MenuItemAdapter.TYPE_MAIN ,"feedback" ,""));
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.about_the_app) , R.drawable.sliding_menu_icon_about , MenuItemAdapter.TYPE_MAIN ,"about" ,""));
		mAdapter.add(new MenuItem(getActivity().getResources().getString(R.string.logout) , R.drawable.sliding_menu_icon_logout , MenuItemAdapter.TYPE_MAIN ,"logout" ,""));
		// Runs after the last add so positions match the final order; for example position 0
		// (profile) maps to 0 and position 1 (My Home) maps to 1.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			mAdapter.addItemtoPositionMap(i, mAdapter.getItem(i).getType());

		}

		// Attached last so the list never asks for a view type before the map is complete.
		setListAdapter(mAdapter);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// onAttach precedes onCreate and onActivityCreated, so a host that lacks the interface
		// fails before any menu is built.
		try {
			mListener = (OnSlidingMenuItemSelectedListener) activity;
		} catch (ClassCastException e) {
			// The cast failure is reported to ACRA only when that debug flag is on; it is rethrown
			// either way.
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			throw new ClassCastException(activity.toString() + " must implement OnMainMenuItemSelectedListener");
		}

	}

	@Override
	public void onCreate(Bundle inSavedInstanceState) {
		// getActivity() is already set here because onAttach runs before onCreate.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Falls back to the application's default theme when no theme has been saved under this
		// key.
		mThemeSelection = sharedPref.getString("theme preferences key", NbsBaseApplication.getInstance().getDefaultTheme());
		
		super.onCreate(inSavedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inInflater, ViewGroup inParent, Bundle inSavedInstanceState) {

		ViewGroup view = (ViewGroup) inInflater.inflate(R.layout.sliding_menu_list, null);
		// SkinSelector maps the saved theme to a background resource for the whole menu.
		view.setBackgroundResource(SkinSelector.getSlidingMenuColor(getActivity(), mThemeSelection));
		// ListFragment looks up its list by android.R.id.list, so the layout must use that id.
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		// A transparent cache colour hint keeps the list from filling its background with a solid
		// colour while scrolling, so the themed background stays visible.
		listView.setCacheColorHint(0);
		// setOverScrollMode exists only from API level 9, hence the version check.
		if (Build.VERSION.SDK_INT >= 9) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		return view;

	}

	@Override
	public void onListItemClick(ListView inListView, View inItem, int inPosition, long inId) {
		super.onListItemClick(inListView, inItem, inPosition, inId);
		// No header views are added to this list, so the click position indexes the adapter
		// directly; the untranslated identifier, not the shown name, is what selects a section.
		mListener.onSlidingMenuItemSelected(mAdapter.getItem(inPosition).getName(), mAdapter.getItem(inPosition).getUnTranslationName());

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

}
