package com.pridalor.nm.helper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Address;
import com.pridalor.nm.model.Email;
import com.pridalor.nm.model.Person;
import com.pridalor.nm.model.Telephone;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.PDFUtil;
import com.pridalor.nm.view.commons.adapter.GenericListAdapter;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.send.SendFragment;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: progress and alert dialogs, API date parsing and local
 * date printing, dp/px and layout sizes, image loading, the soft keyboard, intents to other apps,
 * the date-time picker and the send flow launcher.
 *
 * <p>Alert dialogs: every button carries its Dialog in its tag, so a listener closes the dialog
 * with {@code ((Dialog) v.getTag()).cancel()}. A button with a listener does not close the
 * dialog by itself (some listeners close it only after an asynchronous call succeeds); a button
 * without a listener just cancels the dialog. A null button label hides that button.
 */
public class Lib {

    /** Wire format of dates, always in UTC. */
    private static final String API_DATE_FORMAT = "yyyy-MM-dd HH:mm";
    /** Wire value meaning "no date". */
    private static final String API_NO_DATE = "0000-00-00 00:00";

    private static final int FADE_DURATION_MS = 300;

    /** The one progress dialog of the app; ShowProgress reuses it while it is showing. */
    private static AppCompatDialog progressDialog;
    private static WeakReference<Activity> progressOwner;

    /**
     * Result of showDateTimePicker: the picked date and time, or nothing when either picker is
     * cancelled.
     */
    public interface SelectedDateListener {
        void onSelectedDate(Calendar date);

        void onNothingSelected();
    }

    // ---------------------------------------------------------------------------------------
    // Progress dialog
    // ---------------------------------------------------------------------------------------

