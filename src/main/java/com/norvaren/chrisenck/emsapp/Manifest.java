/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package com.norvaren.chrisenck.emsapp;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.norvaren.chrisenck.emsapp.permission.C2D_MESSAGE";
    }
}
