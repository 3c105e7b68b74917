/*
 * Resolves an Alexa device type string to a drawable icon id and a display name, with a Fire TV
 * check taking precedence and fixed defaults for anything unknown. The enum constants supply the
 * lookup keys, two static blocks fill the public maps once during class initialization, and
 * getDeviceIconResourceId and getDeviceStreetName normalize their input before reading those maps.
 * Class initialization guarantees the maps are filled before either method can run.
 */
package com.amazon.whasettings.pairing.constants;

import android.util.Log;

import com.amazon.whasettings.R;
import com.amazon.whasettings.pairing.util.LogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Holds the HashMap for the device type and their respective icons and street names.
 */
public enum AlexaEnabledDeviceTypes {
    /**
     * The constructor discards its argument and toString is not overridden, so every map key built
     * from a constant is the constant's name, e.g. A3SSG6GR8UU7SN.toString() is "A3SSG6GR8UU7SN".
     */
    A7WXQPH584YP("A7WXQPH584YP"),
    A1WTNVOTJLXUGC("A1WTNVOTJLXUGC"),
    A2M35JJZWCQOMZ("A2M35JJZWCQOMZ"),
    A3SSG6GR8UU7SN("A3SSG6GR8UU7SN"),
    A3RBAYBE7VM004("A3RBAYBE7VM004"),
    A18O6U1UQFJ0XK("A18O6U1UQFJ0XK"),
    A32DOYMUN6DTXA("A32DOYMUN6DTXA"),
    A3FX4UWTP28V1P("A3FX4UWTP28V1P"),
    A1RABVCI4QCIKC("A1RABVCI4QCIKC"),
    A30YDR2MK8HMRV("A30YDR2MK8HMRV"),
    A3RMGO6LYLH7YN("A3RMGO6LYLH7YN"),
    A2U21SRK4QGSE1("A2U21SRK4QGSE1"),
    A2H4LV5GIZ1JFT("A2H4LV5GIZ1JFT"),
    A4ZXE0RM7LQ7A("A4ZXE0RM7LQ7A"),
    A2DS1Q2TPDJ48U("A2DS1Q2TPDJ48U"),
    ASQZWP4GPYUT7("ASQZWP4GPYUT7"),
    A1MR3F8QRZNAXI("A1MR3F8QRZNAXI"),
    A2F3GMPF999TTM("A2F3GMPF999TTM"),
    A2O2CEO9STBQID("A2O2CEO9STBQID"),
    /**
     * Its name is TUPLE, not the string passed in, so the icon map keys this type by the literal
     * "AP1F6KUH00XPV" instead of TUPLE.toString().
     */
    TUPLE("AP1F6KUH00XPV");

    public static final String TAG = LogUtil.getTag(AlexaEnabledDeviceTypes.class);

    // Key: device type and Value: resource drawable icon id
    public static final HashMap<String, Integer> DEVICE_TYPE_TO_ICON_RESOURCE_ID = new HashMap<>();
    /**
     * Key: device type and Value: display name; the maps must stay declared above the static
     * blocks, because static initializers run in textual order and a block placed earlier would
     * find the map still null.
     */
    public static final HashMap<String, String> DEVICE_TYPE_TO_STREET_NAMES = new HashMap<>();
    /**
     * Holds the three type strings that the first static block maps to the ic_25_efd1, ic_25_efd2
     * and ic_25_efd3 icons.
     */
    public static final HashSet<String> EFD_DEVICES_2025 = new HashSet<>(Arrays.asList("A1MR3F8QRZNAXI", "A2F3GMPF999TTM", "A2O2CEO9STBQID"));

    private AlexaEnabledDeviceTypes(String deviceType) {
    }

