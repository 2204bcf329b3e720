package de.dorrotix.testsupport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * As NewProcessRunner (each test starts the app in a process of its own), with jakarta.mail kept in
 * one class loader as MailTestRunner keeps it, for tests that start the app and use mail.
 */
public class MailProcessRunner extends NewProcessRunner
{
    public MailProcessRunner(Class<?> testClass) throws InitializationError
    {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
    {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("jakarta.").build();
    }
}
