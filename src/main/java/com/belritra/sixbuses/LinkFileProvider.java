/*
 * Subclasses FileProvider without adding any behaviour of its own.
 */
package com.belritra.sixbuses;

import androidx.core.content.FileProvider;

public class LinkFileProvider extends FileProvider {
}
