/*
 * Lists the record codes that PanasonicInformParser recognizes, each with the 16-bit number stored
 * in a record's first two bytes. parse builds a number-to-constant map from values() and skips
 * codes that are not listed here.
 */
package com.zenvalin.camera_sniffer_android_lib.discovery;

public enum MessageCode {

    SETUP_REQUEST(0),
    IPV4_ADDRESS(32),
    IPV4_SUBNET(33),
    IPV4_GATEWAY(34),
    IPV4_DNS(35),
    IPV4_PORT(37),
    IPV6_ADDRESS(64),
    IPV6_PORT(68),
    DHCP_HOST(96),
    WAN_IP(97),
    DDNS_ENABLE(128),
    DDNS_EMAIL(129),
    DDNS_URL(130),
    DDNS_REG_URL(131),
    IPV4_ADDRESS_ROM(160),
    IPV4_SUBNET_ROM(161),
    IPV4_GATEWAY_ROM(162),
    IPV4_DNS_ROM(163),
    BANDWIDTH(164),
    NETWORK_MODE(166),
    CAMERA_NAME(167),
    MODEL_NAME(168),
    APL_VERSION(169),
    BOOT_VERSION(170),
    AUTOSETTING_PHASE(173),
    REQUEST_DATA(65520),
    /**
     * 65535 (0xFFFF) marks the end of the record list. parse stops reading at it.
     */
    TERMINATION(65535),
    POWER_FREQ(176),
    FUNCTION_CODE(179),
    AUTOSETTING_ERROR(180),
    IP_SEC_FLAG(181),
    NETWORK_MODE_V6(182),
	CAMERA_REVISON(183);

    private int code;

    MessageCode(int code) {
        this.code = code;
    }

    int getCode() {
        return code;
    }
}
