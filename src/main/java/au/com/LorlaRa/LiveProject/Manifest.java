/*
 * Holds the app's C2D_MESSAGE permission name as a constant for code references.
 */
package au.com.LorlaRa.LiveProject;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="au.com.LorlaRa.LiveProject.permission.C2D_MESSAGE";
    }
}
