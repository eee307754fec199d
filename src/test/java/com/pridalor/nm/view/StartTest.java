package com.pridalor.nm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridalor.nm.AppTestBase;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void demoUserLogsInAndReachesHome() {
        loginAsDemo();
        waitFor(() -> shownTexts().contains("Prospects"));
        System.out.println(shownTexts());
        assertEquals("MainViewFragment", top().getClass().getSimpleName());
    }
}
