// Stand-in for the device's metrics client library (Minerva), which no registry serves: the
// predefined device and account attributes an event asks the client to attach.
package com.amazon.minerva.client.api;

public enum Predefined {
    DEVICE_TYPE,
    PLATFORM,
    SOFTWARE_VERSION,
    BUILD_TYPE,
    MARKETPLACE_ID,
    COUNTRY_OF_RESIDENCE,
    DEVICE_ID,
    CUSTOMER_ID
}
