/*
 * Shows the signed-in user's jobs in a pull-to-refresh list backed by a content provider table.
 * The fragment clears the local jobs table and asks StateManager for a job list. A CursorLoader on
 * the activity's LoaderManager then feeds the stored rows into a CursorAdapter, whose ViewHolder
 * fills each row. Pulling the list asks for more, starting at the current row count, and the
 * scroll position saved at that moment is restored when the loader delivers the new cursor. A
 * row's state and note controls open dialogs whose results go to StateManager as string maps, and
 * the options menu shows and changes the user's availability level.
 */
package com.belvevik.luul.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.data.provider.MyJobsContent;
import com.belvevik.luul.data.provider.util.ProviderCriteria;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.ui.dialogs.AlertDialogRadio;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1aryz.android.lib.newpopupmenu.MenuItem;
import com.u1aryz.android.lib.newpopupmenu.PopupMenu;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyJobsListPullToRefreshFragment extends BaseNavigationFragment implements LoaderManager.LoaderCallbacks<Cursor>, AlertDialogRadio.AlertDialogRadioOwner, PopupMenu.OnItemSelectedListener
{

	private static final String	TAG	= "MyJobsListPullToRefreshFragment";
	
	private PullToRefreshListView mPullRefreshListView;
	
	/**
	 * Key of the jobs loader in the activity's LoaderManager, not the fragment's, so it must not
	 * clash with loader ids used by other fragments of the same activity.
	 */
	private static final int MY_JOBS_LIST_LOADER_ID = 54733;
	
	/**
	 * When this is false and the activity is not finishing, onStop clears the local jobs table.
	 */
	private boolean movedForward = false;
	
	private JobListAdapter mListAdapter;
	
	/**
	 * Set in onCreate and used by the adapter's newView and by both note dialogs, so rows and
	 * dialogs can only be built after onCreate has run.
	 */
	private LayoutInflater mInflater;
	private EditText commentET;
	private String comment;
	private static final int DELETE_COMMENT = 0;
	
	Menu optionsMenu;
	
	private AlertDialog dialog;
	private AlertDialog dialogDetails;
	ListView actualListView;
	
	
	  /*Shows the current user's jobs in a pull-to-refresh list*/
	
	public static final MyJobsListPullToRefreshFragment newInstance()
	{
		// Takes no arguments and sets nothing on the new instance; all setup happens in the
		// lifecycle callbacks.
		MyJobsListPullToRefreshFragment f = new MyJobsListPullToRefreshFragment();
		Log.d(TAG, "newInstance and the instance is " + f);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    // Everything after super runs inside one catch-all, so a failure only logs, and is
	    // reported to ACRA when that debugging flag is on, instead of crashing the screen.
	    super.onCreate(savedInstanceState);
	    Log.d(TAG, "onCreate");
	    try
		{
	    	setHasOptionsMenu(true);
	    	setTitle(getActivity().getResources().getString(R.string.my_jobs));
	    	try
			{
		    	// Rows from an earlier visit are removed before the loader first queries. This
		    	// delete has its own try so that a failing delete does not skip the loader setup
		    	// below.
		    	getActivity().getContentResolver().delete(MyJobsContent.Job.CONTENT_URI, null, null);
			} 
	    	catch (Exception e1)
			{
				e1.printStackTrace();
			}
		    Loader<Cursor> jobLoader = getActivity()
					.getSupportLoaderManager().getLoader(MY_JOBS_LIST_LOADER_ID);
		    // initLoader creates the loader through onCreateLoader when none exists. If the
		    // activity's LoaderManager already holds one with this id, restartLoader drops its old
		    // data and builds a fresh loader bound to this instance's callbacks.
		    if (jobLoader == null)
			{
				getActivity().getSupportLoaderManager().initLoader(
						MY_JOBS_LIST_LOADER_ID, null, this);
			} 
		    else
			{
				getActivity().getSupportLoaderManager().restartLoader(
						MY_JOBS_LIST_LOADER_ID, null, this);
			}
		    mInflater = getActivity().getLayoutInflater();
		    // The returned loader is not kept here; rows fetch the shared instance themselves when
		    // they need it.
		    this.initImageLoader();
		} 
	    catch (Exception e)
		{
			if (NbsBaseApplication.getInstance()
					.isEnableLogLevelAcraDebugging())
			{
				// This will send a caughtException to the ACRA service
				// just to record it manually
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			e.printStackTrace();
		}
		
		
	}
	
	
	/**
	 * Returns the application's shared image loader.
	 */
	private ImageLoader initImageLoader()
	{
		ImageLoader imageLoaderNew = NbsBaseApplication.getImageLoaderNew();
		return imageLoaderNew;
		
	}
	
	private void setImageTag(ImageView imageView, String imagePath,
			String accuracy)
	{
		// Only the image path is used as the tag
		imageView.setTag(imagePath);
	}
	
	private void setImageTag(ImageView imageView, String imagePath)
	{
		imageView.setTag(imagePath);
	}
	 
	@Override
	public View onCreateView(final LayoutInflater inflater,
		        final ViewGroup container,
		        final Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreateView");
		View parent = null;
		if(getActivity() != null)
		{
			// Inflates the list layout chosen by SkinSelector for the current theme. With no
			// activity attached, this returns null and no list or adapter is created.
			parent = SkinSelector.getViewGroup(
					getThemeSelection(), getActivity(), inflater, container, R.layout.my_jobs_list_pull_to_refresh_list);

			 mPullRefreshListView = (PullToRefreshListView) parent.findViewById(R.id.jobs_list_pull_refresh_list);
			    
			    // Set a listener to be invoked when the list should be refreshed.
			    mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						
						 // The label shows the current date and time with abbreviated names and
						 // becomes the "last updated" text of the pull header.
						 String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
				                    | DateUtils.FORMAT_ABBREV_ALL);

				            // Update the LastUpdatedLabel
				            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				            // remember the scroll position, restored when the page has loaded
				            index = actualListView.getFirstVisiblePosition();
				            // The first visible row index and its pixel offset are stored in index
				            // and top. Once the new cursor is bound, onLoadFinished restores them.
				            // For example, if row 12 is first and scrolled 30 px above the top,
				            // top is -30 and setSelectionFromTop(12, -30) gives back the same
				            // view.
				            View v = actualListView.getChildAt(0);
				            top = (v == null) ? 0 : v.getTop();
				            // A request is sent only when the user has at least one agent. The
				            // first agent the iterator returns is cast to String and parsed with
				            // Integer.valueOf, which throws if that value is not numeric text.
				            if(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUserAgents() != null && StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUserAgents().size() >0){
				            // Passes the adapter's current row count where onStart passes 0, with
				            // the same 10 and true. With 20 rows already shown, the call receives
				            // 20 and 10.
				            StateManager.getInstance().callGetJobssList( Integer.valueOf((String) StateManager.getInstance().getCurrentLoggedOnUserWrapper().
																									getUserAgents().iterator().next()), mListAdapter.getCount(), 10, true, MyJobsListPullToRefreshFragment.this);			            
				            }
						
					}
			    });
			    
			    // BOTH enables pulling from the top and from the bottom, and either direction
			    // calls the single refresh listener above.
			    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			    // Add an end-of-list listener
			    mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Reaching the last row does not load anything by itself; it only shows a
						// hint to pull the list for more.
						Toast.makeText(getActivity(), R.string.pull_up_to_refresh, Toast.LENGTH_SHORT).show();
						
						
					}
			    });
			 // The refreshable view is the real ListView inside the pull-to-refresh wrapper, and
			 // it is the one that takes the adapter, the context menu and the scroll restore.
			 actualListView = mPullRefreshListView.getRefreshableView();
			 registerForContextMenu(actualListView);
			 mListAdapter = new JobListAdapter(getActivity());
			    actualListView.setAdapter(mListAdapter);
			    // The field is replaced by the view SkinSelector returns, so the later scroll save
			    // and restore act on that returned view.
			    actualListView = (ListView)SkinSelector.applyBusinessCategoryItemBackground(getThemeSelection(), actualListView);
			    actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parentView, View v,
							int position, long id) {
						
						
					}
			    });
		}
		return parent;
	}
	
	
	@Override
	public void onPause()
	{
		super.onPause();
		Log.d(TAG, "onPause");
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(TAG, "onResume");
		
	}
	
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		Log.d(TAG, "onCreateLoader and Loader ID is " + id);
		Loader<Cursor> loader = null;
		switch (id)
		{
			case MY_JOBS_LIST_LOADER_ID:
				
				// Rows come back ordered by the DATE column through the order clause
				// ProviderCriteria builds; the loader has no selection, so every stored job is
				// listed.
				ProviderCriteria criteria = new ProviderCriteria();
				criteria.addSortOrder(MyJobsContent.Job.Columns.DATE, false);
				loader = new CursorLoader(getActivity(), MyJobsContent.Job.CONTENT_URI,
						MyJobsContent.Job.PROJECTION, null, null, criteria.getOrderClause());
				break;
				
			default:
				break;
		}
		// Any id other than the jobs id gives null, so only MY_JOBS_LIST_LOADER_ID may be passed
		// to the LoaderManager with these callbacks.
		return loader;
	}
	
	
	/**
	 * Scroll position taken when a pull starts and used by onLoadFinished. Both stay 0 until the
	 * first pull, so earlier loads scroll to the top.
	 */
	private int index;
	private int top;
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		Log.d(TAG, "onLoadFinished and loader ID is " + loader.getId());
		switch (loader.getId())
		{
			case MY_JOBS_LIST_LOADER_ID:
				if (mListAdapter != null)
				{
					// changeCursor swaps in the new cursor and closes the previous one, so no
					// earlier cursor stays open.
					mListAdapter.changeCursor(data);
				}
				if(actualListView  != null){ 
					
					// The restore is posted so it runs after the list has laid out the rows of the
					// new cursor. Called directly, it could act on the old row count.
					actualListView.post(new Runnable() {
						   @Override
						   public void run() {
							   actualListView.setSelectionFromTop(index, top);
						   }
						});
				}  
				
				
				// Ends the pull animation whether the load followed a pull or was a plain update
				// of the table.
				mPullRefreshListView.onRefreshComplete();
				break;
			default:
				break;
		}
		
	}
	
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		Log.d(TAG, "onLoaderReset and loader ID is " + loader.getId());
		switch (loader.getId())
		{
			case MY_JOBS_LIST_LOADER_ID:
				// Passing null closes the adapter's cursor before the loader releases its data, so
				// no row reads from a closed cursor.
				mListAdapter.changeCursor(null);
				break;
			default:
				break;
		}
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
	}
	
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
	}
	
	
	@Override
	public void onDestroy()
	{
		// The loader belongs to the activity's LoaderManager, so it is destroyed here explicitly;
		// otherwise it would outlive this fragment and keep its callbacks.
		getActivity().getSupportLoaderManager().destroyLoader(MY_JOBS_LIST_LOADER_ID);
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult");
	}
	
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		Log.d(TAG, "onDestroyView");
	}
	
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		Log.d(TAG, "onDetach");
	}
	
	
	/**
	 * Overrides the base class hook and only logs; the pull gesture is handled by the listener set
	 * in onCreateView.
	 */
	@Override
	protected void onRefresh()
	{
		super.onRefresh();
		Log.d(TAG, "onRefresh");
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState");
	}
	
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Each start clears the table, then asks for the first page: offset 0, size 10. The loader
		// then shows whatever rows that request writes.
		getActivity().getContentResolver().delete(MyJobsContent.Job.CONTENT_URI, null, null);
		if(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUserAgents() != null && StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUserAgents().size() >0){
		StateManager.getInstance().callGetJobssList( Integer.valueOf((String) StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUserAgents().iterator().next()), 0, 10, true, this);
		}
		Log.d(TAG, "onStart");
		// Records a screen view under a fixed screen name each time the fragment starts.
		CommonUtils.recordScreenViewGAnalytics("JOBS LIST SCREEN");
	}
	
	
	@Override
	public void onStop()
	{
		super.onStop();
		Log.d(TAG, "onStop");
		// The table is kept only when movedForward is set or the activity is finishing; otherwise
		// leaving the screen empties it.
		if(!movedForward && !getActivity().isFinishing()){
		getActivity().getContentResolver().delete(MyJobsContent.Job.CONTENT_URI, null, null);
		Log.d(TAG, "DATABASED CLEARED");
		}
	}
	   
	/**
	 * Public and with no caller in this class. It stops the refresh indicator, and the null check
	 * allows it to be called before onCreateView has built the list.
	 */
	public void onRequestFinished(){
		
		if (mPullRefreshListView!=null )
		{
			mPullRefreshListView.onRefreshComplete();
		}
		
		
	}
	
	/**
	 * Rows are tied to the job cursor handed over by the loader callbacks and are laid out by
	 * ViewHolder.
	 */
	class JobListAdapter extends CursorAdapter 
	{

	    public JobListAdapter(Context context){
	        // Starts without a cursor and with auto-requery off, so rows appear only when
	        // onLoadFinished calls changeCursor.
	        super(context, null, false);
	        Log.d(TAG + ".JobListAdapter", "JobListAdapter()");
	    }
	   
	    @Override
	    public void bindView(View view, Context context, Cursor cursor) {

	    	Log.d(TAG + ".JobListAdapter", "bindView to cursor and view is " + view.toString());
	        // Relies on newView having stored a ViewHolder as the tag; a view without one would
	        // fail here.
	        ViewHolder viewHolder = (ViewHolder) view.getTag();
	        viewHolder.populateView(cursor);
	    }
	   
	    @Override
	    public View newView(Context context, Cursor cursor, ViewGroup parent)
	    {
	    	Log.d(TAG + ".JobListAdapter", "newView and parent is " + parent.toString());
	        View commentsItemView = null;

	        // Inflated without a parent, then given the theme's item background. The holder is
	        // attached as the tag so that recycled views skip the findViewById lookups.
	        commentsItemView = (View) mInflater.inflate(R.layout.job_list_item, null);
			 commentsItemView = SkinSelector.applyUserSummaryItemBackground(getThemeSelection(), commentsItemView);
	        

	        ViewHolder vh = new ViewHolder(commentsItemView);
	        commentsItemView.setTag(vh);

	       return commentsItemView;
	        
	    }
	 /**
	  * Holds the row's view references, fills them from the cursor, and wires the state and note
	  * controls to that row's job.
	  */
	 class ViewHolder
	 {
		 /**
		  * Stored dates are parsed as year-month-day hour:minute:second text and shown with a
		  * medium date and short time in the device locale. Each holder has its own formatter
		  * pair.
		  */
		 DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 DateFormat dateformatFinal = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT);
		
		 private RelativeLayout   jobsItemRelativeLayout;
		 private TextView mTextViewJobId;
		 private TextView mTextViewDescription;
		 private TextView mTextViewPickUpAddress;
		 private TextView mTextViewDropOffAddress;
		 private TextView mTextViewAssignedBy;
		 private TextView mTextViewAssignedTo;
		 private TextView mTextViewSpecialInstruction;
		 private TextView mTextViewDate;
		 private TextView mTextViewJobState;
		 private TextView mTextViewDriverNotes;
		 private TextView mTextViewClientIdentifier;
		 private TextView mTextViewClientName;
		 private TextView mTextViewJobAcceptedDate;
		 private TextView mTextViewJobFinishedDate;
		 LinearLayout driverNotesLinearLayout;
		 ImageView driverNotesImageView; 
		 ImageView jobStateImageView;
		 LinearLayout  jobStateLinearLayout;
		 
	    public ViewHolder(View view){
	    	Log.d(TAG + ".ViewHolder", "ViewHolder() new row View and view is " + view.toString());
	    	jobsItemRelativeLayout = (RelativeLayout)view.findViewById(R.id.jobs_list_relayout);
			mTextViewJobId = (TextView) view.findViewById(R.id.job_id_data1);
			mTextViewDescription = (TextView) view.findViewById(R.id.job_description_data1);
			mTextViewPickUpAddress = (TextView) view.findViewById(R.id.pick_up_address_data1);
			mTextViewDropOffAddress = (TextView) view.findViewById(R.id.drop_off_address_data1);
			mTextViewAssignedBy = (TextView) view.findViewById(R.id.assigned_by_data1);
			mTextViewAssignedTo = (TextView) view.findViewById(R.id.assigned_to_data1);
			mTextViewSpecialInstruction = (TextView) view.findViewById(R.id.special_instruction_data1);
			mTextViewDate = (TextView) view.findViewById(R.id.job_date_data1);
			mTextViewJobState = (TextView) view.findViewById(R.id.job_state_data1);
			 mTextViewDriverNotes = (TextView) view.findViewById(R.id.driver_notes_data1);
			 mTextViewClientIdentifier = (TextView) view.findViewById(R.id.client_identifier_data1);
			 mTextViewClientName = (TextView) view.findViewById(R.id.client_name_data1);
			 mTextViewJobAcceptedDate = (TextView) view.findViewById(R.id.job_accepted_date_data1);
			 mTextViewJobFinishedDate = (TextView) view.findViewById(R.id.job_finished_date_data1);
			 driverNotesLinearLayout = (LinearLayout)view.findViewById(R.id.driver_notes_row);
			 driverNotesImageView = (ImageView)view.findViewById(R.id.editIconDriverNotes); 
			 jobStateImageView =  (ImageView)view.findViewById(R.id.editIconJobState);
			 jobStateLinearLayout = (LinearLayout)view.findViewById(R.id.job_state_row);
			
			}
	    public void populateView(Cursor cursor)
		{
	    	Log.d(TAG + ".ViewHolder", "populateView");
	    	// Each date field is cleared before parsing, so a recycled row never keeps the
	    	// previous job's date when the new value is null or fails to parse.
	    	String date = "";
	    	String job_accepted_date = "";
	    	String job_finished_date = "";
		   	date = cursor.getString(MyJobsContent.Job.Columns.DATE.getIndex());
			// A null or unparseable date shows nothing. The same rule applies to the accepted and
			// finished dates below.
			mTextViewDate.setText("");
			if(date != null){
				
				try
				{
					Date dateFromWS = df.parse(date);
					String dateToDisplay = dateformatFinal.format(dateFromWS);
					mTextViewDate.setText(dateToDisplay);
				} 
				catch (Exception e)
				{
					if (NbsBaseApplication.getInstance()
							.isEnableLogLevelAcraDebugging())
					{
						// This will send a caughtException to the ACRA service
						// just to record it manually
						CommonUtils.sendCaughtExceptionToAcra(e);
					}
					
					e.printStackTrace();
					
					
				}
				
			}
			mTextViewJobAcceptedDate.setText("");
			job_accepted_date = cursor.getString(MyJobsContent.Job.Columns.JOB_ACCEPTED_DATE.getIndex());
			if(job_accepted_date != null){
				
				try
				{
					Date dateFromWS = df.parse(job_accepted_date);
					String dateToDisplay = dateformatFinal.format(dateFromWS);
					mTextViewJobAcceptedDate.setText(dateToDisplay);
				} 
				catch (Exception e)
				{
					if (NbsBaseApplication.getInstance()
							.isEnableLogLevelAcraDebugging())
					{
						// This will send a caughtException to the ACRA service
						// just to record it manually
						CommonUtils.sendCaughtExceptionToAcra(e);
					}
					
					e.printStackTrace();
					
					
				}
				
			}
			mTextViewJobFinishedDate.setText("");
			job_finished_date = cursor.getString(MyJobsContent.Job.Columns.JOB_FINISHED_DATE.getIndex());
			if(job_finished_date != null){
				
				try
				{
					Date dateFromWS = df.parse(job_finished_date);
					String dateToDisplay = dateformatFinal.format(dateFromWS);
					mTextViewJobFinishedDate.setText(dateToDisplay);
				} 
				catch (Exception e)
				{
					if (NbsBaseApplication.getInstance()
							.isEnableLogLevelAcraDebugging())
					{
						// This will send a caughtException to the ACRA service
						// just to record it manually
						CommonUtils.sendCaughtExceptionToAcra(e);
					}
					
					e.printStackTrace();
					
					
				}
				
			}
			// Null text fields show "..." instead of being left empty. This matters later, because
			// the state dialog takes the job id from this view's text.
			String job_id = cursor.getString(MyJobsContent.Job.Columns.JOB_ID.getIndex());
			if(job_id != null){
				mTextViewJobId.setText(job_id);
			}
			else {
				mTextViewJobId.setText("...");
			}
			String description = cursor.getString(MyJobsContent.Job.Columns.DESCRIPTION.getIndex());
			if(description != null){
				mTextViewDescription.setText(description);
			}
			else {
				mTextViewDescription.setText("...");
			}
			String pick_up_address = cursor.getString(MyJobsContent.Job.Columns.PICK_UP_ADDRESS.getIndex());
			if(pick_up_address != null){
				mTextViewPickUpAddress.setText(pick_up_address);
			}
			else {
				mTextViewPickUpAddress.setText("...");
			}
			String drop_off_address = cursor.getString(MyJobsContent.Job.Columns.DROP_OFF_ADDRESS.getIndex());
			if(drop_off_address != null){
				mTextViewDropOffAddress.setText(drop_off_address);
			}
			else {
				mTextViewDropOffAddress.setText("...");
			}
			String assigned_by = cursor.getString(MyJobsContent.Job.Columns.ASSIGNED_BY.getIndex());
			if(assigned_by != null){
				mTextViewAssignedBy.setText(assigned_by);
			}
			else {
				mTextViewAssignedBy.setText("...");
			}
			String assigned_to = cursor.getString(MyJobsContent.Job.Columns.ASSIGNED_TO.getIndex());
			// Jobs in this list are always assigned to the current user
			assigned_to = getString(R.string.you);
			mTextViewAssignedTo.setText(assigned_to);
			String special_instruction = cursor.getString(MyJobsContent.Job.Columns.SPECIAL_INSTRUCTION.getIndex());
			if(special_instruction != null){
				mTextViewSpecialInstruction.setText(special_instruction);
			}
			else {
				mTextViewSpecialInstruction.setText("...");
			}
			 String jobState = cursor.getString(MyJobsContent.Job.Columns.JOB_STATE.getIndex());
			 // A null state and the raw value "ASSIGNED" both become "...". That marker makes the
			 // branch below show the assigned label instead of looking the state up.
			 if(jobState != null && !jobState.equals("ASSIGNED")){
			
				   }
			 else {
					jobState = "...";
				}
			 mTextViewJobState.setText(jobState);
			 
			
			 final String jobSource = cursor.getString(MyJobsContent.Job.Columns.JOB_SOURCE.getIndex());
			  // Index preselected in the state dialog. It stays 0 when the state is "..." or is
			  // not found among the select values.
			  int jobStateSelectIndexFinal = 0;
			  if((mTextViewJobState.getText().toString() != null && !mTextViewJobState.getText().toString().equals("..."))){
					String[] mapDistanceValues = CommonUtils.getJobStateSelectValuesList(getActivity());
					   	
					   	if (mapDistanceValues != null && mapDistanceValues.length >0)
						{
							String[] purposeLabels = CommonUtils
									.gettJobStateSelectList(getActivity());
							   if (purposeLabels != null && purposeLabels.length >0)
							   {
								   // The values array and the labels array are read as parallel
								   // lists, so the labels must be at least as long as the values.
								   // For example, a state found at index 2 shows labels[2] and
								   // preselects 2 in the dialog.
								   List<String> distanceValuesInArrayList = Arrays.asList(mapDistanceValues);
								   int pos = distanceValuesInArrayList.indexOf(
										   jobState);
								   if(pos >-1){
								   // Show the display label rather than the raw state value
								   mTextViewJobState.setText(purposeLabels[pos]);
								   }
								   // An unknown state keeps its raw text on screen, but the dialog
								   // then opens with the first option preselected.
								   if(pos < 0){
									   pos = 0;
								   }
								   jobStateSelectIndexFinal = pos;
							   }
						}
					   	
					   	
			  		}
			  else
			  {
				  mTextViewJobState.setText(R.string.assigned);
			  }
			  
			  
			  
			 final String jobDriverNote = cursor.getString(MyJobsContent.Job.Columns.DRIVER_NOTES.getIndex());
			 String driverNotes = jobDriverNote;
			 if(driverNotes != null){
				 mTextViewDriverNotes.setText(driverNotes);
				   }
			 else {
					driverNotes = "...";
				}
			 mTextViewDriverNotes.setText(driverNotes);
			
			
			 // Copied into a final local so the click listeners below can capture it; each bind
			 // replaces the listeners, so they always use the current row's values.
			 final int jobStateSelectIndex = jobStateSelectIndexFinal;
			 jobStateImageView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// AlertDialogRadio reports back only the position and the tag, so the row's
					// id, source and note are parked in fields for onAlertDialogRadioItemSelected
					// to read.
					selectedJobId = mTextViewJobId.getText().toString();
					selectedJobSource = jobSource;
					selectedDriverNote = jobDriverNote;
					showAlertDialogRadio("JOB_STATE_SELECT",
							getString(R.string.job_state),
							CommonUtils.gettJobStateSelectList(getActivity()), jobStateSelectIndex,
							getString(R.string.change),
							getString(R.string.cancel));
					
				}});
			 
			 // The whole state row opens the same dialog, with the same fields set, as the edit
			 // icon.
			 jobStateLinearLayout.setOnClickListener(new View.OnClickListener (){ 
				 @Override
				 public void onClick(View v) {
					 selectedJobId = mTextViewJobId.getText().toString();
					 selectedJobSource = jobSource;
					 selectedDriverNote = jobDriverNote;
					 showAlertDialogRadio("JOB_STATE_SELECT",
								getString(R.string.job_state),
								CommonUtils.gettJobStateSelectList(getActivity()), jobStateSelectIndex,
								getString(R.string.change),
								getString(R.string.cancel));
						 
					 }});
			 
			 // Client identifier and name follow the same rule: the stored text, or "..." when
			 // null.
			 String clientIdentifier = cursor.getString(MyJobsContent.Job.Columns.CLIENT_IDENTIFIER.getIndex());
			 if(clientIdentifier != null){
				 mTextViewClientIdentifier.setText(clientIdentifier);
				   }
			 else {
				 clientIdentifier = "...";
				}
			 mTextViewClientIdentifier.setText(clientIdentifier);
			 
			 String clientName = cursor.getString(MyJobsContent.Job.Columns.CLIENT_NAME.getIndex());
			 if(clientName != null){
				 mTextViewClientName.setText(clientName);
				   }
			 else {
				 clientName = "...";
				}
			 mTextViewClientName.setText(clientName);
			 
			 driverNotesImageView.setOnClickListener(new View.OnClickListener (){ 
				 @Override
				 public void onClick(View v) {
					 View dialogview;
					 // The note dialog is built anew on every click, so it always starts from the
					 // job's current note.
					 dialogview = mInflater.inflate(R.layout.edit_texts_dialog, null);
					
					 final EditText driverNotes = (EditText)dialogview.findViewById(R.id.dialog_edit_text1);
					 
					 
					 driverNotes.setVisibility(View.VISIBLE);
					 // An existing note fills the box for editing; with no note, the box shows the
					 // driver notes hint instead.
					 if(!TextUtils.isEmpty(jobDriverNote)){
					 driverNotes.setText(jobDriverNote);
					 }
					 else{
						 driverNotes.setHint(R.string.driver_notes);
					 }
					 AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
					 
					
					 SkinSelector.applyViewBackground(getThemeSelection(), null,
								dialogview);
					 dialogbuilder.setView(dialogview);
					 dialogbuilder.setCustomTitle(
								getHeader(getString(R.string.driver_notes)));
					 	
					 final AlertDialog dialogDetails = dialogbuilder.create();
					 // Touching outside does not close the dialog, so only the two buttons end it.
					 dialogDetails.setCanceledOnTouchOutside(false);
					 Button submitButton = (Button)dialogview.findViewById(R.id.btn_change_names);
                	 submitButton.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
						// The icon's dialog refuses to send an empty note and shows a toast
						// instead, leaving the dialog open.
						if(TextUtils.isEmpty(driverNotes.getText().toString())){
								
								Toast.makeText(getActivity(),
										R.string.please_type_something,
										Toast.LENGTH_LONG).show();
							}
							else{	
						dialogDetails.dismiss();
						// A note-only update: state_action is "NONE", and a job without a source
						// is sent with source "1".
						Map<String,String> updatedData = new HashMap<String, String>();
						updatedData.put("job_id", mTextViewJobId.getText().toString());
						updatedData.put("state_action", "NONE");
						if(jobSource != null){
						updatedData.put("job_source", jobSource);
						}
						else {	
							updatedData.put("job_source","1");
						}
						updatedData.put("driver_note", driverNotes.getText().toString());
						
						StateManager.getInstance().callUpdateJobWS(updatedData);
							}
						}});
                	
                	Button cancelbutton = (Button)dialogview.findViewById(R.id.btn_cancel);
                	cancelbutton.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							
							dialogDetails.dismiss();
							
						}});
                	dialogDetails.show();
					 
				 }
			 });
			 
			 // Opens the same note dialog as the icon. Its submit, however, sends whatever text is
			 // present, including empty text.
			 driverNotesLinearLayout.setOnClickListener(new View.OnClickListener (){ 
				 @Override
				 public void onClick(View v) {
					 View dialogview;
					 dialogview = mInflater.inflate(R.layout.edit_texts_dialog, null);
					
					
					 final EditText driverNotesTxView = (EditText)dialogview.findViewById(R.id.dialog_edit_text1);
					 driverNotesTxView.setVisibility(View.VISIBLE);
					 if(!TextUtils.isEmpty(jobDriverNote)){
					 driverNotesTxView.setText(jobDriverNote);
					 }
					 else{
						 driverNotesTxView.setHint(R.string.driver_notes);
					 }
					 AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
					 
					
					 SkinSelector.applyViewBackground(getThemeSelection(), null,
								dialogview);
					 dialogbuilder.setView(dialogview);
					 dialogbuilder.setCustomTitle(
								getHeader(getString(R.string.driver_notes)));
					 	
					 final AlertDialog dialogDetails = dialogbuilder.create();
					 dialogDetails.setCanceledOnTouchOutside(false);
					 Button submitButton = (Button)dialogview.findViewById(R.id.btn_change_names);
                	 submitButton.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
						
						dialogDetails.dismiss();
						Map<String,String> updatedData = new HashMap<String, String>();
						updatedData.put("job_id", mTextViewJobId.getText().toString());
						updatedData.put("state_action", "NONE");
						if(jobSource != null){
						updatedData.put("job_source", jobSource);
						}
						else {	
							updatedData.put("job_source","1");
						}
						updatedData.put("driver_note", driverNotesTxView.getText().toString());
						
						StateManager.getInstance().callUpdateJobWS(updatedData);
						}});
                	
                	Button cancelbutton = (Button)dialogview.findViewById(R.id.btn_cancel);
                	cancelbutton.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							
							dialogDetails.dismiss();
							
						}});
                	dialogDetails.show();
					 
				 }
				 
				 
			 });
			
		}

	}

	/**
	 * Tells the list to keep two separate pools of recycled views, so every value from
	 * getItemViewType must be 0 or 1.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * The compared value is fixed at "1", so this returns 1 for every row whatever the cursor
	 * holds.
	 */
	private int getItemViewType(Cursor cursor) {
		String isClientBased = "1";
		if (isClientBased.equals("1"))
		{
			return 1;
		} else
		{
			return 0;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Looks up the row's cursor and hands it to the private overload above.
		Cursor cursor = (Cursor) getItem(position);
		return getItemViewType(cursor);

	}
	    
	}
	
	
	
	
	
	/**
	 * Builds the custom dialog title: a horizontal bar with a gradient background and one centred
	 * title text.
	 */
	private LinearLayout getHeader(String title)
	{
		LinearLayout dialogTitleLinearLayout = new LinearLayout(getActivity());
		int version = Build.VERSION.SDK_INT;
		// setBackground exists only from API 16, so older devices use setBackgroundDrawable to set
		// the same gradient.
		if( version < 16 ) {
			dialogTitleLinearLayout.setBackgroundDrawable(Constants.THREE_POINT_DARK_GRADIENT);
		}
		else {
			dialogTitleLinearLayout.setBackground(Constants.THREE_POINT_DARK_GRADIENT);
		
		}
		
		dialogTitleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		int dialogLayoutSpacing = dpToPx(5,getActivity());

		TextView titleText = getTitleTextView( title);
		
		

		// A zero width with weight 1 makes the title fill the row's width, with a 5 dp margin on
		// each side.
		LinearLayout.LayoutParams pText = new LinearLayout.LayoutParams(
				0, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		pText.setMargins(dialogLayoutSpacing, dialogLayoutSpacing,
				dialogLayoutSpacing, dialogLayoutSpacing);
		pText.gravity = Gravity.CENTER_VERTICAL;

		dialogTitleLinearLayout.addView(titleText, 0, pText);

		
		return dialogTitleLinearLayout;
	}
	private TextView getTitleTextView(String title)
	{
		TextView titleText = new TextView(getActivity());
		titleText.setGravity(Gravity.CENTER);
		titleText.setText(title);
		// The text size is given in dp, so it scales with screen density but not with the user's
		// font-size setting.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

		return titleText;
	}
	/**
	 * Converts dp to whole pixels, rounding up. For example, 5 dp at density 1.5 gives 7.5, so 8
	 * px.
	 */
	protected static int dpToPx(int dp, Context context)
	 {
	  Resources r = context.getResources();
	  float px = TypedValue.applyDimension
	   (TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	  return (int)Math.ceil(px);
	 }
	
	public void showAlertDialogRadio(final String alertDialogTag,
			final CharSequence title,
			final CharSequence[] radioButtonContentList,
			final int defaultSelectedRadioPosition,
			final CharSequence positiveButtonText,
			final CharSequence cancelButtonText)
	{
		// Passes this fragment as owner, so the choice comes back through
		// onAlertDialogRadioItemSelected with the tag given here.
		AlertDialogRadio.show(getFragmentManager(), alertDialogTag, title,
				radioButtonContentList, defaultSelectedRadioPosition,
				positiveButtonText, cancelButtonText, this);
	}

	/**
	 * Set by the state click listeners just before the radio dialog opens, and read when it
	 * reports a choice. If two dialogs were opened in a row, the latest click's values would be
	 * used.
	 */
	private String selectedJobId;
	private String selectedJobSource;
	private String selectedDriverNote;
	
	@Override
	public void onAlertDialogRadioItemSelected(final int position,
			final String callingClassTag)
	{
		// The tag that identifies this alertDialog was passed in when it was
		// instantiated
		if (callingClassTag != null && callingClassTag .equalsIgnoreCase("JOB_STATE_SELECT"))
		{
			Map<String,String> updatedData = new HashMap<String, String>();
			updatedData.put("job_id", selectedJobId);
			if(selectedJobSource != null){
			updatedData.put("job_source", selectedJobSource);
			}
			else {	
				updatedData.put("job_source","1");
			}
			// A job with no note sends none
			if(selectedDriverNote != null){
			updatedData.put("driver_note", selectedDriverNote);
			}
			// The position indexes the list from gettJobStateSelectList, so that list must keep
			// this order. For example, position 2 sends FINISH_WITH_SUCCESS. Any position above 3
			// sends the map without a state_action.
			if(position == 0){
			updatedData.put("state_action", "ACCEPTED");
			}
			else if(position == 1){
				updatedData.put("state_action", "CANCELLED");
			}
			else if(position == 2){
				updatedData.put("state_action", "FINISH_WITH_SUCCESS");
			}
			
			else if(position == 3){
				updatedData.put("state_action", "FINISH_WITH_FAILURE");
				
			}
			StateManager.getInstance().callUpdateJobWS(updatedData);
		} 
	}
	
	 private void hideVirturalKeyboard() {
		    View v = this.getActivity().getCurrentFocus();
		    // Hides the soft keyboard only when the focused view is an EditText; any other focus
		    // leaves it alone.
		    if (v != null && v instanceof EditText) {
		      InputMethodManager mgr =
		          (InputMethodManager) v.getContext().getSystemService(
		              Context.INPUT_METHOD_SERVICE);
		      mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
		    }

		  }
	 
	 @Override
		public void onItemSelected(MenuItem item) {

			int itemId = item.getItemId();

			

		}
	
		  @Override
		  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		    // Clearing first keeps items from an earlier inflation from appearing twice when the
		    // menu is rebuilt.
		    menu.clear();
		    super.onCreateOptionsMenu(menu, inflater);
		    inflater.inflate(R.menu.job_list_menu, menu);
		    // Kept so onOptionsItemSelected can retitle the status item, so the menu must have
		    // been created before any item is chosen.
		    optionsMenu = menu;
			com.actionbarsherlock.view.MenuItem statusMenuTitleMenuItem = menu.findItem(R.id.job_menu);
			com.actionbarsherlock.view.MenuItem onDuty = menu.findItem(R.id.on_duty);  		  
		    com.actionbarsherlock.view.MenuItem notAvailableForWork = menu.findItem(R.id.not_available);
			com.actionbarsherlock.view.MenuItem available = menu.findItem(R.id.available_for_work);
			
			// Level 2 is shown as not available, 3 as available for work and 4 as on duty. Any
			// other level checks no item and leaves the title as inflated.
			int status = StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getBrowsingLevel();
			switch (status)
			{
			case 2:
				notAvailableForWork.setChecked(true);
				if (statusMenuTitleMenuItem != null)
				{
					statusMenuTitleMenuItem.setTitle(R.string.not_available);
				}
				break;
			case 3:
				available.setChecked(true);
				if (statusMenuTitleMenuItem != null)
				{
					statusMenuTitleMenuItem.setTitle(R.string.available_for_work);
				}
				break;
			case 4:
				onDuty.setChecked(true);
				if (statusMenuTitleMenuItem != null)
				{
					statusMenuTitleMenuItem.setTitle(R.string.on_duty);
				}
				break;
			default:
				break;
			}
		 }
		  
		  @Override
		  public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
			  com.actionbarsherlock.view.MenuItem statusMenuTitleMenuItem = optionsMenu.findItem(R.id.job_menu);
			  Map<String,String> updatedData = new HashMap<String, String>();
			  // The user id and email are put in the map for every item, but only the three status
			  // choices send it.
			  updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
			  updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
			  switch (item.getItemId()) {
				  
			    case R.id.job_menu:
			    	
			    	
			      break;
			    case R.id.on_duty:
			    	
			    	 item.setChecked(true);
			    	 if (statusMenuTitleMenuItem != null)
						{
						 statusMenuTitleMenuItem.setTitle(R.string.on_duty);
						}
			    	 // The local user's level is changed before the request is sent, so
			    	 // onCreateOptionsMenu shows the new choice the next time it runs.
			    	 StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().setBrowsingLevel(4);
			    	 updatedData.put("user_browsing_level", String.valueOf(4));
					 StateManager.getInstance().callUpdateUserProfileWS(updatedData);
			      break;
			    case R.id.available_for_work:
			    	
			    	 
			    	 item.setChecked(true);
			    	 if (statusMenuTitleMenuItem != null)
						{
						 statusMenuTitleMenuItem.setTitle(R.string.available_for_work);
						}
			    	 StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().setBrowsingLevel(3);
			    	 updatedData.put("user_browsing_level", String.valueOf(3));
					 StateManager.getInstance().callUpdateUserProfileWS(updatedData);
			      break;
				case R.id.not_available:
					
				
					item.setChecked(true);
					if (statusMenuTitleMenuItem != null) {
						statusMenuTitleMenuItem
								.setTitle(R.string.not_available);
					}
					StateManager.getInstance().getCurrentLoggedOnUserWrapper()
							.getUser().setBrowsingLevel(2);
					updatedData.put("user_browsing_level", String.valueOf(2));
					StateManager.getInstance().callUpdateUserProfileWS(
							updatedData);
					break;
			    	 
			  }
			  
			  // Always defers to the superclass for the return value, including after a status
			  // item has been handled here.
			  return super.onOptionsItemSelected(item);
		  }
	
	


}
