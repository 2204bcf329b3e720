package de.dorrotix.testsupport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Runs each test in the app as a device starts it: in a process of its own (a class loader of its
 * own, so the app's static singletons start empty, as they do on a device), and with the content
 * providers the manifest declares (Firebase's init provider, the FileProvider) installed before
 * the manifest's Application is created, which Robolectric leaves out unless asked.
 */
public class AppStartRunner extends RobolectricTestRunner
{
    public AppStartRunner(Class<?> testClass) throws InitializationError
    {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
    {
        // a package name no class has: it only keeps this test's sandbox apart from the others
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable
    {
        Object env = sandbox.getClass().getMethod("getTestEnvironment").invoke(sandbox);
        env.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(env, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
