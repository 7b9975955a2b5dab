/*
 * Accepts only names ending in .xml, case-sensitively; directories with that suffix pass too.
 */
package com.solvavo.middleware.registry.impl;

import java.io.File;
import java.io.FilenameFilter;

public class XMLFilter implements FilenameFilter {
	public boolean accept(File dir, String name){
		return name.endsWith( KonyRegistryDBManager.XML_EXT );
	}
}
