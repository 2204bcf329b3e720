package de.dorrotix.testsupport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Runs a test in the app as a device starts it: before the manifest's Application is created, the
 * content providers the manifest declares are installed (Firebase's init provider, the
 * FileProvider), which Robolectric leaves out unless asked.
 */
public class AppStartRunner extends RobolectricTestRunner
{
    public AppStartRunner(Class<?> testClass) throws InitializationError
    {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable
    {
        Object env = sandbox.getClass().getMethod("getTestEnvironment").invoke(sandbox);
        env.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(env, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
