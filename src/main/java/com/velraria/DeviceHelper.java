/*
 * Resolves, once at class load, the numeric SDK level and a device ID from android.os.Build
 * fields, and exposes both as public static ints. The static block parses the SDK first, then
 * matches device, fingerprint, brand and model strings against a fixed set of known devices. It
 * logs every Build field and then the resulting ID in hex. Unmatched devices keep ID 0.
 */
package com.velraria;

import android.util.Log;

public class DeviceHelper {
    /**
     * 0 means unresolved or unknown; resolveDeviceId runs its checks only while the value is still
     * 0.
     */
    public static int deviceId = 0;
    public static int sdkVersion = 0;

    static {
        readSdkVersion();
        // The ID is set as a side effect, and the log line below reads the field, so an unmatched
        // device logs 0.
        resolveDeviceId();
        Log.i("DeviceHelper", String.format(
                "Device ID = %x", deviceId));
    }

    private static int resolveDeviceId() {
        if (deviceId == 0) {
            Log.v("DeviceHelper", "Device: " + android.os.Build.DEVICE);
            Log.v("DeviceHelper", "Boand: " + android.os.Build.BOARD);
            Log.v("DeviceHelper", "Brand: " + android.os.Build.BRAND);
            Log.v("DeviceHelper", "CPU_abi: " + android.os.Build.CPU_ABI);
            Log.v("DeviceHelper", "Display: " + android.os.Build.DISPLAY);
            Log.v("DeviceHelper", "Host: " + android.os.Build.HOST);
            Log.v("DeviceHelper", "ID: " + android.os.Build.ID);
            Log.v("DeviceHelper", "Model: " + android.os.Build.MODEL);
            Log.v("DeviceHelper", "Product: " + android.os.Build.PRODUCT);
            Log.v("DeviceHelper", "Tags: " + android.os.Build.TAGS);

            Log.v("DeviceHelper", "Fingerprint: "
                    + android.os.Build.FINGERPRINT);

            // Meizu M9
            String device = android.os.Build.DEVICE;
            String fingerprint = android.os.Build.FINGERPRINT;
            String model = android.os.Build.MODEL;
            // Only the brand is lowercased; model and fingerprint matches below stay
            // case-sensitive, and only the first two device checks ignore case.
            String brand = android.os.Build.BRAND.toLowerCase();
            // These device checks run before the brand chain below, which can overwrite the ID
            // they set when the brand also matches a later branch.
            if (device.equalsIgnoreCase("m9")) {
                if (fingerprint.contains("meizu_m9")) {
                    deviceId = 0x1000009;
                }
            }
            // Meizu MX
            if (device.equalsIgnoreCase("mx")) {
                if (fingerprint.contains("meizu_mx")) {
                    deviceId = 0x100000a;
                }
            }
            // Within each brand the first matching model substring wins, and a brand match with no
            // listed model still gets that brand's catch-all ID; because contains is used, a model
            // such as GT-I9100G also takes the GT-I9100 branch.
            if (brand.contains("samsung")) {
                if (model.contains("GT-I9000")) {
                    deviceId = 0x2009000;
                } else if (model.contains("GT-I9001")) {
                    deviceId = 0x2009001;
                } else if (model.contains("GT-I9023")) {
                    deviceId = 0x2009023;
                } else if (model.contains("GT-I9100")) {
                    deviceId = 0x2009100;
                } else if (model.contains("GT-I9020")) {
                    deviceId = 0x2009020;
                } else if (model.contains("GT-I9300")) {
                    deviceId = 0x2009300;
                } else if (model.contains("GT-P1000")) {
                    deviceId = 0x2001000;
                } else if (model.contains("GT-P6201")) {
                    deviceId = 0x2006201;
                } else {
                    deviceId = 0x2000000;
                }
            } else if (brand.contains("htc")) {
                if (model.contains("HTC Desire")) {
                    deviceId = 0x5000007;
                } else if (model.contains("HTC EVO 3D")) {
                    deviceId = 0x5000040;
                } else if (model.contains("HTC Hero")) {
                    deviceId = 0x5000003;
                } else if (model.contains("HTC Legend")) {
                    deviceId = 0x5000006;
                } else {
                    deviceId = 0x5000000;
                }
            } else if (brand.contains("moto")) {
                if (model.contains("Milestone")) {
                    deviceId = 0x7000001;
                } else if (model.contains("ME722")) {
                    deviceId = 0x7000002;
                } else if (model.contains("MB525")) {
                    deviceId = 0x7000003;
                } else if (model.contains("ME811")) {
                    deviceId = 0x7000004;
                } else {
                    deviceId = 0x7000000;
                }
            } else if (brand.contains("intel")) {
                deviceId = 0xa000000;
            } else if (fingerprint.contains("U880") && fingerprint.contains("ZTE")) {
                deviceId = 0x3000880;
            } else if (device.equals("hwu8860")) {
                deviceId = 0x4008860;
            } else if (device.equals("U8110")) {
                deviceId = 0x4008110;
            } else if (brand.contains("xiaomi") && model.contains("MI-ONE Plus")) {
                deviceId = 0x6000000;
            } else if (model.contains("U9GTS_A")) {
                deviceId = 0x8000001;
            } else if (model.contains("LT26i")) {
                deviceId = 0x9000001;
            }
        }
        // Brands outside the three lists reach only the one-off checks above, where the first
        // match applies; anything else keeps whatever the device checks set, often 0.
        return deviceId;
    }

    private static void readSdkVersion() {
        Log.d("DeviceHelper",
                "android.os.Build.VERSION.SDK = "
                        + android.os.Build.VERSION.SDK);
        try {
            // SDK is the version as a string; non-numeric text falls back to 0 instead of failing
            // class initialization.
            sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException ex) {
            sdkVersion = 0;
        }
    }
}
