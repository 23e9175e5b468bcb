package com.welvelio.adsplugin.ads;

/**
 * Layout of a native ad: StyleNull picks the layout by height, the others are the game layouts.
 */
public enum NativeStyle {
    StyleNull,
    Style1,
    Style2,
    Style3,
    Style4,
    StyleForTranslate
}
