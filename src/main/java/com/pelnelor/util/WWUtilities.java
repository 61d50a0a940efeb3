/*
 * Empty class with only a public no-argument constructor.
 */
package com.pelnelor.util;

public class WWUtilities {

    public WWUtilities() {
    }

}
