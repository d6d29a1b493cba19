/*
 * Parses runs of decimal digit characters from a char array into int and long values without
 * building strings, and checks whether an unsigned digit run fits in a long by comparing it with
 * the digits of Long's extreme values. parseLong builds on parseInt by splitting the digits into
 * two parts of at most nine each. parseDouble hands its input to Double.parseDouble, except for
 * one exact literal, for which it returns Double.MIN_NORMAL directly.
 */
package unnamed;

public final class NumberParser {
    /**
     * The leading minus sign is dropped so this can be compared digit by digit with an unsigned
     * magnitude: "9223372036854775808", which has 19 digits.
     */
    public static final String MIN_VALUE_DIGITS =
            String.valueOf(Long.MIN_VALUE).substring(1);
    public static final String MAX_VALUE_DIGITS =
            String.valueOf(Long.MAX_VALUE);

    /**
     * nums holds only digits, with no sign. A shorter run always fits and a longer one never does.
     * Equal-length decimal runs compare like numbers character by character. For example,
     * "9223372036854775808" fits when negative, but not when positive, because its last digit 8
     * exceeds 7.
     */
    public static boolean inLongRange(char[] nums, int offset, int length, boolean negative) {
        String sentinel = negative ? MIN_VALUE_DIGITS : MAX_VALUE_DIGITS;
        int sentLen = sentinel.length();
        if (length < sentLen) {
            return true;
        }
        if (length > sentLen) {
            return false;
        }
        for (int i = 0; i < sentLen; ++i) {
            int diff = nums[offset + i] - sentinel.charAt(i);
            if (diff != 0) {
                return diff < 0;
            }
        }
        return true;
    }

    public static double parseDouble(String value) throws NumberFormatException {
        if ("2.2250738585072012e-308".equals(value)) {
            return Double.MIN_NORMAL;
        }
        return Double.parseDouble(value);
    }

    /**
     * Reads at most nine digits, so the result always fits in an int; any digits past the ninth
     * are ignored. length must be at least 1, and characters are not checked to be digits. For
     * example, "123" gives 1, then 12, then 123.
     */
    public static int parseInt(char[] nums, int offset, int length) {
        int result = nums[offset] - '0';
        int limit = offset + length;
        offset++;
        if (offset < limit) {
            result = result * 10 + (nums[offset] - '0');
            if (++offset < limit) {
                result = result * 10 + (nums[offset] - '0');
                if (++offset < limit) {
                    result = result * 10 + (nums[offset] - '0');
                    if (++offset < limit) {
                        result = result * 10 + (nums[offset] - '0');
                        if (++offset < limit) {
                            result = result * 10 + (nums[offset] - '0');
                            if (++offset < limit) {
                                result = result * 10 + (nums[offset] - '0');
                                if (++offset < limit) {
                                    result = result * 10 + (nums[offset] - '0');
                                    if (++offset < limit) {
                                        result = result * 10 + (nums[offset] - '0');
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    // Parses the leading digits and the last nine digits separately, then combines them.
    public static long parseLong(char[] nums, int offset, int length) {
        // Each part must stay within parseInt's nine-digit limit, so length is expected to be 10
        // to 18. For example, with "12345678901" (length 11), leadCount is 2, giving 12 *
        // 1000000000 + 345678901.
        int leadCount = length - 9;
        int leading = parseInt(nums, offset, leadCount);
        offset += leadCount;
        int trailing = parseInt(nums, offset, 9);
        return (long) leading * 1000000000L + trailing;
    }
}
