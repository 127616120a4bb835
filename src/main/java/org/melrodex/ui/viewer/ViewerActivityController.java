package org.melrodex.ui.viewer;

/**
 * What the open viewer holds for its helpers: the certificate handed to it and its password.
 */
public class ViewerActivityController {

    public static String certPassword;

    public static byte[] pfxData;
}
