package com.zenvalin.camera_sniffer_android_lib;

public class MacAddressUtils{


    /**
     * Normalize the MAC address string
     * @param mac string in format XX-XX-XX-XX-XX-XX
     * @return MAC Address without dashes or colons, in lower case
     */
    public static String normalize(String mac){
        // For example, "AA-BB-CC-DD-EE-FF" becomes "aabbccddeeff".
        return  mac.replace("-", "").replace(":", "").toLowerCase();
    }

    /**
     * Format to MAC address with dashes
     * @param mac string in format XXXXXXXXXXXX
     * @return MAC with dashes in the middle of pairs of characters
     */
    public static String format(String mac) {
        // Takes pairs of characters, so "aabbccddeeff" becomes "AA-BB-CC-DD-EE-FF". An odd-length
        // input makes the last substring throw, and empty input gives "".
        int endIndex = mac.length()+2;
        int indexStart = 0, indexFinish = 2;;
        String mac_format= "";
        while (indexFinish < endIndex)
        {
            mac_format += mac.substring(indexStart, indexFinish);

            if(indexFinish < mac.length())
                mac_format += "-";
            indexStart += 2; indexFinish += 2;
        }
        return mac_format.toUpperCase();
    }
}
