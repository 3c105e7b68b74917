/*
 * Device description with a name, DSN, WHA device id, type, category, family and compatible tuple
 * categories, all filled by setters. equals matches two devices by DSN and device type, or, when
 * this device has no DSN, by WHA device id and device type, all ignoring case. hashCode uses only
 * the lowercased device type, so equal objects hash alike in hash-based collections.
 * nameComparator sorts devices by name ignoring case, and toString returns only the WHA device id.
 */
package com.amazon.whasettings.pairing.model;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DeviceInfo {

    /**
     * Orders devices by name ignoring case, so "kitchen" sorts before "Living Room" because k
     * comes before l. A null name on either device throws a NullPointerException.
     */
    public static Comparator<DeviceInfo> nameComparator = new Comparator<DeviceInfo>() {
        public int compare(DeviceInfo d1, DeviceInfo d2) {
            return d1.getName().compareToIgnoreCase(d2.getName());
        }
    };

    private List<String> compatibleTupleCategories;
    private String deviceCategory;
    private String deviceFamily;
    private String deviceType;
    private String dsn;
    private String name;
    private String whaDeviceId;

    public DeviceInfo() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        DeviceInfo other = (DeviceInfo) obj;
        // Only this object's DSN picks the branch. A null or empty DSN falls back to the WHA
        // device id, and with neither id set the object equals nothing but itself.
        if (this.dsn == null || this.dsn.isEmpty()) {
            // Without a DSN, fall back to comparing by WHA device id
            if (this.whaDeviceId != null && !this.whaDeviceId.isEmpty()) {
                // This object's deviceType must be non-null here, since equalsIgnoreCase is called
                // on it.
                return this.whaDeviceId.equalsIgnoreCase(other.getWhaDeviceId()) && this.deviceType.equalsIgnoreCase(other.getDeviceType());
            }
            return false;
        }
        // For example, DSN "abc" with type "X1" equals DSN "ABC" with type "x1". A matching DSN
        // with a different type gives false.
        if (this.dsn.equalsIgnoreCase(other.getDsn()) && this.deviceType.equalsIgnoreCase(other.getDeviceType())) {
            return true;
        }
        return false;
    }

    public List<String> getCompatibleTupleCategories() {
        return this.compatibleTupleCategories;
    }

    public String getDeviceCategory() {
        return this.deviceCategory;
    }

    public String getDeviceFamily() {
        return this.deviceFamily;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public String getDsn() {
        return this.dsn;
    }

    public String getName() {
        return this.name;
    }

    public String getWhaDeviceId() {
        return this.whaDeviceId;
    }

    /**
     * Equal devices share their device type ignoring case, whether they matched by DSN or by WHA
     * device id, so the hash is taken from that.
     */
    @Override
    public int hashCode() {
        String deviceType = this.deviceType;
        if (deviceType == null) {
            return 0;
        }
        // Locale.ROOT keeps the lowercasing the same whatever the device's default locale is, so
        // the hash agrees with the case-insensitive type match in equals.
        return deviceType.toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * The category must match exactly, case included, so "Speaker" returns false; the same holds
     * for isSubwoofer.
     */
    public boolean isSpeaker() {
        return "speaker".equals(this.deviceCategory);
    }

    public boolean isSubwoofer() {
        return "subwoofer".equals(this.deviceCategory);
    }

    public void setCompatibleTupleCategories(List<String> list) {
        this.compatibleTupleCategories = list;
    }

    public void setDeviceCategory(String deviceCategory) {
        this.deviceCategory = deviceCategory;
    }

    public void setDeviceFamily(String deviceFamily) {
        this.deviceFamily = deviceFamily;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDsn(String dsn) {
        this.dsn = dsn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWhaDeviceId(String whaDeviceId) {
        this.whaDeviceId = whaDeviceId;
    }

    @Override
    public String toString() {
        // Returns only the WHA device id, which may be null, so logs show that id and nothing
        // else.
        return this.whaDeviceId;
    }
}
