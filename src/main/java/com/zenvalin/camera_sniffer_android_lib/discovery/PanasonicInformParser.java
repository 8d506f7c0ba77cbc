/*
 * Decodes one discovery datagram in the constructor and then serves its fields through getters.
 * parse checks a fixed header, an identifier block at offset 0x18, a trailing checksum and the
 * message type, but it only logs a mismatch. It copies six bytes at offset 6 as the payload and
 * reads type-length-value records from offset 0x30 into an EnumMap keyed by MessageCode. Getters
 * throw MessageException when the datagram was too short to parse or when the requested record is
 * absent.
 */
package com.zenvalin.camera_sniffer_android_lib.discovery;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;

public class PanasonicInformParser {

    /**
     * Byte sequence expected at offset 0x18 of a message; parse compares it there with matchesAt.
     */
    static final byte[] identifier = new byte[] { 0x20, 0x11, 0x1E, 0x11, 0x23, 0x1F, 0x1E, 0x19, 0x13, 0x00 };
    private byte[] payload;
    /**
     * Record values keyed by MessageCode. This stays null when parse returns early on a short
     * datagram, and getValue reports that as "no message parsed".
     */
    private EnumMap messages;

    /**
     * Joins two bytes into an unsigned big-endian 16-bit value. Masking with 0xFF stops sign
     * extension, so 0xFF, 0xFF gives 65535 instead of a negative number.
     */
    public static final int toWord(byte msb, byte lsb) {
        return ((msb & 0xFF) << 8) | (lsb & 0xFF);
    }

    /**
     * Adds each byte before index length, read as unsigned, to a seed of 1. For the bytes 01 02
     * the result is 4.
     */
    static int checksum(byte[] msgBuffer, int length) {
        int sum = 1;
        for (int i=0; i < length; i ++)
            sum += (msgBuffer[i] & 0xFF);
        return sum;
    }

    /**
     * Renders bytes as space-separated, two-digit uppercase hex, e.g. 0x00, 0x01 gives "00 01". A
     * negative byte makes Integer.toHexString return eight digits (0xAB gives ffffffab), so only
     * the last two are kept. Locale.ENGLISH keeps the case mapping independent of the device
     * locale.
     */
    public static final String toHex(byte[] bytes, int offset, int length) {
        StringBuilder b = new StringBuilder();
        for (int i = offset, end = offset + length; i < end; i++) {
            String str = Integer.toHexString(bytes[i]);
            if (str.length() == 1) {
                b.append("0").append(str);
            }
            else if (str.length() == 2) {
                b.append(str);
            }
            else {
                b.append(str.substring(str.length() - 2));
            }
            if (i + 1 < end)
                b.append(" ");
        }
        return b.toString().toUpperCase(Locale.ENGLISH);
    }
    
    public PanasonicInformParser(DatagramPacket packet) {
        parse(packet);
    }

