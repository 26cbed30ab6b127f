package com.renratro.android.obfuscated;

public class HandlerFactory
{
  public BaseHandler<?> defaultHandler  ;
  
  public HandlerFactory(BaseHandler<?> defaultHandler)
  {
    this.defaultHandler = defaultHandler;
  }

  public BaseHandler<?> createHandler(String type, RandomAccessSource s, HandlerContext context)
  {
    BaseHandler<?> handler;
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
    return handler;
  }
}
