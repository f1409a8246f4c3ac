/*
 * Two enum constants, Account and Password, for use as fixed keys.
 */
package com.aldatia.niceplaytoollist;

public enum AldaTiaToolKeys {
    Account,
    Password,
}
