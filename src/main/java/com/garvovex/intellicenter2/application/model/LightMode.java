/*
 * Represents one light mode, keyed by a single flag character. The constructor stores code and
 * name, then calls setColor, which picks a background swatch from the flag and may override
 * isColor. equals and hashCode use only the flag, and toString shows the name.
 */
package com.garvovex.intellicenter2.application.model;

public class LightMode {

    private final Character     flag;
    private final String        name;
    private final String        code;
    private LightBackgroundColor backgroundColor;
    private Boolean              isColor;

    /**
     * flag must be non-null, because the switch in setColor unboxes the Character and throws
     * NullPointerException. The isColor argument is overwritten for flags 'i', 'w' and 'D'.
     */
    public LightMode(Character flag, String code, String name, Boolean isColor) {
        this.flag       = flag;
        this.name       = name;
        this.code       = code;
        this.isColor    = isColor;
        this.setColor();
    }

    public String getFlag() {
        return this.flag.toString();
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }


    public Boolean isColor() {
        return this.isColor;
    }

    private void setColor() {
        // Cases are case-sensitive, so 'b' and 'B', or 's' and 'S', get different swatches.
        // Several pairs of flags share one case.
        switch(this.flag) {
            case 'i':
                // White fill with black border and text, since the default white text would not
                // show on it. 'w' repeats this and also forces isColor true.
                this.backgroundColor = new LightBackgroundColor( new int[]{ 0xffffffff }, new float[]{ 1.00f });
                this.backgroundColor.setBorderColor(0xff000000);
                this.backgroundColor.setTexColor(0xff000000);
                this.isColor         = true;
                break;
            case 'q':
                this.backgroundColor = new LightBackgroundColor( new int[]{ 0xff5979bb }, new float[]{ 1.00f });
                break;
            case 's':
                // Gradients spread their stops from 0 to 1. Three colours sit at 0, 0.5 and 1. The
                // nine stops for 'a' step by 0.125, and the seven for 'S' by about 0.166.
                this.backgroundColor = new LightBackgroundColor( new int[]{ 0xff7fc99b, 0xff938fc6, 0xff74d0ed }, new float[]{ 0.00f, 0.50f, 1.00f } );
                break;
            case 'y':
                this.backgroundColor = new LightBackgroundColor( new int[]{ 0xff5dbf8c, 0xffb8d979, 0xfff08f67 }, new float[]{ 0.00f, 0.50f, 1.00f } );
                break;
            case 'B':
            case 'l':
                this.backgroundColor = new LightBackgroundColor( new int[]{ 0xff0c3471 }, new float[]{ 1.00f });
                break;
            case 'g':
            case 'n':
                this.backgroundColor = new LightBackgroundColor( new int[]{ 0xff64a70b }, new float[]{ 1.00f });
                break;
            case 'e':
            case 'R':
                this.backgroundColor = new LightBackgroundColor( new int[]{ 0xffff3519 }, new float[]{ 1.00f });
                break;
            case 'G':
                this.backgroundColor = new LightBackgroundColor( new int[]{ 0xff9fcc14 }, new float[]{ 1.00f });
                break;
            case 'b':
                this.backgroundColor = new LightBackgroundColor( new int[]{ 0xff9acc59, 0xffe08982, 0xffe7322f, 0xff9acc59, 0xffe8882c, 0xfff0c12f, 0xffe7322f, 0xff9acc59 }, new float[]{ 0.000f, 0.144f, 0.288f, 0.432f, 0.576f, 0.720f, 0.864f, 1.000f } );
                break;
            case 'a':
                this.backgroundColor = new LightBackgroundColor( new int[]{ 0xfffff0da, 0xff006399, 0xfffff0da, 0xff006399, 0xffd52e5f, 0xfffff0da, 0xff006399, 0xffd52e5f, 0xfffff0da }, new float[]{ 0.000f, 0.125f, 0.250f, 0.375f, 0.500f, 0.625f, 0.750f, 0.875f, 1.000f } );
                break;
            case 'M':
                this.backgroundColor = new LightBackgroundColor( new int[]{ 0xffe7322f, 0xffe08982, 0xff7d77b7, 0xff00afaf, 0xffe7322f }, new float[]{ 0.000f, 0.250f, 0.500f, 0.750f, 1.000f } );
                break;
            case 'L':
                this.backgroundColor = new LightBackgroundColor( new int[]{ 0xffff4930 }, new float[]{ 1.00f });
                break;
            case 'S':
                this.backgroundColor = new LightBackgroundColor( new int[]{ 0xfffdba56, 0xffd3535c, 0xff683b93, 0xffea832a, 0xff7c73b4, 0xfff6644e, 0xfffdbf63  }, new float[]{ 0.000f, 0.166f, 0.332f, 0.498f, 0.664f, 0.830f, 1.000f });
                break;
            case 'A':
            case 'T':
                this.backgroundColor = new LightBackgroundColor( new int[]{ 0xffec008b }, new float[]{ 1.00f });
                break;
            case 'o':
                this.backgroundColor = new LightBackgroundColor( new int[]{ 0xfffff165, 0xff1da453, 0xff2e3192 }, new float[]{ 0.00f, 0.50f, 1.00f } );
                break;
            case 'w':
                this.backgroundColor = new LightBackgroundColor( new int[]{ 0xffffffff }, new float[]{ 1.00f });
                this.backgroundColor.setBorderColor(0xff000000);
                this.backgroundColor.setTexColor(0xff000000);
                this.isColor         = true;
                break;
            case 'D':
                // No background colour for this mode
                this.isColor         = false;
                break;
            default:
                // Any unlisted flag gets a single grey stop and keeps the isColor value passed in.
                this.backgroundColor = new LightBackgroundColor( new int[]{ 0xffbbbbbb }, new float[]{ 1.00f });
                break;
        }
    }

    public LightBackgroundColor getBackgroundColor() {
        return this.backgroundColor;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LightMode lightMode = (LightMode) o;

        // Two modes with the same flag are equal even when their names or codes differ.
        return !(this.flag != null ? !this.flag.equals(lightMode.flag) : lightMode.flag != null);

    }

    @Override
    public int hashCode() {
        return this.flag != null ? this.flag.hashCode() : 0;
    }

    @Override
    public String toString() {
        return this.getName();
    }

}
