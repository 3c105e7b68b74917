/*
 * Local callback told whether home theater mode is now enabled.
 */
package com.amazon.whasettings.hometheater;

public interface IHomeTheaterModeChangeListener {

    void onHomeTheaterModeChange(boolean enabled);
}
