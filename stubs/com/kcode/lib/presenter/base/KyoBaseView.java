/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * the marker type of the views a presenter reports to.
 */
package com.kcode.lib.presenter.base;

/** A screen that receives a presenter's results; each sub-interface names its callbacks. */
public interface KyoBaseView {
}
