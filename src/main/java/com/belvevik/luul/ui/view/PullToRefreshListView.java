/*
 * A ListView with a pull-to-refresh header row whose height drives what the header shows.
 * setHeaderHeight is the single place that resizes the header, and it switches between the pull
 * and release states as the height crosses the full header height. setState updates the arrow,
 * texts and progress image, and it calls the OnRefreshListener on entering the loading state.
 * Lifting the finger moves a header in the release state into loading and then starts a snap-back,
 * which a Handler animates by re-posting messages that step the height toward a target. Callers
 * end a refresh with completeRefreshing, which resets the state and animates the header closed.
 */
package com.belvevik.luul.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvevik.luul.R;
import com.belvevik.luul.activities.BaseNbsActivity;

public class PullToRefreshListView extends ListView implements AdapterView.OnItemClickListener
{    
    public interface OnRefreshListener
    {
        public void onRefresh();
    }
    
    /**
     * Snap-back length in milliseconds; it is a float so that elapsed time divided by it gives a
     * fractional progress.
     */
    protected static final float SNAP_BACK_ANIM_DURATION = 500;

    private static final int PULL_Y_THRESHOLD_DP = 10;
    /**
     * Full header height in dp; initialize converts it with the display density, so 62 × 2.0 gives
     * 124 px.
     */
    private static final int HEADER_HEIGHT_DP = 62;
    private static final int REFRESH = 0;
    private static final int NORMAL = 1;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_LOADING = 3;
    
    /**
     * Shared by every instance; only getInterpolation is called, which maps progress from 0 to 1
     * with easing at both ends and gives 0.5 at the midpoint.
     */
    private static Interpolator snapBackInterpolator = new AccelerateDecelerateInterpolator();
    
    private View mHeaderContainer;
    private View mHeaderView;
    
    private int pullYThreshold;
    
    /**
     * Starts at STATE_PULL; setState only reacts when the requested state differs from this value.
     */
    private int currentState = STATE_PULL;
    
    private float mY;
    
    private TextView mPullText;
    private TextView mReleaseText;
    private TextView mLoadingText;
    private ImageView mArrow;
    private ImageView mProgress;
    private Bitmap arrowDownBitmap;
    private Bitmap arrowUpBitmap;
    
    private Animation fadeInAnim;
    
    private int mInitialHeight;
    
    private OnRefreshListener mListener;
    
    private int mHeaderHeight;
    
    /**
     * Start height, target height and start time of the current snap-back; startSnapBack writes
     * them and each handler message reads them, so a new snap-back replaces the parameters of any
     * loop still running.
     */
    private int headerInitialSize;
    private int headerSizeTarget;
    private long headerAnimationStartTime;
    
    private Handler mHandler;
    
    /**
     * Last value given to setHeaderHeight, in pixels; each snap-back starts from it, and
     * completeRefreshing reads it to tell whether the header is open.
     */
    private int currentHeaderHeight;
    
    private float mHistoricalY;
    private int mHistoricalTop;
    
    private boolean scrolling;
    
    private boolean disableManualRefresh = false;
    private boolean tempDisable;
    
