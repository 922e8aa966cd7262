/*
 * Holds one package's name, URL, file, size, MD5 and unpack flag (initially true), and derives a
 * marker from the file name and size; fullPath stays null until setFullPath is called.
 */
package com.evsavex.installer.packages;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

public class GamePackage 
{
	private String name;
	private String file;
	private String url;	
	private int size;
	private String marker;
	private String fullPath;
	private String md5;
	private boolean bUnpack;	

	public GamePackage(String name, String url, String file, int size, String md5)
	{
		this.name = name;
		this.url = url;
		this.file = file;		
		this.size = size;
		this.md5 = md5;
		
		// For "APK" the size becomes the local file's length, which is 0 if the file is absent.
		if(url.equals("APK")) {
			this.size = (int) new File(file).length();
		}

		CRC32 crc = new CRC32();
		crc.update(file.getBytes());
		
		// The size is hashed as four big-endian bytes, so a size of 1 adds 00 00 00 01.
		crc.update(ByteBuffer.allocate(4).putInt(this.size).array());
		this.marker = ".";
		// The marker is "." plus the CRC32 as unpadded lowercase hex.
		this.marker +=Long.toHexString(crc.getValue());
		this.bUnpack = true;
	}
	
	public String getFile()
	{
		return this.file;
	}
	
	public String getFullPath()
	{
		return this.fullPath;		
	}
	
	public String getMD5()
	{
		return this.md5;
	}
	
	public String getMarker()
	{
		return this.marker;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public int getSize()
	{
		return this.size;
	}
	
	public boolean getUnpack()
	{
		return this.bUnpack;
	}
	
	public String getUrl()
	{
		return this.url;
	}
	
	public void setFullPath(String fullPath)
	{
		this.fullPath = fullPath;		
	}
	
	public void setURL(String url) {
		this.url = url;
	}
	
	public void setUnpack(boolean unpack) {
		this.bUnpack = unpack;
	}
}
