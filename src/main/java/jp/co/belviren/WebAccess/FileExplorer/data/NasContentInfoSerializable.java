/*
 * Holds one NAS entry's name, path, directory and hidden flags, size and created, modified and
 * accessed times as immutable public fields, and implements Serializable so the whole entry can go
 * through Java serialization as a single object.
 */
package jp.co.belviren.WebAccess.FileExplorer.data;

import java.io.Serializable;

public class NasContentInfoSerializable implements Serializable
{
	public final boolean directory;
	public final long accessedTime;
	public final long modifiedTime;
	public final boolean hidden;
	public final long size;
	public final long createdTime;
	public final String name;
	public final String path;

	/**
	 * isDirectory and isHidden are boxed Booleans that get unboxed into primitive fields, so
	 * passing null for either throws NullPointerException here.
	 */
	public NasContentInfoSerializable(final String name, final String path, final Boolean isDirectory, final Boolean isHidden, final long size, final long createdTime, final long modifiedTime, final long accessedTime)
	{
		this.name = name;
		this.path = path;
		this.directory = isDirectory;
		this.hidden = isHidden;
		this.size = size;
		this.createdTime = createdTime;
		this.modifiedTime = modifiedTime;
		this.accessedTime = accessedTime;
	}
}
