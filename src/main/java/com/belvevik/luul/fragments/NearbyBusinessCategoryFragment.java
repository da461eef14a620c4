/*
 * Shows a fixed list of business categories with a search box and an optional advertising banner,
 * and hands the user's choice to StateManager. Category rows are built once in onCreate, bound to
 * the list in onCreateView and sent on as a numeric id when tapped. Typing in the action-bar
 * SearchView stores the text in mCurFilter and starts or restarts a CursorLoader, whose cursor
 * feeds the suggestions adapter. Submitting a query or tapping a suggestion sets the search radius
 * and asks StateManager to display businesses for that text. The banner network comes from
 * NbsBaseApplication settings, and a failed Facebook or AdMob load can hand over to a configured
 * fallback network.
 */
package com.belvevik.luul.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.search.NbsSuggestionProvider;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.utils.CommonUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fragment is also the LoaderCallbacks for the suggestion loader, so the loader manager calls
 * back into this instance, which reads mCurFilter when building the query URI.
 */
public class NearbyBusinessCategoryFragment extends BaseNavigationFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Used both as the log tag and as the screen name recorded for analytics in onStart.
     */
    private static final String TAG = "NearbyBusinessCategoryFragment";

    /**
     * Identifies the suggestion loader on the activity's loader manager; the same id is used in
     * every init, restart, destroy and callback switch below.
     */
    private static final int SEARCH_SUGGESTION_LOADER_ID = 3;

    ListView list;
    LazyAdapter adapter;
    /**
     * These strings are used only as map keys for each category row, so their text never reaches
     * the screen; getView must read with the same constants that pupulateCategories writes with.
     */
    final String CATEGORY_ID = "id";
    final String CATEGORY_TITLE = "Category Title is going to be long";
    final String CATEGORY_EXAMPLES = "Houses, Cars, Cats, And anything bro";
    final String CATEGORY_IMAGE_RES_ID = "0";
    /**
     * Filled once by pupulateCategories; a row's index here is also its list position, which the
     * click handler relies on to find the chosen row.
     */
    private ArrayList<HashMap<String, String>> businessesCategories = new ArrayList<HashMap<String, String>>();
    /**
     * Set in onCreateView and read by every ad method to find the banner container, so ads must be
     * set up only after it is assigned.
     */
    ViewGroup rootView = null;

    /**
     * Kept in fields so onDestroyView can destroy the Facebook and AdMob banners when the view is
     * torn down.
     */
    private AdView adView;
    private com.google.android.gms.ads.AdView adMobView;
    RelativeLayout adViewContainer;

    /**
     * Default banner size used when neither the 728 nor the 480 width fits;
     * showMillenMediaAdNetwork may overwrite both values.
     */
    int placementWidth = 320;
    int placementHeight = 50;
    MMAdView adViewMm;

    public NearbyBusinessCategoryFragment() {
    }

    /**
     * Takes no arguments, so the fragment carries no state in a Bundle and builds everything in
     * its lifecycle methods.
     */
    public static final NearbyBusinessCategoryFragment
    newInstance() {
        NearbyBusinessCategoryFragment fragment = new NearbyBusinessCategoryFragment();
        return (fragment);
    }

    /**
     * Suggestion adapter created without a cursor; onLoadFinished swaps in each new cursor and
     * onLoaderReset clears it.
     */
    SimpleCursorAdapter mAdapter;
    private SearchView searchView;
    /**
     * The current search text; null means no filter, in which case the loader queries the
     * provider's base URI.
     */
    String mCurFilter;
    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the search item appears in the action bar.
        setHasOptionsMenu(true);
        setTitle(getActivity().getResources().getString(R.string.business_categories));

        // Shows only the SUGGEST_COLUMN_TEXT_1 column of each suggestion row in text1 of the
        // two-line platform layout.
        mAdapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_list_item_2,
                null,
                new String[] {SearchManager.SUGGEST_COLUMN_TEXT_1},
                new int[] {android.R.id.text1},
                0);

        // Called here, before onCreateView, so the list data exists when bindViews hands it to the
        // adapter.
        pupulateCategories();
    }

    /**
     * Builds one map per category with an id, a localized title, a localized examples line and the
     * drawable id as a string, in the order the rows appear on screen.
     */
    private void pupulateCategories() {
        Resources resources = getActivity().getResources();
        // The isEmpty check keeps a second call on the same instance from appending the rows
        // twice.
        if(businessesCategories != null && businessesCategories.isEmpty()) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            // The first row carries id 25, so tapping the top entry sends 25 rather than 1; ids
            // are stored as strings and parsed back on click.
            hashMap.put(CATEGORY_ID , "25");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_all_businesses));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_all_businesses_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "1");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_money_transfer));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_money_transfer_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "2");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_somali_restaurants));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_somali_restaurants_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "3");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_somali_hotels));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_somali_hotels_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "4");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_somali_food_butchers));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_somali_food_butchers_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "5");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_somali_taxi_drivers));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_somali_taxi_drivers_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "6");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_somali_clothes_jewellery));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_somali_clothes_jewellery_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "7");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_health_centres));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_health_centres_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "8");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_somali_community_centres));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_somali_community_centres_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "9");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_events_and_weddings));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_events_and_weddings_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "10");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_somali_mechanics));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_somali_mechanics_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "11");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_somali_skilled_workers));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_somali_skilled_workers_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "12");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_electronic_firms));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_electronic_firms_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "13");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_government_agencies));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_government_agencies_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "14");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_shipping_and_moving));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_shipping_and_moving_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "15");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_estate_agencies));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_estate_agencies_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "16");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_lawyers_and_solicitors));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_lawyers_and_solicitors_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "17");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_somali_bookshops));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_somali_bookshops_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "19");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_wholesaler_businesses));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_wholesaler_businesses_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "20");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_quranic_schools));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_quranic_schools_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "21");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_tuition_schools));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_tuition_schools_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "22");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_media));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_media_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "23");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_hair_beauty));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_hair_beauty_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);
            hashMap = new HashMap<String, String>();
            hashMap.put(CATEGORY_ID , "24");
            hashMap.put(CATEGORY_TITLE, resources.getString(R.string.busi_category_other_businesses));
            hashMap.put(CATEGORY_EXAMPLES, resources.getString(R.string.busi_category_other_businesses_ex));
            hashMap.put(CATEGORY_IMAGE_RES_ID, String.valueOf(R.drawable.category));
            businessesCategories.add(hashMap);

        }
    }
    /**
     * Wires the list to a LazyAdapter over businessesCategories and turns a tap into a
     * StateManager request.
     */
    private void bindViews(View rootView) {
        list = (ListView)rootView.findViewById(android.R.id.list);
        adapter= new LazyAdapter(getActivity(), businessesCategories);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position maps straight to the row map because the adapter shows
                // businessesCategories in order; for example position 1 gives the map with id "1",
                // which parses to 1.
                HashMap<String, String> selectedCatetory = businessesCategories.get(position);
               int categoryTypeId = Integer.parseInt(selectedCatetory.get(CATEGORY_ID));

                // The category id is stored before displayBusinesses is called, so the display
                // step can read it from StateManager.
                StateManager.getInstance().setSelectedCategoryTypeId(categoryTypeId);
                // The same radius value 20020 and display argument 2 are used here, on query
                // submit and on suggestion click.
                StateManager.getInstance().setBusinessSearchRadius(20020);
                StateManager.getInstance().displayBusinesses(2, null);

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the fragment has no activity, rootView stays as it was and is returned unchanged,
        // with no ad or list set up.
        Activity activity = getActivity();
        if (activity != null) {

            // SkinSelector inflates the layout for the current theme, and the result is kept in
            // rootView for the ad methods and bindViews.
            rootView = SkinSelector.getViewGroup(this.getThemeSelection(),
                    this.getActivity(),
                    inflater,
                    container,
                    R.layout.business_category_list);
            // Ads are shown only when enabled; network value 2 selects Facebook, 1 AdMob and 3
            // Millennial Media, and any other value shows no banner.
            if (NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 2 ) {
                showFacebookAdNetwork();
            } else if (NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 1) {

                showAdMoblMedia();
            }else if (NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 3) {

                showMillenMediaAdNetwork();
            }
            // Runs after the ad branch; each ad method catches its own exceptions, so an ad
            // failure does not stop the list from being bound.
            bindViews(rootView);
        }
        return (rootView);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        // Destroying the banners here and nulling the fields means a later onCreateView starts
        // with new views; the Millennial Media view is not held in either of these fields.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (adMobView != null) {
            adMobView.destroy();
            adMobView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            // The suggestion loader lives on the activity's loader manager, not the fragment's, so
            // it would outlast this fragment unless destroyed here.
            getActivity().getSupportLoaderManager().destroyLoader(SEARCH_SUGGESTION_LOADER_ID);
        }
        mCurFilter = null;
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means the menu holds only the items inflated below, not items left from
        // an earlier inflation.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.actionbar_with_multiple_menu_items, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);

        // searchView must be set before setupSearchView runs, since that method configures this
        // field and the listener uses it to clear focus.
        searchView = (SearchView) searchMenuItem.getActionView();
        SearchView.OnQueryTextListener onQueryTextListener = new  SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String query) {
                // A null query with no stored filter needs no work and is reported as handled.
                if(mCurFilter == null && query == null) {
                    return true;
                }

                // Only a change in text reloads; for example typing "ta" then "tax" restarts the
                // loader, but a repeated "tax" is ignored, as is a null query.
                if (query != null && ((mCurFilter == null  || !mCurFilter.equals(query)))) {
                    mCurFilter = query;
                    // mCurFilter is set before the loader starts because onCreateLoader reads it
                    // to build the URI; the first query creates the loader and later ones restart
                    // it with the new text.
                    Loader<Cursor> loader = getActivity().getSupportLoaderManager().getLoader(SEARCH_SUGGESTION_LOADER_ID);
                    if (loader == null) {
                        getActivity().getSupportLoaderManager().initLoader(SEARCH_SUGGESTION_LOADER_ID, null,
                                NearbyBusinessCategoryFragment.this);
                    } else {
                        getActivity().getSupportLoaderManager().restartLoader(SEARCH_SUGGESTION_LOADER_ID, null,
                                NearbyBusinessCategoryFragment.this);
                    }
                }
                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                // Submitting searches with the typed text directly, and clearing focus closes the
                // keyboard and the suggestion dropdown.
                StateManager.getInstance().setBusinessSearchRadius(20020);
                StateManager.getInstance().displayBusinesses(2, query);
                searchView.clearFocus();
                return true;
            }
        };

        setupSearchView(searchMenuItem, onQueryTextListener);

    }

    private void setupSearchView(MenuItem searchMenuItem, SearchView.OnQueryTextListener onQueryTextListener) {
        // Keeps the search field expanded in the action bar rather than shown as an icon.
        searchView.setIconifiedByDefault(false);
        searchMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // When no SearchManager is available the view is still set up, but without searchable info
        // from the activity.
        if (searchManager != null) {
            SearchableInfo info =
                    searchManager.getSearchableInfo(getActivity().getComponentName());
            searchView.setSearchableInfo(info);
        }

        searchView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        searchView.setSubmitButtonEnabled(true);

        searchView.setOnQueryTextListener(onQueryTextListener);
        // The adapter is attached now even though its cursor is still empty; onLoadFinished fills
        // it as results arrive.
        searchView.setSuggestionsAdapter(mAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            // Returning false leaves selection with a key or trackball to the SearchView's default
            // handling.
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            public boolean onSuggestionClick(int position) {
                // The suggestion row's text column becomes the search query, the same path as a
                // submitted query.
                Cursor c = (Cursor) mAdapter.getItem(position);
                String query = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
                StateManager.getInstance().setBusinessSearchRadius(20020);
                StateManager.getInstance().displayBusinesses(2, query);
                // Resetting the filter and destroying the loader means the next text change sees
                // no stored filter and creates a new loader through initLoader.
                mCurFilter = null;
                getActivity().getSupportLoaderManager().destroyLoader(SEARCH_SUGGESTION_LOADER_ID);
                searchView.clearFocus();
                // Returning true tells the SearchView the click was handled, so it does not run
                // its default suggestion action.
                return true;
            }
        });
    }

    /**
     * Returns false, so the search view is reported as not always expanded.
     */
    protected boolean isAlwaysExpanded() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        int itemId = item.getItemId();
        // The changeMyLocation item opens the user profile screen through StateManager with
        // argument 7; all other items go to the base class.
        if (itemId == R.id.changeMyLocation) {
            StateManager.getInstance()
                    .displayUserProfile(7);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Inner list adapter that draws each category map as a row with title, examples and image,
     * reading the fragment's key constants and theme.
     */
    class LazyAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<HashMap<String, String>> data;
        private LayoutInflater inflater=null;

        public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> categories) {
            activity = a;
            data=categories;
            inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return data.size();
        }

        /**
         * Returns the position itself, not the row map, so the click handler reads
         * businessesCategories directly rather than going through getItem.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            // The themed background is applied only when a row is first inflated; recycled views
            // keep the background they already have.
            if(convertView==null) {
                vi = inflater.inflate(R.layout.business_category_list_item, null);
                SkinSelector.applyBusinessCategoryItemBackground(getThemeSelection(), vi.findViewById(R.id.bus_category_list_item_container));
            }

            TextView  title = (TextView)vi.findViewById(R.id.title); // title
            TextView artist = (TextView)vi.findViewById(R.id.example); // examples
            ImageView thumb_image=(ImageView)vi.findViewById(R.id.list_image); // thumb image

            // The new map is replaced at once by the row's own map, so the row's values come from
            // data at this position.
            HashMap<String, String> categoryItemList = new HashMap<String, String>();
            categoryItemList = data.get(position);

            // Setting all values in listview
            title.setText(categoryItemList.get(CATEGORY_TITLE));
            artist.setText(categoryItemList.get(CATEGORY_EXAMPLES));
            // The image id was stored with String.valueOf, so it is parsed back to an int here; a
            // non-numeric value would throw NumberFormatException.
            thumb_image.setImageResource(Integer.parseInt(categoryItemList.get(CATEGORY_IMAGE_RES_ID)));
            return vi;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "onCreateLoader and Loader ID is " + id);
        // Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        Loader<Cursor> cursorLoader = null;
        // Only the suggestion loader id is handled; any other id returns null.
        switch (id) {
            case SEARCH_SUGGESTION_LOADER_ID:

                Uri baseUri;
                // The filter is encoded and added as a path segment, so "taxi" queries CONTENT_URI
                // followed by "/taxi" and special characters are escaped before reaching the
                // provider.
                if (mCurFilter != null) {
                    baseUri = Uri.withAppendedPath(NbsSuggestionProvider.CONTENT_URI,
                            Uri.encode(mCurFilter));
                } else {
                    baseUri = NbsSuggestionProvider.CONTENT_URI;
                }

                // Asks for the provider's COLUMNS with no selection or sort order, so any
                // filtering must come from the URI path.
                cursorLoader = new CursorLoader(getActivity(), baseUri,
                        NbsSuggestionProvider.COLUMNS, null,
                        null, null);
                break;
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.d(TAG, "onLoadFinished and loader ID is " + loader.getId());
        switch (loader.getId()) {
            case SEARCH_SUGGESTION_LOADER_ID:
                // changeCursor closes the previous cursor, so old suggestion results are released
                // each time a new load finishes.
                if(mAdapter != null) {
                    mAdapter.changeCursor(data);
                    searchView.setSuggestionsAdapter(mAdapter);
                }

                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.d(TAG, "onLoaderReset and loader ID is " + loader.getId());
        switch (loader.getId()) {
            case SEARCH_SUGGESTION_LOADER_ID:
                // Drops the cursor the loader is about to close, so the adapter never reads a
                // closed cursor.
                mAdapter.changeCursor(null);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records a screen view under TAG each time the fragment starts.
        CommonUtils.recordScreenViewGAnalytics(TAG);
    }

    private void showFacebookAdNetwork() {
        try {

            // Looks up the banner container in rootView, so it runs only after onCreateView has
            // assigned the root view.
            adViewContainer = (RelativeLayout)rootView.findViewById(R.id.business_category_ad_banner);
            // Create Ad View, include your placement id
            adView = new AdView(getActivity(), NbsBaseApplication.getInstance().getBusinessCategoryAdBanner(), AdSize.BANNER_320_50);
            // Add the ad view to your activity layout
            adViewContainer.addView(adView);
            // Both the banner and its container are made visible before loading; the error
            // callback hides the container again.
            adView.setVisibility(View.VISIBLE);
            adViewContainer.setVisibility(View.VISIBLE);
            // Set the listener to learn about the ad is received
            adView.setAdListener(new com.facebook.ads.AdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad failed to load
                    adViewContainer.setVisibility(View.GONE);
                    CommonUtils.sendEventGAnalytics("ADS", "BUSINESS_CATEGORY_LIST_BANNER_LOAD_FAILED", null );
                    // On failure, fallback value 3 moves to Millennial Media and 1 to AdMob; any
                    // other value leaves no banner shown.
                    if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3) {
                        showMillenMediaAdNetwork();
                    } else if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 1) {
                        showAdMoblMedia();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback
                    CommonUtils.sendEventGAnalytics("ADS", "BUSINESS_CATEGORY_BANNER_LOAD_SUCCESS", null );
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    CommonUtils.sendEventGAnalytics("ADS", "BUSINESS_CATEGORY_BANNER_CLICKED", null );
                }
            });
            // Initiate a request to load an ad
            adView.loadAd();

        } catch (Exception e) {
            // Any exception while setting up the banner is logged, and sent to ACRA only when that
            // debugging level is enabled, so the screen keeps working without an ad.
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e("DoBackgroundTask", e.getMessage(), e);
        }
    }

    private void showAdMoblMedia() {
        try {

            // The AdMob view is kept in adMobView so onDestroyView can destroy it; the local name
            // adView only hides the Facebook field inside this method.
            adViewContainer = (RelativeLayout)rootView.findViewById(R.id.business_category_ad_banner);
            // Create the adView.
            com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this.getActivity());
            adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            adView.setAdUnitId(NbsBaseApplication.getInstance().getGoogleBusinessCategoryAdBanner());

            // Create an ad request.
            AdRequest.Builder adRequest = (new AdRequest.Builder());

            // Add the ad view to the layout.
            adViewContainer.addView(adView);
            adMobView = adView;
            adView.setVisibility(View.VISIBLE);
            adViewContainer.setVisibility(View.VISIBLE);
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed load hides the container, then fallback value 3 tries Millennial
                    // Media and 2 tries Facebook, each adding its own banner to the same
                    // container.
                    adViewContainer.setVisibility(View.GONE);
                    CommonUtils.sendEventGAnalytics("ADS", "BUSINESS_CATEGORY_BANNER_FAILED", null );
                    if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3) {
                        showMillenMediaAdNetwork();
                    } else if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 2) {
                        showFacebookAdNetwork();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // An opened AdMob ad is counted as a banner click in analytics.
                    CommonUtils.sendEventGAnalytics("ADS", "BUSINESS_CATEGORY_BANNER_CLICKED", null );
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    CommonUtils.sendEventGAnalytics("ADS", "BUSINESS_CATEGORY_BANNER_SUCCESS", null );
                }
            });
            // Start loading the ad in the background.
            adView.loadAd(adRequest.build());

        } catch (Exception e) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e("DoBackgroundTask", e.getMessage(), e);
        }
    }

    private void showMillenMediaAdNetwork() {
        try {

            // Picks the largest banner size that fits: 728x90 if 728 fits, else 480x60 if 480
            // fits, otherwise the 320x50 field defaults stay.
            if (CommonUtils.canFit(728, getActivity()))
            {
                placementWidth  = 728;
                placementHeight = 90;
            } else if (CommonUtils.canFit(480, getActivity())) {
                placementWidth  = 480;
                placementHeight = 60;
            }

            // This view is kept only in adViewMm; it is not one of the views destroyed in
            // onDestroyView.
            adViewContainer = (RelativeLayout)rootView.findViewById(R.id.business_category_ad_banner);
            adViewMm =  new MMAdView(getActivity());
            adViewMm.setApid(NbsBaseApplication.getInstance().getMillenMediaBusinessCategoryAdBanner());
            MMRequest request = new MMRequest();
            adViewMm.setMMRequest(request);
            // setMMRequest, the ad id, and the width and height from the size check are all set
            // before the view is added and the ad is requested.
            adViewMm.setId(MMSDK.getDefaultAdId());
            adViewMm.setWidth(placementWidth);
            adViewMm.setHeight(placementHeight);

            // Add the ad view to your activity layout
            adViewContainer.addView(adViewMm);
            adViewMm.setVisibility(View.VISIBLE);
            adViewContainer.setVisibility(View.VISIBLE);
            // Set the listener to learn about the ad.
            adViewMm.setListener(new RequestListener() {

                @Override
                public void MMAdRequestIsCaching(MMAd arg0) {

                }

                @Override
                public void MMAdOverlayLaunched(MMAd arg0) {

                }

                @Override
                public void MMAdOverlayClosed(MMAd arg0) {

                }

                //Called when the ad request has completed refreshing banner media
                @Override
                public void requestCompleted(MMAd ad) {
                    // A completed request shows the container again, which matters after an
                    // earlier failure hid it.
                    adViewContainer.setVisibility(View.VISIBLE);
                    CommonUtils.sendEventGAnalytics("ADS", "BUSINESS_CATEGORY_BANNER_SUCCESS", null );
                }

                @Override
                public void requestFailed(MMAd ad, MMException exception) {
                    // A failed Millennial Media request only hides the container and reports the
                    // failure; this network does not try a fallback.
                    adViewContainer.setVisibility(View.GONE);
                    CommonUtils.sendEventGAnalytics("ADS", "BUSINESS_CATEGORY_BANNER_FAILED", null );
                }

                //Called if a banner ad has a single tap interaction.
                @Override
                public void onSingleTap(MMAd ad) {
                    CommonUtils.sendEventGAnalytics("ADS", "BUSINESS_CATEGORY_BANNER_CLICKED", null );
                }
            });

            // Starts the ad request; results arrive through the RequestListener set above.
            adViewMm.getAd();

        } catch (Exception e) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e("DoBackgroundTask", e.getMessage(), e);
        }
    }
}
