/*
 * Adds a username to the base command and, when the "gua_salting" shared preference is true, swaps
 * the password sent in the Basic auth header for a salted form. That form is the lowercase hex
 * SHA-1 of the password followed by the lowercased username. The createAuthorizationHeader
 * override routes every header through createSaltedPassword, which relies on the SHA1 and
 * convertToHex helpers.
 */
package com.fentafen.gua.commands;

import com.fentafen.gua.networking.pusl.PUSLService;
import com.fentafen.gua.providers.ServiceProvider;
import com.fentafen.gua.util.FrameworkHook;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import org.apache.http.Header;

public abstract class SaltingRequiredCommand<TDelegate extends CommandDelegate> extends BaseCommand<TDelegate>
{
	private static final String CHAR_SET = "iso-8859-1";
	private static final String SHA1_ALGORITHM = "SHA-1";
	
	private String username;
	
	protected SaltingRequiredCommand(String username, PUSLService puslService, ServiceProvider provider, TDelegate delegate)
	{
		super(provider, delegate);
		

		this.username = username;
	}
	
	@Override
	public void execute()
	{
		super.execute();
	}
	
	/**
	 * The preference defaults to false when absent. For user "Bob", the result is 40 hex digits of
	 * SHA-1 of the password followed by "bob".
	 */
	public static String createSaltedPassword(String username, String password)
	{
		// we need to look at the shared preference to see whether we need to salt the passwords or not
		String saltedPassword;
		boolean shouldSalt = FrameworkHook.getInstance().getSharedPreferences().getBoolean("gua_salting", false);
		
		if (shouldSalt)
		{
			String digest = SHA1(password);
			saltedPassword = String.format("%s%s", digest, username.toLowerCase()); 
		}
		else
		{
			saltedPassword = password;
		}
		
		return saltedPassword;
	}
	
	@Override
	protected Header createAuthorizationHeader(String username, String password) throws UnsupportedEncodingException
	{
		// The username is used twice: unchanged as the header's user part, and lowercased inside
		// the salt.
		return super.createAuthorizationHeader(username, createSaltedPassword(username, password));
	}
	
	protected String getUsername()
	{
		return username;
	}

	/**
	 * Writes each byte as two lowercase hex digits, high nibble first; the do-while runs exactly
	 * twice per byte. For example, byte 0xA3 gives "a3", because masking with 0x0F removes the
	 * sign bits of the negative byte.
	 */
	private static String convertToHex(byte [] data)
	{
        StringBuffer buf = new StringBuffer();
		int halfbyte;
        int two_halfs;

        for (int i = 0; i < data.length; i++)
        {
            halfbyte = (data[i] >>> 4) & 0x0F;
            two_halfs = 0;

        	do
            {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));

                halfbyte = data[i] & 0x0F;
            }
            while(two_halfs++ < 1);
        }
        return buf.toString();
    }
    
    /**
     * Encodes the text as ISO-8859-1 before hashing; if the algorithm or charset lookup throws,
     * the result is null.
     */
    private static String SHA1(String text)
    {
        String sha1hash = null; 

        try
        {
	        MessageDigest md = MessageDigest.getInstance(SHA1_ALGORITHM);
	        md.update(text.getBytes(CHAR_SET), 0, text.length());
	        byte[] sha1hashbytes = md.digest();
	        sha1hash = convertToHex(sha1hashbytes);
        }
        catch(Exception ex)
        {
        }
        
        return sha1hash;
    }
}
