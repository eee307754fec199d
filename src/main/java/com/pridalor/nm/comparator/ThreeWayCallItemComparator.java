package com.pridalor.nm.comparator;

import com.pridalor.nm.model.ThreeWayCallItem;

import java.util.Comparator;

//Used to sort Three Way Calls list by last name, first name.
public class ThreeWayCallItemComparator implements Comparator<ThreeWayCallItem> {

    @Override
    public int compare(ThreeWayCallItem r1, ThreeWayCallItem r2) {
        int result = 0;
        // Both names compare case-sensitively; a null lastName on r1 throws NullPointerException.
        if(r1.lastName.equals(r2.lastName)){
            result = r1.firstName.compareTo(r2.firstName);
        }
        else{
            result =  r1.lastName.compareTo(r2.lastName);
        }
        return result;
    }

}
