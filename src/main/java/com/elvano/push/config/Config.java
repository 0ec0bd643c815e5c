/*
 * Holds a format string whose two %s slots fill in a fully qualified manager class name.
 */
package com.elvano.push.config;

public class Config {
    public static final String IMPL_PACKAGE_PATH = "com.elvano.push.%s.%sManager";
}
