/*
 * Builds the credential string for HTTP Basic authentication: name and password are joined by a
 * colon, turned into bytes with the platform default charset, and Base64-encoded with = padding
 * through the static 64-entry table. The class has only static members and a private constructor,
 * so it is never instantiated.
 */
package com.brisabex.sitce.restclient.basic;

/**
 * Basic authentication util class.
 */
public class BasicAuth {
    
    private BasicAuth() {
    }
    
    public static String encode(String name, String passwd) {
        // String.valueOf and StringBuilder.append both render null as "null", so null arguments
        // are encoded rather than rejected.
        byte[] data = new StringBuilder(String.valueOf(name)).append(":").append(passwd).toString().getBytes();
        
        int p = 0; // position
        int len = data.length;
        // Sized for one extra group: "ab:c" is 4 bytes, giving (4/3+1)*4 = 8 slots, all of them
        // used; "a:b" is 3 bytes, also giving 8 slots with only 4 used.
        byte[] bs = new byte[(len / 3 + 1) * 4]; // result data
        int ridx = 0; // index of result data
        while (p < len) {
            int rest = len - p;
            int buf;
            if (rest > 2) {
                // Masking drops the sign extension of negative bytes: 0x80 is -128, shifts to
                // 0xFF800000, and masks to 0x800000.
                buf = ((data[p] << 16) & 0xff0000) |
                        ((data[p+1] << 8) & 0x00ff00) |
                        (data[p+2] & 0x0000ff);
                p += 3;
                // Each 24-bit group splits into four 6-bit indexes into the table.
                bs[ridx++] = cvtTable[(buf & 0xfc0000) >> 18];
                bs[ridx++] = cvtTable[(buf & 0x03f000) >> 12];
                bs[ridx++] = cvtTable[(buf & 0x000fc0) >> 6];
                bs[ridx++] = cvtTable[buf & 0x00003f];
            } else if (rest == 2) {
                buf = ((data[p] << 16) & 0xff0000) | ((data[p+1] << 8) & 0x00ff00);
                p += 2;
                bs[ridx++] = cvtTable[(buf & 0xfc0000) >> 18];
                bs[ridx++] = cvtTable[(buf & 0x03f000) >> 12];
                bs[ridx++] = cvtTable[(buf & 0x000fc0) >> 6];
                bs[ridx++] = '=';
            } else {
                buf = ((data[p] << 16) & 0xff0000);
                p++;
                bs[ridx++] = cvtTable[(buf & 0xfc0000) >> 18];
                bs[ridx++] = cvtTable[(buf & 0x03f000) >> 12];
                bs[ridx++] = '=';
                bs[ridx++] = '=';
            }
        }
        
        // Only the written part; the buffer can be longer than the encoded data.
        return new String(bs, 0, ridx);
    }
    
    private static byte[] cvtTable;
    static {
        cvtTable = new byte[] {
                (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D',
                (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H', 
                (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', 
                (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P',
                (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T',
                (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X',
                (byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b',
                (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f',
                (byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j',
                (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n',
                (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r',
                (byte) 's', (byte) 't', (byte) 'u', (byte) 'v',
                (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z',
                (byte) '0', (byte) '1', (byte) '2', (byte) '3',
                (byte) '4', (byte) '5', (byte) '6', (byte) '7',
                (byte) '8', (byte) '9', (byte) '+', (byte) '/',};
    }
}
