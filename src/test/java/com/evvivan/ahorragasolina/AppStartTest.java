/*
 * Starts the app as a user does, through the splash screen into MainActivity with the user in
 * central Madrid and stations served by the data server. It then checks the five tabs, the label
 * of the second one, and the first listed station's brand, discounted price and ranking text.
 */
package com.evvivan.ahorragasolina;

import static org.junit.Assert.assertEquals;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import model.Station;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppRun {
    @Test
    public void splashOpensMainWithTabsAndStationsFromTheServer() {
        MainActivity main = startApp();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Cercanas", tabs.getTabAt(1).getText().toString());
        // Index 0 of the list is expected to be the cheapest station.
        Station cheapest = main.getStations().get(0);
        assertEquals("PLENOIL", cheapest.getBrand());
        assertEquals(1.379, cheapest.getPrice(), 1e-9);
        assertEquals("1 / 5", cheapest.getRanking());
    }
}
