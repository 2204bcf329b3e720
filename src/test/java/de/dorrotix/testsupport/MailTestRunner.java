package de.dorrotix.testsupport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for tests that send or receive mail. Robolectric leaves com.sun.* (the
 * jakarta.mail implementation) to the system class loader but loads jakarta.* itself, so the
 * implementation's Transport and Store would not be the API's; jakarta.* stays with the system
 * class loader here too. Robolectric caches sandboxes by a configuration whose equality ignores the
 * packages not acquired, so a class not acquired is named as well: it keeps this sandbox apart from
 * the default one that earlier tests made.
 */
public class MailTestRunner extends RobolectricTestRunner {

    public MailTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("jakarta.")
                .doNotAcquireClass("jakarta.mail.Session").build();
    }
}
