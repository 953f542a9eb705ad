package pl.fenvidor.util.log;

import java.awt.Color;

/**
 * Kolory IRC, indeksowane numerem z kodu sterującego koloru.
 */
public class LogColors {

    /**
     * Sixteen entries, indexes 0 to 15; any other index throws ArrayIndexOutOfBoundsException.
     * Index 4 is the 255,0,0 red that the log pane test expects for SEVERE.
     */
    public static final Color[] indexedColors = {
        new Color(255, 255, 255), // 0 biały
        new Color(0, 0, 0), // 1 czarny
        new Color(0, 0, 127), // 2 granatowy
        new Color(0, 147, 0), // 3 zielony
        new Color(255, 0, 0), // 4 czerwony
        new Color(127, 0, 0), // 5 brązowy
        new Color(156, 0, 156), // 6 fioletowy
        new Color(252, 127, 0), // 7 pomarańczowy
        new Color(255, 255, 0), // 8 żółty
        new Color(0, 252, 0), // 9 jasnozielony
        new Color(0, 147, 147), // 10 morski
        new Color(0, 255, 255), // 11 błękitny
        new Color(0, 0, 252), // 12 niebieski
        new Color(255, 0, 255), // 13 różowy
        new Color(127, 127, 127), // 14 szary
        new Color(210, 210, 210) // 15 jasnoszary
    };
}
