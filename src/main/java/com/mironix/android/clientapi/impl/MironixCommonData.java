/*
 * Turns an activity result into a MironixResult and maps running-type names to the URLSource enum.
 * handleActivityResult accepts only request code 123 with result code 90 and then unpacks the
 * intent's extras through parseResultIntent. Any other combination yields an ERROR result whose
 * description names the codes. tempFileName is shared state written by FileManager when it saves a
 * download.
 */
package com.mironix.android.clientapi.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mironix.android.clientapi.IMironixResult;
import com.mironix.android.clientapi.MironixStatus;

public class MironixCommonData {

    public static String tempFileName="";
    private static URLSource runningType=URLSource.LIVE;

    public static class CommonParamName
    {
    }

    public enum URLSource {DEVELOPMENT,STAGING,LIVE};

    public static IMironixResult handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        MironixResult mironixResult = new MironixResult();
        // For request 123 with result 7, the description reads "Unknown activity resultCode: 7".
        if(requestCode == 123)
        {
            Log.v("requestCode", ""+requestCode);
            if(resultCode == 90)
            {
                Log.e("resultCode", ""+resultCode);
                mironixResult = parseResultIntent(data);
            }
            else
            {
                Log.v("resultCode", "Unknown activity  resultCode: " + resultCode);
                mironixResult.setStatus(MironixStatus.ERROR);
                mironixResult.setDescription("Unknown activity resultCode: " + resultCode);
            }
        }
        else // requestCode != 123
        {
            Log.v("requestCode", "Unknown activity requestCode: " + requestCode);
            Log.v("resultCode", "Unknown activity  resultCode: " + resultCode);
            mironixResult.setStatus(MironixStatus.ERROR);
            mironixResult.setDescription("Unknown activity requestCode: " + requestCode + " and resultCode: " + resultCode);
        } // else of requestCode == 123

        return mironixResult;
    }

    /**
     * Uses an exact, case-sensitive comparison: "LIVE" maps to LIVE, while "live", an empty string
     * or null all give null.
     */
    public static URLSource parseUrlSource(String s)
    {
        if("DEVELOPMENT".equals(s))
        {
            return URLSource.DEVELOPMENT;
        }
        if("STAGING".equals(s))
        {
            return URLSource.STAGING;
        }
        if("LIVE".equals(s))
        {
            return URLSource.LIVE;
        }

        return null;
    }

    /**
     * Reads the raw "result" extra. If the "resultList" array is present, it takes nine positions
     * in order: transaction id, status, timestamp, description, quantity, amount, receipt code and
     * two extra-info values. The array must have at least nine elements, and a missing array
     * leaves status null.
     */
    private static MironixResult parseResultIntent(Intent data)
    {
        MironixResult mironixResult = new MironixResult();
        mironixResult.setRawResult(data.getStringExtra("result"));
        String[] resultListArray = data.getStringArrayExtra("resultList");
        if(resultListArray != null)
        {
            mironixResult.setTransactionId(resultListArray[0]);
            mironixResult.setStatus(MironixStatus.fromString(resultListArray[1]));
            // Empty numeric fields are skipped and unparsable ones are caught, so "abc" at
            // position 2 leaves timestamp at 0.
            if(!TextUtils.isEmpty(resultListArray[2]))
            {
                try
                {
                    mironixResult.setTimestamp(Long.parseLong(resultListArray[2]));
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            mironixResult.setDescription(resultListArray[3]);
            if(!TextUtils.isEmpty(resultListArray[4]))
            {
                try
                {
                    mironixResult.setQuantity(Integer.parseInt(resultListArray[4]));
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            if(!TextUtils.isEmpty(resultListArray[5]))
            {
                try
                {
                    mironixResult.setAmount(Double.valueOf(resultListArray[5]));
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            mironixResult.setReceiptCode(resultListArray[6]);
            mironixResult.setExtraInfo1(resultListArray[7]);
            mironixResult.setExtraInfo2(resultListArray[8]);
        }

        return mironixResult;
    }


}
