package valdalia.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stateless static helpers for strings, views, toasts, dialogs and the soft keyboard.
 */
public class Helpers
{
    // --------------------------------------------------------------------------------

    // Static helper-methods ::

    /**
     * Static method to cut-off a String, adding ... to the end
     * - It inserts '...' after the last full word that fits within maxChars
     * - If there is no word boundary before maxChars, the String is cut at maxChars
     */
    public static String cutOffString(String i_str, int maxChars)
    {
        return cutOffString(i_str, maxChars, "...");
    }
    /**
     * @see cutOffString(i_str, maxChars)
     */
    public static String cutOffString(String i_str, int maxChars, String appendAfterCutOff)
    {
        // A null i_str throws here. The result can be longer than maxChars by the length of
        // appendAfterCutOff.
        if (i_str.length() > maxChars)
        {
            // Searches backwards from maxChars, so a space at index maxChars still counts and is
            // cut off with the rest. Example: "hello world" with maxChars 7 cuts at the space at
            // index 5 and gives "hello...".
            int cutIndex = i_str.lastIndexOf(' ', maxChars);
            if (cutIndex < 0)
                cutIndex = Math.max(maxChars, 0);
            return i_str.substring(0, cutIndex) + appendAfterCutOff;
        }
        return i_str;
    }

    public static boolean isSet(String toCheck)
    {
        if (toCheck == null || toCheck.length() == 0)
            return false;
        return true;
    }

    public static String inputStreamAsString(InputStream is) throws IOException
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        StringBuilder total = new StringBuilder();
        String line;
        // readLine strips each line terminator and one "\n" is appended per line. So "\r\n" comes
        // back as "\n", and any non-empty result ends with "\n". Bytes are decoded with the
        // platform default charset.
        while ((line = in.readLine()) != null)
            total.append(line + "\n");
        in.close();
        return total.toString();
    }

    public static void setTextOnView(View view, String i_text, Object... args)
    {
        if (view == null)
            return;

        if (i_text == null)
            i_text = "";
        // i_text is always used as a format string, even without args. A literal '%' must be
        // written "%%" or String.format throws.
        if (view instanceof TextView)
            ((TextView) view).setText(String.format(i_text, args));
        else if (view instanceof EditText)
            ((EditText) view).setText(String.format(i_text, args));
    }

    public static void setText(View v, int id, String s, Object... args)
    {
        // findViewById returns null when id is not under v, and setTextOnView then does nothing.
        View view = v.findViewById(id);
        setTextOnView(view, s, args);
    }

    public static void setText(View v, int id, int stringId, Object... args)
    {
        View view = v.findViewById(id);
        setTextOnView(view, v.getContext().getString(stringId), args);
    }

    public static boolean isEmailValid(String email)
    {
        boolean isValid = false;
        // CASE_INSENSITIVE lets [A-Z] match lowercase letters too. The last domain label must be 2
        // to 4 letters, so a five-letter top-level domain is rejected. email must not be null.
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        if (!(email.length() > 0))
        	isValid = false;
        return isValid;
    }

    /**
     * Shows a long Toast on the UI thread
     */
    public static void showMessage(final String whatToShow, final Activity act)
    {
        // runOnUiThread runs the Runnable at once when already on the UI thread and posts it
        // otherwise, so callers may be on any thread.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Toast.makeText(act.getApplicationContext(), whatToShow, Toast.LENGTH_LONG).show();
            }});
    }

    /**
     * Shows a short Toast on the UI thread
     */
    public static void showShortMessage(final String whatToShow, final Activity act)
    {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Toast.makeText(act.getApplicationContext(), whatToShow, Toast.LENGTH_SHORT).show();
            }});
    }

    /**
     * @param dp A value in dip (Density Independent Pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return The rounded px value equivalent to dp depending on device density
     */
    public static int convertDipToPixels(Context context, float dp){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adding 0.5 before the int cast rounds a non-negative result to the nearest pixel.
        // Example: 3dp at density 1.5 is 4.5, giving 5px.
        return (int) ((dp * metrics.density) + 0.5f);
    }

    public static void showAlertDialog(String alertTitle, String alertText, String buttonText, Activity act)
    {
        // The neutral button still dismisses the dialog; this listener just adds nothing to that.
        showAlertDialog(alertTitle, alertText, buttonText, act, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }});
    }

    public static void showAlertDialog(int alertTitleString, int alertTextString, int buttonTextString, Activity act, final DialogInterface.OnClickListener postDismissMethod)
    {
        showAlertDialog(act.getString(alertTitleString), act.getString(alertTextString), act.getString(buttonTextString), act, postDismissMethod);
    }

    /**
     * Shows an alert dialog on the UI thread
     * @param postDismissMethod Listener for text-button in the method
     */
    public static void showAlertDialog(final String alertTitle, final String alertText, final String buttonText, final Activity act, final DialogInterface.OnClickListener postDismissMethod)
    {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // Built inside the Runnable so that creating and showing the dialog both happen on
                // the UI thread.
                AlertDialog alertDialog = new AlertDialog.Builder(act).create();
                alertDialog.setTitle(alertTitle);
                alertDialog.setMessage(alertText);
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, buttonText, postDismissMethod);

                // Show it, falling back to a Toast if the dialog can't be shown
                try
                {
                    alertDialog.show();
                }
                catch (Exception e)
                {
                    // The fallback shows only the message. The title and button are lost, and
                    // postDismissMethod is never called.
                    showMessage(alertText, act);
                }
            }});
    }

    /**
     * Hides the soft keyboard for the currently focused view, if any
     */
    public static void hideKeyboard(Activity act)
    {
        if (act != null && act.getCurrentFocus() != null)
        {
            View view = act.getCurrentFocus();
            // HIDE_NOT_ALWAYS leaves up a keyboard that was shown with SHOW_FORCED.
            InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The first word is always dropped: a class named MainMenuFragment gives "menu_fragment". The
     * simple name needs at least two capitalised words. With only one, or with the empty name of
     * an anonymous class, nothing is appended and setLength(-1) throws.
     */
    public static String getIdentifierFromClass(Class<?> input)
    {
        // Convert the class name from Camel-casing to under_score casing, in lowercase

        // Zero-width split before each uppercase character
        String regularExpression = "(?=\\p{Upper})";

        // Split on the bounderies of uppercase characters
        String[] classNameWords = input.getSimpleName().split(regularExpression);

        // Needed to produce the desired result of `some_one_two_three`
        StringBuilder lowerScoreProcessedClassName = new StringBuilder();

        // Append every word after the first one, lowercased and followed by an underscore
        for (int l = 1; l < classNameWords.length; l++)
        {
            lowerScoreProcessedClassName.append(classNameWords[l].toLowerCase()).append('_');
        }
        // Drop the trailing underscore
        lowerScoreProcessedClassName.setLength(lowerScoreProcessedClassName.length() - 1);
        return lowerScoreProcessedClassName.toString();
    }
}
