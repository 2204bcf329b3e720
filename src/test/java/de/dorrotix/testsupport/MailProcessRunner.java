package de.dorrotix.testsupport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * As MailTestRunner, and each test starts the app in a process of its own, as NewProcessRunner
 * does: the app's static singletons (settings, repos, listeners) start empty and leave nothing to
 * the other mail tests.
 */
public class MailProcessRunner extends MailTestRunner
{
    public MailProcessRunner(Class<?> testClass) throws InitializationError
    {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
    {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage(NewProcessRunner.processOf(method))
                .build();
    }
}
