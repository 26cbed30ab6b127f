/*
 * Picks a QuickTime handler for a type string. Each recognised type gets a new handler bound to
 * the given source, and most also get the context. Any other type falls back to the handler given
 * at construction.
 */
package com.renratro.android.obfuscated;

import com.drew.imaging.quicktime.QuickTimeHandler;

public class HandlerFactory
{
  public QuickTimeHandler<?> defaultHandler  ;
  
  public HandlerFactory(QuickTimeHandler<?> defaultHandler)
  {
    this.defaultHandler = defaultHandler;
  }

  public QuickTimeHandler<?> createHandler(String type, RandomAccessSource s, HandlerContext context)
  {
    QuickTimeHandler<?> handler;
    if(type.equals("mdir"))
      handler = new MetaHandler(s);
    else if(type.equals(""))
      handler = new UnknownHandler(s);
    else if(type.equals("soun"))
      handler = new SoundHandler(s, context);
    else if(type.equals("vide"))
      handler = new VideoHandler(s, context);
    else if(type.equals(""))
      handler = new TimecodeHandler(s, context);
    else if(type.equals("text"))
      handler = new TextHandler(s, context);
    else if(type.equals(""))
      handler = new HintHandler(s, context);
    else if (type.equals("musi"))
    	handler = new MusicHandler(s, context);
    else
      handler = defaultHandler;
    // Every unmatched call returns that same default instance, not a new one.
    return handler;
  }
}
