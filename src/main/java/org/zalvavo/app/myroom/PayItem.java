/*
 * Serializable data record with a payment_id, title and detail, myro and gem amounts defaulting to
 * 0, five nullable item slots and a loaded_list flag; it has no behaviour.
 */
package org.zalvavo.app.myroom;

import java.io.Serializable;

public class PayItem implements Serializable {
    public String payment_id;

    public String title;

    public String detail;
    
    /**
     * 費用
     */
    public Integer myro = 0;
    public Integer gem = 0;

    /**
     * アイテム1-5まで
     */
    public String item_1 = null;
    public String item_2 = null;
    public String item_3 = null;
    public String item_4 = null;
    public String item_5 = null;
    public boolean loaded_list = false;
}
