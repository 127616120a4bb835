/*
 * Turns a numeric status code from the fingerprint library into a readable Chinese message with
 * the code appended, so callers can log or show any result value without their own lookup table.
 */
package com.lordalia.fingerprint;

public class FPError {
	/**
	 * A single switch picks the text, and the method always returns a non-null string; for example
	 * GetError(8) gives the mismatch message followed by "[8]".
	 */
	public static String GetError(int nCode) {
		String strText;
		switch (nCode) {
		case 0:
			strText = "执行成功";
			break;
		case 0x1:
			strText = "数据包接收错误";
			break;
		case 0x2:
			strText = "传感器上没有手指";
			break;
		case 0x3:
			strText = "录入指纹图象失败";
			break;
		case 0x4:
			strText = "指纹太淡";
			break;
		case 0x5:
			strText = "指纹太糊";
			break;
		case 0x6:
			strText = "指纹太乱";
			break;
		case 0x7:
			strText = "指纹特征点太少";
			break;
		case 0x8:
			strText = "指纹不匹配";
			break;
		case 0x9:
			strText = "没搜索到指纹";
			break;
		case 0xa:
			strText = "特征合并失败";
			break;
		case 0xb:
			strText = "地址号超出指纹库范围";
			break;
		case 0xc:
			strText = "从指纹库读模板出错";
			break;
		case 0xd:
			strText = "上传特征失败";
			break;
		case 0xe:
			strText = "模块不能接收后续数据包";
			break;
		case 0xf:
			strText = "上传图象失败";
			break;
		case 0x10:
			strText = "删除模板失败";
			break;
		case 0x11:
			strText = "清空指纹库失败";
			break;
		case 0x12:
			strText = "不能进入休眠";
			break;
		case 0x13:
			strText = "口令不正确";
			break;
		case 0x14:
			strText = "系统复位失败";
			break;
		case 0x15:
			strText = "无效指纹图象";
			break;
		case 0x16:
			strText = "在线升级失败";
			break;
		case 0x17:
			strText = "残留或未移动";
			break;
		case 0x18:
			strText = "表示读写FLASH出错";
			break;
		case 0x19:
			strText = "未定义错误";
			break;
		case 0x1a:
			strText = "无效寄存器号";
			break;
		case 0x1b:
			strText = "寄存器设定内容错误号";
			break;
		case 0x1c:
			strText = "记事本页码指定错误";
			break;
		case 0x1d:
			strText = "端口操作失败";
			break;
		case 0x1e:
			strText = "自动注册（enroll）失败";
			break;
		case 0x1f:
			strText = "指纹库满";
			break;
		case 0x20:
			strText = "空操作";
			break;
		// Codes from 0xf0 up form a separate band for follow-up packet replies and internal flash
		// writing, apart from the 0x00 to 0x20 module status codes above.
		case 0xf0:
			strText = "有后续数据包的指令，正确接收后用0xf0应答";
			break;
		case 0xf1:
			strText = "有后续数据包的指令，命令包用0xf1应答";
			break;
		case 0xf2:
			strText = "表示烧写内部FLASH时，校验和错误";
			break;
		case 0xf3:
			strText = "表示烧写内部FLASH时，包标识错误";
			break;
		case 0xf4:
			strText = "表示烧写内部FLASH时，包长度错误";
			break;
		case 0xf5:
			strText = "表示烧写内部FLASH时，代码长度太长";
			break;
		case 0xf6:
			strText = "表示烧写内部FLASH时，烧写FLASH失败";
			break;
		// Codes 0x101 and above describe host-side driver, transfer, packet-encoding, buffer and
		// file failures rather than replies from the module.
		case 0x101:
			strText = "驱动初始化失败";
			break;
		case 0x102:
			strText = "驱动打开失败";
			break;
		case 0x103:
			strText = "驱动打开失败";
			break;
		case 0x104:
			strText = "驱动未打开";
			break;
		case 0x105:
			strText = "连接内核驱动失败";
			break;
		case 0x106:
			strText = "获取驱动列表失败";
			break;
		case 0x107:
			strText = "获取驱动描叙失败";
			break;
		case 0x200:
			strText = "传输数据失败";
			break;
		case 0x301:
			strText = "应答包校验出错";
			break;
		case 0x302:
			strText = "命令编码失败";
			break;
		case 0x303:
			strText = "数据缓冲区太小";
			break;
		case 0x304:
			strText = "打开文件失败";
			break;

		// Any unlisted value falls here, including negatives and the gaps between bands.
		default:
			strText = "未知错误";
			break;
		}
		// The code is concatenated in decimal, so 0x101 shows as "[257]".
		return strText + "[" + nCode + "]";
	}
}
