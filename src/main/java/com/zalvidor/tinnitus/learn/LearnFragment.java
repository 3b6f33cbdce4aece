/*
 * Topic list for the learn section. Titles come from one string array and page urls from a
 * parallel one, and a tap passes the url at the same index to the host activity. Building the menu
 * also sets the title and turns the drawer toggle back on, undoing what the learn page turned off.
 */
package com.zalvidor.tinnitus.learn;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvidor.tinnitus.OnFragmentInteraction;
import com.zalvidor.tinnitus.R;

/**
 * Lists the learn topics; a tap opens that topic's page.
 */
public class LearnFragment extends ListFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                android.R.id.text1, getResources().getStringArray(R.array.learn_titles)));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        getActivity().getActionBar().setTitle(R.string.learn);
        ((OnFragmentInteraction) getActivity()).setNavDrawerEnabled(true);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // Indexed by the tapped title's position, so learn_pages needs the same length and order
        // as learn_titles.
        String url = getResources().getStringArray(R.array.learn_pages)[position];
        ((OnFragmentInteraction) getActivity()).changeToLearnWebPage(url);
    }
}
