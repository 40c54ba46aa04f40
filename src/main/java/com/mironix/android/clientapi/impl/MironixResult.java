/*
 * Mutable result holder that exposes IMironixResult getters. MironixCommonData uses its setters to
 * fill it from an activity result intent or to mark an ERROR with a description. Fields that are
 * not set keep Java defaults: status, the strings and amount stay null, and quantity stays 0.
 */
package com.mironix.android.clientapi.impl;

import com.mironix.android.clientapi.IMironixResult;
import com.mironix.android.clientapi.MironixStatus;

public class MironixResult implements IMironixResult
{
    private MironixStatus status;
    private String transactionId;
    /**
     * Stays 0 when the intent gives no timestamp or one that fails to parse as a long.
     */
    private long timestamp;
    private String description;
    private int quantity;
    /**
     * A boxed Double, so an absent or unparsable amount is null rather than 0.0. Quantity, by
     * contrast, cannot tell missing from zero.
     */
    private Double amount;
    private String receiptCode;
    private String extraInfo1;
    private String extraInfo2;
    /**
     * The unparsed "result" extra, kept alongside the split fields.
     */
    private String rawResult;

    /**
     * Sets timestamp to 0 explicitly, which matches its default.
     */
    public MironixResult()
    {
        timestamp = 0L;
    }

    @Override
    public String getTransactionId() 
    {
        return transactionId;
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setStatus(MironixStatus status)
    {
        this.status = status;
    }

    public void setAmount(Double amount)
    {
        this.amount = amount;
    }

    public void setRawResult(String rawResult)
    {
        this.rawResult = rawResult;
    }

    @Override
    public MironixStatus getStatus()
    {
        return status;
    }

    public void setTransactionId(String transactionId)
    {
        this.transactionId = transactionId;
    }

    @Override
    public long getTimestamp()
    {
        return timestamp;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    @Override
    public int getQuantity()
    {
        return quantity;
    }

    public void setReceiptCode(String receiptCode)
    {
        this.receiptCode = receiptCode;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    public void setExtraInfo1(String extraInfo)
    {
        extraInfo1 = extraInfo;
    }

    @Override
    public String getReceiptCode()
    {
        return receiptCode;
    }

    public void setExtraInfo2(String extraInfo)
    {
        extraInfo2 = extraInfo;
    }

    @Override
    public Double getAmount()
    {
        return amount;
    }

    @Override
    public String getExtraInfo1()
    {
        return extraInfo1;
    }

    @Override
    public String getExtraInfo2()
    {
        return extraInfo2;
    }
}
