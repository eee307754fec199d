/*
 * Orders member items by first name ignoring case, and when first names match ignoring case, by
 * last name.
 */
package com.pridalor.nm.comparator;

import com.pridalor.nm.model.MemberItem;

import java.util.Comparator;

//Used to sort member list by first name, then last name.
public class MemberItemComparatorFirstName implements Comparator<MemberItem> {

    @Override
    public int compare(MemberItem m1, MemberItem m2) {
        int result = 0;

        try {
            if(m1.getFirstName().toLowerCase().equals(m2.getFirstName().toLowerCase())){
                // Last names are compared case-sensitively, so "smith" sorts after "Smith".
                result = m1.getLastName().compareTo(m2.getLastName());
            }
            else{
                result = m1.getFirstName().toLowerCase().compareTo(m2.getFirstName().toLowerCase());
            }
        }
        catch (Exception ex) {
            // Any exception, such as from a null name, is printed and leaves result 0, so the pair
            // counts as equal.
            ex.printStackTrace();
        }

        return result;
    }

}
