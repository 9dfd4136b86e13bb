/*
 * Declares a view factory that adds nothing to CommonViewFactory.
 */
package org.zalvavo.views.factory;

import org.zalvavo.common.CommonViewFactory;

public class ItemListViewFactory extends CommonViewFactory {

}
