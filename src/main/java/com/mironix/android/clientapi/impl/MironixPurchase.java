/*
 * Purchase value object holding a product id and name plus a map of extra parameters keyed by
 * PurchaseParam.
 */
package com.mironix.android.clientapi.impl;

import com.mironix.android.clientapi.IMironixPurchase;
import com.mironix.android.clientapi.PurchaseParam;

import java.util.HashMap;
import java.util.Map;

public class MironixPurchase implements IMironixPurchase
{
    private final String productId;
    private final String productName;
    private final Map params = new HashMap();

    public MironixPurchase(String productId, String productName)
    {
        this.productId = productId;
        this.productName = productName;
    }

    @Override
    public String getProductId()
    {
        return productId;
    }

    /**
     * Takes any object, but values are stored under PurchaseParam keys, so only an equal
     * PurchaseParam finds a value. Anything else returns null.
     */
    @Override
    public String getParam(Object name)
    {
        return (String)params.get(name);
    }

    @Override
    public void putParam(PurchaseParam name, String value)
    {
        params.put(name, value);
    }

    @Override
    public String getProductName()
    {
        return productName;
    }

    /**
     * Prints only the parameter map, not the product id or name.
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("MironixPurchase");
        sb.append("{params=").append(params);
        sb.append('}');
        return sb.toString();
    }
}
