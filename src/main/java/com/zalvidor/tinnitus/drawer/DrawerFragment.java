/*
 * Navigation drawer list that forwards taps to the host activity and logs analytics events. The
 * host must call setUp with the drawer container's view id and its DrawerLayout before any item is
 * tapped or home is pressed, because selectItem, setDrawerLockMode and onOptionsItemSelected all
 * use the two fields set there. A tap closes the drawer, logs the event for that position and then
 * calls back with the position. Other screens call setToggleEnabled(false) so that their own home
 * handling runs.
 */
package com.zalvidor.tinnitus.drawer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.utils.Flurry;

/**
 * The navigation drawer: play, create a new sound and learn. The action bar's home button opens
 * and closes it while the toggle is enabled.
 */
public class DrawerFragment extends Fragment
{
    /**
     * Implemented by the host activity; position 0 is play, 1 create, 2 learn.
     */
    public interface NavigationDrawerCallbacks
    {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Indexed by list position, so it needs one event per entry of R.array.drawer_items, in the
     * same order as the callback positions.
     */
    private static final Flurry.Event[] SELECTION_EVENTS = { Flurry.Event.PLAY_SELECTED_FROM_DRAWER,
            Flurry.Event.CREATE_SELECTED_FROM_DRAWER, Flurry.Event.LEARN_SELECTED_FROM_DRAWER };

    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    private View fragmentContainerView;
    /**
     * Starts true, so home opens and closes the drawer until a screen turns the toggle off.
     */
    private boolean toggleEnabled = true;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast throws ClassCastException at attach if the host activity does not implement
        // NavigationDrawerCallbacks.
        callbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so that a tap after detach does not reach the old activity; selectItem checks
        // for null.
        callbacks = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Without this, the fragment would not receive onOptionsItemSelected for the home button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_drawer, container, false);
        listView.setAdapter(new ArrayAdapter<String>(inflater.getContext(),
                android.R.layout.simple_list_item_activated_1, android.R.id.text1,
                getResources().getStringArray(R.array.drawer_items)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter position is the index into drawer_items, and so also into
                // SELECTION_EVENTS and the callback's positions.
                selectItem(position);
            }
        });
        return listView;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout)
    {
        this.drawerLayout = drawerLayout;
        // Looked up in the activity's views, so setUp must run after the activity has set its
        // content view.
        fragmentContainerView = getActivity().findViewById(fragmentId);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView)
            {
                FlurryAgent.logEvent(Flurry.Event.DRAWER_OPENED.toString());
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                FlurryAgent.logEvent(Flurry.Event.DRAWER_CLOSED.toString());
            }
        });
    }

    private void selectItem(int position)
    {
        // For example, a tap on learn (position 2) closes the drawer, logs
        // LEARN_SELECTED_FROM_DRAWER and then calls back with 2.
        drawerLayout.closeDrawer(fragmentContainerView);
        FlurryAgent.logEvent(SELECTION_EVENTS[position].toString());
        if (callbacks != null)
            callbacks.onNavigationDrawerItemSelected(position);
    }

    public void setToggleEnabled(boolean enabled)
    {
        toggleEnabled = enabled;
    }

    public void setDrawerLockMode(int lockMode)
    {
        // Uses the DrawerLayout stored by setUp, so it needs setUp to have run first.
        drawerLayout.setDrawerLockMode(lockMode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // With the toggle off, home is left to the screen that disabled it.
        if (toggleEnabled && item.getItemId() == android.R.id.home)
        {
            if (drawerLayout.isDrawerOpen(fragmentContainerView))
                drawerLayout.closeDrawer(fragmentContainerView);
            else
                drawerLayout.openDrawer(fragmentContainerView);
            // Returning true consumes home, so no other handler acts on the same press.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
