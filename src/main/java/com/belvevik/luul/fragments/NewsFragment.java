/*
 * Shows a list of news articles for one language, ordered into the newest day's articles, then the
 * day before, then the rest, and opens an article's web page when it is tapped. onCreateView
 * inflates the themed layout, may attach one banner ad, binds the list and asks StateManager for
 * articles. newsResultReceived takes the newest day from the first article, and
 * populateArticlesList then rebuilds the shared articlesCollection from StateManager's articles,
 * which the adapter shows directly. A menu dialog lets the user keep only chosen sites, and
 * confirming it reruns populateArticlesList. A failed Facebook or AdMob banner can hand over to
 * the configured fallback network.
 */
package com.belvevik.luul.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.Article;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.utils.CommonUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class NewsFragment extends BaseNavigationFragment {
    private static final String TAG = "NewsFragment";
    /**
     * Kept across calls so filterWebsites can reshow the same dialog, with its checked rows, while
     * the site count is unchanged.
     */
    AlertDialog dialog;
    private ArticlesAdapter adapter;
    private ListView list;
    private TextView empty;
    ViewGroup rootView=null;
    private String newsLanguage;
    public String getNewsLanguage() {
		return newsLanguage;
	}

	public void setNewsLanguage(String newsLanguage) {
		this.newsLanguage = newsLanguage;
	}

	//-----------Ads---------------//
	private AdView adView;
	private com.google.android.gms.ads.AdView adViewGoogle;
	RelativeLayout adViewContainer;
	MMAdView adViewMm; 
	int placementWidth = 320;
	int placementHeight = 50;
	
	/**
	 * Same list object the adapter holds as its data, so clearing and refilling it here followed
	 * by notifyDataSetChanged is how the list updates.
	 */
	private ArrayList<Article> articlesCollection = new ArrayList<Article>();
    /**
     * Every author seen by populateArticlesList is added and none is removed; it becomes the
     * choice list of the filter dialog.
     */
    Set<String> websites=new HashSet<String>();
    /**
     * Names checked in the filter dialog; when empty, no filtering is done and every article is
     * kept.
     */
    ArrayList<CharSequence> seletedWebsiteItems=new ArrayList<CharSequence>();

    /**
     * Set by newsResultReceived and read by populateArticlesList, so populateArticlesList needs a
     * received result before it can sort by day.
     */
    String dayOfMonthString;
    String dayOfMonthStringPrevious;
    String yearString;
    public static final NewsFragment newInstance(){
        NewsFragment fragment = new NewsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setTitle(getActivity().getResources().getString(R.string.news));
        initImageLoader();
    }

    /**
     * Must run before newsResultReceived, which writes to the empty view, and before
     * populateArticlesList, which notifies the adapter.
     */
    private void bindViews(View view) {
        list = (ListView)view.findViewById(R.id.list);
        empty = (TextView)view.findViewById(R.id.empty);
        list.setDivider(null);
        list.setDividerHeight(0);
        adapter = new ArticlesAdapter(getActivity(), articlesCollection);
        list.setAdapter(adapter);
        empty.setVisibility(View.GONE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The URL comes from the summary link, falling back to the author field; when both
                // are empty the tap does nothing.
                String fullContentWebUrl = articlesCollection.get(position).getFullSummaryUrl();
                if (TextUtils.isEmpty(fullContentWebUrl)){
                    fullContentWebUrl = articlesCollection.get(position).getAuther();
                }
                if (!TextUtils.isEmpty(fullContentWebUrl)) {
                    if (!fullContentWebUrl.startsWith("http")) {
                        fullContentWebUrl = "http://"+fullContentWebUrl;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(fullContentWebUrl));
                    startActivity(i);
                }
            }
        });
    }
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Without an attached activity nothing is inflated, and whatever rootView already holds is
        // returned, which is null on a first creation.
        if (activity != null) {
            rootView = SkinSelector.getViewGroup(getThemeSelection(), getActivity(), inflater, container, R.layout.newsfragments_layout);

            // ad network ids: 1 = AdMob, 2 = Facebook, 3 = Millennial Media
            if (NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 2) {
                showFacebookAdNetwork();
            } else if (NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 1) {
                showAdMoblMedia();
            } else if (NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 3) {
                showMillenMediaAdNetwork();
            }

            // Views are bound after the ad is attached and before the request, so a result can
            // find the adapter and empty view ready.
            bindViews(rootView);
            StateManager.getInstance().callNewsArticlesWS(getNewsLanguage(),true);
        }
        
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected boolean isAlwaysExpanded() {
        return false;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the application's shared image loader; it is fetched anew for each use, including
     * every getView call.
     */
    private ImageLoader initImageLoader()
    {
    	ImageLoader imageLoader = NbsBaseApplication.getImageLoaderNew();
		return imageLoader;
    }

    /**
     * The day is put into the pattern as it stands. With day "1", "1 March", "March 1, " and "1st"
     * match, but "21st" and " 12" do not, because a digit touches the 1.
     */
    private static boolean containsDay(String dateString, String day) {
        return Pattern.compile(" " + day + "(?!\\d)|^" + day + " |(?<!\\d)" + day + "(st|nd|rd|th)")
                .matcher(dateString).find();
    }

    private void setImageTag(ImageView image, String ImageUrl,String article){
        image.setTag(ImageUrl);
    }

    private void setImageTag(ImageView image, String ImageUrl){
        image.setTag(ImageUrl);
    }

    /**
     * Only the first article's date is read, so the list is assumed to be newest first. The
     * articles themselves are reread from StateManager by populateArticlesList.
     */
    public void newsResultReceived(ArrayList<Article> articles){
        if (articles!=null && articles.size()!=0){
            articlesCollection.clear();
            Date date = articles.get(0).getPublishedDate();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            // The year is taken before any roll back, so on 1 January the previous day becomes
            // "31" while yearString keeps the new year.
            int year = cal.get(Calendar.YEAR);
            dayOfMonthString=String.valueOf(dayOfMonth);
            // The previous day is unpadded like today. Day 5 gives "4", and day 1 gives the last
            // day of the month before.
            dayOfMonthStringPrevious=String.valueOf(dayOfMonth-1);
            yearString=String.valueOf(year);
            if (dayOfMonth==1){
                cal.add(Calendar.DAY_OF_MONTH, -1);
                dayOfMonthStringPrevious=String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
            }
            populateArticlesList();

        }else{
            // On a null or empty result the message is shown, but articlesCollection and the list
            // are left as they were.
            empty.setText(R.string.sorry_no_news);
            empty.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Sorts each article into one of three groups by matching its date text against today's and
     * the previous day's numbers, then joins them in that order. The site filter is applied inside
     * every group. For example, with today 5 and previous 4, dates "5th" go first, "4th" next, and
     * "3rd" or unmatched dates last.
     */
    public void populateArticlesList(){
        articlesCollection.clear();
        ArrayList<Article> oldArticles=new ArrayList<Article>();
        ArrayList<Article> oldArticlesPreviousDay=new ArrayList<Article>();
        ArrayList<Article> articles= StateManager.getInstance().getNewsArticles();
        for (Article currentArticle : articles) {
            try {
                String articleDateString = currentArticle.getArticleDate();
                if (articleDateString != null) {
                    // The year is stripped out of the date text before the day is matched.
                    articleDateString = articleDateString.replace(yearString, "");
                    if (articleDateString.contains(" at ")) {
                        // The text is cut at " at " and four more characters are dropped before
                        // it. When " at " is closer to the start than that, substring throws, and
                        // the catch below logs the error and skips the article.
                        articleDateString = articleDateString.substring(0, articleDateString.indexOf(" at ") - 4);
                    }
                }
                // A day matches as " 5", "5 " at the start, or "5st"/"5nd"/"5rd"/"5th", with no
                // digit touching it. Articles with a null date always fall into the last group.
                if (articleDateString != null && containsDay(articleDateString, dayOfMonthString)) {
                    if (seletedWebsiteItems.size() > 0) {
                        // An article is kept once for each selected name equal to its author.
                        for (CharSequence siteName : seletedWebsiteItems) {
                            if (siteName.toString().equals(currentArticle.getAuther())) {
                                articlesCollection.add(currentArticle);
                            }
                        }
                    } else {
                        articlesCollection.add(currentArticle);
                    }
                } else if (articleDateString != null && containsDay(articleDateString, dayOfMonthStringPrevious)) {
                    if (seletedWebsiteItems.size() > 0) {
                        for (CharSequence siteName : seletedWebsiteItems) {
                            if (siteName.toString().equals(currentArticle.getAuther())) {
                                oldArticlesPreviousDay.add(currentArticle);
                            }
                        }
                    } else {
                        oldArticlesPreviousDay.add(currentArticle);
                    }
                } else {
                    if (seletedWebsiteItems.size() > 0) {
                        for (CharSequence siteName : seletedWebsiteItems) {
                            if (siteName.toString().equals(currentArticle.getAuther())) {
                                oldArticles.add(currentArticle);
                            }
                        }
                    } else {
                        oldArticles.add(currentArticle);
                    }
                }
                // Every author is recorded, including those filtered out, so they can still be
                // offered in the dialog.
                websites.add(currentArticle.getAuther());
            } catch (Exception e) {
                Log.e(TAG, "error parsing the news", e);
            }
        }
        // Today's articles are already in articlesCollection, so older groups are appended after
        // them.
        articlesCollection.addAll(oldArticlesPreviousDay);
        articlesCollection.addAll(oldArticles);
        adapter.notifyDataSetChanged();
    }

    /**
     * The dialog and its choice list are built on the first call and again whenever the site list
     * has grown, checked from the current selection. Otherwise the same dialog is reshown with its
     * old checked state.
     */
    private void filterWebsites(){
        // The order of items follows the HashSet. The click listener below keeps the array from
        // the build it belongs to, so a row index always maps to the name shown in that row.
        final CharSequence[] items =websites.toArray(new CharSequence[websites.size()]);
        boolean[] checkedItems = new boolean[items.length];
        for (int i = 0; i < items.length; i++) {
            // Rows are checked from the current selection, but these flags are used only when the
            // dialog is built again.
            checkedItems[i] = seletedWebsiteItems.contains(items[i]);
        }
        if (dialog==null || dialog.getListView().getCount()!=items.length){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.select_websites);
            builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int indexSelected,
                                    boolean isChecked) {
                    if (isChecked) {
                        // Changes to the selection apply at once, even before OK. Cancel does not
                        // undo them; it only leaves the list unsorted until the next
                        // populateArticlesList.
                        seletedWebsiteItems.add(items[indexSelected]);
                    } else if (seletedWebsiteItems.contains(items[indexSelected])) {
                        seletedWebsiteItems.remove(items[indexSelected]);
                    }
                }
            }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    populateArticlesList();
                }
            })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            dialog = builder.create();
            dialog.show();
        } else
            dialog.show();
    }

    @Override
     public void onCreateOptionsMenu(Menu menu,MenuInflater menuInflater) {
        // The menu is cleared first so the filter item is inflated only once, whatever the parent
        // added.
        menu.clear();
        super.onCreateOptionsMenu(menu,menuInflater);
        menuInflater.inflate(R.menu.filter_websites_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        final boolean ret;
        if (itemId == R.id.filter_websites_button) {
            filterWebsites();
            ret = true;
        } else {
            // Any other item is passed to the parent fragment to handle.
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen name carries the language, so a null language is recorded as "NEWS
        // SCREEN_null".
        CommonUtils.recordScreenViewGAnalytics("NEWS SCREEN_" + newsLanguage);
    }

    /**
     * Shows the items of the list it was given, which is articlesCollection, in the same order.
     */
    class ArticlesAdapter extends BaseAdapter
    {

        private Activity activity;
        private ArrayList<Article> data;
        private LayoutInflater inflater=null;
        public ArticlesAdapter(Activity a, ArrayList<Article> d) {
            activity = a;
            data=d;
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
		public int getCount() {
            return data.size();
        }
        @Override
		public Object getItem(int position) {
            // Returns the position, not the article; callers that need the article read the list
            // directly.
            return position;
        }
        @Override
		public long getItemId(int position) {
            return position;
        }
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            // The theme background is set only when a row is first inflated, and recycled rows
            // keep it.
            if(convertView==null) {
                vi = inflater.inflate(R.layout.newslist_item, null);
                if (getThemeSelection().equals("somaliland_theme")){
                    vi.findViewById(R.id.news_block).setBackgroundResource(R.drawable.red_list_selector);
                }
            }
            TextView title = (TextView)vi.findViewById(R.id.news_title);
            ImageView thumb_image=(ImageView)vi.findViewById(R.id.news_image);
            TextView summary = (TextView)vi.findViewById(R.id.news_summary);
            RelativeLayout layout1=(RelativeLayout)vi.findViewById(R.id.news_top_block_container);
            TextView authorInfo = (TextView)vi.findViewById(R.id.authorInfo);
            Article currentArticle = data.get(position);
            if (currentArticle!=null){
                title.setText(currentArticle.getTitle());
                summary.setText(currentArticle.getSummary());
                // An empty or null date is shown as "..." after the date label.
                if (!TextUtils.isEmpty(currentArticle.getArticleDate()))
                    authorInfo.setText(getString(R.string.see_more_at)+" --> " + currentArticle.getAuther()+"   "+ getString(R.string.date) + " "+currentArticle.getArticleDate());
                else
                    authorInfo.setText(getString(R.string.see_more_at)+" --> " + currentArticle.getAuther()+"   "+ getString(R.string.date) + " ...");
                String imageUrl=currentArticle.getImageUrl();
                String decodedUrl="";
                if (imageUrl!=null){
                    //decode
                    try {
                        // If decoding throws, decodedUrl stays "" and the empty string is still
                        // passed to the image loader.
                        decodedUrl = URLDecoder.decode(imageUrl, "UTF-8");
                        setImageTag(thumb_image, decodedUrl);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    //load image
                    initImageLoader().displayImage(decodedUrl, thumb_image);
                } else {
                    // A row recycled for an article without an image has its pending load
                    // cancelled and its tag cleared, so an image from its earlier article cannot
                    // arrive later; a placeholder is shown instead.
                    initImageLoader().cancelDisplayTask(thumb_image);
                    setImageTag(thumb_image, null);
                    thumb_image.setImageResource(R.drawable.image_loading);
                }
            }
            return vi;
        }
    }

    @Override
    public void onDestroy()
    {
        // Only the Facebook banner is destroyed here; the AdMob banner is released in
        // onDestroyView.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (adViewGoogle != null) {
            // Nulled so that a later destroy call cannot reach a view that has already been
            // destroyed.
            adViewGoogle.destroy();
            adViewGoogle = null;
        }
        super.onDestroyView();
    }
	/**
	 * Replaces any earlier Facebook banner, adds the new one to the banner container and loads it.
	 * Analytics events record load, failure and click. On failure the container is hidden and the
	 * fallback network, if it is 3 or 1, is started.
	 */
	private void showFacebookAdNetwork(){
		 try {
		     adViewContainer = (RelativeLayout)rootView.findViewById(R.id.news_list_ad_banner);
	         if (adView != null) {
	             adView.destroy();
	         }
	         adView = new AdView(getActivity(),NbsBaseApplication.getInstance().getNewsListAdBanner(), com.facebook.ads.AdSize.BANNER_320_50);
	         adViewContainer.addView(adView);
	         adView.setVisibility(View.VISIBLE);
	         adViewContainer.setVisibility(View.VISIBLE);
	         adView.setAdListener(new com.facebook.ads.AdListener() {
	
					@Override
					public void onAdLoaded(Ad arg0) {
						CommonUtils.sendEventGAnalytics("ADS", "NEWS_LIST_BANNER_LOAD_SUCCESS", null);
					}
	
					@Override
					public void onError(Ad arg0, AdError arg1) {
						adViewContainer.setVisibility(View.GONE);
	                    CommonUtils.sendEventGAnalytics("ADS", "NEWS_LIST_BANNER_LOAD_FAILED", null);
	                    // Only one fallback value is read, and a fallback of 2 here starts
	                    // nothing, so a failed Facebook load never restarts itself.
	                    if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3) {
                            showMillenMediaAdNetwork();
                        } else if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 1){
                            showAdMoblMedia();
                        }
					}

					@Override
					public void onAdClicked(Ad arg0) {
						CommonUtils.sendEventGAnalytics("ADS", "NEWS_LIST_BANNER_CLICKED", null);
					}
	            });
		     adView.loadAd();
		 } catch (Exception e) {
		     if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())
		            CommonUtils.sendCaughtExceptionToAcra(e);
		        Log.e("DoBackgroundTask",e.getMessage(),e);
		 }
	}
	
	/**
	 * Builds a standard AdMob banner with the configured unit id, adds it to the banner container
	 * and loads it. Each call adds a new view without removing earlier ones. On failure the
	 * container is hidden and the fallback is started when it is 3 or 2.
	 */
	private void showAdMoblMedia(){
		 try {
	            adViewContainer = (RelativeLayout)rootView.findViewById(R.id.news_list_ad_banner);
	            com.google.android.gms.ads.AdView ad = new com.google.android.gms.ads.AdView(getActivity());
	            // Stored so that onDestroyView can destroy it.
	            adViewGoogle = ad;
	            ad.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
	            ad.setAdUnitId(NbsBaseApplication.getInstance().getGoogleNewsListAdBanner());
	            AdRequest.Builder adRequest = new AdRequest.Builder();
	            adViewContainer.addView(ad);
	            ad.setVisibility(View.VISIBLE);
	            adViewContainer.setVisibility(View.VISIBLE);
	            ad.setAdListener(new com.google.android.gms.ads.AdListener() {
	                   @Override
	                   public void onAdClosed() {
	                       super.onAdClosed();
	                   }
	
	                   @Override
	                   public void onAdFailedToLoad(int errorCode) {
	                       super.onAdFailedToLoad(errorCode);
	                       adViewContainer.setVisibility(View.GONE);
	                       CommonUtils.sendEventGAnalytics("ADS", "NEWS_LIST_BANNER_FAILED", null);
	                       if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3) {
	                           showMillenMediaAdNetwork();
	                       } else if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 2) {
	                           showFacebookAdNetwork();
	                       }
	                   }
	
	                   @Override
	                   public void onAdOpened() {
	                       super.onAdOpened();
	                       CommonUtils.sendEventGAnalytics("ADS", "NEWS_LIST_BANNER_CLICKED", null);
	                   }
	
	                   @Override
	                   public void onAdLeftApplication() {
	                       super.onAdLeftApplication();
	                   }
	
	                   @Override
	                   public void onAdLoaded() {
	                       super.onAdLoaded();
	                       CommonUtils.sendEventGAnalytics("ADS", "NEWS_LIST_BANNER_SUCCESS", null);
	                   }
	               });
	            ad.loadAd(adRequest.build());
	        } catch (Exception e) {
	        	 if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())
	 	            CommonUtils.sendCaughtExceptionToAcra(e);
	 	        Log.e("DoBackgroundTask",e.getMessage(),e);
	        }
	}
	
	/**
	 * Millennial Media has no fallback: a failed request only hides the container and records an
	 * event.
	 */
	private void showMillenMediaAdNetwork(){
	try{
        // The largest size that fits is chosen: 728x90, else 480x60, else the 320x50 field
        // defaults. Because the fields are not reset, a later call keeps the size picked by an
        // earlier one.
        if (CommonUtils.canFit(728, getActivity())) {
            placementWidth = 728;
            placementHeight = 90;
        } else if (CommonUtils.canFit(480, getActivity())) {
        	placementWidth = 480;
        	placementHeight = 60;
        }
    	adViewContainer = (RelativeLayout)rootView.findViewById(R.id.news_list_ad_banner);
        adViewMm = new MMAdView(getActivity());
        adViewMm.setApid(NbsBaseApplication.getInstance().getMillenMediaNewsListAdBanner());
        MMRequest request = new MMRequest();
        adViewMm.setMMRequest(request);
        adViewMm.setId(MMSDK.getDefaultAdId());
        adViewMm.setWidth(placementWidth);
        adViewMm.setHeight(placementHeight);
        adViewContainer.addView(adViewMm);
        adViewMm.setVisibility(View.VISIBLE);
        adViewContainer.setVisibility(View.VISIBLE);
        
        adViewMm.setListener(new RequestListener(){

			@Override
			public void MMAdOverlayClosed(MMAd arg0) {

			}

			@Override
			public void MMAdOverlayLaunched(MMAd arg0) {

			}

			@Override
			public void MMAdRequestIsCaching(MMAd arg0) {

			}

			@Override
			public void onSingleTap(MMAd arg0) {
				CommonUtils.sendEventGAnalytics("ADS", "NEWS_LIST_BANNER_CLICKED", null);
			}

			@Override
			public void requestCompleted(MMAd arg0) {
				// The container is shown again on success, after an earlier failure may have
				// hidden it.
				adViewContainer.setVisibility(View.VISIBLE);
				CommonUtils.sendEventGAnalytics("ADS", "NEWS_LIST_BANNER_SUCCESS", null);
			}

			@Override
			public void requestFailed(MMAd arg0, MMException arg1) {
				adViewContainer.setVisibility(View.GONE);
				CommonUtils.sendEventGAnalytics("ADS", "NEWS_LIST_BANNER_FAILED", null);
			}

        });
        
        adViewMm.getAd();
    } catch (Exception e) {
    	 if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())
 	            CommonUtils.sendCaughtExceptionToAcra(e);
 	        Log.e("DoBackgroundTask",e.getMessage(),e);
    }
	}
	
}
