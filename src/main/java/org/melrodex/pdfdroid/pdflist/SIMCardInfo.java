/*
 * Wraps the system TelephonyManager, fetched once in the constructor, and answers SIM queries
 * through it: the serial number, the line number and a carrier name derived from the subscriber
 * id.
 */
package org.melrodex.pdfdroid.pdflist;

import android.content.Context;
import android.telephony.TelephonyManager;

/** 
 * 获取SIM卡信息 
 */  
  
public class SIMCardInfo   
{  
    private String IMSI;  
    private TelephonyManager telephonyManager;  
    public String getSimSerialNumber() {
    	return telephonyManager.getSimSerialNumber();
    }
    public SIMCardInfo(Context context)   
    {  
        telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
    }  
    public String getNativePhoneNumber()   
    {  
    	
        return telephonyManager.getLine1Number();
    }  
    //获取运营商名称  
    public String getProvidersName()   
    {  
        String ProvidersName = null;  
        // Each call overwrites the IMSI field; a null id returns null at once.
        IMSI = telephonyManager.getSubscriberId();
        System.out.println(IMSI);
        if (IMSI == null)
        {
            return ProvidersName;
        }
        // The first five digits are the country and network code, so 46001 picks the second name;
        // any other prefix leaves the result null.
        if (IMSI.startsWith("46000") || IMSI.startsWith("46002"))   
        {  
            ProvidersName = "中国移动";  
        }else if(IMSI.startsWith("46001"))   
        {  
            ProvidersName = "中国联通";  
        }else if(IMSI.startsWith("46003"))   
        {  
            ProvidersName = "中国电信";  
        }  
        return ProvidersName;
    }  
  
}
