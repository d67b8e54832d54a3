package in.bets.smartplug.ui.constants;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;

import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import in.bets.smartplug.ui.db.SharedPrefDB;

public class InputValidation {

    /**
     * Checks the whole text against the e-mail pattern the server sent with the version check,
     * or against Patterns.EMAIL_ADDRESS while none (or no valid one) is stored. Empty text is
     * invalid. Callers show their own message.
     */
    public static boolean isEmailValid(CharSequence email, Context context) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        // Read on every call, so a newly stored pattern applies at once.
        String regex = new SharedPrefDB(context).getEmailRegex();
        // An empty or missing stored pattern keeps Patterns.EMAIL_ADDRESS.
        if (!TextUtils.isEmpty(regex)) {
            try {
                pattern = Pattern.compile(regex);
            } catch (PatternSyntaxException e) {
                // a stored pattern that does not compile leaves the default in place
            }
        }
        // matches() requires the whole text to match, not just a part of it. Under
        // Patterns.EMAIL_ADDRESS "friend@test" fails because its domain has no dot.
        return pattern.matcher(email).matches();
    }

    /**
     * Shows every character of a password as '*' instead of the platform's dot.
     */
    public static class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // A new wrapper on every call. It reads source live, so its length follows the typing.
            return new AsteriskCharSequence(source);
        }

        /** A live view of the typed text, so later edits show without a new transformation. */
        private static class AsteriskCharSequence implements CharSequence {
            private final CharSequence source;

            AsteriskCharSequence(CharSequence source) {
                this.source = source;
            }

            @Override
            public int length() {
                return source.length();
            }

            @Override
            public char charAt(int index) {
                // Every position shows '*', whatever the real character is.
                return '*';
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // Sub-ranges stay masked too.
                return new AsteriskCharSequence(source.subSequence(start, end));
            }

            @Override
            public String toString() {
                // A 5-character password gives "*****".
                char[] stars = new char[length()];
                Arrays.fill(stars, '*');
                return new String(stars);
            }
        }
    }
}
