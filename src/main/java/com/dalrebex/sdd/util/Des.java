/*
 * Declares an empty class with no members.
 */
package com.dalrebex.sdd.util;

public class Des {
}
