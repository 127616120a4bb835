/*
 * Keeps a registry of cryptographic libraries keyed by name, and callers get a Session from it.
 * The single instance from getInstance holds a Hashtable. initialize registers a library under its
 * name, openSession looks that name up and casts the entry to Session, and finalize removes it, so
 * initialize must come before openSession for a given name. Only JSOFT_LIB gets an implementation
 * here. The private helpers compare the local host address and the current time against license
 * values.
 */
package com.lorvatix.util.pki.cipher;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.cipher.lib.JSoftLib;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/** 
 *  提供JCE加密API的加密机接口
 */
public class JCrypto
{
	public static final String JSOFT_LIB = "JSOFT_LIB";
	public static final String JHARD_LIB = "JHARD_LIB";
	public static final String PBOCHard_Lib = "PBOCHardLib";	
	
    /**
     * Created lazily in getInstance, and the method is synchronized so that concurrent first calls
     * all share one instance.
     */
    private static JCrypto jCrypto = null;
    /**
     * Maps a library name to its implementation object; a library counts as initialized exactly
     * when its name is present here.
     */
    private Hashtable htable = new Hashtable();
    
    private JCrypto(){}
    
    /** 取JCrypto实例。
     * 
     * @return JCrypto
     */
    public synchronized static JCrypto getInstance()
    {
        if(jCrypto == null){
            jCrypto = new JCrypto();
            return jCrypto;
        }
        else
            return jCrypto;
    }

    /** 初始化JCrypto类的实例。
     * 
     * @param lib
     * @return true：	初始化成功
     * @throws PKIException
     */
    public boolean initialize(String lib, Object args) throws PKIException
    {
        try{
            // Initializing a name again keeps the first instance and still reports success; a null
            // name makes the Hashtable lookup throw, which is reported as 850000.
            if (htable.containsKey(lib))
                return true;
            // Any other name, including JHARD_LIB, returns true without registering anything, so a
            // later openSession for that name throws 850002.
            if (lib.equals(JCrypto.JSOFT_LIB))
            {
                String vendor = System.getProperty("java.vm.vendor");
                String vm = System.getProperty("java.vm.version");
                htable.put(lib, new JSoftLib());

            }
            return true;
        }
        catch (Exception ex)
        {
            throw new PKIException("850000", "初始化加密设备失败 " + lib, ex);
        }
    }
   
    /** 卸载指定的加密设备的动态库
     * 
     * @param lib
     * @return true：	卸载成功
     * @throws PKIException
     */
    public boolean finalize(String lib, Object args) throws PKIException
    {
        try
        {
            // Removing a name that was never initialized also returns true; this two-argument
            // method overloads Object.finalize rather than overriding it, so the garbage collector
            // never calls it.
            if (htable.containsKey(lib))
            {
                if (lib.equals(JCrypto.JSOFT_LIB))
                {
                }
                htable.remove(lib);
            }
            return true;
        }
        catch (Exception ex)
        {
            throw new PKIException("850001", "卸载加密设备失败 " + lib, ex);
        }
    }

    /** 取指定的加密设备的加密会话。
     * 
     * @param lib
     * @return 返回加密会话句柄
     * @throws PKIException
     */
    public Session openSession(String lib) throws PKIException
    {
        Session session = (Session)htable.get(lib);
        if (session == null)
        {
            throw new PKIException("850002", "加密会话未进行初始化 " + lib);
        }
        return (session);
    }

    private void checkIP(String licenseHostIP) throws PKIException
    { 	
		try
		{	
			//检查主机的IP是否符合License中的IP
			InetAddress inetAdd = InetAddress.getLocalHost();
			String hostIP = inetAdd.getHostAddress();

	    	// Both values are trimmed, so surrounding whitespace in the license IP does not cause
	    	// a mismatch.
	    	if( ! hostIP.trim().equals(licenseHostIP.trim()) )
	    	{
	       		throw new PKIException("850003", "检查license中的IP限制失败,主机IP为:" + hostIP + ",license中IP为:" + licenseHostIP);
	    	}
		}
		catch(Exception ex)
		{
			// The method's own mismatch error is rethrown unchanged, while failures from the host
			// lookup are wrapped under the same 850003 code.
			if (ex instanceof PKIException)
				throw (PKIException)ex;
			else
				throw new PKIException("850003", "检查license中的IP限制失败:" + ex.getMessage());
		}
    }
    
    private void checkEndDate(String endDate ) throws PKIException
    {
    	try
    	{
    		//时间结尾加上 00:00:00
    		String s = endDate + " 00:00:00";
			// Appending midnight makes the license end as soon as that day begins, in the default
			// time zone that SimpleDateFormat uses.
			long licenseEndDate = formateOptTime(s);
						
	    	Date sysDate=new Date();			  		
	        long sysLong=sysDate.getTime();
			
			//声明当前时间已经超过了lieense中时间限制
			if(sysLong > licenseEndDate)
			{
				 throw new PKIException("850004", "使用期限已经超过license限制:license中有效期为" + s);
			}
    	}
    	catch(Exception ex)
    	{ 
    		if (ex instanceof PKIException)
    			throw (PKIException)ex;
    		else
    			throw new PKIException("850004", "使用期限已经超过license限制:" + ex.getMessage());
    	}
    }
    
	/**
	 * @param optTime,时间格式为 yyyy-MM-dd HH:mm:ss
	 */
    public long formateOptTime(String optTime){
		// A new formatter is created on each call because SimpleDateFormat instances must not be
		// shared between threads.
		SimpleDateFormat disDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date optDate=null;
		try
		{
			optDate=disDateFormat.parse(optTime);
		}
		catch(Exception e){}
		return optDate.getTime();
  	}
}