    /**
     * Shows a spinner that blocks the screen until RemoveProgress. A second call while the
     * spinner is up for the same activity keeps the one already shown.
     */
    public static void ShowProgress(FragmentActivity activity) {
        try {
            if (progressDialog != null && progressDialog.isShowing()
                    && progressOwner != null && progressOwner.get() == activity) {
                return;
            }
            RemoveProgress();

            AppCompatDialog dialog = new AppCompatDialog(activity);
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_general_progress);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();

            progressDialog = dialog;
            progressOwner = new WeakReference<>(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void RemoveProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
            progressOwner = null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Alert dialogs
    // ---------------------------------------------------------------------------------------

    /**
     * The generic error alert: title "Error", the given message or the generic error text when
     * it is null, and an OK button that closes it. The flag is false at every call and changes
     * nothing.
     */
    public static void ShowErrorAlertDialog(FragmentActivity activity, String message, boolean flag) {
        String text = message != null ? message : LocStringUtil.getString(activity, R.string.ERROR_MSG);
        ShowAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG), text,
                LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
    }

    /** Message with an OK button that closes the alert. */
    public static void ShowSimpleAlertDialog(Context context, String message) {
        ShowSimpleAlertDialog(context, null, message, LocStringUtil.getString(context, R.string.OK_LBL_TAG));
    }

    /** Title (null or "" for none), message and an OK button that closes the alert. */
    public static void ShowSimpleAlertDialog(Context context, String title, String message) {
        ShowSimpleAlertDialog(context, title, message, LocStringUtil.getString(context, R.string.OK_LBL_TAG));
    }

    /** Title (null or "" for none), message and one button with the given label that closes the alert. */
    public static void ShowSimpleAlertDialog(Context context, String title, String message, String buttonLabel) {
        ShowAlertDialog(context, title, message, buttonLabel, null);
    }

    /** One button; okListener null just closes the alert. */
    public static void ShowAlertDialog(Context context, String title, String message, String okLabel,
                                       View.OnClickListener okListener) {
        show(createAlertDialog(context, title, message, okLabel, okListener, null, null));
    }

    /**
     * One button, and dismissListener runs whenever the alert goes away: through the button's
     * cancel(), the back key or a touch outside.
     */
    public static void ShowAlertDialog(Context context, String title, String message, String okLabel,
                                       View.OnClickListener okListener,
                                       DialogInterface.OnDismissListener dismissListener) {
        AppCompatDialog dialog = createAlertDialog(context, title, message, okLabel, okListener, null, null);
        if (dialog != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        show(dialog);
    }

    /**
     * One button, and cancelListener runs when the alert is cancelled (the button's cancel(), the
     * back key or a touch outside). The trailing varargs only keep this overload out of the way of
     * the OnDismissListener one, which lambdas and null select.
     */
    public static void ShowAlertDialog(Context context, String title, String message, String okLabel,
                                       View.OnClickListener okListener,
                                       DialogInterface.OnCancelListener cancelListener, Object... unused) {
        AppCompatDialog dialog = createAlertDialog(context, title, message, okLabel, okListener, null, null);
        if (dialog != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        show(dialog);
    }

    /**
     * Two buttons, yes on the right. A null listener just closes the alert; a null label hides
     * its button.
     */
    public static void ShowAlertDialog(Context context, String title, String message, String yesLabel,
                                       String noLabel, View.OnClickListener yesListener,
                                       View.OnClickListener noListener) {
        show(createAlertDialog(context, title, message, yesLabel, yesListener, noLabel, noListener));
    }

    /**
     * Two-button alert with a check box (R.id.generalDialogMsgCB) under the message; the
     * listeners read it through the dialog in the button's tag. The Object parameters are null
     * at the only call and are not used.
     */
    public static void ShowAlertDialogWithCheckbox(Object unused0, FragmentActivity activity, String message,
                                                   String checkboxLabel, String okLabel, String cancelLabel,
                                                   Object unused6, View.OnClickListener okListener,
                                                   View.OnClickListener cancelListener, Object unused9) {
        AppCompatDialog dialog = createAlertDialog(activity, null, message, okLabel, okListener, cancelLabel, cancelListener);
        if (dialog != null) {
            CheckBox cb = dialog.findViewById(R.id.generalDialogMsgCB);
            if (cb != null) {
                cb.setVisibility(View.VISIBLE);
                cb.setText(checkboxLabel);
            }
        }
        show(dialog);
    }

    /**
     * A list of choices under a title. A tap reports (choice, position) to the listener, which
     * closes the returned dialog itself. cancelable lets the back key and a touch outside close
     * it. The last parameter is null at every call and is not used.
     */
    public static AppCompatDialog ShowAlertDialogWithGenericList(FragmentActivity activity, String title,
                                                                 List<String> choices, boolean cancelable,
                                                                 GenericListAdapter.GenericListListener listener,
                                                                 Object unused) {
        AppCompatDialog dialog = new AppCompatDialog(activity);
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_general_list);
        dialog.setCancelable(cancelable);

        TextView tvTitle = dialog.findViewById(R.id.generalDialogTitleTV);
        if (tvTitle != null) {
            setDialogTitle(tvTitle, title);
        }

        RecyclerView rv = dialog.findViewById(R.id.generalDialogListRV);
        if (rv != null) {
            rv.setLayoutManager(new LinearLayoutManager(activity));
            rv.setAdapter(new GenericListAdapter(choices, listener));
        }

        dialog.show();
        return dialog;
    }

    private static AppCompatDialog createAlertDialog(Context context, String title, String message,
                                                     String yesLabel, View.OnClickListener yesListener,
                                                     String noLabel, View.OnClickListener noListener) {
        try {
            AppCompatDialog dialog = new AppCompatDialog(context);
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_general);

            TextView tvTitle = dialog.findViewById(R.id.generalDialogTitleTV);
            if (tvTitle != null) {
                setDialogTitle(tvTitle, title);
            }

            TextView tvMessage = dialog.findViewById(R.id.generalDialogMsgTV);
            if (tvMessage != null) {
                tvMessage.setText(message);
                if (Branding.clientFont.fontNormal != null) {
                    tvMessage.setTypeface(Branding.clientFont.fontNormal);
                }
            }

            setDialogButton(dialog, dialog.findViewById(R.id.generalDialogYesBtn), yesLabel, yesListener);
            setDialogButton(dialog, dialog.findViewById(R.id.generalDialogNoBtn), noLabel, noListener);
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void setDialogTitle(TextView tvTitle, String title) {
        if (title == null || title.isEmpty()) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
            if (Branding.clientFont.fontBold != null) {
                tvTitle.setTypeface(Branding.clientFont.fontBold);
            }
        }
    }

    private static void setDialogButton(AppCompatDialog dialog, Button button, String label, View.OnClickListener listener) {
        if (button == null) {
            return;
        }
        if (label == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(label);
        button.setTextColor(Branding.clientColor);
        if (Branding.clientFont.fontNormal != null) {
            button.setTypeface(Branding.clientFont.fontNormal);
        }
        button.setTag(dialog);
        button.setOnClickListener(listener != null ? listener : v -> dialog.cancel());
    }

    private static void show(AppCompatDialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            dialog.show();
        } catch (Exception e) {
            // The activity is finishing or gone.
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Date and time picker, send flow, navigation
    // ---------------------------------------------------------------------------------------

    /**
     * Asks for a date, then for a time, starting from a copy of initial (left unchanged). The
     * result has seconds and milliseconds cleared. Cancelling either picker reports
     * onNothingSelected.
     */
    public static void showDateTimePicker(FragmentActivity activity, Calendar initial, SelectedDateListener listener) {
        final Calendar date = (Calendar) initial.clone();

        DatePickerDialog datePicker = new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> {
            date.set(year, month, dayOfMonth);

            TimePickerDialog timePicker = new TimePickerDialog(activity, (view1, hourOfDay, minute) -> {
                date.set(Calendar.HOUR_OF_DAY, hourOfDay);
                date.set(Calendar.MINUTE, minute);
                date.set(Calendar.SECOND, 0);
                date.set(Calendar.MILLISECOND, 0);
                listener.onSelectedDate(date);
            }, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity));
            timePicker.setOnCancelListener(dialog -> listener.onNothingSelected());
            timePicker.show();
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        datePicker.setOnCancelListener(dialog -> listener.onNothingSelected());
        datePicker.show();
    }

    /** showSendView starting at the first page. */
    public static void showSendView(FragmentActivity activity, String title, ArrayList<String> views, JSONObject data,
                                    boolean isVisibleBackNavInFirstView, boolean showAskForAddress,
                                    boolean showReminder, SendFragment.SendViewListener listener) {
        showSendView(activity, title, views, data, isVisibleBackNavInFirstView, showAskForAddress, showReminder, 0, listener);
    }

    /**
     * Opens the send flow on top of the current screen. views names its pages in order, data goes
     * to SendFragment.setAllData and listener receives the result. The flags become the
     * SendFragment arguments isVisibleBackNavInFirstView (back arrow on the first page, which
     * leaves the flow), showAskForAddress (address page and address-book addresses) and
     * showReminder (reminder row); startingPage is the index of the page to open first.
     */
    public static void showSendView(FragmentActivity activity, String title, ArrayList<String> views, JSONObject data,
                                    boolean isVisibleBackNavInFirstView, boolean showAskForAddress,
                                    boolean showReminder, int startingPage, SendFragment.SendViewListener listener) {
        Bundle args = new Bundle();
        args.putStringArrayList("views", views);
        args.putString("title", title);
        args.putBoolean("isVisibleBackNavInFirstView", isVisibleBackNavInFirstView);
        args.putBoolean("showAskForAddress", showAskForAddress);
        args.putBoolean("showReminder", showReminder);
        args.putInt("startingPage", startingPage);

        SendFragment sendFragment = new SendFragment();
        sendFragment.setArguments(args);
        sendFragment.setAllData(data);
        sendFragment.setListener(listener);

        FragmentUtil.add(activity, sendFragment, true);
    }

    /**
     * Pops the screens above home (MainViewFragment). The pop is queued rather than immediate:
     * the caller, a web page link, is one of the screens popped and goes on to add a screen over
     * home, which is queued after the pop.
     */
    public static void returnToMainView(FragmentActivity activity) {
        activity.getSupportFragmentManager().popBackStack("MainViewFragment", 0);
    }

    // ---------------------------------------------------------------------------------------
    // Dates
    // ---------------------------------------------------------------------------------------

    /**
     * Parses an API date ("yyyy-MM-dd HH:mm", UTC) into a local Calendar; null when the text
     * cannot be parsed. The parse is lenient, so callers filter "0000-00-00 00:00" themselves.
     */
    public static Calendar ApiStringToDate(String s) {
        try {
            return toCalendar(apiDateFormat().parse(s));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Like ApiStringToDate but strict: null for null, "0000-00-00 00:00" (no date) and any text
     * that is not exactly a valid API date.
     */
    public static Calendar apiStringToDateIfValid(String s) {
        if (s == null || s.equals(API_NO_DATE)) {
            return null;
        }
        try {
            SimpleDateFormat format = apiDateFormat();
            format.setLenient(false);
            return toCalendar(format.parse(s));
        } catch (Exception e) {
            return null;
        }
    }

    /** A copy of c one hour later. */
    public static Calendar addHour(Calendar c) {
        Calendar result = (Calendar) c.clone();
        result.add(Calendar.HOUR_OF_DAY, 1);
        return result;
    }

    /**
     * A new Calendar on the same day as c at 00:00:00.000, so that two such copies of any times
     * of one day are equal (they serve as map keys).
     */
    public static Calendar cloneOnlyDate(Calendar c) {
        Calendar result = Calendar.getInstance();
        result.clear();
        result.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return result;
    }

    /** Numeric date: "M/d/yyyy" in English, "d/M/yyyy" otherwise (3/14/2024, 14/3/2024). */
    public static String DateTimeCalendarToLocalPrintable3(Calendar c) {
        String pattern = isLanguageEN() ? "M/d/yyyy" : "d/M/yyyy";
        return new SimpleDateFormat(pattern, getLocale()).format(c.getTime());
    }

    /** Short local time in the device locale's style ("3:30 PM", "15:30"). */
    public static String DateTimeCalendarToLocalTime2(Calendar c) {
        return java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, getLocale()).format(c.getTime());
    }

    /** API date as a medium local date ("Mar 14, 2024"); "" when it is not a date. */
    public static String DateTimeStringToLocalPrintable2(String s) {
        Calendar c = ApiStringToDate(s);
        return c == null ? "" : java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, getLocale()).format(c.getTime());
    }

    /** API date in the form of DateTimeCalendarToLocalPrintable3; "" when it is not a date. */
    public static String DateTimeStringToLocalPrintable3(String s) {
        Calendar c = ApiStringToDate(s);
        return c == null ? "" : DateTimeCalendarToLocalPrintable3(c);
    }

    /** API date's local time in the form of DateTimeCalendarToLocalTime2; "" when it is not a date. */
    public static String DateTimeStringToLocalTime(String s) {
        Calendar c = ApiStringToDate(s);
        return c == null ? "" : DateTimeCalendarToLocalTime2(c);
    }

    private static SimpleDateFormat apiDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(API_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static Calendar toCalendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    // ---------------------------------------------------------------------------------------
    // Locale
    // ---------------------------------------------------------------------------------------

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * The device language code ("en", "es", ...). Chinese is told apart by region in the form of
     * Android resource qualifiers: "zh-rTW" for Taiwan, Hong Kong and Macau, else "zh-rCN"
     * (LocStringUtil maps these to the branding keys "zh-Hant" / "zh-Hans").
     */
    public static String getLanguage() {
        Locale locale = getLocale();
        String language = locale.getLanguage();
        if (language.equals("zh")) {
            String country = locale.getCountry();
            boolean traditional = country.equals("TW") || country.equals("HK") || country.equals("MO");
            return traditional ? "zh-rTW" : "zh-rCN";
        }
        return language;
    }

    /** The device country code ("US"), "" when the locale has none. */
    public static String getCountry() {
        return getLocale().getCountry();
    }

    public static boolean isLanguageEN() {
        return getLanguage().equals("en");
    }

    // ---------------------------------------------------------------------------------------
    // Strings, JSON and arrays
    // ---------------------------------------------------------------------------------------

    public static boolean IsEmailValid(String s) {
        return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    /** True for an http or https URL (as opposed to HTML markup or a bare video id). */
    public static boolean isStringUrl(String s) {
        return URLUtil.isNetworkUrl(s);
    }

    public static String capitalizeFirstLetter(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        return s.substring(0, 1).toUpperCase(getLocale()) + s.substring(1);
    }

    /** text with every occurrence of word drawn in color. */
    public static CharSequence colorized(String text, String word, int color) {
        SpannableString spannable = new SpannableString(text);
        if (word != null && !word.isEmpty()) {
            int start = text.indexOf(word);
            while (start >= 0) {
                spannable.setSpan(new ForegroundColorSpan(color), start, start + word.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(word, start + word.length());
            }
        }
        return spannable;
    }

    /** Position of value in list, -1 when it is not there. */
    public static int getIndexFromArray(ArrayList<String> list, String value) {
        return list.indexOf(value);
    }

    /** The objects of a JSON array in order; elements that are not objects are skipped. */
    public static ArrayList<JSONObject> copyToJsonArrayList(JSONArray a) {
        ArrayList<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject item = a.optJSONObject(i);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    /** The elements of a JSON array as strings; returns an ArrayList. */
    public static List<String> convertJsonArrayToListString(JSONArray a) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            list.add(a.optString(i));
        }
        return list;
    }

    public static boolean[] convertBooleanArraytobooleanArray(List<Boolean> l) {
        boolean[] result = new boolean[l.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = l.get(i);
        }
        return result;
    }

    public static List<Boolean> convertbooleanArraytoBooleanArray(boolean[] a) {
        List<Boolean> result = new ArrayList<>();
        for (boolean b : a) {
            result.add(b);
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------
    // Sizes, colours and views
    // ---------------------------------------------------------------------------------------

    /** Same as convertDpToPixel; both spellings are in use. */
    public static int converDpToPixel(Context context, int dp) {
        return convertDpToPixel(context, dp);
    }

    /** dp to whole pixels for the display's density (truncated). */
    public static int convertDpToPixel(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** Width of the display in pixels. */
    public static int getWidth(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /** Height of the system status bar in pixels, 0 when the system does not define it. */
    public static int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /** Height the text of tv takes with its current lines. */
    public static int getTextHeightTv(TextView tv) {
        return tv.getLineCount() * tv.getLineHeight();
    }

    /** The colour 80 % of the way to black: white becomes a dark grey (dark-mode backgrounds). */
    public static int makeDarkColor(int color) {
        return ColorUtils.blendARGB(color, Color.BLACK, 0.8f);
    }

    /** The colour 80 % of the way to white: black becomes a light grey (dark-mode texts). */
    public static int makeLightColor(int color) {
        return ColorUtils.blendARGB(color, Color.WHITE, 0.8f);
    }

    /** Fills the button's shape background (a GradientDrawable) with color. */
    public static void setGradientDrawableColor(Button button, int color) {
        Drawable background = button.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setColor(color);
        }
    }

    public static void setLayoutHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void setLayoutWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    public static void setLayoutSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /** In dark mode, gives a white row the dark-mode white (see CustomColor); otherwise leaves it. */
    public static void setDarkModeBackgroundColor(FragmentActivity activity, RelativeLayout layout) {
        if (Globals.isDarkModeEnabled) {
            layout.setBackgroundColor(CustomColor.make(ContextCompat.getColor(activity, R.color.white)).getWhiteColor());
        }
    }

    /** In dark mode, gives a black text the dark-mode black (see CustomColor); otherwise leaves it. */
    public static void setDarkModeTextColor(FragmentActivity activity, TextView tv) {
        if (Globals.isDarkModeEnabled) {
            tv.setTextColor(CustomColor.make(ContextCompat.getColor(activity, R.color.black_common)).getBlackColor());
        }
    }

    /** Makes the views visible and fades them in. */
    public static void fadeIn(View... views) {
        for (View view : views) {
            fadeInView(FADE_DURATION_MS, view);
        }
    }

    /** Makes the list visible and fades it in over durationMs. */
    public static void fadeIn(int durationMs, RecyclerView view) {
        fadeInView(durationMs, view);
    }

    /** Fades the view out; it ends INVISIBLE (keeping its place in the layout). */
    public static void fadeOut(View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(FADE_DURATION_MS)
                .withEndAction(() -> view.setVisibility(View.INVISIBLE));
    }

    private static void fadeInView(int durationMs, View view) {
        if (view == null) {
            return;
        }
        // Cancelling a running fade-out also drops its end action, so the view stays visible.
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(durationMs);
    }

    // ---------------------------------------------------------------------------------------
    // Images and keyboard
    // ---------------------------------------------------------------------------------------

    /** Loads the image at url into iv (a null or empty url clears it). */
    public static void loadImage(ImageView iv, String url) {
        loadImage(iv, url, false);
    }

    /**
     * Loads the image at url into iv. skipCache fetches it again past both caches, for pictures
     * that were just replaced under the same URL (profile picture, chat cover).
     */
    public static void loadImage(ImageView iv, String url, boolean skipCache) {
        RequestCreator request = Picasso.get().load(url == null || url.isEmpty() ? null : url);
        if (skipCache) {
            request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE);
        }
        request.into(iv);
    }

    /** Hides the soft keyboard; view is any view of the window (null: the window itself). */
    public static void hideSoftKeyboard(FragmentActivity activity, View view) {
        hideSoftKeyboard(activity, view, 0);
    }

    /** Hides the soft keyboard with the given InputMethodManager flags. */
    public static void hideSoftKeyboard(FragmentActivity activity, View view, int flags) {
        try {
            View target = view != null ? view : activity.getWindow().getDecorView();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(target.getWindowToken(), flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Focuses the field and shows the soft keyboard for it. */
    public static void showSoftKeyboard(FragmentActivity activity, EditText et) {
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    // ---------------------------------------------------------------------------------------
    // Device and other apps
    // ---------------------------------------------------------------------------------------

    /** The installed version code as text. */
    public static String getVersionCode(FragmentActivity activity) {
        try {
            return String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isSDCardPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The package of an installed app of the given share-app code (Globals.shareAppPackageNames,
     * e.g. 11 = Instagram), or null when none of its packages is installed.
     */
    public static String isAppInstalled(Context context, int appCode) {
        ArrayList<String> packages = Globals.shareAppPackageNames.get(String.valueOf(appCode));
        if (packages != null) {
            for (String packageName : packages) {
                try {
                    context.getPackageManager().getPackageInfo(packageName, 0);
                    return packageName;
                } catch (PackageManager.NameNotFoundException e) {
                    // not installed: try the next package
                }
            }
        }
        return null;
    }

    /**
     * True when some installed app can handle the intent. When preferredPackage is among those
     * apps, the intent is limited to it.
     */
    public static boolean isIntentAvailable(Context context, Intent intent, String preferredPackage) {
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : handlers) {
            if (info.activityInfo != null && info.activityInfo.packageName.equals(preferredPackage)) {
                intent.setPackage(preferredPackage);
                break;
            }
        }
        return !handlers.isEmpty();
    }

    /**
     * A chooser for intent under title. Apps whose package name contains one of excludedApps
     * (null at every call: none) are left out.
     */
    public static Intent customChooserIntent(FragmentActivity activity, Intent intent, List<String> excludedApps, String title) {
        Intent chooser = Intent.createChooser(intent, title);
        if (excludedApps != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<ComponentName> excluded = new ArrayList<>();
            for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, 0)) {
                for (String app : excludedApps) {
                    if (info.activityInfo.packageName.contains(app)) {
                        excluded.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                        break;
                    }
                }
            }
            chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excluded.toArray(new Parcelable[0]));
        }
        return chooser;
    }

    /** Opens the dialer with the number filled in. */
    public static void callPhoneIntent(FragmentActivity activity, String phone) {
        startOtherApp(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phone))));
    }

    /** Opens a text message to the number. */
    public static void sendTextIntent(FragmentActivity activity, String phone) {
        startOtherApp(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phone))));
    }

    /** Opens a new e-mail to the address. */
    public static void sendEmailIntent(FragmentActivity activity, String email) {
        sendEmailIntent(activity, email, null, null);
    }

    /** Opens a new e-mail to the address with subject and body filled in (either may be null). */
    public static void sendEmailIntent(FragmentActivity activity, String email, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        startOtherApp(activity, intent);
    }

    /** Opens the downloaded PDF at this file path in a PDF viewer (see PDFUtil.showPdfViaIntent). */
    public static void showPdfViaIntent(FragmentActivity activity, String filePath) {
        try {
            File file = new File(filePath);
            Uri uri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), file);
            }
            PDFUtil.showPdfViaIntent(activity, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Marks another app as in front (as the screens do before leaving the app) and starts it.
    private static void startOtherApp(FragmentActivity activity, Intent intent) {
        try {
            Globals.isOtherActivityInFront = true;
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Globals.isOtherActivityInFront = false;
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Address book
    // ---------------------------------------------------------------------------------------

    /**
     * The contact of a contact-picker result (ACTION_PICK on Contacts.CONTENT_URI) with its given
     * and family name (the display name as first name when it has no structured name), phones
     * (type label, number), e-mails (type label, address) and postal addresses (type label; the
     * first street line as street and further lines as street2; PO box as description). Null
     * when the contact cannot be read.
     */
    public static Person getPersonFromIntent(Intent data, FragmentActivity activity) {
        if (data == null || data.getData() == null) {
            return null;
        }

        android.content.ContentResolver resolver = activity.getContentResolver();
        String contactId;
        String displayName;

        try (Cursor cursor = resolver.query(data.getData(),
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            contactId = cursor.getString(0);
            displayName = cursor.getString(1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String[] contactArgs = new String[]{contactId};
        String firstName = displayName;
        String lastName = null;

        try (Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME},
                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                firstName = cursor.getString(0);
                lastName = cursor.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Person person = new Person(firstName, lastName);

        try (Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.LABEL},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", contactArgs, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Telephone telephone = new Telephone();
                telephone.number = cursor.getString(0);
                telephone.description = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                        activity.getResources(), cursor.getInt(1), cursor.getString(2)).toString();
                person.telephones.add(telephone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try (Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS,
                        ContactsContract.CommonDataKinds.Email.TYPE,
                        ContactsContract.CommonDataKinds.Email.LABEL},
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", contactArgs, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Email email = new Email();
                email.address = cursor.getString(0);
                email.type = ContactsContract.CommonDataKinds.Email.getTypeLabel(
                        activity.getResources(), cursor.getInt(1), cursor.getString(2)).toString();
                person.emails.add(email);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try (Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                        ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
                        ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                        ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                        ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                        ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.LABEL},
                ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?", contactArgs, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Address address = new Address();
                String street = cursor.getString(0);
                if (street != null) {
                    // "12 Main St\nApt 4" gives street "12 Main St" and street2 "Apt 4".
                    int newline = street.indexOf('\n');
                    address.street = newline < 0 ? street : street.substring(0, newline);
                    address.street2 = newline < 0 ? null : street.substring(newline + 1).replace('\n', ' ');
                }
                address.description = cursor.getString(1);
                address.city = cursor.getString(2);
                address.state = cursor.getString(3);
                address.zipCode = cursor.getString(4);
                address.country = cursor.getString(5);
                address.type = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(
                        activity.getResources(), cursor.getInt(6), cursor.getString(7)).toString();
                person.addresses.add(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return person;
    }
}
