/*
 * Turns UPnP devices reported by a Cling registry into CameraDevice objects for a callback. Every
 * registry event routes to processDevice. That includes additions, updates, removals and discovery
 * failures. processDevice reads the manufacturer, model and presentation URI, and takes a MAC
 * either from the UPnP serial number or from the kernel ARP table. It then rewrites brand and
 * model names by fixed rules. Only devices that match the Panasonic, Axis or General/IPC/Dahua
 * rules and have a non-empty MAC and URI reach the callback.
 */
package com.zenvalin.camera_sniffer_android_lib.upnp_sniffer;

import com.zenvalin.camera_wizard.CameraDevice;
import com.zenvalin.camera_wizard.Constants;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

public class CameraDeviceListener extends DefaultRegistryListener {

    /**
     * Public and mutable. processDevice matches it as a substring of the manufacturer.
     */
    public static String panaBrand = "Pana";
    public static String generalBrand = "General";
    /**
     * May be null, in which case processDevice finds devices but reports none.
     */
    public CameraSniffCallback callback;

    public CameraDeviceListener(CameraSniffCallback cb) {
        callback = cb;
    }


    /**
     * Inserts a colon after every two characters. For "001122AABBCC", len is 14 and i steps 2, 4,
     * …, 12, taking pairs "00" through "CC". A colon is added only while i < 12, which gives
     * "00:11:22:AA:BB:CC". The input must have even length, or the last substring runs past the
     * end and throws.
     */
    private String formatMac(String mac){
        String indexStr = "";
        int colonIndx = 0;
        String formatted = new String();
        int len = mac.length() + 2;

        for (int i = 2; i < len; i+=2){
            indexStr = mac.substring(colonIndx, i);
            colonIndx = colonIndx + 2;
            formatted = formatted + indexStr;

            if (i < mac.length()){
                indexStr = ":";
                formatted = formatted + indexStr;
            }
        }
        return formatted;
    }

