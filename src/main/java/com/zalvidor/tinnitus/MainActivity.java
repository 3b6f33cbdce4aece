/*
 * Runs the app's single activity. It keeps a splash layout and a hidden action bar up while the
 * audio engine starts, then shows screens as the drawer or the hosted fragments ask. When the
 * engine has loaded its patch it sends a local broadcast, which this activity hears while resumed;
 * setupUIAfterPDInit then hides the splash and picks the onboarding or play screen. Fragments call
 * back through OnFragmentInteraction and can take the back key by registering a BackListener.
 * onDestroy unbinds the engine and drops the audio manager singleton, so each new instance starts
 * a fresh engine.
 */
package com.zalvidor.tinnitus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.flurry.android.FlurryAgent;
import com.zalvidor.tinnitus.audio.TinnitusAudioManager;
import com.zalvidor.tinnitus.customize.EqScreenFragment;
import com.zalvidor.tinnitus.drawer.DrawerFragment;
import com.zalvidor.tinnitus.enums.ModulationRate;
import com.zalvidor.tinnitus.gallery.ImageManager;
import com.zalvidor.tinnitus.gallery.PhotoGalleryFragment;
import com.zalvidor.tinnitus.learn.LearnFragment;
import com.zalvidor.tinnitus.learn.LearnWebViewFragment;
import com.zalvidor.tinnitus.onboarding.OnboardingEqFragment;
import com.zalvidor.tinnitus.onboarding.OnboardingManager;
import com.zalvidor.tinnitus.play.PlayScreenFragment;
import com.zalvidor.tinnitus.preferences.PreferenceUtils;
import com.zalvidor.tinnitus.stimulus.StimulusManager;
import com.zalvidor.tinnitus.utils.DialogBuilder;
import com.zalvidor.tinnitus.utils.GlobalUtils;
import com.zalvidor.tinnitus.utils.NotificationUtils;
import com.zalvidor.tinnitus.views.BackListener;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts every screen as a fragment in R.id.container, and starts the audio service binding on
 * each creation.
 */
