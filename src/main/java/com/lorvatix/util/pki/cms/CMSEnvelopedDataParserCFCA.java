/*
 * Decrypts a CMS enveloped-data message for a recipient that holds a private key. Either
 * constructor parses the envelope, from a stream or a byte array, into the parser kept in one
 * field. Both getContent methods read from that parser, take only the first recipient entry,
 * convert the key with Parser.convertKey and decrypt with the "BC" provider. One returns the
 * plaintext as bytes and the other appends it to a file. Failures are rethrown as PKIException:
 * 850644 for loading, 850645 for decrypting and 850646 when there is no recipient.
 */
package com.lorvatix.util.pki.cms;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.cipher.JKey;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.NoSuchProviderException;
import java.util.Collection;
import java.util.Iterator;

public class CMSEnvelopedDataParserCFCA
{
	private CMSEnvelopedDataParser ep = null;

	public CMSEnvelopedDataParserCFCA(InputStream envelopedData)
		throws PKIException
	{
		try
		{
			ep = new CMSEnvelopedDataParser(envelopedData);
		}
		catch (IOException ex)
		{
			// IOException and CMSException both map to the same load-failure code, 850644.
			throw new PKIException("850644", "加载数字信封数据失败", ex);
		}
		catch (CMSException ex)
		{
			throw new PKIException("850644", "加载数字信封数据失败", ex);
		}
	}

	public CMSEnvelopedDataParserCFCA(byte[] envData)
		throws PKIException
	{
		try
		{
			ep = new CMSEnvelopedDataParser(envData);
		}
		catch (IOException ex)
		{
			throw new PKIException("850644", "加载数字信封数据失败", ex);
		}
		catch (CMSException ex)
		{
			throw new PKIException("850644", "加载数字信封数据失败", ex);
		}
	}

	public byte[] getContent(JKey reciPriKey)
		throws PKIException
	{
		RecipientInformationStore recipients = ep.getRecipientInfos();
		Collection c = recipients.getRecipients();
		Iterator it = c.iterator();

		// Only the first recipient entry is tried, so a key that matches a later entry is not
		// checked here; an empty recipient store gives code 850646.
		if (it.hasNext())
		{
			RecipientInformation recipient = (RecipientInformation)it.next();
			Key jReciPriKey = Parser.convertKey(reciPriKey);
			try
			{
				CMSTypedStream recData = recipient.getContentStream(jReciPriKey, "BC");
				InputStream in = recData.getContentStream();

				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				int ch;
				// Reads one byte at a time until read returns -1, so the whole plaintext is held
				// in memory before it is returned.
				while ((ch = in.read()) >= 0)
				{
					bOut.write(ch);
				}
				return bOut.toByteArray();
			}
			catch (NoSuchProviderException ex)
			{
				throw new PKIException("850645", "解析数字信封中的明文失败", ex);
			}
			catch (CMSException ex)
			{
				throw new PKIException("850645", "解析数字信封中的明文失败", ex);
			}
			catch (IOException ex)
			{
				throw new PKIException("850645", "解析数字信封中的明文失败", ex);
			}

		}
		else
		{
			throw new PKIException("850646", "解析数字信封中的明文失败，没有待解析的明文");
		}
	}

	public void getContent(JKey reciPriKey, String srcFilePath)
		throws PKIException
	{
		RecipientInformationStore recipients = ep.getRecipientInfos();
		Collection c = recipients.getRecipients();
		Iterator it = c.iterator();

		if (it.hasNext())
		{
			RecipientInformation recipient = (RecipientInformation)it.next();
			Key jReciPriKey = Parser.convertKey(reciPriKey);
			try
			{
				CMSTypedStream recData = recipient.getContentStream(jReciPriKey, "BC");
				InputStream in = recData.getContentStream();

				// Append the decrypted content to the target file
				FileOutputStream fos = new FileOutputStream(srcFilePath, true);
				// Copies in 32 KiB chunks (1024 * 32 = 32768 bytes) and writes only the len bytes
				// that each read returned.
				byte[] buff = new byte[1024 * 32];
				while (true)
				{
					int len = in.read(buff);
					if (len < 0)
					{
						break;
					}
					fos.write(buff, 0, len);
				}

				in.close();
				fos.flush();
				fos.close();
			}
			catch (NoSuchProviderException ex)
			{
				throw new PKIException("850645", "解析数字信封中的明文失败", ex);
			}
			catch (CMSException ex)
			{
				throw new PKIException("850645", "解析数字信封中的明文失败", ex);
			}
			catch (IOException ex)
			{
				throw new PKIException("850645", "解析数字信封中的明文失败", ex);
			}

		}
		else
		{
			throw new PKIException("850646", "解析数字信封中的明文失败，没有待解析的明文");
		}
	}
}