    /**
     * Kept so that onItemClick can forward clicks.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    
    public PullToRefreshListView(Context context)
    {
        super(context);
        initialize();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize()
    {
        // Each message moves the header one step of the snap-back; the message's what (REFRESH or
        // NORMAL) is only carried over to the next message, so removeMessages can cancel a loop by
        // mode.
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {                
                super.handleMessage(msg);
                
                // Worked example: with start 186 and target 0, halfway through the 500 ms the
                // interpolation gives 0.5, so pull is 93 and the height becomes 93. With start 300
                // and target 186 at the same point, pull is 57 and the height is 243.
                int diff = headerInitialSize - headerSizeTarget;
                
                float progress = Math.min(1,  (System.currentTimeMillis() - headerAnimationStartTime) / SNAP_BACK_ANIM_DURATION);
                
                float pull = diff * snapBackInterpolator.getInterpolation(progress);                
                
                int current = (int)(headerInitialSize - pull);
                
                // A result outside the range from 1 to the start height is forced to 0, which
                // closes the header and ends the loop; this happens when the start is 0, or when
                // the target lies above the start and the height would grow.
                if (current <= 0 || current > headerInitialSize)
                {
                    current = 0;
                    setHeaderHeight(current);                
                }
                else
                {    
                    setHeaderHeight(current);
                    
                    if (current > headerSizeTarget)
                    {
                        // Re-sent with no delay, so steps run as fast as the looper allows until
                        // the height reaches the target; at progress 1 pull equals diff and the
                        // height equals the target, which stops the loop.
                        mHandler.sendEmptyMessage(msg.what);
                    }
                }
            }
        };
        
        pullYThreshold = BaseNbsActivity.toPixels(getContext(), PULL_Y_THRESHOLD_DP);
        
        // Pixel height of the fully shown header; it is also the target of a REFRESH snap-back and
        // the threshold between the pull and release states.
        mHeaderHeight = (int)(HEADER_HEIGHT_DP * getContext().getResources().getDisplayMetrics().density);
        
        fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fadein_and_rotate);
        
        mHeaderContainer = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_header_pulltorefresh, null);
        mHeaderView = mHeaderContainer.findViewById(R.id.layout_list_header_pulltorefresh);

        mArrow = (ImageView)mHeaderContainer.findViewById(R.id.img_pulltorefresh_arrow_down);
        // The layout's arrow drawable must be a BitmapDrawable, or this cast fails during
        // construction.
        arrowDownBitmap = ((BitmapDrawable)mArrow.getDrawable()).getBitmap();
        
        // The up arrow is the down arrow rotated 180 degrees about its centre, built once here
        // rather than by rotating the view.
        Matrix matrix = new Matrix();
        matrix.postRotate(180, arrowDownBitmap.getWidth() / 2, 
        		arrowDownBitmap.getHeight() / 2);
		arrowUpBitmap = Bitmap.createBitmap(arrowDownBitmap, 0, 0, 
				arrowDownBitmap.getWidth(), 
                arrowDownBitmap.getHeight(),
                matrix, true);		
        
        mProgress = (ImageView)mHeaderContainer.findViewById(R.id.img_pulltorefresh_loading_progress);
                
        mPullText = (TextView)mHeaderContainer.findViewById(R.id.text_pulltorefresh_pull);
        mReleaseText = (TextView)mHeaderContainer.findViewById(R.id.text_pulltorefresh_release);
        mLoadingText = (TextView)mHeaderContainer.findViewById(R.id.text_pulltorefresh_loading);
        
        // This must come after the findViewById lookups, because setHeaderHeight may call setState,
        // which touches the arrow and text views.
        setHeaderHeight(0);
        addHeaderView(mHeaderContainer);
        
        // currentState already starts at STATE_PULL, so this call changes nothing and the header
        // views keep their inflated visibility.
        setState(STATE_PULL);
    }
    
    private void setHeaderHeight(int value)
    {   
    	currentHeaderHeight = value;
    	
        // Heights of 0 or 1 hide the header view; every height is written to the layout params.
        if (value <= 1)
        {
            mHeaderView.setVisibility(View.GONE);
        }
        else
        {
            mHeaderView.setVisibility(View.VISIBLE);
        }
        
        // The inflated container has no parent, so its params can be null before the list lays it
        // out; AbsListView params are created then because the container sits in the list as a
        // header.
        LayoutParams lp = (LayoutParams)mHeaderContainer.getLayoutParams();
        
        if (lp == null)
        {
            lp = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        }
        
        lp.height = value;
        
        mHeaderContainer.setLayoutParams(lp);
        
        // The cast requires the header view's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams lp2= (LinearLayout.LayoutParams)mHeaderView.getLayoutParams();
        
        if (lp2 == null)
        {
            lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        
        // Shifts the header view up so that only its bottom part shows inside a container of
        // height value; a full height of 186 and a value of 93 give a margin of -93, and at full
        // height the margin is 0.
        lp2.topMargin = -mHeaderHeight + value;
        
        mHeaderView.setLayoutParams(lp2);
        
        // Pulled past the full header height, the header asks to be released; pushed back
        // below it, to be pulled.
        if (value > mHeaderHeight && currentState == STATE_PULL)
        {
            setState(STATE_RELEASE);
        }
        else if (value < mHeaderHeight && currentState == STATE_RELEASE)
        {
            setState(STATE_PULL);
        }
    }
    
    // Used to set states when manipulating the header
    private void setState(int state)
    {
        // Re-entering the current state does nothing, so the listener fires once for each entry
        // into loading.
        if (currentState != state)
        {
            currentState = state;

            switch (state)
            {
                // Pull down state
                case STATE_PULL:
                    if (mProgress.getAnimation() != null)
                    {
                    	mProgress.clearAnimation();
                    }
                    
                    // Hide progress
                    mProgress.setVisibility(View.INVISIBLE);
                    
                    // Hide refresh text
                    mLoadingText.setVisibility(View.INVISIBLE);
                    
                    // Make arrow visible
                    mArrow.setVisibility(View.VISIBLE);                    
                    mReleaseText.setVisibility(View.INVISIBLE);
                    mPullText.setVisibility(View.VISIBLE);
                    mArrow.setImageBitmap(arrowDownBitmap);
                    break;

                // Release state
                case STATE_RELEASE:
                	mReleaseText.setVisibility(View.VISIBLE);
                	mPullText.setVisibility(View.INVISIBLE);
                	
                	mArrow.setImageBitmap(arrowUpBitmap);   
                	mArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
                    break;

                // Loading state
                case STATE_LOADING:                    
                    mArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
                	mReleaseText.setVisibility(View.VISIBLE);
                	mPullText.setVisibility(View.INVISIBLE);
                    mArrow.setImageBitmap(arrowUpBitmap);
                	mArrow.setVisibility(View.INVISIBLE);
                	
                    mProgress.setVisibility(View.VISIBLE);
                    mProgress.startAnimation(fadeInAnim);
                    
                    mReleaseText.setVisibility(View.INVISIBLE);
                    mPullText.setVisibility(View.INVISIBLE);
                    mLoadingText.setVisibility(View.VISIBLE);
                    
                    // Fired on each entry into loading, whether from lifting the finger or from
                    // startRefresh.
                    if (mListener != null)
                    {
                        mListener.onRefresh();
                    }
                    
                    break;
            }
        }
    }
    
    /**
     * REFRESH snaps the header back to its full height, and any other mode closes it. Both
     * animate from the current height.
     */
    private void startSnapBack(int mode)
    {
        switch (mode)
        {
            case REFRESH:
            {
                // A header above full height shrinks back to it; for a start below full height,
                // see the handler's clamp to 0.
                headerSizeTarget = mHeaderHeight;
                break;
            }
            
            default:
                headerSizeTarget = 0;
                break;
        }
        
        headerAnimationStartTime = System.currentTimeMillis();
        
        headerInitialSize = currentHeaderHeight;
        
        // The mode doubles as the message's what, so pending steps of one mode can be removed
        // without touching the other.
        mHandler.sendEmptyMessage(mode);
    }
    
