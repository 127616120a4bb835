/*
 * Builds the list of connected key devices from a fixed XML description held in a string.
 * getActiveDevices parses that XML and walks each driverName element of each device. For each one
 * it creates a Java or native driver according to the language attribute, skips drivers that
 * report not connected, and wraps the rest as devices with their certificates loaded.
 */
package cfca.mobile.scap;

import android.content.Context;

import cfca.mobile.exception.CodeException;
import cfca.mobile.scap.impl.CFCAKeyDeviceImpl;
import cfca.mobile.scap.impl.CFCAKeyDriver;
import cfca.mobile.scap.impl.CFCAKeyDriverImpl_C;
import cfca.mobile.scap.impl.CFCAKeyDriverImpl_Java;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * 智能手机安全控件框架类源文件
 * 
 * 类说明：<br>
 * 
 * 这个类用于获取CFCA证书安全设备, 设备列表由内置的配置描述, 通过getActiveDevices()获取已连接的设备。
 */
public class CfcaScap {
	
	public static Context context;
	
	//手机智能证书控件配置文件
	private static String deviceConfig = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
			"<root><device><deviceType>1</deviceType><deviceName>CFCA手机证书</deviceName><driverName language=\"C\">KeyDeviceDriver</driverName></device> </root>";
	/**
	 * 提供方获取移动安全控件SDK版本号
	 * @return
	 * 		返回当前的控件SDK版本号
	 * @throws CodeException 
	 */
	public static String getVersion() throws CodeException{
		return "1.3.0.1";	
	}
	
	/**
	 * 
	 * 该函数主要用来获取在当前手机中已连接的证书设备。
	 * 
	 * @param context 系统的上下文环境，不能为null
	 * @return 返回证书设备队列,如果配置中没有设备节点，返回的list是null。
	 * 
	 */
	
    public static List<CFCAKeyDevice> getActiveDevices(Context context) throws  CodeException{	
		// Null is rejected before parsing because each created device reads its certificates
		// through this context.
		if(context == null){
			throw new CodeException(CodeException.S_INVALID_PARAMETER, "参数无效：" + "context");
		}
		//解析内置的设备配置
		InputStream inStream = new ByteArrayInputStream(deviceConfig.getBytes());
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		Document document;
		// Any builder or parse failure is reported as a library initialization failure, with the
		// cause kept.
		try {
			builder = factory.newDocumentBuilder();
			document = builder.parse(inStream);
		} catch (Exception e) {
			throw new CodeException(CodeException.S_LIB_INITIALIZATION_FAILED, "读取配置文件IO错误", e);
		}
		//获取所有的节点device
		NodeList nodelist = document.getElementsByTagName("device");
		// Stays null when the XML has no device element, and is an empty list when devices exist
		// but no driver is connected. With the built-in XML there is one device of type 1 with one
		// C driver, so the result holds one device or none.
		List<CFCAKeyDevice> deviceList = null;
		if(nodelist != null && nodelist.getLength() > 0){
			deviceList = new ArrayList<CFCAKeyDevice>();
			for(int i = 0; i < nodelist.getLength(); i++){
				Element device = (Element) nodelist.item(i);
				int deviceType = Integer.parseInt(((Element)device.getElementsByTagName("deviceType").item(0)).getFirstChild().getNodeValue());
				String deviceName = ((Element)device.getElementsByTagName("deviceName").item(0)).getFirstChild().getNodeValue();
				NodeList keyClassNames = device.getElementsByTagName("driverName");
				if(keyClassNames != null && keyClassNames.getLength() > 0){
					for(int j = 0;j < keyClassNames.getLength();j++){
						
						Element classNameNode = (Element) keyClassNames.item(j);
						// The comparisons below are case-sensitive, so only the exact values java
						// and C select a driver.
						String language = classNameNode.getAttribute("language");
						
						String driverName = classNameNode.getFirstChild().getNodeValue();
						CFCAKeyDriver driver = null;
						
						//加载驱动类JAVA版本
						if(language.equals("java")){
							try {
								 driver = new CFCAKeyDriverImpl_Java(driverName);	
								 
							} catch (Exception e) {
								throw new CodeException(CodeException.S_LIB_INITIALIZATION_FAILED, "加载驱动类" + driverName + "失败！", e);
							}
							// continue skips only this driverName entry, and any other drivers of
							// the same device are still tried.
							if(!driver.isConnected())
								continue;
						}
					  if(language.equals("C")){
						  	 driver = new CFCAKeyDriverImpl_C(driverName);
						  	if(!driver.isConnected())
								continue;
					  }
					  // Each connected driver becomes its own entry carrying the device's type and
					  // name, so one device node can yield several entries.
					  CFCAKeyDevice	keyDevice = CFCAKeyDeviceImpl.getInstance(driver, deviceType, deviceName, context);
					  deviceList.add(keyDevice);
					}
				}
			}
			
		}
		return deviceList;
		

	}
	

}
