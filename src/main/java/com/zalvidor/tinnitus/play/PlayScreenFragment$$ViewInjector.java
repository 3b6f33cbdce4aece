/*
 * Binds the play screen's layout views to the fields of PlayScreenFragment and routes their clicks
 * to its handler methods, and can clear those fields again. inject looks up each view by resource
 * id under source and casts it to the field's type where that type is narrower than View. Where a
 * handler exists, it wraps the handler in a DebouncingOnClickListener that calls back into the
 * same target. reset nulls each field that inject assigned, so inject must run before the fragment
 * reads any bound field.
 */
package com.zalvidor.tinnitus.play;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.views.PagingScrollView;

public class PlayScreenFragment$$ViewInjector
{
    /**
     * The fragment's Init passes its root view as source. findRequiredView fails if the id is
     * absent and puts the quoted description into its error, so every id here must stay in the
     * fragment_play_screen layout.
     */
    public static void inject( ButterKnife.Finder finder, final PlayScreenFragment target, Object source )
    {
        View view;
        // The single local view is reused for each lookup. Each result is stored in its field
        // before the variable is overwritten.
        view = finder.findRequiredView( source, R.id.play_button, "field 'playButton' and method 'togglePlay'" );
        target.playButton = (ImageButton) view;
        // Each listener keeps a reference to the final target, so the fragment stays reachable
        // from the button until the listener is replaced. Quick repeated taps are debounced before
        // togglePlay runs.
        view.setOnClickListener( new DebouncingOnClickListener()
            {
              @Override public void doClick( View p0 )
              {
                target.togglePlay( p0 );
              }
            } );

        view = finder.findRequiredView( source, R.id.modulation_btn, "field 'modButton' and method 'modMenuButtonPressed'" );
        target.modButton = (ImageButton) view;
        view.setOnClickListener( new DebouncingOnClickListener()
            {
              @Override public void doClick( View p0 )
              {
                target.modMenuButtonPressed( p0 );
              }
            } );

        view = finder.findRequiredView( source, R.id.volume_btn, "field 'volButton' and method 'volMenuButtonPressed'" );
        target.volButton = (ImageButton) view;
        view.setOnClickListener( new DebouncingOnClickListener()
            {
              @Override public void doClick( View p0 )
              {
                target.volMenuButtonPressed( p0 );
              }
            } );

        view = finder.findRequiredView( source, R.id.timer_btn, "field 'tmrButton' and method 'tmrMenuButtonPressed'" );
        target.tmrButton = (ImageButton) view;
        view.setOnClickListener( new DebouncingOnClickListener()
            {
              @Override public void doClick( View p0 )
              {
                target.tmrMenuButtonPressed( p0 );
              }
            } );

        // These views get a field but no click listener. Init attaches its own touch and panel
        // listeners to them afterwards.
        view = finder.findRequiredView( source, R.id.menuScrollView, "field 'bottomMenuPagingView'" );
        target.bottomMenuPagingView = (PagingScrollView) view;
        view = finder.findRequiredView( source, R.id.bottom_menu_linear_layout, "field 'bottomMenuLinearLayout'" );
        target.bottomMenuLinearLayout = view;
        view = finder.findRequiredView( source, R.id.bottomMenuButtonLayout, "field 'bottomMenuButtonLayout'" );
        target.bottomMenuButtonLayout = view;
        view = finder.findRequiredView( source, R.id.left_arrow, "field 'leftArrow' and method 'leftPressed'" );
        target.leftArrow = view;
        view.setOnClickListener( new DebouncingOnClickListener()
            {
              @Override public void doClick( View p0 )
              {
                target.leftPressed( p0 );
              }
            } );

        view = finder.findRequiredView( source, R.id.right_arrow, "field 'rightArrow' and method 'rightPressed'" );
        target.rightArrow = view;
        view.setOnClickListener( new DebouncingOnClickListener()
            {
              @Override public void doClick( View p0 )
              {
                target.rightPressed( p0 );
              }
            } );

        view = finder.findRequiredView( source, R.id.sliding_layout, "field 'slidingPane'" );
        target.slidingPane = (SlidingUpPanelLayout) view;
        view = finder.findRequiredView( source, R.id.volumeSlider, "field 'volumeSlider'" );
        target.volumeSlider = (SeekBar) view;
        view = finder.findRequiredView( source, R.id.modulation_off_btn, "field 'modOffButton' and method 'modOffButton'" );
        target.modOffButton = view;
        view.setOnClickListener( new DebouncingOnClickListener()
            {
              @Override public void doClick( View p0 )
              {
                target.modOffButton( p0 );
              }
            } );

        view = finder.findRequiredView( source, R.id.fluctuation_layout_root, "field 'fluctuationInfoView'" );
        target.fluctuationInfoView = view;
        // Only a click handler is bound here, with no field, so reset has nothing to clear for
        // this view or the next two.
        view = finder.findRequiredView( source, R.id.stimulusEditButton, "method 'editPressed'" );
        view.setOnClickListener( new DebouncingOnClickListener()
            {
              @Override public void doClick( View p0 )
              {
                target.editPressed( p0 );
              }
            } );

        view = finder.findRequiredView( source, R.id.info_button, "method 'fluctuationInfoButtonPressed'" );
        view.setOnClickListener( new DebouncingOnClickListener()
            {
              @Override public void doClick( View p0 )
              {
                target.fluctuationInfoButtonPressed( p0 );
              }
            } );

        view = finder.findRequiredView( source, R.id.fluctuation_info_close_button, "method 'closeFluctuationInfoPressed'" );
        view.setOnClickListener( new DebouncingOnClickListener()
            {
              @Override public void doClick( View p0 )
              {
                // The clicked view p0 is dropped because closeFluctuationInfoPressed takes no
                // argument.
                target.closeFluctuationInfoPressed();
              }
            } );

    }

    /**
     * Nulls the same 13 fields that inject assigned. Click listeners that inject set on the views
     * are left in place.
     */
    public static void reset( PlayScreenFragment target )
    {
        target.playButton = null;
        target.modButton = null;
        target.volButton = null;
        target.tmrButton = null;
        target.bottomMenuPagingView = null;
        target.bottomMenuLinearLayout = null;
        target.bottomMenuButtonLayout = null;
        target.leftArrow = null;
        target.rightArrow = null;
        target.slidingPane = null;
        target.volumeSlider = null;
        target.modOffButton = null;
        target.fluctuationInfoView = null;
    }
}
