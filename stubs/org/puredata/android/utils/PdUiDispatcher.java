/*
 * Stand-in for libpd's PdUiDispatcher (not served as a package): the receiver that the app hands
 * to PdBase. The patch sends nothing back to the app, so it has nothing to dispatch.
 */
package org.puredata.android.utils;

public class PdUiDispatcher
{
}
