/*
 * Holds one suggested search text, fixed at construction.
 */
package unnamed;

public class SuggestionItem {
    public final String text;

    public SuggestionItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
