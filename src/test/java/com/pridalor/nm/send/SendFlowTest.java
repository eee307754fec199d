package com.pridalor.nm.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.view.home.MainViewFragment;
import com.pridalor.nm.view.send.SendFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubserver.Account;

/** J11: the send flow from the shopping card's share tile, the invitation and its delivery. */
public class SendFlowTest extends AppTestBase {

    @Test
    public void shareTileInvitesANewProspectByText() {
        homeWithShoppingCard();
        click(tile("Share my shop"));
        waitFor(() -> top() instanceof SendFragment);

        enterProspect("Ann", "Lee", "+1 555 0199", "ann.lee@mail.example");
        click(textView("Add Prospect"));
        click(methodRow("Text"));
        click(textView("Continue"));

        waitFor(() -> dialogText("Send it from there") != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.generalDialogYesBtn));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:+1 555 0199", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("Hi Ann, Have a look: http://127.0.0.1"));
        assertTrue(top() instanceof MainViewFragment);

        JsonObject ann = member("Ann");
        assertEquals("ann.lee@mail.example", ann.get("Email").getAsString());
        assertEquals("Sent \"A link from Dana Demo\" by text message", ann.get("MemberHistoryText").getAsString());
        assertEquals(1, server.store().invites(demo()).size());
    }

    // ---------------------------------------------------------------- helpers

    /** Home with the shopping card (as a user who switched it on) and the media card. */
    private void homeWithShoppingCard() {
        ArrayList<Branding.MenuOption> cards = new ArrayList<>();
        cards.add(card("shop", "VENDOTI_SHOPPING", "Shop"));
        cards.add(card("media", null, "Media"));
        Globals.saveConfigCardsHome(RuntimeEnvironment.getApplication(), cards, "demo");
        loginAsDemo();
        waitFor(() -> textView("Share my shop") != null && textView("Getting started") != null);
    }

    private static Branding.MenuOption card(String action, String type, String label) {
        Branding.MenuOption option = new Branding.MenuOption();
        option.action = action;
        option.type = type;
        option.enabled = 1;
        try {
            option.label = new JSONObject().put("en", label);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return option;
    }

    private void enterProspect(String first, String last, String phone, String email) {
        View page = top().getView();
        ((TextView) page.findViewById(R.id.firstNameTEId)).setText(first);
        ((TextView) page.findViewById(R.id.lastNameTEId)).setText(last);
        ((TextView) page.findViewById(R.id.telephoneTEId)).setText(phone);
        ((TextView) page.findViewById(R.id.emailTEId)).setText(email);
    }

    /** The clickable view that holds the text (a card tile, a method row). */
    private View tile(String text) {
        View v = textView(text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    private View methodRow(String label) {
        return tile(label);
    }

    /** The text of a shown dialog that contains the given words, or null. */
    private String dialogText(String words) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                String found = find(d.getWindow().getDecorView(), words);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String find(View v, String words) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(words)) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String found = find(((ViewGroup) v).getChildAt(i), words);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Account demo() {
        return server.store().account("demo");
    }

    private JsonObject member(String firstName) {
        for (JsonElement e : server.store().members(demo())) {
            if (firstName.equals(e.getAsJsonObject().get("FirstName").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }
}
