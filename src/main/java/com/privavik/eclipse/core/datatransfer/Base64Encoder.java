package com.privavik.eclipse.core.datatransfer;

/**
 * Encodes bytes as Base64 with the standard alphabet and '=' padding; every 3 input bytes become 4
 * characters, in lines of 76 characters separated by "\r\n" as in MIME.
 */
public class Base64Encoder
{
    private static final String mappings =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static final String filler = "=";

    public static String encode(byte[] input)
    {
        StringBuffer output = new StringBuffer();

        for (int inPtr = 0; inPtr < input.length; inPtr += 3)
        {
            //Need to add a new line after every 76 characters, that is every 57 input bytes
            if (inPtr > 0 && inPtr % 57 == 0) output.append("\r\n");
            
            // Masking before the shift keeps a negative byte from sign-extending into a bad index,
            // e.g. byte 0xFF gives 0xFC >> 2 = 63, '/'.
            output.append(mappings.charAt((input[inPtr] & 0xFC) >> 2));
            int bits = (input[inPtr] & 0x3) << 4;
            // One byte left: two characters, then "==".
            if (!(inPtr + 1 < input.length))
            {
                output.append(mappings.charAt(bits));
                output.append(filler).append(filler);
                break;
            }
            output.append(mappings.charAt(bits | (input[inPtr + 1] & 0xf0) >> 4));
            bits = (input[inPtr + 1] & 0xf) << 2;
            // Two bytes left: three characters, then "=".
            if (!(inPtr + 2 < input.length))
            {
                output.append(mappings.charAt(bits)).append(filler);
                break;
            }
            output.append(mappings.charAt(bits | (input[inPtr + 2] & 0xC0) >> 6));
            output.append(mappings.charAt(input[inPtr + 2] & 0x3F));
        }
        // Empty input yields an empty string.
        return output.toString();
    }

}
