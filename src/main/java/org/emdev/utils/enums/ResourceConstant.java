package org.emdev.utils.enums;

/**
 * A constant whose value is a resource string.
 */
public interface ResourceConstant {

    String getResValue();
}
