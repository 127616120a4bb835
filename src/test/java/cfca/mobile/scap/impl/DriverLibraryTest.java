/*
 * Checks that building the key driver on a plain JVM, where its native library cannot load, is
 * reported as a CodeException with the library-initialization code and the UnsatisfiedLinkError
 * kept as its cause.
 */
package cfca.mobile.scap.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cfca.mobile.exception.CodeException;

import org.junit.Test;

/** Off Robolectric, where System.loadLibrary is real and the device's library is absent. */
public class DriverLibraryTest {

    @Test
    public void missingDriverLibraryFailsAsLibraryInitialization() {
        try {
            new CFCAKeyDriverImpl_C("KeyDeviceDriver");
            fail("the library is not on this machine");
        } catch (CodeException e) {
            assertEquals(CodeException.S_LIB_INITIALIZATION_FAILED, e.getCode());
            assertTrue(e.getCause() instanceof UnsatisfiedLinkError);
        }
    }
}
