/*
 * Declares an empty abstract class with no members.
 */
package org.zalvavo.common;

public abstract class CommonViewFactory
{
}
