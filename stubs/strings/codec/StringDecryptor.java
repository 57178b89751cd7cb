// Stand-in for the runtime of the string-hiding tool that the release build runs.
// The hidden strings are not among the sources, so each call hands back the text
// it is given; there is no decoder here.
package strings.codec;

public final class StringDecryptor {
    private StringDecryptor() {}

    public static String decrypt(String text) {
        return text;
    }

    public static String decode(String text) {
        return text;
    }
}
