/*
 * Single callback carrying a boolean flag about date selection.
 */
package com.pridalor.nm.listener;

public interface OnSelectDateListener {

    void onSelectDate(boolean flag);
}
