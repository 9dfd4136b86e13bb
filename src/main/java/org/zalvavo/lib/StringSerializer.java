/*
 * Turns an object into a printable ASCII string through Java serialization, and turns such a
 * string back into the object. Bytes from 0x20 to 0x7E other than the two brackets are copied as
 * characters. Every other byte becomes "[XX]", two uppercase hex digits in brackets. deserialize
 * reverses this mapping and hands the bytes to ObjectInputStream. An IOException is rethrown as a
 * RuntimeException carrying only its text, and an unknown class surfaces as
 * ClassNotFoundException.
 */
package org.zalvavo.lib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class StringSerializer {
    private static final char OPEN_BRACKET = '[';
    private static final char CLOSE_BRACKET = ']';
 
    public static String serialize(Object object) {
        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        try {
            ObjectOutputStream os = new ObjectOutputStream(byteArray);
            try {
                os.writeObject(object);
            } finally {
                os.close();
            }
        } catch (IOException ex) {
            // Unexpected;
            throw new RuntimeException(ex.toString());
        }
        byte[] bytes = byteArray.toByteArray();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            // Masking turns the signed byte into 0 to 255, e.g. (byte)0xAC, which is -84, becomes
            // 172.
            int value = bytes[i] & 0xFF;
            // '[' and ']' are always escaped, so that they can be used for escaping.
            if (value >= 0x20 && value <= 0x7e && value != OPEN_BRACKET && value != CLOSE_BRACKET) {
                buffer.append((char) value);
            } else {
                buffer.append(OPEN_BRACKET);
                // Example: a newline 0x0A becomes "[0A]", and '[' itself becomes "[5B]".
                buffer.append(toHexString(bytes[i]));
                buffer.append(CLOSE_BRACKET);
            }
        }
        return buffer.toString();
    }
 
    public static Object deserialize(String string) throws ClassNotFoundException {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                for (int i = 0, n = string.length(); i < n; ++i) {
                    char c = string.charAt(i);
                    if (c == OPEN_BRACKET) {
                        // Parses the two hex digits after '['; adding 3 plus the loop's ++i skips
                        // all four characters of "[XX]".
                        os.write(Integer.parseInt(string.substring(i + 1, i + 3), 16));
                        i += 3;
                    } else {
                        // write(int) keeps only the low 8 bits, which matches the 0x20 to 0x7E
                        // characters serialize emits.
                        os.write(c);
                    }
                }
            } finally {
                os.close();
            }
            ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(os.toByteArray()));
            try {
                return is.readObject();
            } finally {
                is.close();
            }
        } catch (IOException ex) {
            // Unexpected;
            throw new RuntimeException(ex.toString());
        }
    }
 
    private static String toHexString(byte b) {
        // The shift sign-extends, so masking is needed; e.g. -84 (0xAC) shifts to -6, and masking
        // gives 0xA, while the lower nibble is 0xC, giving "AC".
        int upper = b >> 4 & 0x0F;
        int lower = b & 0x0F;
        char[] cs = new char[]{
                "0123456789ABCDEF".charAt(upper),
                "0123456789ABCDEF".charAt(lower)
        };
        return new String(cs);
    }
}
