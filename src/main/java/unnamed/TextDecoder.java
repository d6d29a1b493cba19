package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextDecoder {
    public static final Pattern ESCAPE = Pattern.compile("\\\\x([0-9a-fA-F]{2})");

    /**
     * Turns each \xNN escape of the page (two hex digits) into its character, in one pass from the
     * left, so an escaped backslash is not read again; all other text stays as it is.
     */
    public static String decode(String text) {
        Matcher matcher = ESCAPE.matcher(text);
        StringBuffer decoded = new StringBuffer();
        while (matcher.find()) {
            char c = (char) Integer.parseInt(matcher.group(1), 16);
            matcher.appendReplacement(decoded, Matcher.quoteReplacement(String.valueOf(c)));
        }
        matcher.appendTail(decoded);
        return decoded.toString();
    }
}