    static {
        // The same default as getDeviceIconResourceId's fallback, stored explicitly for the
        // AP1F6KUH00XPV type below.
        int defaultDrawableId = R.drawable.ic_efd_default_48dp;

        // Several device types share one drawable; each put uses the constant's name as key, which
        // is what the lookup methods compare against after uppercasing.
        DEVICE_TYPE_TO_ICON_RESOURCE_ID.put(A7WXQPH584YP.toString(), R.drawable.ic_sonar_radar_lidar_pascal);
        DEVICE_TYPE_TO_ICON_RESOURCE_ID.put(A3FX4UWTP28V1P.toString(), R.drawable.ic_sonar_radar_lidar_pascal);
        DEVICE_TYPE_TO_ICON_RESOURCE_ID.put(A18O6U1UQFJ0XK.toString(), R.drawable.ic_sonar_radar_lidar_pascal);
        DEVICE_TYPE_TO_ICON_RESOURCE_ID.put(A1WTNVOTJLXUGC.toString(), R.drawable.ic_sonar_radar_lidar_pascal);
        DEVICE_TYPE_TO_ICON_RESOURCE_ID.put(A2M35JJZWCQOMZ.toString(), R.drawable.ic_sonar_radar_lidar_pascal);

        DEVICE_TYPE_TO_ICON_RESOURCE_ID.put(A32DOYMUN6DTXA.toString(), R.drawable.ic_donut_crumpet_doebrite);
        DEVICE_TYPE_TO_ICON_RESOURCE_ID.put(A1RABVCI4QCIKC.toString(), R.drawable.ic_donut_crumpet_doebrite);
        DEVICE_TYPE_TO_ICON_RESOURCE_ID.put(A30YDR2MK8HMRV.toString(), R.drawable.ic_donut_crumpet_doebrite);

        DEVICE_TYPE_TO_ICON_RESOURCE_ID.put(A3RMGO6LYLH7YN.toString(), R.drawable.ic_laser);

        DEVICE_TYPE_TO_ICON_RESOURCE_ID.put(A2U21SRK4QGSE1.toString(), R.drawable.ic_brownie_cannoli_cheesecake_ganache);
        DEVICE_TYPE_TO_ICON_RESOURCE_ID.put(A2H4LV5GIZ1JFT.toString(), R.drawable.ic_brownie_cannoli_cheesecake_ganache);
        DEVICE_TYPE_TO_ICON_RESOURCE_ID.put(A4ZXE0RM7LQ7A.toString(), R.drawable.ic_brownie_cannoli_cheesecake_ganache);
        DEVICE_TYPE_TO_ICON_RESOURCE_ID.put(A2DS1Q2TPDJ48U.toString(), R.drawable.ic_brownie_cannoli_cheesecake_ganache);

        DEVICE_TYPE_TO_ICON_RESOURCE_ID.put(A1MR3F8QRZNAXI.toString(), R.drawable.ic_25_efd1);
        DEVICE_TYPE_TO_ICON_RESOURCE_ID.put(A2F3GMPF999TTM.toString(), R.drawable.ic_25_efd2);
        DEVICE_TYPE_TO_ICON_RESOURCE_ID.put(A2O2CEO9STBQID.toString(), R.drawable.ic_25_efd3);

        DEVICE_TYPE_TO_ICON_RESOURCE_ID.put(ASQZWP4GPYUT7.toString(), R.drawable.ic_churro);
        DEVICE_TYPE_TO_ICON_RESOURCE_ID.put(A3RBAYBE7VM004.toString(), R.drawable.ic_octave_megalo);
        DEVICE_TYPE_TO_ICON_RESOURCE_ID.put(A3SSG6GR8UU7SN.toString(), R.drawable.ic_pablo);

        DEVICE_TYPE_TO_ICON_RESOURCE_ID.put("AP1F6KUH00XPV", defaultDrawableId);
    }

