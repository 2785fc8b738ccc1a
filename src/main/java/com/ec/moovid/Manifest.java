/*
 * Holds one permission name as a string constant, nested in an inner permission class.
 */
package com.ec.moovid;

public final class Manifest{

    public static final class permission {
        public static final String C2D_MESSAGE = "com.ec.moovid.permission.C2D_MESSAGE";
    }
}
