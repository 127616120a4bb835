/*
 * Holds the custom push-message permission name as a string constant for code references.
 */
package com.obravik.sign;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.obravik.sign.permission.JPUSH_MESSAGE";
    }
}