    public void closeHeader()
    {
        setHeaderHeight(0);
    }
    
    public void completeRefreshing()
    {   
        // The state goes back to pull unless manual refresh is disabled for good, that is,
        // disabled without the temporary flag.
        if (disableManualRefresh == false || this.tempDisable == true)
        {
            setState(STATE_PULL);
        }
    	
    	if (currentHeaderHeight > 0)
    	{
	    	// Drops any pending expand steps so that only the closing loop drives the shared
	    	// snap-back fields; when the height is already 0 nothing here runs.
	    	mHandler.removeMessages(REFRESH);
	        startSnapBack(NORMAL);
    	}
    	invalidateViews();
    }
    
    public void disableManualRefresh(boolean disable)
    {
        // Permanent switch: with disable true and the temporary flag cleared, touches bypass the
        // pull logic and completeRefreshing keeps the current state.
        this.disableManualRefresh = disable;
        this.tempDisable = false;
    }
    
    public void disableManualRefreshTemporarly(boolean disable)
    {
        // Sets both flags together; with both true the touch path still runs and
        // completeRefreshing still resets the state, unlike with the permanent switch.
        this.disableManualRefresh = disable;
        this.tempDisable = disable;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {   
        // A list with no children, or with manual refresh disabled for good, takes the touch as
        // it is.
        if (disableManualRefresh == true && this.tempDisable == false || getChildCount() == 0)
        {        
            return super.dispatchTouchEvent(ev);
        }
        else
        {
            if (ev.getAction() == MotionEvent.ACTION_UP)
            {                
                // Only the release state leads into loading; lifting the finger in the pull state
                // or while already loading leaves the state as it is.
                if (currentState != STATE_LOADING)
                {
                    // A header released past its full height starts loading.
                    if (currentState == STATE_RELEASE)
                    {
                        setState(STATE_LOADING);
                    }
                }
                
                // Every finger lift starts a REFRESH snap-back from the current height, after any
                // switch to loading above, so a header pulled past full height settles at full
                // height.
                startSnapBack(REFRESH);
                
                mHistoricalY = ev.getY();
                
                scrolling = false;
            }
    
            return super.dispatchTouchEvent(ev);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (scrolling == false)
        {
            // Forwards a click only while scrolling is false.
            this.itemClickListener.onItemClick(adapterView, view, position, id);
        }
    }
    
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
        
        // A null argument is stored here, but the listener already registered with the base list
        // stays in place.
        if (listener != null)
        {
            super.setOnItemClickListener(listener);
        }
    }
    
    public void setOnRefreshListener(OnRefreshListener listener)
    {   
        mListener = listener;
    }
    
    public void startRefresh()
    {   
        // Does nothing while already loading; else loads and expands the header to full height.
        if (currentState != STATE_LOADING)
        {
            setState(STATE_LOADING);
            // Expands after entering loading, so setHeaderHeight's pull and release checks, which
            // only apply in those states, leave the loading state unchanged.
            setHeaderHeight(mHeaderHeight);
        }
    }
}
