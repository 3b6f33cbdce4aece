/*
 * Lists the calls a hosted fragment can make on its activity: switching screens, opening a learn
 * page by url, locking the drawer, recolouring the action bar, registering for the back key and
 * refreshing the options menu.
 */
package com.zalvidor.tinnitus;

import com.zalvidor.tinnitus.views.BackListener;

public interface OnFragmentInteraction {
	public void changeToLearnFragment();
	public void changeToEqFragment();
	public void changeToGalleryFragment();
	public void changeToLearnWebPage(String url);
	public void setNavDrawerEnabled(boolean enabled);
	public void changeToOnboardingFragment();
	public void changeToPlayScreenFragment();
	public void blackenActionBar();
	public void whitenActionBar();
	public void addBackListener(BackListener listener);
	public void removeBackListener(BackListener listener);
	public void invalidateOptions();
}
