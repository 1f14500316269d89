package com.dratedex.middleware;

/**
 * The result of a call that returns nothing.
 */
public class Null {
}
