package de.dorrotix.testsupport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runner for tests that reach Exchange through ews-java-api (as MailTestRunner). The framework jar
 * Robolectric loads holds its own org.apache.http.* classes, older than the httpclient/httpcore
 * 4.4.x that ews-java-api is built against (a device build has the same clash: see README), so the
 * library's versions are loaded from the class path here. As MailProcessRunner, each test starts
 * the app in a process (class loader) of its own.
 */
public class EwsTestRunner extends MailProcessRunner {

    public EwsTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
    }
}
