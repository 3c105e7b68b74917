/*
 * Checks the metrics helpers: how a cluster's readiness becomes per-device metric keys, which
 * fragment names map to which reported states, how device types are matched to names and icons,
 * and that a counter metric is uploaded with a count of one.
 */
package com.amazon.whasettings.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.whad.api.ClusterReadiness;
import com.amazon.whad.api.DeviceReadiness;
import com.amazon.whad.api.HealthStatus;
import com.amazon.whasettings.R;
import com.amazon.whasettings.pairing.constants.AlexaEnabledDeviceTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class AhtUxFlowMetadataBuilderTest {
    private static final HealthStatus OK = HealthStatus.HEALTHY;
    private static final HealthStatus BAD = HealthStatus.UNHEALTHY;

    /**
     * Builds a readiness whose online and visible statuses can be set apart while the other four
     * health statuses all take rest; online is the third constructor argument and visible the
     * sixth.
     */
    private static DeviceReadiness device(String id, String type, HealthStatus online,
            HealthStatus visible, HealthStatus rest) {
        return new DeviceReadiness(id, type, online, rest, rest, visible, rest, "tss", rest);
    }

    @Test
    public void clusterReadinessFillsDeviceSlotsSkippingTheTvUpToSix() {
        // Insertion order decides the slot numbers: the TV entry gets no slot, so a becomes D1, b
        // becomes D2 and d3 to d6 fill D3 to D6, leaving d7 out.
        LinkedHashMap<String, DeviceReadiness> devices = new LinkedHashMap<>();
        devices.put("tv", device("G0TV", "AFTMM", OK, OK, OK));
        devices.put("a", device("amzn1.alexa.wha.ABCD1234", "A3SSG6GR8UU7SN", OK, OK, BAD));
        devices.put("b", device("G0PLAIN", "A2U21SRK4QGSE1", OK, BAD, OK));
        for (int i = 3; i <= 7; i++) {
            devices.put("d" + i, device("G0D" + i, "A7WXQPH584YP", BAD, BAD, BAD));
        }
        AhtUxFlowMetadataBuilder builder = new AhtUxFlowMetadataBuilder();
        builder.setClusterReadiness(new ClusterReadiness("c", devices));
        // A later null must not clear the values taken from the first cluster.
        builder.setClusterReadiness(null);
        HashMap<String, String> map = builder.build();

        assertEquals("A3SSG6GR8UU7SN", map.get("D1_Type"));
        // Only the last four characters of the dotted id are reported, while a plain id such as
        // G0PLAIN is kept whole.
        assertEquals("1234", map.get("D1_Id"));
        // online (bit 0) and visible (bit 3)
        assertEquals("001001", map.get("D1_Hstate"));
        assertEquals("G0PLAIN", map.get("D2_Id"));
        // Each health status is one character, with 1 for healthy, and the k-th status in
        // constructor order sits k places from the right. For b, online is 1, visible is 0 and the
        // rest are 1, giving 110111.
        assertEquals("110111", map.get("D2_Hstate"));
        assertEquals("G0D6", map.get("D6_Id"));
        assertEquals("000000", map.get("D6_Hstate"));
        // six slots of type, id and health; the seventh speaker and the TV are left out
        assertEquals(18, map.size());
        assertFalse(map.containsValue("AFTMM"));
        assertFalse(map.containsValue("G0D7"));
    }

    @Test
    public void fragmentNamesMapToTheirReportedStates() {
        assertEquals("stateCheck",
                AhtFragmentsConstants.convertFragmentToMetricState("DevicesStateCheckFragment").mValue);
        assertEquals("noPairableDevices",
                AhtFragmentsConstants.convertFragmentToMetricState("ErrorFragment").mValue);
        // Null and any name outside the table both fall back to unknown.
        assertEquals("unknown", AhtFragmentsConstants.convertFragmentToMetricState(null).mValue);
        assertEquals("unknown",
                AhtFragmentsConstants.convertFragmentToMetricState("introFragment").mValue);
    }

    @Test
    public void deviceTypesAreNormalisedAndTvModelsWin() {
        String fallback = AlexaEnabledDeviceTypes.getDeviceStreetName(null);
        String sub = AlexaEnabledDeviceTypes.getDeviceStreetName("A3SSG6GR8UU7SN");
        assertNotEquals(fallback, sub);
        // Lookups ignore case and surrounding spaces, so the lower-case type with a leading or
        // trailing space still finds the same name and the ic_pablo icon.
        assertEquals(sub, AlexaEnabledDeviceTypes.getDeviceStreetName(" a3ssg6gr8uu7sn"));
        assertEquals(R.drawable.ic_pablo,
                AlexaEnabledDeviceTypes.getDeviceIconResourceId("a3ssg6gr8uu7sn "));
        assertNotEquals(fallback, AlexaEnabledDeviceTypes.getDeviceStreetName("aftmm"));
        assertEquals(R.drawable.ic_tv, AlexaEnabledDeviceTypes.getDeviceIconResourceId("AFTMM"));
        // the tuple type has no name of its own
        assertEquals(fallback, AlexaEnabledDeviceTypes.getDeviceStreetName("AP1F6KUH00XPV"));
        assertEquals(R.drawable.ic_efd_default_48dp,
                AlexaEnabledDeviceTypes.getDeviceIconResourceId(null));
    }

    @Test
    public void aCounterMetricCountsItsEvent() {
        // The list is cleared first so that this counter is the event at index zero; the counter
        // name becomes a long of value 1 in that event.
        AmazonMinerva.UPLOADED.clear();
        MetricsUtil.recordCounterMetric(RuntimeEnvironment.getApplication(), "aht_settings",
                "sgz0/2/02330403", "QualityMultichannelHighOptionClicked", null);
        assertEquals(Long.valueOf(1),
                AmazonMinerva.UPLOADED.get(0).longs.get("QualityMultichannelHighOptionClicked"));
    }
}
