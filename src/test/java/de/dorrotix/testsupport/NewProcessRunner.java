package de.dorrotix.testsupport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * As AppStartRunner, and each test starts the app in a process of its own: a class loader of its
 * own, so the app's static singletons (settings, repos and their owner, the database, the
 * drawers) start empty, as they do when a device starts the app.
 */
public class NewProcessRunner extends AppStartRunner
{
    public NewProcessRunner(Class<?> testClass) throws InitializationError
    {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
    {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage(processOf(method))
                .build();
    }

    /** A package name no class has: it only keeps the test's sandbox apart from the others. */
    static String processOf(FrameworkMethod method)
    {
        return "process." + method.getDeclaringClass().getName() + "." + method.getName();
    }
}
