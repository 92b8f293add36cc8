/*
 * Subclasses the AndroidX FileProvider unchanged, giving the app its own provider class.
 */
package com.elbelio.mollier_h_x.helper;

public class FileProvider extends androidx.core.content.FileProvider {
}
