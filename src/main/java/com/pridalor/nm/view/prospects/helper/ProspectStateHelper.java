/*
 * Holds one process-wide list of prospect states, sorted by sequence, and finds states by their
 * value. init must run before getInstance, which otherwise throws; calling init again replaces the
 * list. Each lookup scans the list in order. An unknown value falls back to the warm state, and
 * each lookup returns null when no state matches.
 */
package com.pridalor.nm.view.prospects.helper;

import com.pridalor.nm.model.ProspectState;

import java.util.ArrayList;
import java.util.Collections;

public class ProspectStateHelper {
    private static ProspectStateHelper instance = null;
    /**
     * Static and shared, so every init call replaces the list's contents for all callers.
     */
    private static ArrayList<ProspectState> availableStates = new ArrayList<>();

    /**
     * State values compared with ProspectState.getValue: warm is 0, hot is 1, parked is 2.
     */
    private static final int STATE_WARM = 0;
    private static final int STATE_HOT = 1;
    private static final int STATE_PARKED = 2;

    /**
     * The instance is created only on the first call; later calls only replace the states.
     */
    public static void init(ArrayList<ProspectState> availableProspectStates){
        if(instance == null){
            instance = new ProspectStateHelper();
        }
        instance.setAvailableStates(availableProspectStates);
    }

    public static ProspectStateHelper getInstance() {
        if (instance == null) {
            throw new RuntimeException("State Helper needs to be initialized.");
        }
        return instance;
    }

    /**
     * A null argument leaves the list empty, so every lookup then returns null.
     */
    private void setAvailableStates(ArrayList<ProspectState> availableStates) {
        ProspectStateHelper.availableStates.clear();
        if(availableStates != null) {
            // Sorted ascending, so a state with sequence 2 comes before one with sequence 5.
            ProspectStateHelper.availableStates.addAll(availableStates);

            // Sort according to sequence
            Collections.sort(ProspectStateHelper.availableStates, (o1, o2) -> (o1.getSequence() - o2.getSequence()));
        }
    }

    /**
     * Returns a new list, so callers can reorder it or change its size without affecting the
     * shared one.
     */
    public ArrayList<ProspectState> getAvailableStates() {
        return new ArrayList<>(availableStates);
    }

    /**
     * If several states share a value, the first one in sequence order is returned.
     */
    public ProspectState getProspectStateByValue(int value) {
        for(ProspectState state : availableStates){
            if(state.getValue() == value){
                return state;
            }
        }
        return getWarmStateIfAvailable();
    }

    private ProspectState getWarmStateIfAvailable() {
        for(ProspectState state : availableStates){
            if(state.getValue() == STATE_WARM){
                return state;
            }
        }
        return null;
    }

    public ProspectState getHotStateIfAvailable() {
        for(ProspectState state : availableStates){
            if(state.getValue() == STATE_HOT){
                return state;
            }
        }
        return null;
    }

    public ProspectState getParkedStateIfAvailable() {
        for(ProspectState state : availableStates){
            if(state.getValue() == STATE_PARKED){
                return state;
            }
        }
        return null;
    }
}