public class MainActivity extends FragmentActivity 
	implements DrawerFragment.NavigationDrawerCallbacks,
	OnFragmentInteraction
{
	/**
	 * Fragments that want the back key. While any are registered they receive it, instead of the
	 * task moving to the background.
	 */
	private List<BackListener> backListeners = new ArrayList<BackListener>();
	
    private EqScreenFragment _createFragment;
    private ListFragment _learnScreenFragment;
    private LearnWebViewFragment _learnWebScreenFragment;
    private PlayScreenFragment _playScreenFragment;
    private PhotoGalleryFragment photoGalleryFragment;
    /**
     * The screen last placed in the container. Each change method sets it before
     * beginFragmentTransactionForCurrentFragment reads it.
     */
    private Fragment _currentFragment;
    private DrawerFragment _navigationDrawerFragment;
    /**
     * True until a first screen has been chosen after the engine became ready. It is saved in the
     * instance state, so a recreated activity knows whether it still has to wait for the engine.
     */
    private boolean needsInitialUI = true;
    private final String NEEDS_INITIAL_UI = "NEEDS_INITIAL_UI";
    /**
     * Action name of the local broadcast. It must match the string TinnitusAudioManager sends when
     * its patch has loaded.
     */
    private final String INITPDTASKCOMPLETE = "InitPDTaskComplete";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// Window features must be requested before any content is set, so this comes first. The
    	// action bar stays hidden behind the splash until setupUIAfterPDInit shows it.
    	getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		
        // Screens are not restored: onDestroy dropped the audio manager they read, and
        // setupUIAfterPDInit picks the screen again once the engine is ready.
        super.onCreate(null);

        // Every creation sets the layout and runs Init, which binds the audio service again. A
        // recreated activity also restores the flag saying whether the initial UI is still pending.
        setContentView(R.layout.activity_main);
        Init();
        if (savedInstanceState != null)
			needsInitialUI = savedInstanceState.getBoolean(NEEDS_INITIAL_UI);
    }
    
    @Override
    protected void attachBaseContext(Context newBase){
    	// Calligraphy wraps the base context so that views inflated by this activity get its font
    	// handling.
    	super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    // set up drawer fragment, bind PD services
    private void Init()
    {
        // The drawer fragment comes from the inflated layout, so Init must run after
        // setContentView.
        _navigationDrawerFragment = (DrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        _navigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                findViewById(R.id.drawer_layout));

        DrawerLayout dl = findViewById(R.id.drawer_layout);
        dl.closeDrawers();
        
        DialogBuilder.init(this);
        
        // The hardware volume keys then adjust the same stream the engine plays on.
        this.setVolumeControlStream(TinnitusAudioManager.getStreamType());
        bindPD();
    }

    // bind PD services
    private void bindPD()
    {
        TinnitusAudioManager.getInstance().BindService();
    }

    private void ClearCustomImagesDebug()
    {
        ImageManager.clearImageCache(GlobalUtils.getExternalStorage(this, ImageManager.THUMBNAIL_DIR));
        ImageManager.clearImageCache(GlobalUtils.getExternalStorage(this, ImageManager.FULL_IMAGE_DIR));
    }

    // called once the audio service is set up and ready
    private void setupUIAfterPDInit()
    {
    	// Runs from onResume and from the broadcast receiver. While the engine is not ready it
    	// does nothing and leaves needsInitialUI set, so a later call does the work.
    	if(TinnitusAudioManager.getInstance().PDReadyForUI())
    	{
    		// hide loading screen
	        findViewById(R.id.layout_splashscreen).setVisibility(View.GONE);
	
	        // update notification
	        new NotificationUtils.updateNotifAsync().execute(false);
	
	        // Restores the modulation rate stored in StimulusManager. Screens such as the EQ
	        // screen switch it to NONE without saving.
	        TinnitusAudioManager.getInstance().revertToUserModulation();
	        
	        // A first run goes to onboarding; every later start opens the play screen.
	        if(PreferenceUtils.isFirstRun())
	        	changeToOnboardingEqScreen();
	        else
	        	changeToPlayScreen();
	
	        getActionBar().show();
	        
	        needsInitialUI = false;
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
		{
			// The listener call runs 200 ms later on App.handler, not inside the key event.
			App.handler.postDelayed(new Runnable() {
				public void run() {
					TinnitusAudioManager.getInstance().deviceVolumePressed();
				}
			}, 200);
		}
		
		return false;
	}
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
    		// Iterates over a copy, so a listener can remove itself during onBackPressed without
    		// breaking the loop. With no listeners the task is only sent to the background, so the
    		// activity is not finished and the engine stays bound.
    		if(backListeners.size() > 0)
    			for(BackListener l : new ArrayList<BackListener>(backListeners))
    				l.onBackPressed();
    		else
    			moveTaskToBack(true);
        }
        
    	return super.onKeyUp(keyCode, event);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// The receiver is registered only while resumed, so a ready signal sent while paused is
    	// missed. This check catches up once the engine reports ready.
    	if(needsInitialUI)
    		setupUIAfterPDInit();
		
		LocalBroadcastManager.getInstance(this).registerReceiver(mIntentReceiver,
				new IntentFilter(INITPDTASKCOMPLETE));
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
	    return super.dispatchKeyEvent(event);
	}
    
    @Override
	protected void onPause() {
		super.onPause();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mIntentReceiver);
	}

    @Override
    public void onDestroy(){
    	// Unbinds before destroy() clears the singleton, because that instance holds the service
    	// connection.
    	TinnitusAudioManager.getInstance().UnBindService();
    	TinnitusAudioManager.destroy();
    	
    	_createFragment = null;
    	_learnScreenFragment = null;
    	_navigationDrawerFragment = null;
    	_playScreenFragment = null;
    	_currentFragment = null;
    	
    	FlurryAgent.onEndSession(this);
    	// Passing null undoes the init(this) made in Init.
    	DialogBuilder.init(null);
    	
    	super.onDestroy();
    }

    @Override
    protected void onStart() {
      super.onStart();
      FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
      super.onStop();
      
      // StimulusManager state is written to disk each time the activity stops.
      StimulusManager.getInstance().saveManagerToDisk();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putBoolean(NEEDS_INITIAL_UI, needsInitialUI);
	}
    
    public void onNavigationDrawerItemSelected(int position)
    {
        // Drawer positions are 0 for play, 1 for a new custom stimulus on the EQ screen and 2 for
        // learn. Any other position is ignored.
        switch(position)
        {
            case 0:
                changeToPlayScreen();
                break;
            case 1:
                // Only the drawer path starts a new custom stimulus; changeToEqFragment shows the
                // EQ screen without doing so.
                StimulusManager.getInstance().beginNewCustomStimulusCreation();
                changeToEqScreen();
                break;
            case 2:
                changeToLearnScreen();
                break;
        }
    }

    private void changeToPlayScreen()
    {
        // The play screen is created once and reused on later visits.
        if(_playScreenFragment == null)
            _playScreenFragment = new PlayScreenFragment();
        _currentFragment = _playScreenFragment;
        beginFragmentTransactionForCurrentFragment();
    }

    private void changeToEqScreen()
    {
        if(_createFragment == null)
            _createFragment = new EqScreenFragment();

        _currentFragment = _createFragment;
        
        // Modulation is switched off without saving, so StimulusManager keeps the user's rate for
        // revertToUserModulation.
        TinnitusAudioManager.getInstance().setModulationRate(ModulationRate.NONE, false);

        beginFragmentTransactionForCurrentFragment();
    }
    
    private void changeToOnboardingEqScreen()
    {
    	StimulusManager.getInstance().prepareForOnboarding();
    	
    	// Onboarding always gets a new fragment, after StimulusManager is prepared;
    	// OnboardingManager is reset before the transaction.
    	_currentFragment = new OnboardingEqFragment();
    	
    	OnboardingManager.reset();
    	TinnitusAudioManager.getInstance().setModulationRate(ModulationRate.NONE, false);
    	beginFragmentTransactionForCurrentFragment();
    }
    
    private void changeToGalleryScreen()
    {
    	// The gallery is rebuilt on each visit rather than cached.
    	photoGalleryFragment = new PhotoGalleryFragment();
        _currentFragment = photoGalleryFragment;
        beginFragmentTransactionForCurrentFragment();
    }

    private void changeToLearnScreen()
    {
    	// Going to the learn list drops the gallery reference.
    	photoGalleryFragment = null;
    	
        if(_learnScreenFragment == null)
            _learnScreenFragment = new LearnFragment();
        _currentFragment = _learnScreenFragment;
        beginFragmentTransactionForCurrentFragment();
    }

    private void changeToLearnWebScreen(String url)
    {
        // Dropping the list fragment makes the next learn visit build a new one. The web fragment
        // is reused and only gets new arguments holding the url.
        _learnScreenFragment = null;
        if(_learnWebScreenFragment == null)
            _learnWebScreenFragment = new LearnWebViewFragment();

        Bundle bundle = new Bundle();
        bundle.putString(GlobalUtils.bundleUrlKey, url);

        _currentFragment = _learnWebScreenFragment;
        _currentFragment.setArguments(bundle);

        beginFragmentTransactionForCurrentFragment();
    }

    private void configureDrawerMode(boolean enabled)
    {
        _navigationDrawerFragment.setToggleEnabled(enabled);
        // A disabled drawer is locked closed so it can't be swiped open; enabling it unlocks it.
        if(!enabled)
        	_navigationDrawerFragment.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        else
        	_navigationDrawerFragment.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void beginFragmentTransactionForCurrentFragment()
    {
        if(_currentFragment != null)
        {
            // replace removes whatever is in the container. Nothing goes on the back stack, so the
            // back key is left to backListeners and onKeyUp.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, _currentFragment);
            ft.commit();
        }
        
        // The options menu is refreshed even when there was no fragment to show.
        invalidateOptions();
    }
    
	@Override
	public void changeToLearnFragment()
	{
		changeToLearnScreen();
	}
	
	@Override
	public void changeToEqFragment()
	{
		changeToEqScreen();
	}
	
	@Override
	public void changeToGalleryFragment()
	{
		changeToGalleryScreen();
	}
	
	@Override
	public void changeToPlayScreenFragment()
	{
		changeToPlayScreen();
	}
	
	@Override
	public void changeToOnboardingFragment()
	{
		changeToOnboardingEqScreen();
	}
	
	@Override
	public void changeToLearnWebPage(String url) {
		changeToLearnWebScreen(url);
	}
	
	@Override
	public void setNavDrawerEnabled(boolean enabled)
	{
		configureDrawerMode(enabled);
	}
	
	/**
	 * One drawable per colour, shared by every call that blackens or whitens the action bar.
	 */
	ColorDrawable black = new ColorDrawable(Color.BLACK),
			white = new ColorDrawable(Color.WHITE);
	
	@Override
	public void blackenActionBar()
	{
		getActionBar().setBackgroundDrawable(black);
	}
	
	@Override
	public void whitenActionBar()
	{
		getActionBar().setBackgroundDrawable(white);
	}
	
	@Override
	public void addBackListener(BackListener listener)
	{
		// Duplicates are ignored, so a listener hears each back press once.
		if(!backListeners.contains(listener))
			backListeners.add(listener);
	}
	
	@Override
	public void removeBackListener(BackListener listener)
	{
		if(backListeners.contains(listener))
			backListeners.remove(listener);
	}
	
	@Override
	public void invalidateOptions()
	{
		invalidateOptionsMenu();
	}

    /**
     * Registered in onResume and removed in onPause.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent wakeupIntent) {
	      setupUIAfterPDInit();
	    }
	};
}
