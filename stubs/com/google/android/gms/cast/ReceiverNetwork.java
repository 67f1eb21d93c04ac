package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

/**
 * Not part of the Cast SDK: the stand-in network of Cast receivers, named by the Java system
 * property {@code cast.receivers} when the media router is created. The property is a
 * comma-separated list of friendly names (default "Living Room TV"; an empty string means no
 * receivers); a name may carry a flag after '|': {@code offline} never connects,
 * {@code idle} connects but stays idle on any media it gets (e.g. "Living Room TV,Kitchen TV|idle").
 */
public final class ReceiverNetwork {
    /** Receiver route ids start with this, as the routes of the Cast route provider do. */
    public static final String ROUTE_ID_PREFIX =
            "com.google.android.gms/.cast.media.CastMediaRouteProviderService:";

    private static ReceiverNetwork current;

    private final List<ReceiverDevice> devices = new ArrayList<>();

    private ReceiverNetwork(String receivers) {
        for (String entry : receivers.split(",")) {
            int bar = entry.indexOf('|');
            String name = (bar < 0 ? entry : entry.substring(0, bar)).trim();
            String flag = bar < 0 ? "" : entry.substring(bar + 1).trim();
            if (name.isEmpty()) continue;
            devices.add(new ReceiverDevice(ROUTE_ID_PREFIX + devices.size(), name,
                    flag.equals("offline"), flag.equals("idle")));
        }
    }

    /** Reads the property and makes the network that {@link #current()} returns from then on. */
    public static ReceiverNetwork open() {
        current = new ReceiverNetwork(System.getProperty("cast.receivers", "Living Room TV"));
        return current;
    }

    public static ReceiverNetwork current() {
        return current;
    }

    public List<ReceiverDevice> getDevices() {
        return devices;
    }

    /** The receiver behind a route id; null for any other route. */
    public ReceiverDevice find(String routeId) {
        for (ReceiverDevice device : devices) {
            if (device.getId().equals(routeId)) return device;
        }
        return null;
    }
}
