/*
 * Builds a private ordering of an alphabet by swapping characters driven by a linear congruential
 * generator. It then encodes text by shifting each character's position by the key character's
 * position plus the character's index, modulo the alphabet length. decode runs the same transform
 * with the scrambled alphabet read in mirror order, which undoes the shift.
 */
package com.brividex.api.pay.util;

public class PermutedAlphabetCodec {

    public PermutedAlphabetCodec() {
        this(11);
    }

    public PermutedAlphabetCodec(int seed) {
        this("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.", seed);
    }

    public PermutedAlphabetCodec(String orgAlphabet) {
        this(orgAlphabet, 11);
    }

    public PermutedAlphabetCodec(String orgAlphabet, int seed) {
        alphabet = scramble(orgAlphabet, seed, orgAlphabet.length());
    }

    /**
     * Reverse mode maps index i to (length - i) mod length, so charAt and indexOf mirror each
     * other.
     */
    private char charAt(int i, boolean isReverse) {
        int length = alphabet.length();
        if (isReverse) {
            i = (length - i) % length;
        }
        return alphabet.charAt(i);
    }

    private int indexOf(char c, boolean isReverse) {
        int length = alphabet.length();
        int i = alphabet.indexOf(c);
        if (isReverse && i >= 0) {
            return length - i;
        } else {
            return i;
        }
    }

    /**
     * Field initializers run before the constructor body, so scramble already sees these values
     * when the constructor calls it.
     */
    private int multiplier = 1103515245;
    private int increment = 12345;

    /**
     * The product is computed in long and masked to 31 bits, so the state is never negative and
     * the modulo below always gives a valid index.
     */
    private int nextState(int state) {
        return (int)((state * (long)multiplier + increment) & 0x7FFFFFFF);
    }

    // return scrambled string
    public String scramble(String s, int state, int depth) {
        StringBuffer sb = new StringBuffer(s);
        int length = s.length();
        for (int n = 0; n < depth; n++) {
            int i1 = nextState(state) % length;
            state = nextState(nextState(state));
            int i2 = state % length;
            char c = sb.charAt(i1);
            sb.setCharAt(i1, sb.charAt(i2));
            sb.setCharAt(i2, c);
        }
        return sb.toString();
    }

    public String encode(String key, String orgText) {
        return transform(false, key, orgText);
    }

    /**
     * Any text or key character outside the alphabet stops the loop, and the method returns null.
     * Example with 37 characters: text index 5, key index 3 at position 2 encodes to index 10;
     * decoding reads 37 - 10 = 27, adds 3 and 2 to get 32, and the mirrored lookup returns index
     * 5.
     */
    public String transform(boolean isDecode, String key, String inText) {
        StringBuilder sb = new StringBuilder();
        int alphabetLen = alphabet.length();
        int inTextLen = inText.length();
        int keyLen = key.length();
        for (int i = 0; i < inTextLen; i++) {
            int posText = indexOf(inText.charAt(i), isDecode);
            int posKey = indexOf(key.charAt(i % keyLen), false);
            if (posText < 0 || posKey < 0) {
                break;
            }
            int pos = (posText + posKey + i) % alphabetLen;
            char c = charAt(pos, isDecode);
            sb.append(c);
        }
        String outText = null;
        if (sb.length() == inTextLen) {
            outText = sb.toString();
        }
        return outText;
    }

    public String decode(String key, String inText) {
        return transform(true, key, inText);
    }

    private String alphabet;

    public static void main(String[] args) {
        PermutedAlphabetCodec pc = new PermutedAlphabetCodec();
        String apple = "APPLE";
        String bellaso = "BELLASO";
        String encText = pc.encode(bellaso, apple);
        String decText = pc.decode(bellaso, encText);
    }
}
