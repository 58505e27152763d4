/*
 * Runs two Robolectric checks against the test application: ViewInjector.verify must return
 * normally for it, and AppVerifier.verify must throw a RuntimeException.
 */
package app.verify;

import app.verify.ads.AppVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageChecksTest {

    @Test
    public void viewInjectorAcceptsTheAppsOwnPackage() {
        ViewInjector.verify(RuntimeEnvironment.getApplication());
    }

    /**
     * The expected attribute passes this test only when the RuntimeException escapes; a normal
     * return fails it.
     */
    @Test(expected = RuntimeException.class)
    public void appVerifierRefusesThePackageItDoesNotName() {
        AppVerifier.verify(RuntimeEnvironment.getApplication());
    }
}
