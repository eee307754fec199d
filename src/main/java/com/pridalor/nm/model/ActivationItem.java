package com.pridalor.nm.model;

import android.widget.Spinner;

import com.pridalor.nm.view.commons.custom.CustomClientButton;
import com.pridalor.nm.view.commons.custom.CustomClientEditText;

import java.util.ArrayList;

/**
 * One input of the server-driven activation form. The message builder sends, under name, the
 * first source that is set: the text field, the pressed radio button, the spinner position, then
 * value.
 */
public class ActivationItem {

    public String name;

    public String prompt;

    public String value;

    public boolean required = false;

    public boolean isEmail = false;

    public CustomClientEditText et;

    public Spinner sp;

    public ArrayList<CustomClientButton> radioBtns;

    /**
     * Index of the pressed button in radioBtns.
     */
    public int selectedIndex = 0;
}
