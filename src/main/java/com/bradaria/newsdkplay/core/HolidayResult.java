/*
 * Immutable wrapper around one boolean, isLegal, set only in the constructor, with value equality
 * and a hash of 1 for true and 0 for false.
 */
package com.bradaria.newsdkplay.core;

import org.jetbrains.annotations.Nullable;

public final class HolidayResult {
    private boolean isLegal;

    public final boolean isLegal() {
        return this.isLegal;
    }

    public HolidayResult(boolean isLegal) {
        this.isLegal = isLegal;
    }

    /**
     * Two results are equal exactly when their isLegal flags match, so every true result equals
     * every other true result.
     */
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof HolidayResult) {
                HolidayResult result = (HolidayResult)other;
                if (this.isLegal == result.isLegal) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        boolean legal = this.isLegal;
        int legalHash = legal ? 1 : (legal ? 1 : 0);
        return legalHash;
    }

    public String toString() {
        return "HolidayResult(isLegal=" + this.isLegal + ")";
    }
}
