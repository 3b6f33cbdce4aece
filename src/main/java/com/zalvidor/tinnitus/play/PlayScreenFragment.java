/*
 * Drives the main playback screen: a horizontally paged list of stimuli, a play toggle, a volume
 * slider, a modulation menu, a sleep timer and a sliding bottom panel. Init runs from
 * onViewCreated and binds the views. It connects the singleton TinnitusAudioManager and
 * StimulusManager and builds the list's adapter and StimulusLayoutManager. The first global layout
 * pass then scrolls to the current stimulus, sizes the panel and prepares audio. Button and slider
 * handlers push changes into the managers, and the manager callbacks pull state back into the
 * views. onAttach registers with StimulusManager, and onDetach unregisters and drops the listeners
 * set in Init, so it expects Init to have run.
 */
package com.zalvidor.tinnitus.play;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.flurry.android.FlurryAgent;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zalvidor.tinnitus.OnFragmentInteraction;
import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.audio.TinnitusAudioManager;
import com.zalvidor.tinnitus.enums.ModulationRate;
import com.zalvidor.tinnitus.sleeptimer.SleepTimerViewManager;
import com.zalvidor.tinnitus.stimulus.StimulusManager;
import com.zalvidor.tinnitus.stimulus.TinnitusStimulus;
import com.zalvidor.tinnitus.utils.DialogBuilder;
import com.zalvidor.tinnitus.utils.DisplayUtils;
import com.zalvidor.tinnitus.utils.Flurry;
import com.zalvidor.tinnitus.utils.NotificationUtils;
import com.zalvidor.tinnitus.views.PagingScrollView;

public class PlayScreenFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener, StimulusManager.StimulusChangeListener, TinnitusAudioManager.StimuliAudioListener, SeekBar.OnSeekBarChangeListener
{
    @InjectView( R.id.play_button ) ImageButton playButton;
    @InjectView( R.id.modulation_btn ) ImageButton modButton;
    @InjectView( R.id.volume_btn ) ImageButton volButton;
    @InjectView( R.id.timer_btn ) ImageButton tmrButton;
    @InjectView( R.id.menuScrollView) PagingScrollView bottomMenuPagingView;
    @InjectView( R.id.bottom_menu_linear_layout ) View bottomMenuLinearLayout;
    @InjectView( R.id.bottomMenuButtonLayout ) View bottomMenuButtonLayout;
    @InjectView( R.id.left_arrow ) View leftArrow;
    @InjectView( R.id.right_arrow ) View rightArrow;
    @InjectView( R.id.sliding_layout ) SlidingUpPanelLayout slidingPane;
    @InjectView( R.id.volumeSlider ) SeekBar volumeSlider;
    @InjectView (R.id.modulation_off_btn) View modOffButton;
    @InjectView (R.id.fluctuation_layout_root) View fluctuationInfoView;

