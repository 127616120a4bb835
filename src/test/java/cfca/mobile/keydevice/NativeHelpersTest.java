package cfca.mobile.keydevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import stubs.cfca.ShadowNativeViewImageDriver;

@RunWith(RobolectricTestRunner.class)
public class NativeHelpersTest {

    @Test
    public void pictureCodeIsAcceptedOnlyForTheCodeShown() throws Exception {
        NativeViewImageDriver driver = new NativeViewImageDriver("ViewImage");
        JniResult picture = driver.getVImage();
        assertEquals(0, picture.getErrorCode());
        BufferedImage image = ImageIO.read(new ByteArrayInputStream((byte[]) picture.getResultValue()));
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);

        String shown = ShadowNativeViewImageDriver.shownCode();
        String other = String.format("%04d", (Integer.parseInt(shown) + 1) % 10000);
        assertNotEquals(0, driver.verifyVImage(other).getErrorCode());
        assertEquals(Boolean.TRUE, driver.verifyVImage(shown).getResultValue());
    }
}
