/*
 * Info box handler whose own parsing hooks read nothing. It passes the source and timestamp to its
 * base class and supplies a fresh InfoData as the box result.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public class InfoHandler extends AbstractInfoHandler<InfoData>
{

	public InfoHandler(RandomAccessSource source, TrackContext timestamp)
	{
		super(source, timestamp);
	}

	@Override
	public String getBoxType()
	{
		return "";
	}
	@Override
	public void parseBody(ByteReaderBase in, InfoContext context) throws IOException
	{

	}

	@Override
	public void parseBoxWithOptions(ByteReaderBase in, InfoContext context, TrackContext timestamp) throws IOException
	{

	}

	@Override
	public void parseFields(ByteReaderBase reader, InfoContext context) throws IOException
	{

	}

	@Override
	public InfoData createBox()
	{
		return new InfoData();
	}

}
