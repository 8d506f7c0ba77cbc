/*
 * Pairs a Cling device with the CameraDeviceListener that made it. Equality and hash code follow
 * only the wrapped device, so two wrappers of the same device are equal even if their listeners
 * differ. toString gives the friendly name, falling back to the device's display string when
 * details or the friendly name are missing.
 */
package com.zenvalin.camera_sniffer_android_lib.upnp_sniffer;

import org.teleal.cling.model.meta.Device;

public class DeviceWrapper {

        final CameraDeviceListener listener;
        public Device device;

        public DeviceWrapper(CameraDeviceListener listener, Device device) {
            this.listener = listener;
            this.device = device;
        }

        @Override
        public String toString() {
            // Example: a device named "Front Door" that is still loading prints as "Front Door *".
            String name = device.getDetails() != null && device.getDetails().getFriendlyName() != null
                    ? device.getDetails().getFriendlyName()
                    : device.getDisplayString();
            // Display a little star while the device is not fully hydrated
            return device.isFullyHydrated() ? name : name + " *";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DeviceWrapper that = (DeviceWrapper) o;

            return device.equals(that.device);
        }

        @Override
        public int hashCode() {
            return device.hashCode();
        }
    }
