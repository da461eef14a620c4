package com.belvevik.luul.utils;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.fragments.RadioFragment;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.MediaStation;

/**
 * Handles a tap in the station list dialog. It closes the dialog and may load an interstitial. It
 * then either hands the stream to an external player or opens RadioFragment.
 */
class RadioStationClickListener implements AdapterView.OnItemClickListener
{
  private final AlertDialog dialogDetails;
  private final String[] listArray;
	private final ControlActivity context;

	RadioStationClickListener(AlertDialog dialogDetails, String[] listArray, ControlActivity activity)
  {
    this.dialogDetails = dialogDetails;
    this.listArray = listArray;
    this.context = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
      if (this.dialogDetails != null) {
        this.dialogDetails.dismiss();
      }
			if (this.listArray != null)
			{
			    if (this.listArray.length > 0)
			    {
			    	if((NbsBaseApplication.getInstance().isEnableAdmob())&&(NbsBaseApplication.getInstance().isEnableSecondaryInterstitialAds())){
			      		// The thread only posts back to the UI thread, so the ad load runs after
			      		// this handler and the navigation below have finished.
			      		Thread timer = new Thread(new InterstitialAdThread(this.context));
			      		timer.start();
			    		}
			      	// position indexes listArray, which must list items in the order shown. A
			      	// name missing from the map gives a null station.
			      	MediaStation mStation = (MediaStation)NbsBaseApplication.getInstance().getMediaStationList().get(this.listArray[position]);
			            // Only an instruction of "play_native" (any letter case) opens an outside
			            // player. A null station or null instruction takes the RadioFragment
			            // branch.
			            boolean playedNative = false;
			            if(( mStation != null)&&( mStation.getInstruction() != null)&&( mStation.getInstruction().equalsIgnoreCase("play_native"))){
							try {
								//launch native android player and pass in the media stations streaming Url
								Uri radio = Uri.parse(mStation.getStreamingUrl());
							    Intent inteintent = new Intent(Intent.ACTION_VIEW);
							    inteintent.setDataAndType(radio, "audio/*");
							    // If no app handles audio or the URL cannot be used, the exception
							    // is caught and the RadioFragment branch below runs instead.
							    this.context.startActivity(inteintent);
							    playedNative = true;
					    	} catch(Exception e) {
							// 	fall back to the in-app player below
							}
			            }
			            if (!playedNative) {
	    					// The transaction uses the activity held by StateManager, not
	    					// this.context.
	    					FragmentTransaction ft = StateManager.getInstance().getmActivity().getSupportFragmentManager().beginTransaction();
	    					RadioFragment radioFragment = RadioFragment.newInstance(this.listArray[position]);

	    					//animation
	    					ft.setCustomAnimations(
	                                R.anim.slide_in_left,  // enter
	                                R.anim.slide_out_right, // exit
	                                R.anim.slide_in_right,   // popEnter
	                                R.anim.slide_out_left  // popExit
	                        );

	    					// Add the fragment to the activity, pushing this transaction
	    					// on to the back stack.
	    					ft.replace(R.id.base_fragment, radioFragment);
	    					// Pressing Back returns to the previous fragment with the pop
	    					// animations.
	    					ft.addToBackStack(null);
	    					ft.commit();
			            }
		        	}
		      }
		}

}
