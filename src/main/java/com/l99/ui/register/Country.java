/*
 * Plain data holder for one country's display name and the letter that the country list groups it
 * under.
 */
package com.l99.ui.register;

public class Country {
    private String name;
    private char letter;

    public String getName() {
        return name;
    }

    public char getLetter() {
        return letter;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLetter(char letter) {
        this.letter = letter;
    }
}
