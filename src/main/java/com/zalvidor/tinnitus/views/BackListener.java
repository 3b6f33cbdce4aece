/*
 * Declares a single callback for objects that are told about a back press.
 */
package com.zalvidor.tinnitus.views;

public interface BackListener
{
    public void onBackPressed();
}
