package org.melrodex.pdfdroid.entiy;

/**
 * One certificate of a CertListInfo list.
 */
public class CertInfo {
}
