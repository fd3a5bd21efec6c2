/*
 * Runs OpenCV and JavaCPP classes outside Robolectric's sandbox class loader, and loads the native
 * OpenCV library once when the runner is built. Every test method's class-loader configuration
 * starts from the default and adds the excluded packages.
 */
package org.dorlavo.seedcounter;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner that leaves OpenCV's Java classes and JavaCPP to the normal class
 * loader. A JNI library binds to one class loader per JVM: without this, OpenCV works in
 * plain JUnit tests or in Robolectric tests of one sandbox, but not both in one surefire JVM.
 * org.opencv.android (Utils, which takes android.graphics.Bitmap) stays in the sandbox.
 */
public class OpenCvRobolectricRunner extends RobolectricTestRunner {
  public OpenCvRobolectricRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
    // Loads the native library from the normal loader, before any sandbox exists.
    org.opencv.android.OpenCVLoader.initDebug();
  }

  @Override
  protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
    InstrumentationConfiguration.Builder b =
        new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("org.bytedeco.");
    // A new OpenCV module used in tests must be added here. If it isn't, its classes load again
    // inside the sandbox and cannot bind to the native library.
    for (String p : new String[] {"core", "imgproc", "imgcodecs", "utils", "calib3d", "features2d",
        "video", "videoio", "photo", "objdetect", "ml", "dnn", "highgui", "osgi"}) {
      // The trailing dot matches the package and its subpackages only, not other packages that
      // start with the same name.
      b.doNotAcquirePackage("org.opencv." + p + ".");
    }
    return b.build();
  }
}
