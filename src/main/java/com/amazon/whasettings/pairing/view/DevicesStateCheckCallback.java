/*
 * Declares the DevicesStateCheckCallback interface, which has no methods.
 */
package com.amazon.whasettings.pairing.view;

public interface DevicesStateCheckCallback {
}
