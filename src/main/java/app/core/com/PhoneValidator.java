/*
 * Checks a phone number's shape with a regex that must match the whole string.
 */
package app.core.com;

public class PhoneValidator {
    /**
     * 11 digits starting with 13 to 19.
     */
    public static boolean isPhoneNumber(String s) {
        // matches needs the whole text to fit, so the 10 digits 1360013600 fail and null returns
        // false.
        return s != null && s.matches("1[3-9]\\d{9}");
    }
}
