package com.renratro.android.obfuscated;

import java.io.IOException;

public class MusicHandler extends AbstractMediaHandler<MusicSample>
{
	public MusicHandler(RandomAccessSource source, HandlerContext context)
	{
		super(source, context);
	}

	@Override
	public String getName()
	{
		return null;
	}

	@Override
	public void readHeader(ByteReaderBase in, ReadContext context) throws IOException
	{
	}

	@Override
	public void readSample(ByteReaderBase in, ReadContext context, HandlerContext handlerContext) throws IOException
	{

	}


	@Override
	public void write(ByteReaderBase reader, ReadContext context) throws IOException
	{
		new MusicBoxWriter(reader, context).writeSample(sample);
	}

	@Override
	public MusicSample getData()
	{
		return sample;
	}
}
