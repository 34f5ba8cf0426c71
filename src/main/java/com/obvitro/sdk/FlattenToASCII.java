/*
 * Replaces each character from U+00C0 to U+024F with the table entry at its offset and leaves
 * every other character as it is.
 */
package com.obvitro.sdk;

public class FlattenToASCII {

    // replacement characters for U+00C0 .. U+024F
    private static final String tab00c0 = "aaaaaaaceeeeiiiiDNOOOOO\u00d7\u00d8UUUUYI\u00dfaaaaaaaceeeeiiii\u00f0nooooo\u00f7\u00f8uuuuy\u00feyaaaaaaccccccccddddeeeeeeeeeegggggggghhhhiiiiiiiiiijjjjkkkllllllllllnnnnnnnnnoooooooorrrrrrssssssssttttttuuuuuuuuuuuuwwyyyzzzzzzfbbbbbboccddddoeeeffgyhlikklawnnooooopprsselttttuuuuyyzz3ee3255tplll!dddjjjnnnaaiioouuuuuuuuuueaaaaaaggggkkoooo33jdddgghpnnaaaaooaaaaeeeeiiiioooorrrruuuusstt33hhnd88zzaaeeooooooooyybnbjbpaccltsz??buaeejjqrrryy";

    /**
     * The index ch - 0xC0 runs from 0 (U+00C0) to 399 (U+024F); for example, U+0100 reads entry
     * 64. Outside that range the char is returned unchanged.
     */
    private static char removeDiacritic(char ch)
    {
        if (ch < 0xC0 || ch > 0x24F)
            return ch;

        return tab00c0.charAt(ch - 0xC0);
    }

    /**
     * Applies the same mapping to each char in turn, so the result has the same length as value; a
     * null value throws NullPointerException.
     */
    public static String removeDiacritic(String value)
    {
        char[] array = new char[value.length()];

        for (int index = 0; index < value.length(); index++)
        {
            char ch = value.charAt(index);
            if (ch < 0xC0 || ch > 0x24F) {
                array[index] = ch;
            } else {
                array[index] = tab00c0.charAt(ch - 0xC0);
            }
        }

        return new String(array);
    }
}
