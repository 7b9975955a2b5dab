/*
 * Base for server commands. It holds the delegate that receives results and an optional service
 * provider, and execute simply runs the subclass's doWork.
 */
package com.fentafen.gua.commands;

import android.util.Base64;

import com.fentafen.gua.providers.ServiceProvider;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public abstract class BaseCommand<T extends CommandDelegate> implements ServerCommand
{
	private T delegate;
	private ServiceProvider provider;
	
	protected BaseCommand(T delegate)
	{
		this.delegate = delegate;
	}
	
	protected BaseCommand(ServiceProvider provider, T delegate)
	{
		this(delegate);
		
		this.provider = provider;
	}
	
	@Override
	public void execute()
	{
		doWork();
	}
	
	protected Header createAuthorizationHeader(String username, String saltedPassword) throws UnsupportedEncodingException
	{
		// Joins the name and password with a colon and encodes them as UTF-8.
		byte userPassInBytes[] = String.format("%s:%s", username, saltedPassword).getBytes("UTF-8");
		
		// NO_WRAP keeps the Base64 on one line, as a header needs; for example, "bob:pw" yields
		// "Basic Ym9iOnB3".
		return new BasicHeader("Authorization", String.format("Basic %s", Base64.encodeToString(userPassInBytes, Base64.NO_WRAP)));
	}
	
	protected T getDelegate()
	{
		return delegate;
	}
	
	protected ServiceProvider getProvider()
	{
		return provider;
	}
}
