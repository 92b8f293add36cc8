/*
 * Declares a public class with no members.
 */
package com.elbelio.mollier_h_x;

public class DataBindingInfo {
}
