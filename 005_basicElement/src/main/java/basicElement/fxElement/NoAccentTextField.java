/*
 * A text field that rewrites each inserted text: the listed lowercase accented vowels become plain
 * vowels, then anything not an ASCII letter or digit is dropped, so "é-t" becomes "et" and an
 * uppercase "É" is removed.
 */
package basicElement.fxElement;

import com.galrolia.utils.fx.widgets.InscTextField;

public class NoAccentTextField extends InscTextField {

    static final String SUPPORTED_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    
    @Override
    public void replaceText(int start, int end, String text) {
        super.replaceText(
                start, end,
                text.replaceAll("[éèëê]", "e")
                        .replaceAll("[äàâ]", "a")
                        .replaceAll("[öôò]", "o")
                        .replaceAll("[ùüû]", "u")
                        .replaceAll("[îïì]", "i")
                        .replaceAll("[^" + SUPPORTED_CHARS + "]", ""));
    }
}
