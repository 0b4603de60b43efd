/*
 * Empty abstract class with no members, usable only as a supertype.
 */
package com.fenmevo.wisdomseal.activity;

public abstract class AbstractActivityMarker {
}