    /**
     * Created in Init. onDetach clears its root view and sets it to null.
     */
    private SleepTimerViewManager sleepTimerManager;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private StimulusLayoutManager layoutManager;
    private OnFragmentInteraction activityListener;
    /**
     * The TinnitusAudioManager singleton, fetched in Init. This fragment is added to it as an
     * audio listener in Init and removed in onDetach.
     */
    private TinnitusAudioManager audioManager;
    /**
     * Holds the SLOW, MEDIUM and FAST buttons at the index of each rate's ordinal, so those
     * ordinals must lie in 0..2. updateModulationState reads the array by the same ordinals.
     */
    private Button[] modulationButtons;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.fragment_play_screen, container, false );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        Init( view );
    }

    /**
     * Fails fast if the host cannot take fragment callbacks. The cast to Activity sits outside the
     * try, so a non-Activity context raises a plain ClassCastException. The StimulusManager
     * registration made here is undone in onDetach.
     */
    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );
        Activity activity = (Activity) context;

        try
        {
            activityListener = (OnFragmentInteraction) activity;
        }
        catch(ClassCastException ex)
        {
            throw new ClassCastException( context.toString() + " must implement OnFragmentInteraction" );
        }

        StimulusManager.getInstance().addStimuliChangedListener( this );
    }

    /**
     * Drops every listener that Init or onAttach attached, so views and singletons no longer point
     * back at this fragment. activityListener becomes null, which onOptionsItemSelected checks
     * for.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        activityListener = null;

        // Dispose of listeners
        volumeSlider.setOnSeekBarChangeListener( null );
        leftArrow.setOnTouchListener( null );
        rightArrow.setOnTouchListener( null );
        slidingPane.setPanelSlideListener(null);
        layoutManager.setStimulusChangeListener( null );
        bottomMenuLinearLayout.setOnTouchListener( null );
        sleepTimerManager.setRootView( null );
        sleepTimerManager = null;

        for(int i = 0; i < modulationButtons.length; i++)
        {
            modulationButtons[i].setOnClickListener( null );
        }

        StimulusManager.getInstance().removeStimuliChangedListener( this );
        audioManager.removeAudioListener( this );
    }

    /**
     * Reads the volume again on each resume, so the slider matches the volume as it is now.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        volumeSlider.setProgress( audioManager.getCurrentVolume() );
    }

    /**
     * Runs again whenever the fluctuation overlay opens or closes, because both handlers call
     * invalidateOptionsMenu. Only INVISIBLE counts as closed. Any other visibility hides settings
     * and disables the drawer and the up button.
     */
    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {
        inflater.inflate( R.menu.main, menu );
        ActionBar actionBar = getActivity().getActionBar();
        // The title is passed as HTML so that the font color markup takes effect.
        actionBar.setTitle(Html.fromHtml("<font color='#6aafce'>relax</font>"));
        actionBar.setHomeButtonEnabled( true );
        actionBar.setDisplayHomeAsUpEnabled( true );

        if (this.fluctuationInfoView.getVisibility()==View.INVISIBLE)
        {
            menu.findItem( R.id.action_settings ).setVisible( true );
            activityListener.setNavDrawerEnabled( true );
            actionBar.setHomeButtonEnabled( true );
            actionBar.setDisplayHomeAsUpEnabled( true );
        }
        else
        {
            menu.findItem( R.id.action_settings ).setVisible( false );
            activityListener.setNavDrawerEnabled( false );
            actionBar.setHomeButtonEnabled( false );
            actionBar.setDisplayHomeAsUpEnabled( false );
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // activityListener is null after onDetach, so menu taps are then passed straight to super.
        if(activityListener != null)
        {
            int id = item.getItemId();
            if( id == R.id.action_onboarding )
                activityListener.changeToOnboardingFragment();
        }

        return super.onOptionsItemSelected( item );
    }

    /**
     * ButterKnife.inject must come first, because every later step uses the bound fields.
     */
    public void Init(View root)
    {
        ButterKnife.inject( this, root );
        setHasOptionsMenu( true );

        bottomMenuPagingView.setHorizontalScrollBarEnabled( false );
        // Jumps the menu to its far right at once, then back to the far left 100 ms later, leaving
        // the first page (volume, index 0) showing. Paging is disabled for the user, so pages
        // change only through scrollToPage.
        bottomMenuPagingView.fullScroll( View.FOCUS_RIGHT );
        bottomMenuPagingView.setEnabled( false );

        root.postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                bottomMenuPagingView.fullScroll( View.FOCUS_LEFT );
            }
        }, 100);

        // Init the sleep timer
        sleepTimerManager = new SleepTimerViewManager();
        sleepTimerManager.setRootView( root );
        sleepTimerManager.configureSleepTimerView();

        // Init the volume views
        audioManager = TinnitusAudioManager.getInstance();
        audioManager.addAudioListener( this );
        volumeSlider = root.findViewById( R.id.volumeSlider );
        // The slider's range is 0..getMaxVolume, so its progress is passed straight to
        // changeVolume as a volume level.
        volumeSlider.setMax( audioManager.getMaxVolume() );
        volumeSlider.setOnSeekBarChangeListener( this );

        // Set the play button's initial state
        setPlayButtonState();

        // Init the fluctuation menu
        modulationButtons = new Button[3];
        // Each button is stored at its rate's ordinal, for example MEDIUM's ordinal gives MEDIUM's
        // slot.
        modulationButtons[ ModulationRate.SLOW.ordinal() ] = root.findViewById( R.id.modulation_slow_btn );
        modulationButtons[ ModulationRate.MEDIUM.ordinal() ] = root.findViewById( R.id.modulation_medium_btn );
        modulationButtons[ ModulationRate.FAST.ordinal() ] = root.findViewById( R.id.modulation_fast_btn );

        // Attach the click listener to the modulation menu
        for(int i = 0; i < modulationButtons.length; i++)
        {
            modulationButtons[i].setOnClickListener( this );
        }

        // Runs after the array is filled, since it indexes into it.
        updateModulationState();

        // Init the scroller
        recyclerView = root.findViewById( R.id.recyclerView );
        // Keeps four off-screen item views cached. setHasFixedSize tells the list that adapter
        // changes will not alter its own size.
        recyclerView.setItemViewCacheSize( 4 );
        recyclerView.setHasFixedSize( true );

        // Create the sounds collection adapter
        adapter = new StimulusAdapter( StimulusManager.getInstance().getStimuli() );
        recyclerView.setAdapter( adapter );

        // Specify the layout manager
        layoutManager = new StimulusLayoutManager( root.getContext(), LinearLayout.HORIZONTAL, false );
        layoutManager.setRecycleChildrenOnDetach( true );
        layoutManager.generateDefaultLayoutParams();
        layoutManager.setStimulusChangeListener( this );
        recyclerView.setLayoutManager( layoutManager );
        // Paging slop makes a touch travel further before the list starts scrolling.
        recyclerView.setScrollingTouchSlop( RecyclerView.TOUCH_SLOP_PAGING );

        // Init the bottom menu
        slidingPane.setDragView( root.findViewById( R.id.main_view ) );
        // Keeps the menu buttons' selection in step with the panel. Collapsing clears all three.
        // Expanding selects the button for the current page: 0 volume, 1 modulation, 2 timer, the
        // same indexes handleBottomMenuButtonPressed uses.
        slidingPane.setPanelSlideListener( new SlidingUpPanelLayout.PanelSlideListener()
        {
            @Override
            public void onPanelSlide(View view, float v){}

            @Override
            public void onPanelCollapsed( View view )
            {
                volButton.setSelected( false );
                modButton.setSelected( false );
                tmrButton.setSelected( false );
            }

            @Override
            public void onPanelExpanded( View view )
            {
                int page = bottomMenuPagingView.getCurrentPage();

                switch(page)
                {
                    case 0:
                        volButton.setSelected( true );
                        break;
                    case 1:
                        modButton.setSelected( true );
                        break;
                    case 2:
                        tmrButton.setSelected( true );
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPanelAnchored( View view ){}

            @Override
            public void onPanelHidden( View view ){}
        } );

        // We don't want clicks on the linear layout to degrade outside the main views stack layout
        bottomMenuLinearLayout.setOnTouchListener( new View.OnTouchListener()
        {
            @Override
            public boolean onTouch( View v, MotionEvent event )
            {
                // Returning true consumes every touch on the bottom menu, so none reach the views
                // beneath it.
                return true;
            }
        } );
        //We don't want clicks on the fluctuation info layout to bleed thru to the otherviews
        fluctuationInfoView.setOnTouchListener( new View.OnTouchListener()
        {
            @Override
            public boolean onTouch( View v, MotionEvent event )
            {
                // Consumes all touches while the overlay is shown, so the screen behind it does
                // not react.
                return true;
            }
        } );

        ViewTreeObserver observer = root.getViewTreeObserver();
        // onGlobalLayout needs measured heights, which exist only after layout. It removes itself
        // on its first call.
        observer.addOnGlobalLayoutListener( this );
    }

    /**
     * Toggles modulation. Tapping the selected MEDIUM button sends NONE, clears MEDIUM and selects
     * the off button. Tapping FAST while MEDIUM is on clears all three, selects FAST, clears off
     * and sends FAST.
     */
    private void setModulationState( View v )
    {
        // If the button is already selected, deselect it and turn off the mod .
        if( v.isSelected() )
        {
            audioManager.setModulationRate( ModulationRate.NONE, true );
            v.setSelected( false );
            modOffButton.setSelected( true );
        }
        else
        {
            for( int i = 0; i < modulationButtons.length; i++ )
            {
                modulationButtons[ i ].setSelected( false );
            }

            v.setSelected( true );
            modOffButton.setSelected( false );
            SendModulationEvent( v );
        }
    }

    /**
     * Maps the button id to a rate. Any other id is ignored and sends nothing.
     */
    private void SendModulationEvent( View v )
    {
        switch( v.getId() )
        {
            case R.id.modulation_slow_btn:
                audioManager.setModulationRate( ModulationRate.SLOW, true );
                break;
            case R.id.modulation_medium_btn:
                audioManager.setModulationRate( ModulationRate.MEDIUM, true );
                break;
            case R.id.modulation_fast_btn:
                audioManager.setModulationRate( ModulationRate.FAST, true );
                break;
            default:
                break;
        }
    }

    /**
     * NONE and UNINITIALIZED both show the off button. Any other rate selects the button at its
     * ordinal and so must be SLOW, MEDIUM or FAST.
     */
    public void updateModulationState()
    {
        // Set the initial modulation rate state
        ModulationRate setRate = StimulusManager.getInstance().getCurrentModulation();

        if(setRate == ModulationRate.NONE || setRate == ModulationRate.UNINITIALIZED)
            modOffButton.setSelected( true );
        else
        {
            modulationButtons[ setRate.ordinal() ].setSelected( true );
            modOffButton.setSelected( false );
        }
    }

    @Override
    public void onGlobalLayout()
    {
        View root = getView();
        ViewTreeObserver obs = root.getViewTreeObserver();
        // Unregisters at once, so the steps below run for the first layout pass only.
        obs.removeOnGlobalLayoutListener( this );

        // Choose which stimulus should be centered in the middle of the play screen
        volumeSlider.setProgress( audioManager.getCurrentVolume() );
        int currentPos = StimulusManager.getInstance().positionOfCurrentStimulus();
        // Jumps without animation so the screen opens already centred on the current stimulus.
        recyclerView.scrollToPosition( currentPos );

        // Set the panel height to the height of the bottom menu bar
        int menuBarHeight = bottomMenuButtonLayout.getHeight();
        slidingPane.setPanelHeight( menuBarHeight );
        DisplayUtils.setBottomBarOffset( menuBarHeight );
        DisplayUtils.setViewHeight( root.getHeight() );

        // Prepares the current stimulus's source and equalizer only when nothing is playing, so a
        // running stimulus is left untouched.
        if( !audioManager.isPlaying() )
        {
            TinnitusStimulus stimulus = StimulusManager.getInstance().getCurrentStimulus();
            audioManager.selectSourceForStimulus( stimulus );
            TinnitusAudioManager.getInstance().setEq( stimulus.getEqualizer() );
        }
        new NotificationUtils.updateNotifAsync().execute( true );

        // Set the directional icons
        setDirectionArrowVisibility(StimulusManager.getInstance().positionOfCurrentStimulus());
        slidingPane.setPanelState( SlidingUpPanelLayout.PanelState.COLLAPSED );
    }

    /**
     * Shows which directions lead to another stimulus. With 5 items, position 0 hides the left
     * arrow and shows the right one fully. Position 4 does the reverse. Position 2 keeps both
     * VISIBLE at alpha 0, so they stay clickable but cannot be seen. A one-item list takes the
     * first branch.
     */
    private void setDirectionArrowVisibility(int position)
    {
        // Let the user know if swiping in a certain direction will lead to another stimulus.
        if(position == 0)
        {
            leftArrow.setVisibility( View.INVISIBLE );
            rightArrow.setVisibility( View.VISIBLE );
            rightArrow.setAlpha( 1.0f );
        }
        else if(position == (layoutManager.getItemCount() - 1))
        {
            rightArrow.setVisibility( View.INVISIBLE );
            leftArrow.setVisibility( View.VISIBLE );
            leftArrow.setAlpha( 1.0f );
        }
        else
        {
            rightArrow.setVisibility( View.VISIBLE );
            leftArrow.setVisibility( View.VISIBLE );
            leftArrow.setAlpha( 0.0f );
            rightArrow.setAlpha( 0.0f );
        }
    }

    private void setPlayButtonState()
    {
        // The button's selected state mirrors whether audio is playing. It is set here on init and
        // on every start or stop callback.
        playButton.setSelected( audioManager.isPlaying() );
    }

    @OnClick( R.id.play_button)
    public void togglePlay(View v)
    {
        // The button's selected state is the play state. It is flipped before audio is called, and
        // onStimulusStarted or onStimulusStopped later sets it from the audio manager.
        if( v.isSelected() )
        {
            v.setSelected( false );
            audioManager.stopStimulus();
            FlurryAgent.logEvent(Flurry.Event.PLAY_SCREEN_STOP_PRESSED.toString());
        }
        else
        {
            v.setSelected( true );
            FlurryAgent.logEvent(Flurry.Event.PLAY_SCREEN_PLAY_PRESSED.toString());
            // The source is chosen again on each play, so a stimulus changed while stopped is
            // picked up.
            audioManager.selectSourceForStimulus( StimulusManager.getInstance().getCurrentStimulus() );
            audioManager.startStimulus();
        }

        new NotificationUtils.updateNotifAsync().execute( true );
    }

    @OnClick (R.id.stimulusEditButton)
    public void editPressed(View v)
    {
        // Ignored while the list is still smooth scrolling, so the dialog opens only once the list
        // has come to rest on a stimulus.
        if(!recyclerView.getLayoutManager().isSmoothScrolling())
            DialogBuilder.ShowEditDialog( v, activityListener, StimulusManager.getInstance().getCurrentStimulus() );
    }

    @OnClick( R.id.left_arrow)
    public void leftPressed(View v)
    {
        // Asks StimulusManager to move the selection one place left. The right arrow passes +1.
        StimulusManager.getInstance().selectNeighboringStimulus( -1 );
    }

    @OnClick( R.id.right_arrow)
    public void rightPressed(View v)
    {
        StimulusManager.getInstance().selectNeighboringStimulus( 1 );
    }

    @OnClick( R.id.modulation_btn)
    public void modMenuButtonPressed(View v)
    {
        // Each bottom button passes its page index: volume 0, modulation 1, timer 2.
        handleBottomMenuButtonPressed( 1, v );
    }

    @OnClick (R.id.volume_btn)
    public void volMenuButtonPressed(View v) { handleBottomMenuButtonPressed( 0, v ); }

    @OnClick (R.id.info_button)
    public void fluctuationInfoButtonPressed(View v)
    {
        // The overlay's three image backgrounds must be AnimationDrawables, or these casts fail.
        // Rebuilding the menu then hides settings and disables the drawer.
        fluctuationInfoView.setVisibility(View.VISIBLE);

        AnimationDrawable slowAnim = (AnimationDrawable) fluctuationInfoView.findViewById(R.id.mod_slow_imageView).getBackground();
        slowAnim.start();
        AnimationDrawable medAnim = (AnimationDrawable) fluctuationInfoView.findViewById(R.id.mod_med_imageView).getBackground();
        medAnim.start();
        AnimationDrawable fastAnim = (AnimationDrawable) fluctuationInfoView.findViewById(R.id.mod_fast_imageView).getBackground();
        fastAnim.start();
        getActivity().invalidateOptionsMenu();
    }

    @OnClick (R.id.fluctuation_info_close_button)
    public void closeFluctuationInfoPressed()
    {
        // Rebuilding the menu lets onCreateOptionsMenu restore settings and the drawer, now that
        // the overlay is INVISIBLE.
        fluctuationInfoView.setVisibility(View.INVISIBLE);
        getActivity().invalidateOptionsMenu();
    }

    private void setFluctuationInfoViewAnimationState(Boolean on)
    {
        if(on)
        {
            AnimationDrawable slowAnim = (AnimationDrawable) fluctuationInfoView.findViewById(R.id.mod_slow_imageView).getBackground();
            slowAnim.start();
            AnimationDrawable medAnim = (AnimationDrawable) fluctuationInfoView.findViewById(R.id.mod_med_imageView).getBackground();
            medAnim.start();
            AnimationDrawable fastAnim = (AnimationDrawable) fluctuationInfoView.findViewById(R.id.mod_fast_imageView).getBackground();
            fastAnim.start();
        }
        else
        {
            AnimationDrawable slowAnim = (AnimationDrawable) fluctuationInfoView.findViewById(R.id.mod_slow_imageView).getBackground();
            slowAnim.stop();
            AnimationDrawable medAnim = (AnimationDrawable) fluctuationInfoView.findViewById(R.id.mod_med_imageView).getBackground();
            medAnim.stop();
            AnimationDrawable fastAnim = (AnimationDrawable) fluctuationInfoView.findViewById(R.id.mod_fast_imageView).getBackground();
            fastAnim.stop();
        }
    }

    @OnClick (R.id.timer_btn)
    public void tmrMenuButtonPressed(View v)
    {
        handleBottomMenuButtonPressed( 2, v );
    }

    @OnClick (R.id.modulation_off_btn)
    public void modOffButton(View v)
    {
        // Unlike setModulationState, this always ends in NONE with the off button selected, even
        // when it was already selected.
        for( int i = 0; i < modulationButtons.length; i++ )
        {
            modulationButtons[ i ].setSelected( false );
        }
        audioManager.setModulationRate( ModulationRate.NONE, true );
        v.setSelected( true );
    }

    /**
     * Opens or closes the panel on the pressed page. Pressing modulation while volume is selected
     * scrolls to page 1, moves the selection to modulation and expands the panel if it is not
     * already expanded. Pressing the selected button clears it and collapses the panel.
     */
    private void handleBottomMenuButtonPressed(int index, View v)
    {
        if( !v.isSelected() )
        {
            bottomMenuPagingView.scrollToPage( index );
            modButton.setSelected( false );
            tmrButton.setSelected( false );
            volButton.setSelected( false );
            v.setSelected( true );
            if( !slidingPane.getPanelState().equals( SlidingUpPanelLayout.PanelState.EXPANDED ))
                slidingPane.setPanelState( SlidingUpPanelLayout.PanelState.EXPANDED );
        }
        else
        {
            v.setSelected( false );
            slidingPane.setPanelState( SlidingUpPanelLayout.PanelState.COLLAPSED );
        }
    }

    /**
     * Set in Init only on the three modulation buttons. The event is logged for every tap,
     * including one that turns modulation off.
     */
    @Override
    public void onClick( View v )
    {
        setModulationState( v );
        FlurryAgent.logEvent(Flurry.Event.PLAY_SCREEN_MODULATION_CHANGED.toString());
    }

    @Override
    public void onStimulusUpdated()
    {
        int currentPos = StimulusManager.getInstance().positionOfCurrentStimulus();
        // Animates to the manager's current stimulus, whatever moved it.
        recyclerView.smoothScrollToPosition( currentPos );
    }

    @Override
    public void onStimulusRemoved()
    {
        // The adapter is refreshed first, so the position scrolled to refers to the list without
        // the removed item.
        adapter.notifyDataSetChanged();
        int currentPos = StimulusManager.getInstance().positionOfCurrentStimulus();
        recyclerView.smoothScrollToPosition( currentPos );
    }

    @Override
    public void onStimulusMovedToFront()
    {
        adapter.notifyDataSetChanged();
        // Jumps to item 1, then animates to 0, so the move to the front is shown as a single-step
        // scroll.
        recyclerView.scrollToPosition( 1 );
        recyclerView.smoothScrollToPosition( 0 );
    }

    // fires after the user has selected a stimulus
    @Override
    public void onStimulusSelected(int position)
    {
        // The holder is null when the position has no laid-out view. In that case nothing is
        // selected, and no arrows or event change.
        StimulusAdapter.StimulusViewHolder holder = (StimulusAdapter.StimulusViewHolder) recyclerView.findViewHolderForPosition( position );
        if( holder != null && holder.stimulus != null )
        {
            StimulusManager.getInstance().setCurrentStimulus( holder.stimulus );
            setDirectionArrowVisibility(position);
            FlurryAgent.logEvent(Flurry.Event.PLAY_SCREEN_STIMULUS_CHANGED.toString());
        }
    }

    @Override
    public void onStimulusStopped()
    {
        // Both start and stop read the state from the audio manager, so the button also follows
        // playback changed outside this screen.
        setPlayButtonState();
    }

    @Override
    public void onStimulusStarted()
    {
        setPlayButtonState();
    }

    @Override
    public void onSystemVolumeChanged()
    {
        // Only moves the slider. Because fromUser is false for this call, onProgressChanged does
        // not write the volume back.
        volumeSlider.setProgress( TinnitusAudioManager.getInstance().getCurrentVolume() );
    }

    @Override
    public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
    {
        // setProgress calls from this fragment report fromUser as false. Without this check they
        // would send the volume just read straight back to the audio manager.
        if( fromUser )
        {
            audioManager.changeVolume( progress );
        }
    }

    @Override
    public void onStartTrackingTouch( SeekBar seekBar ) { }

    @Override
    public void onStopTrackingTouch( SeekBar seekBar ) { }

}
