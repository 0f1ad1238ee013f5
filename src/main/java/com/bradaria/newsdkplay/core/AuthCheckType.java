/*
 * Three authorization check kinds; each ordinal follows declaration order.
 */
package com.bradaria.newsdkplay.core;

public enum AuthCheckType {
    RealNameAuthStatus,
    RealNameAuth,
    HolidayCheck,
}
