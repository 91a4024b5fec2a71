package com.garnovex.utils;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads com.sun.* classes in its sandbox, so the com.sun.pdfview stand-ins would
 * link against Bitmap from outside it. This runner loads them inside the sandbox too.
 */
public class PdfTestRunner extends RobolectricTestRunner {
    /**
     * Robolectric hands the test class here; all sandbox setup stays with the superclass.
     */
    public PdfTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Seeding the builder with the default configuration keeps every default list, so only
        // acquisition changes below.
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                return name.startsWith("com.sun.pdfview.") || super.shouldAcquire(name);
            }
        };
    }
}
