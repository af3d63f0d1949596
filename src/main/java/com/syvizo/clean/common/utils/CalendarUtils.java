/*
 * Declares a utility class with no fields or methods.
 */
package com.syvizo.clean.common.utils;

public class CalendarUtils {

}
