/*
 * Declares no members, so it serves only as a type tag for implementing classes.
 */
package com.nordenor.autolayout.config;

public interface UseLandscape {
}