    private void parse(DatagramPacket packet) {
        byte[] buf;
        int bufferLength;

        byte[] header = new byte[]{0x00, 0x01};

        buf = packet.getData();
        bufferLength = packet.getLength();
        // Anything shorter than 48 bytes returns with payload and messages still null, so every
        // getter throws afterwards. The same bound keeps the identifier check, which reads up to
        // offset 0x21, and the record start at 0x30 inside the buffer.
        if (bufferLength < (0x10 * 3) || buf.length < (0x10 * 3))
        {
            Log.e("Parsing Panasonic: ", "message is too small");
            return;
        }

        // The header, identifier, checksum and type checks below only log; parsing goes on after a
        // mismatch.
        if (!matchesAt(buf, 0, header)) {
            Log.e("Parsing Panasonic: ", "incorrect message header:" + toHex(buf, 0, header.length));
        }

        if (!matchesAt(buf, 0x18, identifier)) {
            Log.e("Parsing Panasonic: ", "incorrect identifier found in the message header: "  + toHex(buf, 0x18, identifier.length));
        }
        // The checksum covers every received byte except the final two, which hold it in
        // big-endian order.
        if (toWord(buf[bufferLength - 2], buf[bufferLength - 1]) != checksum(buf, bufferLength - 2))
        {
            Log.e("Parsing Panasonic: ", "invalid checksum");
        }

        if (toWord(buf[0x04], buf[0x05]) != MessageType.INFORM.getCode()) {
            Log.e("Parsing Panasonic: ", "not an inform message: " + toHex(buf, 0x04, 2));
        }

        // Bytes 6 to 11 are kept as the payload. ReceiveRunnable formats them as a colon-separated
        // hardware address.
        int payloadStart = 0x06;
        int payloadLength = 6;
        payload = new byte[payloadLength];
        System.arraycopy(buf, payloadStart, payload, 0, payloadLength);

        messages = new EnumMap(MessageCode.class);
        // Reverse lookup from a numeric code to its MessageCode, rebuilt on every parse.
        HashMap codesToEnums = new HashMap();
        MessageCode[] allCodes = MessageCode.values();
        for (MessageCode code : allCodes) {
            codesToEnums.put(code.getCode(), code);
        }

        // Each record is a 2-byte code, then a 2-byte length, then that many value bytes, all
        // big-endian. For example, 00 25 00 02 1F 90 stores IPV4_PORT with the value 1F 90, which
        // getPort turns into 8080.
        int offset = 0x30;
        int code;
        int length;

        // This bound keeps the four code and length bytes inside the received data. With fewer
        // than four bytes left, the loop ends without logging.
        while (offset + 3 < bufferLength) {
            byte codeA = buf[offset];
            byte codeB = buf[++offset];
            code = toWord(codeA, codeB);
            if (code == MessageCode.TERMINATION.getCode()) {
                break;
            }

            byte lengthA = buf[++offset];
            byte lengthB = buf[++offset];
            length = toWord(lengthA, lengthB);
            offset++;

            // A value that ends exactly at the last received byte is logged but still stored. A
            // value that runs past the received length stops the loop and is dropped, while
            // earlier records are kept.
            if (offset + length >= bufferLength)
            {
                Log.e("Parsing Panasonic: ", "termination code not found before end of message");
                if (offset + length > bufferLength) {
                    break;
                }
            }
            byte[] value = new byte[length];
            System.arraycopy(buf, offset, value, 0, length);

            // Unknown codes are skipped, and a repeated code overwrites the earlier value.
            if (codesToEnums.containsKey(code)) {
                messages.put((Enum<?>) codesToEnums.get(code), value);
            }
            offset += length;
        }
    }
    
    /**
     * Compares value with bytes starting at offset. There is no bounds check, so the caller must
     * make sure that offset + value.length fits. An empty value always matches.
     */
    public static final boolean matchesAt(byte[] bytes, int offset, byte[] value) {
        boolean match = true;
        for (int i = 0; i < value.length; i++) {
            if (bytes[offset + i] != value[i]) {
                match = false;
                break;
            }
        }
        return match;
    }

    /**
     * Throws when parse stopped early or when the code has no record, so callers never receive
     * null.
     */
    private byte[] getValue(MessageCode code) throws MessageException {
        if (messages == null) {
            throw new MessageException("no message parsed");
        }

        byte[] result = (byte[]) messages.get(code);

        if (result == null) {
            throw new MessageException("code " + code + " was not found in the message");
        }

        return result;
    }

    /**
     * Drops trailing zero bytes only: 41 00 00 becomes 41, zeros in the middle stay, and an
     * all-zero array becomes empty.
     */
    private static byte[] trimZeros(byte[] data) {
        int subArrayComeco = data.length;
        for (int index = data.length - 1; index >= 0; --index)
            if (data[index] == 0)
                subArrayComeco = index;
            else
                break;

        byte[] result = new byte[subArrayComeco];
        System.arraycopy(data, 0, result, 0, result.length);
        return result;
    }

    /**
     * Returns the internal array itself, so a caller that changes it changes the parsed payload.
     */
    public byte[] getPayload() throws MessageException {
        if (payload == null) {
            throw new MessageException("no message parsed");
        }

        return payload;
    }

    /**
     * Reads the first two value bytes as a big-endian number. Extra bytes are ignored, and fewer
     * than two throw.
     */
    public int getPort() throws MessageException {
        byte[] rawPort = getValue(MessageCode.IPV4_PORT);
        if (rawPort.length < 2) {
            throw new MessageException("code " + MessageCode.IPV4_PORT + " has an invalid length");
        }

        return toWord(rawPort[0], rawPort[1]);
    }

    /**
     * Unlike getCameraName, this also strips surrounding whitespace. new String decodes with the
     * platform default charset.
     */
    public String getModelName() throws MessageException {
        byte[] trimmed = trimZeros(getValue(MessageCode.MODEL_NAME));

        return new String(trimmed).trim();
    }

    public String getCameraName() throws MessageException {
        byte[] trimmed = trimZeros(getValue(MessageCode.CAMERA_NAME));

        return new String(trimmed);
    }

    /**
     * InetAddress.getByAddress accepts only 4- or 16-byte arrays and throws UnknownHostException
     * for any other length. No name lookup is done.
     */
    public InetAddress getIpAddress() throws MessageException, UnknownHostException {
        return InetAddress.getByAddress(getValue(MessageCode.IPV4_ADDRESS));
    }
}
