/*
 * Encrypts text for transport and reverses it. jiami takes the GBK bytes of the text,
 * Base64-encodes them, appends a ';' terminator and 'i' filler up to a multiple of 32 characters,
 * then AES-CBC encrypts and Base64-encodes the result. jiemi runs Decrypt, cuts the text at the
 * first ';' and passes the rest to Xmlread. Encrypt and Decrypt build their key and IV from the
 * same literal strings on every call. transInputstreamToBytes buffers a whole stream in memory.
 */
package org.melrodex.pdfdroid.analysis;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES
{
	/**
	 * PKCS5 padding makes the ciphertext grow to the next multiple of 16 bytes, adding a full
	 * extra block when the input is already aligned. The result is Android Base64 DEFAULT text,
	 * which can contain line breaks.
	 */
	public static String Encrypt(byte[] sSrc) throws Exception
	{
		String cKey = "YOUR_AES_KEY_16B";
		byte[] raw = cKey.getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // "算法/模式/补码方式"
		IvParameterSpec iv = new IvParameterSpec("Aze@tmf09~SdfdsL".getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
		byte[] encrypted = cipher.doFinal(sSrc);
		byte[] b = Base64.encode(encrypted, Base64.DEFAULT);
		return new String(b);
	}

	/**
	 * Decrypts without padding removal, so any padding bytes stay at the end of the returned
	 * string. A failure in setup, decoding or decryption prints the exception and returns null.
	 */
	public static String Decrypt(String sSrc) throws Exception
	{
		try
		{
			String cKey = "YOUR_AES_KEY_16B";
			byte[] raw = cKey.getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			IvParameterSpec iv = new IvParameterSpec("Aze@tmf09~SdfdsL".getBytes());
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			byte[] encrypted1 = Xmlread.getFromBASE64Byte(sSrc);
			try
			{
				byte[] original = cipher.doFinal(encrypted1);
				return new String(original);
			}
			catch (Exception e)
			{
				System.out.println(e.toString());
				return null;
			}
		}
		catch (Exception ex)
		{
			System.out.println(ex.toString());
			return null;
		}
	}

	/**
	 * For example, a 43-character Base64 string plus ';' gives 44 characters; 44 % 32 = 12, so 20
	 * 'i' characters are added for 64 in total. An already aligned string gets no filler.
	 */
	private static byte[] coverBase64To32(byte[] ib)
	{
		byte[] ia = Base64.encode(ib, Base64.DEFAULT);
		String str = (new String(ia)) + ";";
		int len = str.length() % 32;
		System.out.println(len);
		// 转换字符串补充到32的倍数长
		if (len > 0)
		{
			int total = (32 - len);
			for (int i = 0; i < total; i++)
			{
				str += "i";
			}
		}
		return str.getBytes();
	}

	//返回的是base64,32的
	public static String jiami(String data)
	{
		// Starts empty, so a failure returns "" rather than null.
		String outputStr = "";
		try
		{
			// GBK, the charset jiemi decodes with
			ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(data.getBytes("gbk"));
			byte[] ib = transInputstreamToBytes(tInputStringStream);
			outputStr = Encrypt(coverBase64To32(ib));

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return outputStr;
	}

	public static String jiemi(String data)
	{
		String outputStr = null;
		try
		{
			ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(data.getBytes());
			byte[] ib = transInputstreamToBytes(tInputStringStream);
			String str = Decrypt(new String(ib));
			// The cut happens only when ';' is past position 0. A null from Decrypt throws here,
			// and the catch then returns null.
			if (str.indexOf(";") > 0)
			{
				int len = str.indexOf(";");
				str = str.substring(0, len);
			}
			outputStr = Xmlread.getFromBASE64String(str);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			outputStr = null;
		}
		return outputStr;
	}

	/**
	 * Copies the stream in 4 KB chunks until read returns 0 or -1. The input stream is left open,
	 * and an IOException yields null.
	 */
	public static byte[] transInputstreamToBytes(InputStream in)
	{
		ByteArrayOutputStream baos = null;
		byte[] result = null;
		try
		{
			baos = new ByteArrayOutputStream();
			byte[] buff = new byte[4 * 1024];
			int len = 0;
			while ( (len = in.read(buff, 0, buff.length)) > 0)
			{
				baos.write(buff, 0, len);
				baos.flush();
			}
			result = baos.toByteArray();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (baos != null)
				{
					baos.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

}
