/*
 * Manages the activity's fragment container and its back stack. Each fragment goes in under a key
 * built from its simple class name, and the same string names its back stack entry, which is how
 * getTop maps the newest entry back to a fragment. The add methods use getTop to skip a fragment
 * whose key is already on top. remove pops synchronously, so removeAll and removeUntilClassName
 * see the new top at once. Errors are printed and swallowed, so callers get no failure signal.
 */
package com.pridalor.nm.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pridalor.nm.R;
import com.pridalor.nm.view.StartupActivity;

import java.util.List;

public class FragmentUtil {

    public static void replace(FragmentActivity activity, Fragment fragment, Boolean clearStack) {

        try {

            // Empties the back stack first, because a null name with the inclusive flag pops every
            // entry.
            activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            String key = fragment.getClass().getSimpleName();

            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

            ft.replace(R.id.fragment_container, fragment, key);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            // When clearStack is true, the transaction is recorded under the key, so a later
            // getTop finds this fragment. When it is false, getTop will not see it.
            if (clearStack) ft.addToBackStack(key);

            ft.commit();
        }
        catch (Exception e) {  e.printStackTrace();}

    }

    public static void add(FragmentActivity activity, Fragment fragment, Boolean addToStack) {

        try {
            String key = fragment.getClass().getSimpleName();
            try {
                // Skips the add when the fragment on top already has this key, e.g. a second
                // ProfileFragment while one is on top. Only fragments recorded on the back stack
                // can be seen here.
                Fragment top = FragmentUtil.getTop(activity);
                if (top != null) {
                    String tag = top.getTag();
                    Boolean a = tag != null ? tag.equals(key) : false;
                    if (a){
                        return;
                    }
                }
            }
            catch (Exception e) {  e.printStackTrace();}

            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

            ft.add(R.id.fragment_container, fragment, key);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            if (addToStack) ft.addToBackStack(key);

            ft.commit();
        }
        catch (Exception e) {  e.printStackTrace();}

    }

    /**
     * Works like the two-argument add, but the tag is appended to the key. For example, class
     * ProfileFragment with tag "42" gives "ProfileFragment_42", so several instances of one class
     * get distinct keys, and a null or empty tag leaves the plain class name.
     */
    public static void add(FragmentActivity activity, Fragment fragment, String tag, Boolean addToStack) {

        try {
            String key = fragment.getClass().getSimpleName();

            if (tag != null && !tag.isEmpty()) {
                key += "_" + tag;
            }

            try {
                Fragment top = FragmentUtil.getTop(activity);
                if (top != null) {
                    String topTag = top.getTag();
                    Boolean a = topTag != null ? topTag.equals(key) : false;
                    if (a){
                        return;
                    }
                }
            }
            catch (Exception e) {  e.printStackTrace();}

            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

            ft.add(R.id.fragment_container, fragment, key);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            if (addToStack) ft.addToBackStack(key);

            ft.commit();
        }
        catch (Exception e) {  e.printStackTrace();}

    }

    public static void remove(FragmentActivity activity) {

        try {

            // The pop is immediate, so the stack has changed before this returns. removeAll and
            // removeUntilClassName rely on this when they compare getTop before and after the
            // call.
            activity.getSupportFragmentManager().popBackStackImmediate();
            // A StartupActivity is notified after every call, even when the stack was already
            // empty and nothing was popped.
            if (activity instanceof StartupActivity) {
                StartupActivity sa = (StartupActivity) activity;
                sa.onViewRemoved();
            }
        }

        catch (Exception e) {  e.printStackTrace();}

    }

    /**
     * Pops until getTop returns null. That happens when the back stack is empty or the top entry
     * has no matching fragment. A pop that fails (for example after the state is saved) leaves the
     * same top, and the loop ends there.
     */
    public static void removeAll(FragmentActivity activity) {

        try {
            Fragment top;

            do {
                top = FragmentUtil.getTop(activity);
                if (top != null) FragmentUtil.remove(activity);
            }
            while (top != null && top != FragmentUtil.getTop(activity));
        }

        catch (Exception e) {  e.printStackTrace();}

    }

    /**
     * The fragment whose simple class name equals className stays on top. With no match, popping
     * continues until the stack is empty; the index of -1 then throws, and the catch ends the
     * loop. A pop that fails leaves the same top, and the loop ends there too.
     */
    public static void removeUntilClassName(FragmentActivity activity, String className) {

        try{
            Fragment top;

            do {

                FragmentManager fm = activity.getSupportFragmentManager();
                // This is the same lookup as getTop, but here an empty stack throws straight into
                // the outer catch.
                String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
                top = fm.findFragmentByTag(tag);

                if (top != null && !top.getClass().getSimpleName().equals(className)) FragmentUtil.remove(activity);
            }
            while (top != null && !top.getClass().getSimpleName().equals(className) && top != FragmentUtil.getTop(activity));
        }

        catch (Exception e) {  e.printStackTrace();}


    }

    public static Fragment getTop(FragmentActivity activity) {

        Fragment top = null;

        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            // The newest entry's name is the key given to addToBackStack, which is also the
            // fragment's tag. With an empty stack the index is -1, the call throws, and null is
            // returned after the trace is printed.
            String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
            top = fm.findFragmentByTag(tag);
        }

        catch (Exception e) {  e.printStackTrace();}
        return top;
    }

    public static Boolean amITop(FragmentActivity activity, Fragment fragment) {
        // Compares references, so only that exact instance counts. With an empty stack the result
        // is true only for a null fragment.
        return (FragmentUtil.getTop(activity) == fragment);
    }

    public static Boolean stackContainsClassName(FragmentActivity activity, String className) {

        try {
            // Checks every fragment the manager holds, whether or not it was put on the back
            // stack, not just the top one.
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment.getClass().getSimpleName().equals(className)) {
                    return true;
                }
            }
        }
        catch (Exception e) {  e.printStackTrace();}

        return false;
    }

}
