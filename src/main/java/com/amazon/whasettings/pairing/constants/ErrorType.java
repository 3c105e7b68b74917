/*
 * The stored number is derived from the ordinal, so reordering or inserting constants changes the
 * meaning of numbers already in use.
 */
package com.amazon.whasettings.pairing.constants;

/**
 * The error screens of the pairing flow. ErrorFragment holds the type as its number, which is the
 * ordinal + 1 (1 creation failed, 2 deletion failed, 3 no devices, 4 unknown).
 */
public enum ErrorType {
    CREATION_FAILED,
    DELETION_FAILED,
    NO_DEVICES,
    UNKNOWN
}
