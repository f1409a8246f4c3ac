/*
 * Holds the tools package version as a compile-time constant.
 */
package com.mitanix.tools.base;

public class VersionInfo {
    public static final String TOOLS_VERSION = "1.0.3";

}
