/*
 * Learn page screen that loads the url from its arguments into a WebView. Both Back and the home
 * button lead to the host's changeToLearnFragment. The fragment is registered as the host's back
 * listener while it is attached. Building its menu turns the drawer toggle off and shows home as
 * up, which LearnFragment reverses.
 */
package com.zalvidor.tinnitus.learn;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalvidor.tinnitus.OnFragmentInteraction;
import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.utils.GlobalUtils;
import com.zalvidor.tinnitus.views.BackListener;

/**
 * Shows one learn page; Back and the action bar's home return to the topic list.
 */
public class LearnWebViewFragment extends Fragment implements BackListener
{
    private OnFragmentInteraction activityListener;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        activityListener = (OnFragmentInteraction) context;
        // While registered, the host's Back handling reaches onBackPressed here.
        activityListener.addBackListener(this);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // This must run before the field is nulled, because the call goes through the field.
        activityListener.removeBackListener(this);
        activityListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);
        WebView webView = new WebView(inflater.getContext());
        // The arguments must carry the page url under bundleUrlKey.
        webView.loadUrl(getArguments().getString(GlobalUtils.bundleUrlKey));
        return webView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The drawer's toggle is off here, so home reaches onOptionsItemSelected below.
        activityListener.setNavDrawerEnabled(false);
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setTitle(R.string.back);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Home follows the same path as the Back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        activityListener.changeToLearnFragment();
    }
}
