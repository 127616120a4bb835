package org.emdev;

import android.content.Context;

/**
 * Holds the context that enum constants such as FB2Parsers read their resource strings from.
 */
public class BaseDroidApp {

    public static Context context;
}