    // Maps device types to their street names
    static {
        // AP1F6KUH00XPV gets no entry here, so getDeviceStreetName falls back to "Echo" for it.
        DEVICE_TYPE_TO_STREET_NAMES.put(A7WXQPH584YP.toString(), "Echo");
        DEVICE_TYPE_TO_STREET_NAMES.put(A3FX4UWTP28V1P.toString(), "Echo");
        DEVICE_TYPE_TO_STREET_NAMES.put(A18O6U1UQFJ0XK.toString(), "Echo Plus");
        DEVICE_TYPE_TO_STREET_NAMES.put(A1WTNVOTJLXUGC.toString(), "Echo Plus");
        DEVICE_TYPE_TO_STREET_NAMES.put(A2M35JJZWCQOMZ.toString(), "Echo Plus");
        DEVICE_TYPE_TO_STREET_NAMES.put(A32DOYMUN6DTXA.toString(), "Echo Dot");
        DEVICE_TYPE_TO_STREET_NAMES.put(A1RABVCI4QCIKC.toString(), "Echo Dot");
        DEVICE_TYPE_TO_STREET_NAMES.put(A30YDR2MK8HMRV.toString(), "Echo Dot");
        DEVICE_TYPE_TO_STREET_NAMES.put(A3RMGO6LYLH7YN.toString(), "Echo");
        DEVICE_TYPE_TO_STREET_NAMES.put(A2U21SRK4QGSE1.toString(), "Echo Dot");
        DEVICE_TYPE_TO_STREET_NAMES.put(A2H4LV5GIZ1JFT.toString(), "Echo Dot");
        DEVICE_TYPE_TO_STREET_NAMES.put(A4ZXE0RM7LQ7A.toString(), "Echo Dot");
        DEVICE_TYPE_TO_STREET_NAMES.put(A2DS1Q2TPDJ48U.toString(), "Echo Dot");
        DEVICE_TYPE_TO_STREET_NAMES.put(A1MR3F8QRZNAXI.toString(), "Echo Dot Max");
        DEVICE_TYPE_TO_STREET_NAMES.put(ASQZWP4GPYUT7.toString(), "Echo Dot");
        DEVICE_TYPE_TO_STREET_NAMES.put(A3RBAYBE7VM004.toString(), "Echo Studio");
        DEVICE_TYPE_TO_STREET_NAMES.put(A2O2CEO9STBQID.toString(), "Echo Studio");
        DEVICE_TYPE_TO_STREET_NAMES.put(A2F3GMPF999TTM.toString(), "Echo Studio with Home Camera");
        DEVICE_TYPE_TO_STREET_NAMES.put(A3SSG6GR8UU7SN.toString(), "Echo Sub");
    }

    /**
     * Takes in an Alexa enabled device type and returns the corresponding icon for that device
     *
     * @param input the Alexa enabled device type
     * @return ID of the corresponding icon.
     */
    public static int getDeviceIconResourceId(String input) {
        int defaultDrawableId = R.drawable.ic_efd_default_48dp;

        // Null returns the default icon before trimming or uppercasing is attempted.
        if (input == null) {
            return defaultDrawableId;
        }

        // Keys are uppercase with no surrounding spaces, so " a3ssg6gr8uu7sn " becomes
        // A3SSG6GR8UU7SN and resolves to ic_pablo.
        input = input.toUpperCase().trim();

        // Checked before the map so a Fire TV type always gets the TV icon, even if it were also a
        // key in the map.
        if (FireTVDeviceTypes.isFireTV(input)) {
            Log.i(TAG, "getDeviceIconResourceId: input = " + input + " is FireTV");
            return R.drawable.ic_tv;
        }

        Integer iconResourceId = DEVICE_TYPE_TO_ICON_RESOURCE_ID.get(input);
        // Types absent from the map fall back to the default icon.
        return (iconResourceId != null) ? iconResourceId : defaultDrawableId;
    }

    /**
     * Takes in an Alexa enabled device type and returns the corresponding name for that device.
     *
     * @param input the Alexa enabled device type
     * @return User friendly name of device.
     */
    public static String getDeviceStreetName(String input) {
        // Mirrors getDeviceIconResourceId: null and unknown input give "Echo", Fire TV types give
        // "Fire TV", and any other input is looked up after uppercasing and trimming, e.g.
        // "a3rbaybe7vm004" yields "Echo Studio".
        String defaultStreetName = "Echo";
        if (input == null) {
            return defaultStreetName;
        }
        input = input.toUpperCase().trim();
        if (FireTVDeviceTypes.isFireTV(input)) {
            Log.i(TAG, "getDeviceStreetName: input = " + input + " is FireTV");
            return "Fire TV";
        }
        String streetName = DEVICE_TYPE_TO_STREET_NAMES.get(input);
        return (streetName != null) ? streetName : defaultStreetName;
    }
}
