/*
 * Checks three kinds of helper rules the screens depend on: that Globals writes values to storage
 * and init reads them back, that LocStringUtil prefers branded texts from Branding in the device
 * language, then English, before the app's resources, and that Lib reads API date strings as UTC.
 * The tests change static branding data and the process's default locale and zone, so the @After
 * method puts them back.
 */
package com.pridalor.nm.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.LocStringUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** Rules of the helpers the screens rest on: saved state, branded texts, API dates. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    /**
     * Locale and zone are captured when the instance is built, before any test changes them.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();

    /** The process-wide defaults the tests change would stay for the test classes after this one. */
    @After
    public void resetBrandingLocaleAndZone() {
        // Branding holds its texts in static fields, so they would leak into later tests without
        // this.
        Branding.stringsOld = null;
        Branding.stringsNew = null;
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    @Test
    public void savedStateComesBackOnTheNextStart() {
        // Every value goes through the setters, which store it for the next start.
        Globals.setSessionId(context, "s-1");
        Globals.setAppMode(context, 1);
        Globals.setEventListView(context, Types.ViewType.VIEW_LIST);
        Globals.setUnreadAlertCount(context, "120");
        Globals.saveConfigSubscribeEmail(context, 1);
        // Clearing the in-memory fields makes the asserts prove that init read them from storage.
        Globals.sessionId = null;
        Globals.emailSubscribe = 0;

        Globals.init(context);
        assertEquals("s-1", Globals.sessionId);
        assertEquals(Types.RoleType.of(1), Globals.appMode);
        assertEquals(Types.ViewType.VIEW_LIST, Globals.eventListViewType);
        // The unread count saved as 120 comes back capped at 99.
        assertEquals("99", Globals.sUnreadAlerts);
        assertEquals(1, Globals.emailSubscribe);
    }

    @Test
    public void brandedTextsWinOverResourcesInTheDeviceLanguageThenEnglish() throws Exception {
        Locale.setDefault(Locale.GERMAN);
        // Keys map a language code to its text; OK has German and English, YES only English, and
        // NO is missing.
        Branding.stringsOld = new JSONObject("{\"OK_LBL_TAG\":{\"de\":\"Gut\",\"en\":\"Fine\"},\"YES_LBL_TAG\":{\"en\":\"Sure\"}}");
        // German is the default locale, so the German text wins.
        assertEquals("Gut", LocStringUtil.getString(context, R.string.OK_LBL_TAG));
        // YES has no German text, so the English one is used.
        assertEquals("Sure", LocStringUtil.getString(context, R.string.YES_LBL_TAG));
        // A key missing from the branded texts falls back to the app's resource.
        assertEquals(context.getString(R.string.NO_LBL_TAG), LocStringUtil.getString(context, R.string.NO_LBL_TAG));

        // without stringsOld the first element of stringsNew holding the key decides
        Branding.stringsOld = null;
        Branding.stringsNew = new JSONArray("[{\"OK_LBL_TAG\":{\"fr\":\"Bien\"}},{\"OK_LBL_TAG\":{\"en\":\"Later\"}}]");
        // The first element has only French for this key, so the resource wins; the English text
        // in the second element is never reached.
        assertEquals(context.getString(R.string.OK_LBL_TAG), LocStringUtil.getString(context, R.string.OK_LBL_TAG));
    }

    @Test
    public void apiDatesAreUtcAndTheEmptyDateIsNoDate() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        Calendar c = Lib.ApiStringToDate("2026-03-14 18:30");
        // The string is read as UTC; in the Chicago zone in daylight time 18:30 is five hours
        // earlier, hour 13, on the same day.
        assertEquals(13, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(14, c.get(Calendar.DAY_OF_MONTH));
        assertNull(Lib.apiStringToDateIfValid("0000-00-00 00:00"));
        // A thirtieth of February yields null too, not a rolled-over date.
        assertNull(Lib.apiStringToDateIfValid("2026-02-30 10:00"));
        // A string that does not parse prints as an empty string.
        assertEquals("", Lib.DateTimeStringToLocalPrintable3("soon"));
        assertTrue(Lib.DateTimeStringToLocalPrintable3("2026-03-14 18:30").startsWith("3/14/2026"));
    }
}
