/*
 * Declares a single conversion from a File to an untyped result object.
 */
package app.measure;

import java.io.File;

public interface FileConverter
{
    public Object convert (File file);
}
