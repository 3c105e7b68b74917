/*
 * Declares GroupRequestCallback, an interface with no methods, in this package.
 */
package com.amazon.whasettings.pairing.viewmodel;

public interface GroupRequestCallback {
}
