/*
 * Stand-in for the TV's sign-in and identity service, which a real TV has from its system: who
 * this TV is (serial number and device type), the account it is signed in to, and the session
 * cookies that its backend calls carry. The session is opened on first use and kept for the life
 * of the process.
 */
package com.amazon.whasettings.signin;

import java.util.UUID;

public final class DeviceSignIn {
    /** This TV's serial number (DSN) and device type, a TV model FireTVDeviceTypes knows. */
    public static final String DSN = "LOCALTV000000001";
    public static final String DEVICE_TYPE = "AFTMM";
    /** The customer account the TV is signed in to. */
    public static final String ACCOUNT = "A0STANDINCUSTOMER";

    private static String sessionId;

    private DeviceSignIn() {
    }

    /** The session cookies, one "name=value" string each. */
    public static synchronized String[] getCookies() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return new String[] {"session-id=" + sessionId, "customer-id=" + ACCOUNT};
    }
}
