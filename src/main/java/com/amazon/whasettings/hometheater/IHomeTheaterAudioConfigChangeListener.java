/*
 * Local callback that receives each new home theater audio configuration id.
 */
package com.amazon.whasettings.hometheater;

public interface IHomeTheaterAudioConfigChangeListener {

    void onHomeTheaterAudioConfigChange(int configId);
}
