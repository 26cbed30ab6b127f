package com.renratro.android.obfuscated;

import java.io.IOException;

public class InfoHandler extends AbstractInfoHandler<InfoData>
{

	public InfoHandler(RandomAccessSource source, TimestampRecord timestamp)
	{
		super(source, timestamp);
	}

	@Override
	public String getName()
	{
		return "";
	}
	@Override
	public void readHeader(ByteReaderBase in, InfoContext context) throws IOException
	{

	}

	@Override
	public void readSample(ByteReaderBase in, InfoContext context, TimestampRecord timestamp) throws IOException
	{

	}

	@Override
	public void write(ByteReaderBase reader, InfoContext context) throws IOException
	{

	}

	@Override
	public InfoData createData()
	{
		return new InfoData();
	}

}
