/*
 * Describes a light mode's swatch: parallel arrays of colour ints and their gradient stop
 * positions, plus a border colour, text colour and border width.
 */
package com.garvovex.intellicenter2.application.model;

public class LightBackgroundColor {

    private final int[] colors;
    private final float[] positions;
    private int borderColor;
    private int texColor;
    private int borderWidth;

    public LightBackgroundColor(int[] colors, float[] positions) {
        this.colors = colors;
        this.positions = positions;

        // The check runs after assignment, and mismatched lengths throw, so each colour has
        // exactly one stop. Both arrays are kept by reference, not copied.
        if (this.colors.length != this.positions.length) {
            throw new IllegalStateException("Colors an position arrays must be equal lengths");
        }
        // Defaults: border 0x00 (alpha zero), opaque white text, no border width.
        this.borderColor = 0x00;
        this.texColor    = 0xffffffff;
        this.borderWidth = 0;
    }

    public int[] getColors() {
        return this.colors;
    }

    public float[] getColorPositions() {
        return this.positions;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    public void setTexColor(int color) {
        this.texColor = color;
    }

    public void setBorderWidth(int width) {
        this.borderWidth = width;
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public int getTexColor() {
        return this.texColor;
    }


    public int getBorderWidth() {
        return this.borderWidth;
    }



}
