/*
 * Media handler for music tracks that reports no information type and leaves information and
 * timing processing empty. Only sample descriptions are handled, through MusicBoxWriter.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public class MusicHandler extends AbstractMediaHandler<MusicSample>
{
	public MusicHandler(RandomAccessSource source, HandlerContext context)
	{
		super(source, context);
	}

	@Override
	public String getInformationType()
	{
		return null;
	}

	@Override
	public void processInformation(ByteReaderBase in, ReadContext context) throws IOException
	{
	}

	@Override
	public void processTiming(ByteReaderBase in, ReadContext context, HandlerContext handlerContext) throws IOException
	{

	}


	@Override
	public void processDescription(ByteReaderBase reader, ReadContext context) throws IOException
	{
		// The writer fills the directory field inherited from the base class.
		new MusicBoxWriter(reader, context).writeSample(directory);
	}

	@Override
	public MusicSample createDirectory()
	{
		return new MusicSample();
	}
}