    /**
     * Scans /proc/net/arp rows, splitting on runs of spaces so that column 0 is the IP and column
     * 3 the hardware address. Returns the address for the first row whose IP matches, but only if
     * it has the shape xx:xx:xx:xx:xx:xx. Otherwise the scan stops and null is returned. A null
     * IP, no matching row or any read error also yields null.
     */
    public String findMacAddress(String ip) {
        if(ip!=null) {
            BufferedReader bufferedReader = null;
            try {
                // Look the IP up in the kernel's ARP table
                bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    String[] parts = line.split(" +");
                    // The header row never matches because its first column is not an IP address.
                    if (parts!=null && parts.length>=4 && ip.equals(parts[0])) {
                        String macAddr = parts[3];
                        if (macAddr.matches("..:..:..:..:..:..")) {
                            bufferedReader.close();
                            return macAddr;
                        } else {
                            break;
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Reports the device to the callback if it passes the checks and brand rules below. Otherwise
     * it returns silently.
     */
    public void processDevice(Device device) {
        DeviceWrapper dw = new DeviceWrapper(this, device);
        if (dw != null && dw.device.getDetails().getManufacturerDetails().getManufacturer() != null && dw.device.getDetails() !=  null) {
                // Empty defaults let the contains and equals checks below run without null checks
                // on each field.
                String manufacturer = "";
                String model_name = "";
                String model_number = "";
                String presentationURI = "";
                String ipAddress = "";
                String macAddress = "";

               if(dw.device.getDetails().getManufacturerDetails().getManufacturer() != null){
                   manufacturer = (dw.device.getDetails().getManufacturerDetails().getManufacturer()).toString();
                }
               if(dw.device.getDetails().getModelDetails().getModelNumber() != null) {
                    model_number = (dw.device.getDetails().getModelDetails().getModelNumber()).toString();
                }
               if(dw.device.getDetails().getModelDetails().getModelName() != null) {
                    model_name = (dw.device.getDetails().getModelDetails().getModelName()).toString();
                }
               // A device without a presentation URI is never reported.
               if(dw.device.getDetails().getPresentationURI() != null){
                    presentationURI = (dw.device.getDetails().getPresentationURI()).toString();
                    // BL-C and BB-HC models get their MAC from the ARP table, using the host in
                    // the presentation URI. All other models use the UPnP serial number as the
                    // MAC.
                    if (model_number.contains("BL-C") || model_name.contains("BL-C")
                            || model_number.contains("BB-HC") || model_name.contains("BB-HC")){
                        ipAddress = presentationURI.replaceFirst("^https?://","").replaceFirst("/.*","").replace(" ","");
                        if(ipAddress.indexOf(":") != -1){
                           ipAddress = ipAddress.substring(0, ipAddress.indexOf(":"));
                         }

                        macAddress = findMacAddress(ipAddress);
                    }else{
                        macAddress = dw.device.getDetails().getSerialNumber();
                    }

                    // Manufacturer, model name, URI and MAC must all be non-empty. A failed ARP
                    // lookup therefore ends here.
                    if(manufacturer != null && model_name != null && presentationURI != null && macAddress != null &&
                            !manufacturer.equals("") && !model_name.equals("") && !presentationURI.equals("") && !macAddress.equals("")) {

                        if (!presentationURI.startsWith("http")) {
                            presentationURI = "http://" + presentationURI;
                        }

                        // A bare hex serial such as "001122AABBCC" is given colons. Odd lengths
                        // are left as they are, and any exception keeps the unformatted value.
                        if(!macAddress.contains(":")){
                            try {
                                if (macAddress.length() % 2 == 0) {
                                    macAddress = formatMac(macAddress);
                                }
                            }catch (Exception e){
                                //fall through
                            }
                        }

                        // Panasonic branch. The renaming steps run in order, and a later step can
                        // override an earlier one.
                        if (manufacturer.contains(Constants.PANASONIC) || manufacturer.contains(panaBrand)) {
                            if (model_name.contains(Constants.PANASONIC)) {
                                // Strips the brand from the model name so that the prefixes added
                                // below start the name.
                                model_name = model_name.replace(Constants.PANASONIC, "");
                            }

                            if (manufacturer.contains(panaBrand)){
                                manufacturer = Constants.PANASONIC;
                            }

                            // VT/VP is tested before S. For example, "VT100" becomes "BL-VT100",
                            // while a name with S but no VT/VP gets "WV-".
                            if ((model_name.contains("VT") || model_name.contains("VP"))){
                               model_name = ("BL-" + model_name);
                            }
                            else if(model_name.contains("S")){
                               model_name = ("WV-" + model_name);
                            }

                            else if (model_number.contains("BB-HC") || model_number.contains("BL-C")){
                               // Reached only when the name has none of VT, VP or S. The model
                               // number is then used as the name.
                               model_name = model_number;
                            }

                           // A generic "Network Camera" name or a Dahua model number replaces any
                           // renaming above with the model number and forces the Panasonic brand.
                           if (model_name.contains("Network Camera") || model_number.contains(Constants.DAHUA_MODEL)){
                               model_name = model_number;
                               manufacturer = Constants.PANASONIC;
                           }

                           // The reported model is the final name with spaces removed, not the
                           // device's own model number.
                           model_number = model_name.replace(" ","");
                        }

                        else if (manufacturer.contains(Constants.AXIS)){
                            if (model_name.contains(Constants.AXIS)){
                                // For example, "AXIS M1011" becomes " M1011", and the next line
                                // gives "M1011".
                                model_name = model_name.replace(Constants.AXIS, "");
                            }
                            model_number = model_name.replace(" ","");
                        }
                        else if((manufacturer.contains("General")) ||  model_name.contains("IPC") ||
                                model_number.contains(Constants.DAHUA_MODEL)) {
                           // General manufacturers, IPC model names and Dahua model numbers are
                           // reported as Panasonic. Their model number is left as the device gave
                           // it.
                           manufacturer = Constants.PANASONIC;
                        }

                        else {
                            // Any other manufacturer is dropped without a callback.
                            return;
                        }

                        if(macAddress != null && !macAddress.equals("") && presentationURI != null && !presentationURI.equals("") && callback != null) {
                            // Reports the manufacturer, the reworked model number, the normalized
                            // URI, the MAC and an empty string.
                            CameraDevice cameraDevice = new CameraDevice(manufacturer, model_number, presentationURI, macAddress, "");
                            callback.onDeviceFound(cameraDevice);
                        }

                }
           }
      }
    }
    
    /**
     * Removal and failure events below take the same path as additions. The callback gets no
     * separate signal for them, and a device can be reported more than once.
     */
    @Override
    public void deviceAdded(Registry registry, Device device) {
        super.deviceAdded(registry, device);
        processDevice(device);
    }

    @Override
    public void deviceRemoved(Registry registry, Device device) {
        super.deviceRemoved(registry, device);
        processDevice(device);
    }

    @Override
    public void localDeviceAdded(Registry registry, LocalDevice device) {
        processDevice(device);
    }

    @Override
    public void localDeviceRemoved(Registry registry, LocalDevice device) {
        processDevice(device);
    }

    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        processDevice(device);
    }

    @Override
    public void remoteDeviceDiscoveryFailed(Registry registry,RemoteDevice device, Exception ex) {
        processDevice(device);
    }

    @Override
    public void remoteDeviceDiscoveryStarted(Registry registry,RemoteDevice device) {
        processDevice(device);
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
        processDevice(device);
    }

    @Override
    public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
        super.remoteDeviceUpdated(registry, device);
        processDevice(device);
    }

 }
