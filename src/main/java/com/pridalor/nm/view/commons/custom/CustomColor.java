/*
 * Holds one color int and returns it as is, or adjusted through Lib when Globals.isDarkModeEnabled
 * is set; the flag is read on every call.
 */
package com.pridalor.nm.view.commons.custom;

import android.graphics.Color;

import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;

public class CustomColor {
    /**
     * The initial -2 is always overwritten, because the only constructor assigns the given color.
     */
    private int colorInt = -2;


    private CustomColor(int colorInt) {
        this.colorInt = colorInt;
    }

    public static CustomColor make(int colorInt) {
        return new CustomColor(colorInt);
    }

    /**
     * In dark mode the stored color passes through Lib.makeLightColor; otherwise it is returned
     * unchanged.
     */
    public int getLightColor() {
        if (Globals.isDarkModeEnabled) {
            return Lib.makeLightColor(this.colorInt);
        }
        return this.colorInt;
    }

    public int getDarkColor() {
        if (Globals.isDarkModeEnabled) {
            return Lib.makeDarkColor(this.colorInt);
        }
        return this.colorInt;
    }

    /**
     * In dark mode this ignores the stored color and darkens Color.WHITE; otherwise it returns the
     * stored color unchanged.
     */
    public int getWhiteColor() {
        if (Globals.isDarkModeEnabled) {
            return Lib.makeDarkColor(Color.WHITE);
        }
        return this.colorInt;
    }

    public int getBlackColor() {
        if (Globals.isDarkModeEnabled) {
            return Lib.makeLightColor(Color.BLACK);
        }
        return this.colorInt;
    }
}
