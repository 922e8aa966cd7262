package com.evsavex.installer.packages;

public class XAPKFile 
{
	/**
	* Whether for main or patch file
	*/
	public final boolean mIsMain;
	
	/**
	* The version of the file
	*/
	public final int mFileVersion;
	
	/**
	* The file size.
	*/
	public final long mFileSize;
	
	/**
	* File name.
	*/
	public final String mFileName;
	
	/**
	* Whether the file is to be extracted.
	*/
	public final boolean mDoExtract;
	
	/**
	 * Plain value holder with all fields final, so a changed file needs a new instance.
	 */
	public XAPKFile(boolean isMain, int fileVersion, long fileSize, String fileName, boolean doExtract) {
		mIsMain = isMain;
		mFileVersion = fileVersion;
		mFileSize = fileSize;
		mFileName = fileName;
		mDoExtract = doExtract;
		}
}
